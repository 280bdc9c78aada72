package com.solsatra.android.GAND.GloftB3HP.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftB3HP.GLGame;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the device and the launcher for a run under Robolectric: it sets the device state, starts
 * GLGame as the launcher does, starts each activity that the app asks for, and runs the main
 * looper while the app's own threads work.
 */
public class Host
{
	/** A mounted SD card and data partition with room to spare, and wifi on and connected. */
	public static void device()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String[] paths = { Environment.getExternalStorageDirectory().getPath(), Environment.getDataDirectory().getPath(), "/data", "/mnt/media" };
		for (String path : paths)
			ShadowStatFs.registerStats(path, 1000000, 500000, 500000);
		wifi(true);
	}

	public static void wifi(boolean connected)
	{
		Application app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(connected);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
			ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		if (connected)
			shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/** Starts GLGame as the launcher does. */
	public static GLGame launch()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return (GLGame) start(GLGame.class, intent);
	}

	/** The activity in front. */
	public static Activity front;

	/**
	 * Starts the next activity that the app asked for, or returns null when it asked for none or
	 * for the one in front again, which stays as it is.
	 */
	public static Activity next() throws Exception
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
			return null;
		if (front != null && !front.isFinishing() && front.getClass().getName().equals(intent.getComponent().getClassName()))
			return null;
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return start(type, intent);
	}

	/** As the system does, an activity that finishes in onCreate goes on to onDestroy. */
	public static Activity start(Class<? extends Activity> type, Intent intent)
	{
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		if (controller.get().isFinishing())
			return controller.destroy().get();
		front = controller.start().postCreate(null).resume().visible().get();
		front.onWindowFocusChanged(true);
		return front;
	}

	/** Runs the main looper for about realMs of wall time, moving the clock as much. */
	public static void pump(long realMs)
	{
		long end = System.nanoTime() + realMs * 1000000L;
		do
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
		while (System.nanoTime() < end);
	}

	/** Runs the main looper until the condition holds; false after timeoutMs of wall time. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception
	{
		long end = System.nanoTime() + timeoutMs * 1000000L;
		while (System.nanoTime() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return true;
			sleep(20);
		}
		return condition.call();
	}

	/** What the activity's screen shows: the texts of its visible views, in order. */
	public static String screen(Activity activity)
	{
		return screen(activity.getWindow().getDecorView());
	}

	/** The texts of the view's visible children, in order. */
	public static String screen(View view)
	{
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(text.length() > 0 ? " | " : "").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}

	private static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{}
	}
}
