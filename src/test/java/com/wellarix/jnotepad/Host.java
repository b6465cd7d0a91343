package com.wellarix.jnotepad;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part, as a device plays it: a mounted shared storage volume that the app may not
 * manage yet, and the user's answer on the system's all-files access screen.
 */
public final class Host {
    private Host() {
    }

    public static void mountExternalStorage() {
        ShadowEnvironment.addExternalDir("primary");
        setAllFilesAccessMode(AppOpsManager.MODE_DEFAULT);
    }

    /** What the system's all-files access screen does when the user allows it. */
    public static void grantAllFilesAccess() {
        setAllFilesAccessMode(AppOpsManager.MODE_ALLOWED);
    }

    private static void setAllFilesAccessMode(int mode) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE,
                context.getApplicationInfo().uid, context.getPackageName(), mode);
    }
}
