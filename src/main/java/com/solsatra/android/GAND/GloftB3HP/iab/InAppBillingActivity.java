package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.Activity;

/** SKELETON */
public class InAppBillingActivity extends Activity
{
}
