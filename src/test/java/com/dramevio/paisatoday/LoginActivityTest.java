package com.dramevio.paisatoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppHarness {

    @Test
    public void emptyMobileNumberIsRefused() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        activity.findViewById(R.id.btn_login).performClick();
        Thread.sleep(300);
        waitFor(() -> true);

        assertEquals("Required", ((EditText) activity.findViewById(R.id.et_mobile)).getError().toString());
        assertTrue(server.sms.isEmpty());
    }
}
