package com.solsatra.android.GAND.GloftB3HP.host;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches GLGame as the launcher does, on a device on a first start, with the
 * stand-ins up (the engine's shadows and the game's server, which serves the folder given as
 * -Dpack, or three small files in two folders), runs the main looper, prints each screen as it
 * comes, and stops after -Dseconds (15).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		deleteTree(new File("/sdcard/vendor/games/GloftB3HP"));
		deleteTree(new File("/data/data/com.solsatra.android.GAND.GloftB3HP"));

		File pack = new File(System.getProperty("pack", ""));
		if (!pack.isDirectory())
		{
			pack = Files.createTempDirectory("pack").toFile();
			new File(pack, "gfx").mkdirs();
			Files.write(new File(pack, "gfx/bricks.bin").toPath(), new byte[70000]);
			Files.write(new File(pack, "gfx/balls.bin").toPath(), "balls".getBytes());
			new File(pack, "sfx").mkdirs();
			Files.write(new File(pack, "sfx/hit.bin").toPath(), "hit".getBytes());
		}
		GameServer server = new GameServer(pack);
		server.start();
		Host.device();

		Activity activity = Host.launch();
		System.out.println("started " + activity.getClass().getSimpleName());
		String shown = "";
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 15);
		while (System.currentTimeMillis() < end)
		{
			Activity started = Host.next();
			if (started != null)
			{
				activity = started;
				System.out.println("started " + activity.getClass().getSimpleName());
			}
			Host.pump(100);
			String screen = Host.screen(activity);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing())
				screen += " [dialog] " + Host.screen(dialog.getWindow().getDecorView());
			if (!screen.equals(shown))
			{
				shown = screen;
				System.out.println("screen: " + screen);
			}
		}
		server.stop();
		System.out.println("stopped");
	}

	static void deleteTree(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}
}
