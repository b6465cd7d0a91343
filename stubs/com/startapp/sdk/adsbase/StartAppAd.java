// Stand-in for the StartApp ad SDK (not served by any registry): see README, "stubs/".
// A rewarded video loads at once and "plays" as nothing; it never completes by itself. Only a
// test completes it, through completeVideo() on the ad that was shown last.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

public class StartAppAd extends Ad {
    public enum AdMode {
        REWARDED_VIDEO
    }

    private static StartAppAd lastShown = null;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        listener.onReceiveAd(this);
    }

    public void showAd() {
        lastShown = this;
    }

    /** The ad whose showAd() ran last, or null. */
    public static StartAppAd getLastShown() {
        return lastShown;
    }

    /** For tests: the shown video was watched to its end. */
    public void completeVideo() {
        videoListener.onVideoCompleted();
    }
}
