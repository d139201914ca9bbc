// Engine stand-in (plain): the SDL activity that the game's activity extends. The engine itself is
// not rebuilt; this keeps only the running activity, which the game's static methods reach.
package org.libsdl.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class SDLActivity extends FragmentActivity {
    private static SDLActivity activity;

    public static Context getContext() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
    }
}
