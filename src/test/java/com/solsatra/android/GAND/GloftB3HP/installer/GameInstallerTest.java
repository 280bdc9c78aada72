package com.solsatra.android.GAND.GloftB3HP.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.solsatra.android.GAND.GloftB3HP.GLGame;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftB3HP.R;
import com.solsatra.android.GAND.GloftB3HP.host.GameServer;
import com.solsatra.android.GAND.GloftB3HP.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 2 to 5: the installer against the server stand-in, from GLGame's start. */
@RunWith(RobolectricTestRunner.class)
public class GameInstallerTest
{
	static final String BASE = "/sdcard/vendor/games/GloftB3HP/";
	static final String DATA = "/data/data/com.solsatra.android.GAND.GloftB3HP/";

	File pack;
	GameServer server;
	GameInstaller installer;

	@Before
	public void setUp() throws Exception
	{
		clean(new File(BASE));
		clean(new File(DATA));
		new File(DATA).mkdirs();
		GameInstaller.sbStarted = false;
		GameInstaller.bIsPaused = false;
		GameInstaller.s_isPauseGame = false;
		GameInstaller.m_errorMessage = "";
		pack = Files.createTempDirectory("pack").toFile();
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
			assertFalse(new File(BASE + name + ".zip").exists());
		}
		assertTrue(new File(DATA + "pack.info").exists());
		assertEquals("133", SUtils.ReadFile(DATA + "prefs/gl_res_ver"));

		// Installed: straight to the game, no screen.
		GameInstaller.sbStarted = false;
		start();
		game();
		assertEquals(0, installer.currentLayout);

		// A damaged file of the right size and a new resource version: only that file comes again.
		byte[] damaged = new byte[70000];
		damaged[5] = 1;
		Files.write(new File(BASE + "gfx/bricks.bin").toPath(), damaged);
		new File(BASE + "gfx/balls.bin").setLastModified(1000000000L);
		new File(BASE + "sfx/hit.bin").setLastModified(1000000000L);
		SUtils.WriteFile(DATA + "prefs/gl_res_ver", "132");
		GameInstaller.sbStarted = false;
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

	void start() throws Exception
	{
		Host.launch();
		installer = (GameInstaller) Host.next();
	}

	void see(final String text) throws Exception
	{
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
		installer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		installer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Waits for the installer to start the game. */
	void game() throws Exception
	{
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Host.next() instanceof GLGame;
			}
		}, 20000));
	}

	boolean same(String name) throws Exception
	{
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
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				clean(child);
		if (!file.getName().equals("androidTrophy.dat"))
			file.delete();
	}
}
