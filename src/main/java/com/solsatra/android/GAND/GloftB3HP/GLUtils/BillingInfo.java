package com.solsatra.android.GAND.GloftB3HP.GLUtils;

/**
 * The store's answer for the item being bought, one key=value a line: its attributes (name, uid,
 * the player's card), its price, its payment methods (methods=cc,boku,...) and the terms text.
 */
public class BillingInfo
{
	private String item;
	private String answer;

	/** Takes the store's answer for the item. */
	public void set(String item, String answer)
	{
		this.item = item;
		this.answer = answer;
	}

	/** The attribute of the item, or null when the answer is for another item or lacks it. */
	public String getItemAttribute(String item, String attribute)
	{
		return item != null && item.equals(this.item) ? SUtils.getValue(answer, attribute) : null;
	}

	public String getPrice()
	{
		return SUtils.getValue(answer, "price");
	}

	public String getTermsText()
	{
		return SUtils.getValue(answer, "terms");
	}

	public boolean hasPaymentMethod(String name)
	{
		String methods = SUtils.getValue(answer, "methods");
		return methods != null && ("," + methods + ",").indexOf("," + name + ",") >= 0;
	}
}
