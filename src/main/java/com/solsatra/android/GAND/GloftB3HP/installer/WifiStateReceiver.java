package com.solsatra.android.GAND.GloftB3HP.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.solsatra.android.GAND.GloftB3HP.R;

/**
 * While the installer waits for wifi, a wifi network that connects resumes the download: as the
 * waiting screen's "retry" does, the installer goes back to its wifi step, which then downloads.
 * It does so once for each wait (autoStart).
 */
class WifiStateReceiver extends BroadcastReceiver
{
	private GameInstaller installer;

	WifiStateReceiver(GameInstaller installer)
	{
		this.installer = installer;
	}

	public void onReceive(Context context, Intent intent)
	{
		NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

		if (info != null && info.isConnected() && installer.autoStart
			&& installer.currentLayout == R.layout.gi_layout_waiting_for_wifi)
		{
			installer.autoStart = false;
			installer.onButtonClick(R.id.bt_ly_confirm_waiting_for_wifi_retry);
		}
	}
}
