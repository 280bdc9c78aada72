/*
 * Reports a cancelled dialog. It packs the shared InAppBilling purchase fields into a Bundle as
 * byte arrays, adds fixed int values, and passes the bundle to a static method found by
 * reflection. The class and method names come from InAppBilling's string table.
 */
package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;
import android.os.Bundle;

final class DialogCancelReporter implements DialogInterface.OnCancelListener {
	private CustomizeDialogShower dialogRunner;
	
	DialogCancelReporter(CustomizeDialogShower dlgRunner) {
		this.dialogRunner = dlgRunner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Every key comes from InAppBilling.getStringEntry, so the layout matches the bundles
		// built by PurchaseCancelListener and PurchaseStatusPoller.
		Bundle bundle = new Bundle();
		
	    byte[] itemIdBytes = null;
	    byte[] uidBytes = null;
	    byte[] notifyIdBytes = null;
	    byte[] transactionIdBytes = null;
	    
		bundle.putInt( InAppBilling.getStringEntry(0, 33), 2);
		
		// A null field leaves its array null, and the null is stored in the bundle under its key
		// as it is.
		if(InAppBilling.itemId != null) {
			itemIdBytes = InAppBilling.itemId.getBytes();
		}
		
		if (InAppBilling.itemId != null)
			uidBytes = InAppBilling.itemId.getBytes();
		
		if (InAppBilling.notifyId != null)
			notifyIdBytes = InAppBilling.notifyId.getBytes();
		
		if (InAppBilling.transactionId != null)
			transactionIdBytes = InAppBilling.transactionId.getBytes();
		
		bundle.putByteArray( InAppBilling.getStringEntry(0, 37), itemIdBytes);
		bundle.putByteArray(  InAppBilling.getStringEntry(0, 38), uidBytes);
		bundle.putByteArray( InAppBilling.getStringEntry(0, 41), notifyIdBytes);
		bundle.putByteArray( InAppBilling.getStringEntry(0, 39), transactionIdBytes);
		
        bundle.putInt(InAppBilling.getStringEntry(0, 35),  1);
        bundle.putInt(InAppBilling.getStringEntry(0, 34), 1);
		
		// Any failure is ignored: a missing class or method, or an exception from the call itself.
		// The cancel then goes unreported instead of crashing the dialog.
		try {
			Class.forName( InAppBilling.getStringEntry(5, 50)).getMethod( InAppBilling.getStringEntry(0, 57), 
				 new Class[] { Bundle.class }).invoke(null, new Object[] { bundle });
		} catch (Exception e) {
		}
	}
}
