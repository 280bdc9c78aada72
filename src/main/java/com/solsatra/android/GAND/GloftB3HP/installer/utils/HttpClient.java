package com.solsatra.android.GAND.GloftB3HP.installer.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The installer's downloads: a GET of the whole pack, or a byte range of it. One connection at
 * a time; close ends it, and the client can open again afterwards.
 */
public class HttpClient
{
	private static int connectionTimeout = 10000;

	private HttpURLConnection connection;

	/** The whole answer to a GET of url; throws FileNotFoundException when it is not there. */
	public InputStream open(String url) throws IOException
	{
		close();
		HttpURLConnection whole = connect(url);
		connection = whole;
		return whole.getInputStream();
	}

	/**
	 * size bytes of the pack at url from headerLength + offset (the archives follow the pack's
	 * header), or null when the server does not answer with that range.
	 */
	public InputStream openRange(String url, long offset, int headerLength, long size) throws IOException
	{
		close();
		long from = headerLength + offset;
		HttpURLConnection range = connect(url);
		range.setRequestProperty("Range", "bytes=" + from + "-" + (from + size - 1));
		connection = range;

		if (range.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
		{
			close();
			return null;
		}
		return range.getInputStream();
	}

	public void close()
	{
		if (connection != null)
		{
			connection.disconnect();
			connection = null;
		}
	}

	/** Gives the next connections five more seconds, after one timed out. */
	public static void incrementConnectionTimeout()
	{
		connectionTimeout += 5000;
	}

	private static HttpURLConnection connect(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectionTimeout);
		connection.setReadTimeout(connectionTimeout);
		return connection;
	}
}
