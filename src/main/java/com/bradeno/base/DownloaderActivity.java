/*
 * Shows download progress for the app's expansion files and checks the files once they are
 * present. onCreate loads the expected versions and sizes into the shared obbFiles array and
 * builds the views. It then either starts the download service or goes straight to verification.
 * During a download, onDownloadStateChanged and onDownloadProgress drive the dashboard, the
 * cellular prompt and the pause button, and the click listeners reach back through downloaderStub
 * and the paused flag. onStart connects and onStop disconnects, and stopping also finishes the
 * activity.
 */
package com.bradeno.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class DownloaderActivity extends Activity implements IDownloaderClient {

    /**
     * Slot 0 is the main file and slot 1 the patch file: onCreate writes the main_obb resources
     * into 0 and the patch_obb ones into 1. The array is static, so every instance and
     * DeleteObbFilesListener share these entries, and values loaded by one onCreate remain for the
     * next.
     */
    static ObbFileInfo[] obbFiles = {
            // the order in this array matters
            new ObbFileInfo(true, 1836521723L),
            new ObbFileInfo(false, 1978848663L)
    };

    /**
     * Set in onServiceConnected and null until then. The pause/resume and cellular listeners make
     * their calls through it.
     */
    protected IDownloaderService downloaderStub;
    /**
     * Created once by initDownloaderClient and then reused. onServiceConnected hands its messenger
     * to the service.
     */
    protected IStub downloaderClient;
    private ProgressBar progressBar;
    TextView statusText;
    private TextView progressFractionText;
    private TextView progressPercentageText;
    private TextView averageSpeedText;
    private TextView timeRemainingText;
    View dashboardView;
    View cellularApprovalView;
    Button pauseButton;
    private Button wifiSettingsButton;
    /**
     * Matches the pause button label. updatePauseButton writes it, and PauseResumeListener reads
     * it to choose which stub call to make.
     */
    boolean paused;
    /**
     * Last state code shown in statusText. It starts at 0, so the first reported code other than 0
     * always updates the text.
     */
    private int currentState;
    /**
     * Set by onDestroy and by CancelClickListener.
     */
    boolean destroyed;

    /**
     * The flag is stored before the lookup, so paused is updated even when the label lookup throws
     * and the text stays as it was.
     */
    void updatePauseButton(boolean isPaused) {
        paused = isPaused;
        try {
            int stringResourceID = isPaused ?
                    BradenoApplication.resourceLookup.getResourceId("string", "text_button_resume") :
                    BradenoApplication.resourceLookup.getResourceId("string", "text_button_pause");
            pauseButton.setText(stringResourceID);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Each call creates and runs a new ValidateDownloadTask on this activity. It is used when
     * onCreate finds all files present and when the service reports state 5.
     */
    private void startVerification() {
        new ValidateDownloadTask(this).execute(new Object());
    }

    /**
     * Unlike startDownloadIfRequired, this rebuilds the views whatever the service start returns.
     * DeleteObbFilesListener calls it after deleting the files.
     */
    public void startDownload() {
        try {
            // Build an Intent to start the main activity from the Notification
            Intent notifierIntent = new Intent(this, BRADENO.class);

            // FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 and replaces its
            // extras with this intent's.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Start the download service (if required)
            com.bradeno.base.DownloaderService.startDownloadServiceIfRequired(this, pendingIntent, DownloaderService.class);

            initViews();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a state code from the downloader to dashboard and cellular-prompt visibility, progress
     * bar mode and pause label. Example: code 8 hides the dashboard, shows the cellular prompt,
     * makes the bar determinate and sets the resume label. Code 5 skips every view update and
     * starts verification instead.
     */
    @Override
    public final void onDownloadStateChanged(int newState) {
        // Defaults, which each case below overrides only where it needs to.
        boolean showDashboard = true;
        boolean showCellularMessage = false;
        boolean paused;
        boolean indeterminate;

        // test for State change
        if (currentState != newState) {
            currentState = newState;
            // Update statusText
            statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }

        // test for UI-related state (codes reported by the downloader service)
        switch (newState) {
            case 1:
                indeterminate = true;
                paused = false;
                break;
            case 2:
            case 3:
                indeterminate = true;
                paused = false;
                break;
            case 4:
                indeterminate = false;
                paused = false;
                break;
            // These codes hide the dashboard and mark the download paused, without the cellular
            // prompt.
            case 18:
            case 19:
            case 16:
            case 15:
                showDashboard = false;
                paused = true;
                indeterminate = false;
                break;
            // Only these codes show the cellular approval view. ResumeOverCellularListener hides
            // it again when clicked.
            case 9:
            case 8:
                showDashboard = false;
                showCellularMessage = true;
                paused = true;
                indeterminate = false;
                break;
            case 7:
                paused = true;
                indeterminate = false;
                break;
            case 12:
            case 14:
                paused = true;
                indeterminate = false;
                break;
            // Returns early, so the views keep whatever the previous state set.
            case 5:
                startVerification();
                return;
            // Any code not listed is treated as paused, with an indeterminate bar and the
            // dashboard shown.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
                break;
        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        if (dashboardView.getVisibility() != newDashboardVisibility) {
            dashboardView.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellularMessage ? View.VISIBLE : View.GONE;
        if (cellularApprovalView.getVisibility() != cellMessageVisibility) {
            cellularApprovalView.setVisibility(cellMessageVisibility);
        }

        progressBar.setIndeterminate(indeterminate);
        // Passes the local paused value. updatePauseButton copies it into the field that this
        // local shadows.
        updatePauseButton(paused);
    }

    /**
     * Wraps the service messenger in the library stub, then sends the client's own messenger back
     * so the service can report to this activity. downloaderClient must already exist, and
     * initViews ensures this through initDownloaderClient.
     */
    @Override
    public final void onServiceConnected(Messenger messenger) {
        downloaderStub = new com.google.android.vending.expansion.downloader.i(messenger);
        downloaderStub.onClientUpdated(downloaderClient.getMessenger());
    }

    /**
     * Sets the state of the various controls based on the progressinfo object
     * sent from the downloader service.
     */
    @Override
    public final void onDownloadProgress(DownloadProgressInfo progress) {
        // The speed and time lines come from resource strings. If a lookup throws, those two texts
        // keep their old values while the bar below still updates.
        try {
            averageSpeedText.setText(getString(BradenoApplication.resourceLookup.getResourceId("string", "kilobytes_per_second"), Helpers.getSpeedString(progress.d)));
            timeRemainingText.setText(getString(BradenoApplication.resourceLookup.getResourceId("string", "time_remaining"), Helpers.getTimeRemaining(progress.c)));
        }
        catch (Exception e) {
        }

        // Both values are shifted right by 8 bits (divided by 256) before the int cast, so longs
        // up to about 2^39 fit without wrapping. For example, 1,000,000,000 becomes 3,906,250, and
        // the ratio of progress to max is unchanged.
        progressBar.setMax((int) (progress.a >> 8));
        progressBar.setProgress((int) (progress.b >> 8));
        // Integer percentage from the unshifted longs, multiplying before dividing: b = 512 and a
        // = 2048 give 51200 / 2048 = 25%.
        progressPercentageText.setText(Long.toString(progress.b * 100 / progress.a) + "%");
        progressFractionText.setText(Helpers.a(progress.b, progress.a));
    }

    public void initDownloaderClient() {
        // A client made before stays: it may be bound to the service.
        if (downloaderClient == null)
            downloaderClient = new com.google.android.vending.expansion.downloader.e(this, DownloaderService.class);
    }

    /**
     * Rebuilds the views only when the service start returns non-zero. On a zero result, or when
     * the package name is not found, the screen stays as onCreate built it.
     */
    public void startDownloadIfRequired() {
        try {
            // Build an Intent to start the main activity from the Notification
            Intent notifierIntent = new Intent(this, BRADENO.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Start the download service (if required)
            int startResult = com.bradeno.base.DownloaderService.startDownloadServiceIfRequired(this, pendingIntent, DownloaderService.class);

            // A non-zero result means a download is needed, so show its progress
            if (startResult != 0) {
                initViews();

                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onStart. By then the client normally exists, because onCreate runs initViews,
     * which creates it.
     */
    public void connectToService() {
        if (downloaderClient != null) {
            downloaderClient.a(this);
        }
    }

    /**
     * Counterpart of connectToService, called from onStop.
     */
    public void disconnectFromService() {
        if (downloaderClient != null) {
            downloaderClient.b(this);
        }
    }

    /**
     * Returns false at the first file that fails the check, so the main file is tested before the
     * patch.
     */
    final boolean allFilesPresent() {
        /*
         * The filename needs to be downloaded if it's not already there and the version doesn't match
         * or if the file size doesn't match.
         */
        for (ObbFileInfo file : obbFiles) {
            String fileName = Helpers.getExpansionAPKFileName(this, file.isMain, file.fileVersion);
            if (!Helpers.doesFileExist(this, fileName, file.fileSize, false)) {
                return false; // file needs to be downloaded
            }
        }

        // all files present!
        return true;
    }

    /**
     * Creates the client first, then inflates the downloader layout and caches its views. Every id
     * comes from BradenoApplication.resourceLookup.
     */
    protected final void initViews() {
        initDownloaderClient();

        try {
            setContentView(BradenoApplication.resourceLookup.getResourceId("layout", "downloader"));

            progressBar = (ProgressBar) findViewById(BradenoApplication.resourceLookup.getResourceId("id", "progressBar"));
            statusText = (TextView) findViewById(BradenoApplication.resourceLookup.getResourceId("id", "statusText"));
            progressFractionText = (TextView) findViewById(BradenoApplication.resourceLookup.getResourceId("id", "progressAsFraction"));
            progressPercentageText = (TextView) findViewById(BradenoApplication.resourceLookup.getResourceId("id", "progressAsPercentage"));
            averageSpeedText = (TextView) findViewById(BradenoApplication.resourceLookup.getResourceId("id", "progressAverageSpeed"));
            timeRemainingText = (TextView) findViewById(BradenoApplication.resourceLookup.getResourceId("id", "progressTimeRemaining"));
            dashboardView = findViewById(BradenoApplication.resourceLookup.getResourceId("id", "downloaderDashboard"));
            cellularApprovalView = findViewById(BradenoApplication.resourceLookup.getResourceId("id", "approveCellular"));
            pauseButton = (Button) findViewById(BradenoApplication.resourceLookup.getResourceId("id", "pauseButton"));
            wifiSettingsButton = (Button) findViewById(BradenoApplication.resourceLookup.getResourceId("id", "wifiSettingsButton"));
        }
        catch (Exception ignored) {
        }

        pauseButton.setOnClickListener(new PauseResumeListener(this));
        wifiSettingsButton.setOnClickListener(new WifiSettingsListener(this));
        // The cellular button has its own try, so a failure there is ignored after the other two
        // listeners are already attached.
        try {
            Button resumeOnCell = (Button) findViewById(BradenoApplication.resourceLookup.getResourceId("id", "resumeOverCellular"));
            resumeOnCell.setOnClickListener(new ResumeOverCellularListener(this));
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Loads the expected versions and sizes before initViews and allFilesPresent, because the
     * presence check compares against them. If a lookup throws, the remaining entries keep their
     * earlier values, and the sizes read from int resources are widened into the long field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            obbFiles[0].fileVersion =
                    getResources().getInteger(BradenoApplication.resourceLookup.getResourceId("integer", "main_obb_file_version"));
            obbFiles[0].fileSize =
                    getResources().getInteger(BradenoApplication.resourceLookup.getResourceId("integer", "main_obb_file_size"));
            obbFiles[1].fileVersion =
                    getResources().getInteger(BradenoApplication.resourceLookup.getResourceId("integer", "patch_obb_file_version"));
            obbFiles[1].fileSize =
                    getResources().getInteger(BradenoApplication.resourceLookup.getResourceId("integer", "patch_obb_file_size"));
        } catch (Exception ignored) {
        }

        initViews();

        // Are all OBB files complete on the SD card?
        if (!allFilesPresent()) {
            // Something isn't right!
            startDownloadIfRequired();
        }
        else {
            startVerification();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy. CancelClickListener sets the same flag.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Each start connects and each stop disconnects, so the connection lasts only while the
     * activity is visible.
     */
    @Override
    protected void onStart() {
        connectToService();
        super.onStart();
    }

    @Override
    protected void onStop() {
        disconnectFromService();
        super.onStop();
        // Ends the activity whenever it stops, so it is never resumed from the background, and a
        // later launch goes through onCreate again.
        finish();
    }

}
