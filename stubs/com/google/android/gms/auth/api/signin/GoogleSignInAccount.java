// Google Play services stand-in (sign-in service, plain): a stored sign-in account, read from the
// JSON that the sign-in store keeps.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {
    private final String id;

    private GoogleSignInAccount(String id) {
        this.id = id;
    }

    /** fromJsonString */
    public static GoogleSignInAccount a(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json).getString("id"));
    }
}
