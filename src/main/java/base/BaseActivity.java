package base;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.R;
import com.wellarix.jnotepad.activity.WhatsNewActivity;
import com.wellarix.jnotepad.app.MainApplication;

import settings.AppSettings;

/**
 * What the app's screens share: theme, storage access, remote config and the help actions.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Applies the stored dark theme setting. Call before setContentView.
     */
    protected void applyTheme() {
        boolean dark = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.preference_dark_theme_key), false);
        getDelegate().setLocalNightMode(dark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    protected FirebaseRemoteConfig getRemoteConfig() {
        return MainApplication.createRemoteConfig();
    }

    /**
     * True when the permission is granted; otherwise it is requested, and the result arrives in
     * onRequestPermissionsResult with the given request code.
     */
    protected boolean ensurePermission(String permission, int requestCode) {
        if (MainApplication.hasPermission(this, permission)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    protected boolean hasAllFilesAccess() {
        return Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager();
    }

    /**
     * Opens the system screen where the user allows this app to manage all files.
     */
    protected void requestAllFilesAccess() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Lets the content draw under a translucent status bar when the layout resources ask for it.
     */
    protected void applyEdgeToEdge() {
        if (getResources().getBoolean(R.bool.window_translucent)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    protected int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    protected void openActivity(Class<?> activityClass) {
        startActivity(new Intent(this, activityClass));
    }

    protected void rateApp(FirebaseAnalytics analytics) {
        if (MainApplication.openStoreListing(this, getPackageName(), "rate")) {
            analytics.logEvent("rate_app", new Bundle());
        }
    }

    protected void contact(FirebaseAnalytics analytics) {
        String email = getRemoteConfig().getString("contact_email_address");
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, getString(R.string.activity_contact)));
        analytics.logEvent("contact", new Bundle());
    }

    /**
     * Opens What's New while the version it shows has not been seen. True when it was opened.
     */
    protected boolean redirectIfNeeded() {
        if (AppSettings.getInstance(this).getSeenWhatsNewVersion() < 19) {
            openActivity(WhatsNewActivity.class);
            return true;
        }
        return false;
    }
}
