/*
 * Drives the data-collection screens end to end under Robolectric. Each test signs in, opens a
 * task tile onto the shared flight list and opens a flight's record screen. It then checks what
 * the screen loads, which scans it accepts and what it posts to the Backend. The helpers move the
 * activity lifecycle by hand: they pause the list before reading the next screen, and on the way
 * back they pause, finish and resume. This lets a reopened or resumed screen reload its data.
 * Posted bodies are read back through lastPost, which takes the most recent body sent to an
 * endpoint.
 */
package com.example.wholeprocess.dataCollection;

import static com.example.wholeprocess.AppDriver.text;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.R;
import com.example.wholeprocess.standin.Backend;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * J32 belt-car task, J33 cargo handover, J34 outside data; rules: the last non-temporary record is shown, an unchanged
 * record is not uploaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {
    /**
     * Prefix of the flight-task endpoints; lastPost and the received checks append the endpoint
     * name, e.g. TASKS + "LogBeltCarTaskMsg".
     */
    private static final String TASKS = "/api/flighttask/FlightTask/";
    /**
     * Holds the photo files pickPhoto writes; the JUnit rule makes a fresh folder for each test
     * and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
        // Set before any screen starts; ScanDemoTest shows the app choosing its scanner by this
        // manufacturer value, and the scan calls in these tests go through that scanner.
        ShadowBuild.setManufacturer("UROVO");
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /**
     * Every task type here (belt car, handover, outside data, platform car) lands on the same
     * DataCollectionMyFlightActivity, told apart only by the tile id passed in.
     */
    private static DataCollectionMyFlightActivity flights(int tile) {
        return AppDriver.open(AppDriver.signIn("admin", "123456"), tile, DataCollectionMyFlightActivity.class);
    }

    /** Opens the flight's row; the host pauses the list under the new screen. */
    private static DataCollectionActivity row(DataCollectionMyFlightActivity list, String flight) {
        ListView rows = list.findViewById(R.id.listView_dataColletion);
        // Rows arrive asynchronously, so wait until the flight is listed; its position is then
        // looked up again for the click.
        waitFor(() -> position(rows, flight) >= 0);
        shadowOf(rows).performItemClick(position(rows, flight));
        getInstrumentation().callActivityOnPause(list);
        return AppDriver.next(list, DataCollectionActivity.class);
    }

    private static int position(ListView rows, String flight) {
        // Each row item is a Map keyed by "flight"; returns the first match, or -1, which the
        // waitFor conditions treat as not yet loaded.
        for (int i = 0; i < rows.getCount(); i++) {
            if (flight.equals(((Map<?, ?>) rows.getItemAtPosition(i)).get("flight"))) return i;
        }
        return -1;
    }

    /** Back from a screen to the one under it. */
    private static void back(Activity top, Activity under) {
        // Pause, finish, then resume the screen underneath, in the platform's order, so the under
        // screen's resume work runs; the outside-data test relies on this to see the temporary
        // task list grow to two rows.
        getInstrumentation().callActivityOnPause(top);
        top.finish();
        getInstrumentation().callActivityOnResume(under);
    }

    private static TwoWayGridImageAdapter photos(Activity screen) {
        // getData() is the list of photos currently in the grid, which the belt-car test polls to
        // know the record's pictures have loaded.
        return (TwoWayGridImageAdapter) ((RecyclerView) screen.findViewById(R.id.recycler_data_collection_picture_select)).getAdapter();
    }

    /** Taps the grid's add item and returns one picture from the album. */
    private void pickPhoto(Activity screen) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.recycler_data_collection_picture_select);
        // The add item is the grid's last child; clicking it must start the picture picker,
        // because getNextStartedActivity below supplies the request that the result answers.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        // System.nanoTime keeps names distinct, since TemporaryFolder.newFile fails on a name that
        // already exists; the three bytes only make the file non-empty.
        File file = folder.newFile("photo" + System.nanoTime() + ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        media.setMimeType("image/jpeg");
        // Answers the picker with RESULT_OK and a one-item LocalMedia list built by
        // PictureSelector's own helper, so the screen handles it like a real album choice.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
    }

    private static View byText(View root, String text) {
        // Depth-first search for a TextView whose text equals the string exactly; returns the
        // first hit or null, and callers click the result directly, so a missing label fails with
        // a NullPointerException.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private JsonObject lastPost(String path) {
        List<JsonObject> posts = backend.posted(TASKS + path);
        // With nothing posted to the endpoint, get(-1) throws IndexOutOfBoundsException, so call
        // this only after the upload toast has appeared.
        return posts.get(posts.size() - 1);
    }

    @Test
    public void beltCarTaskShowsTheFlightsRecordAndUploadsTheChanges() throws Exception {
        DataCollectionMyFlightActivity list = flights(R.id.chuansongdaiche);
        ListView rows = list.findViewById(R.id.listView_dataColletion);
        // Both flights must be listed before searching, so ZH9326 vanishing afterwards shows the
        // search filtered the list rather than the list still being empty.
        waitFor(() -> position(rows, "CA1234") >= 0 && position(rows, "ZH9326") >= 0);
        ((EditText) list.findViewById(R.id.searchFlight)).setText("ca1234");
        byText(list.getWindow().getDecorView(), "查询").performClick();
        waitFor(() -> rows.getCount() > 0 && position(rows, "ZH9326") < 0);
        List<RecordedRequest> searches = backend.received("/api/basefunction/api/CommonFlight/GetFlight");
        // The search was typed in lower case, yet the request carries CA1234, so the flight is
        // upper-cased before it is sent.
        assertEquals("CA1234", searches.get(searches.size() - 1).getRequestUrl().queryParameter("flight"));

        DataCollectionActivity task = row(list, "CA1234");
        assertEquals("传送带车任务", task.getTitle().toString());
        assertEquals("CA1234", text(task, R.id.text_flight));
        assertEquals("205", text(task, R.id.text_stand));
        // The stored record loads after the screen opens; waiting for the car code and one photo
        // in the grid means it has been applied to the form.
        waitFor(() -> "CSD01".equals(text(task, R.id.edit_car)) && photos(task).getData().size() == 1);
        assertEquals("2", text(task, R.id.edit_amount));

        // A bag number is refused with a toast on this page, while the car code scanned next is
        // written into the car field.
        scan("3784123456");
        waitForToast("该页无需扫描行李");
        scan("CSD09");
        assertEquals("CSD09", text(task, R.id.edit_car));
        ((EditText) task.findViewById(R.id.edit_amount)).setText("4");
        pickPhoto(task);
        task.findViewById(R.id.btn_upload).performClick();
        waitForToast("上传成功");
        JsonObject sent = lastPost("LogBeltCarTaskMsg");
        assertEquals("BC-CA1234-2", sent.get("taskId").getAsString());
        assertEquals("CSD09", sent.get("vehicle").getAsString());
        assertEquals("4", sent.get("count").getAsString());
        assertEquals(1, sent.getAsJsonArray("picId").size());
        assertFalse(sent.has("taskStartTime"));

        // A new screen instance for the same row shows the uploaded car and count, so the values
        // outlive the screen that sent them.
        back(task, list);
        DataCollectionActivity again = row(list, "CA1234");
        waitFor(() -> "4".equals(text(again, R.id.edit_amount)));
        assertEquals("CSD09", text(again, R.id.edit_car));
    }

    @Test
    public void handoverUploadsTheBoardCountAndShowsItWhenReopened() {
        DataCollectionMyFlightActivity list = flights(R.id.huowujiaojie);
        // The temporary-task entry is hidden on the handover list; only the outside-data test
        // below uses it.
        assertEquals(View.GONE, list.findViewById(R.id.temp_task).getVisibility());
        DataCollectionActivity task = row(list, "CA1234");
        assertEquals("交接任务", task.getTitle().toString());
        scan("CSD09");
        waitForToast("该页无需扫描输入");
        // The board count is typed after the edit button is pressed; when the record is reopened
        // with a stored count, the button shows its modify label.
        task.findViewById(R.id.btn_edit_handover).performClick();
        ((EditText) task.findViewById(R.id.edit_boardCount)).setText("6");
        task.findViewById(R.id.btn_upload).performClick();
        waitForToast("上传成功");
        assertEquals(6, lastPost("LogHandOverTaskMsg").get("boardCount").getAsInt());

        back(task, list);
        DataCollectionActivity again = row(list, "CA1234");
        waitFor(() -> "6".equals(text(again, R.id.edit_boardCount)));
        assertEquals("修改", text(again, R.id.btn_edit_handover));
    }

    @Test
    public void outsideDataUploadsOnlyTheArrivalFiguresAndTemporaryTasksAreMarked() {
        DataCollectionMyFlightActivity list = flights(R.id.waichangshuju);
        DataCollectionActivity task = row(list, "CA1234");
        assertEquals("外场任务", task.getTitle().toString());
        // Waits for the stored arrival weight, shown with one decimal place as 1200.0, before
        // replacing it.
        waitFor(() -> "1200.0".equals(text(task, R.id.editText_1)));
        ((EditText) task.findViewById(R.id.editText_1)).setText("."); // a weight begun with its point
        ((EditText) task.findViewById(R.id.editText_1)).setText("1300");
        task.findViewById(R.id.btn_upload).performClick();
        waitForToast("上传成功");
        JsonObject sent = lastPost("LogOutSideTaskMsg");
        assertEquals("OS-CA1234-1", sent.get("taskId").getAsString());
        assertEquals(1300f, sent.get("arrivalCargoWeight").getAsFloat(), 0f);
        // No key of the body may start with "depart", so the upload carries only the arrival side
        // of the outside record.
        for (String field : sent.keySet()) assertFalse(field, field.startsWith("depart"));
        scan("CSD09");
        waitForToast("该页无需扫描输入");

        back(task, list);
        // The temporary-task entry opens DataCollectionTaskList; the list is paused by hand before
        // the new screen is read, as in row.
        list.findViewById(R.id.temp_task).performClick();
        getInstrumentation().callActivityOnPause(list);
        DataCollectionTaskList temps = AppDriver.next(list, DataCollectionTaskList.class);
        ListView rows = temps.findViewById(R.id.listView_task);
        // One temporary task, OS-TEMP-1, is already listed before the new one is made.
        waitFor(() -> rows.getCount() == 1);
        assertEquals("OS-TEMP-1", ((Map<?, ?>) rows.getItemAtPosition(0)).get("taskId"));
        byText(temps.getWindow().getDecorView(), "新建临时任务").performClick();
        getInstrumentation().callActivityOnPause(temps);
        DataCollectionTaskDetail detail = AppDriver.next(temps, DataCollectionTaskDetail.class);
        ((EditText) detail.findViewById(R.id.editText_3)).setText("95");
        detail.findViewById(R.id.btn_upload).performClick();
        waitForToast("上传成功");
        // The new temporary task is uploaded to the same outside-task endpoint, flagged
        // isTemporary and with no taskId.
        JsonObject temp = lastPost("LogOutSideTaskMsg");
        assertTrue(temp.get("isTemporary").getAsBoolean());
        assertFalse(temp.has("taskId"));
        back(detail, temps);
        // back resumes the task list, which must reload to show the new temporary task as a second
        // row.
        waitFor(() -> rows.getCount() == 2);
    }

    @Test
    public void theLastNonTemporaryRecordIsShownAndAnUnchangedOneIsNotUploaded() {
        DataCollectionActivity task = row(flights(R.id.pingtaiche), "CA1234");
        waitFor(() -> "PTC01".equals(text(task, R.id.edit_car)));
        assertEquals("3", text(task, R.id.edit_amount));
        task.findViewById(R.id.btn_upload).performClick();
        // Uploading a record exactly as it loaded shows the no-change toast and sends nothing to
        // the platform-car endpoint.
        waitForToast("无任何修改");
        assertTrue(backend.received(TASKS + "LogPlatformCarTaskMsg").isEmpty());

        DataCollectionActivity outside = row(flights(R.id.waichangshuju), "CA1234");
        waitFor(() -> "1200.0".equals(text(outside, R.id.editText_1)));
        // Clears earlier toasts so that waitForToast cannot match the identical message already
        // shown by the platform-car screen.
        ShadowToast.reset();
        outside.findViewById(R.id.btn_upload).performClick();
        waitForToast("无任何修改");
        assertTrue(backend.received(TASKS + "LogOutSideTaskMsg").isEmpty());
    }
}
