package com.solsatra.android.GAND.GloftB3HP;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The IGP screen: the vendor's page of its other games, in the language GLGame gives. It runs
 * until the player closes it with the back key.
 */
public class IGPActivity extends Activity
{
	/** Set by GLGame.OpenIGP; while it is set, GLGame reopens this screen when it resumes. */
	public static boolean isRunning = false;

	static final String URL = "http://ingameads.vendor.example/redir/igp.php?from=B3HP&lg=";

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		GLiveMain.showPage(this, URL + getIntent().getIntExtra("language", 0));
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			isRunning = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
