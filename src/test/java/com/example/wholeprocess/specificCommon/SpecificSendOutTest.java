/*
 * Runs the send-out flow shared by four air-service lists. Scanning a listed bag opens
 * SpecificCommonAdd. There a position is picked or typed, and submitting posts a Claim body to the
 * list's own specificprocess route. Returning to the list must make it reload so the bag's row
 * status changes. Helpers find rows by the "bag" key of the adapter's Map items, drive the
 * position picker dialog, return a photo as the picture chooser's result, check the common Claim
 * fields, and repeat the pause, finish and resume order of leaving a screen. Every test signs in
 * as hf01, the staff expected in each Claim.
 */
package com.example.wholeprocess.specificCommon;

import static com.example.wholeprocess.AppDriver.next;
import static com.example.wholeprocess.AppDriver.open;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.signIn;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.R;
import com.example.wholeprocess.guestBaggage.airService.GuestBaggageAirList;
import com.example.wholeprocess.lateBaggage.airService.LateBaggageAirList;
import com.example.wholeprocess.oversizedBaggage.airService.OversizedBaggageAirList;
import com.example.wholeprocess.searching.SearchingBaggageDetail;
import com.example.wholeprocess.standin.Backend;
import com.example.wholeprocess.vipBaggage.airService.VipBaggageAirList;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * J20-J23: oversized, priority, late and VIP-guest bags sent out from their air-service lists through SpecificCommonAdd.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecificSendOutTest {
    /**
     * The routes passed to claimed are appended here and differ in shape ("OverSize/..." or
     * "api/..."), so each route spells out the rest of its path.
     */
    private static final String SP = "/api/specificprocess/";
    /**
     * Today in yyyy-MM-dd, the flightDate every Claim and the detail query must carry; it is
     * computed once when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /**
     * The rule gives each test a fresh folder, which JUnit deletes afterwards; the photo file is
     * written there.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    @Test
    public void oversizedBagIsSentOutWithAPhotoAndItsWeight() throws Exception {
        OversizedBaggageAirList list = open(signIn("hf01", "123456"), R.id.oversizedBaggageAir, OversizedBaggageAirList.class);
        ListView rows = listed(list);
        // The row view is built from the adapter so its flight cell can be checked before the bag
        // is scanned.
        assertEquals("MU2020", text(row(rows, "2020000101"), R.id.flight));
        scan("2020000101");
        SpecificCommonAdd add = next(list, SpecificCommonAdd.class);
        // bsmWeight shows the weight from the bag's message; it is read through the decor view
        // with the local text helper.
        assertEquals("31.5", text(add.getWindow().getDecorView(), R.id.bsmWeight));
        // Picker entries are lowercase (超规区a); the Claim must carry 超规区A, so the position is
        // uppercased before sending.
        pick(add, "超规区a");
        // Submitting with the weight field empty is refused with a toast.
        add.findViewById(R.id.goSubmit).performClick();
        waitForToast("请填写输入行李重量");
        ((EditText) add.findViewById(R.id.weight)).setText("32");
        // The file holds arbitrary bytes; later the bytes the backend stored under the name
        // returned in pic[0] must match them exactly.
        File photo = temp.newFile("bag.jpg");
        Files.write(photo.toPath(), "jpeg of 2020000101".getBytes());
        choosePhoto(add, photo);
        add.findViewById(R.id.goSubmit).performClick();
        waitForToast("发出成功！");

        // The recorded body is cloned before reading so its buffer stays intact; the multipart
        // part must be named uploadOversizedBag1 with filename bag.jpg.
        assertTrue(backend.received("/api/basefunction/api/CommonFile/Upload").get(0).getBody().clone().readUtf8()
                .contains("name=\"uploadOversizedBag1\"; filename=\"bag.jpg\""));
        // An oversized Claim carries one photo and the typed weight "32".
        JsonObject claim = claimed("OverSize/ClaimOverSizeBag", "2020000101", "超规区A", 1);
        assertEquals("32", claim.get("weight").getAsString());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.file(claim.getAsJsonArray("pic").get(0).getAsString()));
        backToList(add, list, rows);
        assertEquals("已添加", text(row(rows, "2020000101"), R.id.status));
    }

    @Test
    public void priorityBagAtTheOversizedCounterIsSentOut() {
        VipBaggageAirList list = open(signIn("hf01", "123456"), R.id.vipBaggageAir, VipBaggageAirList.class);
        ListView rows = listed(list);
        // A bag with no message toasts 该行李无报文 and opens no send-out screen.
        scan("2020000299");
        waitForToast("该行李无报文");
        scan("2020000201");
        SpecificCommonAdd add = next(list, SpecificCommonAdd.class);
        // Choosing 超大柜台 as the position sends it as both loc and counter.
        pick(add, "超大柜台");
        add.findViewById(R.id.goSubmit).performClick();
        waitForToast("发出成功！");

        assertEquals("超大柜台", claimed("api/ImportantPassenger/ClaimImportantPassengerBag", "2020000201", "超大柜台", 0).get("counter").getAsString());
        backToList(add, list, rows);
        assertEquals("已添加", text(row(rows, "2020000201"), R.id.status));
    }

    @Test
    public void priorityBagOffTheCounterShowsTheSortingLineAndItsPositionIsRefilledNextTime() {
        VipBaggageAirList list = open(signIn("hf01", "123456"), R.id.vipBaggageAir, VipBaggageAirList.class);
        ListView rows = listed(list);
        scan("2020000203");
        SpecificCommonAdd add = next(list, SpecificCommonAdd.class);
        ((EditText) add.findViewById(R.id.position)).setText("b12");
        // The position is typed, not picked: loc goes out uppercased as B12, counter is empty, and
        // the row then shows 分拣线 instead of 已添加.
        add.findViewById(R.id.goSubmit).performClick();
        waitForToast("发出成功！");
        assertEquals("", claimed("api/ImportantPassenger/ClaimImportantPassengerBag", "2020000203", "B12", 0).get("counter").getAsString());
        backToList(add, list, rows);
        assertEquals("分拣线", text(row(rows, "2020000203"), R.id.status));

        // The next send-out screen opens with B12 already in the position field, the last one
        // used.
        scan("2020000201");
        assertEquals("B12", ((EditText) next(list, SpecificCommonAdd.class).findViewById(R.id.position)).getText().toString());
    }

    @Test
    public void lateBagIsSentOutOnceItHasAPosition() {
        LateBaggageAirList list = open(signIn("hf01", "123456"), R.id.emergencyAir, LateBaggageAirList.class);
        ListView rows = listed(list);
        scan("2020000301");
        SpecificCommonAdd add = next(list, SpecificCommonAdd.class);
        // A late bag needs a position; submitting with none toasts 请填写或选择行李位置.
        add.findViewById(R.id.goSubmit).performClick();
        waitForToast("请填写或选择行李位置");
        pick(add, "晚到区b");
        add.findViewById(R.id.goSubmit).performClick();
        waitForToast("发出成功！");

        claimed("api/Urgent/ClaimUrgentBag", "2020000301", "晚到区B", 0);
        backToList(add, list, rows);
        assertEquals("已添加", text(row(rows, "2020000301"), R.id.status));
    }

    @Test
    public void guestBagIsSentOutAndARowOpensItsDetail() {
        GuestBaggageAirList list = open(signIn("hf01", "123456"), R.id.guestBaggageAir, GuestBaggageAirList.class);
        ListView rows = listed(list);
        // A five-digit code is rejected with 扫描内容无效 before any screen opens.
        scan("12345");
        waitForToast("扫描内容无效");
        scan("2020000401");
        SpecificCommonAdd add = next(list, SpecificCommonAdd.class);
        pick(add, "贵宾区a");
        add.findViewById(R.id.goSubmit).performClick();
        waitForToast("发出成功！");

        claimed("api/Vip/ClaimVipBag", "2020000401", "贵宾区A", 0);
        backToList(add, list, rows);
        assertEquals("已添加", text(row(rows, "2020000401"), R.id.status));

        // Clicking a row, not scanning it, opens SearchingBaggageDetail. Its query carries today's
        // flightDate, and its picture grid ends with one item.
        int at = indexOf(rows, "2020000402");
        rows.performItemClick(row(rows, "2020000402"), at, at);
        SearchingBaggageDetail detail = next(list, SearchingBaggageDetail.class);
        View shown = detail.getWindow().getDecorView();
        waitFor(() -> "HU2023".equals(text(shown, R.id.flight)));
        assertEquals("2020000402", text(shown, R.id.bag));
        assertEquals(TODAY, backend.received("/api/basefunction/api/CommonBag/GetDepartBagDetailMsg").get(0).getRequestUrl().queryParameter("flightDate"));
        waitFor(() -> ((RecyclerView) detail.findViewById(R.id.recycler_picture_select)).getAdapter().getItemCount() == 1);
    }

    /** The list once it shows at least two rows of today and tomorrow. */
    private static ListView listed(Activity list) {
        ListView rows = list.findViewById(R.id.sim_list);
        // Waits for at least two rows rather than an exact count.
        waitFor(() -> rows.getAdapter().getCount() >= 2);
        return rows;
    }

    private static int indexOf(ListView rows, String bag) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Matches on the "bag" key of each Map item and returns -1 when absent, which row
            // turns into a failed assertion naming the bag.
            if (bag.equals(((java.util.Map<?, ?>) rows.getAdapter().getItem(i)).get("bag"))) return i;
        }
        return -1;
    }

    /** The row the list shows for a bag. */
    private static View row(ListView rows, String bag) {
        int at = indexOf(rows, bag);
        assertTrue(bag + " is listed", at >= 0);
        // A null convertView makes the adapter inflate a fresh row, so rows outside the visible
        // area can be read.
        return rows.getAdapter().getView(at, null, rows);
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // Unlike AppDriver.text it takes any View, such as a row or a decor view, and returns null
        // when the id is not found.
        return text == null ? null : text.getText().toString();
    }

    /** Chooses a position in the 位置选择 picker once the positions have come. */
    private static void pick(SpecificCommonAdd add, String position) {
        // Runs inside waitFor because the positions arrive later. Each try opens the picker and,
        // if the item is there, selects it and confirms. Otherwise it dismisses the dialog and
        // returns false, so the next try reopens it.
        waitFor(() -> {
            add.findViewById(R.id.showPicker).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = dialog.getListView();
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                if (position.equals(items.getAdapter().getItem(i))) {
                    items.performItemClick(null, i, i);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    return true;
                }
            }
            dialog.dismiss();
            return false;
        });
        // Idles the looper so work posted by the confirm click writes the choice into the position
        // field before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(position, ((EditText) add.findViewById(R.id.position)).getText().toString());
    }

    /** Taps the add cell of the photo grid and hands back the photo as PictureSelector does. */
    private static void choosePhoto(SpecificCommonAdd add, File photo) {
        RecyclerView grid = add.findViewById(R.id.recycler_picture_select);
        // The grid has children only after layout; child 0 is the add cell while no photo is
        // chosen.
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        // The click must start the chooser for a result with CHOOSE_REQUEST; the test then answers
        // that request itself.
        ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(PictureConfig.CHOOSE_REQUEST, started.requestCode);
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setRealPath(photo.getPath());
        media.setMimeType("image/jpeg");
        // putIntentResult wraps the media list the way the library's own result does, so the
        // screen reads it as a real pick of the temp file.
        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    /** The Claim body posted for a bag, checked for its uppercased position, the signed-in staff and its photos. */
    private JsonObject claimed(String route, String bag, String loc, int pics) {
        // Only the first body posted to the route is checked.
        JsonObject claim = backend.posted(SP + route).get(0);
        assertEquals(bag, claim.get("bagCode").getAsString());
        assertEquals(loc, claim.get("loc").getAsString());
        assertEquals("hf01", claim.get("staff").getAsString());
        assertEquals(TODAY, claim.get("flightDate").getAsString());
        // pics is the expected number of entries in pic: 1 for the oversized bag, 0 in the other
        // tests.
        assertEquals(pics, claim.getAsJsonArray("pic").size());
        return claim;
    }

    /** Back from the send-out screen: it pauses and finishes, the list under it (paused while covered) resumes and re-reads. */
    private static void backToList(Activity add, Activity list, ListView rows) {
        // A one-element array lets the anonymous observer set a flag the waitFor lambda can read.
        // It is registered before leaving so a reload cannot be missed.
        boolean[] reread = {false};
        rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reread[0] = true;
            }
        });
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Follows the order of leaving a top screen: it pauses and finishes first. The list, still
        // resumed because nothing paused it when the send-out screen opened, is then paused and
        // resumed so its resume path runs.
        host.callActivityOnPause(add);
        add.finish();
        host.callActivityOnPause(list);
        host.callActivityOnResume(list);
        // Passes once the adapter reports a change, meaning the list reloaded on resume.
        waitFor(() -> reread[0]);
    }
}
