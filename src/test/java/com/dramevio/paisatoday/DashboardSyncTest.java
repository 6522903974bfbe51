/*
 * Tests the dashboard's sync of installed packages. On the first resume after sign-in it shows a
 * progress box sized to the installed-app count, sends the package list to the server, sets the
 * sync flags and reports installs for campaigns whose package is present. Package broadcasts clear
 * the all-synced flag, so the next resume syncs again. status reads one campaign's stored status
 * through a GET to appStatus.php.
 */
package com.dramevio.paisatoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.dramevio.paisatoday.storage.PreferenceHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class DashboardSyncTest extends AppHarness {

    private int status(String campaignId) throws Exception {
        JSONObject answer = post("appStatus.php", with(session(), "campaign_id", campaignId, "action", "GET"));
        // Reads the first entry of the "status" array: 0 for a recorded install, 1 after the
        // install is reported, as the checks below expect.
        return answer.getJSONArray("status").getJSONObject(0).getInt("status");
    }

    @Test
    public void firstResumeSyncsAppsAndReportsInstalledCampaigns() throws Exception {
        signIn("9866666666");
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Adds com.example.notes, campaign 1's package, to Robolectric's package manager.
        shadowOf(packageManager).installPackage(notes);
        // Both campaigns get an install record with status 0, so the sync must tell them apart by
        // which package is present.
        for (String campaign : new String[]{"1", "2"}) {
            post("appStatus.php", with(session(), "campaign_id", campaign, "rule_type", "4", "status", "0",
                    "action", "INSTALL", "transaction_id", "t" + campaign));
        }
        // Counted after installPackage, so the count includes the notes package and whatever else
        // Robolectric lists.
        int installed = packageManager.getInstalledApplications(PackageManager.GET_META_DATA).size();

        DashboardActivity activity;
        View syncBox, content;
        // The stand-in answers one request at a time under its own lock: holding it keeps every
        // answer back while the sync box is checked.
        synchronized (server) {
            activity = startDashboard();
            syncBox = activity.findViewById(R.id.ll_sync_apps);
            content = activity.findViewById(R.id.containerView);
            // With every answer held back, the sync box shows, the content is hidden and the
            // progress bar's maximum is the installed count.
            assertEquals(View.VISIBLE, syncBox.getVisibility());
            assertEquals(View.GONE, content.getVisibility());
            assertEquals(installed, ((ProgressBar) activity.findViewById(R.id.pb_sync_progress)).getMax());
        }

        // Both conditions are needed; once the lock is released the answers flow, the flag is
        // stored and the box hides.
        waitFor(() -> prefs().getBoolean(PreferenceHandler.IS_FIRST_SYNC) && syncBox.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(prefs().getBoolean(PreferenceHandler.IS_ALL_APP_SYNCED));
        String userId = prefs().getString(PreferenceHandler.PAYTM_USER_ID);
        // The server keeps the package list by the signed-in user's id, and it must match the
        // installed count.
        assertEquals(installed, server.myApps.get(userId).size());
        assertTrue(server.myApps.get(userId).contains("com.example.notes"));

        // Only campaign 1's package is installed, so only it is reported.
        waitFor(() -> server.dataUsage.size() == 1);
        // Compared with Integer 1, so the server must hold the campaign id as an integer, not the
        // string "1".
        assertEquals(1, server.dataUsage.get(0).get("campaign_id"));
        assertEquals(1, status("1"));
        assertEquals(0, status("2"));
    }

    @Test
    public void packageChangesMarkAppsUnsyncedSoTheNextResumeSyncs() throws Exception {
        signIn("9877777777");
        // Both flags start true, so the resume syncs only if a broadcast clears the all-synced
        // flag.
        prefs().putBoolean(PreferenceHandler.IS_FIRST_SYNC, true);
        prefs().putBoolean(PreferenceHandler.IS_ALL_APP_SYNCED, true);
        ActivityController<DashboardActivity> dashboard = start(DashboardActivity.class, null);
        // The dashboard is paused so the broadcasts arrive while it is in the background.
        dashboard.pause();

        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_REPLACED}) {
            // The flag is reset before each action, so each of the three actions must clear it by
            // itself.
            prefs().putBoolean(PreferenceHandler.IS_ALL_APP_SYNCED, true);
            // Robolectric registers manifest receivers by their actions alone, so the host's
            // "package:" data would not match here; the action is what the receiver reacts to.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(action, prefs().getBoolean(PreferenceHandler.IS_ALL_APP_SYNCED));
        }
        // No package list has reached the server while the dashboard was paused.
        assertNull(server.myApps.get(prefs().getString(PreferenceHandler.PAYTM_USER_ID)));

        // The resume sees the cleared flag and syncs; once the server holds the list, the flag is
        // true again.
        dashboard.resume();
        waitFor(() -> server.myApps.get(prefs().getString(PreferenceHandler.PAYTM_USER_ID)) != null);
        assertTrue(prefs().getBoolean(PreferenceHandler.IS_ALL_APP_SYNCED));
    }
}
