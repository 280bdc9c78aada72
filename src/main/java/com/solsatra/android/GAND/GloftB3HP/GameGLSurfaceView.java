package com.solsatra.android.GAND.GloftB3HP;

import android.opengl.GLSurfaceView;

/**
 * The game's GL view: it sets the renderer going and pauses, resumes and ends the engine.
 */
public class GameGLSurfaceView extends GLSurfaceView
{
	/** Set when a volume key is released, for the engine to read. */
	public static boolean volumeKeyReleased = false;

	private GLGame game;
	private GameRenderer renderer;

	public GameGLSurfaceView(GLGame game)
	{
		super(game);
		this.game = game;
		renderer = new GameRenderer(game);
		setRenderer(renderer);
	}

	SurfaceRenderer getRenderer()
	{
		return renderer;
	}

	public void shutdown()
	{
		game.nativeEnd();
	}

	public native void nativePause();

	public native void nativeResume();
}
