/*
 * Holds Play Games sign-in state as plain fields that other classes in the package read and set
 * directly, and passes each outcome to the registered listener through notifyListener. An attempt
 * starts with connect, which clears the last failure and result and marks a connection under way;
 * the API client then calls back onConnected or onConnectionFailed. A failed sign-in that the user
 * asked for, with a resolution and an activity, launches that resolution under RC_RESOLVE and
 * stays under way. Any other failure goes to giveUp, which records the reason and turns off
 * connectOnStart.
 */
package com.bradeno.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Play Games sign-in state. BRADENO drives it from its lifecycle and onActivityResult; the API
 * client calls back here once it connects or fails to.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    static final String TAG = "GameHelper";
    /** Request code of a sign-in resolution, completed by BRADENO.onActivityResult. */
    static final int RC_RESOLVE = 9001;
    /** Bit 1 asks for the Games client, bit 2 for the Plus client. */
    static final int CLIENT_GAMES = 1;

    /**
     * The activity that resolutions start from; while it is null, onConnectionFailed gives up
     * instead.
     */
    Activity activity;
    /**
     * The activity's application context, from which getSignInCancellations reads its prefs.
     */
    Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Made on the first getPopupManager call, with this helper as both the connection callback and
     * the failure listener.
     */
    GoogleApiClient.Builder apiClientBuilder = null;
    /**
     * connect and giveUp need it set; isSignedIn returns false while it is null.
     */
    GoogleApiClient apiClient = null;
    int requestedClients = CLIENT_GAMES;
    boolean setupDone = false;
    /**
     * Cleared by giveUp and set again by onConnected and by a sign-in the user asks for.
     */
    boolean connectOnStart = true;
    /**
     * True from connect until onConnected or giveUp; a user-initiated sign-in does nothing while
     * it is set.
     */
    boolean connecting = false;
    /**
     * Set when a resolution is launched under RC_RESOLVE.
     */
    boolean expectingResolution = false;
    boolean signInCancelled = false;
    /**
     * Only when this is set does onConnectionFailed start a resolution; onConnected clears it.
     */
    boolean userInitiatedSignIn = false;
    /**
     * The last failed result, kept in both branches of onConnectionFailed and cleared by connect.
     */
    ConnectionResult connectionResult = null;
    /**
     * Null after connect and onConnected; giveUp sets it before the listener is told.
     */
    SignInFailureReason signInFailureReason = null;
    int maxAutoSignInAttempts = 3;
    /**
     * While null, outcomes are only logged.
     */
    GameHelperSignInListener listener = null;
    /**
     * Gates every message from logDebug, and so every one from logLifecycle too.
     */
    boolean debugLog = false;

    public GameHelper(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /** The API client's builder, made on first use; it takes the container of sign-in popups. */
    public GoogleApiClient.Builder getPopupManager() {
        // Built once; every later call returns the same builder.
        if (apiClientBuilder == null) {
            apiClientBuilder = new GoogleApiClient.Builder(this, this);
        }
        return apiClientBuilder;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.d();
    }

    public void setConnectOnStart(boolean connectOnStart) {
        logDebug("Forcing connectOnStart=" + connectOnStart);
        this.connectOnStart = connectOnStart;
    }

    void connect() {
        // When d() is true, only logs and leaves every flag as it was.
        if (apiClient.d()) {
            logDebug("Already connected.");
            return;
        }
        logDebug("Starting connection.");
        // The old reason and result are cleared before the client call, so this attempt's outcome
        // never carries the last one's failure.
        connecting = true;
        signInFailureReason = null;
        connectionResult = null;
        apiClient.b();
    }

    int getSignInCancellations() {
        // Comes back as 0 when nothing has been stored.
        return context.getSharedPreferences("GAMEHELPER_SHARED_PREFS", Context.MODE_PRIVATE).getInt("KEY_SIGN_IN_CANCELLATIONS", 0);
    }

    void notifyListener(boolean success) {
        // The reason appears only in the log; the listener gets no argument.
        logDebug("Notifying listener of sign-in " + (success ? "success" : "failure " + signInFailureReason));
        if (listener != null) {
            if (success) listener.onSignInSucceeded();
            else listener.onSignInFailed();
        }
    }

    void giveUp(SignInFailureReason reason) {
        logDebug("giveUp: giving up on connection. " + reason);
        // Stays false until onConnected or a user-initiated sign-in sets it again.
        connectOnStart = false;
        apiClient.c();
        signInFailureReason = reason;
        connecting = false;
        notifyListener(false);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        logDebug("onConnected: connected!");
        signInFailureReason = null;
        connectOnStart = true;
        userInitiatedSignIn = false;
        connecting = false;
        notifyListener(true);
    }

    /** A sign-in that the user asked for gets its resolution; any other is given up. */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        logDebug("onConnectionFailed: error " + result.c());
        connectionResult = result;
        // Without a user request, a resolution or an activity, the failure is final; for example,
        // a connect that the user did not ask for goes straight to giveUp even when the error is
        // resolvable.
        if (userInitiatedSignIn && result.hasResolution() && activity != null) {
            logDebug("onConnectionFailed: starting the resolution.");
            expectingResolution = true;
            result.startResolutionForResult(activity, RC_RESOLVE);
        } else {
            // NO_ACTIVITY_RESULT_CODE marks that no resolution ran, so the reason prints its
            // activity result as -100.
            giveUp(new SignInFailureReason(result.c(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
        }
    }

    void logDebug(String message) {
        if (debugLog) Log.d(TAG, "GameHelper: " + message);
    }

    void logLifecycle(String event) {
        logDebug("Lifecycle: " + event);
    }

    /**
     * Unlike logDebug, this is not gated by debugLog.
     */
    static void logError(String message) {
        Log.e(TAG, "*** GameHelper ERROR: " + message);
    }
}
