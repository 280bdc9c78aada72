package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/**
 * The buttons of a purchase confirmation: Buy sends the purchase, Cancel cancels the dialog so
 * that the cancel is reported. The OK of a message dialog only closes it.
 */
final class ConfirmListener implements DialogInterface.OnClickListener
{
	ConfirmListener(ItemDialogRunnable runnable)
	{
	}

	public void onClick(DialogInterface dialog, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
			GLOFTHelper.sendPurchase();
		else if (which == DialogInterface.BUTTON_NEGATIVE)
			dialog.cancel();
	}
}
