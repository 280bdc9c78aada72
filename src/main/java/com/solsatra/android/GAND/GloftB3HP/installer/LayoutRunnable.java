package com.solsatra.android.GAND.GloftB3HP.installer;

/** SKELETON */
class LayoutRunnable implements Runnable
{
	LayoutRunnable(GameInstaller installer, int layoutId, android.content.Context ctx) {}
	public void run() {}
}
