package com.solsatra.android.GAND.GloftB3HP;

/** Publishes the score on Facebook on a thread of its own (see PostOnFacebook). */
class FacebookPostTask implements Runnable
{
	private GLGame game;

	FacebookPostTask(GLGame game)
	{
		this.game = game;
	}

	public void run()
	{
		GLGame.postScoreOnFacebook(game);
	}
}
