/*
 * Shows a banner ad in the activity's ad_container when the activity resumes, but only if the
 * remote-config flag show_ad_banner is true and the click cooldown has run out. The time of the
 * last ad click is read once from ClickStore, then kept in memory and saved again on every click.
 * When an ad arrives, the container is made visible; a failed load or a click removes the banner,
 * so a later resume can load a fresh one. onDestroy drops every reference the agent holds.
 */
package com.wellarix.jnotepad.ad;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.R;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;

import logging.Logger;

import prefs.ClickStore;

public class AdBannerAgent implements LifecycleObserver, BannerListener {
    private Activity activity;
    private FirebaseRemoteConfig remoteConfig;
    private LinearLayout adContainer = null;
    private Banner banner = null;
    private ClickStore clickStore;
    /**
     * Boxed so that null can mean "not yet read from ClickStore", which is different from a stored
     * value of 0.
     */
    private Long lastClickTime = null;
    /**
     * Set only together with lastClickTime on the first load. The remote-config value is in
     * seconds, so 300 becomes 300000 ms.
     */
    private long clickIntervalMs;

    public AdBannerAgent(Activity activity, FirebaseRemoteConfig remoteConfig) {
        this.activity = activity;
        this.clickStore = ClickStore.getInstance(activity);
        this.remoteConfig = remoteConfig;
    }

    /**
     * Remove ad banner
     */
    private void removeBanner() {
        // The null check turns repeated calls from onFailedToReceiveAd or onClick into no-ops once
        // the banner is gone.
        if (this.banner != null) {
            this.banner.hideBanner();
            this.adContainer.removeView(this.banner);
            this.adContainer.setVisibility(View.GONE);
            this.banner = null;
        }
    }

    /**
     * Load ad banner
     */
    private void loadBanner() {
        if (this.remoteConfig.getBoolean("show_ad_banner")) {
            // A non-null banner means one is already attached, so a second resume never adds
            // another view.
            if (this.banner == null) {
                // Last click time
                if (this.lastClickTime == null) {
                    // Read from storage only once per agent; after that, onClick updates the field
                    // directly.
                    this.lastClickTime = this.clickStore.getLastClickTime();
                    this.clickIntervalMs = this.remoteConfig.getLong("ad_banner_click_interval") * 1000;
                }
                // Calculate duration from last click
                long timeFromLastClick = System.currentTimeMillis() - this.lastClickTime;
                long waitIntervalMs = clickIntervalMs - timeFromLastClick;
                // A stored value of 0 counts as "never clicked". Example with a 300000 ms
                // interval: a click 120000 ms ago leaves waitIntervalMs at 180000, so the log says
                // "3m"; with 45000 ms left it says "45s".
                if (this.lastClickTime == 0 || timeFromLastClick > this.clickIntervalMs) {
                    // Load ad
                    Logger.log(Log.DEBUG, "AdBannerAgent", "Loading ad banner");
                    this.banner = new Banner(activity, this);
                    LinearLayout.LayoutParams bannerParameters =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                    this.banner.setLayoutParams(bannerParameters);
                    this.banner.setAdTag("browse_banner_bottom");
                    // The container is kept so that removeBanner and onReceiveAd can act on it
                    // later.
                    this.adContainer = activity.findViewById(R.id.ad_container);
                    this.adContainer.addView(this.banner);
                } else {
                    String waitIntervalString = waitIntervalMs < 60 * 1000 ?
                            (waitIntervalMs / 1000) + "s" :
                            ((int) (waitIntervalMs / (60 * 1000))) + "m";
                    Logger.log(Log.DEBUG, "AdBannerAgent", "Waiting for " + waitIntervalString + " before loading next ad banner");
                }
            }
        } else {
            Logger.log(Log.DEBUG, "AdBannerAgent", "Not showing ad banner");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Clearing these fields means the agent keeps no activity or view tree alive after
        // destroy.
        this.activity = null;
        this.clickStore = null;
        this.remoteConfig = null;
        this.adContainer = null;
        this.banner = null;
    }

    @Override
    public void onReceiveAd(View view) {
        // If an ad callback arrives after onDestroy, it finds null fields; the resulting
        // NullPointerException is swallowed here.
        try {
            this.adContainer.setVisibility(View.VISIBLE);
            this.banner.showBanner();
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void onFailedToReceiveAd(View view) {
        // removeBanner resets banner to null, so the next onResume tries to load again.
        this.removeBanner();
    }

    @Override
    public void onImpression(View view) {
    }

    @Override
    public void onClick(View view) {
        Logger.log(Log.DEBUG, "AdBannerAgent", "Ad clicked");
        try {
            // Removing the banner first and then recording the time starts the cooldown, so a
            // resume within the interval logs the wait instead of loading.
            this.removeBanner();
            // Mark this time as the last click
            this.lastClickTime = System.currentTimeMillis();
            this.clickStore.setLastClickTime(this.lastClickTime);
            // Perform analytics
            Bundle bundle = new Bundle();
            bundle.putString("device_uuid", this.clickStore.getDeviceUuid());
            // The click event is tagged with the device UUID that ClickStore holds.
            FirebaseAnalytics.getInstance(activity).logEvent("ad_startapp_click", bundle);
        } catch (RuntimeException e) {
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Each resume tries a load; loadBanner itself decides, from the flag, the existing banner
        // and the cooldown, whether anything happens.
        this.loadBanner();
    }
}
