package com.dramevio.paisatoday;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dramevio.paisatoday.network.NetworkQueue;
import com.dramevio.paisatoday.storage.DatabaseHandler;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Each test gets a fresh stand-in server on a free port, reached through NetworkQueue's server
 * setting, and fresh app singletons (Robolectric gives each test a new Application).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        System.setProperty(NetworkQueue.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
        ReflectionHelpers.setStaticField(PreferenceHandler.class, "_instance", null);
        ReflectionHelpers.setStaticField(DatabaseHandler.class, "_instance", null);
        ReflectionHelpers.setStaticField(NetworkQueue.class, "_instance", null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected PreferenceHandler prefs() {
        return PreferenceHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
