package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** SKELETON */
class PaymentTypeCancelListener implements DialogInterface.OnCancelListener
{
	PaymentTypeCancelListener(PaymentTypeDialogRunnable runnable) {}
	public void onCancel(DialogInterface dialog) {}
}
