/*
 * Each request method clears its own done flag, then starts a thread that runs get, stores the
 * answer and only after that sets the flag, so a caller that sees the volatile flag true also sees
 * the stored answer. The device, the wifi mode answer and the last error code are static: every
 * instance shares them, and whichever request finishes last sets the error code.
 */
package com.solsatra.android.GAND.GloftB3HP.GLUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the game's server. Each request runs on its own thread; the caller polls
 * isWifiModeRequestDone, isRequestDone or isResponseReady. An answer's "error=N" line sets the
 * last error code; a request without an answer sets it to -1.
 */
public class XPlayer
{
	/** The last answer of the wifi mode request. */
	public static class WHTTP
	{
		public String lastResponse;
	}

	static final String WIFI_MODE_URL = "http://confirmation.vendor.example/partners/android/wifi_mode.php";

	private static Device device;
	private static WHTTP whttp = new WHTTP();
	private static int lastErrorCode = 0;

	public String response;

	private volatile boolean wifiModeRequestDone = false;
	private volatile boolean requestDone = false;
	private volatile boolean responseReady = false;

	public XPlayer(Device dev)
	{
		// Replaces the static device for all instances, so getDevice returns the one given to the
		// latest XPlayer.
		device = dev;
	}

	public static Device getDevice()
	{
		return device;
	}

	public static int getLastErrorCode()
	{
		return lastErrorCode;
	}

	public static WHTTP getWHTTP()
	{
		return whttp;
	}

	public void sendWifiModeRequest()
	{
		wifiModeRequestDone = false;
		new Thread(new Runnable() {
			public void run() {
				String answer = get(WIFI_MODE_URL + "?game=B3HP");
				// A failed request stores null here, not an empty text.
				whttp.lastResponse = answer == null ? null : answer.trim();
				wifiModeRequestDone = true;
			}
		}).start();
	}

	public boolean isWifiModeRequestDone()
	{
		return wifiModeRequestDone;
	}

	public void sendRequest(final String url, final String query)
	{
		requestDone = false;
		new Thread(new Runnable() {
			public void run() {
				response = get(url + "?" + query);
				requestDone = true;
			}
		}).start();
	}

	public boolean isRequestDone()
	{
		return requestDone;
	}

	/** A billing request: http://host/service?action=action&params. */
	public void sendRequest(int requestId, String host, String service, String action, String params)
	{
		responseReady = false;
		final String url = "http://" + host + "/" + service + "?action=" + action + "&" + params;
		new Thread(new Runnable() {
			public void run() {
				response = get(url);
				responseReady = true;
			}
		}).start();
	}

	public boolean isResponseReady()
	{
		return responseReady;
	}

	private static String get(String url)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read wait at most ten seconds, and a timeout throws, which the
			// catch below reports as -1.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				connection.disconnect();
				lastErrorCode = -1;
				return null;
			}

			String answer = SUtils.readAll(connection.getInputStream());
			connection.disconnect();

			String error = SUtils.getValue(answer, "error");
			// An answer with no error line counts as 0, and error=3 gives 3. A value that isn't a
			// number throws, and the catch below sets -1.
			lastErrorCode = error != null ? Integer.parseInt(error) : 0;
			return answer;
		}
		catch (Exception e)
		{
			lastErrorCode = -1;
			return null;
		}
	}
}
