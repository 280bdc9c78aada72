package com.solsatra.android.GAND.GloftB3HP;

/** SKELETON */
class FacebookLoginTask implements Runnable
{
	FacebookLoginTask(GLGame game) {}
	public void run() {}
}
