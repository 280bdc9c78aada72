package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** SKELETON */
class FailureListener implements DialogInterface.OnClickListener
{
	FailureListener(ItemDialogRunnable runnable) {}
	public void onClick(DialogInterface dialog, int which) {}
}
