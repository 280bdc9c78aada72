package com.solsatra.android.GAND.GloftB3HP.GLUtils;

import com.solsatra.android.GAND.GloftB3HP.installer.utils.CRC;
import com.solsatra.android.GAND.GloftB3HP.installer.utils.PackEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unzips a downloaded archive of the pack into its folder and checks the file it holds. */
public class ZipFile
{
	/**
	 * Unzips baseDir/folder/archive: writes the entry's file into the folder, checks its size and
	 * CRC-32, and removes the archive. Returns false, leaving no file, when the archive does not
	 * hold the right file.
	 */
	public static boolean unZip(PackEntry entry, String baseDir)
	{
		String folder = baseDir + entry.getFolder().replace(".\\\\", "").replace(".\\", "").replace("\\", "/") + "/";
		File archive = new File(folder + entry.getArchiveName());
		File file = new File(folder + entry.getFileName());
		boolean found = false;

		try
		{
			ZipInputStream zip = new ZipInputStream(new FileInputStream(archive));
			try
			{
				ZipEntry zipEntry;
				while (!found && (zipEntry = zip.getNextEntry()) != null)
				{
					if (!zipEntry.getName().equals(entry.getFileName()))
						continue;

					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[0x8000];
					int read;
					while ((read = zip.read(buffer)) > 0)
						out.write(buffer, 0, read);
					out.close();
					found = true;
				}
			}
			finally
			{
				zip.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			found = false;
		}

		boolean valid = found && file.length() == entry.getFileSize() && CRC.isValidChecksum(file.getPath(), entry.getChecksum());
		if (valid)
			archive.delete();
		else
			file.delete();
		return valid;
	}
}
