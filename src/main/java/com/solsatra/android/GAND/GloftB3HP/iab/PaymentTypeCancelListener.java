package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** Reports a cancel of the card dialog PaymentTypeDialogRunnable shows, through PurchaseCancelListener. */
final class PaymentTypeCancelListener implements DialogInterface.OnCancelListener, PurchaseCancelOwner
{
	PaymentTypeCancelListener(PaymentTypeDialogRunnable runnable)
	{
	}

	public void onCancel(DialogInterface dialog)
	{
		new PurchaseCancelListener(this).onCancel(dialog);
	}
}
