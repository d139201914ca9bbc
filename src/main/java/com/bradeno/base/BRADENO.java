/*
 * Runs the game's SDL-based activity and ties it to Google Play Games sign-in, achievements,
 * leaderboards and snapshot cloud saves, along with expansion-file checks and a local queue of
 * offline progress. Static entry points take the activity from getContext() and post their work to
 * the UI thread, and results go back to the game through the native methods. A cloud save starts
 * in WriteCloudSaveInternal, which zips the files and takes their MD5. WriteSaveToSnapshots then
 * spreads the archive over numbered snapshots, and a successful write leads into
 * LoadCloudSaveInternal. Scores and achievements made while signed out collect in mGameProgress,
 * are encrypted into progress.bin, and are uploaded by onSignInSucceeded. onCreate has to run
 * first, because it adds the login fragment and builds the cipher that later calls depend on.
 */
package com.bradeno.base;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bradeno.base.amazongames.AchievementReporter;
import com.bradeno.base.amazongames.AmazonGamesManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.libsdl.app.SDLActivity;

public class BRADENO  extends SDLActivity implements GameCircleFragmentListener, GameHelperSignInListener, GooglePlayFragmentListener
{
	/** A tag for logging. */
	public static final String TAG = "BRADENO";
	/**
	 * Set by every resolveInputFocus call and passed back in by onResume, so a resume restores the
	 * focus state chosen last.
	 */
	protected static boolean loginButtonStatus = true;
	/**
	 * Set true by onSignInSucceeded and false by onSignInFailed. resolveInputFocus reads it to
	 * enable the fragment buttons and to pick which button gets focus.
	 */
	protected static boolean isGpsSignedIn = false;
	/** Request code sent with the intent to start the {@link DownloaderActivity}. */
	public static final int REQUEST_CODE_DOWNLOADER = 1;
	public static final String FILE_XAPK = "xapk";
	public static final String KEY_MAIN_OBB_FILE = "main.obb.file";
	public static final String KEY_PATCH_OBB_FILE = "patch.obb.file";
	public static final String KEY_MAIN_OBB_ETAG = "main.obb.etag";
	public static final String KEY_PATCH_OBB_ETAG = "patch.obb.etag";
	/**
	 * Preference file and key where onSignInSucceeded stores the connect-on-start flag and
	 * determineConnectOnStart reads it back, falling back to false when nothing was stored.
	 */
	public static final String FILE_GOOGLE_PLAY = "google_play";
	public static final String KEY_CONNECT_ON_START = "connect_on_start";
	/**
	 * Private app file that holds the encrypted GameProgress. saveProgress writes it, loadProgress
	 * reads it, and onSignInSucceeded deletes it once the queued progress is uploaded.
	 */
	public static final String FILE_PROGRESS = "progress.bin";
	public static final String KEY_PAUSE = "pause";
	/**
	 * Full paths filled in by setupOBB and handed to native code through mainObbFileName and
	 * patchObbFileName. They stay null until setupOBB runs.
	 */
	public static String MAIN_OBB_FILE = null;
	public static String PATCH_OBB_FILE = null;

    /**
     * When true, setupOBB skips the existence and size checks and never starts DownloaderActivity.
     */
    public static boolean SIDE_LOAD_OBBS_ONLY = false;

	// Activity constants
	/** Request code sent with the intent to show the achievements. */
	public static final int REQUEST_CODE_ACHIEVEMENTS = 2;
	/**
	 * Leaderboard results are accepted and ignored in onActivityResult, whereas achievement
	 * results tell native code that the popup closed.
	 */
	public static final int REQUEST_CODE_LEADERBOARDS = 3;

    public static final String CLOUD_TAG = "ASYPER_CLOUD";

    private final int SNAPSHOT_OPEN_TIMEOUT = 10; ///< the number of Seconds to give when waiting for a snapshot
    private final int MAX_SNAPSHOT_RESOLVE_RETRIES = 5; ///< the number of tries to resolve conflicts on snapshots
    /**
     * 3145728 bytes is 3 × 1024 × 1024. Each snapshot holds an 18-byte header plus at most 3145710
     * data bytes, so a full snapshot is exactly this size.
     */
    private final int MAX_BYTE_PER_SNAPSHOT = 3145728; ///< it has to be into 3MB jar cells

    /**
     * Header layout written by WriteSnapshot: byte 0 holds the snapshot count, byte 1 the MD5
     * length, bytes 2 to 17 the MD5 of the whole archive, and the archive chunk starts at byte 18.
     */
    private final int SNAPSHOT_COUNT_BYTE_POS = 0; ///< stores needed snapshot count - 1-255 max
    private final int MD5_BYTE_POS = 2; ///< the start byte position of the Md5 data into a snapshot
    private final int SAVE_DATA_BYTE_POS = 18; ///< the data start position is after the md5

    private final int MD5_BYTE_LENGTH = 16; ///< we have to store the ongoing md5 too, for fast checking and ensuring consistency
    private final String CLOUD_EXTRACT_PATH = "cloud_temp"; ///< use temp folder to move save file previous to going out into the actual spot

    /**
     * OpenSnapshots appends the index, so slot 0 is named com_bradeno_app_cloudsave_0.
     * setSnapshotBaseName replaces the prefix for every later open.
     */
    static String SNAPSHOT_BASE_NAME = "com_bradeno_app_cloudsave_"; ///< this will be appended with index number

    static String CLOUD_SAVE_PATH = "saves/cloud";
    /**
     * Fixed 16-byte IV for AES/CBC. saveProgress and loadProgress both initialise the cipher with
     * it and the signature-derived key, so changing it leaves an existing progress.bin unreadable.
     */
    private static final byte[] IV = new byte[] { (byte) 0xf9, 0x44, (byte) 0x87, (byte) 0x94, (byte) 0xa5, 0x5a, (byte) 0xe6, (byte) 0xbc, 0x3f, 0x78, (byte) 0xdf, (byte) 0xd0, 0x65, 0x4f, 0x42, (byte) 0x96 };
	/**
	 * Scores and achievements collected while signed out. The object is loaded from progress.bin
	 * in onCreate, created on first offline use, and set back to null once uploaded.
	 */
	GameProgress mGameProgress = null;
	private GooglePlayLoginFragment mGooglePlayFragment;
	private GameCircleLoginFragment mGameCircleFragment;

	public GameHelper mGameHelper = null;
    private IntentFilter mIFilter;
    private BroadcastReceiver mReceiver = null;

	/** Fields for touch screen detection */
	protected boolean mTouchScreen = false;

    /**
     * Set false at the start of onPause and true at the start of onResume. Being atomic, it can be
     * read from threads other than the UI thread.
     */
    public AtomicBoolean isResumed = new AtomicBoolean(false);
    public AtomicInteger threadCount = new AtomicInteger();

	// Cipher specs for the stored game progress
	private SecretKeySpec mSecretKeySpec = null;
	/**
	 * Built in onCreate together with mSecretKeySpec and mCipher. All three stay null if onCreate
	 * returns before reaching them, for example when the package reports no signatures.
	 */
	private IvParameterSpec mIvParameterSpec = null;
	private Cipher mCipher = null;
	private Context mBradenoContext;
	public AchievementReporter mGameCircle = null;

	static {
		// Runs once at class initialisation, so the libraries are loaded before onCreate calls
		// nativeCreateMutex.
		System.loadLibrary("c++_shared");
		System.loadLibrary("ObbVfs");
	}

