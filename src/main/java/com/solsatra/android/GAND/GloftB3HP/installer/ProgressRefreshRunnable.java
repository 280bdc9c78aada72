package com.solsatra.android.GAND.GloftB3HP.installer;

/** SKELETON */
class ProgressRefreshRunnable implements Runnable
{
	ProgressRefreshRunnable(GameInstaller installer) {}
	public void run() {}
}
