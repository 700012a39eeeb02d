/*
 * Tests the express re-tag screen, signed in as admin, by binding two pairs of tags. The first
 * scan fills the old-tag fields and the next different scan fills the new-tag fields. Scanning the
 * same tag twice is refused. Binding posts the pair and clears both sides, so the next pair starts
 * over. The test then checks the exact posted body and the list of bound bags.
 */
package com.example.wholeprocess.changedBaggage;

import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.TextView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.R;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * J24 express re-tag: an old tag and a new one are bound and the bound bags are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangedBaggageTest {
    /**
     * Kept in a field so the `text` helper can read its views.
     */
    private ChangedBaggageOperation screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    @Test
    public void twoPairsAreBoundAndListed() {
        Backend backend = AppDriver.backend();
        screen = AppDriver.open(AppDriver.signIn("admin", "123456"), R.id.changedBaggage, ChangedBaggageOperation.class);
        scan("2224000001");
        waitFor(() -> text(R.id.oldBag).equals("2224000001"));
        assertEquals("ZH2401", text(R.id.oldFlight));
        assertEquals("PEK", text(R.id.oldDestination));
        assertEquals("12:00", text(R.id.oldEtd));
        // The difference field is only checked to be non-empty, as its value depends on the
        // current time.
        assertFalse(text(R.id.oldDiff).isEmpty());
        // Scanning the old tag again is refused as a duplicate instead of filling the new side.
        scan("2224000001");
        waitForToast("请勿输入重复标签");
        scan("2224000002");
        waitFor(() -> text(R.id.newBag).equals("2224000002"));
        assertEquals("ZH2402", text(R.id.newFlight));
        assertEquals("SHA", text(R.id.newDestination));
        assertEquals("14:30", text(R.id.newEtd));
        screen.findViewById(R.id.goBinding).performClick();
        waitForToast("速运绑定成功");
        // After binding, all four fields are cleared, so their joined text is empty.
        assertEquals("", text(R.id.oldBag) + text(R.id.oldFlight) + text(R.id.newBag) + text(R.id.newFlight));
        scan("2224000003");
        waitFor(() -> text(R.id.oldBag).equals("2224000003"));
        scan("2224000004");
        waitFor(() -> text(R.id.newBag).equals("2224000004"));
        screen.findViewById(R.id.goBinding).performClick();
        // The cleared new-tag field marks the second binding as done.
        waitFor(() -> text(R.id.newBag).isEmpty());

        List<JsonObject> posted = backend.posted("/api/expressbag/ExpressBag/ClaimExpressBag");
        assertEquals(2, posted.size());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Compares the whole first body as JSON text, so both its field order and its fields
        // count; both flight dates are today's.
        assertEquals("{\"oldBagCode\":\"2224000001\",\"newBagCode\":\"2224000002\",\"oldFlightDate\":\"" + today
                + "\",\"newFlightDate\":\"" + today + "\",\"oldFlight\":\"ZH2401\",\"newFlight\":\"ZH2402\"}", posted.get(0).toString());
        assertEquals("ZH2403", posted.get(1).get("newFlight").getAsString());
        ListView list = screen.findViewById(R.id.sim_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Rows are maps, in binding order, so row 1 is the second pair and is shown as bound.
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("2224000003 ZH2403 已绑定", row.get("baggage") + " " + row.get("flight") + " " + row.get("status"));
        assertEquals("2224000001", ((Map<?, ?>) list.getAdapter().getItem(0)).get("baggage"));
    }
}
