package com.solsatra.android.GAND.GloftB3HP.iab;

import android.content.Context;

/**
 * What the purchase status poller shares with the rest of the client: the game's activity it
 * works for, whether it is still polling, the delays between the asks of a pending purchase, and
 * the dialog of its answer. It has no screen of its own: the dialogs show over the game.
 */
final class BokuIABActivity
{
	static Context context;
	static volatile boolean pollingActive;
	/** Milliseconds before each retry; the last one repeats. */
	static int[] retryDelays = { 1000, 2000, 5000, 10000 };

	/** The dialog of the store's answer: 0 paid (the success dialog), 2 failed. */
	static void ShowDialog(int result)
	{
		InAppBilling.helper.show(result == 0 ? 4 : 5);
	}
}
