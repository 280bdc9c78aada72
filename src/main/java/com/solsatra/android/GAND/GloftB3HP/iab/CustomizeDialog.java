package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftB3HP.GLUtils.XPlayer;
import com.solsatra.android.GAND.GloftB3HP.R;

/**
 * The card dialog, titled with the item's name. Mode 0 pays with the card the store holds; mode 1
 * leads to the store's payment web page, mode 2 leads there to enter a first card. Cancel cancels
 * the dialog, so that its cancel listener reports it.
 */
final class CustomizeDialog extends Dialog implements View.OnClickListener
{
	private static final int[] MESSAGES = { R.string.IAB_PURCHASE_ITEM_SAVED_CARD, R.string.IAB_PURCHASE_ITEM_WEB_PAGE, R.string.IAB_PURCHASE_ITEM_NEW_CARD };

	private int mode;
	private Button go;

	CustomizeDialog(Context context, int mode)
	{
		super(context);
		this.mode = mode;
		String item = GLOFTHelper.GetItemId();
		setTitle(XPlayer.getDevice().getBillingInfo().getItemAttribute(item, "name"));

		TextView message = new TextView(context);
		message.setText(GLOFTHelper.getStringFormated(GLOFTHelper.getStringFormated(MESSAGES[mode], "{PRICE}",
			GLOFTHelper.GetItemPrice()), "{CARD}", XPlayer.getDevice().getBillingInfo().getItemAttribute(item, "card")));
		go = new Button(context);
		go.setText(mode == 0 ? R.string.IAB_BUY : R.string.IAB_CONTINUE);
		go.setOnClickListener(this);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(this);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(message);
		layout.addView(go);
		layout.addView(cancel);
		setContentView(layout);
	}

	public void onClick(View view)
	{
		if (view != go)
		{
			cancel();
			return;
		}
		dismiss();
		if (mode == 0)
			GLOFTHelper.sendPurchase();
		else
			GLOFTHelper.openPaymentPage();
	}
}
