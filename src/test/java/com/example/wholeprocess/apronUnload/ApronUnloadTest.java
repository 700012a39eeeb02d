/*
 * Tests apron unloading: ApronUnloadTasklist leads to ApronUnloadWhole for MU5101. From there the
 * by-hand screen records bags against a board and a box, the remark screen updates the flight
 * comment, and the belt screen reads tags from a serial reader fed with frames built by frame.
 * Assertions compare screen counters, feedback and toasts with the AircraftUnload and CommonFlight
 * requests the backend recorded. setUp fetches the backend first, and tearDown settles AppDriver.
 */
package com.example.wholeprocess.apronUnload;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.apronLoadUnload.ApronUpdateFlightMsg;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;
import com.nativec.tools.SerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.List;

/**
 * J08 apron unloading: task list, whole-flight page, unloading by hand, the flight remark, unloading by belt (QX reader).
 */
@RunWith(RobolectricTestRunner.class)
public class ApronUnloadTest {
    /**
     * Common path prefix of the unloading requests the assertions look up.
     */
    private static final String UNLOAD = "/api/arrivalprocess-aircraftunload/AircraftUnload/";
    /**
     * The two bag numbers the tests unload, E first and then F.
     */
    private static final String E = "1508000001";
    private static final String F = "1508000002";
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /** Signs in, opens the unloading tile and the row of MU5101. */
    private static ApronUnloadWhole openMU5101() {
        MainActivity main = AppDriver.signIn("zx01", "123456");
        ApronUnloadTasklist list = AppDriver.open(main, R.id.apronUnload, ApronUnloadTasklist.class);
        AppDriver.clickRow(list.findViewById(R.id.sim_list), "flight", "MU5101");
        // ZH2502 must also be listed, so the list holds more than the opened flight.
        assertTrue(AppDriver.column(list, R.id.sim_list, "flight").contains("ZH2502"));
        ApronUnloadWhole whole = AppDriver.next(list, ApronUnloadWhole.class);
        waitFor(() -> text(whole, R.id.flight).equals("MU5101"));
        return whole;
    }

    @Test
    public void unloadByHandRecordsBagsOnTheBoardAndABoxThenRemarkAndFinish() {
        ApronUnloadWhole whole = openMU5101();
        whole.findViewById(R.id.goHand).performClick();
        ApronUnloadByHand hand = AppDriver.next(whole, ApronUnloadByHand.class);
        // unload, the unloaded-bag count, starts at 0 for this flight.
        waitFor(() -> text(hand, R.id.unload).equals("0"));

        scan("BX0001");
        // A board code scan sets the board field at once, with no request to wait for.
        assertEquals("BX0001", text(hand, R.id.board));
        scan(E);
        waitForToast("行李卸机已记录!");
        scan(F);
        // Waits on both the request count and the on-screen count, since they update separately;
        // both bags must carry the board scanned earlier.
        waitFor(() -> backend.received(UNLOAD + "AircraftUnloadBag").size() == 2);
        waitFor(() -> text(hand, R.id.unload).equals("2"));
        for (JsonObject body : backend.posted(UNLOAD + "AircraftUnloadBag")) {
            assertEquals("BX0001", body.get("board").getAsString());
        }

        hand.submitWithBox(null);
        // Without a box tag, submitWithBox only sets this feedback text.
        assertEquals("录入容器号后再卸机！", text(hand, R.id.feedback));
        scan("PMC01");
        // A container scan fills boxTag, and the next submitWithBox posts it.
        assertEquals("PMC01", text(hand, R.id.boxTag));
        hand.submitWithBox(null);
        waitForToast("容器卸机已记录!");
        waitFor(() -> text(hand, R.id.boxUnload).equals("1"));
        assertEquals("PMC01", backend.posted(UNLOAD + "AircraftUnloadBagWithBox").get(0).get("boxTag").getAsString());

        hand.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();
        assertTrue(hand.isFinishing());
        // The remark screen loads the current comment once before it is edited and submitted.
        whole.updateCommentMsg(null);
        ApronUpdateFlightMsg remark = AppDriver.next(whole, ApronUpdateFlightMsg.class);
        waitFor(() -> backend.received("/api/basefunction/api/CommonFlight/GetFlightCommentMsg").size() == 1);
        ((EditText) remark.findViewById(R.id.remark)).setText("后舱门故障");
        remark.findViewById(R.id.goSubmit).performClick();
        waitForToast("修改信息成功！");
        assertEquals("后舱门故障", backend.posted("/api/basefunction/api/CommonFlight/UpdateFlightCommentMsg").get(0).get("comment").getAsString());

        // finishUnload with a null view completes MU5101 and posts AircraftUnloadComplete.
        whole.finishUnload(null);
        waitForToast("成功结束 MU5101 卸机");
        assertEquals("MU5101", backend.posted(UNLOAD + "AircraftUnloadComplete").get(0).get("flight").getAsString());
    }

