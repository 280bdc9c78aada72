/*
 * Builds and shows one dialog of the purchase flow, chosen by dialogType. The kinds are
 * confirmation, payment type choice, success, pending, failure, terms, network error and custom.
 * Each dialog comes from a GLOFTHelper factory method, gets the current context as its owner
 * activity, and is shown. Listeners wrap this runnable so they can reach itemId. An unhandled type
 * leaves the dialog null, and nothing is shown.
 */
package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.Activity;
import android.app.Dialog;

import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.XPlayer;
import com.solsatra.android.GAND.GloftB3HP.R;

final class ItemDialogRunnable implements Runnable {
	private GLOFTHelper helper;
	/**
	 * Package-visible and final so that the listeners created in run can read the item being
	 * bought.
	 */
	final String itemId;
	private int dialogType;
	/**
	 * Only cases 7 and 2 write it, and each call overwrites the value left by the last.
	 */
	private String message;

	ItemDialogRunnable(GLOFTHelper gloftHelper, final String itemId, int dialogType) {
		this.helper = gloftHelper;
		this.itemId = itemId;
		this.dialogType = dialogType;
	}

	@Override
	public final void run() {
		try {
			Dialog dialog = null;

			// A case passes at most one of these listeners to its dialog. Cases 8, 10 and 11 use
			// none.
			ConfirmListener confirmListener = new ConfirmListener(this);
			FailureListener failureListener = new FailureListener(this);
			SuccessListener successListener = new SuccessListener(this);
			PendingListener pendingListener = new PendingListener(this);
			PendingSuccessListener pendingSuccessListener = new PendingSuccessListener(this);

			switch (dialogType) {
			// Case 7 fills the template in two passes, first {ITEM} with the item name and then
			// {PRICE}. For example, "Buy {ITEM} for {PRICE}" with name "Gems" and price "0.99"
			// becomes "Buy Gems for 0.99".
			case 7:
				message = GLOFTHelper.getStringFormated(
						R.string.IAB_PURCHASE_ITEM_CONFIRMATION_CC_LAYOUT, "{ITEM}",
						XPlayer.getDevice().getBillingInfo().getItemAttribute(itemId, "name"));
				message = GLOFTHelper.getStringFormated(message, "{PRICE}",
						XPlayer.getDevice().getBillingInfo().getPrice());
				dialog = helper.createConfirmDialog(R.string.IAB_PURCHASE_ITEM_CONFIRMATION_CC_TITLE, message, confirmListener, false);
				break;
			case 8:
				// Method sets are tested from the largest down: boku+cc+paypal, boku+cc,
				// cc+paypal, then cc alone. If "cc" is absent, no branch matches. The dialog stays
				// null and nothing is shown.
				if(XPlayer.getDevice().getBillingInfo()
						.hasPaymentMethod("boku")
						&& XPlayer.getDevice().getBillingInfo()
						.hasPaymentMethod("cc") && XPlayer.getDevice().getBillingInfo()
						.hasPaymentMethod("paypal")){
					// After a previous purchase, the credit card entry is replaced by the saved
					// card label and an "add new card" entry is appended. Otherwise the list ends
					// with the plain credit card entry.
					if(LicenseManagement.PreviousPurchase()){
						CharSequence purchaseTypes[] = new CharSequence[] { "Boku", "Paypal",
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_CREDIT_CARD),
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_ADD_NEW_CREDIT_CARD)};
						// The index points at the credit card entry, so it shifts with the list: 2
						// here, 1 in the next two branches, 0 when only cc is offered.
						purchaseTypes[2] = helper.getSavedCardLabel();
						dialog = helper.createPaymentTypeDialog(purchaseTypes);
					}
					else{
							CharSequence purchaseTypes[] = new CharSequence[] { "Boku", "Paypal",
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_CREDIT_CARD) };
							dialog = helper.createPaymentTypeDialog(purchaseTypes);
					}

				} else if (XPlayer.getDevice().getBillingInfo()
						.hasPaymentMethod("boku")
						&& XPlayer.getDevice().getBillingInfo()
						.hasPaymentMethod("cc")){

					if(LicenseManagement.PreviousPurchase()){
						CharSequence purchaseTypes[] = new CharSequence[] { "Boku",
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_CREDIT_CARD),
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_ADD_NEW_CREDIT_CARD)};
						purchaseTypes[1] = helper.getSavedCardLabel();
						dialog = helper.createPaymentTypeDialog(purchaseTypes);
					}
					else{
							CharSequence purchaseTypes[] = new CharSequence[] { "Boku",
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_CREDIT_CARD) };
							dialog = helper.createPaymentTypeDialog(purchaseTypes);
					}

				} else if (XPlayer.getDevice().getBillingInfo()
						.hasPaymentMethod("cc")
						&& XPlayer.getDevice().getBillingInfo()
						.hasPaymentMethod("paypal")){

					if(LicenseManagement.PreviousPurchase()){
						CharSequence purchaseTypes[] = new CharSequence[] { "Paypal",
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_CREDIT_CARD),
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_ADD_NEW_CREDIT_CARD)};
						purchaseTypes[1] = helper.getSavedCardLabel();
						dialog = helper.createPaymentTypeDialog(purchaseTypes);
					}
					else{
							CharSequence purchaseTypes[] = new CharSequence[] { "Paypal",
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_CREDIT_CARD) };
							dialog = helper.createPaymentTypeDialog(purchaseTypes);
					}
					
				} else if(XPlayer.getDevice().getBillingInfo()
						.hasPaymentMethod("cc")){
					// Only cc is available, so the credit card entry sits at index 0.
					if(LicenseManagement.PreviousPurchase()){
						CharSequence purchaseTypes[] = new CharSequence[] { 
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_CREDIT_CARD),
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_ADD_NEW_CREDIT_CARD) };
						purchaseTypes[0] = helper.getSavedCardLabel();
						dialog = helper.createPaymentTypeDialog(purchaseTypes);
					}
					else{
							CharSequence purchaseTypes[] = new CharSequence[] { 
							SUtils.getContext().getString(R.string.IAB_PURCHASE_ITEM_CREDIT_CARD)};
							dialog = helper.createPaymentTypeDialog(purchaseTypes);
					}
				}
				break;
			case 4:
				dialog = helper.createMessageDialog(
						R.string.IAB_PURCHASE_ITEM_SUCCESS_TITLE,
						R.string.IAB_PURCHASE_ITEM_SUCCESS,
						successListener,false,false);
				break;
			case 9:
				// Case 9 passes itemId so the pending dialog is tied to the item being bought.
				dialog =  helper.createPurchasePendingDialog(
						R.string.IAB_PURCHASE_ITEM_PURCHASE_PENDING_TITLE,
						R.string.IAB_PURCHASE_ITEM_PURCHASE_PENDING,
						pendingListener,itemId);
				break;
			case 2:
				message = GLOFTHelper
						.getStringFormated(
								R.string.IAB_PURCHASE_ITEM_CONFIRMATION_HTTP_WAP,
								"{ITEM}", XPlayer.getDevice().getBillingInfo()
										.getItemAttribute(itemId, "name"));
				message = GLOFTHelper.getStringFormated(
						message, "{PRICE}", XPlayer.getDevice().getBillingInfo().getPrice());
				dialog =helper.createConfirmDialog(
						R.string.IAB_PURCHASE_ITEM_CONFIRMATION_HTTP_WAP_TITLE,
						message, confirmListener, false);
				break;
			case 6:
				dialog = helper.createPendingSuccessDialog(
						R.string.IAB_PURCHASE_ITEM_SUCCESS_PENDING_TITLE,
						R.string.IAB_PURCHASE_ITEM_SUCCESS_PENDING,
						pendingSuccessListener);
				break;
			case 5:
				dialog = helper.createFailureDialog(
						R.string.IAB_PURCHASE_ITEM_FAILURE_TITLE,
						R.string.IAB_PURCHASE_ITEM_FAILURE,
						failureListener);
				break;
			case 10:
				// Case 10 removes "<currency>" entirely and puts the item price in place of
				// "<price>". For example, "Pay <currency><price>" with price "1.99" becomes "Pay
				// 1.99".
				String terms = GLOFTHelper
						.getStringFormated(
								helper.billingData.getTermsText(),
								"<currency>", "");
				terms = GLOFTHelper.getStringFormated(terms,
						"<price>", GLOFTHelper.GetItemPrice());
				dialog =helper.createTermsDialog(R.string.IAB_SKB_TCS, terms);

				break;
			case 1:
				// Case 1, the network error dialog, reuses the confirm listener.
				dialog = helper.createMessageDialog(R.string.IAB_NETWORK_ERROR_TITLE, 
						R.string.IAB_NETWORK_ERROR, confirmListener,false,false);
				break;
			case 11:
				dialog = helper.createCustomDialog();
				break;				
			}
			// The cast throws if the context is not an Activity, and the catch below then drops
			// the dialog.
			if (dialog != null) {
				dialog.setOwnerActivity((Activity)SUtils.getContext());
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
