// Amazon GameCircle stand-in (sign-in and achievement service, plain): the games client.
// Initializing it calls back ready at once; achievements are kept in memory.
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.overlay.PopUpLocation;

import java.util.EnumSet;

public class AmazonGamesClient {
    private static AmazonGamesClient instance;
    private final AchievementsClient achievementsClient = new AchievementsClient();
    public PopUpLocation popUpLocation = PopUpLocation.BOTTOM_CENTER;

    public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
        if (instance == null) instance = new AmazonGamesClient();
        // Never calls onServiceNotReady, unlike GameCircle, which does when it cannot start.
        callback.onServiceReady(instance);
    }

    public static AmazonGamesClient getInstance() {
        return instance;
    }

    public AchievementsClient getAchievementsClient() {
        return achievementsClient;
    }

    public void setPopUpLocation(PopUpLocation location) {
        popUpLocation = location;
    }
}
