package com.solsatra.android.GAND.GloftB3HP;

import android.app.Activity;

/** SKELETON */
public class GLiveMain extends Activity
{
	public static boolean isRunning = false;
	public static int[] trophies = new int[10];
}
