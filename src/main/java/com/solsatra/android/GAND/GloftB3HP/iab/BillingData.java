package com.solsatra.android.GAND.GloftB3HP.iab;

/** SKELETON */
class BillingData
{
	String getTermsText() { return null; }
}
