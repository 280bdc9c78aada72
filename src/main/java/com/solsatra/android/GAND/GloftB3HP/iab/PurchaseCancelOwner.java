package com.solsatra.android.GAND.GloftB3HP.iab;

/**
 * What hands a dialog's cancel to PurchaseCancelListener: GLOFTHelper for its own dialogs,
 * DialogCancelListener and PaymentTypeCancelListener for the card dialogs.
 */
interface PurchaseCancelOwner
{
}
