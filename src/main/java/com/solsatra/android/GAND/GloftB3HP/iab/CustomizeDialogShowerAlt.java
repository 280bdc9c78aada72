/*
 * Shows a CustomizeDialog of kind 1 on the current app context, with a DialogCancelListener built
 * from this runner attached; any error while building or showing it is printed and swallowed.
 */
package com.solsatra.android.GAND.GloftB3HP.iab;

import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;

final class CustomizeDialogShowerAlt implements Runnable {

	private CustomizeDialogOwnerAlt handler;
	
	CustomizeDialogShowerAlt(CustomizeDialogOwnerAlt handler)
	{
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		try {
			CustomizeDialog dlg = new CustomizeDialog(SUtils.getContext(), 1);

			// The listener is attached before show, so a cancel right after the dialog appears is
			// still reported.
			dlg.setOnCancelListener(new DialogCancelListener(this));
			dlg.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
