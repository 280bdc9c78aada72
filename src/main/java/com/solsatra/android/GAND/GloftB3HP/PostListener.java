package com.solsatra.android.GAND.GloftB3HP;

/** SKELETON */
class PostListener
{
	PostListener(GLGame game) {}
}
