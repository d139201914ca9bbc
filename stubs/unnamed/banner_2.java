// Ad banner stand-in (plain): no ad service is reached, so showing the banner does nothing.
package unnamed;

import android.app.Activity;

public final class banner_2 {
    public static void showBanner(Activity activity) {
    }
}
