/*
 * Opens HeloFitSessionReport and polls until its list adapter holds exactly three sessions. It
 * then checks each row's title and location in adapter order: Fast Walk, Work Out, Running, each
 * in Miami.
 */
package com.braveto.helofit.activity;

import static com.braveto.helofit.HeloTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braveto.helofit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeloFitSessionReportTest {

    @Test
    public void opensAndListsItsSessions() {
        HeloFitSessionReport report = Robolectric.buildActivity(HeloFitSessionReport.class).setup().get();
        final ListView list = (ListView) report.findViewById(R.id.session_report_listview);
        // The list is final so the lambda can read it; waitFor idles the looper between checks
        // until the adapter count is 3.
        waitFor("the sessions", () -> list.getAdapter().getCount() == 3);
        String[] types = {"Fast Walk", "Work Out", "Running"};
        for (int i = 0; i < 3; i++) {
            // Passing null as the convert view makes the adapter build a new row, whether or not
            // that position is laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(types[i], ((TextView) row.findViewById(R.id.session_report_list_item_title)).getText().toString());
            assertEquals("Miami", ((TextView) row.findViewById(R.id.session_report_list_item_location)).getText().toString());
        }
    }
}
