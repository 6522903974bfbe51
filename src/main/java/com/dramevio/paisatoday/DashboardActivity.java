/*
 * Runs the main screen: a drawer that swaps fragments in one container, a hold-to-show cash panel,
 * and toolbar buttons for logout and share. onCreate wires the views and listeners, shows
 * TabFragment, and asks the server for the cash total. onResume marks the activity active,
 * registers the local notification receiver, runs the package upload when the stored sync flag is
 * unset, and checks campaign installs; onPause undoes the flag and the receiver. Every server call
 * is a PostRequest carrying the stored user id and access token, with IResponse callbacks for the
 * answer. The sync callbacks share the syncProgress counter, which drives the progress bar and
 * decides when the sync box closes.
 */
package com.dramevio.paisatoday;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramevio.paisatoday.Utils.PackageUtils;
import com.dramevio.paisatoday.fragments.CashEarnedFragment;
import com.dramevio.paisatoday.fragments.NewMyAccountFragment;
import com.dramevio.paisatoday.fragments.NotificationsFragment;
import com.dramevio.paisatoday.fragments.OffersFragment;
import com.dramevio.paisatoday.fragments.PolicyFragment;
import com.dramevio.paisatoday.fragments.SettingsFragment;
import com.dramevio.paisatoday.fragments.TabFragment;
import com.dramevio.paisatoday.interfaces.IResponse;
import com.dramevio.paisatoday.models.ApiResponse;
import com.dramevio.paisatoday.models.AppCash;
import com.dramevio.paisatoday.models.AppInstallStatus;
import com.dramevio.paisatoday.models.Rules;
import com.dramevio.paisatoday.network.PostRequest;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Listens to its own drawer, so onNavigationItemSelected decides which fragment fills the
 * container.
 */
