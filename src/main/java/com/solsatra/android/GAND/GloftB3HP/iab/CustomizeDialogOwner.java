package com.solsatra.android.GAND.GloftB3HP.iab;

/** SKELETON */
class CustomizeDialogOwner
{
}
