/*
 * Covers lost-tag bags end to end. Ground staff register a tag with its photo, air staff mark the
 * lost tag of a matched bag, and a lost tag is matched to a bag planned inside a search window.
 * Separate tests check that an unchanged record is not sent and that an edit sends only the
 * changed description. The row and status helpers find ListView rows by their tag text, fetched
 * checks that a photo was downloaded by its guid, and click taps RecyclerView items once they are
 * laid out. Each test reads the Backend's recorded requests to check what the screens sent.
 */
package com.example.wholeprocess.unlicensedBag;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.next;
import static com.example.wholeprocess.AppDriver.photos;
import static com.example.wholeprocess.AppDriver.title;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.standin.Backend;
import com.example.wholeprocess.unlicensedBag.airService.UnlicensedBagAirDetail;
import com.example.wholeprocess.unlicensedBag.airService.UnlicensedBagAirMatching;
import com.example.wholeprocess.unlicensedBag.airService.UnlicensedBagAirTasklist;
import com.example.wholeprocess.unlicensedBag.groundBag.UnlicensedBagGroundAdd;
import com.example.wholeprocess.unlicensedBag.groundBag.UnlicensedBagGroundTasklist;
import com.example.wholeprocess.unlicensedBag.markThings.UnlicensedBagAirMatchBag;
import com.example.wholeprocess.unlicensedBag.markThings.UnlicensedBagAirSearchPeriod;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;

