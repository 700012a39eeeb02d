/*
 * Covers three transfer screens, each opened from the MainActivity that setUp signs in as admin.
 * TransferBaggageAsking registers scanned bags with their arrival and departure flights.
 * TransferBaggageReceive records one bag at a time, depending on whether it has a message.
 * TransferBaggageLineList lists unreceived transfer bags with filters and opens
 * TransferBaggageLinePick to receive them. Helpers read rows through the list adapter, pick items
 * in filter dialogs, and press search and return the URL of the request it caused. Assertions
 * check the JSON posted to the AircraftUnload routes and the query parameters of
 * GetBagTransferMsg.
 */
package com.example.wholeprocess.transferBaggage;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.standin.Backend;
import com.example.wholeprocess.transferBaggage.airService.TransferBaggageAsking;
import com.example.wholeprocess.transferBaggage.groundBag.TransferBaggageLineList;
import com.example.wholeprocess.transferBaggage.groundBag.TransferBaggageLinePick;
import com.example.wholeprocess.transferBaggage.groundLoad.TransferBaggageReceive;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import okhttp3.HttpUrl;

/**
 * J09 air-service transfer registration, J10 ground-load transfer record, J11 transfer bag receiving.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferBaggageTest {
    private static final String API = "/api/arrivalprocess-aircraftunload/AircraftUnload/";
    /**
     * Today in yyyy-MM-dd: the come and go dates the asking screen fills in, and the flightDate
     * sent when bags are received.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private Backend backend;
    /**
     * Signed in again in every setUp, so each test opens its screen from a fresh MainActivity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
        main = AppDriver.signIn("admin", "123456");
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.sim_list);
    }

    private static View row(Activity a, int position) {
        // getView with a null convertView builds a fresh row from the adapter's data, regardless
        // of what is laid out on screen.
        return list(a).getAdapter().getView(position, null, list(a));
    }

    private static String cell(Activity a, int position, int id) {
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    /** A finger on a radio button: pressed while clicked. */
    private static void touch(View v) {
        // The pressed state brackets the click so any check of isPressed during the click sees a
        // touch.
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    private static void choose(Activity a, int pickerId, String item) {
        a.findViewById(pickerId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks every item equal to the wanted text, which is one item for distinct labels.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (item.equals(dialog.getListView().getItemAtPosition(i))) shadowOf(dialog).clickOnItem(i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so work posted by the confirm writes the choice into the picker before a search
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HttpUrl search(TransferBaggageLineList screen) {
        // Counts earlier requests so the wait and the returned URL refer to the first request made
        // after this click; the search button has no id and is the third child of the bsmType row.
        int before = backend.received(API + "GetBagTransferMsg").size();
        ((ViewGroup) screen.findViewById(R.id.bsmType).getParent()).getChildAt(2).performClick();
        waitFor(() -> backend.received(API + "GetBagTransferMsg").size() > before);
        return backend.received(API + "GetBagTransferMsg").get(before).getRequestUrl();
    }

    @Test
    public void airServiceRegistersScannedBagsWithTheirFlights() {
        TransferBaggageAsking asking = AppDriver.open(main, R.id.transferToApron, TransferBaggageAsking.class);
        // Submitting an empty list is refused with 行李列表为空.
        asking.findViewById(R.id.goSubmit).performClick();
        waitForToast("行李列表为空");

        scan("7816160001");
        // A bag with a message adds one row and fills both flights, with both dates set to today.
        waitFor(() -> list(asking).getCount() == 1 && text(asking, R.id.goFlt).equals("MU5161"));
        assertEquals("CA1601", text(asking, R.id.comeFlt));
        assertEquals(TODAY, text(asking, R.id.comeDate));
        assertEquals(TODAY, text(asking, R.id.goDate));
        asking.findViewById(R.id.goSubmit).performClick();
        waitForToast("提交成功");
        JsonObject sent = backend.posted(API + "LoadTransferBagManual").get(0);
        assertEquals("CA1601", sent.get("nowFlight").getAsString());
        assertEquals("MU5161", sent.get("newFlight").getAsString());
        // bagCode is a JSON array even for one bag; transferType is 航服中转.
        assertEquals("[\"7816160001\"]", sent.get("bagCode").toString());
        assertEquals("航服中转", sent.get("transferType").getAsString());

        // A bag without a message toasts, the list again holds one row showing only this bag, and
        // both flight fields are left empty.
        scan("7816160002");
        waitForToast("无报文中转行李");
        waitFor(() -> list(asking).getCount() == 1);
        assertEquals("7816160002", cell(asking, 0, R.id.bag));
        assertEquals("", text(asking, R.id.comeFlt) + text(asking, R.id.goFlt));
        // The flights must be typed before submitting; they go out as the second
        // LoadTransferBagManual body.
        type(asking, R.id.comeFlt, "CA1602");
        type(asking, R.id.goFlt, "MU5162");
        asking.findViewById(R.id.goSubmit).performClick();
        waitFor(() -> backend.posted(API + "LoadTransferBagManual").size() == 2);
        sent = backend.posted(API + "LoadTransferBagManual").get(1);
        assertEquals("CA1602 MU5162 [\"7816160002\"]",
                sent.get("nowFlight").getAsString() + " " + sent.get("newFlight").getAsString() + " " + sent.get("bagCode"));
    }

    @Test
    public void refusedBagIsFlaggedForDeletion() {
        TransferBaggageAsking asking = AppDriver.open(main, R.id.transferToApron, TransferBaggageAsking.class);
        // The backend answers for 7816160009 that it is already registered; the submit toasts and
        // the row is painted error_light_red.
        scan("7816160009");
        waitFor(() -> list(asking).getCount() == 1);
        asking.findViewById(R.id.goSubmit).performClick();
        waitForToast("行李已登记，请删除或修改");
        assertEquals(asking.getResources().getColor(R.color.error_light_red), ((ColorDrawable) row(asking, 0).getBackground()).getColor());
    }

    @Test
    public void groundLoadRecordsEachBagByItsMessage() {
        TransferBaggageReceive receive = AppDriver.open(main, R.id.transferToBasement, TransferBaggageReceive.class);
        scan("7816160001");
        // haveBSM turns to 有报文 once the message is found; isTransferBag and infoGoFlt are filled
        // from it.
        waitFor(() -> text(receive, R.id.haveBSM).equals("有报文"));
        assertEquals("中转行李", text(receive, R.id.isTransferBag));
        assertEquals("MU5161", text(receive, R.id.infoGoFlt));
        // toApron posts to LogTransferBagWithBsm for a bag with a message, and scanCount rises to
        // 1.
        touch(receive.findViewById(R.id.toApron));
        waitForToast("机坪中转完成");
        assertEquals("1", text(receive, R.id.scanCount));
        JsonObject sent = backend.posted(API + "LogTransferBagWithBsm").get(0);
        assertEquals("7816160001 机坪中转 CA1601", sent.get("bagCode").getAsString() + " "
                + sent.get("transferType").getAsString() + " " + sent.get("nowFlight").getAsString());

        scan("7816160002");
        waitFor(() -> text(receive, R.id.haveBSM).equals("无报文"));
        // Without a message the go flight must be typed; toBasement then posts to
        // LoadTransferBagManual with bagCode as an array, and scanCount reaches 2.
        type(receive, R.id.goFlt, "MU5162");
        touch(receive.findViewById(R.id.toBasement));
        waitForToast("地库中转完成");
        assertEquals("2", text(receive, R.id.scanCount));
        sent = backend.posted(API + "LoadTransferBagManual").get(0);
        assertEquals("[\"7816160002\"] 地库中转 MU5162", sent.get("bagCode") + " "
                + sent.get("transferType").getAsString() + " " + sent.get("newFlight").getAsString());

        scan("7816160003");
        // For a non-transfer bag haveBSM shows 误; trim drops any spaces around the label.
        waitFor(() -> text(receive, R.id.isTransferBag).equals("非中转行李"));
        assertEquals("误", text(receive, R.id.haveBSM).trim());
    }

    @Test
    public void receivingListShowsTheKeptBagsAndThePickReceivesThem() {
        TransferBaggageLineList lineList = AppDriver.open(main, R.id.transferBagReceiving, TransferBaggageLineList.class);
        waitFor(() -> list(lineList).getCount() == 3);
        // md is today as MM-dd, the date format the rows use; tomorrow adds 86400000 ms (24 hours)
        // and is the first row's go date.
        String md = TODAY.substring(5);
        String tomorrow = new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals("机坪中转 7816161001 有报文 CA1611 " + md + " MU5171 " + tomorrow, cell(lineList, 0, R.id.type) + " "
                + cell(lineList, 0, R.id.bag) + " " + cell(lineList, 0, R.id.haveBSM) + " " + cell(lineList, 0, R.id.comeFLT)
                + " " + cell(lineList, 0, R.id.comeDate) + " " + cell(lineList, 0, R.id.goFLT) + " " + cell(lineList, 0, R.id.goDate));
        assertEquals("无报文", cell(lineList, 1, R.id.haveBSM));

        ((ViewGroup) lineList.findViewById(R.id.bottom_layout)).getChildAt(0).performClick();
        // The first child of bottom_layout opens the pick screen.
        TransferBaggageLinePick pick = AppDriver.next(lineList, TransferBaggageLinePick.class);
        // The list is paused as if covered, so the later resume makes it reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(lineList);
        pick.findViewById(R.id.goSubmit).performClick();
        waitForToast("行李列表为空");
        scan("7816161001");
        scan("7816161002");
        pick.findViewById(R.id.goSubmit).performClick();
        // Both scanned bags go out in one RecvTransferBag body with today's flightDate.
        waitForToast("已接收 2件中转行李");
        JsonObject sent = backend.posted(API + "RecvTransferBag").get(0);
        assertEquals(2, sent.getAsJsonArray("bagCode").size());
        assertEquals(TODAY, sent.get("flightDate").getAsString());

        // The action bar's back arrow leaves the pick screen; after the list resumes, only the
        // unreceived bag 7816161003 remains.
        pick.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(lineList);
        waitFor(() -> list(lineList).getCount() == 1);
        assertEquals("7816161003", cell(lineList, 0, R.id.bag));
    }

    @Test
    public void receivingListQueriesByMessageAndTransferType() {
        TransferBaggageLineList lineList = AppDriver.open(main, R.id.transferBagReceiving, TransferBaggageLineList.class);
        waitFor(() -> list(lineList).getCount() == 3);
        // Each filter label is paired with the isBsmData value expected in the query; for 不限报文 the
        // parameter must be absent, so null. c[0] doubles as the assertion message.
        String[][] cases = {{"有报文", "true"}, {"无报文", "false"}, {"不限报文", null}};
        for (String[] c : cases) {
            choose(lineList, R.id.bsmType, c[0]);
            HttpUrl url = search(lineList);
            assertEquals(c[0], c[1], url.queryParameter("isBsmData"));
            assertEquals("false", url.queryParameter("isRecv"));
            // With no transfer type chosen, all four types are sent comma-joined.
            assertEquals("机坪中转,地库中转,转盘中转,航服中转", url.queryParameter("transferType"));
        }
        choose(lineList, R.id.bsmType, "有报文");
        // Choosing one transfer type sends only that type, and the list narrows to one row.
        choose(lineList, R.id.transferType, "航服中转");
        assertEquals("航服中转", search(lineList).queryParameter("transferType"));
        waitFor(() -> list(lineList).getCount() == 1);
        assertEquals("7816161003", cell(lineList, 0, R.id.bag));
    }
}
