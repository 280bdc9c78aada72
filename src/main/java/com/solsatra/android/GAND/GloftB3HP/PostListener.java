package com.solsatra.android.GAND.GloftB3HP;

/**
 * Answers the score post that postScoreOnFacebook publishes: tells the engine the post's status
 * through nativePostStatus, POSTED (0), FAILED (1) or CANCELLED (2).
 */
class PostListener
{
	static final int POSTED = 0;
	static final int FAILED = 1;
	static final int CANCELLED = 2;

	private GLGame game;

	PostListener(GLGame game)
	{
		this.game = game;
	}

	void onComplete()
	{
		game.nativePostStatus(POSTED);
	}

	void onError()
	{
		game.nativePostStatus(FAILED);
	}

	void onCancel()
	{
		game.nativePostStatus(CANCELLED);
	}
}
