package com.solsatra.android.GAND.GloftB3HP.installer;

/** SKELETON */
class ShowViewRunnable implements Runnable
{
	ShowViewRunnable(GameInstaller installer, int id, boolean show) {}
	public void run() {}
}
