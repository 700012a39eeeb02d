package com.example.wholeprocess.bagpick;

import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.models.BagPickMsgModel;
import com.example.wholeprocess.bagpick.zj.BagPickForZJActivity;
import com.example.wholeprocess.bagpick.zj.BagPickNormalActivity;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J30 the air-service bag pick (BagPick_ZJHF): own requests, a new request from the bag search, receiving a picked
 * bag, and the cancel buttons of the request's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class BagPickZJTest {
    /**
     * Shared prefix of every bag-pick endpoint; `backend.posted` is keyed by the full path, so the
     * prefix plus the action name picks out one endpoint's request bodies.
     */
    private static final String API = "/api/bagpick/api/BagPick/";
    private Backend backend;

    @Before
    public void setUp() {
        // Fetched before each test so the assertions below can read what the screens posted.
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /**
     * Starts the detail screen without going through the list, passing only the request key
     * through the intent, so a test can open any request by its key.
     */
    private static BaggageInfoActivity detail(int keyId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaggageInfoActivity.class).putExtra(BaggageInfoActivity.KEY_ID, keyId);
        return Robolectric.buildActivity(BaggageInfoActivity.class, intent).setup().get();
    }

    private static int row(ListView rows, String bagCode) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (bagCode.equals(((BagPickMsgModel) rows.getAdapter().getItem(i)).getBag_code())) return i;
        }
        return -1;
    }

    @Test
    public void airServiceRequestsABagAndConfirmsReceivingThePickedOne() {
        BagPickForZJActivity own = AppDriver.open(AppDriver.signIn("hf01", "123456"), R.id.airtiaoxingli, BagPickForZJActivity.class);
        ListView rows = own.findViewById(R.id.listview_bagpick_zj);
        // The signed-in account starts with two own requests.
        waitFor(() -> rows.getAdapter().getCount() == 2);

        own.findViewById(R.id.btn_bagpick_zj_new).performClick();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(own);
        host.callActivityOnStop(own);
        BagPickNormalActivity search = AppDriver.next(own, BagPickNormalActivity.class);
        ((EditText) search.findViewById(R.id.editText_bagpick_search_edit_flight)).setText("CA1234");
        search.findViewById(R.id.btn_bagpick_search_edit_confirm).performClick();
        ListView bags = search.findViewById(R.id.listview_bagpick_result);
        waitFor(() -> bags.getAdapter().getCount() == 2);
        shadowOf(bags).performItemClick(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the slot field still empty must be refused with a toast, leaving the
        // dialog open for the second try.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("请输入槽口号");
        ((EditText) shadowOf(dialog).getView()).setText("12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A request accepted with a slot closes the search screen.
        waitFor(search::isFinishing);
        JsonObject sent = backend.posted(API + "sendbagpickmsgreq").get(0);
        // The three posted fields are joined so one assertion checks them together: bag code
        // `3784250003`, flight `CA1234`, slot `12`.
        assertEquals("3784250003 CA1234 12", sent.get("bag_code").getAsString() + " " + sent.get("flt").getAsString() + " " + sent.get("reqposition").getAsString());
        host.callActivityOnRestart(own);
        host.callActivityOnStart(own);
        host.callActivityOnResume(own);
        // Both the count and the new bag code are awaited, since the reload finishes
        // asynchronously.
        waitFor(() -> rows.getAdapter().getCount() == 3 && row(rows, "3784250003") >= 0);

        shadowOf(rows).performItemClick(row(rows, "3784250001"));
        BaggageInfoActivity info = AppDriver.next(own, BaggageInfoActivity.class);
        Button action = info.findViewById(R.id.btn_baggage_info_action);
        // The action button only becomes visible once the detail has loaded.
        waitFor(() -> action.getVisibility() == View.VISIBLE);
        assertEquals("确认接收挑出行李", action.getText().toString());
        action.performClick();
        waitForToast("确认接收成功");
        // The receive confirmation is posted with the row's key, which for bag 3784250001 is 2501.
        assertEquals("2501", backend.posted(API + "comfirmbagpickmsgreceive").get(0).get("key_id").getAsString());
        shadowOf(rows).performItemClick(row(rows, "3784250001"));
        BaggageInfoActivity again = AppDriver.next(own, BaggageInfoActivity.class);
        // After receipt the same request opens with its action button hidden.
        waitFor(() -> again.findViewById(R.id.btn_baggage_info_action).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void detailSendsTheCancelRequestThenReturnsIt() {
        // The sign-in is still needed for its session, even though the list screen is never
        // opened.
        AppDriver.signIn("hf01", "123456");
        Button cancel = detail(2502).findViewById(R.id.btn_baggage_info_cancel);
        // The label tells which cancel step applies; it reads as "send cancel request" before any
        // request exists.
        waitFor(() -> "发出撤销请求".equals(cancel.getText().toString()));
        cancel.performClick();
        waitForToast("撤销请求已发出");
        assertEquals("2502", backend.posted(API + "sendcancelbagpickmsgreq").get(0).get("key_id").getAsString());

        // Edits every record the backend answers the by-key GET with for key 2502, so the next
        // detail load reads `backcancelreqflag` as 1.
        for (JsonElement r : backend.records("GET " + API + "getbagpickmsgdatabykeyid")) {
            if (r.getAsJsonObject().get("key_id").getAsString().equals("2502")) r.getAsJsonObject().addProperty("backcancelreqflag", "1");
        }
        // A fresh detail screen is built because the first one has already loaded its data.
        Button back = detail(2502).findViewById(R.id.btn_baggage_info_cancel);
        waitFor(() -> "退回撤销请求".equals(back.getText().toString()));
        back.performClick();
        waitForToast("撤销请求已退回");
        assertEquals("2502", backend.posted(API + "backcancelbagpickmsgreq").get(0).get("key_id").getAsString());
    }
}
