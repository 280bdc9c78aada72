package com.solsatra.android.GAND.GloftB3HP.installer.utils;

/** SKELETON */
public class Tracker
{
	public static void launchInstallerTracker(int mode, boolean start) {}
	public static void downloadStartTracker(int mode, boolean mobile) {}
	public static void downloadFinishTracker(int mode, boolean mobile) {}
}
