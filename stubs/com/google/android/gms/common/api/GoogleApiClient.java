// Google Play services stand-in (sign-in service, plain): the API client, under the shrunk member
// names that the game calls. Connecting signs the player in and calls back on the main thread; the
// state is kept in memory.
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final ConnectionCallbacks callbacks;

        public Builder(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            // The failure listener is dropped, so connecting never fails here; the real client
            // calls it when connecting fails.
            this.callbacks = callbacks;
        }

        /** The stand-in shows no sign-in popups, so the container is not kept. */
        public Builder setPopupContainer(View view) {
            return this;
        }

        /** build */
        public GoogleApiClient a() {
            return new GoogleApiClient(callbacks);
        }
    }

    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** connect: the sign-in stand-in accepts the player. */
    public void b() {
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) return;
                connecting = false;
                connected = true;
                callbacks.onConnected(null);
            }
        });
    }

    /** disconnect */
    public void c() {
        connecting = false;
        connected = false;
    }

    /** isConnected */
    public boolean d() {
        return connected;
    }
}
