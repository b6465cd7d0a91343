/*
 * Robolectric tests for the navigation drawer of BrowseActivity and the screens around it: the
 * What's New pager on first launch, the intents the drawer items start, the remote-config rules
 * that remove items, and the throttled ad banner. Each test builds BrowseActivity through
 * browse(), which first sets all-files access to allowed through Host. Tests that don't cover
 * What's New first store its seen version, so that no pager intent is queued ahead of the ones
 * they check. select() fires a menu action directly and pops the next started intent. tapRow()
 * clicks the rendered row instead, which the fragment-switching items need.
 */
package com.wellarix.jnotepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;
import com.wellarix.jnotepad.activity.AboutActivity;
import com.wellarix.jnotepad.activity.BrowseActivity;
import com.wellarix.jnotepad.activity.SettingsActivity;
import com.wellarix.jnotepad.activity.WebViewActivity;
import com.wellarix.jnotepad.activity.WhatsNewActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.browser.RecentsFragment;
import prefs.ClickStore;
import scroll.DurationScroller;
import settings.AppSettings;

public class DrawerTest extends AppTest {

    /**
     * Access is granted before setup(), because setup() runs create, start and resume in one go
     * and the activity sees only the mode set at that point.
     */
    private BrowseActivity browse() {
        Host.grantAllFilesAccess();
        return Robolectric.buildActivity(BrowseActivity.class).setup().get();
    }

    /**
     * Runs the item's action without touching any view, then pops the next intent the activity
     * started; it returns null if nothing was started, and each call consumes one queued intent,
     * so consecutive selects don't read each other's results.
     */
    private Intent select(BrowseActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void whatsNewOpensUntilPagedToItsEnd() throws Exception {
        BrowseActivity activity = browse();
        // Without a stored seen version, the first launch queues a What's New intent, and this
        // test reads it before anything else.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), next.getComponent().getClassName());

        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, next).setup().get();
        ViewPager pager = whatsNew.findViewById(R.id.container);
        // The pager's private scroller field is read reflectively to check that a DurationScroller
        // was installed.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(pager) instanceof DurationScroller);
        // Two indicator children mean two pages, so a single next click reaches the last page.
        assertEquals(2, ((LinearLayout) whatsNew.findViewById(R.id.indicator_container)).getChildCount());
        Button button = whatsNew.findViewById(R.id.button_next);
        button.performClick();
        // The page change settles asynchronously, so the test polls before checking that the
        // button now shows the finish label.
        waitUntil(() -> pager.getCurrentItem() == 1);
        assertEquals("Got it", button.getText().toString());
        // On the last page the click stores the seen version and returns to BrowseActivity with
        // CLEAR_TOP and SINGLE_TOP, so an existing BrowseActivity is reused rather than stacked,
        // and the pager finishes.
        button.performClick();
        assertEquals(19, AppSettings.getInstance(app).getSeenWhatsNewVersion());
        Intent back = shadowOf(whatsNew).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(whatsNew.isFinishing());

        // A fresh BrowseActivity must now start nothing, which shows the stored version suppresses
        // the pager.
        ActivityController<BrowseActivity> again = Robolectric.buildActivity(BrowseActivity.class).setup();
        assertNull(shadowOf(again.get()).getNextStartedActivity());
    }

