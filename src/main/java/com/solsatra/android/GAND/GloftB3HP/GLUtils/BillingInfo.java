package com.solsatra.android.GAND.GloftB3HP.GLUtils;

/**
 * The store's answer for the item being bought: its attributes, price and payment methods.
 */
public class BillingInfo
{
	public String getItemAttribute(String item, String attribute)
	{
		return null;
	}

	public String getPrice()
	{
		return null;
	}

	public boolean hasPaymentMethod(String name)
	{
		return false;
	}
}
