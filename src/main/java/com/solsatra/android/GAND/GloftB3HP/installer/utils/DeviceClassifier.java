/*
 * Reads the device rules from a raw resource in init, then answers each variant question by
 * scanning those rules in order. A device belongs to a variant when any one rule of it matches.
 * Call init first: until then the list is empty and every question answers false.
 */
package com.solsatra.android.GAND.GloftB3HP.installer.utils;

import android.content.Context;

import com.solsatra.android.GAND.GloftB3HP.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Tells which pack variant of R.raw.data a device takes, from its manufacturer and model.
 * R.raw.devices lists the members of each variant, one a line: variant|manufacturer|model part
 * (an empty field matches any).
 */
public class DeviceClassifier
{
	private ArrayList devices = new ArrayList();

	public void init(Context context)
	{
		devices.clear();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.devices), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// The -1 limit keeps trailing empty fields, so "ATC|maker|" still splits into
				// three, with an empty model part that matches any model. Lines with another field
				// count are skipped.
				String[] fields = line.trim().split("\\|", -1);
				if (fields.length == 3)
					devices.add(fields);
			}
			reader.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isDxtDevice(String manufacturer, String model)
	{
		return isMember("DXT", manufacturer, model);
	}

	public boolean isAtcDevice(String manufacturer, String model)
	{
		return isMember("ATC", manufacturer, model);
	}

	public boolean isSharpDevice(String manufacturer, String model)
	{
		return isMember("SHARP", manufacturer, model);
	}

	public boolean isXoomDevice(String manufacturer, String model)
	{
		return isMember("XOOM", manufacturer, model);
	}

	public boolean isP1000Device(String manufacturer, String model)
	{
		return isMember("P1000", manufacturer, model);
	}

	private boolean isMember(String variant, String manufacturer, String model)
	{
		for (int i = 0; i < devices.size(); i++)
		{
			String[] device = (String[]) devices.get(i);
			// The manufacturer must match whole, ignoring case. The model matches when the rule's
			// part appears anywhere in it, ignoring case, so part "x1" matches model "AB-X100". A
			// null model passes only a rule whose model part is empty.
			if (device[0].equals(variant)
				&& (device[1].length() == 0 || device[1].equalsIgnoreCase(manufacturer))
				&& (device[2].length() == 0 || (model != null && model.toLowerCase().indexOf(device[2].toLowerCase()) >= 0)))
				return true;
		}
		return false;
	}
}