/**
 * J12 registering lost-tag bags, J13 marking a bag's lost tag and matching a lost tag to a bag.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlicensedBagTest {
    /**
     * Base path of the lost-tag API; endpoint names are appended to it.
     */
    private static final String LOSS_TAG = "/api/losstag/LossTag/";
    /**
     * Endpoint the app downloads stored photos from, with the photo id in the guid query
     * parameter.
     */
    private static final String FILE = "/api/basefunction/api/CommonFile/GetUploadFile";
    /**
     * The folder holds the photo file handed to the picture picker and is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /** The list row of a tag, -1 when not shown. */
    private static int row(ListView list, String tag) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built with getView(i, null, list), so the search does not depend on
            // which rows are laid out on screen.
            TextView shown = list.getAdapter().getView(i, null, list).findViewById(R.id.tag);
            if (tag.equals(shown.getText().toString())) return i;
        }
        return -1;
    }

    private static String status(ListView list, String tag) {
        return ((TextView) list.getAdapter().getView(row(list, tag), null, list).findViewById(R.id.status)).getText().toString();
    }

    private boolean fetched(String guid) {
        // True when any GetUploadFile request carried this guid, meaning the screen fetched that
        // photo.
        return backend.received(FILE).stream().anyMatch(r -> guid.equals(r.getRequestUrl().queryParameter("guid")));
    }

    private static void click(RecyclerView grid, int position) {
        // A RecyclerView creates view holders only after layout, so this waits until the holder at
        // the position exists before clicking it.
        waitFor(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Signs in and opens a tag from the air-service lost-tag list, which nothing in the app starts: the host does. */
    private static UnlicensedBagAirTasklist openTasklistRow(String tag) {
        AppDriver.signIn("admin", "123456");
        // Built directly with Robolectric, since no screen in the app starts this list.
        UnlicensedBagAirTasklist tasks = Robolectric.buildActivity(UnlicensedBagAirTasklist.class).setup().get();
        ListView list = tasks.findViewById(R.id.sim_list);
        waitFor(() -> row(list, tag) >= 0);
        // Clicks by position only; the view is null and the id 0, so the list's click handler must
        // rely on the position.
        list.performItemClick(null, row(list, tag), 0);
        return tasks;
    }

    @Test
    public void groundStaffRegisterALostTagBagWithItsPhoto() throws Exception {
        MainActivity main = AppDriver.signIn("admin", "123456");
        UnlicensedBagGroundTasklist tasks = AppDriver.open(main, R.id.unlicensedBagAsk, UnlicensedBagGroundTasklist.class);
        ListView list = tasks.findViewById(R.id.sim_list);
        waitFor(() -> row(list, "TP1702") >= 0);
        assertEquals("已匹配", status(list, "TP1701"));
        assertEquals("未匹配", status(list, "TP1702"));

        // Scanning a new tag on the ground list opens UnlicensedBagGroundAdd with the tag filled
        // in.
        AppDriver.scan("TP0003");
        UnlicensedBagGroundAdd add = next(tasks, UnlicensedBagGroundAdd.class);
        waitFor(() -> "添加脱牌行李".equals(title(add)));
        assertEquals("TP0003", text(add, R.id.tag));
        add.findViewById(R.id.goSubmit).performClick();
        // A submit without a photo is refused before anything is sent.
        waitForToast("请上传脱牌行李图片");

        // Tapping the first grid cell starts the picture picker for a result; the next lines fake
        // the picker's answer with a LocalMedia that points at a temporary file.
        click(add.findViewById(R.id.recycler_picture_select), 0);
        File photo = folder.newFile("tp0003.jpg");
        Files.write(photo.toPath(), "TP0003 bag".getBytes());
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setRealPath(photo.getPath());
        media.setMimeType("image/jpeg");
        // The intent the add screen started is reused, so receiveResult matches the request it is
        // waiting on.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        // PictureSelector.putIntentResult packs the chosen media into the result intent the way
        // the picker would.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        add.findViewById(R.id.goSubmit).performClick();
        waitForToast("记录脱牌行李成功！");
        JsonObject mark = backend.posted(LOSS_TAG + "MarkLossTagBag").get(0);
        assertEquals("TP0003", mark.get("lossTag").getAsString());
        assertEquals("admin", mark.get("staff").getAsString());
        // picId holds the id of the uploaded photo, and its stored bytes must equal the file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.file(mark.getAsJsonArray("picId").get(0).getAsString()));

        add.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();
        assertTrue(add.isFinishing());
        // Moves the main looper clock forward 20 seconds so delayed main-thread work runs before
        // the list is checked for the new tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> row(list, "TP0003") >= 0);
        assertEquals("未匹配", status(list, "TP0003"));
    }

    @Test
    public void airStaffMarkTheLostTagOfAMatchedBag() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        UnlicensedBagAirSearchPeriod period = AppDriver.open(main, R.id.unlicensedBagCheck, UnlicensedBagAirSearchPeriod.class);
        ListView list = period.findViewById(R.id.sim_list);
        waitFor(() -> row(list, "TP1701") >= 0);
        list.performItemClick(null, row(list, "TP1701"), 0);
        UnlicensedBagAirMatchBag bag = next(period, UnlicensedBagAirMatchBag.class);
        // The screen is ready only when the flight text and its one photo have both loaded; the
        // photo comes from the guid lt17-bag1 checked below.
        waitFor(() -> "CA1717".equals(text(bag, R.id.flight)) && photos(bag) == 1);
        assertEquals("1717000001", text(bag, R.id.bag));
        assertEquals("C17", text(bag, R.id.port));
        assertTrue(fetched("lt17-bag1"));

        bag.findViewById(R.id.matching).performClick();
        waitForToast("标记脱牌成功！");
        JsonObject match = backend.posted(LOSS_TAG + "MatchLossTagBag").get(0);
        // Marking generates its own lost tag of the form TP_<bag>_<digits>_<digits> and sends it
        // with customTagMode true.
        assertTrue(match.get("lossTag").getAsString().matches("TP_1717000001_\\d+_\\d+"));
        assertEquals("1717000001", match.get("matchBagCode").getAsString());
        assertTrue(match.get("customTagMode").getAsBoolean());
    }

    @Test
    public void airStaffMatchALostTagToABagOfTheSearchTime() {
        UnlicensedBagAirTasklist tasks = openTasklistRow("TP1702");
        UnlicensedBagAirMatching matching = next(tasks, UnlicensedBagAirMatching.class);
        waitFor(() -> photos(matching) == 1);
        assertTrue(fetched("lt17-tp1702"));
        // The colour and kind radios and the description are filled in from the stored record.
        assertTrue(((RadioButton) matching.findViewById(R.id.radioColor2)).isChecked());
        assertTrue(((RadioButton) matching.findViewById(R.id.radioSort2)).isChecked());
        assertEquals("黑色拉杆箱，红色绑带", text(matching, R.id.description));

        matching.findViewById(R.id.matching).performClick();
        // With nothing changed, no edit is sent, but the screen still moves on to the bag choices
        // of the search time.
        waitForToast("无任何修改");
        assertEquals("搜索时间内的行李", text(matching, R.id.matching));
        RecyclerView choices = matching.findViewById(R.id.recyclerView);
        waitFor(() -> choices.getAdapter().getItemCount() == 2);
        assertTrue(backend.received(LOSS_TAG + "EditLossTagBag").isEmpty());
        // t is the time of the second GetLossTagBag record with its seconds dropped; for example,
        // 10:17:42 becomes 10:17.
        LocalDateTime t = LocalDateTime.parse(backend.records("GET " + LOSS_TAG + "GetLossTagBag").get(1).getAsJsonObject()
                .get("t").getAsString().replace(' ', 'T')).withSecond(0);
        HttpUrl asked = backend.received(LOSS_TAG + "GetLossTagBagMatchChoice").get(0).getRequestUrl();
        // LocalDateTime prints a zero-second time without seconds, hence the added ":00"; with t
        // at 10:17 the window asked for is 10:12:00 to 10:17:00.
        assertEquals((t.minusMinutes(5) + ":00").replace('T', ' '), asked.queryParameter("planTimeStart"));
        assertEquals((t + ":00").replace('T', ' '), asked.queryParameter("planTimeEnd"));
        // The first of the two choices opens UnlicensedBagAirDetail for bag 1717000002, and
        // submitting it matches TP1702 to that bag.
        click(choices, 0);
        UnlicensedBagAirDetail detail = next(matching, UnlicensedBagAirDetail.class);
        assertEquals("1717000002", text(detail, R.id.bag));
        detail.findViewById(R.id.submit).performClick();
        waitForToast("匹配成功！");
        JsonObject match = backend.posted(LOSS_TAG + "MatchLossTagBag").get(0);
        assertEquals("TP1702", match.get("lossTag").getAsString());
        assertEquals("1717000002", match.get("matchBagCode").getAsString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // After the looper has advanced, the air tasklist refreshes and shows TP1702 as matched.
        waitFor(() -> "已匹配".equals(status(tasks.findViewById(R.id.sim_list), "TP1702")));
    }

    @Test
    public void aRecordedTagShowsItsPhotoForEditingAndAnUnchangedOneIsNotSent() {
        AppDriver.signIn("admin", "123456");
        // Opens the add screen the way a scan would, with the tag and a search range from today to
        // tomorrow; a tag already recorded gets the edit title and its photo.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnlicensedBagGroundAdd.class)
                .putExtra("scanResult", "TP1702")
                .putExtra("startTime", Calculation.getNowTimeFormat("yyyy-MM-dd"))
                .putExtra("endTime", Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
        UnlicensedBagGroundAdd add = Robolectric.buildActivity(UnlicensedBagGroundAdd.class, intent).setup().get();
        waitFor(() -> "修改脱牌行李".equals(title(add)) && photos(add) == 1);
        assertTrue(fetched("lt17-tp1702"));
        add.findViewById(R.id.goSubmit).performClick();
        waitForToast("无任何修改");

        AppDriver.scan("TP1703");
        // A scan made on this screen reloads it in place with TP1703 and its photo.
        waitFor(() -> fetched("lt17-tp1703") && photos(add) == 1 && "TP1703".equals(text(add, R.id.tag)));
        // Clears earlier toasts so that the check below sees only the toast from this submit.
        ShadowToast.reset();
        add.findViewById(R.id.goSubmit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无任何修改", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.received(LOSS_TAG + "MarkLossTagBag").isEmpty());
    }

    @Test
    public void onlyTheChangedDescriptionOfALostTagIsSent() {
        UnlicensedBagAirTasklist tasks = openTasklistRow("TP1702");
        UnlicensedBagAirMatching matching = next(tasks, UnlicensedBagAirMatching.class);
        waitFor(() -> photos(matching) == 1);
        ((TextView) matching.findViewById(R.id.description)).setText("黑色拉杆箱，绑带已断");
        matching.findViewById(R.id.matching).performClick();
        waitFor(() -> "搜索时间内的行李".equals(text(matching, R.id.matching)));
        JsonObject edit = backend.posted(LOSS_TAG + "EditLossTagBag").get(0);
        assertEquals("TP1702", edit.get("lossTag").getAsString());
        assertEquals("黑色拉杆箱，绑带已断", edit.get("description").getAsString());
        // Unchanged fields are left out of the edit, while picId still carries the existing photo
        // id.
        assertFalse(edit.has("colorType") || edit.has("bagType"));
        assertEquals("lt17-tp1702", edit.getAsJsonArray("picId").get(0).getAsString());
    }
}
