package com.solsatra.android.GAND.GloftB3HP.iab;

/** What runs a CustomizeDialogShower: GLOFTHelper, when the player picks PayPal. */
interface CustomizeDialogOwner
{
}
