package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** SKELETON */
class PendingSuccessListener implements DialogInterface.OnClickListener
{
	PendingSuccessListener(ItemDialogRunnable runnable) {}
	public void onClick(DialogInterface dialog, int which) {}
}
