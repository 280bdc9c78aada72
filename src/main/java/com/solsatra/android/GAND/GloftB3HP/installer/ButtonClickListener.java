package com.solsatra.android.GAND.GloftB3HP.installer;

import android.view.View;

/** Hands a tap on any of the installer's buttons to GameInstaller.onButtonClick. */
class ButtonClickListener implements View.OnClickListener
{
	private GameInstaller installer;

	ButtonClickListener(GameInstaller installer)
	{
		this.installer = installer;
	}

	public void onClick(View v)
	{
		installer.onButtonClick(v.getId());
	}
}
