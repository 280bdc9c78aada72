package com.solsatra.android.GAND.GloftB3HP.installer;

/** SKELETON */
class AirplaneModeReceiver extends android.content.BroadcastReceiver
{
	AirplaneModeReceiver(GameInstaller installer) {}
	public void onReceive(android.content.Context c, android.content.Intent i) {}
}
