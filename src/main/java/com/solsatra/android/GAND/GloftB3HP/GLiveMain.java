package com.solsatra.android.GAND.GloftB3HP;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The GLive screen: the vendor's GLive page for the game, in the language GLGame gives. It runs
 * until the player closes it with the back key.
 */
public class GLiveMain extends Activity
{
	/** Set by GLGame.OpenGLive; while it is set, GLGame reopens this screen when it resumes. */
	public static boolean isRunning = false;
	/** The game's trophies, by the engine's trophy id: GLive's id of each. */
	public static int[] trophies = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };

	static final String URL = "http://glive.vendor.example/android/index.php?lang=";

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		showPage(this, URL + getIntent().getIntExtra("language", 0) + "&ggi=" + getIntent().getStringExtra("gginame"));
	}

	/** Fills the screen with a web view of the page; IGPActivity shows its page the same way. */
	static void showPage(Activity activity, String url)
	{
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		activity.setContentView(webView);
		webView.loadUrl(url);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			isRunning = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
