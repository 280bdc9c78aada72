/*
 * Retries a purchase by calling purchaseItem again with the item id held statically by
 * GLOFTHelper.
 */
package com.solsatra.android.GAND.GloftB3HP.iab;

final class ItemRetryRunnable implements Runnable {
	private GLOFTHelper helper;

	ItemRetryRunnable(GLOFTHelper gloftHelper) {
		this.helper = gloftHelper;
	}

	@Override
	public final void run() {
		helper.purchaseItem(GLOFTHelper.GetItemId());
	}
}
