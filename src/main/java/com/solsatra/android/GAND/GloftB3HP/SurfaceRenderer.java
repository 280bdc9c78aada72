package com.solsatra.android.GAND.GloftB3HP;

import android.opengl.GLSurfaceView;

/**
 * The type GLGame holds its renderer as; GameRenderer is the renderer.
 */
interface SurfaceRenderer extends GLSurfaceView.Renderer
{
}
