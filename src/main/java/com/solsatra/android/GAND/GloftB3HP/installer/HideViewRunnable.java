package com.solsatra.android.GAND.GloftB3HP.installer;

/** SKELETON */
class HideViewRunnable implements Runnable
{
	HideViewRunnable(GameInstaller installer, int id, boolean hide) {}
	public void run() {}
}
