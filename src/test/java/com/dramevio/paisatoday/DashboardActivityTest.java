/*
 * Tests DashboardActivity's navigation: the home TabFragment with two tabs, each drawer item
 * swapping the fragment in containerView and setting the toolbar title, Back returning home and
 * finally finishing the activity, and a tutorial shown only on the first start. It also checks the
 * settings switch, logout and share. shown idles the main looper before the lookup, and title
 * reads the toolbar.
 */
package com.dramevio.paisatoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

import com.dramevio.paisatoday.fragments.CashEarnedFragment;
import com.dramevio.paisatoday.fragments.NewMyAccountFragment;
import com.dramevio.paisatoday.fragments.NotificationsFragment;
import com.dramevio.paisatoday.fragments.OffersFragment;
import com.dramevio.paisatoday.fragments.PolicyFragment;
import com.dramevio.paisatoday.fragments.SettingsFragment;
import com.dramevio.paisatoday.fragments.TabFragment;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import org.junit.Test;

import java.time.Duration;

public class DashboardActivityTest extends AppHarness {

    /**
     * Fragment transactions are committed on the main looper, so without the idle the previous
     * fragment could still be found.
     */
    private Fragment shown(DashboardActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    private CharSequence title(DashboardActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    @Test
    public void startsOnHomeWithBothTabs() {
        DashboardActivity activity = startDashboard();

        assertTrue(shown(activity) instanceof TabFragment);
        assertEquals("MoneyPlant", title(activity));
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Apps", tabs.getTabAt(0).getText());
        assertEquals("Recommended", tabs.getTabAt(1).getText());
    }

    @Test
    public void eachNavItemShowsItsScreenAndBackReturnsHome() throws Exception {
        DashboardActivity activity = startDashboard();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_menu);
        // Each row holds a drawer item id, the fragment class it must show and the title that both
        // the drawer item and the toolbar must carry. Home comes last, so the loop ends on the
        // home screen.
        Object[][] screens = {
                {R.id.nav_item_my_account, NewMyAccountFragment.class, "My Account"},
                {R.id.nav_item_cash_earned, CashEarnedFragment.class, "Cash Earned"},
                {R.id.nav_item_offers, OffersFragment.class, "Bonus"},
                {R.id.nav_item_notification, NotificationsFragment.class, "Notifications"},
                {R.id.nav_item_settings, SettingsFragment.class, "Settings"},
                {R.id.nav_item_tnc, PolicyFragment.class, "Terms and Conditions"},
                {R.id.nav_item_home, TabFragment.class, "MoneyPlant"},
        };
        for (Object[] screen : screens) {
            Fragment shown = open(activity, (int) screen[0]);
            assertEquals(screen[1], shown.getClass());
            if (shown instanceof NewMyAccountFragment) {
                // Its chain of answers ends with the city list; the user waits for it.
                Spinner city = (Spinner) shown.getView().findViewById(R.id.et_city);
                waitFor(() -> city.getAdapter() != null);
            }
            // The drawer item's title and the toolbar title must both equal the expected text.
            assertEquals(screen[2], nav.getMenu().findItem((int) screen[0]).getTitle());
            assertEquals(screen[2], title(activity));
            // Back is not pressed on home here, because on home it finishes the activity, as the
            // last steps show.
            if (screen[1] != TabFragment.class) {
                activity.onBackPressed();
                assertTrue(shown(activity) instanceof TabFragment);
                assertEquals("MoneyPlant", title(activity));
            }
        }
        // None of the Back presses inside the loop finished the dashboard.
        assertFalse(activity.isFinishing());

        // The tutorial item starts another activity instead of replacing the fragment.
        nav.getMenu().performIdentifierAction(R.id.nav_item_tutorial, 0);
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With home showing, Back finishes the dashboard rather than navigating.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartShowsTheTutorialOnce() {
        DashboardActivity first = start(DashboardActivity.class, null).get();
        // Idles 100 ms of looper time so any delayed task that launches the tutorial has run
        // before the started intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent tutorial = shadowOf(first).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());

        // The tutorial is started from the exact intent the dashboard sent.
        TutorialActivity activity = start(TutorialActivity.class, tutorial).get();
        Button next = (Button) activity.findViewById(R.id.btn_next);
        // Clicks Next until the tutorial finishes itself, so the test does not depend on how many
        // pages it has.
        while (!activity.isFinishing()) {
            next.performClick();
        }
        // Finishing the tutorial stores the flag that the second dashboard start checks.
        assertTrue(prefs().getBoolean(PreferenceHandler.IS_TUT_DISPLAYED));

        DashboardActivity second = start(DashboardActivity.class, null).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The flag is now set, so the second dashboard starts no activity.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void settingsSwitchStoresNotificationChoice() {
        DashboardActivity activity = startDashboard();
        open(activity, R.id.nav_item_settings);
        Switch notifications = (Switch) activity.findViewById(R.id.sw_notification);

        // The first click turns the switch on and the second turns it off; each click stores its
        // new state at once.
        notifications.performClick();
        assertTrue(prefs().getBoolean(PreferenceHandler.IS_NOTIFICATION_ON));
        notifications.performClick();
        assertFalse(prefs().getBoolean(PreferenceHandler.IS_NOTIFICATION_ON));
    }

    @Test
    public void logoutClearsLoginAndOpensLogin() {
        // Both flags are set true first, so finding them false afterwards shows that logout
        // cleared them.
        prefs().putBoolean(PreferenceHandler.IS_LOGGED_IN, true);
        prefs().putBoolean(PreferenceHandler.IS_FIRST_SYNC, true);
        DashboardActivity activity = startDashboard();

        activity.findViewById(R.id.iv_logout).performClick();

        assertFalse(prefs().getBoolean(PreferenceHandler.IS_LOGGED_IN));
        assertFalse(prefs().getBoolean(PreferenceHandler.IS_FIRST_SYNC));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The dashboard finishes as well, so Back cannot return to it from the login screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsAChooser() {
        DashboardActivity activity = startDashboard();

        activity.findViewById(R.id.iv_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent under EXTRA_INTENT, and its shared text must
        // contain the app's package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.dramevio.paisatoday"));
    }
}
