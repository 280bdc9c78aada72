package com.solsatra.android.GAND.GloftB3HP.installer;

/** SKELETON */
class ButtonClickListener implements android.view.View.OnClickListener
{
	ButtonClickListener(GameInstaller installer) {}
	public void onClick(android.view.View v) {}
}
