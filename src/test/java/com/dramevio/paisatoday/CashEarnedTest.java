/*
 * Tests the cash-earned screen and the dashboard's cash button after a user earns Rs 10 on
 * campaign 1. earn posts an install and then its completion to the stub server; each test then
 * starts the dashboard and waits for the answers before checking text. The list test also taps the
 * row and expects a detail screen carrying the same campaign.
 */
package com.dramevio.paisatoday;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevio.paisatoday.fragments.CashEarnedFragment;
import com.dramevio.paisatoday.models.App;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CashEarnedTest extends AppHarness {

    /** A signed-in user who installed campaign 1 and completed its install rule (₹ 10). */
    private void earn() throws Exception {
        signIn("9844444444");
        // The first post records the install with status 0 and a transaction id; the second, an
        // UPDATE with status 1 and id 1, completes the rule that pays the 10.
        post("appStatus.php", with(session(), "campaign_id", "1", "rule_type", "4", "status", "0",
                "action", "INSTALL", "transaction_id", "t1"));
        post("appStatus.php", with(session(), "campaign_id", "1", "rule_type", "4", "status", "1",
                "id", "1", "action", "UPDATE"));
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void cashScreenListsEarnedCampaignsAndOpensThem() throws Exception {
        earn();
        DashboardActivity activity = startDashboard();
        CashEarnedFragment cash = (CashEarnedFragment) open(activity, R.id.nav_item_cash_earned);
        ListView list = (ListView) cash.getView().findViewById(R.id.lv_cash);
        // Waits until the fragment has set an adapter, the sign that the earned list has arrived.
        waitFor(() -> list.getAdapter() != null);

        assertEquals("Total Cash Earned Rs 10", text(cash.getView(), R.id.tv_total_cash_earned));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Quick Notes", text(row, R.id.tv_app_name));
        assertEquals("Rs 10", text(row, R.id.tv_earned));
        // The expected date is today's in dd/MM/yyyy, since the install was posted moments earlier
        // in the same test.
        assertEquals("Installed on " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(row, R.id.tv_installed_on));

        // The row comes from getView and is not attached to the list, so only the row's own click
        // listener can start the detail screen.
        row.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Quick Notes", ((App) detail.getSerializableExtra("app")).title);
    }

    @Test
    public void holdingTheCashButtonShowsTheTotal() throws Exception {
        earn();
        DashboardActivity activity = startDashboard();
        View cashInfo = activity.findViewById(R.id.ll_cash_info);
        // The dashboard header uses the rupee sign (U+20B9) before 10, unlike the "Rs" form on the
        // cash screen.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.tv_total_cash_earned).equals("\u20b9 10"));
        assertEquals(View.GONE, cashInfo.getVisibility());

        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the check is that the info appears while
        // the button is held.
        activity.findViewById(R.id.btn_show_cash).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(() -> cashInfo.getVisibility() == View.VISIBLE);
    }
}
