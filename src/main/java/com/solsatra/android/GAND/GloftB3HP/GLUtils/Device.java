package com.solsatra.android.GAND.GloftB3HP.GLUtils;

import android.content.Context;
import android.provider.Settings;

/**
 * What the server requests need to know of this device: its id and the billing info.
 */
public class Device
{
	private static byte[] defaultId;
	private static BillingInfo billingInfo = new BillingInfo();

	private Context context;

	public Device()
	{
		this(SUtils.getContext());
	}

	public Device(Context ctx)
	{
		context = ctx;
	}

	/** Reads the device's id once, from the secure settings. */
	public static void init()
	{
		String androidId = null;
		try
		{
			androidId = Settings.Secure.getString(SUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception e)
		{}
		defaultId = (androidId != null ? androidId : "0000000000000000").getBytes();
	}

	public static byte[] getDefaultId()
	{
		if (defaultId == null)
			init();
		return defaultId;
	}

	public BillingInfo getBillingInfo()
	{
		return billingInfo;
	}
}
