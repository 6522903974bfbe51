/*
 * Tests the Apps and Recommended tabs on the home screen: both fill from the server whether signed
 * in or not, a row tap opens the detail screen, answers arriving after the user left produce no
 * dialog, and an unsuccessful answer shows the error dialog. list waits for both child fragments
 * of the home fragment and returns the lv_apps list of the one with the given class. title builds
 * a fresh row view to read its title.
 */
package com.dramevio.paisatoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import com.dramevio.paisatoday.fragments.AppsFragment;
import com.dramevio.paisatoday.fragments.RecommendedFragment;
import com.dramevio.paisatoday.models.App;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

public class HomeListsTest extends AppHarness {

    private ListView list(DashboardActivity activity, Class<? extends Fragment> tab) throws Exception {
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
        // Waits until the home fragment holds both tab fragments; before that the wanted one may
        // not exist yet.
        waitFor(() -> home.getChildFragmentManager().getFragments().size() == 2);
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) return (ListView) fragment.getView().findViewById(R.id.lv_apps);
        }
        // Fails with the class name when no child fragment has the asked type.
        throw new AssertionError(tab.getName());
    }

    private String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void appsAndRecommendedFillFromTheServerLoggedInAndNot() throws Exception {
        // Runs signed out first and then signed in within the same test, and expects the same two
        // apps and one recommendation both times.
        for (boolean loggedIn : new boolean[]{false, true}) {
            if (loggedIn) signIn("9800000001");
            DashboardActivity activity = startDashboard();
            ListView apps = list(activity, AppsFragment.class);
            ListView recommended = list(activity, RecommendedFragment.class);
            waitFor(() -> apps.getAdapter() != null && recommended.getAdapter() != null);

            assertEquals(2, apps.getAdapter().getCount());
            assertEquals("Quick Notes", title(apps, 0));
            assertEquals("Weather Today", title(apps, 1));
            assertEquals(1, recommended.getAdapter().getCount());
            assertEquals("Shopping Survey", title(recommended, 0));
        }
    }

    @Test
    public void tappingARowOpensItsDetail() throws Exception {
        DashboardActivity activity = startDashboard();
        ListView apps = list(activity, AppsFragment.class);
        waitFor(() -> apps.getAdapter() != null);

        ListAdapter adapter = apps.getAdapter();
        // The second row, at position 1, belongs to campaign id 2.
        adapter.getView(1, null, apps).performClick();

        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((App) detail.getSerializableExtra("app")).id);
    }

    @Test
    public void answersThatArriveAfterTheUserLeftTheListsAreDropped() throws Exception {
        // A returning user: the lists show at once, with no first sync of the installed apps.
        prefs().putBoolean(PreferenceHandler.IS_FIRST_SYNC, true);
        prefs().putBoolean(PreferenceHandler.IS_ALL_APP_SYNCED, true);
        // Runs once with the network up and once with it down, so both a late success and a late
        // failure are covered.
        for (boolean up : new boolean[]{true, false}) {
            online(up);
            RequestQueue requests = requests();
            // Stopping the queue before the dashboard starts holds every request until the user
            // has moved to Notifications.
            requests.stop();
            DashboardActivity activity = startDashboard();
            list(activity, RecommendedFragment.class);
            open(activity, R.id.nav_item_notification);

            AtomicInteger answered = new AtomicInteger();
            // The listener is added before the queue restarts, so every finished request is
            // counted.
            requests.addRequestFinishedListener(request -> answered.incrementAndGet());
            requests.start();
            // The cash total, the installed campaigns and the two lists.
            waitFor(() -> answered.get() == 4);
            // One more waitFor pass lets the main looper run the callbacks of the delivered
            // answers before the dialog check.
            waitFor(() -> true);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void anUnsuccessfulAnswerShowsTheErrorDialog() throws Exception {
        // After refusing(), the dashboard's answers come back unsuccessful, and the dialog must
        // appear with the fixed title and message below.
        refusing();
        startDashboard();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals("An unknown error occurred. The team has been notified about the problem and will be fixed shortly. Please try again later.",
                shadowOf(dialog).getMessage().toString());
    }
}
