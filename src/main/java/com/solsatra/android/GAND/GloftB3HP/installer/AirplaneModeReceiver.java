package com.solsatra.android.GAND.GloftB3HP.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps the installer's airplaneMode up to date as the device's airplane mode changes. */
class AirplaneModeReceiver extends BroadcastReceiver
{
	private GameInstaller installer;

	AirplaneModeReceiver(GameInstaller installer)
	{
		this.installer = installer;
	}

	public void onReceive(Context context, Intent intent)
	{
		installer.airplaneMode = intent.getBooleanExtra("state", false);
	}
}
