package com.solsatra.android.GAND.GloftB3HP.GLUtils;

import java.util.Hashtable;

/**
 * The store's answer for the item being bought, one key=value a line: its attributes (name, uid,
 * the player's card), its price, its payment methods (methods=cc,boku,...) and the terms text.
 */
public class BillingInfo
{
	private String item;
	private Hashtable<String, String> values = new Hashtable<String, String>();

	/** Takes the store's answer for the item. */
	public void set(String item, String answer)
	{
		this.item = item;
		values.clear();
		String[] lines = answer.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			int sep = lines[i].indexOf('=');
			if (sep > 0)
				values.put(lines[i].substring(0, sep).trim(), lines[i].substring(sep + 1).trim());
		}
	}

	/** The attribute of the item, or null when the answer is for another item or lacks it. */
	public String getItemAttribute(String item, String attribute)
	{
		return item != null && item.equals(this.item) ? values.get(attribute) : null;
	}

	public String getPrice()
	{
		return values.get("price");
	}

	public String getTermsText()
	{
		return values.get("terms");
	}

	public boolean hasPaymentMethod(String name)
	{
		String methods = values.get("methods");
		return methods != null && ("," + methods + ",").indexOf("," + name + ",") >= 0;
	}
}
