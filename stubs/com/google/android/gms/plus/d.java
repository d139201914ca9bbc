// Google Play services stand-in (sign-in service, plain): the Plus account API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class d {
    public static final class h {
        /** clearDefaultAccount: the client no longer stays signed in to the account. */
        public static void a(GoogleApiClient client) {
            client.c();
        }
    }
}
