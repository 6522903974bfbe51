/*
 * One button drives the whole sign-in: while state is null a tap posts the mobile number, and once
 * the server has answered with a state each tap posts the typed code. Each step is a PostRequest
 * whose StepListener starts the next step only on a successful answer. The calls chain sendOtp,
 * validateOtp and checkProfile, then go to onLoggedIn either directly or through the profile
 * dialog and register. The steps share the state and expires fields, plus the user id, token and
 * number that PreferenceHandler holds and later steps read back.
 */
package com.dramevio.paisatoday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dramevio.paisatoday.Utils.Dialogs;
import com.dramevio.paisatoday.Utils.PackageUtils;
import com.dramevio.paisatoday.dialogs.UserInfoDialog;
import com.dramevio.paisatoday.interfaces.IResponse;
import com.dramevio.paisatoday.models.ApiResponse;
import com.dramevio.paisatoday.models.App;
import com.dramevio.paisatoday.network.PostRequest;
import com.dramevio.paisatoday.network.URLS;
import com.dramevio.paisatoday.storage.PreferenceHandler;

/**
 * Sign-in by one-time code: the mobile number gets a code, the code gets a token, and a user
 * with no profile yet fills one in. Only the last step sets IS_LOGGED_IN, so a failed step leaves
 * the user logged out. Started with an "app" extra, it ends on that app's detail screen.
 */
public class LoginActivity extends Activity {

    EditText etMobile, etOtp;
    Button btnLogin;

