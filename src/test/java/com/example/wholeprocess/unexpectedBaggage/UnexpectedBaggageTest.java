/*
 * Drives the over- and short-received bag screens end to end under Robolectric through AppDriver:
 * it signs in, opens UnexpectedBaggageList from MainActivity, scans codes, fills in forms, and
 * checks both what the screens show and the requests the Backend recorded. setUp takes the backend
 * from AppDriver, and every test ends with AppDriver.settle(). The three tests cover three flows:
 * registering a new over-received bag with a photo and then filtering the list by type, a query
 * for all types that carries no type and a duplicate add that is refused, and an existing record
 * that is reopened and submitted unchanged.
 */
package com.example.wholeprocess.unexpectedBaggage;

import static com.example.wholeprocess.AppDriver.next;
import static com.example.wholeprocess.AppDriver.photos;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.title;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * J19 over- and short-received bags (多收/少收).
 */
@RunWith(RobolectricTestRunner.class)
public class UnexpectedBaggageTest {
    /**
     * Base path of the unexpected-bag API; endpoint names such as GetUnexpectedBag or
     * MarkUnexpectedBag are appended to it.
     */
    private static final String UNEXPECTED = "/api/unexpectedbag/Unexpected/";
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /** Picks a type (0 全部, 1 多收, 2 少收) in the list's type picker. */
    private static void chooseType(UnexpectedBaggageList list, int index) {
        list.findViewById(R.id.type).performClick();
        // The type view opens an AlertDialog, and ShadowAlertDialog hands back the latest one
        // shown, so this lookup only works after the performClick above.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        // The item click alone does not apply the choice; the positive button must be pressed too.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the "baggage" column of every row in sim_list, in row order, so indexOf here lines up
     * with the other columns.
     */
    private static List<String> bags(UnexpectedBaggageList list) {
        return AppDriver.column(list, R.id.sim_list, "baggage");
    }

    private RecordedRequest lastQuery() {
        List<RecordedRequest> all = backend.received(UNEXPECTED + "GetUnexpectedBag");
        // Takes the newest GetUnexpectedBag request, the one that reflects the current filter; it
        // throws when none is recorded, because get(-1) fails on an empty list.
        return all.get(all.size() - 1);
    }

    @Test
    public void overReceivedBagIsRegisteredWithAPhotoAndListedUnderItsType() throws Exception {
        MainActivity main = AppDriver.signIn("hf01", "123456");
        UnexpectedBaggageList list = AppDriver.open(main, R.id.unexpectedBaggage, UnexpectedBaggageList.class);
        // A BX code is a box code, which this page refuses with a toast instead of opening
        // anything.
        scan("BX0001");
        waitForToast("该页不需要扫描板箱");

        scan("1919190001");
        // A bag tag opens UnexpectedBaggageDetail; the list is paused by hand so its lifecycle
        // matches being covered by the detail.
        UnexpectedBaggageDetail detail = next(list, UnexpectedBaggageDetail.class);
        AppDriver.pause(list);
        waitForToast("无报文，请自行输入航班信息");
        assertEquals("添加多收少收", title(detail));
        ((EditText) detail.findViewById(R.id.flight)).setText("hu1919");
        ((RadioButton) detail.findViewById(R.id.radio1)).setChecked(true);
        ((EditText) detail.findViewById(R.id.enterRemark)).setText("转盘旁无人认领");
        File photo = AppDriver.addPhoto(detail, "photo of 1919190001");
        detail.findViewById(R.id.goSubmit).performClick();
        waitForToast("添加多收行李成功！");
        JsonObject mark = backend.posted(UNEXPECTED + "MarkUnexpectedBag").get(0);
        assertEquals("多收", mark.get("type").getAsString());
        // The flight is typed as "hu1919" but is sent upper-cased as "HU1919".
        assertEquals("HU1919", mark.get("flight").getAsString());
        // The flight date is not entered; it defaults to today, formatted yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), mark.get("flightDate").getAsString());
        assertEquals("hf01", mark.get("staff").getAsString());
        // The pic array holds the id the backend stored the upload under, and the stored bytes
        // must equal the photo file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.file(mark.getAsJsonArray("pic").get(0).getAsString()));

        detail.finish();
        AppDriver.resume(list);
        // Type index 1 shows only over-received bags, so 1919190001 appears and 1919190003 does
        // not; index 2 reverses that. waitFor is needed because the list reloads asynchronously.
        chooseType(list, 1);
        waitFor(() -> bags(list).contains("1919190001") && !bags(list).contains("1919190003"));
        // The flight column is read at the same row index as the bag, which works because both
        // columns come back in row order.
        assertEquals("HU1919", AppDriver.column(list, R.id.sim_list, "flt").get(bags(list).indexOf("1919190001")));
        assertEquals("多收", lastQuery().getRequestUrl().queryParameter("type"));
        chooseType(list, 2);
        waitFor(() -> bags(list).contains("1919190003") && !bags(list).contains("1919190001"));
    }

    @Test
    public void allTypesSendNoTypeAndABagListedTwiceIsRefused() {
        MainActivity main = AppDriver.signIn("hf01", "123456");
        UnexpectedBaggageList list = AppDriver.open(main, R.id.unexpectedBaggage, UnexpectedBaggageList.class);
        waitFor(() -> bags(list).contains("1919190003"));
        // With the default all-types choice, the query has no type parameter at all.
        assertNull(lastQuery().getRequestUrl().queryParameter("type"));
        assertTrue(bags(list).contains("1919190002"));
        ((EditText) list.findViewById(R.id.enterBaggage)).setText("1919190009");
        // Adding 1919190009 by hand is refused with a duplicate toast naming the bag.
        list.findViewById(R.id.goAdd).performClick();
        waitForToast("存在重复该类型行李(1919190009)");
    }

    @Test
    public void reopenedBagWithAPhotoIsNotSentAgainUnchanged() {
        MainActivity main = AppDriver.signIn("hf01", "123456");
        UnexpectedBaggageList list = AppDriver.open(main, R.id.unexpectedBaggage, UnexpectedBaggageList.class);
        scan("1919190002");
        UnexpectedBaggageDetail detail = next(list, UnexpectedBaggageDetail.class);
        AppDriver.pause(list);
        assertEquals("行李详情", title(detail));
        // An existing record opens with its flight field locked.
        assertFalse(detail.findViewById(R.id.flight).isEnabled());
        waitFor(() -> photos(detail) == 1);
        detail.findViewById(R.id.goSubmit).performClick();
        // Submitting without any change only shows a toast; the assertion below proves nothing was
        // posted.
        waitForToast("未进行任何修改");
        assertTrue(backend.posted(UNEXPECTED + "MarkUnexpectedBag").isEmpty());

        // A scan made on the detail screen loads another record into the same activity; radio2
        // being checked shows that 1919190003 has arrived.
        scan("1919190003");
        waitFor(() -> ((RadioButton) detail.findViewById(R.id.radio2)).isChecked());
        detail.findViewById(R.id.goSubmit).performClick(); // a record without photo ids: no longer throws
    }
}
