package com.solsatra.android.GAND.GloftB3HP.installer.utils;

import java.io.IOException;
import java.io.InputStream;

/** SKELETON */
public class HttpClient
{
	public InputStream open(String url) throws IOException { return null; }
	public InputStream openRange(String url, long offset, int headerLength, long size) throws IOException { return null; }
	public void close() {}
	public static void incrementConnectionTimeout() {}
}
