package com.dramevio.paisatoday;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;

import com.dramevio.paisatoday.models.App;
import com.google.gson.Gson;

import com.dramevio.paisatoday.network.NetworkQueue;
import com.dramevio.paisatoday.storage.DatabaseHandler;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Each test gets a fresh stand-in server on a free port, reached through NetworkQueue's server
 * setting, and fresh app singletons (Robolectric gives each test a new Application). When a test
 * ends, the activities it started are ended and its request queue is cancelled and stopped, so
 * no late answer or receiver of one test runs in the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected StubServer server;

    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        online(true);
        ReflectionHelpers.setStaticField(PreferenceHandler.class, "_instance", null);
        ReflectionHelpers.setStaticField(DatabaseHandler.class, "_instance", null);
        ReflectionHelpers.setStaticField(NetworkQueue.class, "_instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        DashboardActivity.isApplicationActive = false;
    }

    @After
    public void endTest() {
        for (ActivityController<?> controller : started) {
            controller.close();
        }
        NetworkQueue queue = ReflectionHelpers.getStaticField(NetworkQueue.class, "_instance");
        if (queue != null) {
            RequestQueue requests = ReflectionHelpers.getField(queue, "mRequestQueue");
            requests.cancelAll(request -> true);
            requests.stop();
        }
        server.stop();
    }

    /** Sends the requests that follow to the stand-in, or to a closed port where each one fails. */
    protected void online(boolean up) throws Exception {
        int port = server.port();
        if (!up) {
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty(NetworkQueue.SERVER_PROPERTY, "http://127.0.0.1:" + port);
    }

    /** Sends the requests that follow to a path unknown to the stand-in, which refuses each one. */
    protected void refusing() {
        System.setProperty(NetworkQueue.SERVER_PROPERTY, "http://127.0.0.1:" + server.port() + "/unknown?path=");
    }

    /** The app's Volley queue, made now if the app has not made it yet. */
    protected RequestQueue requests() {
        return ReflectionHelpers.getField(NetworkQueue.getInstance(RuntimeEnvironment.getApplication()), "mRequestQueue");
    }

    protected PreferenceHandler prefs() {
        return PreferenceHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts an activity as the system does (null: its default intent); it ends with the test. */
    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Starts the launcher activity with the tutorial already seen, so it stays in front. */
    protected DashboardActivity startDashboard() {
        prefs().putBoolean(PreferenceHandler.IS_TUT_DISPLAYED, true);
        return start(DashboardActivity.class, null).get();
    }

    /** Picks a nav drawer item and returns the screen it shows. */
    protected Fragment open(DashboardActivity activity, int navItem) {
        ((NavigationView) activity.findViewById(R.id.nav_menu)).getMenu().performIdentifierAction(navItem, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /** A campaign as the stand-in lists it. */
    protected App campaign(int id) throws Exception {
        for (String script : new String[]{"getCampaigns", "getSurveys"}) {
            JSONArray campaigns = post(script).getJSONArray("campaigns");
            for (int i = 0; i < campaigns.length(); i++) {
                App app = new Gson().fromJson(campaigns.getJSONObject(i).toString(), App.class);
                if (app.id == id) return app;
            }
        }
        throw new AssertionError("no campaign " + id);
    }

    /** Posts form fields to the stand-in as the app does and returns its JSON answer. */
    protected JSONObject post(String script, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/" + script).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs in with the stand-in's one-time code and stores the session as LoginActivity does. */
    protected void signIn(String mobileNumber) throws Exception {
        String state = post("signin/otp", "phone", mobileNumber).getString("state");
        JSONObject session = post("signin/validate/otp", "otp", server.sms.get(mobileNumber), "state", state);
        prefs().putString(PreferenceHandler.PAYTM_USER_ID, session.getString("user_id"));
        prefs().putString(PreferenceHandler.ACCESS_TOKEN, session.getString("access_token"));
        prefs().putString(PreferenceHandler.MOBILE_NUMBER, mobileNumber);
        prefs().putBoolean(PreferenceHandler.IS_LOGGED_IN, true);
    }

    protected String[] session() {
        return new String[]{"user_id", prefs().getString(PreferenceHandler.PAYTM_USER_ID),
                "token", prefs().getString(PreferenceHandler.ACCESS_TOKEN)};
    }

    protected String[] with(String[] first, String... more) {
        String[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    /**
     * Runs the main looper, where Volley delivers its answers, and moves the clock on for
     * animations, until the condition holds.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
