package com.solsatra.android.GAND.GloftB3HP.iab;

import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;

/** Where the billing code reads its hidden strings: the string resource, as it is. */
final class StringEncrypter
{
	static String getString(int resId)
	{
		return SUtils.getContext().getString(resId);
	}
}
