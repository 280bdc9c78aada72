package com.solsatra.android.GAND.GloftB3HP;

import android.app.Activity;

/** SKELETON */
public class IGPActivity extends Activity
{
	public static boolean isRunning = false;
}
