/*
 * Runs GameInstaller end to end against a GameServer on loopback that serves a pack built from a
 * temporary folder of three files: first install and repair, Wi-Fi and mobile-data choices,
 * cancelling a download, an unreachable server and the weekly update check. setUp wipes the
 * SD-card folder and the app's data folder, resets the installer's static flags and builds a new
 * server, so each test starts as a fresh install. Each step launches through start(), then see()
 * polls the installer's screen text before click() or back() acts on it. Installed files are
 * compared byte for byte with the pack folder, and server.requests shows what the installer asked.
 */
package com.solsatra.android.GAND.GloftB3HP.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.GAND.GloftB3HP.GLGame;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftB3HP.R;
import com.solsatra.android.GAND.GloftB3HP.host.GameServer;
import com.solsatra.android.GAND.GloftB3HP.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The installer against the server stand-in, from GLGame's start. */
@RunWith(RobolectricTestRunner.class)
public class GameInstallerTest
{
	/**
	 * Where the installer puts the game files on the SD card.
	 */
	static final String BASE = "/sdcard/vendor/games/GloftB3HP/";
	/**
	 * The app's private folder, holding pack.info and the prefs folder with the resource version.
	 */
	static final String DATA = "/data/data/com.solsatra.android.GAND.GloftB3HP/";

	File pack;
	GameServer server;
	GameInstaller installer;

	@Before
	public void setUp() throws Exception
	{
		clean(new File(BASE));
		clean(new File(DATA));
		// clean removed it, and the tests read and write prefs/gl_res_ver in it.
		new File(DATA + "prefs").mkdirs();
		Host.front = null;
		GameInstaller.sbStarted = false;
		GameInstaller.bIsPaused = false;
		GameInstaller.s_isPauseGame = false;
		GameInstaller.m_errorMessage = "";
		pack = Files.createTempDirectory("pack").toFile();
		// Three files in two folders: GameServer zips each one alone and gives each its own
		// pack.info line.
		write("gfx/bricks.bin", new byte[70000]);
		write("gfx/balls.bin", "balls".getBytes());
		write("sfx/hit.bin", "hit".getBytes());
		server = new GameServer(pack);
		server.start();
		Host.device();
	}

	@After
	public void tearDown()
	{
		server.stop();
		clean(pack);
	}

	@Test
	public void installsOnFirstStartThenStartsTheGameAndRepairsADamagedFile() throws Exception
	{
		start();
		see("The game needs 1 MB of files");
		click(R.id.bt_ly_download_files_question_yes);
		see("The game files are ready");
		click(R.id.bt_ly_success_downloaded_ok);
		game();
		for (String name : new String[] { "gfx/bricks.bin", "gfx/balls.bin", "sfx/hit.bin" })
		{
			assertTrue(name, same(name));
			// Each file's zip archive is removed once it has been unpacked.
			assertFalse(new File(BASE + name + ".zip").exists());
		}
		assertTrue(new File(DATA + "pack.info").exists());
		assertEquals("133", SUtils.ReadFile(DATA + "prefs/gl_res_ver"));

		// Installed: straight to the game, no screen.
		GameInstaller.sbStarted = false;
		// The flag is cleared so the launch goes through the installer again; currentLayout 0
		// shows it opened no screen.
		start();
		game();
		assertEquals(0, installer.currentLayout);

		// A damaged file of the right size and a new resource version: only that file comes again.
		byte[] damaged = new byte[70000];
		// Same length with one changed byte, so only the CRC-32 in pack.info can tell it from the
		// good file.
		damaged[5] = 1;
		Files.write(new File(BASE + "gfx/bricks.bin").toPath(), damaged);
		// The two good files get an old timestamp; it is checked again after the repair to show
		// they were not rewritten.
		new File(BASE + "gfx/balls.bin").setLastModified(1000000000L);
		new File(BASE + "sfx/hit.bin").setLastModified(1000000000L);
		SUtils.WriteFile(DATA + "prefs/gl_res_ver", "132");
		GameInstaller.sbStarted = false;
		start();
		// Lowering the stored version from 133 to 132 makes this start verify the files.
		see("The game needs 1 MB of files"); // verifying found it by its CRC
		click(R.id.bt_ly_download_files_question_no); // later: the next start verifies again
		see("download the game files any time");
		click(R.id.bt_ly_download_anytime_ok);
		start();
		see("The game needs 1 MB of files");
		click(R.id.bt_ly_download_files_question_yes);
		see("The game files are ready");
		assertTrue(same("gfx/bricks.bin"));
		assertEquals(1000000000L, new File(BASE + "gfx/balls.bin").lastModified());
		assertEquals(1000000000L, new File(BASE + "sfx/hit.bin").lastModified());
		assertEquals("133", SUtils.ReadFile(DATA + "prefs/gl_res_ver"));
		click(R.id.bt_ly_success_downloaded_ok);
		game();
	}

