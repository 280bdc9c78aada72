/*
 * Shows a CustomizeDialog with a PaymentTypeCancelListener attached. It uses kind 0 when
 * LicenseManagement returns a payment type other than -1, and kind 2 when it returns -1. Errors
 * are printed and swallowed.
 */
package com.solsatra.android.GAND.GloftB3HP.iab;

import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;

final class PaymentTypeDialogRunnable implements Runnable {
	
	private GLOFTHelper helper;

	PaymentTypeDialogRunnable(GLOFTHelper gloftHelper) {
		this.helper = gloftHelper;
	}

	@Override
	public final void run() {
		try {
			CustomizeDialog customizeDialog;
			
			if(LicenseManagement.GetUserPaymentType() != -1)
				customizeDialog = new CustomizeDialog(SUtils.getContext(), 0);
			else
				customizeDialog = new CustomizeDialog(SUtils.getContext(), 2);
			
			customizeDialog.setOnCancelListener(new PaymentTypeCancelListener(this));
			customizeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
