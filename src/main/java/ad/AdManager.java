package ad;

import android.app.Activity;

import com.startapp.sdk.adsbase.StartAppSDK;

/**
 * Starts the ad SDK once the app has launched.
 */
public final class AdManager {
    private static final String APP_ID = "200000000";

    private AdManager() {
    }

    public static void initialize(Activity activity) {
        StartAppSDK.init(activity, APP_ID, false);
    }
}
