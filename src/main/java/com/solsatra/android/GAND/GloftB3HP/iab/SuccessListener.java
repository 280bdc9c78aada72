package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** SKELETON */
class SuccessListener implements DialogInterface.OnClickListener
{
	SuccessListener(ItemDialogRunnable runnable) {}
	public void onClick(DialogInterface dialog, int which) {}
}
