package com.solsatra.android.GAND.GloftB3HP.host;

import com.solsatra.android.GAND.GloftB3HP.GameRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine stand-in's side of GameRenderer's native methods: see Engine. */
@Implements(GameRenderer.class)
public class ShadowGameRenderer
{
	@Implementation
	protected void nativeResize(int width, int height) { Engine.record("resize " + width + " " + height); }

	@Implementation
	protected void nativeRender() { Engine.record("render"); }
}
