package com.solsatra.android.GAND.GloftB3HP;

/** Asks for the Facebook login on a thread of its own (see PostOnFacebook). */
class FacebookLoginTask implements Runnable
{
	private GLGame game;

	FacebookLoginTask(GLGame game)
	{
		this.game = game;
	}

	public void run()
	{
		GLGame.requestFacebookLogin(game);
	}
}
