package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.Activity;

/** SKELETON */
public class InAppBilling
{
	public static String itemId, itemUid, notifyId, transactionId, requestParams;
	public static int purchaseState;
	public static boolean skipSuccessDialog;
	public static void init(Activity activity) {}
	public static String getStringEntry(int table, int index) { return null; }
	public static boolean IsInternetAvaliable() { return false; }
	public static void saveLastItem(int state) {}
	public static void clear() {}
}
