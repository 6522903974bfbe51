/*
 * Tests the My Account form. It loads a saved profile into the name and operator fields and the
 * state and city spinners, saves edits through the server, and refuses to save with an empty
 * operator or an unchosen city. A refused state list leaves the state spinner with no adapter.
 */
package com.dramevio.paisatoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dramevio.paisatoday.storage.PreferenceHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewMyAccountFragmentTest extends AppHarness {

    @Test
    public void loadsTheProfileAndSavesEdits() throws Exception {
        signIn("9855555555");
        // Registers a full profile first, so the form has values to load.
        post("registerUser.php", "id", prefs().getString(PreferenceHandler.PAYTM_USER_ID),
                "token", prefs().getString(PreferenceHandler.ACCESS_TOKEN), "user_name", "Meera",
                "operator", "Airtel", "state", "Karnataka", "city", "Mysuru");
        DashboardActivity activity = startDashboard();
        View form = open(activity, R.id.nav_item_my_account).getView();
        EditText name = (EditText) form.findViewById(R.id.et_name);
        Spinner state = (Spinner) form.findViewById(R.id.et_state);
        Spinner city = (Spinner) form.findViewById(R.id.et_city);

        // The city list is the last answer in the chain, so waiting for Mysuru means the other
        // fields have loaded too.
        waitFor(() -> "Mysuru".equals(city.getSelectedItem()));
        assertEquals("Meera", name.getText().toString());
        assertEquals("Airtel", ((EditText) form.findViewById(R.id.ac_operator)).getText().toString());
        assertEquals("Karnataka", state.getSelectedItem());

        name.setText("Meera K");
        form.findViewById(R.id.btn_done).performClick();
        // The wait itself posts to the server; the checked exceptions are rethrown as
        // AssertionError because the lambda cannot throw them.
        waitFor(() -> {
            try {
                return post("myProfile.php", session()).getJSONObject("profile").getString("user_name").equals("Meera K");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Picking another state drops the city picked before, until the new state's cities come.
        online(false);
        state.setSelection(0);
        waitFor(() -> true);
        // With the network down no cities arrive for the new state, so Done is refused.
        form.findViewById(R.id.btn_done).performClick();
        assertEquals("Please select city", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedStateListLeavesTheStatesEmpty() throws Exception {
        refusing();
        List<String> answered = new CopyOnWriteArrayList<>();
        // Records the URL of each finished request, so the check can run only after the getStates
        // request has finished.
        requests().addRequestFinishedListener(request -> answered.add(request.getUrl()));
        View form = open(startDashboard(), R.id.nav_item_my_account).getView();

        waitFor(() -> answered.toString().contains("getStates"));
        // The spinner gets no adapter at all, not an empty one.
        assertNull(((Spinner) form.findViewById(R.id.et_state)).getAdapter());
    }

    @Test
    public void refusesAnEmptyOperatorThenAnUnchosenCity() {
        DashboardActivity activity = startDashboard();
        // No answer has been delivered yet, so neither spinner has a choice.
        View form = open(activity, R.id.nav_item_my_account).getView();
        EditText operator = (EditText) form.findViewById(R.id.ac_operator);

        operator.setText("");
        form.findViewById(R.id.btn_done).performClick();
        // The operator error shows and no toast appears, so the operator is checked before the
        // city.
        assertEquals("Required", operator.getError().toString());
        assertNull(ShadowToast.getLatestToast());

        // With an operator filled in, the city check is reached and refused.
        operator.setText("Jio");
        form.findViewById(R.id.btn_done).performClick();
        assertEquals("Please select city", ShadowToast.getTextOfLatestToast());
    }
}
