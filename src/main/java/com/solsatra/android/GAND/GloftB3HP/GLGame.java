/*
 * Runs the game as a full-screen Android activity. It loads a native library chosen by screen size
 * and passes keys, touches and sensor readings to native methods. It also offers static helpers
 * that reach the activity through the shared static instance field. onCreate must run first: it
 * sets instance, glView, wifiManager, the Facebook client, its listeners, and the sensor and
 * connectivity objects that the helpers and lifecycle methods use later. onResume registers
 * sensors and the connectivity receiver, and onPause unregisters them once native code allows an
 * interruption. Score posts are built from localized tables indexed by post type and language.
 */
package com.solsatra.android.GAND.GloftB3HP;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftB3HP.DRM.Gloft.GloftDRM;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftB3HP.iab.InAppBilling;
import com.solsatra.android.GAND.GloftB3HP.installer.GameInstaller;
import com.solsatra.android.GAND.GloftB3HP.installer.utils.Tracking;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GLGame extends Activity implements SensorEventListener
{

  /**
   * Language index found from the device locale in onCreate by getLanguage; it is -1 when the
   * locale's three-letter code matches no row of languageCodes.
   */
  public static int	    language;
  static GameGLSurfaceView	glView;
  /**
   * Language last passed to OpenIGP, kept so that onResume can reopen that activity with the same
   * language.
   */
  private static int	  igpLanguage;
  /**
   * Language last passed to OpenGLive, kept so that onResume can reopen that activity with the
   * same language.
   */
  private static int	  gliveLanguage;
  /**
   * Set in onCreate and read by IsWifiEnabled; getWifiIP also fetches it itself when it is still
   * null.
   */
  private static WifiManager	wifiManager;
  /**
   * Created lazily by dc() on first use and then reused by later calls.
   */
  private static GloftDRM	  drm;
  private static Device	    device;

    /**
     * SDK level at which volume-key releases set GameGLSurfaceView.volumeKeyReleased, and at which
     * a second finger going down is reported to native code as (-1, -1, 31) instead of its
     * coordinates.
     */
    public static int volumeKeySdkLevel = Build.VERSION_CODES.HONEYCOMB;
    
	/**
	 * Language chosen by the game for Facebook posts; PostOnFacebook sets it, and
	 * postScoreOnFacebook uses it as the column within each block of nine localized texts.
	 */
	static int gameLanguage = 0;

  /**
   * Shared handle to the live activity; most static helpers dereference it, so they can only run
   * after onCreate has assigned it.
   */
  public static GLGame instance = null;
	/**
	 * Row index is the language id returned by getLanguage; each row holds two three-letter codes
	 * that map to that id, for example "deu" or "ger" both give 2.
	 */
	private static String[][] languageCodes =
	{
	  { "eng", "" },
	  { "fra", "fre" },
	  { "deu", "ger" },
	  { "ita", "" },
	  { "esl", "spa" },
	  { "zho", "CHN"},	//Chinese
	  { "jpn", "" },  //Japanese
	  { "kor", "KOR"},	//Korean
    { "por", "BRA" }	// Brazilian
	};
	/**
	 * Three blocks of nine texts in languageCodes row order: high score, new location, new
	 * achievement. AAA is replaced by the user's name and XXX by the score.
	 */
	static String[] namedPostTexts = 
	{
	  // new high score
	  "AAA just scored XXX and reached a new high score in Examplesoft’s Block Breaker 3: Unlimited for Android.",
	  "AAA vient d'obtenir un score de XXX et de battre un nouveau record dans le jeu Examplesoft Block Breaker 3 : Unlimited pour Android.",
	  "AAA hat gerade XXX und damit einen neuen Rekord bei Examplesofts Block Breaker 3: Unlimited für Android erreicht.",
	  "AAA ha ottenuto XXX stabilendo un nuovo record a Block Breaker 3: Unlimited di Examplesoft per Android.",
	  "AAA ha conseguido XXX puntos y un nuevo récord en el juego Block Breaker 3: Unlimited de Examplesoft para Android.",
	  "AAA刚刚在Examplesoft出品的Android版《打砖块3：终极版》中赢得了XXX分，创造了一个新的高分记录。",
	  "AAAがExamplesoftのAndroid版『ハマる★ブロック崩し Unlimited HD 』でハイスコアXXXをゲットしました",
	  "AAA 님이 Examplesoft의 Android용 블록 브레이커 3 언리미티드에서 XXX점으로 새로운 최고 기록을 달성했습니다.",
	  "AAA acaba de marcar XXX pontos e tem um novo recorde no Block Breaker 3: Unlimited da Examplesoft para Android.",
	  // new location
	  "AAA just scored XXX and unlocked a new environment in Examplesoft's Block Breaker 3: Unlimited for Android.",
	  "AAA vient d'obtenir un score de XXX et de débloquer un nouveau lieu dans le jeu Examplesoft Block Breaker 3 : Unlimited pour Android.",
	  "AAA hat gerade XXX erreicht und damit eine neue Umgebung bei Examplesofts Block Breaker 3: Unlimited für Android erhalten.",
	  "AAA ha ottenuto XXX e ho sbloccato una nuova area a Block Breaker 3: Unlimited di Examplesoft per Android.",
	  "AAA ha conseguido XXX puntos y desbloqueado una nueva zona en el juego Block Breaker 3: Unlimited de Examplesoft para Android.",
	  "AAA刚刚在Examplesoft出品的Android版《打砖块3：终极版》中赢得了XXX分，解锁了一处新的地点。",
	  "AAAがExamplesoftのAndroid版『ハマる★ブロック崩し Unlimited HD 』でハイスコアXXXをゲットして新しいステージを解除しました",
	  "AAA 님이 Examplesoft의 Android용 블록 브레이커 3 언리미티드에서 XXX점을 달성하고 새로운 환경을 해제했습니다.",
	  "AAA acaba de marcar XXX pontos e desbloquear um novo cenário no Block Breaker 3: Unlimited da Examplesoft para Android.",
	  // new achievement
	  "AAA just scored XXX and completed a new achievement in Examplesoft's Block Breaker 3: Unlimited for Android.",
	  "AAA vient d'obtenir un score de XXX ainsi qu'un un nouveau succès dans le jeu Examplesoft Block Breaker 3 : Unlimited pour Android.",
	  "AAA hat gerade XXX erreicht und damit eine neue Trophäe bei Examplesofts Block Breaker 3: Unlimited für Android erhalten.",
	  "AAA ha ottenuto XXX e ha sbloccato un nuovo obiettivo a Block Breaker 3: Unlimited di Examplesoft per Android.",
	  "AAA ha conseguido XXX puntos y desbloqueado un nuevo logro en el juego Block Breaker 3: Unlimited de Examplesoft para Android.",
	  "AAA刚刚在Examplesoft出品的Android版《打砖块3：终极版》中赢得了XXX分，获得了一项新的成就。",
	  "AAAがExamplesoftのAndroid版『ハマる★ブロック崩し Unlimited HD 』でハイスコアXXXをゲットして新しい実績を解除しました",
	  "AAA 님이 Examplesoft의 Android용 블록 브레이커 3 언리미티드에서 XXX점을 달성하고 새로운 도전 과제를 완료했습니다.",
	  "AAA acaba de marcar XXX pontos e desbloquear uma nova conquista no Block Breaker 3: Unlimited da Examplesoft para Android."
	};
	/**
	 * Same layout as namedPostTexts but without the AAA name placeholder; it is used when no user
	 * name is known.
	 */
	static String[] anonymousPostTexts =
	{
	  // new high score
	  "I just scored XXX and reached a new high score in Examplesoft’s Block Breaker 3: Unlimited for Android.",
	  "Je viens d'obtenir un score de XXX et de battre un nouveau record dans le jeu Examplesoft Block Breaker 3 : Unlimited pour Android.",
	  "Ich habe gerade XXX und damit einen neuen Rekord bei Examplesofts Block Breaker 3: Unlimited für Android erreicht.",
	  "Hai ottenuto XXX stabilendo un nuovo record a Block Breaker 3: Unlimited di Examplesoft per Android.",
	  "Acabo de conseguir XXX puntos y un nuevo récord en el juego Block Breaker 3: Unlimited de Examplesoft para Android.",
	  "我刚刚在Examplesoft出品的Android版《打砖块3：终极版》中赢得了XXX分，创造了一个新的高分记录。",
	  "ExamplesoftのAndroid版『ハマる★ブロック崩し Unlimited HD 』でハイスコアXXXをゲットしました",
	  "Examplesoft의 Android용 블록 브레이커 3: 언리미티드에서 XXX점으로 새로운 최고 기록을 달성했습니다.",
	  "Acabo de marcar XXX pontos e tenho um novo recorde no Block Breaker 3: Unlimited da Examplesoft para Android.",
	  // new location
	  "I just scored XXX and unlocked a new environment in Examplesoft's Block Breaker 3: Unlimited for Android.",
	  "Je viens d'obtenir un score de XXX et de débloquer un nouveau lieu dans le jeu Examplesoft Block Breaker 3 : Unlimited pour Android.",
	  "Ich habe gerade XXX erreicht und damit eine neue Umgebung bei Examplesofts Block Breaker 3: Unlimited für Android erhalten.",
	  "Ho appena ottenuto XXX e ho sbloccato una nuova area a Block Breaker 3: Unlimited di Examplesoft per Android.",
	  "Acabo de conseguir XXX puntos y desbloqueado una nueva zona en el juego Block Breaker 3: Unlimited de Examplesoft para Android.",
	  "我刚刚在Examplesoft出品的Android版《打砖块3：终极版》中赢得了XXX分，解锁了一处新的地点。",
	  "ExamplesoftのAndroid版『ハマる★ブロック崩し Unlimited HD 』でハイスコアXXXをゲットして新しいステージを解除しました",
	  "Examplesoft의 Android용 블록 브레이커 3 언리미티드에서 XXX점으로 새로운 배경을 해제했습니다.",
	  "Acabo de marcar XXX pontos e desbloquear um novo cenário no Block Breaker 3: Unlimited da Examplesoft para Android.",
	  // new achievement
	  "I just scored XXX and completed a new achievement in Examplesoft's Block Breaker 3: Unlimited for Android.",
	  "Je viens d'obtenir un score de XXX ainsi qu'un nouveau succès dans le jeu Examplesoft Block Breaker 3 : Unlimited pour Android.",
	  "Ich habe gerade XXX erreicht und damit eine neue Trophäe bei Examplesofts Block Breaker 3: Unlimited für Android erhalten.",
	  "Ho appena ottenuto XXX e ho sbloccato un nuovo obiettivo a Block Breaker 3: Unlimited di Examplesoft per Android.",
	  "Acabo de conseguir XXX puntos y desbloqueado un nuevo logro en el juego Block Breaker 3: Unlimited de Examplesoft para Android.",
	  "我刚刚在Examplesoft出品的Android版《打砖块3：终极版》中赢得了XXX分，获得了一项新的成就。",
	  "ExamplesoftのAndroid版『ハマる★ブロック崩し Unlimited HD 』でハイスコアXXXをゲットして新しい実績を解除しました",
	  "Examplesoft의 Android용 블록 브레이커 3: 언리미티드에서 XXX점으로 새로운 도전 과제를 완료했습니다.",
	  "Acabo de marcar XXX pontos e desbloquear uma nova conquista no Block Breaker 3: Unlimited da Examplesoft para Android."
	};
	/**
	 * Post titles in the same 3×9 layout as the texts, indexed by postType * 9 + gameLanguage.
	 */
	static final String[] postNames = {"New high score!","Nouveau record !","Neuer Rekord!","Nuovo record!"
		,"¡Nuevo récord!","新的高分！","ハイスコア更新！","새로운 최고 점수!","Novo recorde!"
		,"Location unlocked!","Lieu débloqué !","Ort aktiviert!","Area sbloccata!"
		,"¡Zona desbloqueada!","新地点已解锁！","新たなロケーションが解除！","장소 해제!","Local desbloqueado!"
		,"New achievement!","Nouveau succès !","Neue Trophäe!","Nuovo obiettivo!"
		,"¡Nuevo logro!","新的成就！","実績を解除！","새로운 도전 과제!","Nova conquista!" };
	/**
	 * One image per post type, indexed directly by nativeGetPostType().
	 */
	static final String[] postImageUrls = { "http://media.examplesoft.example/productfiles/1113/wall/NEW_HIGH_SCORE.png",
		"http://media.examplesoft.example/productfiles/1113/wall/NEW_LOCATION.png",
		"http://media.examplesoft.example/productfiles/1113/wall/NEW_ACHIEVEMENT.png" };

	// <Facebook>
	static Facebook facebook = null;
	/**
	 * Facebook user name used to choose between the named and the anonymous texts; PostOnFacebook
	 * also requires it to be non-null before it posts without logging in.
	 */
	static String userName = null;
	static String marketUrl = "http://market.android.com/details?id=com.solsatra.android.GAND.GloftB3HP";
	/**
	 * True while a login task has been started by PostOnFacebook instead of a post task.
	 */
	static boolean awaitingLogin = false;
  static PostListener postListener = null;
  static LoginListener loginListener = null;
	// </Facebook>

	// <ConnectivityReceiver>
	static int internetAvailable = 0;
	/**
	 * Created in onCreate, registered for connectivity changes in onResume and unregistered in
	 * onPause, so those two calls must stay paired.
	 */
	private BroadcastReceiver connectivityReceiver = null;
	// </ConnectivityReceiver>

	// <BNAccelerometer>
	private Sensor accelerometer;
  /**
   * Looked up once in onCreate and registered on every onResume.
   */
  private Sensor orientationSensor;
	private SensorManager sensorManager;
	// </BNAccelerometer>

  public native void nativeAccelerometer(float x, float y, float z);
	public native int nativeCanInterrupt();
	public native void nativeEnd();

  public native int nativeGetHighScore();
	public native int nativeGetPostType();

	public native void nativeOrientation(float x, float y, float z);

  public native void nativePostStatus(int status);

	public native void nativeTouchCanceled(int x, int y, int id);
  public native void nativeTouchMoved(int x, int y, int id);

  public native void nativeTouchPressed(int x, int y, int id);
  public native void nativeTouchReleased(int x, int y, int id);
  private SurfaceRenderer	    renderer;
	/**
	 * Bound to this activity when the activity object is constructed.
	 */
	Handler	handler = new MessageHandler(this);

	/**
	 * The view is shut down and the task moved back while instance is still set, because
	 * sendAppToBackground dereferences it; the process is killed last.
	 */
	public static void Exit()
  {
    glView.shutdown();

    sendAppToBackground();
    instance = null;
    android.os.Process.killProcess(android.os.Process.myPid());
  }

	public static long GetCurrentTime()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Reports the connectivity flag as an int, 1 or 0, instead of a boolean.
	 */
	public static int IsInternetAvaliable()
	{
		return internetAvailable;
	}

  public static int IsWifiEnabled()
	{
		// Uses the manager stored by onCreate; it returns 1 when Wi-Fi is switched on, whether or
		// not a connection is up.
		return wifiManager.isWifiEnabled() ? 1 : 0;
	}

	/**
	 * Ids outside 0 to GLiveMain.trophies.length - 1 are ignored. Any exception while reading or
	 * writing is swallowed, so a failed save loses the trophy without notice.
	 */
	public static void NotifyTrophy(int trophy_id)
	{
		int trophy_collectibles_num = GLiveMain.trophies.length;

		if (trophy_id < 0 || trophy_id >= trophy_collectibles_num)
		{
      return;
		}

    try {
      // Every slot starts at 127, so slots that the file does not cover keep that value when the
      // file is rewritten.
      int[] trophy_bit = new int[trophy_collectibles_num];

      for (int i=0; i<trophy_bit.length; i++)
			{
				trophy_bit[i] = 127;
			}

			// read trophies from file
			String fileName = "/sdcard/vendor/games/GloftB3HP" + "/" + "androidTrophy.dat";
			File trophy_file = new File(fileName);

			if (trophy_file.exists())
			{
				BufferedReader br = new BufferedReader(new FileReader(fileName));

				int i = 0;
				// Reads one integer per line, in slot order, for as long as the reader reports
				// data.
				while (br.ready())
				{
					trophy_bit[i] = Integer.parseInt(br.readLine());
					i++;
				}
				br.close();
			}
			else
			{
				// On first use an empty file is created, so the rewrite below starts from the
				// all-127 array.
				trophy_file.createNewFile();
			}

			// set trophy bit, save trophies to file
			trophy_bit[trophy_id] = 1;
			
			// Opened without append, so the whole array is written again with one value per line,
			// keeping the layout the reader above expects.
			FileWriter fw = new FileWriter(trophy_file, false);
			for (int i=0; i<trophy_bit.length; i++)
			{
				fw.append(String.valueOf(trophy_bit[i]));
        fw.append('\n');
			}
			fw.flush();
			fw.close();
		}

		catch (Exception e)
		{
		}
	}

	/**
	 * Does nothing before onCreate has set instance; a failure to start a viewer, such as no app
	 * handling the URL, is swallowed.
	 */
	public static void OpenBrowser(String url)
	{
		if (instance != null) {
			GLGame activity = instance;
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));

			try {
        activity.startActivity(intent);
			}
			catch (Exception e) {}
		}
	}

  /**
   * Negative languages are clamped to 0 and stored, and isRunning is set, so that onResume
   * launches the activity again with the same language.
   */
  public static void OpenGLive(int iLanguage)
  {
    String manufacturer = android.os.Build.MANUFACTURER;

    if (iLanguage < 0)
    {
      iLanguage = 0;
    }

    GLGame.gliveLanguage = iLanguage;

    Intent intent = new Intent(GameRenderer.context, GLiveMain.class);

    // For one manufacturer the launched activity is kept out of the recent-apps list.
    if (manufacturer.compareToIgnoreCase("sharp") == 0) {
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    }

    intent.putExtra("language", iLanguage);
    intent.putExtra("gginame", "YOUR_GGI_NAME");
    GameRenderer.context.startActivity(intent);
    GLiveMain.isRunning = true;
  }

	/**
	 * Same flow as OpenGLive: clamp, remember the language for onResume, launch, then mark it as
	 * running.
	 */
	public static void OpenIGP(int iLanguage)
	{
		String manufacturer = android.os.Build.MANUFACTURER;

		if (iLanguage < 0)
		{
			iLanguage = 0;
		}

		GLGame.igpLanguage = iLanguage;

		Intent intent = new Intent(GameRenderer.context, IGPActivity.class);

		if (manufacturer.compareToIgnoreCase("sharp") == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}

		intent.putExtra("language", iLanguage);

		GameRenderer.context.startActivity(intent);
    IGPActivity.isRunning = true;
	}

  /**
   * Posts directly only when a user name is known and the session is still valid; otherwise it
   * starts the login task first. Both tasks run on new threads, so this returns at once.
   */
  public static void PostOnFacebook(int pIGLanguage)
  {
    gameLanguage = pIGLanguage;

    if (userName != null && facebook.isSessionValid())
    {
      new Thread(new FacebookPostTask(instance)).start();

      awaitingLogin = false;
    }
    else
    {
      new Thread(new FacebookLoginTask(instance)).start();

      awaitingLogin = true;
    }
  }

  /**
   * Returns the telephony device id as bytes, or null when the phone service reports none.
   */
  public static byte[] ReadDeviceUDID()
  {
    String deviceId = ((TelephonyManager)instance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    return deviceId != null ? deviceId.getBytes() : null;
  }

  /**
   * Goes through startMarketApplication, which falls back to a web page when no store app can open
   * the link.
   */
  public static void ReviewGameOnMarket()
  {
    startMarketApplication("market://details?id=com.solsatra.android.GAND.GloftB3HP");
  }

  static void ShowPurchaseDialog(int itemID, int cost)
  {
    // Runs the dialog task on the UI thread because this may be called from another thread.
    instance.runOnUiThread(new PurchaseDialogTask(cost, itemID));
  }

	public static void TouchTwitter()
	{
		String url = "http://ads.examplesoft.example/redir/?from=GAME_CODE&t=twitter&op=FVGL&game=GAME_CODE";

			// Both GAME_CODE placeholders in the tracking URL are replaced before it is opened.
			url = url.replace("GAME_CODE", "B3HP");
			OpenBrowser(url);
	}

	/**
	 * Returns 1 when /data has more total space than /mnt/media. Block size times block count is
	 * done in long, then divided to MiB; for example, 4096-byte blocks × 262144 blocks gives 1024.
	 */
	public static int Use_DataPath()
	{
    StatFs statfs_data = new StatFs("/data");
		long data_size = statfs_data.getBlockSize() * (long) statfs_data.getBlockCount() / (1024 * 1024);

    StatFs statfs_sdcard = new StatFs("/mnt/media");
		long sdcard_size = statfs_sdcard.getBlockSize() * (long) statfs_sdcard.getBlockCount() / (1024 * 1024);

    return data_size > sdcard_size ? 1 : 0;
	}

	/**
	 * Checked in order, so 960x640 gives 1 on any SDK. After that, any device older than FROYO
	 * gives 3, then 1024x600 gives 2, then the three tablet sizes give 1 and anything else 0. Both
	 * orientations match, so 800x1280 on a newer SDK gives 1.
	 */
	private int getScreenType()
	{
		// 0 - low
		// 1 - high
		// 2 - 1000

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		if((displayWidth == 960 && displayHeight == 640) || (displayWidth == 640 && displayHeight == 960))
		{
			return 1;
		}
		else
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
    {
			return 3;
    }
		else
		if((displayWidth == 1024 && displayHeight == 600) || (displayWidth == 600 && displayHeight == 1024))
		{
			return 2;
		}
		else
		if ((displayWidth == 1280 && displayHeight == 800) || (displayWidth == 800 && displayHeight == 1280))
		{
			return 1;
		}
		else
		if ((displayWidth == 1232 && displayHeight == 800) || (displayWidth == 800 && displayHeight == 1232))
		{
			return 1;
		}
		else
		if ((displayWidth == 1280 && displayHeight == 752) || (displayWidth == 752 && displayHeight == 1280))
		{
			return 1;
		}
    else
      return 0;
  }

	/**
	 * Returns 1 only for one manufacturer at the same three tablet sizes that getScreenType maps
	 * to 1; onPause and onResume then also pause and resume the view's native side.
	 */
	private int getSamsungScreenType()
	{
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();

		String manufacturer = android.os.Build.MANUFACTURER;

		if (manufacturer.compareToIgnoreCase("samsung") != 0)
    {
			return 0;
    }

    if ((displayWidth == 1280 && displayHeight == 800)
    || (displayWidth == 800 && displayHeight == 1280))
    {
      return 1;
    }
		else
    if ((displayWidth == 1232 && displayHeight == 800)
    || (displayWidth == 800 && displayHeight == 1232))
    {
			return 1;
		}
    else
    if ((displayWidth == 1280 && displayHeight == 752)
    || (displayWidth == 752 && displayHeight == 1280))
    {
			return 1;
		}
		else
      return 0;
	}

  // Used by the Facebook login task
  static void requestFacebookLogin(GLGame game)
  {
    String[] permissions = { "offline_access", "publish_stream" };
    facebook.authorize(instance, permissions, loginListener);
  }

  // Used by the Facebook post task: publishes the score story on the wall
  static void postScoreOnFacebook(GLGame game)
  {
    int highScore = game.nativeGetHighScore();
    int postType = game.nativeGetPostType();

    Bundle params = new Bundle();
    params.putString("method", "stream.publish");

    try
    {
      if (marketUrl != null)
      {
        // A one-element JSON array holding a link to the store page with a fixed caption.
        params.putString("action_links",
            new JSONStringer().array().object().key("href").value(marketUrl).key("text")
            .value("Play Block Breaker 3").endObject().endArray().toString());
      }

      JSONObject media = new JSONObject();
      media.put("type", "image");
      media.put("src", postImageUrls[postType]);
      media.put("href", "http://www.examplesoft.example/minisites/game-redirect-BB3android/video.php");

      StringBuilder text;
      if (userName != null)
      {
        // Only the first AAA is replaced with the user's name.
        text = new StringBuilder(namedPostTexts[postType * 9 + gameLanguage]);
        int nameIndex = text.indexOf("AAA");
        text.replace(nameIndex, "AAA".length() + nameIndex, userName);
      }
      else
      {
        text = new StringBuilder(anonymousPostTexts[postType * 9 + gameLanguage]);
      }

      int scoreIndex = text.indexOf("XXX");
      text.replace(scoreIndex, "XXX".length() + scoreIndex, Integer.toString(highScore));

      JSONObject attachment = new JSONObject();
      attachment.put("name", postNames[postType * 9 + gameLanguage]);
      attachment.put("description", text.toString());
      attachment.put("href", "http://www.examplesoft.example/minisites/game-redirect-BB3android/app.php");
      attachment.put("media", new JSONArray().put(media));
      params.putString("attachment", attachment.toString());
    }
    catch (JSONException e)
    {}

    // Shows the publish dialog; its outcome is reported to postListener.
    facebook.dialog(instance, "stream.publish", params, postListener);
  }

	/**
	 * Starts tracking with the telephony service and records a game launch, so it needs instance
	 * to be set.
	 */
	public static void d()
  {
    Tracking.init((TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE));
    Tracking.onLaunchGame();
  }

  public static Activity da() {
    return instance;
  }

  /**
   * Returns the bytes of raw resource R.raw.igli when that resource can be read; otherwise it
   * returns Device.getDefaultId().
   */
  public static byte[] db() {
    byte[] id = Device.getDefaultId();

    byte[] drmId = getRawResource(R.raw.igli);
    if (drmId != null) {
      id = drmId;
    }
    return id;
  }

  /**
   * Returns the DRM object's id as bytes, or Device.getDefaultId() if getting or encoding the id
   * throws.
   */
  public static byte[] dc()
  {
    if (drm == null) {
      drm = new GloftDRM(GLGame.instance);
    }

    byte[] drmId = Device.getDefaultId();
    try
    {
      drmId = drm.getId().getBytes();
    }
    catch (Exception e)
    {}

    return drmId;
  }

  /**
   * Same request as requestFacebookLogin, without the game parameter.
   */
  private static void facebookLogin()
  {
    String[] permissions = { "offline_access", "publish_stream" };
    facebook.authorize(instance, permissions, loginListener);
  }

  public static GLGame getActivityContext() {
    return instance;
  }

  /**
   * Values from 0 through 9 are returned as they are; anything else becomes 0.
   */
  public static int getGameLanguage() {
    return gameLanguage >= 0 && gameLanguage <= 9 ? gameLanguage : 0;
  }

  /**
   * Joins the device model and product with an underscore.
   */
  public static byte[] getHostName() {
    return (Build.MODEL + "_" + Build.PRODUCT).getBytes();
  }

  /**
   * Compares with each of the two codes in each of the nine rows, ignoring case, and returns the
   * first matching row, or -1 when nothing matches.
   */
  private static int getLanguage(String iso3Language)
  {
    for(int i = 0; i < 9; i++)
    {
      for(int j = 0; j < 2; j++)
      {
        if (iso3Language.compareToIgnoreCase(languageCodes[i][j]) == 0)
        {
          return i;
        }
      }
    }
    return -1;
  }

	/**
	 * Reads as many bytes as available() reports in a single read call; any exception gives null,
	 * which callers such as db() treat as absent.
	 */
	public static byte[] getRawResource(int resId)
	{
		byte[] result = null;

		try
		{
			InputStream is = GameRenderer.context.getResources().openRawResource(resId);
			result = new byte[is.available()];
			is.read(result, 0, result.length);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	public static byte[] getVersion() {
		return "1.3.9".getBytes();
	}

  /**
   * Fetches the manager if onCreate has not, and returns 0 when there is no manager or no
   * connection info; otherwise it returns the address as the packed int that WifiInfo gives.
   */
  public static int getWifiIP()
  {
    if (wifiManager == null) {
      wifiManager = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
    }

    if (wifiManager != null) {
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();

      if (wifiInfo != null)
      {
        return wifiInfo.getIpAddress();
      }
    }

    return 0;
  }

  /**
   * Fills every slot with 127, the same starting value NotifyTrophy uses for slots with no saved
   * entry.
   */
  public static void initialize_Trophy(int[] array)
	{
		for (int i=0; i<array.length; i++)
		{
			array[i] = 127;
		}
	}

	public static boolean isDemo()
	{
		return false;
	}

	
	/**
	 * Returns 1 when any app is playing music through the audio service.
	 */
	public static int isExternalMusicActive()
	{
		AudioManager audioManager = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE); 
		return audioManager.isMusicActive() ? 1 : 0;
	}

	public static void launchGetGames()
	{
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("vzw://s/COMBATHD"));
    instance.startActivity(intent);
	}

	public static native void nativeInit();

	public static native void nativeSetOnKeyDown(int keyCode);

	public static native void nativeSetOnKeyUp(int keyCode);

	/**
	 * Keeps the activity alive while moving its whole task behind other apps.
	 */
	public static void sendAppToBackground()
	{
		instance.moveTaskToBack(true);
	}

	/**
	 * Opens the given store URL; if no installed activity can handle it, it falls back to the web
	 * page of the same listing.
	 */
	private static void startMarketApplication(String url)
	{
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));

		PackageManager pm = instance.getPackageManager();
	    List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    if (resInfo.size() == 0) { // No market app installed
 	        intent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=com.solsatra.android.GAND.GloftB3HP"));
	    }

		instance.startActivity(intent);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
  {}

  /**
   * The native library must load before anything that calls native methods. If the installer has
   * not started, the installer activity is launched and this one finishes and returns before any
   * view, field or listener is set up.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    System.loadLibrary("stlport_shared");
    // Screen type 1 loads the high library, 0 the low one, 2 the p1000 one; any other value, such
    // as 3 on pre-FROYO devices, falls back to the low library.
    if (getScreenType() == 1)
      System.loadLibrary("bbd3_high");
    else
    if(getScreenType() == 0)
      System.loadLibrary("bbd3_low");
    else
    if(getScreenType() ==2)
      System.loadLibrary("bbd3_p1000");
    else
      System.loadLibrary("bbd3_low");

    if (!GameInstaller.sbStarted)
    {
      try {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(),getPackageName() + ".installer.GameInstaller");
        startActivity(intent);
        finish();
        return;
      } catch (Exception e) {
      }
    }

    // Volume keys then control the system stream while the game is in front.
    setVolumeControlStream(AudioManager.STREAM_SYSTEM);

    // Window features and flags are set before setContentView, as Android requires for
    // requestWindowFeature.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    glView = new GameGLSurfaceView(this);
    setContentView(glView);

    wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

    Locale pLocale = Locale.getDefault();

    String iso3Language = pLocale.getISO3Language();
    pLocale.getISO3Country();
    // The ISO3 country value is fetched but not used; only the language code decides the index.
    language = getLanguage(iso3Language);

    this.renderer = glView.getRenderer();

    // From this point the static helpers that use instance can work.
    instance = this;
    SUtils.setContext(this);

    device = new Device();
    Device.init();

    InAppBilling.init(this);
    // The Facebook client is created and stored, then its saved session is restored onto it.
    SessionStore.restore(facebook = new Facebook("YOUR_FACEBOOK_APP_ID"), this);
    postListener = new PostListener(this);
    loginListener = new LoginListener(this);

    sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
    orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

    connectivityReceiver = new ConnectivityReceiver(this);
  }
	
  /**
   * Drops the receiver reference; unregistering has already happened in onPause.
   */
  protected void onDestroy()
  {
    super.onDestroy();

    connectivityReceiver = null;
  }
	
  /**
   * Every key goes to native code, but camera and volume keys return false so the system still
   * handles them.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    nativeSetOnKeyDown(keyCode);
		
		return (keyCode != KeyEvent.KEYCODE_CAMERA && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP);
  }

  /**
   * Camera and volume keys return false so the system handles their release too; on new enough
   * SDKs a volume-key release also sets the view's flag.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    nativeSetOnKeyUp(keyCode);

    boolean res =  (keyCode == KeyEvent.KEYCODE_CAMERA || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
    || keyCode == KeyEvent.KEYCODE_VOLUME_UP);

    if (res) {
      if (android.os.Build.VERSION.SDK_INT >= volumeKeySdkLevel && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP))
        GameGLSurfaceView.volumeKeyReleased = true;
      return false;
    }
    return true;
  }
	
  /**
   * Polls every 10 ms until native code reports it can be interrupted, and only then unregisters
   * listeners and pauses the view, so native work is not cut off midway.
   */
  protected void onPause()
  {
    while( nativeCanInterrupt() == 0 ) 
    {
      try 
      {
        Thread.sleep(10);
      } 
      catch (Exception e) 
      {
      }
    }
    
    sensorManager.unregisterListener(this);
    
    unregisterReceiver(connectivityReceiver);
    super.onPause();
    glView.onPause();
		
    if(getSamsungScreenType() == 1)
    {
      glView.nativePause();
    }
  }

  protected void onRestart()
  {
    super.onRestart();
  }
	
  /**
   * Re-registers what onPause removed, and reopens GLive or IGP if their running flags are still
   * set, using the language each was last opened with.
   */
  protected void onResume()
  {
    super.onResume();
    glView.onResume();

    if (android.os.Build.MANUFACTURER.compareToIgnoreCase("BarnesAndNoble") == 0)
    {
      accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);

    IntentFilter intFilt = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    registerReceiver(connectivityReceiver, intFilt);

    if (GLiveMain.isRunning)
      OpenGLive(gliveLanguage);

    if (IGPActivity.isRunning)
      OpenIGP(igpLanguage);

    if(getSamsungScreenType() == 1)
    {
      glView.nativeResume();
    }
  }
	
  /**
   * Orientation values go to native code in reversed order (2, 1, 0). Accelerometer readings from
   * the checked manufacturer are divided by 5.1 and forwarded only when x or y exceeds ±0.002
   * after scaling. For example, a raw x of 0.51 becomes 0.1 and is sent.
   */
  public void onSensorChanged(SensorEvent event)
  {
    String manufacturer = android.os.Build.MANUFACTURER;

    if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
    {
      nativeOrientation(event.values[2], event.values[1], event.values[0]);
    }
    else
    if (manufacturer.compareToIgnoreCase("BarnesAndNoble") == 0)
    {
      float value0 = event.values[0] / 5.1F;
      float value1 = event.values[1] / 5.1F;

      if ((value0 > 0.002F) || (value1 > 0.002F) || (value0 < -0.002F) || (value1 < -0.002F)) {
        // The scaled values are written back into event.values before being passed on.
        event.values[0] = (event.values[0] / 5.1F);
        event.values[1] = (event.values[1] / 5.1F);
        event.values[2] = (event.values[2] / 5.1F);

        nativeAccelerometer(event.values[0], event.values[1], event.values[2]);
      }
    }
  }

  protected void onStart()
  {
    super.onStart();
  }
	
  protected void onStop()
  {
    super.onStop();
  }
	
  /**
   * Up to ECLAIR_MR1 the pointer index is taken from the action bits with the mask and shift;
   * later SDKs use getActionIndex. Either way, down, up and cancel report the pointer that
   * changed, together with its id.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
    {
      int iEvent=event.getAction();
      int nrPointers=event.getPointerCount();
      int eventPointerIndex=(iEvent&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
      int eventPointerID= event.getPointerId(eventPointerIndex);
      int type=iEvent & MotionEvent.ACTION_MASK;
      switch (type) 
      {
        case MotionEvent.ACTION_DOWN:
          nativeTouchPressed((int)event.getX(eventPointerIndex),(int)event.getY(eventPointerIndex),eventPointerID);
          break;
        case MotionEvent.ACTION_POINTER_DOWN:
          nativeTouchPressed((int)event.getX(eventPointerIndex),(int)event.getY(eventPointerIndex),eventPointerID);
          break;
        case MotionEvent.ACTION_POINTER_UP:
          nativeTouchReleased((int)event.getX(eventPointerIndex),(int)event.getY(eventPointerIndex),eventPointerID);
          break;
        case MotionEvent.ACTION_UP:
          nativeTouchReleased((int)event.getX(eventPointerIndex),(int)event.getY(eventPointerIndex),eventPointerID);
          break;
        case MotionEvent.ACTION_CANCEL:
          nativeTouchCanceled((int)event.getX(eventPointerIndex),(int)event.getY(eventPointerIndex),eventPointerID);
          break;
        case MotionEvent.ACTION_MOVE:
          // Historical samples are sent before the current positions, oldest first and pointer by
          // pointer, so native code sees every step in order.
          final int historySize = event.getHistorySize();
          for (int h = 0; h < historySize; h++) {
            for (int p = 0; p < nrPointers; p++) {
              nativeTouchMoved((int) event.getHistoricalX(p, h), (int) event.getHistoricalY(p, h), event.getPointerId(p));
            }
          }
          for (int p = 0; p < nrPointers; p++) {
            nativeTouchMoved((int) event.getX(p), (int) event.getY(p), event.getPointerId(p));
          }
      }
    }
    else  
    {
      int eventAction = event.getAction();
      int nrPointers=event.getPointerCount();
      int eventPointerIndex= event.getActionIndex();
      int eventPointerID= event.getPointerId(eventPointerIndex);
      switch (eventAction & MotionEvent.ACTION_MASK) 
      {
      case MotionEvent.ACTION_DOWN:
        try {
          nativeTouchPressed((int)event.getX(eventPointerIndex),(int)event.getY(eventPointerIndex),eventPointerID);
        } catch (Exception e) {}
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        try {
          // On SDKs at or above volumeKeySdkLevel, a second finger going down is reported as (-1,
          // -1, 31) instead of its real position.
          if (Build.VERSION.SDK_INT >= volumeKeySdkLevel) {
            nativeTouchPressed(-1, -1, 31);
          } else {
            nativeTouchPressed((int)event.getX(eventPointerIndex),(int)event.getY(eventPointerIndex),eventPointerID);
          }
        } catch (Exception e) {}
        break;
      case MotionEvent.ACTION_POINTER_UP:
        try {
          nativeTouchReleased((int)event.getX(eventPointerIndex),(int)event.getY(eventPointerIndex),eventPointerID);
        } catch (Exception e) {}
        break;
      case MotionEvent.ACTION_UP:
        try {
          nativeTouchReleased((int)event.getX(eventPointerIndex),(int)event.getY(eventPointerIndex),eventPointerID);
        } catch (Exception e) {}
        break;
      case MotionEvent.ACTION_CANCEL:
        try {
          nativeTouchCanceled((int)event.getX(eventPointerIndex),(int)event.getY(eventPointerIndex),eventPointerID);
        } catch (Exception e) {}
        break;
      case MotionEvent.ACTION_MOVE:
        final int historySize = event.getHistorySize();
        for (int h = 0; h < historySize; h++) {
          for (int p = 0; p < nrPointers; p++) {
            nativeTouchMoved((int) event.getHistoricalX(p, h), (int) event.getHistoricalY(p, h), event.getPointerId(p));
          }
        }
        for (int p = 0; p < nrPointers; p++) {
          nativeTouchMoved((int) event.getX(p), (int) event.getY(p), event.getPointerId(p));
        }
      }
    }
    // Always consumes the event, so touches never reach default handling.
    return true;
  }
}
