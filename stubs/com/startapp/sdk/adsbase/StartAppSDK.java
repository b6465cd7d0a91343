// Stand-in for the StartApp ad SDK (not served by any registry): see README, "stubs/".
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    private static String appId = null;

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
        StartAppSDK.appId = appId;
    }

    /** The app id the SDK was started with, or null before init. */
    public static String getAppId() {
        return appId;
    }
}
