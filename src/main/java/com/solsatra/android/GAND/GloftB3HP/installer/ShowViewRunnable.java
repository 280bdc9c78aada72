package com.solsatra.android.GAND.GloftB3HP.installer;

import android.view.View;

/** Shows (or removes) a view of the installer's screen, on the UI thread. */
class ShowViewRunnable implements Runnable
{
	private GameInstaller installer;
	private int id;
	private boolean show;

	ShowViewRunnable(GameInstaller installer, int id, boolean show)
	{
		this.installer = installer;
		this.id = id;
		this.show = show;
	}

	public void run()
	{
		View view = installer.findViewById(id);
		if (view != null)
			view.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
