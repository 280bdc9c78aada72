package com.solsatra.android.GAND.GloftB3HP.installer;

/** SKELETON */
class WifiStateReceiver extends android.content.BroadcastReceiver
{
	WifiStateReceiver(GameInstaller installer) {}
	public void onReceive(android.content.Context c, android.content.Intent i) {}
}
