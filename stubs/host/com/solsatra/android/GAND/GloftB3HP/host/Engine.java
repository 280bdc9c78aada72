package com.solsatra.android.GAND.GloftB3HP.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native game engine, which is not rebuilt. The shadows beside this file take
 * GLGame's, GameGLSurfaceView's and GameRenderer's native calls and keep here what they are
 * handed, in order, where a run can read it. The high score and post type are what a run gives.
 */
public class Engine
{
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static volatile int highScore = 0;
	public static volatile int postType = 0;
	public static volatile Integer postStatus = null;
	public static volatile boolean paused = false;

	public static void reset()
	{
		calls.clear();
		highScore = 0;
		postType = 0;
		postStatus = null;
		paused = false;
	}

	static void record(String call)
	{
		calls.add(call);
	}
}
