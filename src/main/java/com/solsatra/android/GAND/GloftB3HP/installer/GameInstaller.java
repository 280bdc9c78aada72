/*
 * Checks that the game's downloadable resource pack is present and current on external storage. It
 * downloads and unpacks any missing archives over HTTP, can check once for a newer release, and
 * then starts the game activity. onStart starts a worker thread whose run loop calls updateState
 * on each tick, and updateState drives a state machine held in state, subState and previousState.
 * setState does the entry work for a state, posts a layout change to the UI thread and resets
 * subState to -1. Button handlers and broadcast receivers change the same fields from the UI
 * thread. The required order is: pack info is saved to pack.info, loadManifest parses it into
 * pendingFiles, scanRequiredFiles builds downloadQueue, and downloadEntry then copies each queued
 * archive from one ranged stream.
 */
package com.solsatra.android.GAND.GloftB3HP.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solsatra.android.GAND.GloftB3HP.R;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.Device;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.SUtils;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.XPlayer;
import com.solsatra.android.GAND.GloftB3HP.GLUtils.ZipFile;
import com.solsatra.android.GAND.GloftB3HP.installer.utils.CRC;
import com.solsatra.android.GAND.GloftB3HP.installer.utils.DeviceClassifier;
import com.solsatra.android.GAND.GloftB3HP.installer.utils.HttpClient;
import com.solsatra.android.GAND.GloftB3HP.installer.utils.PackEntry;
import com.solsatra.android.GAND.GloftB3HP.installer.utils.PackManifestLoader;
import com.solsatra.android.GAND.GloftB3HP.installer.utils.Tracker;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

public class GameInstaller extends Activity implements Runnable
{
	/**
	 * Diagnostic report shown by a long press on the logo; it is cancelled in onPause and on every
	 * new touch-down inside the logo.
	 */
	private AlertDialog	errorDialog;

    /**
     * Bottom and right edges of the logo image, measured on the first qualifying touch; both zero
     * means they have not been measured yet.
     */
    private int logoBottom = 0;
    private int logoRight = 0;
        
    /**
     * Set in onCreate and exposed statically, so it is shared by every instance of the activity.
     */
    public static TelephonyManager mDeviceInfo;

    /**
     * Sum of the archive sizes of the queued entries, recomputed from zero by each
     * scanRequiredFiles call.
     */
    public static int m_iRealRequiredSize;
    
    /**
     * File that receivePackInfo writes the downloaded pack info to and that loadManifest parses;
     * onCreate deletes it when the stored resource version is outdated.
     */
    private final String packInfoPath = "/data/data/com.solsatra.android.GAND.GloftB3HP/pack.info";
    
    private boolean checkPending = false;
    int retries = 0;
    
    private final boolean skipProcessKill = false;
    private final boolean debugFlag = false;
    private final boolean enableFlag = true;
    
    private int maxRetries = 7;
    
    /**
     * Connection policies returned by detectConnectionMode; onTouchEvent maps them to report
     * digits 2, 1 and 3.
     */
    private final int modeWifi3g = 0;       
    private final int modeWifiOnly = 1;    
    private final int modeOrange = 2;    
    
    int connectionMode = 1; // on Android is by default set to WIFI only
        
    /**
     * Set when the system wifi settings screen is opened in wifi-only mode, so that onResume or
     * the stateWifiSettings tick starts downloading once wifi connects.
     */
    private boolean wifiResumePending = false;
    
    /**
     * Largest read per step for archives and pack info. For example, a 100000-byte archive is read
     * as 32768, 32768, 32768 and 1696 bytes over four ticks.
     */
    private final int chunkSize = 0x8000; // 32 KB
    
    /**
     * Activity that run() starts after the installer ends with RESULT_OK and launchGameOnExit set.
     */
    private final String gameClassName = "com.solsatra.android.GAND.GloftB3HP.GLGame";
    
    /**
     * Download link chosen in onCreate from the screen size or device class; it is used for the
     * pack info request, the ranged archive reads and the reachability checks.
     */
    private String platformUrl = "";
    
    // The base directory where game assets are downloaded to and loaded from.
    private String baseDir = "/sdcard/vendor/games/GloftB3HP";
    /**
     * onCreate reassigns this to the legacy folder, and every file path in the class is built from
     * it.
     */
    private String baseDirSlash = baseDir + "/";

    private AssetManager assets;

    /**
     * PackEntry objects whose files are missing or broken, in manifest order; scanRequiredFiles
     * clears and rebuilds the queue on each call.
     */
    private Vector downloadQueue = new Vector();

    /**
     * Unpacked bytes of the queued files plus the largest queued archive; it sets requiredMb.
     */
    private int totalSize = 0;
    int freeSpaceMb = 0;
    int requiredMb = 0;   
    
    /**
     * True only while stateVerifying scans, so that a CRC check is added to the size check.
     */
    private boolean verifyChecksums = false;
     
    /**
     * Progress total: archive bytes still queued plus archive bytes already in place.
     */
    int totalRequiredBytes = 0;
    /**
     * Archive bytes of entries already on disk; the progress text counts them as downloaded.
     */
    int alreadyDoneBytes = 0;
    
    /**
     * Outcome codes kept in lastResult; run() starts the game only when the loop ends with
     * RESULT_OK.
     */
    private static final int RESULT_OK          = 0;
    private static final int RESULT_UNKNOWN     = -1;
    private static final int RESULT_NOT_FOUND   = -2;
    private static final int RESULT_RETRY       = -3;    
    private static final int RESULT_INVALID_FILE = -4;
    private static final int RESULT_UNZIP_FAILED = -5;
    
    private int lastResult = RESULT_OK;

    /**
     * Guards onStart so that the worker thread starts once per instance.
     */
    private boolean started = false;
    /**
     * Ends the run loop; onDestroy kills the process when this is still false.
     */
    private boolean finished = false;
    
    /**
     * Minimum time in milliseconds that the logo stays up before stateLogo decides where to go.
     */
    private static final int logoWaitMs = 3000;
    /**
     * While waiting for wifi with the window focused, the task moves to the back once this many
     * milliseconds pass; each focus change restarts the count.
     */
    private static final int wifiTimeoutMs = 30000;
    
    /**
     * Hold time in milliseconds that counts as a long press on the logo.
     */
    static int m_delayTime = 1000;
    
    /**
     * Lock that addErrorNumber holds while it reads and rebuilds m_errorMessage.
     */
    static Object m_errorMessageLock = new Object();
    
    private long checkStartTime = 0;
    private long wifiWaitStart = 0;
  
    /**
     * Set just before run() starts the game activity.
     */
    public static boolean sbStarted = false;
    /**
     * Mirrors the absence of window focus; run() waits for it to clear before starting the game.
     */
    public static boolean s_isPauseGame = false;

    public static GameInstaller m_sInstance = null; // keep current active instance
    public static String m_portalCode = "";

    /**
     * State codes: setState does each state's entry work and updateState does its per-tick work.
     */
    private final int stateStart        = 0;
    private final int stateLicense      = 1;
    private final int stateCheckFiles   = 2;
    private final int stateLogo         = 3;
    private final int stateSdSpace      = 4;
    private final int stateNoWifiQuestion = 5;
    private final int stateWifiSettings = 6;
    private final int stateWaitWifi      = 7;
    private final int stateConfirmWaitWifi = 8;
    private final int stateDownloadQuestion = 9;
    private final int stateConfirm3g    = 10;
    private final int stateNoDataConnection = 11;
    private final int stateDownloading  = 12; 
    private final int stateSuccess      = 13;
    private final int stateError        = 14;
    
    private final int stateAnytime      = 19;
    private final int stateVerifying    = 20;
    private final int stateDone         = 21;
    
    private final int stateVersionCheck    = 23;
    private final int stateSearchUpdate    = 24;
    private final int stateUpdateWait      = 25;
    private final int stateUpdateReserved  = 26;
    private final int stateConfirmUpdate   = 27;
    private final int stateRetryUpdate     = 28;
    private final int stateUpdated         = 29;
    private final int stateOpenUpdateUrl   = 30;
    
    private final int stateReserved31      = 31;
    private final int stateReserved32      = 32;
    private final int stateReserved33      = 33;

    /**
     * Space-separated numeric error codes for the current screen. clearErrorHistory moves them
     * into m_prevErrorMessage, which the long-press report shows.
     */
    public static String m_errorMessage = "";
    public static String m_prevErrorMessage = "";
    
    /**
     * Appends the code after a space unless its digits already occur in the message as a
     * substring. For example, " 240" gains 260 and becomes " 240 260", but adding 240 again leaves
     * it unchanged.
     */
    public static void addErrorNumber(int number)
    {
    	synchronized (m_errorMessageLock)
    	{
	    	if(m_errorMessage.contains("" + number) == false) // if this error is already in the message then don't add it again.
	    	{
	    		m_errorMessage = m_errorMessage + " " + number;
	    	}
    	}
    }
    
    /**
     * Current state, read by the worker thread and by the UI-thread handlers.
     */
    public int state;
    /**
     * State held before the last setState call; the downloading entry step and the wifi retry
     * logic branch on it.
     */
    private int previousState;
    private final int codeMinusOne  = -1;
        
    private final int code0 = 0;
    private final int code1  = 1;
    private final int code2  = 2;
    private final int code3  = 3;
    private final int code4  = 4;
    private final int code5  = 5;
    private final int code6  = 6;
    private final int code7  = 7;
    private final int code8  = 8;
    private final int code9  = 9;
    private final int code10  = 10;
    
    /**
     * -1 means the state was just entered. In stateDownloading, 0 resets counters, 2 prepares wifi
     * and HTTP, 3 fetches pack info, 4 stores archives, 5 means the cancel question is open, 8
     * rescans and 9 finishes.
     */
    private int subState = 0; 
    /**
     * Holds subState while the cancel question is shown, so that the answer "no" can resume from
     * the same step.
     */
    private int savedSubState;
    /**
     * File name of the entry that finishEntry handled most recently.
     */
    private String currentFileName;
    
