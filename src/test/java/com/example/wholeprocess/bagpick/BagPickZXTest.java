/*
 * Covers the centre side of bag pick, signed in as zx01. A shared helper opens the centre request
 * list and waits for its query to finish, and another opens one row's detail by key. The first
 * test filters by flight, confirms a pick through the dialog, checks that the reloaded list and
 * detail show the picked state, then finds a bag through the scan screen. The other tests confirm
 * a cancel request without any pick being posted, and list the history of a chosen day.
 */
package com.example.wholeprocess.bagpick;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.models.BagPickMsgModel;
import com.example.wholeprocess.bagpick.zx.BagPickForZXActivity;
import com.example.wholeprocess.bagpick.zx.BagPickScan;
import com.example.wholeprocess.bagpick.zx.BagPickZXHistoryActivity;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J29: the centre side of bag pick: requests of the centre, confirm a bag picked, scan a bag, history of a day.
 */
@RunWith(RobolectricTestRunner.class)
public class BagPickZXTest {
    /**
     * Prefix shared by the endpoint paths checked in `backend.posted`.
     */
    private static final String API = "/api/bagpick/api/BagPick/";
    private Backend backend;

    @Before
    public void setUp() {
        // Read in each test to inspect the bodies the screens sent.
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /**
     * Waits for the query-complete toast so the list is filled before any caller reads it.
     */
    private static BagPickForZXActivity requests() {
        MainActivity main = AppDriver.signIn("zx01", "123456");
        BagPickForZXActivity zx = AppDriver.open(main, R.id.diqintiaoxingli, BagPickForZXActivity.class);
        waitForToast("查询完毕");
        return zx;
    }

    /**
     * Clicks every row whose key matches, then waits until the flight number field is filled,
     * which marks the detail as loaded. If no row matches, nothing is clicked.
     */
    private static BaggageInfoActivity openRow(BagPickForZXActivity zx, ListView list, int key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((BagPickMsgModel) list.getAdapter().getItem(i)).getKey_id() == key) shadowOf(list).performItemClick(i);
        }
        BaggageInfoActivity info = AppDriver.next(zx, BaggageInfoActivity.class);
        waitFor(() -> text(info, R.id.editText_baggage_info_fltnr).length() > 0);
        return info;
    }

    @Test
    public void centreConfirmsARequestedBagPickedAndFindsItByScan() {
        // Set before the screens are created, so everything opened later in this test sees this
        // manufacturer.
        ShadowBuild.setManufacturer("UROVO");
        BagPickForZXActivity zx = requests();
        ListView list = zx.findViewById(R.id.listview_bagpick_zx);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) zx.findViewById(R.id.editText_bagpick_zx_flight)).setText("CA1234");
        zx.findViewById(R.id.btn_bagpick_zx_enter_flight).performClick();
        // Entering CA1234 narrows the two requests to one.
        waitFor(() -> list.getAdapter().getCount() == 1);
        List<JsonObject> queries = backend.posted(API + "getbagpickmsgdataforzx");
        // The filter's query is the most recent one posted, so the last element carries the
        // flight.
        assertEquals("CA1234", queries.get(queries.size() - 1).get("flt").getAsString());

        BaggageInfoActivity info = openRow(zx, list, 7);
        RecyclerView photos = info.findViewById(R.id.recyclerview_image_list);
        // Waits for both the board field and the two photos, as they load separately.
        waitFor(() -> "B12".equals(text(info, R.id.editText_board)) && photos.getAdapter().getItemCount() == 2);
        assertEquals("CA1234", text(info, R.id.editText_baggage_info_fltnr));
        Button action = info.findViewById(R.id.btn_baggage_info_action);
        assertEquals("确认挑出行李", action.getText().toString());
        action.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.bagpick_dialog_radioButton1)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.bagpick_dialog_editText_remark)).setText("转盘3");
        dialog.findViewById(R.id.bagpick_dialog_confirm).performClick();
        waitForToast("确认挑出成功");
        JsonObject out = backend.posted(API + "comfirmbagpickmsgout").get(0);
        assertEquals("7", out.get("key_id").getAsString());
        assertEquals("1", out.get("pickpositionflag").getAsString());

        info.finish();
        // Restarting and starting the list makes it reload, so its first row's status can be read
        // from a freshly built row view.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(zx);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(zx);
        waitFor(() -> "已挑出".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_bagpick_status)).getText().toString()));
        BaggageInfoActivity again = openRow(zx, list, 7);
        assertEquals("转盘3", text(again, R.id.edit_text_zx_remark));
        // Once a bag is picked, the pick action is no longer offered.
        assertEquals(View.INVISIBLE, again.findViewById(R.id.btn_baggage_info_action).getVisibility());

        zx.findViewById(R.id.btn_bagpick_zx_scan).performClick();
        BagPickScan scan = AppDriver.next(zx, BagPickScan.class);
        // Text that is not a bag code is rejected with a toast, while a code is shown on the scan
        // screen.
        AppDriver.scan("HELLO");
        waitForToast("扫描内容无效");
        AppDriver.scan("3784123456");
        assertEquals("3784123456", text(scan, R.id.my_scan_result));
        scan.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();
        // The scan screen's result is handed to the list by hand. The list then opens the detail
        // of the scanned bag.
        shadowOf(zx).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        BaggageInfoActivity scanned = AppDriver.next(zx, BaggageInfoActivity.class);
        waitFor(() -> "CA1234".equals(text(scanned, R.id.editText_baggage_info_fltnr)));
    }

    @Test
    public void aCancelRequestIsConfirmedBeforeThePick() {
        BagPickForZXActivity zx = requests();
        // Request 8 carries a cancel request, so its action button offers to confirm the
        // cancellation instead of the pick.
        BaggageInfoActivity info = openRow(zx, zx.findViewById(R.id.listview_bagpick_zx), 8);
        Button action = info.findViewById(R.id.btn_baggage_info_action);
        assertEquals("确认撤销请求", action.getText().toString());
        action.performClick();
        waitForToast("确认撤销成功");
        assertEquals("8", backend.posted(API + "comfirmcancelbagpickmsgreq").get(0).get("key_id").getAsString());
        // Confirming the cancellation must not also post a pick.
        assertTrue(backend.posted(API + "comfirmbagpickmsgout").isEmpty());
    }

    @Test
    public void historyListsTheRequestsOfThePickedDay() {
        BagPickForZXActivity zx = requests();
        zx.findViewById(R.id.btn_bagpick_zx_history).performClick();
        BagPickZXHistoryActivity history = AppDriver.next(zx, BagPickZXHistoryActivity.class);
        history.findViewById(R.id.text_bagpick_zx_his_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 4 is sent as month 05 in the posted date string.
        picker.updateDate(2024, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = history.findViewById(R.id.listview_text_bagpick_zx_his);
        // Only one request falls on the chosen day, and it has key 7.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(7, (int) ((BagPickMsgModel) list.getAdapter().getItem(0)).getKey_id());
        List<JsonObject> queries = backend.posted(API + "getbagpickmsgdataforzxhistory");
        assertEquals("2024-05-01", queries.get(queries.size() - 1).get("date").getAsString());
    }
}
