/*
 * Turns each connectivity broadcast into 1 or 0 in a static field of GLGame.
 */
package com.solsatra.android.GAND.GloftB3HP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Keeps GLGame.internetAvailable in step with the connectivity broadcast.
 */
class ConnectivityReceiver extends BroadcastReceiver
{
	private GLGame game;

	ConnectivityReceiver(GLGame game)
	{
		this.game = game;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A broadcast without the extra counts as connected, since the default false gives 1.
		GLGame.internetAvailable = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) ? 0 : 1;
	}
}
