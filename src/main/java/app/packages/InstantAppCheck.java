/*
 * Reports whether the running app is an instant app and caches the answer in static fields paired
 * with the application context. On Android O and later it asks the package manager; on earlier
 * versions it tries to load an instant apps runtime class. Static state is guarded by the
 * synchronized method.
 */
package app.packages;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public abstract class InstantAppCheck {
    /**
     * Paired with instantAppCache: the cached answer counts only while the caller's application
     * context is this same object.
     */
    private static Context appContext = null;
    private static Boolean instantAppCache = null;

    /**
     * The result is cached for one application context, and a different context recomputes it.
     */
    public static synchronized boolean isInstantApp(Context context) {
        boolean instantApp;
        Context applicationContext = context.getApplicationContext();
        // Contexts are compared by reference, so a different application context object forces a
        // fresh lookup.
        if (appContext != null && instantAppCache != null && appContext == applicationContext) {
            instantApp = instantAppCache;
        } else {
            // Clearing the cache first means that if the lookup below throws, the next call
            // recomputes instead of reusing the old answer.
            instantAppCache = null;
            if (PlatformVersion.isAtLeastO()) {
                instantAppCache = applicationContext.getPackageManager().isInstantApp();
            } else {
                // Older platforms: detect the instant apps runtime by its class.
                try {
                    // Uses the caller's class loader rather than the application context's.
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    instantAppCache = true;
                } catch (ClassNotFoundException e) {
                    instantAppCache = false;
                }
            }
            appContext = applicationContext;
            instantApp = instantAppCache;
        }
        return instantApp;
    }
}
