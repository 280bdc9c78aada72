package com.solsatra.android.GAND.GloftB3HP.DRM.Gloft;

import com.solsatra.android.GAND.GloftB3HP.GLGame;

/**
 * Stand-in for the DRM licence client, which is not rebuilt: it always refuses, so GLGame.dc()
 * falls back to the default device id.
 */
public class GloftDRM
{
	public GloftDRM(GLGame game)
	{
	}

	public String getId()
	{
		throw new SecurityException("licence refused");
	}
}