public class DashboardActivity extends FragmentActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so it can be read without an instance; true from onResume until onPause.
     */
    public static boolean isApplicationActive = false;
    /**
     * Counts sync answers in updateMyApps; it is only ever incremented, and its value feeds the
     * progress bar.
     */
    int syncProgress = 0;
    NavigationView mNavigationView;
    DrawerLayout mDrawerLayout;
    Toolbar toolbar;

    /**
     * Last fragment passed to switchFragment; onBackPressed tests it to choose between leaving and
     * going home.
     */
    Fragment currentFragment;

    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;

    FloatingActionButton btnShowCash;
    /**
     * Slid in and out by showCashInfo and hideCashInfo; it starts out GONE.
     */
    View cashInfo;
    TextView tvTotalCashEarned;

    ImageView ivLogout;
    View ivShare;
    View llSync;
    ProgressBar pbSyncProgress;

    /**
     * Expects a notification_data extra holding a JSON object with a message field, shown as a
     * long toast. A missing extra or malformed JSON ends in the catch, which only prints the
     * trace.
     */
    BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                String message = intent.getStringExtra("notification_data");
                JSONObject jsonObject = new JSONObject(message);
                Toast.makeText(DashboardActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();

            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        mNavigationView = (NavigationView) findViewById(R.id.nav_menu);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // Both description strings are app_name. The toggle ties the toolbar's drawer icon to the
        // DrawerLayout, and syncState draws the icon for the drawer's current state.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,mDrawerLayout,toolbar,R.string.app_name, R.string.app_name);

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        btnShowCash = (FloatingActionButton)findViewById(R.id.btn_show_cash);

        mFragmentManager = getSupportFragmentManager();

        ivLogout = (ImageView)toolbar.findViewById(R.id.iv_logout);
        ivShare = toolbar.findViewById(R.id.iv_share);

        llSync = findViewById(R.id.ll_sync_apps);
        // Hidden until updateMyApps shows it on a first sync.
        llSync.setVisibility(View.GONE);
        pbSyncProgress = (ProgressBar)findViewById(R.id.pb_sync_progress);

        cashInfo = findViewById(R.id.ll_cash_info);
        tvTotalCashEarned = (TextView)findViewById(R.id.tv_total_cash_earned);
        cashInfo.setVisibility(View.GONE);

        // Setting the home fragment first means currentFragment is never null by the time back is
        // pressed.
        switchFragment(new TabFragment());

        ivLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the first-sync flag makes the next updateMyApps run show the sync box
                // again.
                PreferenceHandler.getInstance(DashboardActivity.this).putBoolean(PreferenceHandler.IS_LOGGED_IN,false);
                PreferenceHandler.getInstance(DashboardActivity.this).putBoolean(PreferenceHandler.IS_FIRST_SYNC,false);

                Intent i = new Intent(getApplicationContext(),LoginActivity.class);
                startActivity(i);
                // finish removes the dashboard, so pressing back from the login screen does not
                // return here.
                finish();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "I give 5 stars to MoneyPlant, and I recommend you use it & earn Paytm Cash! https://play.google.com/store/apps/details?id=com.dramevio.paisatoday");
                startActivity(Intent.createChooser(intent, "Share MoneyPlant"));
            }
        });

        mNavigationView.setNavigationItemSelectedListener(this);

        // Only the icon follows the stored login flag; the click handler above behaves the same
        // either way.
        if(PreferenceHandler.getInstance(this).getBoolean(PreferenceHandler.IS_LOGGED_IN)){
            ivLogout.setImageDrawable(getDrawable(R.drawable.ic_logout));
        } else {
            ivLogout.setImageDrawable(getDrawable(R.drawable.ic_login));
        }

        btnShowCash.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i("Touch",motionEvent.toString()+motionEvent.getAction());
                // The panel shows while the button is held. Returning true consumes every touch,
                // so no click listener on the button fires.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    showCashInfo();
                } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    hideCashInfo();
                }
                return true;
            }
        });

        // Called from onCreate and not from onResume, so the total refreshes only when the
        // activity is created again.
        loadCashData();

        if(!PreferenceHandler.getInstance(this).getBoolean(PreferenceHandler.IS_TUT_DISPLAYED)) {
            // The 100 ms post runs the tutorial launch after onCreate has returned.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(DashboardActivity.this, TutorialActivity.class);
                    startActivity(intent);
                }
            }, 100);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session opened here is closed in onStop, so it spans the time the activity is
        // visible. The stored user id is passed to AppsFlyer on each start.
        FlurryAgent.onStartSession(this);
        AppsFlyerLib.getInstance().setCustomerUserId(PreferenceHandler.getInstance(this).getString(PreferenceHandler.PAYTM_USER_ID));
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void registerNotificationReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent inside this process with this
        // action.
        IntentFilter intentFilter = new IntentFilter("moneyplant.notification");
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, intentFilter);
    }

    private void unregisterNotificationReceiver(){
        // Pairs with the registration in onResume, so toasts appear only while the activity is in
        // the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
    }

    /**
     * On a success flag, parses the apps JSON array into AppCash items and adds up their amount
     * fields into an int shown after a rupee sign. For example, amounts 10 and 25 show "₹ 35". An
     * error, or a response without the success flag, leaves the text unchanged.
     */
    private void loadCashData() {
        PostRequest request = new PostRequest(this,"https://api.example/app/cashEarned.php");
        request.addRequestParameter("user_id",PreferenceHandler.getInstance(this).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token",PreferenceHandler.getInstance(this).getString(PreferenceHandler.ACCESS_TOKEN));

        request.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {
                if(response.isSuccess){
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<AppCash>>(){}.getType();
                    ArrayList<AppCash> appList = gson.fromJson(response.getString("apps"),listType);
                    int total = 0;
                    for (AppCash c : appList){
                        total += c.amount;
                    }
                    tvTotalCashEarned.setText("\u20b9 "+total);
                }
            }

            @Override
            public void error() {

            }
        });

        request.request();
    }

    void showCashInfo(){
        // Moves the panel from 1000 px below its place up to its place in 200 ms. It is made
        // visible when the animation starts, because until then it is GONE.
        TranslateAnimation animation = new TranslateAnimation(0,0,1000,0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cashInfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cashInfo.startAnimation(animation);
    }

    void hideCashInfo(){
        // Moves the panel from its place to 1000 px below. The panel is set GONE only when the
        // animation ends, because the translation does not last past the end and the panel would
        // otherwise snap back into view.
        TranslateAnimation animation = new TranslateAnimation(0,0,0,1000);
        animation.setDuration(200);
        // The 200 ms move starts 3000 ms after the finger lifts, so the total stays readable for a
        // moment.
        animation.setStartOffset(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cashInfo.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        cashInfo.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isApplicationActive = true;
        registerNotificationReceiver();

        // updateMyApps sets this flag true before it sends anything, so the upload runs at most
        // once until something clears the flag.
        boolean isAllAppSynced = PreferenceHandler.getInstance(this).getBoolean(PreferenceHandler.IS_ALL_APP_SYNCED);

        if(!isAllAppSynced) {
            Log.i("SYNC","Syncing App...");
            updateMyApps();
        }

        // Runs on every resume, unlike loadCashData.
        checkAppInstallStatus();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the home tabs. From any other fragment it returns
        // home and restores the title.
        if(currentFragment instanceof TabFragment){
            super.onBackPressed();
        } else {
            switchFragment(new TabFragment());
            toolbar.setTitle("MoneyPlant");
        }
    }

    /**
     * replace is called without addToBackStack, so back handling depends only on currentFragment.
     * commit schedules the swap rather than running it at once.
     */
    private void switchFragment(Fragment fragment){
        currentFragment = fragment;
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.containerView,currentFragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Each fragment item swaps in a new instance and sets the toolbar title. The tutorial item
        // starts an activity instead and leaves currentFragment as it was. Any other id only
        // closes the drawer.
        switch (menuItem.getItemId()){
            case R.id.nav_item_home:
                switchFragment(new TabFragment());
                toolbar.setTitle("MoneyPlant");
                break;

            case R.id.nav_item_my_account:
                switchFragment(new NewMyAccountFragment());
                toolbar.setTitle("My Account");
                break;

            case R.id.nav_item_cash_earned:
                switchFragment(new CashEarnedFragment());
                toolbar.setTitle("Cash Earned");
                break;

            case R.id.nav_item_offers:
                switchFragment(new OffersFragment());
                toolbar.setTitle("Bonus");
                break;

            case R.id.nav_item_notification:
                switchFragment(new NotificationsFragment());
                toolbar.setTitle("Notifications");
                break;

            case R.id.nav_item_settings:
                switchFragment(new SettingsFragment());
                toolbar.setTitle("Settings");
                break;

            case R.id.nav_item_tnc:
                switchFragment(new PolicyFragment());
                toolbar.setTitle("Terms and Conditions");
                break;

            case R.id.nav_item_tutorial:
                Intent intent = new Intent(getApplicationContext(), TutorialActivity.class);
                startActivity(intent);
                break;
        }
        mDrawerLayout.closeDrawers();
        // Returning false tells NavigationView not to show the item as selected.
        return false;
    }

    /**
     * Gets the campaign list as AppInstallStatus items. For each whose app_package is installed on
     * this device, it posts an install status and then a data-usage report; apps that are not
     * installed are skipped. Errors are ignored.
     */
    private void checkAppInstallStatus(){
        PostRequest request = new PostRequest(this,"https://api.example/app/getInstalledCampaigns.php");
        request.addRequestParameter("user_id",PreferenceHandler.getInstance(this).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token",PreferenceHandler.getInstance(this).getString(PreferenceHandler.ACCESS_TOKEN));
        request.setResponseListener(new IResponse() {
            @Override
            public void success(ApiResponse response) {
                if(response.isSuccess) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<AppInstallStatus>>(){}.getType();
                    ArrayList<AppInstallStatus> appList = gson.fromJson(response.getString("apps"),listType);
                    for (AppInstallStatus status : appList){
                        boolean isInstalled = PackageUtils.isPackageInstalled(DashboardActivity.this,status.app_package);
                        if(isInstalled){
                            updateAppStatus(status);
                            updateDataStatus(status);
                        }
                    }
                }
            }

            @Override
            public void error() {

            }
        });
        request.request();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reverses onResume, so the flag and the receiver both track the foreground state.
        isApplicationActive = false;
        unregisterNotificationReceiver();
    }

    /**
     * Reports the install rule as met, with rule_type Rules.INSTALL_AND_TRY_THE_APP, status 1, the
     * campaign's row id and action UPDATE. No listener is set, so the answer is not read.
     */
    private void updateAppStatus(AppInstallStatus status) {
        PostRequest request = new PostRequest(this,"https://api.example/app/appStatus.php");
        request.addRequestParameter("user_id",PreferenceHandler.getInstance(this).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token",PreferenceHandler.getInstance(this).getString(PreferenceHandler.ACCESS_TOKEN));
        request.addRequestParameter("campaign_id",String.valueOf(status.campaign_id));
        request.addRequestParameter("rule_type",String.valueOf(Rules.INSTALL_AND_TRY_THE_APP));
        request.addRequestParameter("status",String.valueOf(1));
        request.addRequestParameter("id",String.valueOf(status.id));
        request.addRequestParameter("action","UPDATE");
        request.request();
    }

    /**
     * Sends the value PackageUtils.getDataUsage gives for the campaign's package, as a string. No
     * listener is set, so the answer is not read.
     */
    private void updateDataStatus(AppInstallStatus status){
        PostRequest request = new PostRequest(this,"https://api.example/app/updateData.php");
        request.addRequestParameter("user_id",PreferenceHandler.getInstance(this).getString(PreferenceHandler.PAYTM_USER_ID));
        request.addRequestParameter("token",PreferenceHandler.getInstance(this).getString(PreferenceHandler.ACCESS_TOKEN));
        request.addRequestParameter("campaign_id",String.valueOf(status.campaign_id));
        request.addRequestParameter("data",String.valueOf(PackageUtils.getDataUsage(this,status.app_package)));
        request.request();
    }

    /**
     * Uploads the name of every installed application, one request each, and sizes the progress
     * bar to that count. On a first sync it slides in the sync box and hides the fragment
     * container until the last answer arrives.
     */
    private void updateMyApps() {
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        pbSyncProgress.setMax(packages.size());
        final View v = findViewById(R.id.containerView);

        if(!PreferenceHandler.getInstance(this).getBoolean(PreferenceHandler.IS_FIRST_SYNC)) {
            showSyncBox();
            v.setVisibility(View.GONE);
        }

        // Set before any request goes out, so a resume while answers are still pending does not
        // start a second pass.
        PreferenceHandler.getInstance(this).putBoolean(PreferenceHandler.IS_ALL_APP_SYNCED,true);

        // One request per installed package; the last answer (success or error) closes the sync box
        for(ApplicationInfo packageInfo : packages){
            PostRequest request = new PostRequest(this,"https://api.example/app/myApps.php");
            request.addRequestParameter("user_id",PreferenceHandler.getInstance(this).getString(PreferenceHandler.PAYTM_USER_ID));
            request.addRequestParameter("token",PreferenceHandler.getInstance(this).getString(PreferenceHandler.ACCESS_TOKEN));
            request.addRequestParameter("app_data",packageInfo.packageName);

            request.setResponseListener(new IResponse() {
                @Override
                public void success(ApiResponse response) {
                    // Answers can arrive in any order. Each one that arrives while syncProgress is
                    // below packages.size() - 1 advances the counter and the bar. With 50
                    // packages, answers 1 to 49 raise the counter to 49, and the 50th sees 49 >=
                    // 49 and finishes the sync. With one package, the first answer finishes at
                    // once. On a first sync, finishing hides the box, sets both flags and shows
                    // the container, and IS_FIRST_SYNC stops that from happening again.
                    if(syncProgress >= packages.size() - 1){

                        if(!PreferenceHandler.getInstance(DashboardActivity.this).getBoolean(PreferenceHandler.IS_FIRST_SYNC)) {
                            hideSyncBox();
                            PreferenceHandler.getInstance(DashboardActivity.this).putBoolean(PreferenceHandler.IS_FIRST_SYNC,true);
                            PreferenceHandler.getInstance(DashboardActivity.this).putBoolean(PreferenceHandler.IS_ALL_APP_SYNCED,true);
                            v.setVisibility(View.VISIBLE);
                        }
                    } else {
                        syncProgress++;
                        pbSyncProgress.setProgress(syncProgress);
                    }
                }

                @Override
                public void error() {
                    // Handled the same as a success, so failed uploads still count toward
                    // finishing and the box still closes.
                    if(syncProgress >= packages.size() - 1){
                        if(!PreferenceHandler.getInstance(DashboardActivity.this).getBoolean(PreferenceHandler.IS_FIRST_SYNC)) {
                            hideSyncBox();
                            PreferenceHandler.getInstance(DashboardActivity.this).putBoolean(PreferenceHandler.IS_FIRST_SYNC,true);
                            PreferenceHandler.getInstance(DashboardActivity.this).putBoolean(PreferenceHandler.IS_ALL_APP_SYNCED,true);
                            v.setVisibility(View.VISIBLE);
                        }
                    } else {
                        syncProgress++;
                        pbSyncProgress.setProgress(syncProgress);
                    }
                }
            });
            request.request();
        }
    }

    void showSyncBox(){
        // Moves the sync box from 500 px below its place up to its place in 200 ms, and makes it
        // visible as the animation starts.
        TranslateAnimation animation = new TranslateAnimation(0,0,500,0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                llSync.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        llSync.startAnimation(animation);
    }

    void hideSyncBox(){
        // Moves the box from its place to 500 px below. It is set GONE at the end, since the
        // translation does not last and the box would otherwise snap back.
        TranslateAnimation animation = new TranslateAnimation(0,0,0,500);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llSync.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        llSync.startAnimation(animation);
    }
}
