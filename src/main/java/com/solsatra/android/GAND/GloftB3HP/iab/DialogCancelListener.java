package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;

/** SKELETON */
class DialogCancelListener implements DialogInterface.OnCancelListener
{
	DialogCancelListener(CustomizeDialogShowerAlt shower) {}
	public void onCancel(DialogInterface dialog) {}
}
