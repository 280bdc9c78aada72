package com.solsatra.android.GAND.GloftB3HP.installer.utils;

/** SKELETON */
public class CRC
{
	public static boolean isValidChecksum(String path, long checksum) { return false; }
}
