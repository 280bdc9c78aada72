package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.Dialog;
import android.content.Context;

/** SKELETON */
class CustomizeDialog extends Dialog
{
	CustomizeDialog(Context context, int mode) { super(context); }
}
