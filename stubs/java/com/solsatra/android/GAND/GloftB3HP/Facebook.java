package com.solsatra.android.GAND.GloftB3HP;

import android.app.Activity;
import android.os.Bundle;

/** SKELETON */
public class Facebook
{
	public Facebook(String appId) {}
	public boolean a() { return false; }
	public void a(Activity activity, String[] permissions, LoginListener listener) {}
	public void a(Activity activity, String action, Bundle params, PostListener listener) {}
}
