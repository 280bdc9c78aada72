package com.solsatra.android.GAND.GloftB3HP;

/** SKELETON */
class PurchaseDialogTask implements Runnable
{
	PurchaseDialogTask(int cost, int itemID) {}
	public void run() {}
}
