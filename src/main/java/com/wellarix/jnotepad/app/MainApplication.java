/*
 * Sets up Firebase and the shared-preference listener when the process starts, and offers static
 * helpers used across the app. The helpers classify files by name or directory status, check MIME
 * types and permissions, build remote config with XML defaults, and open external pages through
 * ACTION_VIEW intents. The store-listing helper adds referrer tracking parameters, and its
 * pro-version wrapper logs an analytics event only when the listing was opened.
 */
package com.wellarix.jnotepad.app;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.R;

import java.io.File;

import app.file.StringUtils;

import prefs.SharedPreferenceListener;

/**
 * Main Application
 */
public class MainApplication extends Application {

    /**
     * setDefaultsAsync returns at once, so right after this returns, the defaults may not be
     * applied yet.
     */
    public static FirebaseRemoteConfig createRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        return remoteConfig;
    }

    /**
     * The fixed package name goes to openStoreListing as the listing id, and proVersionPackageName
     * becomes its campaign (utm_medium). get_pro_version is logged only when that call returns
     * true.
     */
    public static boolean openProVersion(Context context, String proVersionPackageName, FirebaseAnalytics analytics) {
        if (openStoreListing(context, "com.example.texteditor.pro", proVersionPackageName)) {
            // Track action
            Bundle bundle = new Bundle();
            bundle.putString("store", "google");
            analytics.logEvent("get_pro_version", bundle);
            // Opened
            return true;
        }
        return false;
    }

    public static int getFileThumbnail(File file) {
        // Directories are checked first, so a folder named "notes.txt" still gets the directory
        // icon; the .txt test ignores case.
        if (file.isDirectory()) {
            return R.drawable.thumbnail_directory_32dp;
        } else if (file.getName().toLowerCase().endsWith(".txt")) {
            return R.drawable.thumbnail_file_txt_32dp;
        } else {
            return R.drawable.thumbnail_file_plain_32dp;
        }
    }

    /***
     * Check whether a filename has file extension
     *
     * @param file The file
     * @return true if yes, false otherwise
     */
    public static boolean hasExtension(File file) {
        return hasExtension(file.getName());
    }

    /**
     * Check whether a filename has file extension
     *
     * @param filename The filename
     * @return true if yes, false otherwise
     */
    public static boolean hasExtension(String filename) {
        filename = filename.toLowerCase();
        // Scans backwards over lowercase ASCII letters and digits and stops at the first other
        // character. Examples: "Notes.TXT" finds '.' after "txt" and returns true; "archive." has
        // '.' as its last character and returns false; "my file" stops at the space and returns
        // false. Because the loop stops before index 0, ".bashrc" also returns false.
        for (int s = filename.length() - 1; s > 0; s--) {
            char c = filename.charAt(s);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')) {
                continue;
            }
            if (c == '.') {
                return s != (filename.length() - 1);
            }
            break;
        }
        return false;
    }

    /**
     * Check whether a permission has been granted
     *
     * @param context    The context
     * @param permission The permission required
     * @return true if the permission has been granted, false otherwise
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSupportedFile(File file) {
        return isSupportedFileName(file.getName());
    }

    public static boolean isSupportedFileName(String fileName) {
        // Matching is by suffix and ignores case, so "Main.JAVA" matches ".java" and "a.c" matches
        // ".c".
        fileName = fileName.toLowerCase();
        for (String extension : textFileExtensions) {
            if (fileName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTextMimeType(String type) {
        // null, "" and types such as "application/json" return false; "text/plain" returns true.
        return type != null && !type.isEmpty() && type.startsWith("text/");
    }

    /**
     * Open donation page
     *
     * @param context The context
     */
    public static boolean openDonationPage(Context context) {
        String url = "https://www.buymeacoffee.com/exampleuser";
        // A missing browser, or any other handler for the URL, makes startActivity throw
        // ActivityNotFoundException, and the method returns false.
        if (!StringUtils.isNullOrEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ignore) {
            }
        }
        return false;
    }

    /**
     * Open an app's page in the app's store
     *
     * @param context          The context
     * @param packageName      The package name of the app
     * @param analyticsCampaign The analytics campaign name
     */
    public static boolean openStoreListing(Context context, String packageName, String analyticsCampaign) {
        String storeListingUrl = "https://play.google.com/store/apps/details?id=";
        if (StringUtils.isNullOrEmpty(storeListingUrl)) {
            Toast.makeText(context, "Store not defined", Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            // The referrer is one percent-encoded value holding the utm pairs. For package "p" and
            // campaign "c", the URL ends "id=p&referrer=utm_source%3Dapp%253A<this app's
            // package>%26utm_medium%3Dc"; with a null or empty campaign, the utm_medium part is
            // left out.
            String referrer = "app%253A" + context.getPackageName();
            String listingUrl = storeListingUrl + packageName +
                    "&referrer=utm_source%3D" + referrer;
            if (analyticsCampaign != null && !analyticsCampaign.isEmpty()) {
                listingUrl += "%26utm_medium%3D" + analyticsCampaign;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(listingUrl));
            // These flags open the listing in a separate task that is not kept in the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // The fallback opens the plain listing URL with no referrer or flags. The method
            // reports true after either path.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(storeListingUrl + packageName)));
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase is initialised before the preference listener so that both are ready before any
        // activity starts.
        FirebaseApp.initializeApp(this);

        // Initialise SharedPreferences
        SharedPreferenceListener.init(this);
    }

    /**
     * Each entry includes its leading dot, because isSupportedFileName matches with endsWith on
     * the lowercased name.
     */
    public static final String[] textFileExtensions = new String[]{
            ".txt",
            ".asp",
            ".aspx",
            ".bat",
            ".c",
            ".conf",
            ".config",
            ".cpp",
            ".css",
            ".csv",
            ".go",
            ".gpx",
            ".h",
            ".htm",
            ".html",
            ".ini",
            ".java",
            ".js",
            ".json",
            ".jsp",
            ".log",
            ".m3u",
            ".m3u8",
            ".md",
            ".php",
            ".py",
            ".rtf",
            ".sgml",
            ".sh",
            ".shtml",
            ".sql",
            ".srt",
            ".text",
            ".ts",
            ".xml",
            ".xspf",
            ".zsh",
    };
}
