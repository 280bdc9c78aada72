package com.solsatra.android.GAND.GloftB3HP.installer;

import android.view.View;

/** Hides a view of the installer's screen, on the UI thread: removed, or keeping its room. */
class HideViewRunnable implements Runnable
{
	private GameInstaller installer;
	private int id;
	private boolean remove;

	HideViewRunnable(GameInstaller installer, int id, boolean remove)
	{
		this.installer = installer;
		this.id = id;
		this.remove = remove;
	}

	public void run()
	{
		View view = installer.findViewById(id);
		if (view != null)
			view.setVisibility(remove ? View.GONE : View.INVISIBLE);
	}
}
