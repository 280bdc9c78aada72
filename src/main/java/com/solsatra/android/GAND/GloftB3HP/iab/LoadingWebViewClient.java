/*
 * Keeps every link a WebView opens inside that view. A spinner dialog shows from page start to
 * page finish, and at most one is open at a time.
 */
package com.solsatra.android.GAND.GloftB3HP.iab;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android.GAND.GloftB3HP.R;

final class LoadingWebViewClient extends WebViewClient {
	private InAppBillingActivity activity;
	/**
	 * Null means no spinner is showing. The check in onPageStarted stops redirects from stacking
	 * dialogs.
	 */
	private ProgressDialog progressDialog = null;
	
	LoadingWebViewClient(InAppBillingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		if (progressDialog != null)
		{
			try {
				// Dismissing can throw once the activity window is gone. The field is cleared
				// anyway, so the next page can open a new spinner.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			progressDialog = null;
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(activity.getString(R.string.IAB_LOADING));
			
			try {
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loads the URL in this same view and returns true, so the link is not handed to another
		// app.
		view.loadUrl(url);

		return true;
	}
}
