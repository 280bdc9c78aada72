package com.solsatra.android.GAND.GloftB3HP.installer;

/** SKELETON */
class ProgressTextRunnable implements Runnable
{
	ProgressTextRunnable(GameInstaller installer, String text) {}
	public void run() {}
}