    /** A reader frame: A0, length, address, command, data, checksum (the negated sum). */
    private static byte[] frame(int cmd, int... data) {
        byte[] f = new byte[data.length + 5];
        f[0] = (byte) 0xA0;
        // The length byte counts the address, command and data bytes, so it is data.length + 3.
        f[1] = (byte) (data.length + 3);
        f[2] = (byte) 0xFF;
        f[3] = (byte) cmd;
        // The length is added as the signed byte f[1]; for short frames that equals data.length +
        // 3.
        int sum = 0xA0 + f[1] + 0xFF + cmd;
        for (int i = 0; i < data.length; i++) {
            f[4 + i] = (byte) data[i];
            sum += data[i];
        }
        // Worked case frame(0x77, 30): 0xA0 + 4 + 0xFF + 0x77 + 30 = 568, whose low byte is 0x38.
        // The stored checksum is 0xC8, so all bytes of the frame add up to 0 modulo 256.
        f[f.length - 1] = (byte) -sum;
        return f;
    }

    /**
     * Advances the main looper by one second and always returns true, so it can be put in front of
     * a waitFor condition to move the clock on each check.
     */
    private static boolean secondLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return true;
    }

    @Test
    public void beltReaderTagsAreSentWithTheBoardOnLeaving() {
        ShadowBuild.setManufacturer("QX");
        ApronUnloadWhole whole = openMU5101();
        whole.findViewById(R.id.goBelt).performClick();
        ApronUnloadByBelt belt = AppDriver.next(whole, ApronUnloadByBelt.class);
        ((EditText) belt.findViewById(R.id.board)).setText("BX0001");
        // The port the belt screen opened when it started.
        SerialPort port = SerialPort.getLastOpened();
        port.feed(frame(0x77, 30));
        // After the 0x77 frame, the scan button must switch to its stop label, meaning reading has
        // begun.
        waitFor(() -> secondLater() && text(belt, R.id.my_scan_open).equals("停止扫描"));
        // The two 0x89 frames differ only in their last byte, and the list must then hold two
        // rows.
        port.feed(frame(0x89, 0, 0x0C, 0x21, 0x05, 0x15, 0x08, 0x00, 0x00, 0x01));
        port.feed(frame(0x89, 0, 0x0C, 0x21, 0x05, 0x15, 0x08, 0x00, 0x00, 0x02));
        waitFor(() -> secondLater() && ((ListView) belt.findViewById(R.id.sim_list)).getAdapter().getCount() == 2);

        belt.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();
        // Leaving the screen sends one AircraftUnloadBag post marked as a belt scan, carrying the
        // board and both bags, E and F.
        waitFor(() -> backend.received(UNLOAD + "AircraftUnloadBag").size() == 1);
        JsonObject body = backend.posted(UNLOAD + "AircraftUnloadBag").get(0);
        assertTrue(body.get("isBeltScan").getAsBoolean());
        assertEquals("BX0001", body.get("board").getAsString());
        assertEquals(2, body.getAsJsonArray("bagScan").size());
        assertTrue(body.toString().contains(E) && body.toString().contains(F));
    }
}
