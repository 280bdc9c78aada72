package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** Reports a cancel of the dialog CustomizeDialogShowerAlt shows, through PurchaseCancelListener. */
final class DialogCancelListener implements DialogInterface.OnCancelListener, PurchaseCancelOwner
{
	DialogCancelListener(CustomizeDialogShowerAlt shower)
	{
	}

	public void onCancel(DialogInterface dialog)
	{
		new PurchaseCancelListener(this).onCancel(dialog);
	}
}
