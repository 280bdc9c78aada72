package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** SKELETON */
class ConfirmListener implements DialogInterface.OnClickListener
{
	ConfirmListener(ItemDialogRunnable runnable) {}
	public void onClick(DialogInterface dialog, int which) {}
}
