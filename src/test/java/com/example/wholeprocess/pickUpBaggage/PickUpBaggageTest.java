/*
 * Tests the bag pick-up screen opened from the signed-in main activity. Tags are fed through
 * AppDriver.scan, and the test waits on the three counters read as total/correct/wait. In the
 * first test the first scan of a tag adds a row and raises the waiting count, and the second moves
 * it to correct and posts to MARK. A third scan only toasts. Rows are read from the list adapter's
 * maps as flight, ticket, passenger and carousel joined by spaces.
 */
package com.example.wholeprocess.pickUpBaggage;

import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * J25 bag pick-up: each tag scanned is listed under its flight, scanning it again marks it taken.
 */
@RunWith(RobolectricTestRunner.class)
public class PickUpBaggageTest {
    /**
     * Path whose recorded bodies come back in the order they were posted.
     */
    private static final String MARK = "/api/bagtake/BagTake/MarkBagTake";
    private Backend backend;
    private MainActivity main;
    private PickUpBaggageAlternately screen;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
        main = AppDriver.signIn("admin", "123456");
        screen = AppDriver.open(main, R.id.pickUpBaggage, PickUpBaggageAlternately.class);
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /**
     * Joins the three counters; for example 2 total, 1 correct and 1 waiting gives "2/1/1".
     */
    private String counts() {
        return ((TextView) screen.findViewById(R.id.countTotal)).getText() + "/" + ((TextView) screen.findViewById(R.id.countCorrect)).getText()
                + "/" + ((TextView) screen.findViewById(R.id.countWait)).getText();
    }

    private void scanUntil(String tag, String counts) {
        scan(tag);
        // Waits for the exact counter string, which tells what the scan did.
        waitFor(() -> counts().equals(counts));
    }

    private String row(int position) {
        // Each adapter item is a map. A key with an empty value leaves only its separating space.
        Map<?, ?> row = (Map<?, ?>) ((ListView) screen.findViewById(R.id.sim_list)).getAdapter().getItem(position);
        return row.get("flight") + " " + row.get("ticket") + " " + row.get("passenger") + " " + row.get("carousel");
    }

    @Test
    public void twoBagsOfTwoFlightsAreListedThenTaken() {
        scan("CK01");
        // A carousel code is refused on this screen with a toast, and no counter changes.
        waitForToast("该页无需扫描槽口");
        scanUntil("2225000001", "1/0/1");
        scanUntil("2225000002", "2/0/2");
        // The bag scanned later sits at position 0, so new rows go to the top.
        assertEquals("ZH2502 2225000002 李二 08,09", row(0));
        assertEquals("ZH2501 2225000001 张一 07", row(1));
        scanUntil("2225000001", "2/1/1");
        scanUntil("2225000002", "2/2/0");
        // A third scan of a taken bag only toasts; the size check below shows it posts nothing
        // more.
        scan("2225000001");
        waitForToast("已匹配：2225000001");

        List<JsonObject> posted = backend.posted(MARK);
        assertEquals(2, posted.size());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The whole body is compared as a string, so its field order matters. ticket holds both
        // tags in list order, newest first.
        assertEquals("{\"bagCode\":\"2225000001\",\"flightDate\":\"" + today + "\",\"flight\":\"ZH2501\",\"isForce\":false,"
                + "\"staff\":\"admin\",\"ticket\":\"2225000002,2225000001\"}", posted.get(0).toString());
        assertEquals("ZH2502", posted.get(1).get("flight").getAsString());
        ArrayList<View> clearAll = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(clearAll, "全部清空", View.FIND_VIEWS_WITH_TEXT);
        // Clear-all resets the counters to "0/0/0" and empties the list.
        clearAll.get(0).performClick();
        assertEquals("0/0/0", counts());
        assertEquals(0, ((ListView) screen.findViewById(R.id.sim_list)).getAdapter().getCount());
    }

    @Test
    public void bagsWithoutARecentFlightAreTakenUnderTheDefaultFlightWhichIsRemembered() {
        ((EditText) screen.findViewById(R.id.defaultFlt)).setText("zh2509");
        scanUntil("2225000009", "1/0/1");
        scanUntil("2225000008", "2/0/2");
        // These tags get rows with empty flight, passenger and carousel.
        assertEquals(" 2225000009  ", row(0));
        assertEquals(" 2225000008  ", row(1));
        // Taking one bag posts it under the default flight with today's date.
        scanUntil("2225000008", "2/1/1");
        JsonObject body = backend.posted(MARK).get(0);
        assertEquals("ZH2509", body.get("flight").getAsString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), body.get("flightDate").getAsString());

        // A newly opened screen shows the default flight, so the value is kept beyond the first
        // activity.
        PickUpBaggageAlternately again = AppDriver.open(main, R.id.pickUpBaggage, PickUpBaggageAlternately.class);
        assertEquals("ZH2509", ((EditText) again.findViewById(R.id.defaultFlt)).getText().toString());
    }
}
