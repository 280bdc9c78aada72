package com.solsatra.android.GAND.GloftB3HP.installer.utils;

import android.content.Context;

/** SKELETON */
public class DeviceClassifier
{
	public void init(Context context) {}
	public boolean isDxtDevice(String manufacturer, String model) { return false; }
	public boolean isAtcDevice(String manufacturer, String model) { return false; }
	public boolean isSharpDevice(String manufacturer, String model) { return false; }
	public boolean isXoomDevice(String manufacturer, String model) { return false; }
	public boolean isP1000Device(String manufacturer, String model) { return false; }
}