	public native void nativeOnSynchCloudSaveOver(String type, String statusCode);

	public native void nativeOnSynchCloudSaveFailed();

	public native void nativeCloudSaveService();

	public native void nativeCloudSynchRemoveTempFolder(String aTempPath);

	public native void nativeCloudSynchMoveFile(String fromPath, String toPath);

	/**
	 * Space left for archive data in one snapshot: with a 16-byte MD5 it is 3145728 − 16 − 2 =
	 * 3145710, which fits the 18 header bytes marked by SAVE_DATA_BYTE_POS.
	 */
	private int ResolvePossibleDataLengthPerSnapshot(int aMd5Length, int aDataLength){
		return MAX_BYTE_PER_SNAPSHOT - aMd5Length - MD5_BYTE_POS;
	}

	/**
	 * Returns 0 when the lookup throws, so callers such as onBackPressed pass 0 to findViewById
	 * instead of failing here.
	 */
	protected int ProxyID(String type, String name) {
        int pId = 0;
        try
        { pId = BradenoApplication.resourceLookup.getResourceId(type, name); }
        catch (Exception e)
        { }

        return pId;
    }

    KeyguardManager myKM;
	/**
	 * The order of steps matters. The login fragment is added before anything calls
	 * isGameServiceFragmentVisible, and the cipher is built before loadProgress. An early return,
	 * caused by missing signatures or an unavailable algorithm, also skips registering the screen
	 * receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		/** initialize variables for touch screen detection */
		FeatureInfo[] arrFeatures = this.getPackageManager().getSystemAvailableFeatures();
	    // Any feature whose name starts with android.hardware.touchscreen counts, e.g.
	    // android.hardware.touchscreen.multitouch. The first match ends the loop, and
	    // HasTouchScreen later reports the result.
	    for (FeatureInfo featureInfo : arrFeatures) {
	      if (featureInfo != null && featureInfo.name != null && featureInfo.name.startsWith("android.hardware.touchscreen"))
	      {
	    	  mTouchScreen = true;
	    	  break;
	      }
	    }

		AddGooglePlayFragment();
		mBradenoContext = this;
        myKM = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        nativeCreateMutex();

        try {
			final PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			if(packageInfo.signatures.length == 0) return;

			// The AES-128 key is the first 16 of the 20 SHA-1 bytes of the first signing
			// certificate, so progress.bin decrypts only under builds signed with that
			// certificate.
			byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA1").digest(packageInfo.signatures[0].toByteArray()), 16);
			mSecretKeySpec = new SecretKeySpec(keyBytes, "AES");
			mIvParameterSpec = new IvParameterSpec(IV);
			mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			loadProgress();
		}
		catch (PackageManager.NameNotFoundException e){ return; }
		catch (NoSuchAlgorithmException e){ return; }
		catch (NoSuchPaddingException e){ return; }

