package com.solsatra.android.GAND.GloftB3HP.installer.utils;

import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics client, which is not rebuilt: it keeps the events it is handed.
 */
public class Tracking
{
	public static final List<String> events = new ArrayList<String>();

	public static void init(TelephonyManager telephonyManager)
	{
		events.add("init");
	}

	public static void onLaunchGame()
	{
		events.add("launch");
	}
}
