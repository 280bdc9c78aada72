package com.solsatra.android.GAND.GloftB3HP;

import android.content.Context;

/**
 * Stand-in for the sign-in library's session store: restores the session that the Facebook
 * stand-in's last completed login kept in the app's preferences.
 */
public class SessionStore
{
	public static boolean restore(Facebook facebook, Context context)
	{
		facebook.token = context.getSharedPreferences(Facebook.PREFS, Context.MODE_PRIVATE).getString(Facebook.TOKEN, null);
		return facebook.isSessionValid();
	}
}
