package com.solsatra.android.GAND.GloftB3HP;

import android.content.Context;

/** SKELETON */
public class SessionStore
{
	public static boolean restore(Facebook facebook, Context context) { return false; }
}
