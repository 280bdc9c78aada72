package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** SKELETON */
class PendingListener implements DialogInterface.OnClickListener
{
	PendingListener(ItemDialogRunnable runnable) {}
	public void onClick(DialogInterface dialog, int which) {}
}