    /** Taps the drawer's row of the item, as a user does. */
    private static void tapRow(View view, int itemId) {
        // Walks the view tree depth-first and clicks every NavigationMenuItemView whose item id
        // matches; the walk continues after a match, and leaves that aren't groups end the
        // recursion.
        if (view instanceof NavigationMenuItemView && ((NavigationMenuItemView) view).getItemData().getItemId() == itemId) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tapRow(((ViewGroup) view).getChildAt(i), itemId);
        }
    }

    @Test
    public void drawerItemsDoWhatTheySay() {
        // With What's New marked as seen, every intent read below comes from a drawer selection.
        AppSettings.getInstance(app).setSeenWhatsNewVersion(19);
        BrowseActivity activity = browse();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("v1.4.1", ((TextView) header.findViewById(R.id.text_app_version)).getText().toString());

        assertEquals(AboutActivity.class.getName(), select(activity, R.id.nav_about).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), select(activity, R.id.nav_settings).getComponent().getClassName());

        Intent web = select(activity, R.id.nav_privacy_policy);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL travels as an extra keyed by the web view activity's canonical name plus
        // ".extra.URL".
        assertEquals("https://www.example.com/privacy-policy", web.getStringExtra(WebViewActivity.class.getCanonicalName() + ".extra.URL"));

        Intent contact = select(activity, R.id.nav_contact);
        // Contact wraps a SENDTO mail intent in EXTRA_INTENT, as a chooser intent does, so the
        // test unwraps it before checking the action and data.
        Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());

        // Store links are checked by prefix only, since more query parameters follow the
        // ampersand.
        assertTrue(select(activity, R.id.nav_rate_and_review).getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=com.wellarix.jnotepad&"));
        assertTrue(select(activity, R.id.nav_pro_version).getDataString()
                .startsWith("https://play.google.com/store/apps/details?id=com.example.texteditor.pro&"));
        assertEquals("https://www.buymeacoffee.com/exampleuser", select(activity, R.id.nav_buy_me_a_coffee).getDataString());

        // The file items swap fragments instead of starting activities, so they are tapped through
        // the rendered rows and the result is awaited.
        tapRow(activity.findViewById(R.id.nav_view), R.id.nav_files_recents);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof RecentsFragment);
        assertEquals("Recent Files", activity.getTitle().toString());
        tapRow(activity.findViewById(R.id.nav_view), R.id.nav_files_browse);
        waitUntil(() -> "Files".equals(activity.getTitle().toString()));
        // After the switch, exactly the browse item is checked and every other item is unchecked.
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            assertEquals(menu.getItem(i).getItemId() == R.id.nav_files_browse, menu.getItem(i).isChecked());
        }
    }

    @Test
    public void remoteConfigRulesRemoveDrawerItems() throws Exception {
        AppSettings.getInstance(app).setSeenWhatsNewVersion(19);
        Menu menu = ((NavigationView) browse().findViewById(R.id.nav_view)).getMenu();
        // Under the default config, bookmarks are absent while the contact, pro and coffee items
        // are present.
        assertNull(menu.findItem(R.id.nav_files_bookmarks));
        assertNotNull(menu.findItem(R.id.nav_contact));
        assertNotNull(menu.findItem(R.id.nav_pro_version));
        assertNotNull(menu.findItem(R.id.nav_buy_me_a_coffee));

        // An empty contact address removes contact even though show_contact is "true"; the pro and
        // coffee values given here remove their items too.
        Map<String, String> config = new HashMap<>();
        config.put("contact_email_address", "");
        config.put("show_contact", "true");
        config.put("get_pro_version", "true");
        config.put("buy_me_a_coffee", "0");
        activateRemoteConfig(config);
        // Each browse() builds a new activity, so its menu reflects the config active at creation.
        menu = ((NavigationView) browse().findViewById(R.id.nav_view)).getMenu();
        assertNull(menu.findItem(R.id.nav_contact));
        assertNull(menu.findItem(R.id.nav_pro_version));
        assertNull(menu.findItem(R.id.nav_buy_me_a_coffee));

        // A real address doesn't bring contact back while show_contact is "false", so both keys
        // have to allow the item.
        config.put("contact_email_address", "support@example.com");
        config.put("show_contact", "false");
        activateRemoteConfig(config);
        menu = ((NavigationView) browse().findViewById(R.id.nav_view)).getMenu();
        assertNull(menu.findItem(R.id.nav_contact));
    }

    @Test
    public void bannerLoadsOnResumeAndNotAgainWithinTheClickInterval() {
        AppSettings.getInstance(app).setSeenWhatsNewVersion(19);
        Host.grantAllFilesAccess();
        ActivityController<BrowseActivity> controller = Robolectric.buildActivity(BrowseActivity.class).setup();
        LinearLayout container = controller.get().findViewById(R.id.ad_container);
        // The banner loads asynchronously, and the container turns visible once the ad view is
        // added.
        waitUntil(() -> container.getVisibility() == View.VISIBLE);
        assertEquals(1, container.getChildCount());

        // Clicking the ad empties the container and records a nonzero click time in ClickStore.
        container.getChildAt(0).performClick();
        assertEquals(0, container.getChildCount());
        long clickedAt = ClickStore.getInstance(app).getLastClickTime();
        assertTrue(clickedAt > 0);
        // A pause and resume inside the click interval must not reload the banner.
        controller.pause().resume();
        assertEquals(0, container.getChildCount());

        // Moving the stored click 601,000 ms (ten minutes and one second) into the past puts it
        // outside the interval, so a new activity loads a banner again.
        ClickStore.getInstance(app).setLastClickTime(clickedAt - 601_000);
        LinearLayout later = browse().findViewById(R.id.ad_container);
        assertEquals(1, later.getChildCount());
    }
}
