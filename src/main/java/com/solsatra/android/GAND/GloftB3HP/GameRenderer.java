package com.solsatra.android.GAND.GloftB3HP;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's callbacks to the engine: surface creation, its size and each frame.
 */
public class GameRenderer implements SurfaceRenderer
{
	/** The game activity; OpenGLive, OpenIGP and getRawResource start and read through it. */
	public static Context context;

	GameRenderer(Context ctx)
	{
		context = ctx;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		GLGame.nativeInit();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		nativeResize(width, height);
	}

	public void onDrawFrame(GL10 gl)
	{
		nativeRender();
	}

	public native void nativeResize(int width, int height);

	public native void nativeRender();
}
