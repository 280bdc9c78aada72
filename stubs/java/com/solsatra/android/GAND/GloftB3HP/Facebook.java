package com.solsatra.android.GAND.GloftB3HP;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook sign-in library, which is not part of the project; it has no network.
 * A login completes for the user that a run names (null: one who gives no name), or fails or is
 * cancelled as loginAnswer asks; a completed login keeps its session in the app's preferences,
 * where SessionStore.restore finds it. A publish keeps its action and parameters where a run
 * reads them and answers as postAnswer asks. Both answer on the activity's UI thread, as the
 * library's dialogs do.
 */
public class Facebook
{
	public static final int COMPLETE = 0;
	public static final int ERROR = 1;
	public static final int CANCEL = 2;

	public static volatile String user = null;
	public static volatile int loginAnswer = COMPLETE;
	public static volatile int postAnswer = COMPLETE;
	public static volatile int logins = 0;
	public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Bundle> posts = Collections.synchronizedList(new ArrayList<Bundle>());

	static final String PREFS = "facebook-session";
	static final String TOKEN = "access_token";

	String token = null;

	public Facebook(String appId) {}

	public static void reset()
	{
		user = null;
		loginAnswer = COMPLETE;
		postAnswer = COMPLETE;
		logins = 0;
		actions.clear();
		posts.clear();
	}

	/** Whether a session is valid. */
	public boolean isSessionValid()
	{
		return token != null;
	}

	/** Login. */
	public void authorize(final Activity activity, String[] permissions, final LoginListener listener)
	{
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				logins++;
				if (loginAnswer == COMPLETE)
				{
					token = "session " + logins;
					activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(TOKEN, token).commit();
					listener.onComplete(user);
				}
				else if (loginAnswer == ERROR)
					listener.onError();
				else
					listener.onCancel();
			}
		});
	}

	/** Publish. */
	public void dialog(Activity activity, String action, Bundle params, final PostListener listener)
	{
		actions.add(action);
		posts.add(new Bundle(params));
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (postAnswer == COMPLETE)
					listener.onComplete();
				else if (postAnswer == ERROR)
					listener.onError();
				else
					listener.onCancel();
			}
		});
	}
}
