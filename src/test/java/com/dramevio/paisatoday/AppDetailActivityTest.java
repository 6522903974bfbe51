/*
 * Drives AppDetailActivity against the test server from AppHarness and checks the rule list, the
 * label of the main button and where a tap leads. The cases cover signed-out, signed-in, failing,
 * offer and installed campaigns, and each starts a fresh screen from a campaign read back from the
 * server. Asynchronous loads are awaited with waitFor, which runs the main looper where answers
 * are delivered.
 */
package com.dramevio.paisatoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevio.paisatoday.models.App;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AppDetailActivityTest extends AppHarness {

    private ActivityController<AppDetailActivity> detail(App app) {
        // The campaign goes in the app extra, the same key LoginActivity reads and passes back.
        return start(AppDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("app", app));
    }

    private String button(AppDetailActivity activity) {
        return ((Button) activity.findViewById(R.id.btn_open_app)).getText().toString();
    }

    /** The title and status text of each rule row. */
    private String rules(AppDetailActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_rules);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row afresh, so the text read is what
            // that position shows now.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.tv_rule_title);
            TextView status = (TextView) row.findViewById(R.id.tv_rule_status);
            rows.append(title.getText()).append(": ").append(status.getText()).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void loggedOutUserSeesTheRulesAndGoesToLoginWithTheApp() throws Exception {
        App app = campaign(1);
        AppDetailActivity activity = detail(app).get();
        // The rules load after the screen starts, so the list has no adapter until that answer has
        // been delivered.
        waitFor(() -> ((ListView) activity.findViewById(R.id.lv_rules)).getAdapter() != null);

        // One line per rule, title then status text; with no install record yet, each status shows
        // the rule's own text.
        assertEquals("Install: Install and try the app\nKeep it: Keep the app for 1 days\n", rules(activity));
        assertEquals("Quick Notes", ((TextView) activity.findViewById(R.id.tv_app_name_1)).getText().toString());
        assertEquals("Login", button(activity));

        activity.findViewById(R.id.btn_open_app).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, ((App) login.getSerializableExtra("app")).id);
        // The detail screen finishes itself after sending the user to sign in.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installRecordsTheStatusAndOpensTheAppUrl() throws Exception {
        // Signing in first is what changes the label from Login to Install.
        signIn("9800000002");
        ActivityController<AppDetailActivity> controller = detail(campaign(1));
        AppDetailActivity activity = controller.get();
        assertEquals("Install", button(activity));

        activity.findViewById(R.id.btn_open_app).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Reads back the record the tap created, using the same user id and token the app sent.
        JSONObject status = post("appStatus.php", with(session(), "campaign_id", "1", "action", "GET"))
                .getJSONArray("status").getJSONObject(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String transaction = view.getData().getQueryParameter("custom_transaction_id");
        // The user id fixes only the end of the transaction id, so the full URL is checked against
        // the value read from the intent.
        assertTrue(transaction.endsWith(prefs().getString(PreferenceHandler.PAYTM_USER_ID)));
        assertEquals("https://store.example/apps/details?id=com.example.notes&custom_transaction_id=" + transaction
                + "&custom_campaign_id=1", view.getDataString());
        assertEquals(4, status.getInt("rule_type"));
        assertEquals(0, status.getInt("status"));

        // Pausing and resuming makes the screen fetch the rule status again; the test relies on
        // this to see each change.
        controller.pause().resume();
        waitFor(() -> rules(activity).contains("Pending"));
        assertEquals("Install: Pending\nKeep it: Keep the app for 1 days\n", rules(activity));

        // Moves the same record, found by its id, from status 0 to 1, which the list shows as
        // Completed in place of Pending.
        post("appStatus.php", with(session(), "campaign_id", "1", "rule_type", "4", "status", "1",
                "id", String.valueOf(status.getInt("id")), "action", "UPDATE"));
        controller.pause().resume();
        waitFor(() -> rules(activity).contains("Completed"));
        assertEquals("Install: Completed\nKeep it: Keep the app for 1 days\n", rules(activity));

        // A second tap on the same screen carries one set of tracking values, the new ones.
        activity.findViewById(R.id.btn_open_app).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Uri again = shadowOf(activity).getNextStartedActivity().getData();
        // Each parameter must appear once, so tracking values from the first tap are not appended
        // again.
        assertEquals(1, again.getQueryParameters("custom_transaction_id").size());
        assertEquals(1, again.getQueryParameters("custom_campaign_id").size());
    }

    @Test
    public void aFailedInstallRecordEndsTheWaitWithTheError() throws Exception {
        signIn("9800000004");
        AppDetailActivity activity = detail(campaign(1)).get();
        waitFor(() -> ((ListView) activity.findViewById(R.id.lv_rules)).getAdapter() != null);
        // From here on, requests go to a closed port, so recording the install fails.
        online(false);

        activity.findViewById(R.id.btn_open_app).performClick();
        // At this point the latest dialog is the wait dialog shown by the tap; it must close once
        // the request fails.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No store page opens when the install could not be recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void buttonReadsFillFormForOffersAndOpenForInstalledApps() throws Exception {
        signIn("9800000003");
        AppDetailActivity offer = detail(campaign(3)).get();
        assertEquals("Fill Form", button(offer));
        assertEquals("Offer Detail", ((TextView) offer.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("This offer is only for people who have never filled this before.",
                ((TextView) offer.findViewById(R.id.tv_offer_warning)).getText().toString());

        // Registering com.example.weather as installed changes campaign 2's label to Open.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.weather";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        assertEquals("Open", button(detail(campaign(2)).get()));
    }
}
