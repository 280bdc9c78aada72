package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.GAND.GloftB3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftB3HP.R;

import java.util.UUID;

/**
 * The billing client's face to the game: it starts a purchase, and holds the current purchase
 * (item, transaction, request, state) that the poller sends and reports.
 */
public class InAppBilling
{
	/** notifyId is the id of a store's notice of the purchase; this store gives none. */
	public static String itemId, itemUid, notifyId, transactionId, requestParams;
	/** 2 while a sent purchase waits for the store's final answer. */
	public static int purchaseState;
	/** Set by the game to go without the success dialog. */
	public static boolean skipSuccessDialog;

	static GLOFTHelper helper;

	public static void init(Activity activity)
	{
		BokuIABActivity.context = activity;
		helper = new GLOFTHelper(new Device(activity).getBillingInfo());
	}

	public static void buyItem(int id)
	{
		helper.purchaseItem(String.valueOf(id));
	}

	/**
	 * The hidden strings that the billing code reads: the result bundle's keys, the parts of the
	 * store's requests, and the class and static method that receive the result bundle.
	 */
	public static String getStringEntry(int table, int index)
	{
		switch (table * 100 + index)
		{
		case 33: return "billing_request";
		case 34: return "result";
		case 35: return "user_cancelled";
		case 37: return "item_id";
		case 38: return "item_uid";
		case 39: return "transaction_id";
		case 41: return "notify_id";
		case 57: return "onPurchaseResult";
		case 58: return "billing.vendor.example";
		case 550: return "com.solsatra.android.GAND.GloftB3HP.PurchaseDialogTask";
		case 600: return "iab/billing.php";
		case 700: return "item";
		case 701: return "purchase";
		case 702: return "page";
		}
		return null;
	}

	public static boolean IsInternetAvaliable()
	{
		NetworkInfo info = ((ConnectivityManager) SUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A new transaction for the item, paid by method; the time it starts from is the one-day
	 * limit of a pending purchase.
	 */
	static void startPurchase(String method)
	{
		transactionId = UUID.randomUUID().toString();
		requestParams = "item=" + itemId + "&method=" + method + "&transaction=" + transactionId + "&device=" + new String(Device.getDefaultId());
		purchaseState = 2;
		preferences().edit().putString(StringEncrypter.getString(R.string.IAB_L), String.valueOf(System.currentTimeMillis())).commit();
	}

	/** Asks the store on the poller's own thread until it answers the purchase. */
	static void poll()
	{
		new Thread(new PurchaseStatusPoller()).start();
	}

	/** Records the final state of the item bought: 5 paid, 6 failed. */
	public static void saveLastItem(int state)
	{
		LicenseManagement.SaveItemState(itemId, state);
	}

	/** Forgets the sent purchase: its request and the time it was sent. */
	public static void clear()
	{
		requestParams = null;
		preferences().edit().remove(StringEncrypter.getString(R.string.IAB_L)).commit();
	}

	private static SharedPreferences preferences()
	{
		return SUtils.getContext().getSharedPreferences(StringEncrypter.getString(R.string.IAB_B), Context.MODE_PRIVATE);
	}
}
