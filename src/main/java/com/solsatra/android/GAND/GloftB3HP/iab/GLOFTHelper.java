package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.Dialog;
import android.content.DialogInterface;

/** SKELETON */
class GLOFTHelper
{
	BillingData billingData;
	GLOFTHelper(BillingData data) { billingData = data; }
	static String getStringFormated(int resId, String key, String value) { return null; }
	static String getStringFormated(String text, String key, String value) { return null; }
	static String GetItemId() { return null; }
	static String GetItemPrice() { return null; }
	void purchaseItem(String id) {}
	String getSavedCardLabel() { return null; }
	Dialog createConfirmDialog(int title, String message, ConfirmListener l, boolean b) { return null; }
	Dialog createPaymentTypeDialog(CharSequence[] types) { return null; }
	Dialog createMessageDialog(int title, int message, DialogInterface.OnClickListener l, boolean a, boolean b) { return null; }
	Dialog createPurchasePendingDialog(int title, int message, PendingListener l, String item) { return null; }
	Dialog createPendingSuccessDialog(int title, int message, PendingSuccessListener l) { return null; }
	Dialog createFailureDialog(int title, int message, FailureListener l) { return null; }
	Dialog createTermsDialog(int title, String text) { return null; }
	Dialog createCustomDialog() { return null; }
}
