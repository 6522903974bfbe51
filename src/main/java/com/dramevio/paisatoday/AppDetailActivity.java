/*
 * Shows one campaign passed in as the "app" intent extra, lists its rules from the backend and
 * drives the install or open action. onCreate fills the header and picks the button label from
 * install and login state. Every onResume reloads the rules, and each successful load chains
 * getAppStatus for logged-in users to mark per-rule progress on the same adapter. Tapping the
 * button either launches the installed package, records an install transaction and opens the
 * campaign URL, or hands off to LoginActivity. Network results arrive through IResponse callbacks,
 * with this activity itself as the listener for the rules request.
 */
package com.dramevio.paisatoday;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.dramevio.paisatoday.Utils.AppUtils;
import com.dramevio.paisatoday.Utils.Dialogs;
import com.dramevio.paisatoday.Utils.GATracker;
import com.dramevio.paisatoday.Utils.PackageUtils;
import com.dramevio.paisatoday.adapter.RulesAdapter;
import com.dramevio.paisatoday.interfaces.IResponse;
import com.dramevio.paisatoday.models.ApiResponse;
import com.dramevio.paisatoday.models.App;
import com.dramevio.paisatoday.models.AppRule;
import com.dramevio.paisatoday.models.AppStatus;
import com.dramevio.paisatoday.models.Rules;
import com.dramevio.paisatoday.network.PostRequest;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class AppDetailActivity extends Activity implements IResponse {

    @Bind(R.id.tv_app_name) TextView tvAppName;
    @Bind(R.id.iv_back) ImageView ivBack;
    @Bind(R.id.iv_app_icon) ImageView ivAppIcon;
    @Bind(R.id.tv_app_name_1) TextView tvAppName1;
    @Bind(R.id.tv_app_description) TextView tvAppDescription;
    @Bind(R.id.btn_open_app) Button btnOpenApp;
    @Bind(R.id.lv_rules)
    ListView lvRules;
    /**
     * The rules and the adapter showing them are replaced on every successful rules load.
     * getAppStatus writes into whichever adapter is current at that point.
     */
    ArrayList<AppRule> appRules;
    RulesAdapter adapter;
    /**
     * The campaign is read from the intent in onCreate; every later method reads its id, package,
     * url or title.
     */
    App app;
    @Bind(R.id.tv_offer_warning)
    TextView tvWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_detail);
        ButterKnife.bind(this);

        // The extra must be present, because the lines below dereference app without a check.
        app = (App) getIntent().getSerializableExtra("app");

        tvAppDescription.setText(app.description);
        tvAppName1.setText(app.title);
        Picasso.with(this).load(Uri.parse(app.icon)).into(ivAppIcon);
        // Type 3 gets offer wording: a different screen title, a one-time warning and its own
        // analytics screen name. Other types keep the layout's default title and warning text.
        if(app.type == 3) {
            tvAppName.setText("Offer Detail");
            tvWarning.setText("This offer is only for people who have never filled this before.");
            GATracker.sendScreen("Offer Detail");
            GATracker.sendEvent("View", app.title);
        }else {
            GATracker.sendScreen("App Detail");
            GATracker.sendEvent("View", app.title);
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvAppName1.setSelected(true);
        // Label precedence runs as follows: an installed package shows Open; otherwise a logged-in
        // user sees Fill Form for type 3 or Install for other types, and a logged-out user sees
        // Login. The label is set once here and is not refreshed on resume.
        if(PackageUtils.isPackageInstalled(this, app.app_package)) {
            btnOpenApp.setText("Open");
        }else{
            if(PreferenceHandler.getInstance(this).getBoolean(PreferenceHandler.IS_LOGGED_IN)){
                if(app.type == 3) {
                    btnOpenApp.setText("Fill Form");
                }else{
                    btnOpenApp.setText("Install");
                }
            }else{
                btnOpenApp.setText("Login");
            }
        }

        btnOpenApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Install and login state are checked again at tap time rather than trusting the
                // label, so an app installed since onCreate is opened directly.
                if(PackageUtils.isPackageInstalled(AppDetailActivity.this, app.app_package)){
                    Intent launchIntent = getPackageManager()
                            .getLaunchIntentForPackage(app.app_package);
                    startActivity(launchIntent);
                }else{
                    if(PreferenceHandler.getInstance(AppDetailActivity.this).getBoolean(PreferenceHandler.IS_LOGGED_IN)){
                        // The install event is sent before the backend call, so it counts taps
                        // even when that call later fails.
                        GATracker.sendEvent("Install", app.title);
                        initiateAppInstall();
                    }else{
                        Intent loginIntent = new Intent(AppDetailActivity.this, LoginActivity.class);
                        loginIntent.putExtra("app", app);
                        startActivity(loginIntent);
                        // The campaign is forwarded to LoginActivity, and this screen is closed
                        // rather than left on the back stack.
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rules load on each resume, not just on create, so returning from the browser or another
        // app refetches them and, through success, the rule statuses.
        loadRules();
    }

    void loadRules(){
        PostRequest postRequest = new PostRequest(this, "https://backend.example/service/getCampaignRules.php");
        postRequest.addRequestParameter("campaign_id", String.valueOf(app.id));
        postRequest.setResponseListener(this);
        postRequest.request();
    }

    @Override
    public void success(ApiResponse response) {
        // When isSuccess is false, the server-side failure gets the same dialog as a transport
        // error.
        if(response.isSuccess) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<AppRule>>(){}.getType();
            // The rules field is a JSON string, which is parsed through a TypeToken because a
            // generic list type cannot be passed as a plain class.
            appRules = gson.fromJson(response.getString("rules"), listType);
            adapter = new RulesAdapter(this, appRules);
            lvRules.setAdapter(adapter);
            // Status is fetched only for logged-in users because that request sends the stored
            // user id and token. It runs after the adapter exists, so setRuleStatus has a target.
            if(PreferenceHandler.getInstance(this).getBoolean(PreferenceHandler.IS_LOGGED_IN)) {
                getAppStatus();
            }
        }else{
            Dialogs.showErrorDialog(this, "Error", "An unknown error occurred. The team has been notified about the problem and will be fixed shortly. Please try again later.");
        }
    }

    @Override
    public void error() {
        Dialogs.showErrorDialog(this, "Error", "An unknown error occurred. The team has been notified about the problem and will be fixed shortly. Please try again later.");
    }


    private void initiateAppInstall(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // One transaction id goes into both the backend record and the URL opened afterwards,
        // which ties the two together.
        final String transID = AppUtils.getTransaction(this);

        PostRequest request = new PostRequest(this, "https://backend.example/service/appStatus.php");
        request.addRequestParameter("user_id", PreferenceHandler.getInstance(this).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token", PreferenceHandler.getInstance(this).getString(PreferenceHandler.ACCESS_TOKEN));
        request.addRequestParameter("campaign_id", String.valueOf(app.id));
        request.addRequestParameter("rule_type", String.valueOf(Rules.INSTALL_AND_TRY_THE_APP));
        request.addRequestParameter("status", String.valueOf(0));
        request.addRequestParameter("action", "INSTALL");
        request.addRequestParameter("transaction_id", transID);
        request.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                try {
                    if(response.isSuccess) {
                        // Append tracking parameters, starting the query string if the URL has none.
                        // A copy is built, so a later tap starts again from the campaign's own URL.
                        String url = app.url;
                        // For example, url u with transaction T1 and id 7 becomes
                        // u?custom_transaction_id=T1&custom_campaign_id=7, while u?a=1 becomes
                        // u?a=1&custom_transaction_id=T1&custom_campaign_id=7.
                        if(!url.contains("?")){
                            url += "?";
                            url += "custom_transaction_id=" + transID;
                            url += "&custom_campaign_id=" + app.id;
                        }else{
                            url += "&custom_transaction_id=" + transID;
                            url += "&custom_campaign_id=" + app.id;
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                }catch (Exception anfe){
                    anfe.printStackTrace();
                }

            }

            @Override
            public void error() {
                // Closes the wait dialog before reusing the activity's shared error dialog.
                progressDialog.dismiss();
                AppDetailActivity.this.error();
            }
        });
        request.request();
    }

    private void getAppStatus(){
        PostRequest request = new PostRequest(this, "https://backend.example/service/appStatus.php");
        request.addRequestParameter("user_id", PreferenceHandler.getInstance(this).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token", PreferenceHandler.getInstance(this).getString(PreferenceHandler.ACCESS_TOKEN));
        request.addRequestParameter("campaign_id", String.valueOf(app.id));
        request.addRequestParameter("action", "GET");
        request.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<AppStatus>>(){}.getType();
                // The entries are keyed by rule type, so a repeated rule_type keeps the last
                // entry's status: for example, [(1,0),(1,2)] yields {1:2}.
                ArrayList<AppStatus> status = gson.fromJson(response.getString("status"), listType);
                if(status!=null){
                    HashMap<Integer, Integer> ruleStatus = new HashMap<>();
                    for(AppStatus s: status){
                        ruleStatus.put(s.rule_type, s.status);
                    }
                    adapter.setRuleStatus(ruleStatus);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error() {

            }
        });
        request.request();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session spans onStart to onStop, and the two calls are paired so each
        // start has a matching end.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
