package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.Activity;
import android.content.Context;

/** SKELETON */
public class BokuIABActivity extends Activity
{
	static Context context;
	static boolean pollingActive;
	static int[] retryDelays = { 0, 0, 0, 0 };
	static void ShowDialog(int type) {}
}