        // Screen-on and screen-off broadcasts go to ScreenStateReceiver, which is given a
        // ThreadLauncher for this activity before it is registered.
        mIFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        mIFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mReceiver = new ScreenStateReceiver();
        ScreenStateReceiver.setThreadLauncher(new ThreadLauncher(this));
	    registerReceiver(mReceiver, mIFilter);
	}


	@Override
	public void onDestroy(){
		// mReceiver is set just before registration in onCreate and cleared here, so an early
		// return from onCreate leaves nothing to unregister.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	    // Native shutdown runs after the receiver is gone and before the framework's own teardown.
	    nativeExitApplication();
	    super.onDestroy();
	}

	public native void nativeSoundOn();
	public native void nativeSoundOff();
	public native void nativeQuitOk();
	public native void nativePopupClosed();
	public native void nativeExitApplication();
	public native void nativeSignIn();
	public native void nativeSignOut();
	public native void nativeCreateMutex();
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void mainObbFileName(String fn);
	public native void patchObbFileName(String fn);

	/**
	 * Maps the device locale's language code to an index: en 0, fr 1, it 2, de 3, es 4, and any
	 * other code, such as pt, 5.
	 */
	public static int getCurrentLanguage(){
		String aLanguage = ((BRADENO)getContext()).getResources().getConfiguration().locale.getLanguage();
		if(aLanguage.equals("en")) return 0;
		else if(aLanguage.equals("fr")) return 1;
		else if(aLanguage.equals("it")) return 2;
		else if(aLanguage.equals("de")) return 3;
		else if(aLanguage.equals("es")) return 4;
		else return 5;
	}

	/**
	 * Returns false, so every isAmazon check in this class takes the Google Play branch and the
	 * GPLA_TAG fragment.
	 */
	public static boolean isAmazon(){
		return false;
	}
	
    /**
     * Hides the quit popup, returns focus to sdl_layout and tells native code the popup closed. If
     * a lookup throws, the view changes are skipped but nativePopupClosed still runs.
     */
    public void onBlockerClicked(View view)
    {
    	playGuiClick();
    	try
    	{
	     findViewById(BradenoApplication.resourceLookup.getResourceId("id", "quit_popup")).setVisibility(View.GONE);
	     ((BRADENO)getContext()).findViewById(BradenoApplication.resourceLookup.getResourceId("id", "sdl_layout")).requestFocus();
    	}
	    catch (Exception e) { }
	    nativePopupClosed();
    }
    
    /**
     * Does the same as onBlockerClicked, so tapping outside the quit popup and pressing cancel
     * behave alike.
     */
    public void onCancelClicked(View view)
    {
       	playGuiClick();
       	try
       	{
		    findViewById(BradenoApplication.resourceLookup.getResourceId("id", "quit_popup")).setVisibility(View.GONE);
	        ((BRADENO)getContext()).findViewById(BradenoApplication.resourceLookup.getResourceId("id", "sdl_layout")).requestFocus();
       	}
	    catch (Exception e) { }
	    nativePopupClosed();
    }

    /**
     * Same pattern as the quit popup, applied to gc_unavailable_popup.
     */
    public void onGcOkClicked(View view)
    {
       	playGuiClick();
       	try
       	{
		    findViewById(BradenoApplication.resourceLookup.getResourceId("id", "gc_unavailable_popup")).setVisibility(View.GONE);
	        ((BRADENO)getContext()).findViewById(BradenoApplication.resourceLookup.getResourceId("id", "sdl_layout")).requestFocus();
       	}
	    catch (Exception e) { }
	    nativePopupClosed();
    }

    /**
     * Only plays the click and calls nativeQuitOk. The popup is not hidden here.
     */
    public void onOkClicked(View view)
    {
		playGuiClick();
		nativeQuitOk();
   	}

	/**
	 * With neither the quit popup nor the game service fragment showing, back goes to the default
	 * handler. With the fragment showing, the fragment is dismissed. With only the quit popup
	 * showing, the press is consumed and nothing happens.
	 */
	@Override
    public void onBackPressed()
	{
	    boolean fragmentVisible = isGameServiceFragmentVisible();
		boolean quitPopupVisible = findViewById(ProxyID("id", "quit_popup")).getVisibility() != View.GONE;

		if(!quitPopupVisible && !fragmentVisible) super.onBackPressed();
	    else if(fragmentVisible)
	    {
            if (!isAmazon())
                googlePlayFragmentDismiss();
		    else
                gameCircleFragmentDismiss();
		}
    }

	/**
	 * Downloader results decide whether the game continues: RESULT_OK moves on to connect-on-start
	 * setup, and any other result finishes the activity. Achievement results tell native code the
	 * popup closed. All other request codes reach the GameHelper resolution flow, which acts only
	 * on GameHelper.RC_RESOLVE while connecting is set.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode)
        {
	        case REQUEST_CODE_DOWNLOADER:
	            switch (resultCode)
	            {
	                case RESULT_OK:
	                    determineConnectOnStart();
	                    return;
		            default:
			            finish();
			            return;
	            }

			case REQUEST_CODE_ACHIEVEMENTS:
                nativePopupClosed();
                break;

			case REQUEST_CODE_LEADERBOARDS:
                break;

	        default:
	            mGameHelper.logDebug("onActivityResult: req=" + (requestCode == GameHelper.RC_RESOLVE ? "RC_RESOLVE" : String.valueOf(requestCode))
	                    + ", resp=" + GameHelperUtils.activityResponseCodeToString(resultCode));
	            // Only the resolution request code is handled here; any other code is ignored.
	            if (requestCode != GameHelper.RC_RESOLVE) {
	                mGameHelper.logDebug("onActivityResult: request code not meant for us. Ignoring.");
	                break;
	            }
	            // Cleared before the connecting check, so even a result that is ignored ends the
	            // wait for a resolution.
	            mGameHelper.expectingResolution = false;
	            if (!mGameHelper.connecting) {
	                mGameHelper.logDebug("onActivityResult: ignoring because we are not connecting.");
	                break;
	            }
	            if (resultCode == RESULT_OK) {
	                mGameHelper.logDebug("onAR: Resolution was RESULT_OK, so connecting current client again.");
	                mGameHelper.connect();
	                break;
	            }
	            // Handled the same way as RESULT_OK: both call connect again.
	            if (resultCode == 10001) {
	                mGameHelper.logDebug("onAR: Resolution was RECONNECT_REQUIRED, so reconnecting.");
	                mGameHelper.connect();
	                break;
	            }
	            // A cancelled resolution clears the sign-in flags, connectOnStart included. It
	            // then raises the stored cancellation count by one (a stored 2 becomes 3) and
	            // reports failure through notifyListener(false).
	            if (resultCode == RESULT_CANCELED) {
	                mGameHelper.logDebug("onAR: Got a cancellation result, so disconnecting.");
	                mGameHelper.signInCancelled = true;
	                mGameHelper.connectOnStart = false;
	                mGameHelper.userInitiatedSignIn = false;
	                mGameHelper.signInFailureReason = null;
	                mGameHelper.connecting = false;
	                mGameHelper.apiClient.c();
	                int previousCancellations = mGameHelper.getSignInCancellations();
	                int cancellations = mGameHelper.getSignInCancellations();
	                // Written with commit, which is synchronous, so the new count is on disk
	                // before the listener is notified.
	                SharedPreferences.Editor editor = mGameHelper.context.getSharedPreferences("GAMEHELPER_SHARED_PREFS", MODE_PRIVATE).edit();
	                editor.putInt("KEY_SIGN_IN_CANCELLATIONS", cancellations + 1);
	                editor.commit();
	                mGameHelper.logDebug("onAR: # of cancellations " + previousCancellations + " --> " + (cancellations + 1)
	                        + ", max " + mGameHelper.maxAutoSignInAttempts);
	                mGameHelper.notifyListener(false);
	                break;
	            }
	            mGameHelper.logDebug("onAR: responseCode=" + GameHelperUtils.activityResponseCodeToString(resultCode) + ", so giving up.");
	            // Any other result code ends the attempt through giveUp, carrying that code.
	            mGameHelper.giveUp(new SignInFailureReason(mGameHelper.connectionResult.c(), resultCode));
	            break;
        }
    }


    /**
     * Like the other static entry points here, it takes the activity from getContext() and posts a
     * runnable with runOnUiThread, so it can be called from any thread.
     */
    public static void openAchievements()
    {
        BRADENO bradeno = ((BRADENO)SDLActivity.getContext());
        bradeno.runOnUiThread(new LaunchGamesRunnable(bradeno));
    }

    /**
	 * Sign in to Google Play Services
	 */
    public static void loginGooglePlay()
    {
        BRADENO bradeno = ((BRADENO)SDLActivity.getContext());
        bradeno.runOnUiThread(new LoginGooglePlayRunnable(bradeno));
    }

    /**
	 * Sign out of Google Play Services
	 */
    public static void signOutGooglePlay()
    {
        BRADENO bradeno = ((BRADENO)SDLActivity.getContext());
        bradeno.runOnUiThread(new SignOutRunnable(bradeno));
    }

    public void SynchCloudSaveOver(String aFolderToCreate, String aStatusCode) {
        nativeOnSynchCloudSaveOver(aFolderToCreate, aStatusCode);
    }

    /**
     * Static cloud-save wrappers. WriteCloudSave zips a whole directory, and
     * WriteMultiFileCloudSave takes a ';'-separated list of files.
     */
    public static void SynchCloudSave() {
        ((BRADENO) getContext()).LoadCloudSaveInternal();
    }

    public static void WriteCloudSave(String aPath, String aDescription, long aPlayedTime) {
        ((BRADENO) getContext()).WriteCloudSaveInternal(aPath, true, aDescription, aPlayedTime);
    }

    public static void WriteMultiFileCloudSave(String aPaths, String aDescription, long aPlayedTime) {
        ((BRADENO) getContext()).WriteCloudSaveInternal(aPaths, false, aDescription, aPlayedTime);
    }

    /**
     * Called directly, and again after every successful write, so the game reloads what was just
     * stored in the snapshots.
     */
    public void LoadCloudSaveInternal() {
        new LoadCloudSaveTask(this).execute();
    }

    // aIsDirectory: aPath is a directory to zip, otherwise a ';' separated list of files
    public void WriteCloudSaveInternal(String aPath, boolean aIsDirectory, String aDescription, long aPlayedTime) {
        // Example: a 7000000-byte archive with a 16-byte MD5 gets 3145710 bytes per snapshot, so
        // ceil(7000000 / 3145710) = 3 snapshots. A null archive, which results when any file fails
        // to read, is reported to native code as a failure.
        byte[] zippedData;
        if (aIsDirectory) {
            zippedData = ZipDirectoryToByteArray(aPath);
        } else {
            // An empty segment, as in a;;b, becomes an empty path that fails to open and fails the
            // whole archive. A trailing separator adds nothing, because split drops trailing empty
            // strings.
            String[] paths = aPath.split(";");
            List<String> fileList = new ArrayList<>();
            for (String path : paths) {
                fileList.add(path);
            }
            zippedData = ZipFilesToByteArray(fileList, null);
        }
        if (zippedData != null) {
            byte[] md5 = GenerateMD5(zippedData);
            if (md5 != null) {
                int availableLength = ResolvePossibleDataLengthPerSnapshot(md5.length, zippedData.length);
                int snapshotCount = (int) Math.ceil((double) zippedData.length / availableLength);
                if (WriteSaveToSnapshots(snapshotCount, availableLength, md5, zippedData, aDescription, aPlayedTime)) {
                    LoadCloudSaveInternal();
                }
            }
        } else {
            nativeOnSynchCloudSaveFailed();
        }
    }

    /**
     * Opens snapshots 0 to count − 1 by name, then writes them from the highest index down. A
     * failure partway through therefore leaves the higher snapshots already committed while the
     * lower ones are passed to CloseSnapshots.
     */
    private boolean WriteSaveToSnapshots(int aSnapshotCount, int aAvailableDataPerSnapshot, byte[] aMd5, byte[] aData, String aDescription, long aPlayedTime) {
        LinkedList<Snapshot> snapshotList = OpenSnapshots(aSnapshotCount, true);
        // Writes only when every slot opened; if one open fails the list comes back short, nothing
        // is written and the opened ones are discarded.
        if (aSnapshotCount == snapshotList.size()) {
            int dataTotal = aData.length;
            for (int i = aSnapshotCount - 1; i >= 0; i--) {
                // Chunk i starts at i * per, going from the last snapshot back to the first; with
                // per = 3145710 and total = 7000000, chunks start at 6291420, 3145710 and 0.
                int dataStart = aAvailableDataPerSnapshot * i;
                int dataEnd;
                // Only the last chunk is shorter. Its end is clamped to the archive length, so the
                // chunk starting at 6291420 of 7000000 holds 708580 bytes.
                if (dataStart + aAvailableDataPerSnapshot < dataTotal) {
                    dataEnd = dataStart + aAvailableDataPerSnapshot;
                } else {
                    dataEnd = dataTotal;
                }
                if (!WriteSnapshot(snapshotList.get(i), aSnapshotCount, aMd5, aData, dataStart, dataEnd, aDescription, aPlayedTime)) {
                    // Snapshots 0 to i are still open and uncommitted.
                    CloseSnapshots(new LinkedList<>(snapshotList.subList(0, i + 1)));
                    nativeOnSynchCloudSaveFailed();
                    return false;
                }
            }
            // Reached only after every snapshot committed; WriteCloudSaveInternal then reloads.
            return true;
        }
        CloseSnapshots(snapshotList);
        nativeOnSynchCloudSaveFailed();
        return false;
    }

    // snapshot layout: snapshot count byte, md5 length byte, md5, save data
    public boolean WriteSnapshot(Snapshot aSnapshot, int aSnapshotCount, byte[] aMd5, byte[] aData, int aDataStart, int aDataEnd, String aDescription, long aPlayedTime) {
        // The header built here must match what the read side expects. GetMD5FromSnapshotData
        // reads 16 bytes from position 2, and GatherCompleteDataFromSnapshots skips 18 bytes. The
        // count is cast to one byte, which fits the 1-255 range noted on SNAPSHOT_COUNT_BYTE_POS.
        ByteArrayOutputStream snapshotStream = new ByteArrayOutputStream();
        snapshotStream.write((byte) aSnapshotCount);
        snapshotStream.write((byte) aMd5.length);
        snapshotStream.write(aMd5, 0, aMd5.length);
        int readLength = 2048;
        byte[] buffer = new byte[2048];
        ByteArrayInputStream dataStream = new ByteArrayInputStream(aData);
        dataStream.skip(aDataStart);
        // Reads 2048 bytes at a time and shrinks the final read to what remains before aDataEnd.
        // For chunk 0 of 3145710 bytes, 1535 reads reach 3143680, the next read takes 2030 bytes,
        // and readLength then becomes 0, which ends the loop.
        while (readLength > 0) {
            int read = dataStream.read(buffer, 0, readLength);
            if (read == -1) {
                break;
            }
            snapshotStream.write(buffer, 0, read);
            aDataStart += read;
            if (aDataStart > aDataEnd - 2048) {
                readLength = aDataEnd - aDataStart;
            }
        }
        boolean success = CommitSnapshot(aSnapshot, snapshotStream.toByteArray(), aDescription, aPlayedTime);
        try {
            snapshotStream.close();
        } catch (IOException e) {}
        return success;
    }

    /**
     * Passes aData to aSnapshot.b().a, then builds metadata from aDescription and aPlayedTime ×
     * 1000 (90 becomes 90000). It sends both with the snapshot to Games.Snapshots.a and waits on
     * the result. Any exception returns false; otherwise the result's status decides.
     */
    private boolean CommitSnapshot(Snapshot aSnapshot, byte[] aData, String aDescription, long aPlayedTime) {
        com.google.android.gms.games.snapshot.i commitResult;
        try {
            aSnapshot.b().a(aData);
            com.google.android.gms.games.snapshot.d metadataChange = new com.google.android.gms.games.snapshot.e().a(aDescription)
                    .a(1000L * aPlayedTime).a();
            commitResult = Games.Snapshots.a(mGameHelper.getApiClient(), aSnapshot, metadataChange).a();
            String resultText = "Snapshot commit result: " + commitResult.b().toString();
        } catch (Exception e) {
            return false;
        }
        return commitResult.b().e();
    }

    /**
     * Empties the list from the front, passing each snapshot with the API client to
     * Games.Snapshots.a, so the caller's list is consumed.
     */
    final void CloseSnapshots(LinkedList<Snapshot> aSnapshotList) {
        while (!aSnapshotList.isEmpty()) {
            Games.Snapshots.a(mGameHelper.getApiClient(), aSnapshotList.pop());
        }
    }

    /**
     * Any exception while opening gives null, which makes OpenSnapshots stop at this index.
     * Otherwise the result goes to ProcessSnapshotOpenResult for its status check.
     */
    final Snapshot OpenSnapshot(String aSnapshotName) {
        com.google.android.gms.games.snapshot.j openResult;
        try {
            openResult = Games.Snapshots.a(mGameHelper.getApiClient(), aSnapshotName).a(TimeUnit.SECONDS);
        } catch (Exception e) {
            openResult = null;
        }
        if (openResult == null) {
            return null;
        }
        return ProcessSnapshotOpenResult(openResult);
    }

    private LinkedList<Snapshot> OpenSnapshots(int aCount, boolean aCreate) {
        return OpenSnapshots(aCount, aCreate, 0);
    }

    /**
     * The returned list is a prefix: it stops at the first index that fails to open, so callers
     * compare its size with aCount.
     */
    private LinkedList<Snapshot> OpenSnapshots(int aCount, boolean aCreate, int aStartIndex) {
        LinkedList<Snapshot> snapshotList = new LinkedList<>();
        for (; aStartIndex < aCount; aStartIndex++) {
            String snapshotName = SNAPSHOT_BASE_NAME + aStartIndex;
            Snapshot snapshot = OpenSnapshot(snapshotName);
            if (snapshot == null) {
                break;
            }
            snapshotList.add(snapshot);
        }
        return snapshotList;
    }

    private Snapshot ProcessSnapshotOpenResult(com.google.android.gms.games.snapshot.j aOpenResult) {
        return ProcessSnapshotOpenResult(aOpenResult, 0);
    }

    /**
     * Statuses 0 and 4002 take the snapshot straight from the result. 4004 goes through
     * ResolveSnapshotConflict with the current retry count. Every other status gives null.
     */
    private Snapshot ProcessSnapshotOpenResult(com.google.android.gms.games.snapshot.j aOpenResult, int aRetryCount) {
        int status = aOpenResult.b().f();
        Snapshot snapshot = null;
        if (status != 0 && status != 4002) {
            // 4004 reports a conflict that has to be resolved first
            if (status == 4004) {
                snapshot = ResolveSnapshotConflict(aOpenResult, aRetryCount);
            }
        } else {
            snapshot = aOpenResult.c();
        }
        return snapshot;
    }

    /**
     * The recursion is bounded. Retry counts 0 to 5 each make one resolve call, so at most six
     * rounds run before a snapshot that still conflicts gives null. A null value from
     * aOpenResult.d(), or an exception, also gives null.
     */
    private Snapshot ResolveSnapshotConflict(com.google.android.gms.games.snapshot.j aOpenResult, int aRetryCount) {
        if (aRetryCount > MAX_SNAPSHOT_RESOLVE_RETRIES) {
            return null;
        }
        String conflictId = aOpenResult.d();
        if (conflictId == null) {
            return null;
        }
        com.google.android.gms.games.snapshot.j resolveResult;
        try {
            resolveResult = Games.Snapshots.a(mGameHelper.getApiClient(), conflictId, aOpenResult.c()).a();
        } catch (Exception e) {
            return null;
        }
        return ProcessSnapshotOpenResult(resolveResult, aRetryCount + 1);
    }

    /**
     * Joins the snapshots' data in list order after dropping each 18-byte header, so the list must
     * be in index order for the archive to come out whole. Snapshots of 3145728, 3145728 and
     * 708598 bytes give 7000000 bytes.
     */
    final byte[] GatherCompleteDataFromSnapshots(LinkedList<byte[]> aSnapshotDataList) {
        byte[] completeData;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            ListIterator<byte[]> iterator = aSnapshotDataList.listIterator(0);
            while (iterator.hasNext()) {
                byte[] snapshotData = iterator.next();
                ByteArrayInputStream inputStream = new ByteArrayInputStream(snapshotData);
                inputStream.skip(SAVE_DATA_BYTE_POS);
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
            completeData = outputStream.toByteArray();
            outputStream.close();
        } catch (IOException e) {
            completeData = null;
        }
        return completeData;
    }

    /**
     * Builds <external storage>/Android/data/<package name>/files/cloud_temp.
     */
    final String GenerateCloudExtractDirectoryPath() {
        return Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator
                + "data" + File.separator + getPackageName() + File.separator + "files" + File.separator + CLOUD_EXTRACT_PATH;
    }

    /**
     * Feeds the data to MD5 in 512-byte slices; a 1300-byte array goes in as 512, 512 and 276.
     * Returns the 16-byte digest, or null if MD5 is unavailable.
     */
    final byte[] GenerateMD5(byte[] aData) {
        ByteBuffer dataBuffer = ByteBuffer.wrap(aData);
        byte[] md5 = null;
        try {
            byte[] chunk = new byte[512];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            ((Buffer) dataBuffer).rewind();
            while (dataBuffer.hasRemaining()) {
                int remaining = dataBuffer.remaining();
                if (remaining > 512) {
                    remaining = 512;
                }
                dataBuffer.get(chunk, 0, remaining);
                digest.update(chunk, 0, remaining);
            }
            md5 = digest.digest();
        } catch (NoSuchAlgorithmException e) {}
        return md5;
    }

    /**
     * Reads header bytes 2 to 17. Data shorter than 18 bytes makes the ByteBuffer get throw
     * BufferUnderflowException.
     */
    final byte[] GetMD5FromSnapshotData(byte[] aSnapshotData) {
        byte[] md5 = new byte[MD5_BYTE_LENGTH];
        ByteBuffer dataBuffer = ByteBuffer.wrap(aSnapshotData);
        ((Buffer) dataBuffer).position(MD5_BYTE_POS);
        dataBuffer.get(md5, 0, MD5_BYTE_LENGTH);
        return md5;
    }

    /**
     * Depth-first walk that lists files only, joining names with '/'. Empty directories add
     * nothing, and a path that is itself a file is listed as it is.
     */
    private void GetFileListForDirectory(List<String> aFileList, String aPath) {
        File file = new File(aPath);
        if (file.isFile()) {
            aFileList.add(aPath);
        }
        if (file.isDirectory()) {
            String[] children = file.list();
            int length = children.length;
            for (int i = 0; i < length; i++) {
                GetFileListForDirectory(aFileList, aPath + "/" + children[i]);
            }
        }
    }

    /**
     * Entries are named relative to the directory: with aPath saves/cloud,
     * saves/cloud/slot1/data.bin becomes slot1/data.bin.
     */
    private byte[] ZipDirectoryToByteArray(String aPath) {
        ArrayList<String> fileList = new ArrayList<>();
        GetFileListForDirectory(fileList, aPath);
        return ZipFilesToByteArray(fileList, aPath + "/");
    }

    /**
     * Each entry is named by the file's path under aRoot, or by its base name when aRoot is null or
     * does not hold it, so listed files with the same name become duplicate entries, and
     * putNextEntry throws on those. The first I/O failure drops the whole archive and returns null.
     */
    private byte[] ZipFilesToByteArray(List<String> aFileList, String aRoot) {
        byte[] zippedData = null;
        byte[] buffer = new byte[2048];
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        ZipOutputStream zipStream = new ZipOutputStream(byteStream);
        BufferedInputStream origin = null;
        for (String filePath : aFileList) {
            ZipEntry entry = new ZipEntry(aRoot != null && filePath.startsWith(aRoot) ? filePath.substring(aRoot.length()) : new File(filePath).getName());
            try {
                zipStream.putNextEntry(entry);
                origin = new BufferedInputStream(new FileInputStream(filePath), 2048);
                while (true) {
                    int read = origin.read(buffer, 0, 2048);
                    if (read == -1) {
                        break;
                    }
                    zipStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // unable to add the entry for this file
                return zippedData;
            } finally {
                try {
                    if (origin != null) {
                        origin.close();
                    }
                } catch (IOException e) {
                    return zippedData;
                }
            }
        }
        // closeEntry ends the last entry and close writes the zip central directory, both before
        // toByteArray, so the bytes form a complete archive. An empty list yields an archive with
        // no entries.
        try {
            zipStream.closeEntry();
            zipStream.close();
            byte[] data = byteStream.toByteArray();
            byteStream.close();
            zippedData = data;
        } catch (IOException e) {}
        return zippedData;
    }

    /**
     * Unpacks the archive under aDestinationPath and refuses any entry whose canonical path leaves
     * that folder, such as ../x. Parent directories are created as needed and existing files are
     * overwritten. Any IOException returns false and leaves the entries already written in place.
     */
    final boolean WriteSaveGameFromZippedData(byte[] aZippedData, String aDestinationPath) {
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(aZippedData);
            ZipInputStream zipStream = new ZipInputStream(byteStream);
            byte[] buffer = new byte[1024];
            String destinationRoot = new File(aDestinationPath).getCanonicalPath() + File.separator;
            while (true) {
                ZipEntry entry = zipStream.getNextEntry();
                if (entry == null) {
                    break;
                }
                String entryPath = aDestinationPath + File.separator + entry.getName();
                if (!new File(entryPath).getCanonicalPath().startsWith(destinationRoot)) {
                    throw new IOException("WriteSaveGameFromZippedData : Entry outside of destination -> " + entry.getName());
                }
                if (entry.isDirectory()) {
                    File directory = new File(entryPath);
                    if (!directory.isDirectory()) {
                        directory.mkdirs();
                    }
                    continue;
                }
                File parentFile = new File(entryPath).getParentFile();
                if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                    throw new IOException("WriteSaveGameFromZippedData : Unable to create directory path -> "
                            + parentFile.getAbsolutePath());
                }
                try (FileOutputStream fileStream = new FileOutputStream(entryPath)) {
                    while (true) {
                        int read = zipStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        fileStream.write(buffer, 0, read);
                    }
                }
                zipStream.closeEntry();
            }
            zipStream.close();
            return true;
        } catch (IOException e) {}
        return false;
    }

	public static void SetScreenLockTimeoutEnabled(boolean enable){
		BRADENO bradeno = ((BRADENO)SDLActivity.getContext());
        bradeno.runOnUiThread(new KeepScreenOnRunnable(enable, bradeno));
    }

	/**
	 * Exceptions are swallowed, for example when no activity can handle the URI.
	 */
	public static void launchURL(String url){
		try
        {
			// open custom URL
            ((BRADENO)SDLActivity.getContext()).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (Exception e) { }
    }
    
    public static void showAmzGCUnavailablePopup(){
        BRADENO bradeno = ((BRADENO)SDLActivity.getContext());
       	bradeno.runOnUiThread(new ShowUnavailablePopupRunnable(bradeno));
    }
    
    public static void showQuitPopup(){
		BRADENO bradeno = ((BRADENO)SDLActivity.getContext());
		bradeno.runOnUiThread(new ShowQuitPopupRunnable(bradeno));
    }

	/**
	 * Reports the flag set once in onCreate from the system feature list.
	 */
	public static boolean HasTouchScreen(){
		return ((BRADENO)getContext()).mTouchScreen;
	}

    /**
     * The base versions do nothing. They are called from onResume, onStop, openGameServiceFragment
     * and gameServiceFragmentDismiss, so overrides control audio at those points.
     */
    protected void startMiddlewareSound(){
        // To be implemented by each app class
    }

    protected void stopMiddlewareSound(){
        // To be implemented by each app class
    }

	/**
	 * A new MediaPlayer is created for every click. A missing gui_click resource, or a null player
	 * from create, ends in the catch.
	 */
	protected void playGuiClick()
    {
        try
        {
            MediaPlayer mp = MediaPlayer.create(this, BradenoApplication.resourceLookup.getResourceId("raw", "gui_click"));
            mp.setOnCompletionListener(new MediaCompletionListener(this));
            mp.start();
        }
        catch (Exception e) { }
    }

	/**
	 * Enables the fragment buttons when signed out, then picks focus. Inside a visible fragment it
	 * picks AchievementsButton when signed in and LoginButton otherwise. Failing that, it picks
	 * quit_button_ok when the quit popup shows, and otherwise sdl_layout.
	 */
	protected void resolveInputFocus(boolean loginButton){
        // Set the sdl layout as default focus.
		View sdlLayout = findViewById(((BRADENO)getContext()).ProxyID("id", "sdl_layout"));
		BRADENO.loginButtonStatus = loginButton;

        boolean fragmentVisible = isGameServiceFragmentVisible();
        if(!isAmazon()) setGameServiceFragmentButtons(!isGpsSignedIn);

		if(isAmazon() && fragmentVisible)
            refreshLoginFragment("GCLA_TAG", "gameCircleLoginFragment", "GameCircleAchievementsButton");
		else if(fragmentVisible)
            refreshLoginFragment("GPLA_TAG", "googlePlayLoginFragment", isGpsSignedIn ? "AchievementsButton" : ((isGpsSignedIn && !loginButtonStatus) ? "AchievementsButton" : "LoginButton"));
		else if(findViewById(((BRADENO)getContext()).ProxyID("id", "quit_popup")).getVisibility() != View.GONE)
			findViewById(((BRADENO)getContext()).ProxyID("id", "quit_button_ok")).requestFocusFromTouch();
		else sdlLayout.requestFocus();
	}

	/**
	 * Focus is requested 25 ms later through RequestButtonFocusRunnable, and only when the
	 * fragment layout is VISIBLE.
	 */
	protected static void refreshLoginFragment(final String tag, final String layoutName, final String requestFocusButton){
		BRADENO bradeno = (BRADENO)getContext();
		if(bradeno.isGameServiceFragmentVisible()){
            final View fragmentView = bradeno.findViewById(bradeno.ProxyID("id", layoutName));
	        if(fragmentView.getVisibility() == View.VISIBLE){
			    fragmentView.postDelayed(new RequestButtonFocusRunnable(fragmentView, requestFocusButton, bradeno), 25);
            }
		}
	}

    protected void AddGameCircleFragment()
    {
        int phFrag = ProxyID("id", "PlayLoginFragmentPH");
        mGameCircleFragment = new GameCircleLoginFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.a(phFrag, mGameCircleFragment, "GCLA_TAG");
        ft.b(mGameCircleFragment);
        ft.a();
    }

    /**
     * Called from onCreate. isGameServiceFragmentVisible, openGameServiceFragment,
     * setGameServiceFragmentButtons and gameServiceFragmentDismiss all find the fragment by the
     * GPLA_TAG registered here.
     */
    protected void AddGooglePlayFragment()
    {
        int phFrag = ProxyID("id", "PlayLoginFragmentPH");
        mGooglePlayFragment = new GooglePlayLoginFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.a(phFrag, mGooglePlayFragment, "GPLA_TAG");
        ft.b(mGooglePlayFragment);
        ft.a();
    }

    /**
     * Depends on AddGooglePlayFragment having run; without it the tag lookup returns null.
     */
    protected boolean isGameServiceFragmentVisible()
    {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = isAmazon() ? manager.findFragmentByTag("GCLA_TAG") : manager.findFragmentByTag("GPLA_TAG");
		return fragment.k();
    }

    /**
     * Commits a transaction on the tagged fragment, queues OpenGameServiceFragmentRunnable on the
     * UI thread, and stops middleware sound, which gameServiceFragmentDismiss starts again.
     */
    public static void openGameServiceFragment()
    {
        BRADENO bradeno = (BRADENO)BRADENO.getContext();
        boolean isGooglePlay = !isAmazon();
        String fragTag = isGooglePlay ? "GPLA_TAG" : "GCLA_TAG";
        Fragment gameServiceFragment = bradeno.getSupportFragmentManager().findFragmentByTag(fragTag);

        FragmentTransaction ft = bradeno.getSupportFragmentManager().beginTransaction();
		ft.c(gameServiceFragment);
        ft.a();
        bradeno.runOnUiThread(new OpenGameServiceFragmentRunnable(bradeno));
        bradeno.stopMiddlewareSound();
    }

    /**
     * Tapping the blocker dismisses the fragment only while it is visible.
     */
    public void onGameServiceBlockerClicked(View view)
    {
        if(isGameServiceFragmentVisible())
        {
            if(!isAmazon()) googlePlayFragmentDismiss();
            else gameCircleFragmentDismiss();
        }
    }

	public static void submitScore(String scoreName, long scoreValue)
    {
        BRADENO bradeno = ((BRADENO)SDLActivity.getContext());
       	bradeno.runOnUiThread(new SubmitScoreRunnable(bradeno, scoreName, scoreValue));
    }

    /**
     * The id comes from the string resource leaderboard_<name>, so a score name best reads
     * leaderboard_best. When signed out, the score is queued in mGameProgress and progress.bin is
     * rewritten. Any exception drops the score.
     */
    final void submitScoreInternal(String scoreName, long scoreValue)
    {
        try {
            String leaderboardId = getString(BradenoApplication.resourceLookup.getResourceId("string", "leaderboard_" + scoreName));
            if (mGameHelper.isSignedIn()) {
                Games.Leaderboards.a(mGameHelper.getApiClient(), leaderboardId, scoreValue);
            } else {
                if (mGameProgress == null) mGameProgress = new GameProgress();
                mGameProgress.addScore(leaderboardId, scoreValue);
                saveProgress();
            }
        } catch (Exception e) { }
    }

    public static void unlockAchievement(String achievementName)
	{
        BRADENO bradeno = ((BRADENO)SDLActivity.getContext());
        bradeno.runOnUiThread(new UnlockAchievementRunnable(bradeno, achievementName));
    }

    /**
     * Works like submitScoreInternal, except that the resource name is the achievement name
     * itself.
     */
    final void unlockAchievementInternal(String achievementName)
    {
        try {
            String achievementId = getString(BradenoApplication.resourceLookup.getResourceId("string", achievementName));
            if (mGameHelper.isSignedIn()) {
                Games.Achievements.a(mGameHelper.getApiClient(), achievementId);
            } else {
                if (mGameProgress == null) mGameProgress = new GameProgress();
                mGameProgress.addAchievement(achievementId);
                saveProgress();
            }
        } catch (Exception e) { }
    }

	/**
	 * Reads the flag that onSignInSucceeded saved. It is false when nothing was saved, so a first
	 * run does not connect on start.
	 */
	private void determineConnectOnStart()
	{   
        final SharedPreferences settings = getSharedPreferences(FILE_GOOGLE_PLAY, MODE_PRIVATE);
        boolean connectOnStart = settings.getBoolean(KEY_CONNECT_ON_START, false);
        mGameHelper.setConnectOnStart(connectOnStart);
	}

    public static void BradenoAnalyticsTrackScreen(String screen)
    {
        BradenoApplication application = (BradenoApplication) getContext().getApplicationContext();
        application.trackScreen(screen);
    }

	/**
	 * Shared by both dismiss callbacks. It commits a transaction on the tagged fragment, moves
	 * focus back to sdl_layout, tells native code the popup closed, and restarts middleware sound.
	 */
	private void gameServiceFragmentDismiss(String tag)
    {
        Fragment fragment =  getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.b(fragment);
        ft.a();
	    findViewById(ProxyID("id", "sdl_layout")).requestFocus();
        nativePopupClosed();
        startMiddlewareSound();
    }


	/**
	 * The flag is cleared before the framework pause and the native pause run.
	 */
	@Override
    public void onPause()
	{
        isResumed.set(false);
	    super.onPause();
	    nativeOnPause();
    }


	/**
	 * isResumed is set before the framework resume, and focus is restored with the
	 * loginButtonStatus left by the last resolveInputFocus.
	 */
	@Override
    public void onResume()
	{
        isResumed.set(true);
	    super.onResume();
	    nativeOnResume();
	    resolveInputFocus(loginButtonStatus);
	    // only start the sound from a resume if the keyguard is not in use and the fragment is not visible
	    if(!myKM.inKeyguardRestrictedInputMode() && !isGameServiceFragmentVisible()) startMiddlewareSound();
    }

	/**
	 * Rebinds GameHelper to this activity on every start, because onStop clears its activity.
	 * setupGameHelper must have run first, since mGameHelper is used without a null check. Without
	 * connectOnStart, GameHelperSignInFailedRunnable is posted to run 1000 ms later.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		mGameHelper.activity = this;
		mGameHelper.context = getApplicationContext();
	    mGameHelper.logDebug("onStart");
        mGameHelper.logLifecycle("onStart");
	    if (mGameHelper.connectOnStart) {
	        if (!mGameHelper.apiClient.d()) {
                mGameHelper.logDebug("Connecting client.");
                mGameHelper.connecting = true;
                mGameHelper.apiClient.b();
            }
        } else {
            mGameHelper.logDebug("Not attempting to connect becase mConnectOnStart=false");
            mGameHelper.logDebug("Instead, reporting a sign-in failure.");
            mGameHelper.handler.postDelayed(new GameHelperSignInFailedRunnable(mGameHelper), 1000);
	    }
	}

	/**
	 * Clears connecting and expectingResolution, so a resolution result that arrives after a stop
	 * is ignored by onActivityResult.
	 */
	@Override
	public void onStop()
	{
		mGameHelper.logDebug("onStop");
        mGameHelper.logLifecycle("onStop");
		if (mGameHelper.apiClient.d()) {
            mGameHelper.logDebug("Disconnecting client due to onStop");
            mGameHelper.apiClient.c();
        } else {
            mGameHelper.logDebug("Client already disconnected when we got onStop.");
        }
        mGameHelper.connecting = false;
        mGameHelper.expectingResolution = false;

        // let go of the Activity reference
        mGameHelper.activity = null;

        stopMiddlewareSound();
        super.onStop();
	}

    public String AmazonDownloadUrl()
    {
        return "https://downloads.example/content";
    }

	/**
	 * GameCircleFragmentListener Callbacks
	 */
	@Override
	public void gameCircleFragmentAchievements() 
	{
        openAchievements();
    }

	@Override
	public void gameCircleFragmentDismiss()
    {
        gameServiceFragmentDismiss("GCLA_TAG");
    }

	/**
	 * GooglePlayFragmentListener Callbacks
	 */

	@Override
	public void googlePlayFragmentAchievements()
    {
		openAchievements();
	}

    @Override
    public void googlePlayFragmentCloud()
    {
        nativeCloudSaveService();
    }

	@Override
	public void googlePlayFragmentLogout()
	{
		signOutGooglePlay();
	}

	@Override
	public void googlePlayFragmentLogin()
	{
		loginGooglePlay();
	}

	@Override
	public void googlePlayFragmentDismiss()
    {
		gameServiceFragmentDismiss("GPLA_TAG");
	}

	/**
	 * Looks up the GPLA_TAG fragment on every call and expects it to exist.
	 */
	protected void setGameServiceFragmentButtons(boolean enable)
    {
		GooglePlayLoginFragment fragmentLoginPlay = (GooglePlayLoginFragment)getSupportFragmentManager().findFragmentByTag("GPLA_TAG");
		fragmentLoginPlay.setButtonsEnabled(enable);
	}
	
	/**
	 * Call when play fails so we enable the login button.
	 */
	@Override
	public void onSignInFailed()
    {
		// Native code is told first; then the flag drops and focus returns to the login-button
		// path.
		nativeSignOut();
        isGpsSignedIn = false;
		resolveInputFocus(true);
	}

	/**
	 * Stores connectOnStart for determineConnectOnStart, then uploads any progress queued while
	 * signed out. It deletes progress.bin so the same progress is not uploaded again, and
	 * resolveInputFocus then picks AchievementsButton when the fragment shows.
	 */
	@Override
	public void onSignInSucceeded()
    {
        // Save whether or not the activity was set to connect on start.
        SharedPreferences settings = getSharedPreferences(FILE_GOOGLE_PLAY, MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(KEY_CONNECT_ON_START, mGameHelper.connectOnStart);
        edit.commit();
        if(mGameProgress!=null) 
        {
            mGameProgress.uploadTo(mGameHelper.getApiClient());
            mGameProgress = null; 
            deleteFile(FILE_PROGRESS);
        }
        nativeSignIn();
        isGpsSignedIn = true;
		resolveInputFocus(false);
    }

	public void setupAmazonAchievements()
	{
        mGameCircle = new AmazonGamesManager(this, new ProgressDismissCallback(this));
        mGameCircle.start();
    }

	/**
	 * Must run before onStart, which uses mGameHelper. It builds apiClient from apiClientBuilder,
	 * then drops the builder and marks setup done.
	 */
	public void setupGameHelper(GameHelperSignInListener aStartActivity)
	{
	    mGameHelper = new GameHelper((Activity) aStartActivity);
	    // Assigns debugLog from resourceLookup.debugEnabled and tests the assigned value in the
	    // same step.
	    if (mGameHelper.debugLog = BradenoApplication.resourceLookup.debugEnabled) mGameHelper.logDebug("Debug log enabled.");
	    try {
	        // Base activity to handle popups and other connection messages.
	        View view = findViewById(BradenoApplication.resourceLookup.getResourceId("id", "popups_layout"));
	        mGameHelper.getPopupManager().setPopupContainer(view);
        } catch (Exception e) { }

	    mGameHelper.setConnectOnStart(false);
	    if (mGameHelper.setupDone) {
	        GameHelper.logError("GameHelper: you cannot call GameHelper.setup() more than once!");
	        throw new IllegalStateException("GameHelper: you cannot call GameHelper.setup() more than once!");
	    }
	    mGameHelper.listener = aStartActivity;
	    mGameHelper.logDebug("Setup: requested clients: " + mGameHelper.requestedClients);
	    if (mGameHelper.apiClientBuilder == null) {
	        mGameHelper.getPopupManager();
	    }
	    mGameHelper.apiClient = mGameHelper.apiClientBuilder.a();
	    mGameHelper.apiClientBuilder = null;
	    mGameHelper.setupDone = true;
	}

    /**
     * Serialises mGameProgress through AES/CBC into progress.bin, replacing the file. It needs the
     * cipher, key and IV built in onCreate, and every error is swallowed.
     */
    private void saveProgress()
	{
		ObjectOutputStream out = null;
		CipherOutputStream cipherOs = null;
		FileOutputStream fos = null;
		try {
			mCipher.init(Cipher.ENCRYPT_MODE, mSecretKeySpec, mIvParameterSpec);
			fos = this.openFileOutput(FILE_PROGRESS, Context.MODE_PRIVATE);
			cipherOs = new CipherOutputStream(fos, mCipher);
			out =  new ObjectOutputStream(cipherOs);
			out.writeObject(mGameProgress);
		}
		catch(InvalidKeyException exception ){ 
		}
		catch(InvalidAlgorithmParameterException exception ){ 
		}
		catch (IOException exception) {
		}
		finally {
            // Closing the outermost open stream closes the streams beneath it. Closing the
            // CipherOutputStream is also what writes the final padded block, so the file can be
            // decrypted only after the close.
            try {
                if (out != null) {
                    out.close();
                } else if (cipherOs != null) {
                    cipherOs.close();
                } else if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads back the progress that saveProgress wrote while signed out, decrypting it with the
     * same key; without a readable progress.bin nothing changes.
     */
    private void loadProgress()
	{
		ObjectInputStream in = null;
		CipherInputStream cipherIs = null;
		FileInputStream fis = null;
		try {
			mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);
			fis = this.openFileInput(FILE_PROGRESS);
			cipherIs = new CipherInputStream(fis, mCipher);
			in = new ObjectInputStream(cipherIs);
			// A missing file, a different key or an incompatible GameProgress class ends in a
			// caught exception and leaves mGameProgress as it was.
			mGameProgress = (GameProgress) in.readObject();
		}
		catch(InvalidKeyException exception ){
		}
		catch(InvalidAlgorithmParameterException exception ){
		}
		catch (IOException exception) {
		}
		catch (ClassNotFoundException exception) {
		}
		finally {
            try {
                if (in != null) {
                    in.close();
                } else if (cipherIs != null) {
                    cipherIs.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
    }

	/**
	 * Derives the main and patch expansion file paths from their version resources and passes them
	 * to native code. It then either continues to determineConnectOnStart or starts
	 * DownloaderActivity, whose result returns through onActivityResult as
	 * REQUEST_CODE_DOWNLOADER. Any exception, such as a missing resource, finishes the activity.
	 */
	public void setupOBB(){
		try{
			Resources resources = getResources();

			int mainObbFileVersion = resources.getInteger(BradenoApplication.resourceLookup.getResourceId("integer", "main_obb_file_version"));
			MAIN_OBB_FILE = Helpers.generateSaveFileName(this, Helpers.getExpansionAPKFileName(this, true, mainObbFileVersion));

			int patchObbFileVersion = resources.getInteger(BradenoApplication.resourceLookup.getResourceId("integer", "patch_obb_file_version"));
			PATCH_OBB_FILE = Helpers.generateSaveFileName(this, Helpers.getExpansionAPKFileName(this, false, patchObbFileVersion));

			File mainOBB = new File(MAIN_OBB_FILE);
			File patchOBB = new File(PATCH_OBB_FILE);
			SharedPreferences settings = getSharedPreferences(FILE_XAPK, MODE_PRIVATE);
			if(BradenoApplication.resourceLookup.debugEnabled)
			{
				String mainName = "main obb filename is = " + MAIN_OBB_FILE;
				if(mainOBB.exists())
                {
					String mainExpected = "expected length of main obb (from xapk) is " + resources.getInteger(BradenoApplication.resourceLookup.getResourceId("integer", "main_obb_file_size"));
				    String mainLength = "main obb file exists, length is " + mainOBB.length();
                }
				String patchName = "patch obb filename is = " + PATCH_OBB_FILE;
				if(patchOBB.exists()){
					String patchExpected = "expected length of patch obb (from xapk) is " + resources.getInteger(BradenoApplication.resourceLookup.getResourceId("integer", "patch_obb_file_size"));
					String patchLength = "patch obb file exists, length is " + patchOBB.length();
                }
			}

			// pass the obb locations to the native code
			mainObbFileName(MAIN_OBB_FILE);
			patchObbFileName(PATCH_OBB_FILE);

            // Side-loaded builds go straight on. Otherwise both files must exist and match their
            // size resources exactly, so a missing or wrongly sized patch file alone is enough to
            // start the downloader.
            if(SIDE_LOAD_OBBS_ONLY)
			{ determineConnectOnStart(); }
            else
            {
                // now check if they exist and are the right file size
                if(((mainOBB.exists() && mainOBB.length() == resources.getInteger(BradenoApplication.resourceLookup.getResourceId("integer", "main_obb_file_size"))) &&
                    (patchOBB.exists() && patchOBB.length() == resources.getInteger(BradenoApplication.resourceLookup.getResourceId("integer", "patch_obb_file_size")))))
                {
                    determineConnectOnStart();
                }
                else
                // don't have all the files go download them
                {
                    // launch the downloader
                    Intent intent = new Intent(this, DownloaderActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_DOWNLOADER);
                }
            }
		}
		catch (Exception e)
		{
            finish();
        }
	}

	/**
	 * Writes a static field, so the value is shared across every instance of the class.
	 */
	public void setCloudSavePath(String path){
		CLOUD_SAVE_PATH = path;
	}

	/**
	 * Changes the prefix for all later snapshot opens. It has to match the prefix used when the
	 * snapshots were written, or loads look up different names.
	 */
	public void setSnapshotBaseName(String snapshotBaseName){
		SNAPSHOT_BASE_NAME = snapshotBaseName;
	}
}
