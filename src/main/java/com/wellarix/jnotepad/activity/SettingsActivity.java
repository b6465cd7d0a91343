/*
 * Shows the settings screen by placing a SettingsFragment in the fragment container, with an up
 * arrow in the action bar.
 */
package com.wellarix.jnotepad.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import com.wellarix.jnotepad.R;

import base.BaseActivity;
import app.browser.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // replace runs on every creation, including recreation, so a new SettingsFragment takes
        // the place of any restored one.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, new SettingsFragment())
            .commit();
    }
}
