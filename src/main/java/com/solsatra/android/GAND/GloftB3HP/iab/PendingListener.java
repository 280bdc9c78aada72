package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** The OK of the dialog of a purchase still pending: it closes the dialog. */
final class PendingListener implements DialogInterface.OnClickListener
{
	PendingListener(ItemDialogRunnable runnable)
	{
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
