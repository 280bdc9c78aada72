package com.solsatra.android.GAND.GloftB3HP.GLUtils;

import com.solsatra.android.GAND.GloftB3HP.installer.utils.PackEntry;

/** SKELETON */
public class ZipFile
{
	public static boolean unZip(PackEntry entry, String baseDir) { return false; }
}
