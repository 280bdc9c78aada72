package com.solsatra.android.GAND.GloftB3HP.installer.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

/** Checks a file against the CRC-32 that pack.info gives for it. */
public class CRC
{
	/** True when the file at path can be read and its CRC-32 is checksum. */
	public static boolean isValidChecksum(String path, long checksum)
	{
		try
		{
			InputStream in = new FileInputStream(path);
			CRC32 crc = new CRC32();
			byte[] buffer = new byte[0x8000];
			int read;
			while ((read = in.read(buffer)) > 0)
				crc.update(buffer, 0, read);
			in.close();
			return crc.getValue() == checksum;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
