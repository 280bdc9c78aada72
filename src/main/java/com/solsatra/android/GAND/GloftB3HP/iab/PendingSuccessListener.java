package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** The OK of the dialog of a purchase sent and waiting for its payment: it closes the dialog. */
final class PendingSuccessListener implements DialogInterface.OnClickListener
{
	PendingSuccessListener(ItemDialogRunnable runnable)
	{
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
