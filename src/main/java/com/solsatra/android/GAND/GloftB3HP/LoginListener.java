package com.solsatra.android.GAND.GloftB3HP;

/** SKELETON */
class LoginListener
{
	LoginListener(GLGame game) {}
}
