package com.solsatra.android.GAND.GloftB3HP.installer;

import android.widget.ProgressBar;

import com.solsatra.android.GAND.GloftB3HP.R;

/**
 * Sets the progress bar of the screen, where it has one, to the share of the pack's bytes
 * done: the files already in place and the kilobytes downloaded since.
 */
class ProgressRefreshRunnable implements Runnable
{
	private GameInstaller installer;

	ProgressRefreshRunnable(GameInstaller installer)
	{
		this.installer = installer;
	}

	public void run()
	{
		ProgressBar bar = (ProgressBar) installer.findViewById(R.id.gi_progress);
		if (bar == null || installer.totalRequiredBytes <= 0)
			return;

		long done = installer.alreadyDoneBytes + installer.downloadedKb * 1024L;
		bar.setProgress((int) Math.min(100, done * 100 / installer.totalRequiredBytes));
	}
}
