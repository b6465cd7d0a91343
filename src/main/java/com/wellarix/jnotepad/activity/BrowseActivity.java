/*
 * Hosts the main browsing screen: a toolbar whose home button opens a navigation drawer, and a
 * fragment container that starts with a BrowseFragment. Drawer items either open other activities
 * and web pages or swap a fragment such as RecentsFragment onto the back stack. A back stack
 * listener then syncs the checked drawer item and the title by matching the current fragment's id
 * to a menu item id. Remote config decides which drawer items stay in the menu. Back presses close
 * the drawer first, then let a BrowseFragment handle them, then fall back to the default behavior.
 */
package com.wellarix.jnotepad.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.R;
import com.wellarix.jnotepad.ad.AdBannerAgent;
import com.wellarix.jnotepad.app.MainApplication;

import base.BaseActivity;
import app.browser.BrowseFragment;
import app.browser.RecentsFragment;
import app.file.StringUtils;
import fragment.BaseFragment;

public class BrowseActivity extends BaseActivity
    implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Last state reported by the drawer listener; onBackPressed uses it to also close a drawer
     * that is still moving.
     */
    private int drawerState;

    private AdBannerAgent adBannerAgent;

    private FirebaseRemoteConfig remoteConfig;
    private FirebaseAnalytics analytics;

    /**
     * Returns the fragment in the container, or null when there is none or the lookup or cast
     * throws a RuntimeException such as ClassCastException.
     */
    private @Nullable BaseFragment getCurrentFragment() {
        try {
            return (BaseFragment)getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    /**
     * Fragment ids are drawer menu item ids set through setFragmentId. Returns 0 when the
     * container is empty (the NullPointerException is caught) or holds something that is not a
     * BaseFragment.
     */
    private int getCurrentFragmentId() {
        try {
            return ((BaseFragment)getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container)).getFragmentId();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    /**
     * Reads navigationView and remoteConfig, so it must run after onCreate has assigned both.
     */
    private void setupNavigationMenu() {
        View header = navigationView.getHeaderView(0);
        if (header != null) {
            TextView textVersion = header.findViewById(R.id.text_app_version);
            textVersion.setText("v1.4.1");
            textVersion.setVisibility(View.VISIBLE);
            // When the layout draws under the status bar, padding the header top by the bar height
            // keeps its content below the bar.
            if (getResources().getBoolean(R.bool.should_fits_system_windows)) {
                final int statusBarHeight = getStatusBarHeight();
                if (statusBarHeight > 0) {
                    header.setPadding(0, statusBarHeight, 0, 0);
                }
            }
        }
        navigationView.setNavigationItemSelectedListener(this);

        FirebaseRemoteConfig config = remoteConfig;

        // The contact item stays only when an email address exists and show_contact is true; if
        // either check fails, the item is removed.
        boolean removeContactItem
            = StringUtils.isNullOrEmpty(config.getString("contact_email_address"));
        if (!removeContactItem) {
            removeContactItem = !config.getBoolean("show_contact");
        }
        if (removeContactItem) {
            navigationView.getMenu().removeItem(R.id.nav_contact);
        }

        // Each optional item stays only when its remote config string is exactly "1".
        if (!config.getString("get_pro_version").equals("1")) {
            navigationView.getMenu().removeItem(R.id.nav_pro_version);
        }

        if (!config.getString("buy_me_a_coffee").equals("1")
            || StringUtils.isNullOrEmpty("https://www.buymeacoffee.com/example")) {
            navigationView.getMenu().removeItem(R.id.nav_buy_me_a_coffee);
        }

        // Checks the first menu item as the initial selection; the bookmarks item is then removed
        // from the menu.
        navigationView.setCheckedItem(navigationView.getMenu().getItem(0).getItemId());
        navigationView.getMenu().removeItem(R.id.nav_files_bookmarks);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        BaseFragment fragment = null;
        // The drawer closes on every selection, including reselecting the current fragment, which
        // returns early.
        drawerLayout.closeDrawers();

        int itemId = item.getItemId();
        // Reselecting the item whose fragment is already showing does nothing more and reports the
        // event as handled.
        if (getCurrentFragmentId() == itemId) {
            return true;
        }

        switch (itemId) {
            case R.id.nav_about:
                openActivity(AboutActivity.class);
                break;
            case R.id.nav_settings:
                openActivity(SettingsActivity.class);
                break;
            case R.id.nav_files_browse:
                // BrowseFragment is added in onCreate without a back stack entry, and swaps keep
                // at most one entry above it, so one pop returns to it.
                getSupportFragmentManager().popBackStackImmediate();
                break;
            case R.id.nav_files_recents:
                fragment = new RecentsFragment();
                break;
            case R.id.nav_files_bookmarks:
                Toast.makeText(this, "Under construction", Toast.LENGTH_SHORT).show();
                return false;
            case R.id.nav_pro_version:
                MainApplication.openProVersion(this, "menu", analytics);
                break;
            case R.id.nav_rate_and_review:
                rateApp(analytics);
                break;
            // The drawer item's title becomes the web view title; the page address comes from
            // remote config.
            case R.id.nav_privacy_policy: {
                CharSequence title = item.getTitle();
                String privacyPolicyUrl
                    = remoteConfig.getString("privacy_policy_url");
                startActivity(WebViewActivity.createIntent(this, title.toString(), privacyPolicyUrl));
                break;
            }
            case R.id.nav_contact:
                contact(analytics);
                break;
            case R.id.nav_buy_me_a_coffee:
                // The in-app web view opens only when openDonationPage returns false.
                if (!MainApplication.openDonationPage(this)
                    && !StringUtils.isNullOrEmpty("https://www.buymeacoffee.com/example")) {
                    startActivity(WebViewActivity.createIntent(
                        this, item.getTitle().toString(), "https://www.buymeacoffee.com/example")
                    );
                }
                break;
        }

        // Only fragment-swapping items reach this point. Popping first keeps the back stack at one
        // entry, so Back from any secondary fragment returns straight to the browser. Returning
        // true shows the item as selected; the other branches return false, so those items are not
        // checked.
        if (fragment != null) {
            fragment.setFragmentId(itemId);

            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStackImmediate();
            fm.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            // The STATE_SETTLING check also catches a drawer that is mid-animation, which
            // isDrawerOpen does not report as open.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)
                || drawerState == DrawerLayout.STATE_SETTLING) {
                drawerLayout.closeDrawers();
            } else if (!(getCurrentFragment() instanceof BrowseFragment)
                || !(((BrowseFragment)getCurrentFragment()).navigateUp())) {
                // Default handling runs only when the current fragment is not a BrowseFragment or
                // its navigateUp returns false, so the browser fragment consumes presses while
                // navigateUp returns true.
                super.onBackPressed();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyEdgeToEdge();
        setContentView(R.layout.activity_browse);
        analytics = FirebaseAnalytics.getInstance(this);
        // remoteConfig must be set before setupNavigationMenu and the ad agent read it.
        remoteConfig = getRemoteConfig();
        Toolbar topToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The home button shows a menu icon; onOptionsItemSelected opens the drawer when it is
            // tapped.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_drawer);
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Only the state is recorded; the other drawer callbacks are empty.
                drawerState = newState;
            }
        });
        setupNavigationMenu();

        FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // When no menu item matches the fragment id (for example id 0), the title is
                // cleared and the checked item stays as it was.
                MenuItem item = navigationView.getMenu().findItem(getCurrentFragmentId());
                String title = "";
                if (item != null) {
                    navigationView.setCheckedItem(item);
                    title = item.getTitle().toString();
                }
                setTitle(title);
            }
        });

        // A null savedInstanceState means a fresh start: BrowseFragment is added without a back
        // stack entry so it acts as the root, and it takes the first menu item's id. On recreation
        // the fragment manager restores the fragment, so only the title is set again.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState == null) {
                //When activity is newly created
                MenuItem item = navigationView.getMenu().getItem(0);
                setTitle(item.getTitle().toString());
                BaseFragment fragment = new BrowseFragment();
                fragment.setFragmentId(item.getItemId());

                //Add the fragment to 'fragment_container'
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
            } else {
                MenuItem item = navigationView.getMenu().findItem(getCurrentFragmentId());
                if (item != null) {
                    setTitle(item.getTitle().toString());
                }
            }
        }

        adBannerAgent = new AdBannerAgent(this, remoteConfig);
        // Registered as a lifecycle observer so the agent receives this activity's lifecycle
        // events.
        getLifecycle().addObserver(adBannerAgent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When redirectIfNeeded returns true, the files access check is skipped.
        if (redirectIfNeeded()) {
            return;
        }
        // On API 30 and above, all-files access is requested on every resume until it is granted.
        if (Build.VERSION.SDK_INT >= 30) {
            if (!hasAllFilesAccess()) {
                requestAllFilesAccess();
            }
        }
    }

}