    /**
     * Kills the process itself on API levels above ECLAIR_MR1 and otherwise calls System.exit;
     * onDestroy calls this when the game was not started.
     */
    private static void Exit()
    {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) 
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		} 
		else 
		{
			System.exit(0);
		}
    }
    
    /**
     * Number of queued entries when the download stream opened; storing ends when fileIndex
     * reaches it.
     */
    private int totalEntries = 0;
    
    /**
     * Slots in checkResults for storage state, free space, pending files and outdated version.
     */
    private final int idxSdCard = 0;
    private final int idxFreeSpace = 1;    
    private final int idxPending = 2;
    private final int idxOutdated = 3;
    
    /**
     * Only sdState1 counts as a failure in isCheckFailed.
     */
    private static final int sdState0 = 0;
    private static final int sdState1 = 1;   
    private static final int sdState2 = 2;
    private static final int sdState3 = 3;
    
    /**
     * One result per check, where 1 means failed and 0 means passed; stateCheckFiles resets all
     * four slots before checking again.
     */
    private int[] checkResults = { 0, 0, 0, 0 };

    /**
     * -1 while unset, 0 for a mobile-data download and 1 for wifi; finishEntry aborts when the
     * live connection no longer matches.
     */
    int networkMode = -1;
    /**
     * Records that the installer switched wifi on or off, so that run() can restore the earlier
     * wifi state before it starts the game.
     */
    private boolean wifiWeEnabled = false;
    private boolean wifiWeDisabled = false;

    /**
     * One stream carries first the pack info and then the archive bytes; archives are read from it
     * one after another.
     */
    private DataInputStream dataStream;
    /**
     * Non-null while an archive is partly written; downloadEntry treats null as the start of a new
     * entry.
     */
    private FileOutputStream outputStream = null;
        
    private Device device;
    private XPlayer player;
    static String INSTALLER_ADS_URL = "http://ingameads.vendor.example/redir/androidwebnews.php?lg=#LANG#&from=#GAME#&udid=#ID#&version=100";

    private HttpClient httpClient;
    
    /**
     * Bytes of the current archive not yet read.
     */
    private int remainingBytes = 0;
    /**
     * Bytes below 1 KB carried between chunks, so that downloadedKb only counts whole kilobytes.
     */
    private int remainderBytes = 0;
    
    private PackEntry currentEntry = null;
    private int currentEntrySize = 0;
    /**
     * Kilobytes stored in this session; during verification it holds a count of entries instead.
     */
    int downloadedKb = 0;
    
    /**
     * Entries parsed from pack.info; null when the manifest could not be loaded or after onCreate
     * purged outdated data.
     */
    Vector pendingFiles;

    /**
     * Pack offset at which the open stream is positioned; downloadEntry reopens the stream only
     * when the next entry starts elsewhere.
     */
    static long slLastIndex = 0;

    private String deviceKey;
    /**
     * Length read ahead of the pack info. packLength + 4 equals the bytes receivePackInfo
     * consumes, which are the int plus the pack info.
     */
    private int packLength = 0;
    
    /**
     * Index into downloadQueue of the entry being stored.
     */
    private int fileIndex = 0;
    private boolean loopIdle = false;
    private DeviceClassifier deviceClassifier;

    /**
     * Makes the update check run at most once; handleUpdateCheck sets it.
     */
    private boolean versionChecked = false;
    /**
     * Whether the game starts when the run loop ends; cancel paths clear it.
     */
    private boolean launchGameOnExit = true;

    private int unusedCounter = 0;
    
    private WifiManager wifiManager;
    /**
     * Held during a download and released on success or in onDestroy.
     */
    WifiManager.WifiLock wifiLock;
    /**
     * Current step of checkWifiStep, advanced once per call unless the step has to repeat.
     */
    private int wifiStep = 0;
    
    private int waitCounter = 0;
    private int maxWaitCount = 30; // about 30 one-second waits before giving up on wifi
    
    private PackManifestLoader manifestLoader;
    /**
     * Makes the start tracker fire once per download; the success step reports the finish and
     * clears it.
     */
    public boolean downloadStarted = false;

    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetwork;
    
    /**
     * True once an update request is under way; handleUpdateCheck falls back to stateDone whenever
     * it is false.
     */
    private boolean playerStarted = false;
    
    boolean airplaneMode = false;
    
    private final int connNone = 0;
    private final int connWifi = 1;
    private final int connMobile = 2;
    private final int connEthernet = 3;
    private final int connOther = 4;
    private final int connUnknown = 5;
    
    /**
     * Updated in onWindowFocusChanged; decides whether success or error screens bring the activity
     * back to the front.
     */
    private boolean windowFocused = false;
    
	private long touchDownTime = 0;

	private boolean longPressPending = false;

	/**
	 * Layout id compared by onKeyUp to map the back key, and by setState before it shows the error
	 * screen.
	 */
	int currentLayout = 0;
    int lastLayout = 0;
	
	private BroadcastReceiver airplaneReceiver = null;
	private BroadcastReceiver wifiReceiver = null;
	
	/**
	 * True while the user waits for wifi in the background; it changes how wifi results and
	 * download errors are handled.
	 */
	private boolean waitingForWifi = false;
	
	private boolean extraFlag = false;

    /**
     * Set to true whenever the wifi receiver is registered.
     */
    public boolean autoStart = true;
    private int retryCount = 0;

    /**
     * Created in run(); it formats megabytes with grouping and two decimals, for example 1234.5 as
     * "1,234.50".
     */
    private DecimalFormat numberFormat;

    private ArrayList layoutViews;

    public View.OnClickListener clickListener = new ButtonClickListener(this);

    /**
     * Set in onPause and cleared in onResume; while it is true the run loop keeps ticking only for
     * storing and verification.
     */
    public static boolean bIsPaused = false;

    public GameInstaller()
    {
        // Gives SUtils a context before onCreate runs, so that file reads work from the start.
        SUtils.setContext(this);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 

		Intent intent = getIntent();
		
		// An intent carrying finishGame closes the installer before any setup.
		if(intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("finishGame"))
		{
			finish();
			return;
		}

        // Use app's external files directory when available (Android 2.2+),
        // unless the legacy directory already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            String legacyDir = "/sdcard/vendor/games/GloftB3HP";
            // An existing legacy folder wins, so that data from earlier installs is reused.
            if (new File(legacyDir).exists())
            {
                baseDir = legacyDir;
            }
            else
            {
                // getExternalFilesDir can return null when storage is unavailable; the code then
                // falls back to the legacy path.
                File extDir = getExternalFilesDir(null);
                if (extDir != null)
                {
                    baseDir = extDir.getAbsolutePath();
                }
                else
                {
                    baseDir = legacyDir;
                }
            }
            baseDirSlash = baseDir + "/";
        }
        else
        {
            baseDir = "/sdcard/vendor/games/GloftB3HP";
            baseDirSlash = baseDir + "/";
        }
        
        // files are always read from and written to the legacy directory
	    baseDirSlash = "/sdcard/vendor/games/GloftB3HP" + "/"; 
	    // The portal code is set each time the activity is created.
	    m_portalCode = "00";  // use default portal code which is "00"
		
		// System services used later by the wifi checks, the connectivity checks and the device
		// classifier.
		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE); 
		mDeviceInfo = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
        deviceClassifier = new DeviceClassifier();
        deviceClassifier.init(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		
		// Raw display size; each resolution test below accepts both orientations.
		int width = display.getWidth();
		int height = display.getHeight();
		
		System.out.println("hiiiiiiiiiiiiiiiiiiiiiii  " + display.getWidth() + " " + display.getHeight());
		// Exact resolutions are tested first and pick a link index: 5 for the P1000 key, 4 for the
		// XOOM key and 3 for the SHARP key. For example, a 1280 by 800 screen uses the XOOM link.
		if((width == 1024 && height == 600) || (width == 600 && height == 1024)) 
		{
		    platformUrl = readPlatformLink(5);
		}
		else if((width == 1280 && height == 800) || (width == 800 && height == 1280)) 
		{
	        platformUrl = readPlatformLink(4);		    
		} 
		else if((width == 1232 && height == 800) || (width == 800 && height == 1232)) 
		{
			platformUrl = readPlatformLink(4);		    
		} 
		else if((width == 1280 && height == 752) || (width == 752 && height == 1280))
		{
			platformUrl = readPlatformLink(4);
		} 
		else if((width == 960 && height == 640) || (width == 640 && height == 960)) 
		{
			platformUrl = readPlatformLink(3);		    
		} 
		else if(deviceClassifier.isDxtDevice(Build.MANUFACTURER, Build.MODEL))
		{
		    platformUrl = readPlatformLink(2); // DXT
		}
		else if(deviceClassifier.isAtcDevice(Build.MANUFACTURER, Build.MODEL))
		{
		    platformUrl = readPlatformLink(1); // ATC
		}
		else if(deviceClassifier.isSharpDevice(Build.MANUFACTURER, Build.MODEL))
		{
		    platformUrl = readPlatformLink(3); // SHARP
		}
		else if(deviceClassifier.isXoomDevice(Build.MANUFACTURER, Build.MODEL))
		{
		    platformUrl = readPlatformLink(4); // XOOM
		}
		else if(deviceClassifier.isP1000Device(Build.MANUFACTURER, Build.MODEL))
		{
		    platformUrl = readPlatformLink(5); // p1000
		}
		else 
		{
	        platformUrl = readPlatformLink(0);
		}
		
		// A version mismatch deletes pack.info and clears pendingFiles, so the later checks treat
		// every file as needing a fresh download.
		if (isResourceOutdated())
		{
			// Version mismatch -> Purge all resources
			File fileInfo = new File(packInfoPath);
			
			if (fileInfo.exists())
			{
				fileInfo.delete(); 		
			}
			pendingFiles = null;
		}
		else if(new File(baseDirSlash).exists() == false)
		{
			saveResourceVersion("133");
		}

		// pack.info may be missing here, and then pendingFiles stays null.
		loadManifest(); 		

		lastResult = RESULT_OK;
		
		// run() sets this back to true when the worker starts in onStart, which runs after
		// onCreate.
		launchGameOnExit = false;

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// onDestroy unregisters this receiver.
		airplaneReceiver = new AirplaneModeReceiver(this);
		registerReceiver(airplaneReceiver, intentFilter);
		
		m_sInstance = this;
	} 
    
	/**
	 * Posts a ShowViewRunnable for the view id to the UI thread, with true as its visibility
	 * argument.
	 */
	private void showView(int id, boolean show)
	{
		runOnUiThread(new ShowViewRunnable(this, id, true));
	}
	
	/**
	 * Does the entry work for the next state: it clears error history for some screens, posts the
	 * layout and may redirect stateDone to stateVersionCheck. It then records previousState and
	 * sets subState to -1, so the next tick of updateState runs that state's start step.
	 */
	final void setState(int nextState) 
	{		
	    // These screens start a fresh error list, and the previous list stays available for the
	    // long-press report.
	    if (nextState == stateLicense || nextState == stateError || nextState == stateNoWifiQuestion || nextState == stateReserved31)
	    {
	    	clearErrorHistory();
	    }
	    
		// Set layout or any handling stuff
		switch(nextState)
		{
			case stateLicense:
				setLayout(R.layout.gi_layout_license_info);
				break;
			
			case stateLogo:
				// Timestamp that updateState compares with logoWaitMs.
				checkStartTime = System.currentTimeMillis();
				setLayout(R.layout.gi_layout_logo);
				
				if(platformUrl == "")
				{
					selectPlatformUrl();
				}
				
				// detectConnectionMode may block this thread, polling every 50 ms until the server
				// reply arrives.
				connectionMode =  detectConnectionMode();
				
				Tracker.launchInstallerTracker(connectionMode, true);
				break;
				
			case stateSdSpace: 
				setLayout(R.layout.gi_layout_sd_space_info);
				break;
				
			case stateNoWifiQuestion: 
				setLayout(R.layout.gi_layout_download_files_no_wifi_question);
				break;
			
	        case stateWifiSettings: 
	            // Wifi-only mode sends the user to the system wifi settings and waits for
	            // onResume; other modes show a searching screen while checkWifiStep runs on each
	            // tick.
	            if (connectionMode == modeWifiOnly)
	            {
	                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(intent);
	                wifiResumePending = true;
	            }
	            else
	            {
	                setLayout(R.layout.gi_layout_searching_for_wifi);
	            }
	            break;
	        
	        case stateWaitWifi:                
	        	waitingForWifi = true;
	        	
	        	// The receiver is registered only once; it is unregistered when checkWifiStep
	        	// succeeds while the user waits, or in onDestroy.
	        	if(wifiReceiver == null)
	        	{ 
	        		autoStart = true;
	        		
	        		wifiReceiver = new WifiStateReceiver(this);
	        	
	        		IntentFilter intentFilter = new IntentFilter();
	        		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	        		registerReceiver(wifiReceiver, intentFilter);
	        	}
	        	
	        	// Starts the timeout that stateWaitWifi checks.
	        	wifiWaitStart = System.currentTimeMillis();
	        	setLayout(R.layout.gi_layout_waiting_for_wifi);
	            break;

			case stateConfirmWaitWifi: 
				setLayout(R.layout.gi_layout_confirm_waiting_for_wifi);
				break;
				
			case stateDownloadQuestion:
				setLayout(R.layout.gi_layout_download_files_question);
				break;

			case stateConfirm3g:
				setLayout(R.layout.gi_layout_confirm_3g);
				break;				
				
			case stateNoDataConnection:
				setLayout(R.layout.gi_layout_no_data_connection_found);
				break;
				
			case stateSuccess:				
				setLayout(R.layout.gi_layout_success_downloaded);
				
				// When the user is in the wifi settings or away from this screen, the activity
				// restarts itself to come back to the front.
				if(waitingForWifi == true || windowFocused == false)
				{
					Intent intent = getIntent();
		    		
				    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    
				    startActivity(intent);
				}
				
				// A successful download after a version mismatch stores the current version.
				if(isCheckFailed(idxOutdated) == true)
				{
					saveResourceVersion("133");
				}
				break;
				
			case stateError: 
				// The error screen is not shown while the download-anytime screen is up.
				if(currentLayout != R.layout.gi_layout_download_anytime)
				{
					setLayout(R.layout.gi_layout_download_files_error);
					
					if(waitingForWifi == true || windowFocused == false) // user is in the wifi settings or he is not on the first screen then lift to the running instance
					{
						Intent intent = getIntent();
			    		
					    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					    
					    startActivity(intent);
					}
				}
				break;
				
			case stateAnytime:
				setLayout(R.layout.gi_layout_download_anytime);
				break;
			
			case stateVerifying:
				setLayout(R.layout.gi_layout_verifying_files);
				break;

			case stateDone:
				// the version check runs once before leaving the installer
				if(versionChecked == false && launchGameOnExit)
				{
					// The first stateDone request while a game launch is planned goes through the
					// version check. handleUpdateCheck then sets versionChecked, so its own later
					// stateDone passes through unchanged.
					nextState = stateVersionCheck;
				}
				break;
			
			case stateSearchUpdate:
				setLayout(R.layout.gi_layout_searching_for_new_version);
				break;
			
			case stateConfirmUpdate:
				setLayout(R.layout.gi_layout_confirm_update);
				break;
			
			case stateRetryUpdate:
				setLayout(R.layout.gi_layout_retry_update_version);
				break;
			
			case stateUpdated:
				state = stateUpdated;
				setLayout(R.layout.gi_layout_success_downloaded);
				break;
				
			default:
				break;
		}
		
		previousState = state;
		state = nextState;
		// -1 makes the next updateState tick run only the entry step.
		subState = -1;
	}
	
    /**
     * Runs one tick of the state machine on the worker thread. A subState of -1 does the entry
     * step and returns. Otherwise the case for the current state runs, and many cases call
     * setState to move on.
     */
    private void updateState() 
    {
        if (subState == -1)
        {
            if (state == stateDownloading)
            {
                // Get the 1st pending file for storing
                if (previousState == stateDownloadQuestion || previousState == stateConfirm3g)
                {
                    // Arriving from a download question means the queue is already known, so the
                    // pack info fetch is skipped. One stream is opened at the first queued offset
                    // for the total archive size. For example, archives of 100 and 50 bytes at
                    // offsets 1000 and 1100 open the stream at 1000 for 150 bytes.
                    totalEntries = downloadQueue.size();
                    
                    int startIndex = ((PackEntry)downloadQueue.get(0)).getOffset();
                    
                    int requiredSize = 0;
                    
                    for(int i = 0;i < downloadQueue.size(); i++)
                    {
                    	requiredSize += ((PackEntry)downloadQueue.get(i)).getArchiveSize();
                    }
                    
                    slLastIndex = startIndex;
                    
                    openDownloadStream(startIndex, requiredSize);               
                    
                    subState = 4; // Start storing files
                }
                else
                {
                    // Other ways into downloading start at subState 0, which goes on to fetch
                    // fresh pack info.
                    subState = 0; // State will exit and re-enter with subState 0
                }
            }
            else
            {
                subState = 0; // State will exit and re-enter with subState 0
                
                try 
                {
                    Thread.sleep(50);
                } catch (Exception e) {}
            }
            
            return;
        } 
        
        switch(state)
        {
            case stateStart:
            {
                // The first tick always goes to the file check.
                setState(stateCheckFiles);
                break;
            }      
            
            case stateCheckFiles:
            {
                for (int i = 0; i < checkResults.length; i++)
                {
                    checkResults[i] = 0;
                }

                // SKIP_VALIDATION=1 in the QA config file under the data folder skips all checks.
                // setState has already redirected to stateVersionCheck, and setting versionChecked
                // afterwards makes handleUpdateCheck go straight to stateDone without an update
                // request.
                String skip = SUtils.getOverriddenSetting(baseDirSlash + "qaTestingConfigs.txt", "SKIP_VALIDATION");
                
                if(skip != null && skip.equals("1"))
                {
                    setState(stateDone);
                    
                    lastResult = RESULT_OK;
                    versionChecked = true;        
                    launchGameOnExit = true;
                    
                    break;
                }
                
                fileIndex = 0;
                
                // Without a manifest nothing can be checked, so the logo screen leads to a pack
                // info download.
                if(pendingFiles == null || pendingFiles.size() <= 0)
                {
                    setState(stateLogo);
                }
                else
                {
                    checkResults[idxSdCard] = checkSDCard();

                    checkResults[idxOutdated] = isResourceOutdated() ? 1 : 0;

                    checkResults[idxPending] = scanRequiredFiles(); // 1 when files are missing or broken

                    // Free space is measured only when files are pending; otherwise its slot keeps
                    // the 0 from the reset above.
                    if(isCheckFailed(idxPending) == true)
                    {
                        checkResults[idxFreeSpace] = checkFreeSpace();
                    }

                    // All four checks passing means nothing needs installing.
                    if(!isCheckFailed(idxSdCard) && !isCheckFailed(idxFreeSpace) && !isCheckFailed(idxPending) && !isCheckFailed(idxOutdated))
                    {
                        setState(stateDone);
                    }
                    else
                    {
                        setState(stateLogo);
                    }
                }
                        
                break;  
            }   
        	case stateLogo:
        	{
        		// The logo stays for at least logoWaitMs before any decision.
        		if((System.currentTimeMillis() - checkStartTime) <= logoWaitMs)
        			break; // wait some seconds
        		
        		if(pendingFiles != null && pendingFiles.size() > 0)
        		{
        			// Storage problems come first, a version mismatch comes next and leads to full
        			// verification, and only then is the connection tested.
        			if(isCheckFailed(idxSdCard) || isCheckFailed(idxFreeSpace))
        			{
        				setState(stateSdSpace);
        			}
        			else
        			{
        				if(isCheckFailed(idxOutdated) == true)
        				{
        					setState(stateVerifying);
        				}
        				else
        				{
        					if(isWifiConnected() == false)
        					{
        						// The code is added just before setState moves the error list into
        						// m_prevErrorMessage, so it appears in the long-press report.
        						addErrorNumber(240);
        						setState(stateNoWifiQuestion);    // no wifi
        					}
        					else if(isWifiConnected() == true && canReach(platformUrl) == false)
        					{
        						addErrorNumber(260);
        						setState(stateError);
        					}
        					else
        					{
        						setState(stateDownloading);
        					}
        				}
        			}
        		}
        		else 
        		{
					// Without a manifest the same connection tests lead straight into downloading,
					// which fetches the pack info first.
					if(isWifiConnected() == false)
					{
						addErrorNumber(241);
						setState(stateNoWifiQuestion);   // no wifi
					}
					else if(isWifiConnected() == true && canReach(platformUrl) == false)
					{
						// no signal
						addErrorNumber(261);
						setState(stateError);
					}
					else
					{
						setState(stateDownloading);
					}
        		}
        		break;
        	}	

            case stateNoWifiQuestion:
            {
                // The start step runs once: it reports the tracker event and, in modes that allow
                // mobile data, shows the "no" button and hides the waiting bar.
                if (subState == 0)
                {
                    Tracker.launchInstallerTracker(connectionMode, false);
                    
                    if (connectionMode == modeWifi3g || connectionMode == modeOrange)
                    {
                        showView(R.id.bt_ly_download_files_no_wifi_question_no, true);
                        hideWaitingBar(R.id.WaitingBar01, false);
                    }
                    
                    subState = 1;
                }
                break;
            }
            
            case stateWifiSettings: 
            {
                // Wifi-only mode only waits for the return from the system settings with wifi
                // connected.
                if (connectionMode != modeWifi3g && connectionMode != modeOrange)
                {
                    if(wifiResumePending && isWifiConnected() == true)
                    {
                        setState(stateDownloading);
                        wifiResumePending = false;
                    }
                    break;
                }
                
                // checkWifiStep returns 1 once wifi is connected (it has already set
                // stateDownloading), -1 after its wait limit and 0 while it is still working.
                int wifi = checkWifiStep();
                
                // While the user waits in the background, success just drops the receiver, and a
                // timeout re-enters the waiting state.
                if(waitingForWifi)
                {
                    if(wifi > 0)
                    {
                        if(wifiReceiver != null)
                        {
                            unregisterReceiver(wifiReceiver);
                            wifiReceiver = null;
                        }
                        break;
                    }
                    
                    if(wifi < 0)
                    {
                        setState(stateWaitWifi);
                    }
                    break;
                }
                
                if(wifi < 0) // if wifi failed then we launch the confirmation to wait for wifi
                {
                    // A second failure after the user chose to retry goes to the waiting screen
                    // instead of asking again.
                    if(previousState == stateConfirmWaitWifi)
                    {
                        setState(stateWaitWifi);
                        break;
                    }
                    
                    setState(stateConfirmWaitWifi);
                }

                break;     
            }

            case stateWaitWifi:    
            {
                // After wifiTimeoutMs of waiting with focus, the task moves to the back so the
                // user can go on elsewhere.
                if(windowFocused && (System.currentTimeMillis() - wifiWaitStart) > wifiTimeoutMs)
                {
                	moveTaskToBack(true);
                }
                break;
            }
            
            case stateDownloading:
            {
                if (subState == 0)
                {
                    // Starts a fresh session: the kilobyte counters reset and the preparation step
                    // follows.
                    downloadedKb = 0;
                    remainderBytes = 0;
                    
                    subState = 2;
                    break;
                }
                
                switch (subState)
                {
                    case 2:
                    	// Prepares the transfer: the wifi lock is created once and acquired if not
                    	// held, and a new HttpClient replaces any earlier one.
                    	airplaneMode = isAirplaneModeOn(this);
                    	
        		    	if(wifiLock == null)
        		    	{
        		    		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Installer");
        		    	}
        		    	
        		    	if(wifiLock.isHeld() == false)
        		    	{
        		    		wifiLock.acquire();
        		    	}
                        
                    	httpClient = new HttpClient();
                        
                    	lastResult = RESULT_OK;
                    	subState = 3;
                    	
                    	setLayout(R.layout.gi_layout_checking_required_files);
                    	break;
                    	
                    case 3:
                        // Reads the pack info from the head of the platform link into pack.info,
                        // then parses it again, so that step 8 checks against the latest manifest.
                        if (openUrlStream(platformUrl) == true)
                        {
                        	if(receivePackInfo())
                        	{
                                loadManifest();
                                
                                subState = 8;
                        	}
                        	else
                        	{
                        		addErrorNumber(203);
                        		setState(stateError);
                        	}
                        }
                        else
                        {
                        	addErrorNumber(204);
                        	setState(stateError);
                            
                            if(httpClient != null)
                	    	{
                	    		httpClient.close();
                	    		httpClient = null;
                	    	}
                        }
                        break;
                        
                    case 4:
                    {
                        // finishEntry returns RESULT_OK when an entry is unpacked,
                        // RESULT_UNZIP_FAILED while chunks remain and RESULT_INVALID_FILE on
                        // failure. Only the first advances fileIndex, and the second lets the next
                        // tick read on.
                        int result = finishEntry(fileIndex);   
                        
                        if (result == 0)
                        {    
                            fileIndex++;
                            
                            // After the last entry the client is closed and the success screen
                            // follows.
                            if (fileIndex == totalEntries) 
                            {
                                closeHttpClient();
                                setState(stateSuccess);
                            }
                        }
                        else if(result == RESULT_INVALID_FILE) 
                        {                        
                            addErrorNumber(500);
                            setState(stateError);
                           
                            if(httpClient != null)
                	    	{
                	    		httpClient.close();
                	    		httpClient = null;
                	    	}
                        }
                        break;
                    }
                    
                    case 8:
                    {
                        // Checks everything again against the new manifest, starting at the first
                        // pending file.
                        fileIndex = 0;
                        
                        checkResults[idxSdCard] = checkSDCard();

                        checkResults[idxOutdated] = isResourceOutdated() ? 1 : 0;

                        checkResults[idxPending] = scanRequiredFiles();

                        if(isCheckFailed(idxPending) == true)
                        {
                            checkResults[idxFreeSpace] = checkFreeSpace();
                        }
                        
                        // An empty manifest after a successful fetch is reported as error 202.
                        if(pendingFiles == null || pendingFiles.size() <= 0) 
                        {
                            addErrorNumber(202);
                            setState(stateError);
                        }		                    
                        else if(isCheckFailed(idxSdCard) || isCheckFailed(idxFreeSpace))
                        {
                            setState(stateSdSpace);
                        }
                        else if(isCheckFailed(idxOutdated) == true)
                        {
                            setState(stateVerifying);
                        }
                        else if(isCheckFailed(idxPending) == true)
                        {
                        	if(downloadQueue.size() > 0)
                        	{
                            	setState(stateDownloadQuestion);
                        	}
                        	else
                        	{
                        		addErrorNumber(201);
                            	setState(stateError);
                        	}
                        }
                        else
                        {
                            // Nothing missing means no download; the next tick shows success.
                            subState = 9;
                        }
                        break;
                    }
                    
                    case 9:
                    	setState(stateSuccess);   
                    	break;
                    	
                    default:
                        break;
                }
                
                // while waiting for wifi in the background, an error restarts the wait
                if(waitingForWifi && !windowFocused && state == stateError)
                {
                	fileIndex = 0;
                    // Rescanning rebuilds the queue, so that the restarted download begins at the
                    // first entry still missing.
                    scanRequiredFiles();
                    closeStreams();
                    setState(stateWaitWifi);  
                }
                 
                refreshProgress();
                // The progress text is updated only while archives are being stored.
                if(state == stateDownloading && subState != 4) // if not done with storing
                    break;
     
                // Sums already-present bytes and the kilobytes stored in this session. For
                // example, 2097152 bytes already present plus 1024 KB stored gives 3072 KB, which
                // is 3.00 MB; the value is capped at the total.
                float downloadedMb = (float) (((alreadyDoneBytes / 1024.0) + downloadedKb) / 1024.0);               
                float totalRequired = (float) (totalRequiredBytes / (1024.0 * 1024.0));
                
                if(downloadedMb > totalRequired)
                {
                	downloadedMb = totalRequired;
                }
                            
                String downloadMb = "" + numberFormat.format(downloadedMb);
                String totalMb = "" + numberFormat.format(totalRequired);
                
                // Fills the {SIZE} and {TOTAL_SIZE} placeholders of the DOWNLOADING string.
                String downloadText = getString(R.string.DOWNLOADING).replace("{SIZE}", downloadMb).replace("{TOTAL_SIZE}", totalMb);
                
                if(!bIsPaused)
                    runOnUiThread(new ProgressTextRunnable(this, downloadText));
                break;
            }
            
            case stateSuccess:
            {
            	// Runs once: it stores the current version after a mismatch, reports the finish
            	// and frees the wifi lock only when a download actually ran.
            	if (subState == 0)
            	{
                    if(isCheckFailed(idxOutdated) == true)
                    {
                        saveResourceVersion("133");
                    }
                    
                    if(downloadStarted)
                    {
                        Tracker.downloadFinishTracker(connectionMode, networkMode == 0);
                        showView(R.id.bt_ly_success_downloaded_ok, true);
                        hideWaitingBar(R.id.WaitingBar01, false);
                        downloadStarted = false;
                        releaseWifiLock();
                    }
                    
                    subState = 1;
            	}
                break;
            }
            
            case stateVerifying:
            {
                // Scans with CRC checks on top of the size checks; the same scan also refreshes
                // verification progress.
                verifyChecksums = true;
                
                int pending = scanRequiredFiles();
                
                if(downloadQueue.size() > 0)
                {
                    // The version is saved in both branches, so the next start does not verify
                    // again; broken files go into the normal download flow.
                    verifyChecksums = false;
                    
                    saveResourceVersion("133");
                    
                    checkResults[idxSdCard] = checkSDCard();
                    checkResults[idxPending] = pending;

                    checkResults[idxFreeSpace] = checkFreeSpace();

                    if(isCheckFailed(idxSdCard) || isCheckFailed(idxFreeSpace))
                    {
                        setState(stateSdSpace);
                    }
                    else
                    {
                		setState(stateDownloadQuestion);            		
                    }
                }
                else
                {
                    saveResourceVersion("133");
                    setState(stateDone);
                }
                
                break;
            }
            	
            // The update-check states are handled together by handleUpdateCheck.
            case stateVersionCheck:
            case stateSearchUpdate:
            case stateUpdateWait:
            case stateConfirmUpdate:
            case stateRetryUpdate:
            case stateUpdated:
            case stateOpenUpdateUrl:
            	handleUpdateCheck();
	        	break;
	        	
            default:
                break;
        }
    }
    
    private void setLayout(int layoutId) 
    { 
        // Starts a new view list for the layout, then posts the layout change to the UI thread
        // with the application context.
        layoutViews = new ArrayList();
        layoutViews.clear();
    
        runOnUiThread(new LayoutRunnable(this, layoutId, getApplicationContext()));        
    }
    
    /**
     * Rebuilds downloadQueue from pendingFiles and returns 1 when anything is queued or no
     * manifest exists, and 0 otherwise. A null or empty manifest returns before the queue and the
     * totals are touched.
     */
    private int scanRequiredFiles() 
    {
        if(pendingFiles == null)
            return 1;
        
        int pendingFilesCount = pendingFiles.size();
        
        if(pendingFilesCount <= 0)
            return 1;
                
        downloadQueue.clear();
        
        totalSize = 0;
        alreadyDoneBytes = 0;
        m_iRealRequiredSize = 0;
        
        int maxEntrySize = 0;
                
        for(int i = 0; i < pendingFilesCount; i++)
        {
        	PackEntry entry = (PackEntry) pendingFiles.get(i);
        	
        	// Converts a backslash folder path with a leading dot prefix into a relative path; for
        	// example, .\data\gfx becomes data/gfx.
        	String entryBasePath = entry.getFolder().replace(".\\\\", "").replace(".\\", "").replace("\\", "/");
        	
        	String filePath = baseDirSlash + entryBasePath + "/" + entry.getFileName();
        	
        	long checksum = entry.getChecksum();
        	
        	File file = new File(filePath);
            
            // A missing file or a size differing from the manifest queues the entry, and
            // verification also needs the CRC to match.
            boolean fileError = (file.exists() == false || file.length() != entry.getFileSize());
            
            if(fileError == false && verifyChecksums == true)
            {
                fileError = (CRC.isValidChecksum(filePath, checksum) == false);
            }
            
            if(fileError == true)
            {
                downloadQueue.add(entry);
        
                totalSize += entry.getFileSize(); 
                m_iRealRequiredSize += entry.getArchiveSize(); 
                if(entry.getArchiveSize() > maxEntrySize)
                {
                    maxEntrySize = entry.getArchiveSize();
                }
            }
            else
            {
                alreadyDoneBytes += entry.getArchiveSize();
            }
            
            // During verification downloadedKb holds the entry index, so the progress bar counts
            // entries instead of kilobytes.
            if(verifyChecksums == true && state == stateVerifying)
            {
            	downloadedKb = i;
            	refreshProgress();
            }
        }
        
        if(state == stateVerifying)
        {
        	downloadedKb = downloadQueue.size();
        	refreshProgress();
        }
        
        totalRequiredBytes = m_iRealRequiredSize + alreadyDoneBytes;
        
        // The largest archive is added to the needed space, and the result is rounded up to whole
        // megabytes. For example, 5000000 file bytes plus a 3000000-byte archive gives 8000000
        // bytes; 8000000 >> 20 is 7, so 8 MB is required.
        totalSize += maxEntrySize;     
        requiredMb = ((totalSize >> 20) + 1);
        
        return (downloadQueue.size() > 0) ? 1 : 0; 
    }
    
    // Hides the waiting bar; the arguments are not used
    private void hideWaitingBar(int id, boolean makeInvisible)
	{
		runOnUiThread(new HideViewRunnable(this, R.id.WaitingBar01, false));
	}
    
    public final boolean isCheckFailed(int checkIndex)
    {
        // Only the value sdState1 counts as a failure.
        return (checkResults[checkIndex] == sdState1);   
    }
    
    private static boolean isEnoughInternalSpace()
    {         
    	StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
    	stat.getBlockSize();
    	stat.getAvailableBlocks();
    	return true;
    }
    
    /**
     * Compares free megabytes on external storage with requiredMb and returns 1 when there is not
     * enough space. For example, 2560 free blocks of 4096 bytes make 10 MB, which passes against 8
     * MB.
     */
    private int checkFreeSpace()
    {
    	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
    	
    	long blockSize = stat.getBlockSize();    	
    	long availableBlocks = stat.getAvailableBlocks();
    	
    	// The product is computed in long before the division to megabytes.
    	freeSpaceMb = (int)(((availableBlocks * blockSize) / (1024 * 1024))); 

    	return (freeSpaceMb >= requiredMb) ? 0 : 1;
    }
    
    public static boolean isAirplaneModeOn(Context context) 
    {
        // Any nonzero value of the system airplane-mode setting counts as on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
    
    /**
     * Only opens and closes a connection, so an HTTP error status still counts as reachable; any
     * exception gives false.
     */
    private static boolean canReach(String urlString)
    {
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.connect();
            connection.disconnect();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    private boolean isMobileDataAvailable()
    {
    	// Wifi-only mode never allows mobile data. Otherwise a non-wifi active network must exist
    	// and the platform link must be reachable.
    	if(connectionMode == modeWifiOnly)
    	{
    		return false;
    	}
    	
		activeNetwork = connectivityManager.getActiveNetworkInfo();
		
	    return activeNetwork != null
	    		&& activeNetwork.getType() != ConnectivityManager.TYPE_WIFI
	    		&& canReach(platformUrl);
    }
    
    /**
     * Moves one step per call. A step that must wait decrements wifiStep, so the trailing
     * increment repeats it. Step 0 switches wifi on, steps 1 and 2 create and acquire the lock,
     * step 3 waits for connection info, and step 4 waits for a connection before it starts
     * downloading.
     */
    private int checkWifiStep()
    {
    	int result = 0;
    	
    	switch(wifiStep)
    	{
    	case 0:
    		// When wifi was off, step 0 repeats once, so the next call sees wifi enabled and moves
    		// on.
    		if(wifiManager.isWifiEnabled() == false)
    		{
    			wifiManager.setWifiEnabled(true);
    			wifiWeEnabled = true;
    			wifiStep--;
    		}
    		break;
    		
    	case 1:
    		if(wifiLock == null)
    		{
    			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Installer");
    			wifiStep--;
    		}
    		break;
    		
    	case 2:
    		if(wifiLock.isHeld() == false)
    		{
    			wifiLock.acquire();
    			wifiStep--;
    		}
    		break;
    		
    	case 3:
			if(wifiManager.getConnectionInfo() == null)
			{
				wifiStep--;
				// Each wait sleeps one second; the thirty-first wait in a row, when waitCounter
				// exceeds maxWaitCount, reports failure with -1.
				++waitCounter;
				
				try 
				{
					Thread.sleep(1000);
				}
				catch(Exception e){}
				
				if(waitCounter > maxWaitCount)
				{
					if(httpClient != null)
		    	    {
		    	        httpClient.close();
		    	        httpClient = null;
		    	    }  
		            
					result = -1;
				}
			}
			else
			{
				waitCounter = 0;
			}
			break;
			
		case 4:
			if(isWifiConnected() == false)
			{
				wifiStep--;
				++waitCounter;
				
				try 
				{
					Thread.sleep(1000);
				}
				catch(Exception e){}
				
				if(waitCounter > maxWaitCount)
				{
					if(activeNetwork == null && httpClient != null)
		    	    {
		    	        httpClient.close();
		    	        httpClient = null;
		    	    }  
					
					result = -1;
					// Setting -1 here makes the trailing increment restart the sequence at step 0
					// on the next call.
					wifiStep = -1;
					waitCounter = 0;
				}
			}
			else
			{
                // Success records a wifi download and moves straight to the downloading state.
                waitCounter = -1;
                wifiStep = 0;
                
                networkMode = 1;
                
                setState(stateDownloading);
                
                result = 1;
			}
			break;
    			
		default:
			break;
    	}
    	
    	wifiStep++;
    	
    	return result;
    }
    
    private boolean isWifiConnected()
    {
    	// Wifi must be enabled and its network info must report connected; a missing manager or
    	// missing info counts as not connected.
    	boolean connected = false;
		
    	if(connectivityManager != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
		{
			connected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected(); 
		}
    	
    	return wifiManager.isWifiEnabled() && connected;
    }

    /**
     * Loads the download link for the selected platform from the raw data resource,
     * unless the QA testing config overrides it.
     * 
     * @param platformIndex Index of the platform key
     * 
     * @return the download link
     */
    private String readPlatformLink(int platformIndex)
    {
    	String qaPath = baseDirSlash + "qaTestingConfigs.txt"; 
    	// A DATA_LINK entry in the QA config overrides the link for every platform.
    	String qaSettings = SUtils.getOverriddenSetting(qaPath, "DATA_LINK");
    	
	    if (qaSettings == null)
	    {
	    	// The raw resource holds KEY:link lines. The index points just past the chosen key,
	    	// and the link runs to the next carriage return or to the end of the text.
	    	String links = SUtils.ReadFile(R.raw.data);
	        int index = -1;
	           
	        switch(platformIndex)
	        {
	        	case 0:
	        		index = links.indexOf("PVRT:") + 5;
		        	break;
		        	
	        	case 1:
	        		index = links.indexOf("ATC:") + 4;
	        		break;
	        		
	        	case 2:
	        		index = links.indexOf("DXT:") + 4;
	        		break;
	        		
	        	case 3:
	        		index = links.indexOf("SHARP:") + 6;
	        		break;
	        		
	        	case 4:
	        		index = links.indexOf("XOOM:") + 5;
	        		break;
	        		
	        	case 5:
	        		index = links.indexOf("P1000:") + 6;
	        		break;
	        		
	        	default:
	        		index = -1;
	        		break;
	        }
	        
	        int lineEnd = links.indexOf('\r', index);
	        
	        qaSettings = links.substring(index, lineEnd == -1 ? links.length(): lineEnd);
	    }
	    
        return qaSettings;
    }
    
    /**
     * Closes the client but keeps the reference; a failure to close is recorded as error 516.
     */
    private void closeHttpClient()
    {
        try
        {
            if(httpClient != null)
            {
                httpClient.close();
            }
        }
        catch(Exception e)
        {
        	addErrorNumber(516);
        }
    }
    
    /**
     * Closes the data stream, the output file and the HTTP connection; exceptions are ignored.
     */
    private void closeStreams()
    {
        try
        {
            if (dataStream != null)
            {
                dataStream.close(); 
                dataStream = null;
            }
            if (outputStream != null)
            {
                outputStream.close();
                outputStream = null;
            }
            if(httpClient != null)
            {
                httpClient.close();
            }
        }
        catch(Exception e){}
    }
    
    /**
     * Reuses or creates the client, closes its previous connection and opens a ranged read of
     * requiredSize bytes from fileOffset. It returns true with dataStream set; on failure it
     * records a code, sets lastResult, closes everything and returns false.
     */
    private boolean openDownloadStream(long fileOffset, long requiredSize)
    {
        try
        {
            if(httpClient == null)
            {
                httpClient = new HttpClient();
            }
            else
            {
                httpClient.close();
            }
            
            InputStream input = httpClient.openRange(platformUrl, fileOffset, packLength + 4, requiredSize);
            
            if (input == null) 
            {
                addErrorNumber(515);
                lastResult = RESULT_NOT_FOUND;
                return false;
            }
            
            if (dataStream != null)
            {
                dataStream.close();
                dataStream = null;
            }
            dataStream = new DataInputStream(input);
            
            return true;
        }
        catch(SocketException e)
        { 
        	addErrorNumber(510); 
            e.printStackTrace();
            lastResult = RESULT_UNKNOWN;
        }                      
        catch(SocketTimeoutException e)
        { 
        	addErrorNumber(511); 
            e.printStackTrace();
            lastResult = RESULT_UNKNOWN;
            HttpClient.incrementConnectionTimeout();
        }
        catch (FileNotFoundException e) 
        { 
        	addErrorNumber(512); 
            lastResult = RESULT_NOT_FOUND;
        }
        catch (IOException e) 
        { 
        	addErrorNumber(513); 
            e.printStackTrace();
            lastResult = RESULT_UNKNOWN;
        }
        catch (Exception e) 
        { 
        	addErrorNumber(514); 
        	lastResult = RESULT_UNKNOWN;
        }
        
        closeStreams();
                    
        return false;
    }
    
    /**
     * Opens the whole link and makes its stream the new dataStream; failures record codes 220 to
     * 223 and close all streams.
     */
    private boolean openUrlStream(String urlString) 
    {
        try
        {
        	InputStream input = httpClient.open(urlString);
        	
            if (input == null) 
            {
                lastResult = RESULT_NOT_FOUND;
                addErrorNumber(220); 
                return false;
            }
            if (dataStream != null)
            {
                dataStream.close();
                dataStream = null;
            }
            dataStream = new DataInputStream(input);
            
            return true;
        }  
        catch(SocketTimeoutException e)
        { 
        	addErrorNumber(221); 
        	HttpClient.incrementConnectionTimeout();
        }
        catch (FileNotFoundException e) 
        { 
            addErrorNumber(222); 
        	lastResult = RESULT_NOT_FOUND;
        }
        catch (Exception e) 
        { 
        	addErrorNumber(223); 
        	lastResult = RESULT_UNKNOWN;
        }
    	
        closeStreams(); 
        
        return false;
    }
    
    /**
     * Returns -1 after storing one chunk, 1 when an archive is complete and unpacked, and 0 on
     * failure. For example, a 70000-byte archive stores 32768, 32768 and 4464 bytes on three
     * calls, and the fourth call closes the file and unzips it.
     */
    private int downloadEntry(int index)
    {
        try
        {
            // The first call for an entry resolves its archive path, recreates the file and opens
            // it for writing.
            if(outputStream == null) // init only when the outstream is closed.
            {   
                currentEntry = (PackEntry) downloadQueue.get(index);
                
                String entryName = currentEntry.getFolder().replace(".\\\\", "").replace(".\\", "").replace("\\", "/") + "/" + currentEntry.getArchiveName();
                
                int offset = currentEntry.getOffset();
                currentEntrySize = currentEntry.getArchiveSize();
    
                String filePath = baseDirSlash + entryName;
                
                File file = new File(filePath);
                
                // The canonical-path test stops an entry path with parent-directory segments from
                // writing outside the data folder; such an entry fails with code 505.
                if (!isInsideBaseDir(file))
                {
                    throw new FileNotFoundException(filePath);
                }
                
                if (!file.exists()) 
                {
                    createNoMedia(file.getParent());
                    file.createNewFile();
                }
                else
                {
                    file.delete();
                    file.createNewFile();
                }
    
                remainingBytes = currentEntrySize;           
                           
                outputStream = new FileOutputStream(filePath);
              
                // reopen the stream when the entry does not follow the previous one
                if(slLastIndex != offset)
                {
                    // When the entry does not follow the data already read, the stream is reopened
                    // at its offset for the combined size of it and every later queued entry.
                    int size = 0;
                    
                    int itemIndex = index;
                    
                    while(itemIndex < downloadQueue.size())
                    {
                        size += ((PackEntry)downloadQueue.get(itemIndex)).getArchiveSize();
        
                        itemIndex++;
                    }
            
                    slLastIndex = offset;
                    
                    openDownloadStream(offset, size);               
                }
            }
            
            if (remainingBytes > 0) 
            {
                int toRead = Math.min(remainingBytes, chunkSize);
                
                remainingBytes -= toRead;
              
                byte data[] = new byte[toRead];
                
                dataStream.readFully(data);
                
                outputStream.write(data);
                
                outputStream.flush();
                
                remainderBytes += toRead;    
                
                // Whole kilobytes move into downloadedKb and the rest carries over. For example,
                // 4464 bytes add 4 KB and leave 368 bytes.
                downloadedKb += (remainderBytes / 1024);
                
                remainderBytes %= 1024;
                
                addErrorNumber(501);

                return -1;
            }
            else 
            {
                outputStream.close();
                outputStream = null;
                remainingBytes = 0;
                // Advancing the position means a directly following entry needs no new request.
                slLastIndex += currentEntrySize;
                
                if(ZipFile.unZip(currentEntry, baseDirSlash))
                {
                    return 1;
                }
                else
                {
            		addErrorNumber(502);
                    return 0;
                }
            }  
        }
        catch(SocketException e)
        { 
        	addErrorNumber(503); 
            e.printStackTrace();
            lastResult = RESULT_UNKNOWN;
        }         
        catch(SocketTimeoutException e)
        {
        	addErrorNumber(504); 
            HttpClient.incrementConnectionTimeout();
            e.printStackTrace();
            lastResult = RESULT_UNKNOWN;
        }
        catch (FileNotFoundException e) 
        { 
        	addErrorNumber(505); 
        	lastResult = RESULT_NOT_FOUND;
        }
        catch (IOException e) 
        { 
        	addErrorNumber(506); 
            lastResult = RESULT_UNKNOWN;
        }
        catch(NullPointerException e)
        {
        	addErrorNumber(507); 
            e.printStackTrace();
        	lastResult = RESULT_NOT_FOUND;
        }
        catch(Exception e)
        {
        	addErrorNumber(508); 
        	lastResult = RESULT_NOT_FOUND;
        }
        
        // Any failure closes all streams, so that the next try starts with a fresh connection.
        closeStreams();
            
        return 0;
    }
    
    /**
     * Stores one chunk and maps the result to lastResult. It first checks that the connection type
     * still matches networkMode, and it deletes the partial archive after a failure.
     */
    private int finishEntry(int index)
    {
        int result = downloadEntry(index);
        
        currentFileName = ((PackEntry) downloadQueue.get(index)).getFileName();
        
        // the connection type changed while downloading
        if ((networkMode == 1 && !isWifiConnected()) || (networkMode == 0 && isWifiConnected()))
        {
            // A switch between wifi and mobile data aborts the download and marks the next attempt
            // as wifi.
            networkMode = 1;
            closeHttpClient();
            lastResult = RESULT_INVALID_FILE;
            return lastResult;
        }
        
        if (result == 0)
        {
            lastResult = RESULT_INVALID_FILE;
        }
        else if (result == 1)
        {
            lastResult = RESULT_OK;
        }
        else if (result == -1)
        {
            // -1 from downloadEntry means chunks remain; this non-zero code keeps updateState from
            // advancing fileIndex.
            lastResult = RESULT_UNZIP_FAILED;
        }
        
        if (lastResult == RESULT_INVALID_FILE)
        {
            try
            {
                PackEntry entry = (PackEntry) downloadQueue.get(index);
                
                // Same path rule as downloadEntry, so that the deleted file is exactly the one
                // that was written.
                String filePath = baseDirSlash + entry.getFolder().replace(".\\\\", "").replace(".\\", "").replace("\\", "/") + "/" + entry.getArchiveName();
                
                File file = new File(filePath);
                
                if (file.exists() && isInsideBaseDir(file))
                {
                    file.delete();
                }
            }
            catch (Exception e)
            {
                addErrorNumber(509);
            }
        }
        
        return lastResult;
    }
    
    private boolean isInsideBaseDir(File file) throws IOException
    {
        // The separator appended to the base stops sibling folders from matching. For example, a
        // file in GloftB3HP2 does not match the base GloftB3HP/.
        String base = new File(baseDirSlash).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
    
    private boolean isResourceOutdated()
    {
        // A missing data folder counts as up to date. Otherwise the stored version must be
        // non-empty and equal to the expected string.
        File mainDir = new File(baseDirSlash);
        
        if (!mainDir.exists())
        {
            return false;
        }
        else
        {   
            String sVer = readResourceVersion();

            return (sVer == null || sVer.length() <= 0 || sVer.compareTo("133") != 0);        
        }                       
    }
    
    /**
     * Reads a big-endian int length from dataStream, recreates pack.info and copies exactly that
     * many bytes in chunks of up to 32 KB. It returns false on any exception; a length of zero
     * writes an empty file and still returns true.
     */
    private boolean receivePackInfo()
    {
    	if(dataStream == null)
    		return false;
    	
        try
        {
        	// get the pack info length
            packLength = dataStream.readInt();
            
            // The old file is removed first, so that no bytes of a longer earlier manifest remain.
            File packInfoFile = new File(packInfoPath);
            
            if(packInfoFile.exists())
            {            	
            	packInfoFile.delete();            	
            }
            
            packInfoFile.createNewFile();
            
            FileOutputStream packInfo = new FileOutputStream(packInfoPath);
            
            try
            {
                int totalRead = 0;
                
                while(totalRead < packLength)
                {
                    int toRead = Math.min(packLength - totalRead, chunkSize);
                  
                    byte data[] = new byte[toRead];
                    
                    dataStream.readFully(data);
                    
                    packInfo.write(data);
                    
                    packInfo.flush();
                    
                    totalRead += toRead;    
                }
            }
            finally
            {
                packInfo.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    private void loadManifest()
    {
    	// Uses a new loader on each call. pendingFiles is cleared before loading, so a parse
    	// failure leaves it null and not stale.
    	deviceKey = Build.MANUFACTURER + Build.MODEL;
    	
    	manifestLoader = null;
    	
    	manifestLoader = new PackManifestLoader(this);
    	    	
        try
        {
        	pendingFiles = null;
        	pendingFiles = manifestLoader.load(packInfoPath);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private static String readResourceVersion() 
    {   
        // The version marker is kept in the app's private data folder, so clearing external
        // storage does not reset it.
        return SUtils.ReadFile("/data/data/com.solsatra.android.GAND.GloftB3HP/prefs/gl_res_ver");
    }
    
    /**
     * Replaces the version marker file, creating its folder when needed; errors are ignored.
     */
    private static void saveResourceVersion(String strVer) 
    {
        try 
        {   
            File packVer = new File("/data/data/com.solsatra.android.GAND.GloftB3HP/prefs/gl_res_ver");
            
            if (!packVer.exists()) 
            {
                new File(packVer.getParent()).mkdirs();
            }
            else
            {
                packVer.delete();
            }
            
            SUtils.WriteFile("/data/data/com.solsatra.android.GAND.GloftB3HP/prefs/gl_res_ver", strVer);
        } 
        catch (Exception e) {}
    }
    
    // Returns 1 when the external storage is neither mounted read-write nor read-only
    private static int checkSDCard() 
    {
        Environment.getExternalStorageDirectory();
        String storageState = Environment.getExternalStorageState();
        
        return (!Environment.MEDIA_MOUNTED.equals(storageState) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) ? 1 : 0;
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        
		// Closes the connection, frees the wifi lock and unregisters both receivers, so that none
		// outlive the activity.
		if(httpClient != null)
    	{
    		httpClient.close();
    		httpClient = null;
    	}
		
		releaseWifiLock();
		
		if(airplaneReceiver != null)
		{
			unregisterReceiver(airplaneReceiver);
			airplaneReceiver = null;
		}
		
		if(wifiReceiver != null)
		{
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		
	    m_sInstance = null;
	    
        assets = null;
		
		// finished is set only when run() starts the game, so leaving any other way ends the
		// process.
		if(finished == false)
		{
			Exit();
		}
    }
    
    private void releaseWifiLock()
    {
    	// The lock reference is cleared after release, so that the download step creates a new
    	// one.
    	if(wifiLock != null) // if we have we need to surrender the lock granted.
		{
		    if(wifiLock.isHeld())
	    	{
	    		wifiLock.release();
	    	}
		    	
		    wifiLock = null;
		}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns false for the volume and camera keys so that the system handles them; all other
        // keys are consumed.
        return keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_CAMERA;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The back key presses the dismissing button of the current screen. On the no-wifi
        // question it does so only in wifi-only mode.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            switch (currentLayout)
            {
                case R.layout.gi_layout_confirm_3g:
                    onButtonClick(R.id.bt_ly_confirm_3g_no);
                    break;
                case R.layout.gi_layout_confirm_update:
                    onButtonClick(R.id.bt_ly_confirm_update_no);
                    break;
                case R.layout.gi_layout_confirm_waiting_for_wifi:
                    onButtonClick(R.id.bt_ly_confirm_waiting_for_wifi_cancel);
                    break;
                case R.layout.gi_layout_download_anytime:
                    onButtonClick(R.id.bt_ly_download_anytime_ok);
                    break;
                case R.layout.gi_layout_download_files:
                case R.layout.gi_layout_download_files_ads:
                    onButtonClick(R.id.bt_ly_download_files_cancel);
                    break;
                case R.layout.gi_layout_download_files_cancel_question:
                    onButtonClick(R.id.bt_ly_download_files_cancel_question_no);
                    break;
                case R.layout.gi_layout_download_files_error:
                    onButtonClick(R.id.bt_ly_download_files_error_no);
                    break;
                case R.layout.gi_layout_download_files_no_wifi_question:
                    if (connectionMode == modeWifiOnly)
                    {
                        onButtonClick(R.id.bt_ly_download_files_no_wifi_question_no);
                    }
                    break;
                case R.layout.gi_layout_download_files_question:
                    onButtonClick(R.id.bt_ly_download_files_question_no);
                    break;
                case R.layout.gi_layout_license_info:
                    onButtonClick(R.id.bt_ly_license_info_ok);
                    break;
                case R.layout.gi_layout_no_data_connection_found:
                    onButtonClick(R.id.bt_ly_no_data_connection_found_no);
                    break;
                case R.layout.gi_layout_retry_update_version:
                    onButtonClick(R.id.bt_ly_retry_update_no);
                    break;
                case R.layout.gi_layout_sd_space_info:
                    onButtonClick(R.id.bt_ly_sd_space_ok);
                    break;
                case R.layout.gi_layout_searching_for_wifi:
                    onButtonClick(R.id.bt_ly_searching_for_wifi_cancel);
                    break;
                case R.layout.gi_layout_success_downloaded:
                    onButtonClick(R.id.bt_ly_success_downloaded_ok);
                    break;
                case R.layout.gi_layout_waiting_for_wifi:
                    onButtonClick(R.id.bt_ly_waiting_for_wifi_cancel);
                    break;
                default:
                    break;
            }
            return true;
        }
        
        return keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_CAMERA;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    	bIsPaused = true;
        // A report dialog left open would otherwise outlive the paused screen.
        dismissErrorDialog();
    }
    
    @Override
    protected void onRestart()
    {
        super.onRestart();
    }
    
    private void dismissErrorDialog()
    {
        if (errorDialog != null)
            errorDialog.cancel();        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        bIsPaused = false;
        
        // Returning from the wifi settings in wifi-only mode starts the download only when wifi is
        // now connected.
        if(connectionMode == modeWifiOnly && wifiResumePending == true)
        {
            if(isWifiConnected() == true)
            {
                setState(stateDownloading);
            }
            wifiResumePending = false;
        }
    }
    
    @Override
    protected void onStart()
    { 
        super.onStart();
        
        if (started != true)
        {
            // Starts the worker once; onStart runs again each time the activity becomes visible.
            started = true;
            assets = getAssets();
            new Thread(this).start();
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
	
	/**
	 * Handles button ids and is also called by onKeyUp for the back key. Each case sets the next
	 * state or changes flags that the worker reads on its next tick.
	 */
	public final void onButtonClick(int id)
	{
		switch(id)
        {	
            case R.id.bt_ly_confirm_3g_no:  
            case R.id.bt_ly_download_files_question_no:
            	setState(stateAnytime);
                break;
                
            case R.id.bt_ly_confirm_update_yes:
            	// Any version other than the expected string makes the next start count the data
            	// as outdated and verify every file.
            	saveResourceVersion("0.0.1");		                
		        setState(stateOpenUpdateUrl); 
            	break;
            	
            case R.id.bt_ly_confirm_update_no:
                setState(stateDone); 
                break;
                
            case R.id.bt_ly_confirm_waiting_for_wifi_retry:
            case R.id.bt_ly_no_data_connection_found_yes:
            case R.id.bt_ly_download_files_no_wifi_question_yes:
                setState(stateWifiSettings);
                break;
                
            case R.id.bt_ly_waiting_for_wifi_cancel:
            	waitingForWifi = false;
            	// fall through
            case R.id.bt_ly_confirm_waiting_for_wifi_cancel:
            case R.id.bt_ly_download_files_error_no:
            case R.id.bt_ly_no_data_connection_found_no: 
            case R.id.bt_ly_searching_for_wifi_cancel:
	            if(httpClient != null)
		    	{
		    		httpClient.close();
		    		httpClient = null;
		    	}
	      
	            // Cancelling keeps the game from starting when the run loop ends.
	            launchGameOnExit = false;
                setState(stateAnytime); 
                break;
                
            case R.id.bt_ly_download_anytime_ok:
            case R.id.bt_ly_license_info_ok:
            case R.id.bt_ly_sd_space_ok:
                if(isCheckFailed(idxOutdated) == true)
                {
                    saveResourceVersion("0.0.1"); // the next start verifies the files again
                }
                // stateDone without a launch ends the run loop, and finish closes the activity
                // right away.
                launchGameOnExit = false;
                setState(stateDone); 
                finish();
                break;
        
            case R.id.bt_ly_download_files_cancel:
		        if(state == stateDownloading)
		        {
		        	// subState 5 has no storing case, so downloading pauses while the cancel
		        	// question is shown.
		        	savedSubState = subState;
		        	
		        	subState = 5;
		        	    		        
		        	setLayout(R.layout.gi_layout_download_files_cancel_question);
		        }
            	break;
		     
            case R.id.bt_ly_download_files_cancel_question_yes:
                setState(stateAnytime);
	    	    try
	    	    {
	    	    	launchGameOnExit = false;
	    	
	    	    	closeStreams();
	    	    	
	    	    	// Removes the half-written archive of the current entry so that the next start
	    	    	// does not treat it as valid.
	    	    	PackEntry entryToDelete = ((PackEntry)downloadQueue.get(fileIndex));
	    	    			
	    	    	String filePath = baseDirSlash + entryToDelete.getFolder().replace(".\\\\", "").replace(".\\", "").replace("\\", "/") + "/" + entryToDelete.getArchiveName();
	        		
	        		File file = new File(filePath);
	        		
	        		if(file.exists() && isInsideBaseDir(file))
	        		{
	        			file.delete();
	        		}
	    	    }
	    	    catch(Exception e){}
            	break;
            
            case R.id.bt_ly_download_files_cancel_question_no:
		        if(state == stateDownloading)
		        {
	        		// Resumes storing from the step that was active when the cancel question
	        		// opened.
	        		subState = savedSubState;
	        		setLayout(R.layout.gi_layout_download_files_ads);
		        }
            	break;
                
            case R.id.bt_ly_download_files_error_yes:
                // Retries from the first entry with all streams closed.
                fileIndex = 0;
                closeStreams(); 

                if(isWifiConnected() == false)
                {
	                addErrorNumber(244);
	                setState(stateNoWifiQuestion);                   
	                break;                           	
                }
                
                setState(stateDownloading);                       
                break;
                
            case R.id.bt_ly_download_files_no_wifi_question_no:
                // Wifi-only mode gives up here; other modes fall through to downloading over
                // mobile data.
                if(connectionMode == modeWifiOnly)
                {
                    setState(stateAnytime);                   
                    break;
                }
                // fall through
            case R.id.bt_ly_confirm_3g_yes:         
            case R.id.bt_ly_confirm_waiting_for_wifi_carrier:
            	// Turns wifi off so that traffic uses mobile data; wifiWeDisabled makes run() turn
            	// it back on before starting the game.
            	if(wifiManager.isWifiEnabled() == true)
            	{
            		wifiManager.setWifiEnabled(false);
            		
            		try
            		{
            			Thread.sleep(50);
            		}
            		catch(Exception e){}
            		
            		wifiWeDisabled = true;
            	}
            	
            	if(isMobileDataAvailable() == true)
        		{
            		networkMode = 0;
            		setState(stateDownloading);                       
        		}
        		else
        		{
        			setState(stateNoDataConnection);
        		}
                break;
                
            case R.id.bt_ly_download_files_question_yes:                
                // A download meant for wifi needs wifi now. A download meant for mobile data fails
                // with code 517 when wifi has appeared, since finishEntry would abort anyway.
                if(networkMode != 0)
                {
                	networkMode = 1;
                	if(isWifiConnected() == false)
                	{
    	                addErrorNumber(245);
    	                setState(stateNoWifiQuestion);                   
    	                break;                		
                	}
                }
                else if(isWifiConnected() == true)
                {
            		networkMode = 1;
            		addErrorNumber(517);
            		setState(stateError);
            		break;
                }
				
                if(downloadStarted == false)
                {
					Tracker.downloadStartTracker(connectionMode, networkMode == 0);
					downloadStarted = true;
                }

                // Creates the data folder and its .nomedia marker before the first archive is
                // written.
                createNoMedia(baseDirSlash);
                
                lastResult = RESULT_OK;
                setState(stateDownloading);
                
                // Shows the progress screen; setState gives stateDownloading no layout of its own.
                setLayout(R.layout.gi_layout_download_files_ads);
                break;

            case R.id.bt_ly_retry_update_yes:            
		        setState(stateSearchUpdate); 
		        break;
		        
            case R.id.bt_ly_retry_update_no:
                lastResult = RESULT_OK;
                setState(stateDone); 
                break;
                
            case R.id.bt_ly_success_downloaded_ok:
            	// Success asks to start the game, which first passes through the version check in
            	// setState.
            	launchGameOnExit = true;
                lastResult = RESULT_OK;
                setState(stateDone); 
                break;
                
            case R.id.bt_ly_waiting_for_wifi_ok:
                // The user goes on elsewhere while the wifi receiver keeps waiting.
                moveTaskToBack(true);
                break;
                
            default:
                break;
        } 
	}
    
	/**
	 * Moves the current error list into m_prevErrorMessage and starts an empty one.
	 */
	private static void clearErrorHistory()
	{
	   m_prevErrorMessage = m_errorMessage;     
		// the errors so far stay for the report that a long press on the logo shows
		m_errorMessage = "";
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// The logo accepts touches only when earlier errors exist and a screen that keeps them is
		// shown.
		if(m_prevErrorMessage != "" && (state == stateLicense || state == stateError || state == stateNoWifiQuestion || state == stateReserved31))
		{
			// The logo bounds are measured once, on the first touch that reaches this point.
			if(logoBottom == 0 && logoRight == 0)
			{
				ImageView logoImageView = (ImageView)findViewById(R.id.LogoImage);
				
				if(logoImageView != null)
				{
					logoBottom = logoImageView.getHeight() + logoImageView.getTop();
					logoRight = logoImageView.getWidth() + logoImageView.getLeft();
				}
			}
			
			if(event.getX() < logoRight && event.getY() < logoBottom)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						touchDownTime = System.currentTimeMillis();
						longPressPending = true;
						dismissErrorDialog();
						break;
						
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_MOVE:
						// A press counts as long when a move or release comes more than
						// m_delayTime after touch-down; the report is built only once per press.
						if(longPressPending && System.currentTimeMillis() - touchDownTime > m_delayTime)
						{
							longPressPending = false;
							
							errorDialog = new AlertDialog.Builder(this).setNeutralButton("Close", null).create();
							
							String connMode;
							
	                        // Maps the connection mode to a report digit. For example, wifi-only
	                        // gives the configuration string 100011-00-1302.
	                        switch (connectionMode)
	                        {
	                            case modeWifi3g:
	                                connMode = "2";
	                                break;
	                        
	                            case modeWifiOnly:
	                                connMode = "1";
	                                break;
	                                
	                            case modeOrange:
	                                connMode = "3";
	                                break;
	                        
	                            default:
	                                connMode = "0";
	                                break;
	                        }
	                        
	                        String downloadStatus = "";
	                        
	                        downloadStatus += "1";
	                        downloadStatus += "0";
	                        downloadStatus += "0";
	                        downloadStatus += "0";
	                        downloadStatus += "1";
	                        downloadStatus += connMode;
	                        downloadStatus += "-00";
	                        downloadStatus += "-1302";
							
		                    errorDialog.setMessage("Device: " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE 
		                    		+ "\nGame: " + getString(R.string.app_name) + " " + 1 + "." + 3 + "." + 9 
		                    		+ "\nConfiguration: " + downloadStatus
		                    		+ "\nError:" + m_prevErrorMessage);
						    					    	
		                    errorDialog.setTitle("Installer version 3.2");
		                    errorDialog.show();
						}
						break;
						
					default:
						break;
				} 	
				
				return true;		
			}
		}
		
		return false;   	
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Resetting the wait start makes the wifi timeout count from the latest focus change.
		windowFocused = hasFocus;
		
		s_isPauseGame = !hasFocus;
		
		wifiWaitStart = System.currentTimeMillis();
	}
	
	/**
	 * Chooses the wifi policy. A WIFI_MODE value in the QA config takes precedence; otherwise a
	 * server request is polled every 50 ms until it finishes. A missing reply, an error or an
	 * unknown answer gives wifi-only.
	 */
	private int detectConnectionMode()
	{
		int connectionMode;
		String qaPath = baseDirSlash + "qaTestingConfigs.txt"; // configFile name in the saveLocation of the game
	    String qaSettings = SUtils.getOverriddenSetting(qaPath, "WIFI_MODE");
	    
	    if (qaSettings != null)
	    {
	    	if(qaSettings.equals("WIFI_ONLY") || qaSettings.equals("TRUE"))
	    	{
	    		return modeWifiOnly;
	    	}
	    	else if(qaSettings.equals("WIFI_3G") || qaSettings.equals("FALSE"))
	    	{
	    		return modeWifi3g;
	    	}
	    	else if(qaSettings.equals("WIFI_3G_ORANGE_IL"))
	    	{
	    		return modeOrange;
	    	}
	    }
	    
    	device = new Device();
    	player = new XPlayer(device);

        player.sendWifiModeRequest();
        
        while(!player.isWifiModeRequestDone())
        {
            try
            {
                Thread.sleep(50);
            }
            catch(Exception e)
            {}
        }
        
        if (XPlayer.getWHTTP().lastResponse == null) 
        {
            connectionMode = modeWifiOnly;
        }
        else
        {
            // Here we've got a reply.  Check for an error.
            if (XPlayer.getLastErrorCode() == 0)
            {
                // Operation was successful, check the response now.
                if(XPlayer.getWHTTP().lastResponse.equals("WIFI_ONLY")) 
                {
                    connectionMode = modeWifiOnly;
                }
                else if(XPlayer.getWHTTP().lastResponse.equals("WIFI_3G"))
                {
                    connectionMode = modeWifi3g;
                }
                else if(XPlayer.getWHTTP().lastResponse.equals("WIFI_3G_ORANGE_IL"))
                {
                    connectionMode = modeOrange;
                }
                else
                {
                    connectionMode = modeWifiOnly;
                }
            }
            // on a failed request fall back to wifi only
            else
            {
                connectionMode = modeWifiOnly;
            }
        }
                
        return connectionMode;
	}
	
	/**
	 * Chooses the link by device class alone, with PVRT as the fallback.
	 */
	private void selectPlatformUrl()
	{
	    if(deviceClassifier.isDxtDevice(Build.MANUFACTURER, Build.MODEL))
	    {
	        platformUrl = readPlatformLink(2); // DXT
	    }
	    else if(deviceClassifier.isAtcDevice(Build.MANUFACTURER, Build.MODEL))
	    {
	        platformUrl = readPlatformLink(1); // ATC
	    }
	    else 
        {
            platformUrl = readPlatformLink(0); // use PVRT as platform url
        }
	}
	
	/**
	 * Creates the folder when it is missing and adds an empty .nomedia file, which Android's media
	 * scanner uses to skip a folder. A null folder or any error is ignored.
	 */
	private static void createNoMedia(String desiredFolder)
	{
		try
		{
            if(desiredFolder != null)
            {
            	try
            	{
	                File noIndex = null;
	                File pathFile = new File(desiredFolder);
	                
	                if(!pathFile.exists())
					{
						pathFile.mkdirs();
					}
	                
	            	noIndex = new File(desiredFolder + "/" + ".nomedia");
	            	
	                if(!noIndex.exists())
	                {
	                    noIndex.createNewFile();
	                }
            	}
            	catch(Exception e) {}
            }
        }
        catch (Exception e)
        {}
    }
	
    private static String GetUrl(String response) 
    {
        // Keeps the text from the first "http" onward; without that text substring throws, and the
        // caller's catch handles it.
        return response.substring(response.indexOf("http"));
    }
    
    private static String GetCurrentVersion(String versionKey)
    {
        // Returned unchanged when the reply lacks the expected markers.
        String version = "3.1.4";
        try
        {
            // Takes the text between VERSION_AVAILABLE and DOWNLOAD_URL and keeps its characters 2
            // to 6. For example, ": 1.3.9 " becomes "1.3.9".
            String temp = versionKey.split("DOWNLOAD_URL")[0];            
            temp = temp.split("VERSION_AVAILABLE")[1];
            version = temp.substring(2, 7); 
        }
        catch (Exception e)
        {
        }
        
        return version;
    }
    
    private boolean writeInstallTime()
    {
        // Writes the current time in seconds followed by a slash, for example "123/", which
        // split("/") turns back into one part.
        String installTime = String.format("%d/", Long.valueOf(System.currentTimeMillis() / 1000L));
        SUtils.WriteFile(baseDirSlash + "InsTime", installTime);
        return true;
    }
    
    /**
     * Runs the update flow. The first pass decides whether a check is due, the next sends the
     * request, the wait state compares versions, and the open state launches the browser. Confirm,
     * retry and updated states have no case and wait for a button.
     */
    private void handleUpdateCheck()
    {
    	switch(state)
    	{
    		case stateVersionCheck:
    		{
    			if(platformUrl == "")
    			{
    				selectPlatformUrl();
    			}
    			
		        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		        stat.getBlockSize();
		        stat.getAvailableBlocks();
		    	
			    if (launchGameOnExit == true && versionChecked == false && playerStarted == false)
				{
			        boolean checkForUpdates;
			        // The first run only records the install time; later runs check for an update
			        // only when at least 604800 seconds have passed since the recorded time.
			        if (new File(baseDirSlash + "InsTime").exists() == false)
			        {
			        	writeInstallTime();
			        	checkForUpdates = false;
			        }
			        else
			        {
		                String[] split = (SUtils.ReadFile(baseDirSlash + "InsTime")).split("/");
		                long installTime = Long.parseLong(split[0]);
		                long currentTime = System.currentTimeMillis() / 1000L;
		                
			            if(split.length > 2)
			            {
			            	writeInstallTime();
			            	checkForUpdates = false;
			            }
			            else if ((currentTime - installTime) >= 604800L) // one week in seconds
	                    {
	                        writeInstallTime();
	                        checkForUpdates = true;
	                    }
			            else
			            {
			            	checkForUpdates = false;
			            }
			        }
			        
		            if (checkForUpdates)
		            {
		            	// Keeps finished false during the network check so that onDestroy still
		            	// ends the process if the user leaves.
		            	finished = false;
		            	
		            	device = new Device();
		            	player = new XPlayer(device);
		            	playerStarted = true;
		            	
		                setState(stateSearchUpdate);		                
		            }
		            else
		            {
		            	setState(stateDone);
		            }
		    	}
			    else
			    {
			    	setState(stateDone);       
			    }
		    	
			    versionChecked = true;    
	        	break;
    		}
	        	
    		case stateSearchUpdate:
    		{
    			// The request sends the serial key from the raw resource as the key parameter.
    			String request = "key="
    					   + SUtils.ReadFile(R.raw.serialkey);
    					
				player.sendRequest("http://confirmation.vendor.example/partners/android/update_check.php", request);
            
	            setState(stateUpdateWait);
    			break;
    		}
    			
    		case stateUpdateWait:
    		{
    			// Blocks this worker thread, polling every 50 ms, until the request completes.
    			while (player.isRequestDone() == false) 
                {
                    try 
                    {
                        Thread.sleep(50);
                    } 
                    catch (Exception e) {}
                }
    			
                if (player.response != null) 
                {
                    // A reply reporting no live release counts as up to date.
                    if (player.response.contains("Error: No live release"))
                    {
    			        setState(stateUpdated);
    			        break;
                    }
                    
                	String localVersion = "";
                    String onlineVersion;

                    try
                    {
                    	localVersion = SUtils.ReadFile(R.raw.infoversion);
                		onlineVersion = GetCurrentVersion(player.response);
                    }
                    catch(Exception e)
                    {
                    	// A read failure clears playerStarted, so the closing check below ends the
                    	// flow in stateDone.
                    	playerStarted = false;
                    	onlineVersion = "";
                    }
                    
                    if (localVersion.compareTo(onlineVersion) == 0)
                    {
			            setState(stateUpdated);
                    }
                    else
                    {
                    	setState(stateConfirmUpdate);
                    }		                            
                }
                else
                {
                	setState(stateRetryUpdate);
                }
                break;
    		}
		        
	        case stateOpenUpdateUrl:
	        {
	        	try
	        	{
	        		// Opens the link found in the reply in a browser; when that fails the game
	        		// still launches, because launchGameOnExit stays set.
	        		String url = GetUrl(player.response);
	        	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			        startActivity(intent);    
			        
			        launchGameOnExit = false;
	        	}
	        	catch (Exception e) 
                {}
	        	
	            setState(stateDone);
	    		break;
	        }
	        
	        default:
	        	break;
    	}
    
        // When no update request started, every pass ends in stateDone, and that request passes
        // straight through since versionChecked is already true.
        if(playerStarted == false)
        {
            setState(stateDone);
        }
    }
    
    private void refreshProgress()
    {
        // Progress is posted for verification and for storing in subState 4, but not while the
        // cancel question is open or the activity is paused.
        if ((state == stateDownloading || state == stateVerifying) && subState != 5
                && (state != stateDownloading || subState == 4) && !bIsPaused)
        {
            runOnUiThread(new ProgressRefreshRunnable(this));
        }
    }
    
    public final ArrayList getLayoutViews()
    {
    	return layoutViews;
    }
    
    public final String formatString(int resId, String key, String value)
    {
    	// Replaces the given placeholder, or {SIZE} when the key is null, in the string resource.
    	return getString(resId).replace(key == null ? "{SIZE}" : key, value);
    }
    
    /**
     * Worker loop that ticks updateState every 20 ms until stateDone or finished. When the loop
     * ends with RESULT_OK and a launch planned, it restores the wifi state, waits for focus and
     * starts the game; it always finishes the activity afterwards.
     */
    @Override
    public void run() 
    {        
        // Prepares a Looper for this worker thread before any work starts on it.
        Looper.prepare();
        
        state = stateStart;
        subState = 0;
        lastResult = RESULT_OK;
        launchGameOnExit = true;
        downloadStarted = false;

        // add the number format
        numberFormat = new DecimalFormat("#,##0.00");
        
        while(state != stateDone && finished != true) 
        {         
        	loopIdle = false;
                   
        	// While paused, only verification and downloading in subState 4 or 7 keep ticking;
        	// every other state sleeps 50 ms per turn.
        	if(bIsPaused == false || (state == stateDownloading || state == stateVerifying) && (state != stateDownloading || subState == 7 || subState == 4))
        	{
	            updateState();
	            
	    		try 
	            {
	                Thread.sleep(20);
	            } catch (Exception e) {}
	            
            	loopIdle = true;
        	}
        	else
        	{
        		try 
	            {
	                Thread.sleep(50);
	            } catch (Exception e) {}		                	
        	}  
        }
        
        if (lastResult == RESULT_OK && launchGameOnExit == true)
        {
        	// Puts wifi back the way the user had it before the installer changed it.
        	if(wifiWeEnabled)
        	{
        		wifiManager.setWifiEnabled(false);
        	}
        	else if(wifiWeDisabled)
        	{
        		wifiManager.setWifiEnabled(true);
        	}
            
            createNoMedia(baseDirSlash);
            sbStarted = true; 
            finished = true;
           
            Intent i = new Intent();
            i.setClassName(this.getPackageName(), gameClassName);

            // Polls every 100 ms and starts the game only after the window has focus again.
            while(s_isPauseGame)
            {
            	try
            	{
            		Thread.sleep(100);
            	}
            	catch(Exception e){}
            }
            
            startActivity(i);
       }       
       finish();
    }
}
