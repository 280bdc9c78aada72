package com.solsatra.android.GAND.GloftB3HP.installer.utils;

/**
 * One file of the pack, as a line of pack.info tells it: the folder and name of the file, the
 * archive that holds it, where that archive starts in the pack and how long it is, and the
 * file's size and CRC-32.
 */
public class PackEntry
{
	private String folder;
	private String fileName;
	private String archiveName;
	private int offset;
	private int archiveSize;
	private int fileSize;
	private long checksum;

	public PackEntry(String folder, String fileName, String archiveName, int offset, int archiveSize, int fileSize, long checksum)
	{
		this.folder = folder;
		this.fileName = fileName;
		this.archiveName = archiveName;
		this.offset = offset;
		this.archiveSize = archiveSize;
		this.fileSize = fileSize;
		this.checksum = checksum;
	}

	public String getFolder()
	{
		return folder;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getArchiveName()
	{
		return archiveName;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getArchiveSize()
	{
		return archiveSize;
	}

	public int getFileSize()
	{
		return fileSize;
	}

	public long getChecksum()
	{
		return checksum;
	}
}
