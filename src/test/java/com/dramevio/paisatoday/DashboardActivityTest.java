package com.dramevio.paisatoday;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    @Test
    public void startsOnHome() {
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        assertEquals("MoneyPlant", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
