/*
 * Turns result codes into names for log text; SignInFailureReason.toString uses it.
 */
package com.bradeno.base;

import android.app.Activity;

final class GameHelperUtils {
    /** Names the result codes that a sign-in resolution comes back with. */
    static String activityResponseCodeToString(int responseCode) {
        switch (responseCode) {
            case Activity.RESULT_OK:
                return "RESULT_OK";
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
            case 10001:
                return "RESULT_RECONNECT_REQUIRED";
            case 10002:
                return "RESULT_SIGN_IN_FAILED";
            default:
                // NO_ACTIVITY_RESULT_CODE lands here and prints as -100, as does any other code
                // not listed.
                return String.valueOf(responseCode);
        }
    }
}
