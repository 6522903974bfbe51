/*
 * Tests LoginActivity's two-step sign-in: the mobile number first, then the code the stub server
 * kept in its sms map. A new user gets the UserInfoDialog, must choose a state and city before
 * Done, and ends logged in on the dashboard with the profile saved. A returning user skips the
 * dialog and goes to the detail screen of the campaign passed in the intent. An empty number and a
 * wrong code leave the user logged out.
 */
package com.dramevio.paisatoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dramevio.paisatoday.dialogs.UserInfoDialog;
import com.dramevio.paisatoday.models.App;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppHarness {

    private LoginActivity login(Intent intent) {
        return start(LoginActivity.class, intent).get();
    }

    /** Types the mobile number, then the code the stand-in texted to it (plus a suffix). */
    private void signInWith(LoginActivity activity, String mobileNumber, String codeSuffix) throws Exception {
        // The same login button serves both steps; the second press happens only after the code
        // field becomes visible.
        EditText otp = (EditText) activity.findViewById(R.id.et_otp);
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobileNumber);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> otp.getVisibility() == View.VISIBLE);

        // The code is looked up by number in server.sms; the suffix "0" turns it into a wrong
        // code.
        otp.setText(server.sms.get(mobileNumber) + codeSuffix);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void emptyMobileNumberIsRefused() throws Exception {
        LoginActivity activity = login(new Intent());

        activity.findViewById(R.id.btn_login).performClick();
        // A real 300 ms sleep and a waitFor pass give any request the click might have sent time
        // to reach the server, so an empty sms map shows that none was sent.
        Thread.sleep(300);
        waitFor(() -> true);

        assertEquals("Required", ((EditText) activity.findViewById(R.id.et_mobile)).getError().toString());
        assertTrue(server.sms.isEmpty());
    }

    @Test
    public void newUserRegistersAndEndsLoggedInOnTheDashboard() throws Exception {
        LoginActivity activity = login(new Intent());
        signInWith(activity, "9811111111", "");

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserInfoDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner state = (Spinner) dialog.findViewById(R.id.et_state);
        Spinner city = (Spinner) dialog.findViewById(R.id.et_city);
        // Waiting for "Mumbai" as the selected city means both the state and city lists have
        // loaded.
        waitFor(() -> "Mumbai".equals(city.getSelectedItem()));
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Asha");
        ((EditText) dialog.findViewById(R.id.ac_operator)).setText("Jio");
        // Picking another state drops the city picked before, until the new state's cities come.
        online(false);
        state.setSelection(2);
        waitFor(() -> true);
        // Name and operator are filled, so Done now stops at the city check.
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals("Please select city", ShadowToast.getTextOfLatestToast());
        online(true);
        state.setSelection(1);
        // The last city in the new list must be Mysuru before a choice is made; position 1 is what
        // the profile check below finds saved as Mysuru.
        waitFor(() -> city.getAdapter() != null && "Mysuru".equals(city.getAdapter().getItem(city.getAdapter().getCount() - 1)));
        city.setSelection(1);
        waitFor(() -> true);
        // Choosing a city does not log the user in; only Done does.
        assertFalse(prefs().getBoolean(PreferenceHandler.IS_LOGGED_IN));

        dialog.findViewById(R.id.btn_done).performClick();
        waitFor(() -> prefs().getBoolean(PreferenceHandler.IS_LOGGED_IN));

        assertEquals(DashboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        JSONObject profile = post("myProfile.php", session()).getJSONObject("profile");
        // The profile is compared as a JSON string, so the key order and every value must match
        // exactly.
        assertEquals("{\"user_name\":\"Asha\",\"city\":\"Mysuru\",\"state\":\"Karnataka\",\"operator\":\"Jio\"}", profile.toString());
        assertEquals("9811111111", prefs().getString(PreferenceHandler.MOBILE_NUMBER));
    }

    @Test
    public void aStateListThatFailsToLoadLetsTheUserLeaveTheProfileDialog() throws Exception {
        LoginActivity activity = login(new Intent());
        for (boolean refused : new boolean[]{false, true}) {
            online(false);
            // The first pass is only offline; the second also makes the server refuse. Either way
            // the dialog is opened directly, without a sign-in.
            if (refused) refusing();
            UserInfoDialog dialog = new UserInfoDialog(activity);
            dialog.show();

            // Once the progress view hides after the state list fails, the dialog must be
            // cancelable so the user can leave it.
            waitFor(() -> dialog.findViewById(R.id.progress).getVisibility() == View.GONE);
            assertTrue(shadowOf(dialog).isCancelable());
        }
    }

    @Test
    public void wrongCodeLeavesTheUserLoggedOut() throws Exception {
        LoginActivity activity = login(new Intent());
        signInWith(activity, "9822222222", "0");

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(prefs().getBoolean(PreferenceHandler.IS_LOGGED_IN));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void returningUserSkipsTheProfileAndGoesBackToTheApp() throws Exception {
        signIn("9833333333");
        // Saving a name gives the user a profile on the server, which makes the next sign-in a
        // returning one; the logged-in flag is then cleared so the user must sign in again.
        post("registerUser.php", "id", prefs().getString(PreferenceHandler.PAYTM_USER_ID),
                "token", prefs().getString(PreferenceHandler.ACCESS_TOKEN), "user_name", "Ravi");
        prefs().putBoolean(PreferenceHandler.IS_LOGGED_IN, false);

        App app = campaign(1);
        // The campaign goes in as the "app" extra, and after sign-in the activity must forward it
        // to the detail screen.
        LoginActivity activity = login(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("app", app));
        signInWith(activity, "9833333333", "");
        waitFor(() -> prefs().getBoolean(PreferenceHandler.IS_LOGGED_IN));

        assertFalse(ShadowDialog.getLatestDialog() instanceof UserInfoDialog);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((App) detail.getSerializableExtra("app")).id);
    }
}
