package com.solsatra.android.GAND.GloftB3HP.GLUtils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

/**
 * Shared helpers: the current context, preferences, files, raw resources and the QA overrides.
 */
public class SUtils
{
	private static Context context;

	public static void setContext(Context ctx)
	{
		context = ctx;
	}

	public static Context getContext()
	{
		return context;
	}

	public static String getPreferenceString(String key, String prefsName)
	{
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
	}

	/**
	 * Reads a QA override: the file holds one KEY=value a line. Returns null when the file or the
	 * key is missing.
	 */
	public static String getOverriddenSetting(String path, String key)
	{
		return getValue(ReadFile(path), key);
	}

	/** The value of the first KEY=value line of the text for key, or null. */
	static String getValue(String text, String key)
	{
		if (text == null)
			return null;

		String[] lines = text.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			int sep = lines[i].indexOf('=');
			if (sep > 0 && lines[i].substring(0, sep).trim().equals(key))
				return lines[i].substring(sep + 1).trim();
		}
		return null;
	}

	/** The whole raw resource as text, or null when it can't be read. */
	public static String ReadFile(int resId)
	{
		try
		{
			return readAll(context.getResources().openRawResource(resId));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** The whole file as text, or null when it does not exist or can't be read. */
	public static String ReadFile(String path)
	{
		try
		{
			File file = new File(path);
			return file.exists() ? readAll(new FileInputStream(file)) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void WriteFile(String path, String text)
	{
		try
		{
			FileWriter writer = new FileWriter(path, false);
			writer.write(text);
			writer.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	static String readAll(InputStream is) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) > 0)
			out.write(buffer, 0, read);
		is.close();
		return out.toString("UTF-8");
	}
}
