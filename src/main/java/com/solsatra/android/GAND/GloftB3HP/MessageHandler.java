package com.solsatra.android.GAND.GloftB3HP;

import android.os.Handler;
import android.os.Looper;

/**
 * The game's handler on the main thread: work posted to it runs there while the game lives.
 */
class MessageHandler extends Handler
{
	private GLGame game;

	MessageHandler(GLGame game)
	{
		super(Looper.getMainLooper());
		this.game = game;
	}
}
