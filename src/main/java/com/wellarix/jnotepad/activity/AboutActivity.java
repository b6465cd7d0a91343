/*
 * Shows the About screen. It logs a view event, enables the up arrow, and fills text views with
 * the app label, a fixed version string, the developer name and the supported text file
 * extensions. The contact address is added after the developer name only when remote config
 * supplies a non-empty address and the show_contact flag is true. The extension list from
 * MainApplication is split into two halves, shown one per line in two columns.
 */
package com.wellarix.jnotepad.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.R;
import com.wellarix.jnotepad.app.MainApplication;

import base.BaseActivity;
import app.file.StringUtils;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.logEvent("view_about", null);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView textAppName = findViewById(R.id.text_app_name);
        TextView textAppVersion = findViewById(R.id.text_app_version);
        TextView textDeveloper = findViewById(R.id.text_developer);
        TextView textSupportedExtensions1 = findViewById(R.id.text_supported_exts_1);
        TextView textSupportedExtensions2 = findViewById(R.id.text_supported_exts_2);

        textAppName.setText(getString(getApplicationInfo().labelRes));

        textAppVersion.setText("Version 1.4.1");

        FirebaseRemoteConfig config = getRemoteConfig();
        String emailAddress = config.getString("contact_email_address");
        boolean isContactEnabled = config.getBoolean("show_contact");
        // Both checks must pass: an enabled flag with an empty address shows only the developer
        // name.
        if (!emailAddress.isEmpty() && isContactEnabled) {
            textDeveloper.setText(getString(R.string.developer_name) + " (" + emailAddress + ")");
        } else {
            textDeveloper.setText(getString(R.string.developer_name));
        }

        // Split the supported extensions into two columns, the first one taking the odd item
        String[] array = MainApplication.textFileExtensions;
        // Rounding up puts any extra item in the first column. With 7 extensions, size goes from 3
        // to 4, so array1 gets items 0 to 3 and array2 gets items 4 to 6. With 0 extensions both
        // arrays are empty.
        int size = array.length / 2;
        if (array.length % 2 != 0) size++;
        String[] array1 = new String[size];
        String[] array2 = new String[array.length - size];

        System.arraycopy(array, 0, array1, 0, array1.length);
        // The second copy starts where the first ended, so every extension appears exactly once,
        // in order.
        System.arraycopy(array, array1.length, array2, 0, array2.length);

        textSupportedExtensions1.setText(StringUtils.join(array1, "\n"));
        textSupportedExtensions2.setText(StringUtils.join(array2, "\n"));
    }
}