    /**
     * Answered by LOGIN_API and sent back with the code; null until a code has been sent.
     */
    String state;
    /**
     * Expiry from the code check, passed on unchanged to register; it holds "" until validateOtp
     * stores the server's value.
     */
    String expires = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        etMobile = (EditText) findViewById(R.id.et_mobile);
        etOtp = (EditText) findViewById(R.id.et_otp);
        btnLogin = (Button) findViewById(R.id.btn_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field also marks the step. Once a code has been sent it stays set, so after
                // a failed code check the next tap sends the typed code again with the same state
                // rather than asking for a new code.
                if (state == null) {
                    sendOtp();
                } else {
                    validateOtp();
                }
            }
        });
    }

    private void sendOtp() {
        final String mobileNumber = etMobile.getText().toString();
        // An empty number stops here with no request and leaves state null, so the next tap tries
        // sendOtp again.
        if (mobileNumber.length() == 0) {
            etMobile.setError("Required");
            return;
        }

        PostRequest request = new PostRequest(this, URLS.LOGIN_API);
        request.addRequestParameter("phone", mobileNumber);
        request.setResponseListener(new StepListener() {
            @Override
            void done(ApiResponse response) {
                state = response.getString("state");
                // The number is stored only once the server has accepted it; register reads it
                // back as mobile_number.
                PreferenceHandler.getInstance(LoginActivity.this).putString(PreferenceHandler.MOBILE_NUMBER, mobileNumber);
                // Showing the code field and relabelling the button go with the switch that the
                // now non-null state makes in onClick.
                etOtp.setVisibility(View.VISIBLE);
                btnLogin.setText("Verify");
            }
        });
        request.request();
    }

    private void validateOtp() {
        String otp = etOtp.getText().toString();
        if (otp.length() == 0) {
            etOtp.setError("Required");
            return;
        }

        PostRequest request = new PostRequest(this, URLS.VALIDATE_OTP);
        request.addRequestParameter("otp", otp);
        // The state from LOGIN_API goes back with the code, tying the code to the number it was
        // sent to.
        request.addRequestParameter("state", state);
        request.setResponseListener(new StepListener() {
            @Override
            void done(ApiResponse response) {
                // The user id and token must be stored before checkProfile runs, because it reads
                // them from preferences, not from this response.
                PreferenceHandler.getInstance(LoginActivity.this).putString(PreferenceHandler.PAYTM_USER_ID, response.getString("user_id"));
                PreferenceHandler.getInstance(LoginActivity.this).putString(PreferenceHandler.ACCESS_TOKEN, response.getString("access_token"));
                expires = response.getString("expires");
                checkProfile();
            }
        });
        request.request();
    }

    private void checkProfile() {
        PostRequest request = new PostRequest(this, URLS.CHECK_PROFILE_URL);
        request.addRequestParameter("user_id", PreferenceHandler.getInstance(this).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token", PreferenceHandler.getInstance(this).getString(PreferenceHandler.ACCESS_TOKEN));
        request.setResponseListener(new StepListener() {
            @Override
            void done(ApiResponse response) {
                // exists arrives as a string, and Boolean.parseBoolean reads anything but "true"
                // (in any letter case) as false, so an unexpected value leads to the profile
                // dialog.
                if (Boolean.parseBoolean(response.getString("exists"))) {
                    onLoggedIn();
                } else {
                    showUserInfoDialog();
                }
            }
        });
        request.request();
    }

    private void showUserInfoDialog() {
        UserInfoDialog dialog = new UserInfoDialog(this);
        dialog.setSubmitListener(new UserInfoDialog.ISubmit() {
            @Override
            public void onDone(String name, String operator, String city, String state) {
                // Passes the four dialog fields straight on; register runs only after the user
                // submits the dialog.
                register(name, operator, city, state);
            }
        });
        dialog.show();
    }

    /**
     * Sends the same fields as NewMyAccountFragment.updateProfile.
     */
    private void register(String name, String operator, String city, String state) {
        PostRequest request = new PostRequest(this, URLS.REGISTER_URL);
        request.addRequestParameter("id", PreferenceHandler.getInstance(this).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token", PreferenceHandler.getInstance(this).getString(PreferenceHandler.ACCESS_TOKEN));
        request.addRequestParameter("mobile_number", PreferenceHandler.getInstance(this).getString(PreferenceHandler.MOBILE_NUMBER));
        request.addRequestParameter("expires", expires);

        request.addRequestParameter("user_name", name);
        request.addRequestParameter("operator", operator);
        request.addRequestParameter("city", city);
        // Inside register the name state means the parameter, so the region picked in the dialog
        // is sent here, not the sign-in state field.
        request.addRequestParameter("state", state);

        request.addRequestParameter("brand", PackageUtils.getDeviceBrand());
        request.addRequestParameter("model", PackageUtils.getDeviceModel());
        request.addRequestParameter("os", PackageUtils.getDeviceOsl());
        // The device id comes from the stored GCM_ID and reads as "" if none was stored.
        request.addRequestParameter("device_id", PreferenceHandler.getInstance(this).getString(PreferenceHandler.GCM_ID));
        request.setResponseListener(new StepListener() {
            @Override
            void done(ApiResponse response) {
                onLoggedIn();
            }
        });
        request.request();
    }

    private void onLoggedIn() {
        // Set before leaving, so later screens find the user signed in.
        PreferenceHandler.getInstance(this).putBoolean(PreferenceHandler.IS_LOGGED_IN, true);

        // The app extra is present when the detail screen sent a signed-out user here; passing it
        // on lands the user back on that app.
        App app = (App) getIntent().getSerializableExtra("app");
        Intent intent;
        if (app != null) {
            intent = new Intent(this, AppDetailActivity.class);
            intent.putExtra("app", app);
        } else {
            intent = new Intent(this, DashboardActivity.class);
        }
        startActivity(intent);
        // finish removes this screen, so Back from the next screen does not return to sign-in.
        finish();
    }

    /**
     * Goes on to done() only when the server reports success; anything else shows the error.
     */
    abstract class StepListener implements IResponse {
        abstract void done(ApiResponse response);

        @Override
        public void success(ApiResponse response) {
            // An answer that arrives but reports failure is handled like a failed request, so
            // done() only ever sees successful answers.
            if (response.isSuccess) {
                done(response);
            } else {
                error();
            }
        }

        @Override
        public void error() {
            // No field is reset, so the next tap repeats sendOtp or validateOtp, depending on
            // whether state is set.
            Dialogs.showErrorDialog(LoginActivity.this, "Error", "Could not sign in. Please try again.");
        }
    }
}
