/*
 * Boots the app inside Robolectric against a StubServer, runs the main looper until the home list
 * shows its first icon or ten seconds pass, then prints the toolbar title, tab labels and visible
 * rows and saves a PNG of the window. The server property is set before setupActivity because the
 * activity may send requests as soon as it is created.
 */
package com.dramevio.paisatoday;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevio.paisatoday.network.NetworkQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app the way Android does, with Robolectric as the host: the stand-in server first,
 * then the manifest's launcher activity. Prints what the screen shows and writes
 * target/screenshot.png. Not part of the test run: README names the command that starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    /**
     * Written as a JUnit test only so that the Robolectric runner hosts it; it asserts nothing and
     * passes unless a step throws.
     */
    @Test
    public void launch() throws Exception {
        // Port 0 lets the OS pick a free port, which port() then reports.
        StubServer server = new StubServer(0);
        System.setProperty(NetworkQueue.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);

        ListView apps = (ListView) activity.findViewById(R.id.lv_apps);
        // Each pass sleeps 50 ms of wall time and also idles 50 ms of looper time, so both network
        // threads and delayed main-thread tasks move forward. After 10000 ms the loop ends and
        // whatever is on screen is reported.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Advances the host's clock too, which Picasso's delayed batches wait on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The wait ends only when the adapter is set, at least one row is laid out and that
            // row's icon has a drawable.
            if (apps.getAdapter() != null && apps.getChildCount() > 0
                    && ((ImageView) apps.getChildAt(0).findViewById(R.id.iv_app_icon)).getDrawable() != null) {
                break;
            }
        }

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
        // Only rows the ListView has laid out are children, so rows below the 640dp-tall screen
        // are not printed.
        for (int i = 0; i < apps.getChildCount(); i++) {
            View row = apps.getChildAt(i);
            System.out.println("Row: " + ((TextView) row.findViewById(R.id.tv_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_description)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_cash)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size under the w360dp-h640dp qualifier.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
        server.stop();
    }
}
