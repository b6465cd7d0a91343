/*
 * Lists help entries (About, an optional Contact, Privacy policy, Rate and review) and runs the
 * matching action when one is tapped. Remote config values read in onCreate decide whether Contact
 * is listed and supply the privacy policy address. Each HelpItem carries a fixed numeric id that
 * the click handler switches on, so an item's position in the list does not matter.
 */
package com.wellarix.jnotepad.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.R;

import java.util.ArrayList;

import base.BaseActivity;

public class HelpActivity extends BaseActivity {
    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig = null;
    private boolean contactEnabled = false;
    private String contactEmail = "";
    private String privacyPolicyUrl = "";

    /**
     * toString returns the title because ArrayAdapter displays each item's toString in
     * simple_list_item_1.
     */
    private class HelpItem {
        private final int id;
        private final String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        @NonNull
        @Override
        public String toString() {
            return title;
        }

        private HelpItem(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    private HelpItem[] buildItems() {
        // Ids are tied to entries, not positions, so leaving out Contact (id 2) still leaves ids
        // 1, 3 and 4 matching the click handler.
        ArrayList<HelpItem> items = new ArrayList<>(3);

        items.add(new HelpItem(1, getString(R.string.activity_about)));
        if (contactEnabled) {
            items.add(new HelpItem(2, getString(R.string.activity_contact)));
        }
        items.add(new HelpItem(3, getString(R.string.activity_privacy_policy)));
        items.add(new HelpItem(4, getString(R.string.activity_rate_review)));

        HelpItem[] array = new HelpItem[items.size()];
        return items.toArray(array);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        analytics = FirebaseAnalytics.getInstance(this);

        remoteConfig = getRemoteConfig();
        contactEnabled = remoteConfig.getBoolean("show_contact");
        contactEmail = remoteConfig.getString("contact_email_address");
        // Contact stays listed only if the flag is true and an email address is present.
        if (contactEmail == null || contactEmail.isEmpty()) {
            contactEnabled = false; //contact is enabled through email
        }
        privacyPolicyUrl = remoteConfig.getString("privacy_policy_url");
        ListView listView = findViewById(R.id.list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull AdapterView<?> parent, View view, int position, long id) {
                // The item is fetched through the adapter by position, then dispatched on its id.
                HelpItem helpItem = ((HelpItem)parent.getItemAtPosition(position));
                switch (helpItem.getId()) {
                    case 1:
                        openActivity(AboutActivity.class);
                        break;
                    case 2:
                        contact(analytics);
                        break;
                    case 3:
                        CharSequence title = helpItem.getTitle();
                        startActivity(WebViewActivity.createIntent(HelpActivity.this,
                            title.toString(), privacyPolicyUrl));
                        break;
                    case 4:
                        rateApp(analytics);
                        break;
                }
            }
        });
        // The adapter is built after contactEnabled is settled, since buildItems reads it.
        listView.setAdapter(new ArrayAdapter<>(this,
            android.R.layout.simple_list_item_1, buildItems()));
    }
}
