package com.solsatra.android.GAND.GloftB3HP;

/**
 * Answers the Facebook login that requestFacebookLogin asks for. A completed login records the
 * user's name and, when PostOnFacebook waits for it, goes on to post the score; a login that fails
 * or is cancelled while a post waits tells the engine that post's status.
 */
class LoginListener
{
	private GLGame game;

	LoginListener(GLGame game)
	{
		this.game = game;
	}

	void onComplete(String name)
	{
		GLGame.userName = name;
		if (GLGame.awaitingLogin)
		{
			GLGame.awaitingLogin = false;
			new Thread(new FacebookPostTask(game)).start();
		}
	}

	void onError()
	{
		fail(PostListener.FAILED);
	}

	void onCancel()
	{
		fail(PostListener.CANCELLED);
	}

	private void fail(int status)
	{
		if (GLGame.awaitingLogin)
		{
			GLGame.awaitingLogin = false;
			game.nativePostStatus(status);
		}
	}
}