	@Test
	public void withoutWifiDownloadsLaterOrAfterTheWifiSettings() throws Exception
	{
		// With Wi-Fi off, the default WIFI_ONLY mode asks to turn it on before downloading.
		Host.wifi(false);
		start();
		see("Turn Wi-Fi on now?");
		back(); // in wifi-only mode, the back key is "no": download later
		see("download the game files any time");
		click(R.id.bt_ly_download_anytime_ok);
		// Confirming "download later" closes the installer without starting the game.
		assertTrue(installer.isFinishing());

		start();
		see("Turn Wi-Fi on now?");
		click(R.id.bt_ly_download_files_no_wifi_question_yes);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started().getAction());
		// Pausing and resuming as the return from the settings screen does; with Wi-Fi now on, the
		// installer moves to the download question.
		installer.onPause();
		Host.wifi(true);
		installer.onResume();
		see("The game needs 1 MB of files");
		click(R.id.bt_ly_download_files_question_yes);
		see("The game files are ready");
		click(R.id.bt_ly_success_downloaded_ok);
		game();
	}

	@Test
	public void in3gModeNoDownloadsOverMobileDataOrFindsNoDataConnection() throws Exception
	{
		server.wifiMode = "WIFI_3G";
		Host.wifi(false);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		// No active network at all, so declining Wi-Fi in 3G mode finds no data connection.
		network.setActiveNetworkInfo(null);
		start();
		see("Turn Wi-Fi on now?");
		click(R.id.bt_ly_download_files_no_wifi_question_no);
		see("No data connection found");
		back();
		see("download the game files any time");
		click(R.id.bt_ly_download_anytime_ok);

		// A connected mobile network lets the same "no" lead to the download over mobile data.
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		start();
		see("Turn Wi-Fi on now?");
		click(R.id.bt_ly_download_files_no_wifi_question_no);
		see("The game needs 1 MB of files");
		click(R.id.bt_ly_download_files_question_yes);
		see("The game files are ready");
		// The finish event sent to the server marks the download as made over mobile.
		requested("event=download_finish&mode=0&mobile=1");
		click(R.id.bt_ly_success_downloaded_ok);
		game();
		assertTrue(same("sfx/hit.bin"));

		// Wifi that the user had on connects while the installer waits: it stays on with the game.
		new File(BASE + "sfx/hit.bin").delete();
		GameInstaller.sbStarted = false;
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		start();
		see("Turn Wi-Fi on now?");
		click(R.id.bt_ly_download_files_no_wifi_question_yes);
		// Wi-Fi is enabled but not yet connected; after this wait it connects and the installer
		// moves on without a click.
		Host.pump(1500);
		Host.wifi(true);
		see("The game needs 1 MB of files");
		click(R.id.bt_ly_download_files_question_yes);
		see("The game files are ready");
		click(R.id.bt_ly_success_downloaded_ok);
		game();
		// Wi-Fi the user had enabled stays on after the game starts.
		assertTrue(wifi.isWifiEnabled());
	}

	@Test
	public void cancelAsksThenResumesOrStopsAndRemovesThePartialArchive() throws Exception
	{
		// The pack is built in the constructor, so a new file needs a new server.
		server.stop();
		// 4 MiB (4,194,304 bytes) of seeded random bytes barely compress, so the download takes
		// long enough to be cancelled midway.
		byte[] big = new byte[4 << 20];
		new Random(1).nextBytes(big);
		write("gfx/big.bin", big);
		server = new GameServer(pack);
		server.start();
		start();
		see("Download them now?");
		click(R.id.bt_ly_download_files_question_yes);
		see(" MB");
		assertTrue(Host.screen(installer), Host.screen(installer).matches(".*Downloading \\d\\.\\d\\d of 4\\.\\d\\d MB.*"));
		click(R.id.bt_ly_download_files_cancel);
		see("Stop the download?");
		back(); // "no": the download goes on
		see(" MB");
		click(R.id.bt_ly_download_files_cancel);
		see("Stop the download?");
		Host.pump(200); // the installer's thread ends the chunk it reads
		click(R.id.bt_ly_download_files_cancel_question_yes);
		see("download the game files any time");
		// Stopping removes both the partial archive and the unpacked file.
		assertFalse(new File(BASE + "gfx/big.bin.zip").exists());
		assertFalse(new File(BASE + "gfx/big.bin").exists());
		click(R.id.bt_ly_download_anytime_ok);
	}

	@Test
	public void unreachableServerShowsItsErrorAndReportThenRetryStartsAgainAndFindsNoRoom() throws Exception
	{
		// With the server stopped the proxy refuses, and the installer shows error 261.
		server.stop();
		start();
		see("error 261");
		View logo = installer.findViewById(R.id.LogoImage);
		// Touch down at the logo's center, wait 1100 ms, then lift; the dialog that opens holds
		// the error report.
		int x = logo.getLeft() + logo.getWidth() / 2;
		int y = logo.getTop() + logo.getHeight() / 2;
		installer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		Host.pump(1100); // a long press on the logo
		installer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		String report = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(report, report.contains("Configuration: 100011-00-1302\nError: 261"));

		// Retry fetches the pack again, and finds too little room for it on the SD card.
		server = new GameServer(pack);
		server.start();
		// The SD card is reported with 100 blocks, of which only 10 are free and available, too
		// few for the pack.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		click(R.id.bt_ly_download_files_error_yes);
		see("Not enough free space on the SD card: 1 MB are needed.");
		back();
		assertTrue(installer.isFinishing());
	}

	@Test
	public void weeklyUpdateCheckOffersOpensRetriesOrFindsNone() throws Exception
	{
		new File(BASE).mkdirs();
		SUtils.WriteFile(BASE + "a.bin", "data");
		CRC32 crc = new CRC32();
		crc.update("data".getBytes());
		// A hand-written pack.info line for one file in GameServer's format
		// (folder|file|archive|offset|archive size|file size|CRC-32), with the CRC of "data", so
		// the game counts as installed without a download.
		SUtils.WriteFile(DATA + "pack.info", ".|a.bin|a.bin.zip|0|0|4|" + crc.getValue() + "\n");
		server.updateAnswer = "VERSION_AVAILABLE: 1.4.0 DOWNLOAD_URL: http://dl.vendor.example/b3hp/update.apk";

		startWeekLater();
		see("A new version of the game is available");
		back(); // refused
		game();

		startWeekLater();
		see("A new version of the game is available");
		click(R.id.bt_ly_confirm_update_yes);
		// Accepting opens the answer's download address in an outside activity.
		assertEquals("http://dl.vendor.example/b3hp/update.apk", started().getDataString());

		// A null answer makes the server reply 404, which the installer shows as a failed check.
		server.updateAnswer = null;
		startWeekLater();
		see("The update check failed");
		// This answer offers no update, so the retry ends at the ready screen.
		server.updateAnswer = "Error: No live release";
		click(R.id.bt_ly_retry_update_yes);
		see("The game files are ready");
		click(R.id.bt_ly_success_downloaded_ok);
		game();

		// An older version number than the installed one is not offered.
		server.updateAnswer = "VERSION_AVAILABLE: 1.3.9 DOWNLOAD_URL: http://dl.vendor.example/b3hp/update.apk";
		startWeekLater();
		see("The game files are ready");
		click(R.id.bt_ly_success_downloaded_ok);
		game();
		requested("update_check.php?key=B3HP-SERIAL-0000");
	}

	/** Starts the installed game eight days after its install time. */
	void startWeekLater() throws Exception
	{
		SUtils.WriteFile(DATA + "prefs/gl_res_ver", "133");
		// The install time is in seconds and ends with "/"; 8 × 86400 = 691,200 seconds back puts
		// it past a week.
		SUtils.WriteFile(BASE + "InsTime", (System.currentTimeMillis() / 1000L - 8 * 86400L) + "/");
		GameInstaller.sbStarted = false;
		start();
	}

	void start() throws Exception
	{
		Host.launch();
		// The activity the launch opened is taken as the installer; each step reads its screen.
		installer = (GameInstaller) Host.next();
	}

	void see(final String text) throws Exception
	{
		// The failure message shows what the screen held instead of the expected text.
		assertTrue("waited for " + text + ", saw " + Host.screen(installer), Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.screen(installer).contains(text);
			}
		}, 20000));
	}

	void click(int id)
	{
		installer.findViewById(id).performClick();
	}

	void back()
	{
		// A full back press is a down event followed by an up event.
		installer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		installer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Waits for an activity that the installer starts outside the app. */
	Intent started() throws Exception
	{
		// One-element array so the anonymous Callable can hand the intent back.
		final Intent[] intent = new Intent[1];
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return intent[0] != null;
			}
		}, 20000));
		return intent[0];
	}

	void requested(final String part) throws Exception
	{
		assertTrue(part, Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (server.requests)
				{
					// Joins every request seen so far into one string; read under the lock since
					// handler threads add to the list.
					return server.requests.toString().contains(part);
				}
			}
		}, 20000));
	}

	/** Waits for the installer to start the game. */
	void game() throws Exception
	{
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each call takes the next started activity, so the wait ends once a GLGame is
				// among them.
				return Host.next() instanceof GLGame;
			}
		}, 20000));
	}

	boolean same(String name) throws Exception
	{
		// The source file in the pack folder against its installed copy.
		return java.util.Arrays.equals(Files.readAllBytes(new File(pack, name).toPath()), Files.readAllBytes(new File(BASE + name).toPath()));
	}

	void write(String name, byte[] data) throws Exception
	{
		new File(pack, name).getParentFile().mkdirs();
		Files.write(new File(pack, name).toPath(), data);
	}

	/** Empties a device folder, but for the trophy file that another area's tests write. */
	static void clean(File file)
	{
		// listFiles gives null for a plain or missing file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				clean(child);
		// A folder that still holds the trophy file stays, since deleting a non-empty folder
		// fails.
		if (!file.getName().equals("androidTrophy.dat"))
			file.delete();
	}
}
