package com.solsatra.android.GAND.GloftB3HP.installer.utils;

/** SKELETON */
public class PackEntry
{
	public String getFolder() { return null; }
	public String getFileName() { return null; }
	public String getArchiveName() { return null; }
	public int getOffset() { return 0; }
	public int getArchiveSize() { return 0; }
	public int getFileSize() { return 0; }
	public long getChecksum() { return 0; }
}
