package com.solsatra.android.GAND.GloftB3HP.iab;

/** SKELETON */
class LicenseManagement
{
	static boolean PreviousPurchase() { return false; }
	static int GetUserPaymentType() { return -1; }
	static void SaveUserPaymentType(int type) {}
}
