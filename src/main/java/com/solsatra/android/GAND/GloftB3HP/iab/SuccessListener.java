package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** The OK of the success dialog: it closes the dialog. */
final class SuccessListener implements DialogInterface.OnClickListener
{
	SuccessListener(ItemDialogRunnable runnable)
	{
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
