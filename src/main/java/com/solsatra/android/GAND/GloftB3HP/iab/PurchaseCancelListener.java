/*
 * Reports a cancelled purchase dialog with the same bundle layout and reflective call as
 * DialogCancelReporter. The InAppBilling fields are packed as byte arrays, and the fixed ints are
 * 2, 1 and 1.
 */
package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.DialogInterface;
import android.os.Bundle;

final class PurchaseCancelListener implements DialogInterface.OnCancelListener {
	private PurchaseCancelOwner callback;
	
	PurchaseCancelListener(PurchaseCancelOwner callback) {
		this.callback = callback;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Every key comes from InAppBilling.getStringEntry, so the bundle matches the ones
		// PurchaseStatusPoller builds.
		Bundle bundle = new Bundle();
		
	    byte[] itemIdBytes = null;
	    byte[] uidBytes = null;
	    byte[] notifyIdBytes = null;
	    byte[] transactionIdBytes = null;
	    
		bundle.putInt( InAppBilling.getStringEntry(0, 33), 2);
		
		// A null field leaves its array null, and the null goes into the bundle unchanged.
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
		
		// Reflection or invocation failures are ignored, so a cancel never crashes; the report is
		// just lost.
		try {
			Class.forName( InAppBilling.getStringEntry(5, 50)).getMethod( InAppBilling.getStringEntry(0, 57), 
				 new Class[] { Bundle.class }).invoke(null, new Object[] { bundle });
		} catch (Exception e) {
		}
	}
}
