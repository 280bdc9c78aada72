/*
 * Polls the server on a worker thread for a pending purchase. Each pass sends
 * InAppBilling.requestParams through a new XPlayer until a final answer arrives. On a final answer
 * it saves the last item result, clears InAppBilling, reports a bundle through the same reflective
 * call the cancel listeners use, and may show a dialog. Error 14 while purchaseState is 2 means
 * the result is not ready: the poller retries after a delay from BokuIABActivity.retryDelays, or
 * gives up after a day. BokuIABActivity.pollingActive stays true while the loop runs.
 */
package com.solsatra.android.GAND.GloftB3HP.iab;

import android.os.Bundle;
import android.os.Looper;

import com.solsatra.android.GAND.GloftB3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.XPlayer;
import com.solsatra.android.GAND.GloftB3HP.R;

final class PurchaseStatusPoller implements Runnable {

	@Override
	public final void run() {
		// Gives this thread a message queue, which any Handler created here needs. It may run only
		// once per thread.
		Looper.prepare();

		boolean done = false;
		BokuIABActivity.pollingActive = true;
		
		// Index into BokuIABActivity.retryDelays, which grows with each retry up to 3.
		int i = 0;
		do
		{
			boolean retry = false;
			XPlayer localXPlayer;
			try
			{
				localXPlayer = new XPlayer(
					new Device(BokuIABActivity.context));
				localXPlayer.sendRequest(
					0, 
					InAppBilling.getStringEntry(0, 58), 
					InAppBilling.getStringEntry(6, 0), 
					InAppBilling.getStringEntry(7, 1), 
					InAppBilling.requestParams);
			}
			catch (Exception localException1)
			{
				// A failed setup or send leaves this null. The pass then skips to the 60 s wait
				// below.
				localXPlayer = null;
			}

			if (localXPlayer != null)
			{
				long start = 0L;
				while (true)
				{
					try
					{
						// Waits in 50 ms steps until the response is ready.
						if (!localXPlayer.isResponseReady()) // poll
						{
							try {
								Thread.sleep(50L);
							} catch (Exception localException2) {
							}
							if (System.currentTimeMillis() - start > 1500L) {
								start = System.currentTimeMillis();
							}
							continue;
						}
						// Error 14 with purchaseState 2 is the "not ready yet" answer. Without
						// internet or a stored time, it drops to the 60 s wait. Otherwise the
						// stored time decides between retrying and giving up.
						if (InAppBilling.purchaseState == 2 
								&& XPlayer.getLastErrorCode() == 14) {
							if (InAppBilling.IsInternetAvaliable()) {
								String str1 = SUtils.getPreferenceString(
												StringEncrypter.getString(R.string.IAB_L), 
												StringEncrypter.getString(R.string.IAB_B));
								if (str1 != null) {
									// A stored value that does not parse as a number throws here.
									// The outer catch ends this pass, and the poller tries again
									// after 60 s.
									long l6 = Long.parseLong(str1);
									// give up once more than a day has passed since the stored time
									if (System.currentTimeMillis() - l6 > 86400000L) {
										// For example, with a stored time of 1000 and a current
										// time of 86 401 001, the gap is 86 400 001 ms, just over
										// 86 400 000. The purchase is marked as result 6 and the
										// failure dialog is shown.
										InAppBilling.saveLastItem( 6 );
										InAppBilling.purchaseState = 0;
										InAppBilling.clear();
										
										BokuIABActivity.ShowDialog( 2 );
										BokuIABActivity.pollingActive = false;
										
										done = true;
										break;
									}
									retry = true;
									break;
								}
							}
							break;
						}
						// Codes 0 and 13 count as final answers and fall through. Any other code
						// ends this pass and polls again after 60 s.
						if (XPlayer.getLastErrorCode() != 0 && XPlayer.getLastErrorCode() != 13) {
							break;
						}
					}
					catch (Exception localException3)
					{
						break;
					}

					// Set first so that the outer loop still ends even if building the bundle
					// fails below.
					done = true;

					Bundle localBundle;
					try {
						BokuIABActivity.pollingActive = false;

						// Only code 0 saves result 5. Any other final code, including 13, saves 6.
						InAppBilling.saveLastItem(XPlayer.getLastErrorCode() == 0 ? 5 : 6);
						InAppBilling.clear();

						localBundle = new Bundle();
						localBundle.putInt(  InAppBilling.getStringEntry(0, 33),  2);
						localBundle.putByteArray( InAppBilling.getStringEntry(0, 37),  InAppBilling.itemId != null ? InAppBilling.itemId.getBytes() : null);
						localBundle.putByteArray( InAppBilling.getStringEntry(0, 38),  InAppBilling.itemUid != null ? InAppBilling.itemUid.getBytes() : null);
						localBundle.putByteArray( InAppBilling.getStringEntry(0, 41),  InAppBilling.notifyId != null ? InAppBilling.notifyId.getBytes() : null);
						localBundle.putByteArray( InAppBilling.getStringEntry(0, 39),  InAppBilling.transactionId != null ? InAppBilling.transactionId.getBytes() : null);
						localBundle.putInt(  InAppBilling.getStringEntry(0, 35),  0);
						// 0 marks success, 2 marks any other final code.
						localBundle.putInt(  InAppBilling.getStringEntry(0, 34),  XPlayer.getLastErrorCode() == 0 ? 0 : 2);
						
						LicenseManagement.SaveUserPaymentType( 0 );
					} catch (Exception localException4) {
						break;
					}

					try {
						Class.forName(InAppBilling.getStringEntry(5, 50)).getMethod(InAppBilling.getStringEntry(0, 57), Bundle.class).invoke(null, localBundle);
					} catch (Exception localException5) {
					}

					try {
						// The success dialog can be suppressed by skipSuccessDialog. The failure
						// dialog always shows.
						if (!InAppBilling.skipSuccessDialog || XPlayer.getLastErrorCode() != 0) {
							BokuIABActivity.ShowDialog(
								XPlayer.getLastErrorCode() == 0 ? 0 : 2);
						}
					} catch (Exception localException6) {
					}

					break;
				}

				if (retry)
				{
					// wait before polling again; the delay index stops at 3
					try {
						int[] arrayOfInt = BokuIABActivity.retryDelays;
						// For example, with i at 0, 1, 2, 3, 3, … the fourth and later retries all
						// wait retryDelays[3].
						Thread.sleep(arrayOfInt[i]);
					}
					catch (Exception localException7)
					{
					}
					i++;
					if (i == 4) {
						i--;
					}
					// In a do-while, continue jumps straight to the !done test, so a retry skips
					// the 60 s sleep.
					continue;
				}
			}

			try
			{
				// This also runs once after done is set, so the thread waits 60 s before the loop
				// ends.
				Thread.sleep(60000L);
			}
			catch (Exception localException8)
			{
			}
		}
		while (!done);

		// Blocks this thread processing its message queue after polling has finished.
		Looper.loop();
	}
}
