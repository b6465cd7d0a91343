/*
 * Sets what later Crashlytics crash reports carry: the number 19 under version_code at init, the
 * install id as both user id and a custom key, and a review reminder string.
 */
package util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Keys attached to crash reports.
 */
public final class Diagnostics {
    private Diagnostics() {
    }

    public static void init() {
        FirebaseCrashlytics.getInstance().setCustomKey("version_code", 19);
    }

    public static void setInstallId(String installId) {
        FirebaseCrashlytics.getInstance().setUserId(installId);
        FirebaseCrashlytics.getInstance().setCustomKey("install_id", installId);
    }

    public static void setReviewReminder(String reminder) {
        FirebaseCrashlytics.getInstance().setCustomKey("review_reminder", reminder);
    }
}
