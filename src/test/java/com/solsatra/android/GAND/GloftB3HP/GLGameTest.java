/*
 * Launches GLGame and checks what it does for the engine and the system. This covers the views and
 * sensors it sets up, how touch, key and sensor events become engine calls, pause and resume,
 * trophies on the sd card, the links it opens, the device queries and Exit. Engine records each
 * call in Engine.calls, so most tests compare that list to an exact expected order. The static
 * state outlives each test, so setUp clears it before every launch.
 */
package com.solsatra.android.GAND.GloftB3HP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftB3HP.host.Engine;
import com.solsatra.android.GAND.GloftB3HP.host.Host;
import com.solsatra.android.GAND.GloftB3HP.installer.GameInstaller;
import com.solsatra.android.GAND.GloftB3HP.installer.utils.Tracking;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/** GLGame's game side as the engine and the system drive it, with the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GLGameTest
{
	Application app;
	GLGame game;
	/**
	 * These sensors are added to the SensorManager at launch. The tests can then check which ones
	 * GLGame listens to, and feed them events.
	 */
	Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void setUp()
	{
		Engine.reset();
		Tracking.events.clear();
		GameInstaller.sbStarted = true;
		GLiveMain.isRunning = false;
		IGPActivity.isRunning = false;
		app = RuntimeEnvironment.getApplication();
		Host.device();
	}

	/**
	 * The manufacturer must be set before Host.launch, because the sensors chosen and the pause
	 * behaviour depend on it. With BarnesAndNoble the accelerometer is listened to, and with
	 * "unknown" it is not.
	 */
	void launch(String manufacturer)
	{
		ShadowBuild.setManufacturer(manufacturer);
		shadowOf(sensors()).addSensor(orientation);
		shadowOf(sensors()).addSensor(accelerometer);
		game = Host.launch();
	}

	SensorManager sensors()
	{
		return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * The connectivity receiver counts as registered when the application holds a receiver for
	 * CONNECTIVITY_ACTION.
	 */
	boolean receiverRegistered()
	{
		return shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void startsTheGame()
	{
		launch("unknown");
		assertSame(game, GLGame.instance);
		assertSame(game, GameRenderer.context);
		assertSame(GLGame.glView, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
		assertNotNull(GLGame.facebook);
		assertEquals(0, GLGame.language);
		assertTrue(shadowOf(sensors()).hasListener(game, orientation));
		assertFalse(shadowOf(sensors()).hasListener(game, accelerometer));
		assertTrue(receiverRegistered());

		// Idling the main looper delivers each broadcast before the check. With
		// EXTRA_NO_CONNECTIVITY the answer is 0, and without it the answer is 1.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		ShadowLooper.idleMainLooper();
		assertEquals(0, GLGame.IsInternetAvaliable());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(1, GLGame.IsInternetAvaliable());

		// Calling the renderer's three callbacks by hand shows that each one maps to one engine
		// call, with the surface size passed through.
		SurfaceRenderer renderer = GLGame.glView.getRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("init", "resize 800 480", "render"), Engine.calls);
	}

	/**
	 * Builds an event with one pointer per x,y pair, with ids from 0 up. With history > 0, the
	 * first sample sits history pixels back on both axes and the given point is added as a batch.
	 * So history 1 at 12,22 gives 11,21, then 12,22.
	 */
	static MotionEvent touch(int action, int history, int... xy)
	{
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i] - history;
			coords[i].y = xy[2 * i + 1] - history;
		}
		MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		if (history > 0)
		{
			for (int i = 0; i < n; i++)
			{
				coords[i].x += history;
				coords[i].y += history;
			}
			event.addBatch(10, coords, 0);
		}
		return event;
	}

	@Test
	public void handsInputToTheEngine()
	{
		launch("BarnesAndNoble");
		assertTrue(shadowOf(sensors()).hasListener(game, accelerometer));
		// The pointer index sits above the action bits, so ACTION_POINTER_DOWN | pointer1 means
		// the second pointer, index 1, went down.
		int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		game.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
		game.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | pointer1, 0, 10, 20, 30, 40));
		game.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 12, 22, 32, 42));
		game.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | pointer1, 0, 12, 22, 32, 42));
		game.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 12, 22));
		game.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 0, 5, 6));

		GameGLSurfaceView.volumeKeyReleased = false;
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, null));
		// The camera key still reaches the engine as key 27, but it is not consumed, so the system
		// sees it too.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_CAMERA, null));
		assertFalse(game.onKeyUp(KeyEvent.KEYCODE_CAMERA, null));
		assertFalse(GameGLSurfaceView.volumeKeyReleased);
		// Volume keys also reach the engine unconsumed, and only their release sets
		// volumeKeyReleased.
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertFalse(game.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertTrue(GameGLSurfaceView.volumeKeyReleased);

		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 10, 20, 30 }).build(), orientation);
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 5.1F, -10.2F, 0 }).build(), accelerometer);
		// below the accelerometer's threshold once scaled: dropped
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.01F, -0.01F, 9 }).build(), accelerometer);

		// The second pointer's down is reported as -1 -1 31, not as its coordinates. The move
		// gives each pointer's past sample before the current ones. Releases come second pointer
		// first. The orientation values arrive in reverse order. The accelerometer is scaled, so
		// 5.1 and -10.2 reach the engine as 1.0 and -2.0.
		assertEquals(Arrays.asList("touchPressed 10 20 0", "touchPressed -1 -1 31",
			"touchMoved 11 21 0", "touchMoved 31 41 1", "touchMoved 12 22 0", "touchMoved 32 42 1",
			"touchReleased 32 42 1", "touchReleased 12 22 0", "touchCanceled 5 6 0",
			"keyDown 23", "keyUp 23", "keyDown 27", "keyUp 27", "keyDown 24", "keyUp 24",
			"orientation 30.0 20.0 10.0", "accelerometer 1.0 -2.0 0.0"), Engine.calls);
	}

	/** The Samsung tablet's size, where the engine is paused and resumed too. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp")
	public void pauseAndResumeReopenGLive() throws Exception
	{
		// With this maker, GLive is open at pause time. Pause keeps the connectivity receiver and
		// the orientation listener, and resume starts GLiveMain again with the same language.
		launch("samsung");
		GLGame.OpenGLive(2);
		Activity glive = Host.next();
		Engine.calls.clear();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
		assertEquals(Arrays.asList("pause", "resume"), Engine.calls);
		assertTrue(receiverRegistered());
		assertTrue(shadowOf(sensors()).hasListener(game, orientation));
		Intent reopened = shadowOf(app).getNextStartedActivity();
		assertEquals(GLiveMain.class.getName(), reopened.getComponent().getClassName());
		assertEquals(2, reopened.getIntExtra("language", -1));

		// once the player has closed GLive it stays closed; on another maker the engine is not paused
		glive.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// After the switch, pause unregisters the receiver and drops every sensor listener, resume
		// starts nothing, and the call list keeps only the earlier pause and resume.
		ShadowBuild.setManufacturer("unknown");
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(game);
		assertFalse(receiverRegistered());
		assertFalse(shadowOf(sensors()).hasListener(game));
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(game);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(Arrays.asList("pause", "resume"), Engine.calls);
	}

	@Test
	public void recordsTrophies() throws Exception
	{
		launch("unknown");
		// NotifyTrophy writes to this fixed sd card path. The file is deleted first, so the checks
		// see only what this test writes.
		File file = new File("/sdcard/vendor/games/GloftB3HP/androidTrophy.dat");
		file.getParentFile().mkdirs();
		file.delete();
		// An index equal to the trophy count is out of range, and no file is written.
		GLGame.NotifyTrophy(GLiveMain.trophies.length);
		assertFalse(file.exists());
		GLGame.NotifyTrophy(2);
		GLGame.NotifyTrophy(0);
		GLGame.NotifyTrophy(-1);
		String[] lines = new String(Files.readAllBytes(file.toPath())).split("\n");
		file.delete();
		assertEquals(GLiveMain.trophies.length, lines.length);
		for (int i = 0; i < lines.length; i++)
			assertEquals(i == 0 || i == 2 ? "1" : "127", lines[i]);
	}

	/**
	 * Takes the next started activity, checks that it is a VIEW intent, and returns its data URL.
	 */
	String nextStartedUrl()
	{
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void opensLinks()
	{
		launch("unknown");
		GLGame.OpenBrowser("http://www.examplesoft.example/");
		assertEquals("http://www.examplesoft.example/", nextStartedUrl());
		GLGame.TouchTwitter();
		assertEquals("http://ads.examplesoft.example/redir/?from=B3HP&t=twitter&op=FVGL&game=B3HP", nextStartedUrl());
		GLGame.launchGetGames();
		assertEquals("vzw://s/COMBATHD", nextStartedUrl());

		// no market app: its web page
		GLGame.ReviewGameOnMarket();
		assertEquals("http://market.android.com/details?id=com.solsatra.android.GAND.GloftB3HP", nextStartedUrl());
		String market = "market://details?id=com.solsatra.android.GAND.GloftB3HP";
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.market";
		info.activityInfo.name = "Market";
		// Once the package manager resolves the market scheme's intent, ReviewGameOnMarket opens
		// that intent's URL in place of the web page.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), info);
		GLGame.ReviewGameOnMarket();
		assertEquals(market, nextStartedUrl());
	}

	/**
	 * The URL last loaded into the WebView that is the screen's first content child.
	 */
	static String loadedUrl(Activity screen)
	{
		return shadowOf((WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void opensAndClosesGLiveAndIGP() throws Exception
	{
		launch("unknown");
		// OpenGLive starts GLiveMain, which sets isRunning and loads its page for the given
		// language. Back is consumed, finishes the screen and clears the flag.
		GLGame.OpenGLive(2);
		Activity glive = Host.next();
		assertTrue(GLiveMain.isRunning);
		assertEquals("http://glive.vendor.example/android/index.php?lang=2&ggi=YOUR_GGI_NAME", loadedUrl(glive));
		assertTrue(glive.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertTrue(glive.isFinishing());
		assertFalse(GLiveMain.isRunning);

		// on Sharp devices the screen stays out of the recent tasks
		ShadowBuild.setManufacturer("SHARP");
		GLGame.OpenIGP(-1);
		// peek leaves the intent queued, so that Host.next can still start the screen it names.
		Intent intent = shadowOf(app).peekNextStartedActivity();
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
		Activity igp = Host.next();
		assertTrue(IGPActivity.isRunning);
		assertEquals("http://ingameads.vendor.example/redir/igp.php?from=B3HP&lg=0", loadedUrl(igp));
		igp.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(igp.isFinishing());
		assertFalse(IGPActivity.isRunning);
	}

	@Test
	public void answersDeviceQueries() throws Exception
	{
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("350000000000042");
		ShadowBuild.setModel("Tab");
		ShadowBuild.setProduct("p1");
		launch("unknown");
		assertEquals(1, GLGame.IsWifiEnabled());
		Host.wifi(false);
		// Wifi starts out enabled, and after Host.wifi(false) the answer is 0.
		assertEquals(0, GLGame.IsWifiEnabled());
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals(0x0100007F, GLGame.getWifiIP());
		assertEquals("350000000000042", new String(GLGame.ReadDeviceUDID()));
		// The host name joins the model and the product with an underscore.
		assertEquals("Tab_p1", new String(GLGame.getHostName()));
		assertEquals(0, GLGame.isExternalMusicActive());
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		assertEquals(1, GLGame.isExternalMusicActive());
		// Use_DataPath answers 0 until StatFs reports block counts for /data, and 1 after that.
		assertEquals(0, GLGame.Use_DataPath());
		ShadowStatFs.registerStats("/data", 2000000, 500000, 500000);
		assertEquals(1, GLGame.Use_DataPath());
		// GetCurrentTime follows the looper's clock, so idling for 5 s moves it forward by exactly
		// 5000 ms.
		long time = GLGame.GetCurrentTime();
		ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(time + 5000, GLGame.GetCurrentTime());
		GLGame.gameLanguage = 8;
		assertEquals(8, GLGame.getGameLanguage());
		// Language 8 is returned as set, but 10 is out of range and reads back as 0.
		GLGame.gameLanguage = 10;
		assertEquals(0, GLGame.getGameLanguage());
		assertEquals("1.3.9", new String(GLGame.getRawResource(R.raw.infoversion)).trim());
	}

	@Test
	public void givesIds()
	{
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b3hp0001");
		launch("unknown");
		// the DRM refuses: the default id
		assertEquals("b3hp0001", new String(GLGame.dc()));
		// igli holds no key
		assertArrayEquals(new byte[0], GLGame.db());
		// d() records "init" and then "launch" in Tracking.events, and da() returns the running
		// game.
		GLGame.d();
		assertEquals(Arrays.asList("init", "launch"), Tracking.events);
		assertSame(game, GLGame.da());
	}

	@Test
	public void exitEndsTheEngineAndTheProcess()
	{
		launch("unknown");
		// Exit ends the engine, moves the task to the back, kills the process and clears
		// GLGame.instance.
		GLGame.Exit();
		assertEquals(Arrays.asList("end"), Engine.calls);
		assertTrue(shadowOf(game).isTaskMovedToBack());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(GLGame.instance);
		// after Exit the links do nothing
		GLGame.OpenBrowser("http://www.examplesoft.example/");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
