package com.solsatra.android.GAND.GloftB3HP.installer.utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the vendor's server how the installer goes: its launch, and the start and end of the
 * download, with the connection mode and whether mobile data carries it. Each report is one
 * request on its own thread; nothing waits for it and a failed one is dropped.
 */
public class Tracker
{
	static final String TRACKER_URL = "http://confirmation.vendor.example/partners/android/installer_tracker.php";

	/** start: true when the installer starts, false when it then asks for wifi. */
	public static void launchInstallerTracker(int mode, boolean start)
	{
		send("launch", mode, "start", start);
	}

	public static void downloadStartTracker(int mode, boolean mobile)
	{
		send("download_start", mode, "mobile", mobile);
	}

	public static void downloadFinishTracker(int mode, boolean mobile)
	{
		send("download_finish", mode, "mobile", mobile);
	}

	private static void send(String event, int mode, String flag, boolean value)
	{
		final String url = TRACKER_URL + "?game=B3HP&event=" + event + "&mode=" + mode + "&" + flag + "=" + (value ? 1 : 0);
		new Thread(new Runnable() {
			public void run() {
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.getResponseCode();
					connection.disconnect();
				}
				catch (Exception e)
				{}
			}
		}).start();
	}
}
