package com.solsatra.android.GAND.GloftB3HP.installer.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import com.solsatra.android.GAND.GloftB3HP.installer.GameInstaller;

/**
 * Reads pack.info, the pack's manifest: one line a file,
 * folder|file|archive|offset|archive size|file size|CRC-32.
 */
public class PackManifestLoader
{
	public PackManifestLoader(GameInstaller installer)
	{
	}

	/** The entries of the manifest at path, none while it is not there yet. */
	public Vector load(String path) throws Exception
	{
		Vector entries = new Vector();

		if (!new File(path).exists())
			return entries;

		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				if (line.trim().length() == 0)
					continue;

				String[] parts = line.trim().split("\\|");
				if (parts.length != 7)
					throw new Exception("Bad pack.info line: " + line);

				entries.add(new PackEntry(parts[0], parts[1], parts[2], Integer.parseInt(parts[3]),
					Integer.parseInt(parts[4]), Integer.parseInt(parts[5]), Long.parseLong(parts[6])));
			}
		}
		finally
		{
			reader.close();
		}
		return entries;
	}
}
