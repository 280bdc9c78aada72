package com.solsatra.android.GAND.GloftB3HP.installer;

import android.widget.TextView;

import com.solsatra.android.GAND.GloftB3HP.R;

/** Puts the download's "x of y MB" text on the screen, where it has one. */
class ProgressTextRunnable implements Runnable
{
	private GameInstaller installer;
	private String text;

	ProgressTextRunnable(GameInstaller installer, String text)
	{
		this.installer = installer;
		this.text = text;
	}

	public void run()
	{
		TextView view = (TextView) installer.findViewById(R.id.gi_progress_text);
		if (view != null)
			view.setText(text);
	}
}
