package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** The failure dialog's Retry starts the purchase of the same item again. */
final class FailureListener implements DialogInterface.OnClickListener
{
	FailureListener(ItemDialogRunnable runnable)
	{
	}

	public void onClick(DialogInterface dialog, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
			new ItemRetryRunnable(InAppBilling.helper).run();
	}
}
