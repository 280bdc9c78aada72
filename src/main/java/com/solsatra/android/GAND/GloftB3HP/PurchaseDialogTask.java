package com.solsatra.android.GAND.GloftB3HP;

import android.os.Bundle;

import com.solsatra.android.GAND.GloftB3HP.iab.InAppBilling;

/**
 * Starts the purchase of the engine's item on the UI thread. The billing client hands the
 * purchase's result bundle back to onPurchaseResult (by reflection), where the game finds it.
 */
public class PurchaseDialogTask implements Runnable
{
	/** The last result: item, transaction, and result (0 paid, 1 cancelled, 2 failed). */
	public static volatile Bundle lastResult;

	private int itemID;

	/** The cost is the engine's; the price shown and paid is the store's. */
	PurchaseDialogTask(int cost, int itemID)
	{
		this.itemID = itemID;
	}

	public void run()
	{
		InAppBilling.buyItem(itemID);
	}

	public static void onPurchaseResult(Bundle result)
	{
		lastResult = result;
	}
}
