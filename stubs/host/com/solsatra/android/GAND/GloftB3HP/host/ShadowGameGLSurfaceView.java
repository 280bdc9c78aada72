/*
 * Native pause and resume set Engine.paused and record each call.
 */
package com.solsatra.android.GAND.GloftB3HP.host;

import com.solsatra.android.GAND.GloftB3HP.GameGLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/** The engine stand-in's side of GameGLSurfaceView's native methods: see Engine. */
@Implements(GameGLSurfaceView.class)
public class ShadowGameGLSurfaceView extends ShadowGLSurfaceView
{
	@Implementation
	protected void nativePause()
	{
		Engine.paused = true;
		Engine.record("pause");
	}

	@Implementation
	protected void nativeResume()
	{
		Engine.paused = false;
		Engine.record("resume");
	}
}
