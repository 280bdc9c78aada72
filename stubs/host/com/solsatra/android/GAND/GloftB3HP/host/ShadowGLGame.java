/*
 * Robolectric shadow for GLGame's native methods: each call except the getters passes a line
 * naming it and its arguments to Engine.record; getters read Engine's fields, nativeCanInterrupt
 * gives 1.
 */
package com.solsatra.android.GAND.GloftB3HP.host;

import com.solsatra.android.GAND.GloftB3HP.GLGame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The engine stand-in's side of GLGame's native methods: see Engine. */
@Implements(GLGame.class)
public class ShadowGLGame extends ShadowActivity
{
	@Implementation
	protected void nativeAccelerometer(float x, float y, float z) { Engine.record("accelerometer " + x + " " + y + " " + z); }

	@Implementation
	protected int nativeCanInterrupt() { return 1; }

	@Implementation
	protected void nativeEnd() { Engine.record("end"); }

	@Implementation
	protected int nativeGetHighScore() { return Engine.highScore; }

	@Implementation
	protected int nativeGetPostType() { return Engine.postType; }

	@Implementation
	protected void nativeOrientation(float x, float y, float z) { Engine.record("orientation " + x + " " + y + " " + z); }

	@Implementation
	protected void nativePostStatus(int status)
	{
		Engine.postStatus = status;
		Engine.record("postStatus " + status);
	}

	@Implementation
	protected void nativeTouchCanceled(int x, int y, int id) { Engine.record("touchCanceled " + x + " " + y + " " + id); }

	@Implementation
	protected void nativeTouchMoved(int x, int y, int id) { Engine.record("touchMoved " + x + " " + y + " " + id); }

	@Implementation
	protected void nativeTouchPressed(int x, int y, int id) { Engine.record("touchPressed " + x + " " + y + " " + id); }

	@Implementation
	protected void nativeTouchReleased(int x, int y, int id) { Engine.record("touchReleased " + x + " " + y + " " + id); }

	@Implementation
	protected static void nativeInit() { Engine.record("init"); }

	@Implementation
	protected static void nativeSetOnKeyDown(int keyCode) { Engine.record("keyDown " + keyCode); }

	@Implementation
	protected static void nativeSetOnKeyUp(int keyCode) { Engine.record("keyUp " + keyCode); }
}
