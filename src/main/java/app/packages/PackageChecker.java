/*
 * Wraps a Context to answer permission, package-info and ownership questions about the app or an
 * IPC caller. isCallerInstantApp delegates to InstantAppCheck when the caller is this same process
 * uid and otherwise asks the package manager. isPackageOwnedByUid uses AppOpsManager on KitKat and
 * later, and a scan of the uid's package list before that.
 */
package app.packages;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageChecker {
    protected final Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }

    /**
     * Grants if either the current IPC caller or this app holds the permission, returning
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public int checkPermission(String permission) {
        return this.context.checkCallingOrSelfPermission(permission);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * The caller is matched by Binder uid. This app's own uid uses the cached instant-app check;
     * on O and later another uid is resolved to a name and checked; an unresolved uid, or any
     * foreign caller before O, yields false.
     */
    public boolean isCallerInstantApp() {
        String packageName;
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return InstantAppCheck.isInstantApp(this.context);
        }
        if (PlatformVersion.isAtLeastO() && (packageName = this.context.getPackageManager().getNameForUid(Binder.getCallingUid())) != null) {
            return this.context.getPackageManager().isInstantApp(packageName);
        }
        return false;
    }

    /**
     * On KitKat and later, checkPackage throws SecurityException when the package does not belong
     * to the uid, which maps to false. A missing AppOpsManager raises NullPointerException, which
     * is not caught. Older versions scan the uid's packages and return false for a null name or an
     * unknown uid.
     */
    public final boolean isPackageOwnedByUid(int uid, String packageName) {
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                AppOpsManager appOps = (AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE);
                if (appOps == null) {
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                appOps.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        }
        String[] packages = this.context.getPackageManager().getPackagesForUid(uid);
        if (packageName != null && packages != null) {
            for (int i = 0; i < packages.length; i++) {
                if (packageName.equals(packages[i])) {
                    return true;
                }
            }
        }
        return false;
    }
}
