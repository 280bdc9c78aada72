package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solsatra.android.GAND.GloftB3HP.GLUtils.BillingInfo;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.XPlayer;
import com.solsatra.android.GAND.GloftB3HP.R;

/**
 * Leads a purchase through its dialogs: it asks the store for the item's billing info, offers
 * the payment methods, and then sends the purchase or opens the store's payment web page. Its
 * dialogs report a cancel through PurchaseCancelListener.
 */
final class GLOFTHelper implements PurchaseCancelOwner, CustomizeDialogOwner, CustomizeDialogOwnerAlt
{
	private static String itemId;
	private static String method;

	BillingInfo billingData;

	GLOFTHelper(BillingInfo billingData)
	{
		this.billingData = billingData;
	}

	static String getStringFormated(int resId, String key, String value)
	{
		return getStringFormated(SUtils.getContext().getString(resId), key, value);
	}

	static String getStringFormated(String text, String key, String value)
	{
		return text.replace(key, value != null ? value : "");
	}

	static String GetItemId()
	{
		return itemId;
	}

	static String GetItemPrice()
	{
		return XPlayer.getDevice().getBillingInfo().getPrice();
	}

	/**
	 * Asks the store for the item's billing info, then confirms a credit card purchase or offers
	 * the payment methods. While a sent purchase is pending, it shows that one instead.
	 */
	void purchaseItem(final String id)
	{
		if (BokuIABActivity.pollingActive)
		{
			show(9);
			return;
		}
		itemId = id;
		InAppBilling.itemId = id;
		method = "cc";
		if (!InAppBilling.IsInternetAvaliable())
		{
			show(1);
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				XPlayer xplayer = new XPlayer(new Device(SUtils.getContext()));
				xplayer.sendRequest(0, InAppBilling.getStringEntry(0, 58), InAppBilling.getStringEntry(6, 0),
					InAppBilling.getStringEntry(7, 0), "item=" + id);
				while (!xplayer.isResponseReady())
				{
					try {
						Thread.sleep(50L);
					} catch (InterruptedException e) {
					}
				}
				if (XPlayer.getLastErrorCode() != 0)
				{
					show(1);
					return;
				}
				billingData.set(id, xplayer.response);
				InAppBilling.itemUid = billingData.getItemAttribute(id, "uid");
				show(billingData.hasPaymentMethod("boku") || billingData.hasPaymentMethod("paypal") ? 8 : 7);
			}
		}).start();
	}

	/** Shows the dialog of the type (see ItemDialogRunnable) on the UI thread. */
	void show(int dialogType)
	{
		post(new ItemDialogRunnable(this, itemId, dialogType));
	}

	private static void post(Runnable runnable)
	{
		((Activity) SUtils.getContext()).runOnUiThread(runnable);
	}

	/** Sends the purchase; the poller asks the store until it answers. */
	static void sendPurchase()
	{
		InAppBilling.startPurchase(method);
		InAppBilling.poll();
	}

	/** Opens the store's payment web page; InAppBillingActivity polls once the player leaves it. */
	static void openPaymentPage()
	{
		InAppBilling.startPurchase(method);
		Context context = SUtils.getContext();
		context.startActivity(new Intent(context, InAppBillingActivity.class).setData(Uri.parse("http://"
			+ InAppBilling.getStringEntry(0, 58) + "/" + InAppBilling.getStringEntry(6, 0) + "?action="
			+ InAppBilling.getStringEntry(7, 2) + "&" + InAppBilling.requestParams)));
	}

	/** The card the store holds for the player, as it names it. */
	String getSavedCardLabel()
	{
		return billingData.getItemAttribute(itemId, "card");
	}

	private AlertDialog.Builder builder(int title)
	{
		return new AlertDialog.Builder(SUtils.getContext()).setTitle(title);
	}

	Dialog createConfirmDialog(int title, String message, ConfirmListener listener, boolean cancelable)
	{
		return builder(title).setMessage(message).setPositiveButton(R.string.IAB_BUY, listener)
			.setNegativeButton(android.R.string.cancel, listener).setCancelable(cancelable)
			.setOnCancelListener(new PurchaseCancelListener(this)).create();
	}

	/** The payment methods; picking one leads to its dialog. */
	Dialog createPaymentTypeDialog(final CharSequence[] types)
	{
		return builder(R.string.IAB_PURCHASE_ITEM_PAYMENT_TYPE_TITLE).setItems(types, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				choosePaymentType(types[which].toString());
			}
		}).setOnCancelListener(new PurchaseCancelListener(this)).create();
	}

	private void choosePaymentType(String type)
	{
		Context context = SUtils.getContext();
		if (type.equals("Boku"))
		{
			method = "boku";
			show(10);
		}
		else if (type.equals("Paypal"))
		{
			method = "paypal";
			post(new CustomizeDialogShower(this));
		}
		else if (type.equals(context.getString(R.string.IAB_PURCHASE_ITEM_ADD_NEW_CREDIT_CARD)))
			post(new CustomizeDialogShowerAlt(this));
		else if (type.equals(context.getString(R.string.IAB_PURCHASE_ITEM_CREDIT_CARD)))
			post(new PaymentTypeDialogRunnable(this));
		else
			show(11);
	}

	Dialog createMessageDialog(int title, int message, DialogInterface.OnClickListener listener, boolean cancelable, boolean cancelOnTouchOutside)
	{
		Dialog dialog = builder(title).setMessage(message).setNeutralButton(android.R.string.ok, listener)
			.setCancelable(cancelable).create();
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		return dialog;
	}

	/** The purchase still pending, with the item's name. */
	Dialog createPurchasePendingDialog(int title, int message, PendingListener listener, String item)
	{
		return builder(title).setMessage(SUtils.getContext().getString(message) + "\n" + billingData.getItemAttribute(item, "name"))
			.setNeutralButton(android.R.string.ok, listener).create();
	}

	Dialog createPendingSuccessDialog(int title, int message, PendingSuccessListener listener)
	{
		return builder(title).setMessage(message).setNeutralButton(android.R.string.ok, listener).create();
	}

	Dialog createFailureDialog(int title, int message, FailureListener listener)
	{
		return builder(title).setMessage(message).setPositiveButton(R.string.IAB_RETRY, listener)
			.setNegativeButton(android.R.string.cancel, listener).create();
	}

	/** The store's terms; going on leads to the phone bill confirmation. */
	Dialog createTermsDialog(int title, String text)
	{
		return builder(title).setMessage(text).setPositiveButton(R.string.IAB_CONTINUE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				show(2);
			}
		}).setOnCancelListener(new PurchaseCancelListener(this)).create();
	}

	/** The card dialog for the card the store holds. */
	Dialog createCustomDialog()
	{
		CustomizeDialog dialog = new CustomizeDialog(SUtils.getContext(), 0);
		dialog.setOnCancelListener(new PurchaseCancelListener(this));
		return dialog;
	}
}
