/*
 * Tests how MyGcmListenerService handles a push message. push builds the service with a receive
 * intent, runs one startCommand and idles the looper. With the dashboard open the message shows as
 * a toast; otherwise a system notification is posted only when the notifications switch is on.
 * JSON messages are saved to the database and other text is dropped, and the Notifications screen
 * lists saved messages newest first.
 */
package com.dramevio.paisatoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevio.paisatoday.gcm.MyGcmListenerService;
import com.dramevio.paisatoday.storage.DatabaseHandler;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PushNotificationsTest extends AppHarness {

    /** Delivers a message the way the push host does: the sender under "from", the pairs as extras. */
    private void push(String message) {
        // The "message" extra carries a JSON string with a title and a message, and "from" names
        // the sender.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890")
                .putExtra("message", message);
        // Creates the service and runs startCommand with flags 0 and start id 1, which handles the
        // intent once.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        // Idling runs any work posted back to the main thread, such as the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> systemNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private int saved() {
        return DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getAllNotifications().size();
    }

    @Test
    public void openDashboardShowsTheMessageAsAToast() {
        startDashboard();

        push("{\"title\":\"Bonus\",\"message\":\"Double cash today\"}");

        assertEquals("Double cash today", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved());
        // With the dashboard in front the message is saved, but no system notification is posted.
        assertTrue(systemNotifications().isEmpty());
    }

    @Test
    public void inTheBackgroundTheSwitchDecidesOnASystemNotification() {
        // The switch has never been set, so nothing is posted; the message is still saved, and the
        // count of 2 below includes it.
        push("{\"title\":\"Bonus\",\"message\":\"Switch off\"}");
        assertTrue(systemNotifications().isEmpty());

        prefs().putBoolean(PreferenceHandler.IS_NOTIFICATION_ON, true);
        push("{\"title\":\"Bonus\",\"message\":\"Switch on\"}");

        // The earlier push posted nothing, so the first entry is the one just posted.
        Notification shown = systemNotifications().get(0);
        assertEquals("Bonus", shadowOf(shown).getContentTitle().toString());
        assertEquals("Switch on", shadowOf(shown).getContentText().toString());
        assertEquals(2, saved());
        assertNull(ShadowToast.getLatestToast());

        // A tap on the newest notification opens the dashboard with the newest message.
        push("{\"title\":\"Bonus\",\"message\":\"Again\"}");
        // After the third push the first notification's content intent carries the newest message;
        // getSavedIntent reads the intent wrapped in the PendingIntent.
        Intent open = shadowOf(systemNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("{\"title\":\"Bonus\",\"message\":\"Again\"}", open.getStringExtra("notification_data"));
    }

    @Test
    public void aMessageThatIsNotJsonIsNeitherSavedNorShown() {
        prefs().putBoolean(PreferenceHandler.IS_NOTIFICATION_ON, true);
        // Pushed once in the background with the switch on and once with the dashboard open, so
        // both paths must drop text that is not JSON.
        push("Double cash today");
        startDashboard();
        push("Double cash today");

        assertEquals(0, saved());
        assertTrue(systemNotifications().isEmpty());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void notificationsScreenListsSavedOnesNewestFirst() throws Exception {
        DashboardActivity activity = startDashboard();
        View screen = open(activity, R.id.nav_item_notification).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_empty_view).getVisibility());

        push("{\"title\":\"First\",\"message\":\"Older one\"}");
        // The 5 ms gap gives the two saved messages different times, so the newest-first order is
        // fixed.
        Thread.sleep(5);
        push("{\"title\":\"Second\",\"message\":\"Newer one\"}");
        // Going home and back rebuilds the Notifications screen, so it reads the database again.
        open(activity, R.id.nav_item_home);
        screen = open(activity, R.id.nav_item_notification).getView();

        ListView list = (ListView) screen.findViewById(R.id.lv_notifications);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_empty_view).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        View oldest = list.getAdapter().getView(1, null, list);
        assertEquals("Second", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Newer one", ((TextView) newest.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("First", ((TextView) oldest.findViewById(R.id.tv_title)).getText().toString());
        // The oldest message was saved moments earlier, so its relative time reads 0 minutes.
        assertEquals("0 minutes ago", ((TextView) oldest.findViewById(R.id.tv_installed_on)).getText().toString());
    }
}
