package com.solsatra.android.GAND.GloftB3HP;

/** SKELETON */
class FacebookPostTask implements Runnable
{
	FacebookPostTask(GLGame game) {}
	public void run() {}
}
