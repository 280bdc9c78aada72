package com.solsatra.android.GAND.GloftB3HP.installer.utils;

import java.util.Vector;
import com.solsatra.android.GAND.GloftB3HP.installer.GameInstaller;

/** SKELETON */
public class PackManifestLoader
{
	public PackManifestLoader(GameInstaller installer) {}
	public Vector load(String path) throws Exception { return null; }
}
