/*
 * Exercises the delayed-baggage screens. On the ground side, the user searches flights and marks
 * bags as delayed. On the air-service side, the user lists delayed bags and receives them, and one
 * test goes from the air list into marking. Each test signs in, opens a screen from the main
 * screen and drives it with AppDriver scans and clicks. It then checks the fields shown and the
 * JSON bodies the Backend recorded for the mark and receive endpoints. The row helpers build list
 * rows through the adapter instead of reading laid-out children.
 */
package com.example.wholeprocess.delayBaggage;

import static com.example.wholeprocess.AppDriver.click;
import static com.example.wholeprocess.AppDriver.next;
import static com.example.wholeprocess.AppDriver.open;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.delayBaggage.airService.DelayBaggageAirList;
import com.example.wholeprocess.delayBaggage.airService.DelayBaggageAirReceive;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * J27 delayed bags marked (ground), J28 delayed bags received (air service).
 */
@RunWith(RobolectricTestRunner.class)
public class DelayBaggageTest {
    private static final String MARK = "/api/delaybag/DelayBag/MarkDelayBag";
    private static final String RECV = "/api/delaybag/DelayBag/RecvDelayBag";
    /**
     * Computed once when the class loads, in the default time zone, and compared with the
     * flightDate of the posted bodies.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
        ShadowBuild.setManufacturer("UROVO");
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    private static String row(Activity activity, int position, int id) {
        // getView with a null convertView inflates a fresh row, so the text is read even if the
        // ListView has not laid out that position.
        ListView list = activity.findViewById(R.id.sim_list);
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.sim_list);
        // Passes the freshly built row view, with its position used as both position and id, to
        // the list's click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void groundMarksABagScannedAndABagPickedFromTheList() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        DelayBaggageSearch search = open(main, R.id.delayBaggageFromBag, DelayBaggageSearch.class);
        // Opening the search with no condition already shows the at-least-one-condition toast,
        // before anything is typed.
        waitForToast("请至少输入一个条件");
        // CK07 lands in the port field, while the bag number scanned below opens the detail
        // screen.
        scan("CK07");
        assertEquals("CK07", shown(search, R.id.searchPort));
        text(search, R.id.searchFlight, "ZL2701");
        click(search, "查询");
        // The query for ZL2701 returns two bags; row 1 shows the second bag and its etd text.
        waitFor(() -> search.<ListView>findViewById(R.id.sim_list).getCount() == 2);
        assertEquals("2701000002", row(search, 1, R.id.baggage));
        assertEquals("18:30", row(search, 1, R.id.etd));

        // Scanning a listed bag opens DelayBaggageDetail straight away, without tapping its row.
        scan("2701000001");
        DelayBaggageDetail first = next(search, DelayBaggageDetail.class);
        assertEquals("ZL2701", shown(first, R.id.flight));
        text(first, R.id.remark, "箱体破损");
        first.findViewById(R.id.goSubmit).performClick();
        waitForToast("已将该行李标记为滞留行李");
        // After marking, the sort field shows the delayed state and the remark is locked, so a
        // marked bag's remark can't be edited again on this screen.
        assertEquals("滞留", shown(first, R.id.sort));
        assertFalse(first.findViewById(R.id.remark).isEnabled());
        first.finish();

        tapRow(search, 1);
        DelayBaggageDetail second = next(search, DelayBaggageDetail.class);
        assertEquals("2701000002", shown(second, R.id.bag));
        second.findViewById(R.id.goSubmit).performClick();
        // The remark becoming disabled signals that the second mark finished; both mark bodies are
        // then checked in order.
        waitFor(() -> !second.findViewById(R.id.remark).isEnabled());
        List<JsonObject> marked = backend.posted(MARK);
        // JsonObject.toString keeps insertion order, so this exact string fixes the field set,
        // their order, and that bagCode is an array even for one bag.
        assertEquals("{\"bagCode\":[\"2701000001\"],\"flightDate\":\"" + TODAY + "\",\"flight\":\"ZL2701\",\"comment\":\"箱体破损\",\"staff\":\"admin\"}",
                marked.get(0).toString());
        assertEquals("[\"2701000002\"]", marked.get(1).get("bagCode").toString());
    }

    @Test
    public void airServiceReceivesADelayedBagAndTheListShowsItReceived() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        DelayBaggageAirList list = open(main, R.id.delayBaggageFromAir, DelayBaggageAirList.class);
        waitFor(() -> list.<ListView>findViewById(R.id.sim_list).getCount() == 2);
        // Opens the start-date picker; the positive button keeps the date it opened with, and
        // idling the main looper lets the result reach the field as today's MM-dd.
        list.findViewById(R.id.searchStart).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date()), shown(list, R.id.searchStart));
        // An empty status text marks a bag that has not been received yet.
        assertEquals("", row(list, 0, R.id.status));

        tapRow(list, 0);
        DelayBaggageAirReceive receive = next(list, DelayBaggageAirReceive.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        assertEquals("2801000001", shown(receive, R.id.bag));
        assertEquals("航班已关闭", shown(receive, R.id.comment));
        // The receive time shown must equal the t value of the first GetDelayBagMsg record the
        // Backend holds.
        assertEquals(backend.records("GET /api/delaybag/DelayBag/GetDelayBagMsg").get(0).getAsJsonObject().get("t").getAsString(),
                shown(receive, R.id.recvTime));
        text(receive, R.id.remark, "已收到");
        receive.findViewById(R.id.goSubmit).performClick();
        waitForToast("已接收该滞留行李");
        // Unlike the mark body, the receive body has no flight field.
        assertEquals("{\"bagCode\":[\"2801000001\"],\"flightDate\":\"" + TODAY + "\",\"comment\":\"已收到\",\"staff\":\"admin\"}",
                backend.posted(RECV).get(0).toString());

        receive.finish();
        // Resuming the list after the receive screen finishes makes it reload, so row 0 shows the
        // received status while row 1 stays empty.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor(() -> "已接收".equals(row(list, 0, R.id.status)));
        assertEquals("", row(list, 1, R.id.status));
    }

    @Test
    public void unknownScansAreToldAndOpenNothing() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        DelayBaggageSearch search = open(main, R.id.delayBaggageFromLoad, DelayBaggageSearch.class);
        waitForToast("请至少输入一个条件");
        scan("2709999999");
        // Unknown bag numbers are named in the toast and start no activity, on the search screen
        // and on the air list alike.
        waitForToast("无该行李信息(2709999999)");
        assertNull(shadowOf(search).getNextStartedActivity());
        // The search is paused before main opens the air list, as the platform would do when
        // another screen covers it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(search);

        DelayBaggageAirList list = open(main, R.id.delayBaggageFromAir, DelayBaggageAirList.class);
        scan("2809999999");
        waitForToast("无该滞留行李信息(2809999999)");
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * From air service a bag GetDelayBagMsg already lists is only received; another is marked, then received.
     */
    @Test
    public void airServiceMarksABagBeforeReceivingItUnlessItIsAlreadyDelayed() throws Exception {
        MainActivity main = AppDriver.signIn("admin", "123456");
        DelayBaggageAirList list = open(main, R.id.delayBaggageFromAir, DelayBaggageAirList.class);
        click(list, "新增滞留");
        DelayBaggageSearch search = next(list, DelayBaggageSearch.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);

        scan("2703000001");
        DelayBaggageDetail listed = next(search, DelayBaggageDetail.class);
        assertEquals("确认滞留", shown(listed, R.id.goSubmit));
        // the screen shows nothing when its GetDelayBagMsg check comes back: wait for it as a person would
        Field already = DelayBaggageDetail.class.getDeclaredField("r_already");
        already.setAccessible(true);
        waitFor(() -> (Boolean) already.get(listed));
        listed.findViewById(R.id.goSubmit).performClick();
        waitForToast("已接收该滞留行李");
        // A bag GetDelayBagMsg already lists gets one receive request and no mark.
        assertEquals(0, backend.posted(MARK).size());
        assertEquals(1, backend.posted(RECV).size());
        listed.finish();

        scan("2703000002");
        DelayBaggageDetail other = next(search, DelayBaggageDetail.class);
        other.findViewById(R.id.goSubmit).performClick();
        // This bag sends a mark and then a receive, so wait for the second receive before checking
        // there is exactly one mark; both carry the same one-element bagCode.
        waitFor(() -> backend.posted(RECV).size() == 2);
        assertEquals(1, backend.posted(MARK).size());
        assertEquals("[\"2703000002\"]", backend.posted(MARK).get(0).get("bagCode").toString());
        assertEquals("[\"2703000002\"]", backend.posted(RECV).get(1).get("bagCode").toString());
    }
}
