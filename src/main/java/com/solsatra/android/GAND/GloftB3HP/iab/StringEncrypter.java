package com.solsatra.android.GAND.GloftB3HP.iab;

/** SKELETON */
class StringEncrypter
{
	static String getString(int resId) { return null; }
}
