package com.solsatra.android.GAND.GloftB3HP.iab;

/** What runs a CustomizeDialogShowerAlt: GLOFTHelper, when the player adds a new credit card. */
interface CustomizeDialogOwnerAlt
{
}
