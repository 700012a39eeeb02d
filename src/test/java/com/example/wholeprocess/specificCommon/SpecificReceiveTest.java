/*
 * Drives special-bag handling in two steps. On SpecificReceiveList, bags are scanned in at a
 * receive location. From there, browseLayout3 opens SpecificPlace, where a scanned chute code sets
 * the port for the bag scans that follow. The tests read row statuses through the list adapter,
 * check which result panel is visible, and inspect the JSON posted to RecvBag and PlaceBag.
 * Together they show that locations are sent uppercased, that an empty location sends a default,
 * and that the last set location is refilled when the screen opens again.
 */
package com.example.wholeprocess.specificCommon;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import java.util.Date;
import java.util.List;

/**
 * J26 special bags: receive on SpecificReceiveList, place on SpecificPlace.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecificReceiveTest {
    private static final String BAG1 = "7826210001";
    private static final String BAG2 = "7826210002";
    private static final String RECV = "/api/specificprocess/api/Specific/RecvBag";
    private static final String PLACE = "/api/specificprocess/api/Specific/PlaceBag";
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
     * Counts only VISIBLE as shown; INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String status(ListView rows, String bag) {
        // Each row is built fresh with getView(i, null, rows), so rows outside the visible area
        // are found too.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (bag.equals(((TextView) row.findViewById(R.id.baggage)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.status)).getText().toString();
            }
        }
        // Null when the bag is not listed; the waitFor checks compare with equals on the constant,
        // so they keep retrying instead of throwing.
        return null;
    }

    private static SpecificPlace placeScreen(SpecificReceiveList list) {
        // The place entry must be visible before it is clicked.
        assertTrue(shown(list, R.id.browseLayout3));
        list.findViewById(R.id.browseLayout3).performClick();
        // Pauses the list as if the place screen had covered it; the later resume makes the list
        // reload its statuses.
        AppDriver.pause(list);
        return AppDriver.next(list, SpecificPlace.class);
    }

    @Test
    public void receiveTwoBagsThenPlaceOneRightAndForceOneAtAnotherChute() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        SpecificReceiveList list = AppDriver.open(main, R.id.specificBaggageGround, SpecificReceiveList.class);
        ListView rows = list.findViewById(R.id.sim_list);
        // Waiting until BAG2 shows 未接收 makes sure the list has loaded before anything is scanned.
        waitFor(() -> "未接收".equals(status(rows, BAG2)));
        // A scan that is not a bag code fills the receive location exactly as scanned; the posted
        // body carries it uppercased.
        scan("t3-east");
        assertEquals("t3-east", text(list, R.id.receiveLoc));
        scan(BAG1);
        waitForToast("已接收行李：" + BAG1);
        scan(BAG2);
        waitForToast("已接收行李：" + BAG2);
        assertEquals("已接收", status(rows, BAG1));
        assertEquals("已接收", status(rows, BAG2));
        List<JsonObject> received = backend.posted(RECV);
        assertEquals(2, received.size());
        // The whole body is compared as one string, so its field order matters; flightDate is
        // today in yyyy-MM-dd.
        assertEquals("{\"bagCode\":\"" + BAG2 + "\",\"flightDate\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                + "\",\"staff\":\"admin\",\"loc\":\"T3-EAST\"}", received.get(1).toString());
        assertEquals("T3-EAST", received.get(0).get("loc").getAsString());

        SpecificPlace place = placeScreen(list);
        // Scanning CK12 sets the port; BAG1 belongs to CK12, so it is placed without force and
        // correctInfo shows.
        scan("CK12");
        assertEquals("CK12", text(place, R.id.port));
        scan(BAG1);
        waitForToast("成功放置行李！");
        assertTrue(shown(place, R.id.correctInfo));
        // BAG2 scanned at CK14 is refused: errorInfo shows with supposedPort CK12, and forcePlace
        // then posts again with isForce true.
        scan("CK14");
        scan(BAG2);
        waitFor(() -> shown(place, R.id.errorInfo));
        assertEquals("CK12", text(place, R.id.supposedPort));
        place.findViewById(R.id.forcePlace).performClick();
        waitFor(() -> shown(place, R.id.correctInfo));
        List<JsonObject> placed = backend.posted(PLACE);
        // Three PlaceBag posts in order: BAG1, the refused unforced BAG2, and the forced BAG2.
        assertEquals(3, placed.size());
        assertEquals(false, placed.get(1).get("isForce").getAsBoolean());
        assertEquals("{\"bagCode\":\"" + BAG2 + "\",\"flightDate\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                + "\",\"isForce\":true,\"chute\":\"CK14\",\"staff\":\"admin\"}", placed.get(2).toString());

        // Finishing the place screen and resuming the list makes it reload, so both bags show 已放置.
        place.finish();
        AppDriver.resume(list);
        waitFor(() -> "已放置".equals(status(rows, BAG1)) && "已放置".equals(status(rows, BAG2)));
    }

    @Test
    public void aBagBeforeAnyChuteIsNotSentAndTheDutyRoomChutesForceThePlace() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        SpecificPlace place = placeScreen(AppDriver.open(main, R.id.specificBaggageGround, SpecificReceiveList.class));
        // With no chute scanned yet, a bag scan only shows warningInfo and posts nothing.
        scan(BAG1);
        assertTrue(shown(place, R.id.warningInfo));
        assertTrue(backend.received(PLACE).isEmpty());

        // CK51 shows as 值班室, and a bag placed there is sent forced, with chute 值班室; CK52 shows the
        // same port.
        scan("CK51");
        assertEquals("值班室", text(place, R.id.port));
        scan(BAG1);
        waitFor(() -> shown(place, R.id.correctInfo));
        assertEquals(1, backend.posted(PLACE).size());
        JsonObject body = backend.posted(PLACE).get(0);
        assertTrue(body.get("isForce").getAsBoolean());
        assertEquals("值班室", body.get("chute").getAsString());
        scan("CK52");
        assertEquals("值班室", text(place, R.id.port));
    }

    @Test
    public void emptyLocationSendsTheDefaultAndASetOneRefillsTheNextOpen() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        SpecificReceiveList list = AppDriver.open(main, R.id.specificBaggageGround, SpecificReceiveList.class);
        // With the location field empty, the first receive sends 国内超大 as loc.
        scan(BAG1);
        waitForToast("已接收行李：" + BAG1);
        ((EditText) list.findViewById(R.id.receiveLoc)).setText("b2-west");
        // The location typed before this scan is sent uppercased as B2-WEST and is still in the
        // field when the screen is opened again.
        scan(BAG2);
        waitForToast("已接收行李：" + BAG2);
        assertEquals("国内超大", backend.posted(RECV).get(0).get("loc").getAsString());
        assertEquals("B2-WEST", backend.posted(RECV).get(1).get("loc").getAsString());
        list.finish();

        SpecificReceiveList again = AppDriver.open(main, R.id.specificBaggageGround, SpecificReceiveList.class);
        assertEquals("B2-WEST", text(again, R.id.receiveLoc));
    }
}
