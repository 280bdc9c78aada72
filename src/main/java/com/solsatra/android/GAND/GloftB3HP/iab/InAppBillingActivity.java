package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The store's payment web page for the purchase (the intent's data). Once the player leaves it,
 * the game tells the purchase is sent, and the poller asks the store how it went.
 */
public class InAppBillingActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView page = new WebView(this);
		page.getSettings().setJavaScriptEnabled(true);
		page.setWebViewClient(new LoadingWebViewClient(this));
		setContentView(page);
		page.loadUrl(getIntent().getDataString());
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (isFinishing())
		{
			InAppBilling.helper.show(6);
			InAppBilling.poll();
		}
	}
}
