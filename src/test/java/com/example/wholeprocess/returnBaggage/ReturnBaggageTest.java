/*
 * Covers the return-bag flow for two roles signed in through AppDriver. The launch screen searches
 * flights and opens a detail panel inside the same activity to launch a return and receive it at a
 * location. The task list opens a scan screen that posts each bag scanned. Rows are built by
 * asking each ListView's adapter for a fresh view per position, so the checks do not depend on
 * which rows are laid out. Requests are checked through the bodies and calls the backend recorded
 * under paths beginning with API.
 */
package com.example.wholeprocess.returnBaggage;

import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.R;
import com.example.wholeprocess.returnBaggage.airService.ReturnBaggageLaunch;
import com.example.wholeprocess.returnBaggage.groundLoad.ReturnBaggageScan;
import com.example.wholeprocess.returnBaggage.groundLoad.ReturnBaggageTasklist;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * J14 air service launches and receives a return, J15 ground load scans its bags.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnBaggageTest {
    private static final String API = "/api/returnbag/ReturnBag/";
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /**
     * Throws ClassCastException when the id is not a TextView, and NullPointerException when it is
     * absent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View rowView(ListView list, int i) {
        // Passing no recycled view makes the adapter build a new row, independent of the list's
        // layout.
        return list.getAdapter().getView(i, null, list);
    }

    private static String row(ListView list, int i) {
        View v = rowView(list, i);
        // Joins flight, ETD, seat and status; an empty status leaves a trailing space, as in
        // "CA1501 10:30 A15 ".
        return text(v, R.id.flight) + " " + text(v, R.id.etd) + " " + text(v, R.id.seat) + " " + text(v, R.id.status);
    }

    private static int indexOf(ListView list, String flight) {
        // Linear search on the flight text: the first match wins, and an absent flight fails the
        // test.
        for (int i = 0; i < list.getCount(); i++) if (text(rowView(list, i), R.id.flight).equals(flight)) return i;
        throw new AssertionError(flight + " not listed");
    }

    private static void pick(ListView list, String flight) {
        int i = indexOf(list, flight);
        // The position is passed both as position and as id.
        list.performItemClick(rowView(list, i), i, i);
    }

    private static void press(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The detail parts of the launch screen that show. */
    private static String shown(View detail) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.locTextview, R.id.locEdittext, R.id.showStart, R.id.showEnd, R.id.bottom, R.id.bottomRecv}) {
            // Collects the resource entry names of the visible parts in the array's fixed order,
            // for example "locEdittext bottomRecv".
            if (detail.findViewById(id).getVisibility() == View.VISIBLE) s.append(detail.getResources().getResourceEntryName(id)).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void airServiceLaunchesAReturnAndReceivesItAtALocation() {
        ReturnBaggageLaunch launch = AppDriver.open(AppDriver.signIn("hf01", "123456"), R.id.returnBaggageLaunch, ReturnBaggageLaunch.class);
        // A search with no condition only toasts.
        press(launch, "搜索");
        waitForToast("请输入搜索条件");
        ((EditText) launch.findViewById(R.id.searchFlight)).setText("CA1501");
        press(launch, "搜索");
        ListView list = launch.findViewById(R.id.sim_list);
        // One flight gives two rows that differ in ETD and seat; only the second shows as
        // launched.
        waitFor(() -> list.getCount() == 2);
        assertEquals("CA1501 10:30 A15 ", row(list, 0));
        assertEquals("CA1501 18:30 A16 已发起", row(list, 1));

        list.performItemClick(rowView(list, 0), 0, 0);
        View detail = launch.findViewById(R.id.detailContainer);
        // bagNumber reading 12 shows the detail panel has its data.
        waitFor(() -> text(detail, R.id.bagNumber).equals("12"));
        assertEquals("8 5", text(detail, R.id.loadedCar) + " " + text(detail, R.id.loadedPlane));
        // Launching posts the flight and the signed-in staff.
        detail.findViewById(R.id.startReturnBtn).performClick();
        waitForToast("成功发起退运");
        JsonObject sent = backend.posted(API + "SendOutReturnBagTask").get(0);
        assertEquals("CA1501 hf01", sent.get("flight").getAsString() + " " + sent.get("staff").getAsString());
        // Receiving with no location is refused with a toast. With B12 it posts taskId, loc and
        // staff, and the location then shows.
        detail.findViewById(R.id.recvBtn).performClick();
        waitForToast("请输入退运位置！");
        ((EditText) detail.findViewById(R.id.enterLoc)).setText("B12");
        detail.findViewById(R.id.recvBtn).performClick();
        waitForToast("成功接收退运！");
        assertEquals("B12", text(detail, R.id.loc));
        assertEquals("{\"taskId\":\"1516\",\"loc\":\"B12\",\"staff\":\"hf01\"}", backend.posted(API + "RecvReturnBagTask").get(0).toString());

        detail.findViewById(R.id.detailBack).performClick();
        // Going back leads to a second fetch of the task message, after which the first row shows
        // as launched; the panel is then GONE.
        waitFor(() -> backend.received(API + "GetReturnBagTaskMsg").size() == 2 && row(list, 0).endsWith("已发起"));
        assertEquals(View.GONE, detail.getVisibility());
    }

    @Test
    public void groundLoadScansTheBagsOfAReceivedReturn() {
        ReturnBaggageTasklist tasks = AppDriver.open(AppDriver.signIn("zx01", "123456"), R.id.returnBaggageTasklist, ReturnBaggageTasklist.class);
        ListView list = tasks.findViewById(R.id.sim_list);
        waitFor(() -> list.getCount() > 0);
        assertEquals("CA1502 21:00 B07 已发起", row(list, indexOf(list, "CA1502")));
        pick(list, "CA1502");
        ReturnBaggageScan scan = AppDriver.next(tasks, ReturnBaggageScan.class);
        // Robolectric does not move the covered list through onPause on its own, so the test does
        // it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tasks);
        View screen = scan.findViewById(android.R.id.content);
        // total reaching 20 shows the scan screen has loaded its task.
        waitFor(() -> text(screen, R.id.total).equals("20"));
        assertEquals("CA1502 21:00 B07 C03 CTU 15 9", text(screen, R.id.flight) + " " + text(screen, R.id.etd) + " "
                + text(screen, R.id.seat) + " " + text(screen, R.id.sendingTo) + " " + text(screen, R.id.destination) + " "
                + text(screen, R.id.loadedCar) + " " + text(screen, R.id.loadedPlane));

        // A five-digit code is refused as invalid content.
        AppDriver.scan("12345");
        waitForToast("扫描内容无效");
        for (String bag : new String[]{"1502000001", "1502000002"}) {
            AppDriver.scan(bag);
            // Each valid tag must show as the current scan with a success mark before the next is
            // scanned.
            waitFor(() -> text(screen, R.id.scanning).equals(bag) && text(screen, R.id.scanDone).equals("成功"));
        }
        // Once bags are scanned, both the start and end times are filled.
        assertFalse(text(screen, R.id.startTime).isEmpty() || text(screen, R.id.endTime).isEmpty());
        List<JsonObject> bags = backend.posted(API + "UpdateReturnBagWorking");
        // One post per bag in scan order, each with taskId, bagCode and staff.
        assertEquals("[{\"taskId\":\"1502\",\"bagCode\":\"1502000001\",\"staff\":\"zx01\"}, {\"taskId\":\"1502\",\"bagCode\":\"1502000002\",\"staff\":\"zx01\"}]", bags.toString());

        scan.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();
        // Back finishes the scan screen. Resume is then called by hand on the list, which reloads
        // and shows the task as started.
        assertTrue(scan.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tasks);
        waitFor(() -> row(list, indexOf(list, "CA1502")).endsWith("已开始"));
    }

    @Test
    public void statusFollowsTheLatestTimeSetAndTheDetailShowsWhatTheStatusAllows() {
        ReturnBaggageTasklist tasks = AppDriver.open(AppDriver.signIn("admin", "123456"), R.id.returnBaggageTasklist, ReturnBaggageTasklist.class);
        ListView list = tasks.findViewById(R.id.sim_list);
        waitFor(() -> list.getCount() > 0);
        StringBuilder statuses = new StringBuilder();
        for (String flight : new String[]{"CA1511", "CA1512", "CA1513", "CA1514", "CA1515", "CA1516"}) {
            // Statuses of six flights are joined with '|'. The last flight has no status, which
            // gives the double bar at the end.
            statuses.append(text(rowView(list, indexOf(list, flight)), R.id.status)).append('|');
        }
        assertEquals("已结束|已开始|已开始|已发起|已发起||", statuses.toString());

        ReturnBaggageLaunch launch = AppDriver.open(AppDriver.signIn("admin", "123456"), R.id.returnBaggageLaunch, ReturnBaggageLaunch.class);
        ((EditText) launch.findViewById(R.id.searchSeat)).setText("R18");
        press(launch, "搜索");
        ListView found = launch.findViewById(R.id.sim_list);
        // Searching by seat R18 finds six rows.
        waitFor(() -> found.getCount() == 6);
        View detail = launch.findViewById(R.id.detailContainer);
        // Each case holds a flight, the detail parts expected to be visible, and the location
        // shown. A launched task shows the edit field and receive bar, tasks with times show the
        // fixed location and both times, and the task with no status shows only the launch bar.
        String[][] cases = {
                {"CA1514", "locEdittext bottomRecv", "D04"},
                {"CA1511", "locTextview showStart showEnd", "D01"},
                {"CA1513", "locTextview showStart showEnd", "D03"},
                {"CA1516", "bottom", ""}};
        for (String[] c : cases) {
            pick(found, c[0]);
            // The location is read from the edit field when it is editable, otherwise from the
            // text view.
            String loc = text(detail, c[1].startsWith("locEdittext") ? R.id.enterLoc : R.id.loc);
            // The flight is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1] + " " + c[2], shown(detail) + " " + loc);
            // The panel is closed before the next flight is picked.
            detail.findViewById(R.id.detailBack).performClick();
        }
    }
}
