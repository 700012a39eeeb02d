/*
 * Tests the load sheet screens for two accounts, pz01 through the airpeizaidan tile and zx01
 * through the diqinpeizaidan tile; both tiles open BagPickPeiZaiActivity. keys waits until the
 * list holds an exact number of sheets and reads their key_ids. queryFlight types a flight and
 * presses query. pickPhotos answers the picture picker with chosen files. Assertions check the
 * requests and uploaded files the backend received under the BagPick prefix.
 */
package com.example.wholeprocess.bagpick;

import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.models.PzMsgModel;
import com.example.wholeprocess.bagpick.pz.BagPickPZImageUploadActivity;
import com.example.wholeprocess.bagpick.pz.BagPickPeiZaiActivity;
import com.example.wholeprocess.bagpick.pz.BagPickPeiZaiDetailActivity;
import com.example.wholeprocess.standin.Backend;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * J31 the load sheets (配载单): the replier's (BagPick_PZHF) current and flight lists, sending a sheet with photos, its
 * detail and cancel request; the flight list of the centre (BagPick_ZX) and its confirmation of a cancel request.
 */
@RunWith(RobolectricTestRunner.class)
public class BagPickPZTest {
    /**
     * Endpoint prefix joined with lowercase endpoint names when reading the backend.
     */
    private static final String API = "/api/bagpick/api/BagPick/";
    /**
     * Holds the photo files; JUnit deletes the folder after each test.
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

    /** The key_ids of the load sheets the shown tab lists, once it lists count of them. */
    private static Integer[] keys(Activity screen, int count) {
        // Waits for the exact count, not at least count, so a list that keeps growing past it can
        // stall the wait.
        waitFor(() -> ((ListView) screen.findViewById(R.id.listView_bagpick_pz)).getAdapter().getCount() == count);
        ListView list = screen.findViewById(R.id.listView_bagpick_pz);
        Integer[] keys = new Integer[count];
        // Each adapter item must be a PzMsgModel; the keys come back in list order.
        for (int i = 0; i < count; i++) keys[i] = ((PzMsgModel) list.getAdapter().getItem(i)).getKey_id();
        return keys;
    }

    private static void queryFlight(Activity screen, String flight) {
        // The flight field is looked up fresh after the wait, because the tab's views may not
        // exist yet.
        waitFor(() -> screen.findViewById(R.id.txt_bagpick_pz_flight) != null);
        ((EditText) screen.findViewById(R.id.txt_bagpick_pz_flight)).setText(flight);
        screen.findViewById(R.id.btn_bagpick_pz_query).performClick();
    }

    /** Taps the photo grid's add cell and answers the picker with these files. */
    private static void pickPhotos(BagPickPZImageUploadActivity upload, File... photos) {
        RecyclerView grid = upload.findViewById(R.id.recycler_bagpick_pz_picture_select);
        // The add cell is taken to be the grid's last child, so this must run before any photo
        // fills it.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(upload).getNextStartedActivityForResult();
        // The tap must have started the picker for a result with the library's choose request
        // code, or the answer below would go to the wrong request.
        assertEquals(PictureConfig.CHOOSE_REQUEST, picker.requestCode);
        ArrayList<LocalMedia> list = new ArrayList<>();
        for (File photo : photos) {
            // Each file becomes a JPEG LocalMedia whose path and real path are both the file's
            // path.
            LocalMedia media = new LocalMedia();
            media.setPath(photo.getPath());
            media.setRealPath(photo.getPath());
            media.setMimeType("image/jpeg");
            list.add(media);
        }
        // Delivers the chosen list as an OK result, as the picker library packs it.
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(list));
    }

    @Test
    public void replierSendsALoadSheetWithPhotosAndAsksToCancelIt() throws IOException {
        BagPickPeiZaiActivity pz = AppDriver.open(AppDriver.signIn("pz01", "123456"), R.id.airpeizaidan, BagPickPeiZaiActivity.class);
        pz.findViewById(R.id.btn_bagpick_pz_tab_current).performClick();
        // The current tab lists 2511 and 2513, while the flight tab for CA1234 lists 2511 and
        // 2512.
        assertArrayEquals(new Integer[]{2511, 2513}, keys(pz, 2));
        pz.findViewById(R.id.btn_bagpick_pz_tab_flight).performClick();
        queryFlight(pz, "CA1234");
        assertArrayEquals(new Integer[]{2511, 2512}, keys(pz, 2));

        ((EditText) pz.findViewById(R.id.editText_bagpick_pz_send_flight)).setText("CA1234");
        pz.findViewById(R.id.btn_bagpick_pz_send).performClick();
        BagPickPZImageUploadActivity upload = AppDriver.next(pz, BagPickPZImageUploadActivity.class);
        assertEquals("CA1234", ((TextView) upload.findViewById(R.id.textView_bagpick_pz_flight)).getText().toString());
        // The first photo exists with content. The second is only a path, because new File creates
        // nothing on disk.
        File first = folder.newFile("pz1.jpg");
        Files.write(first.toPath(), "load sheet 1".getBytes());
        File second = new File(folder.getRoot(), "pz2.jpg");
        pickPhotos(upload, first, second);
        Button send = upload.findViewById(R.id.btn_bagpick_image_upload);
        send.performClick();
        // With the second photo missing, the upload fails with a toast and the sheet request is
        // never sent.
        waitForToast("上传失败");
        assertEquals(0, backend.received(API + "sendpzmsgreq").size());
        // Writing the second file and resending succeeds, and the button text then marks the sheet
        // as uploaded.
        Files.write(second.toPath(), "load sheet 2".getBytes());
        send.performClick();
        waitFor(() -> "已上传".equals(send.getText().toString()));
        JsonObject sheet = backend.posted(API + "sendpzmsgreq").get(0);
        assertEquals("CA1234", sheet.get("flt").getAsString());
        // Each path field of the sent sheet names an uploaded file whose bytes match the photo
        // picked in that position.
        assertArrayEquals(Files.readAllBytes(first.toPath()), backend.file(sheet.get("path1").getAsString()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), backend.file(sheet.get("path2").getAsString()));
        upload.findViewById(R.id.btn_bagpick_image_cancel).performClick();

        pz.findViewById(R.id.btn_bagpick_pz_tab_current).performClick();
        // After the send, the current tab grows to 3 rows, and the new sheet 2514 is the third.
        assertEquals(Integer.valueOf(2514), keys(pz, 3)[2]);
        // Opening row 2 shows that sheet's detail with its 2 photos, its flight and the cancel
        // request button.
        shadowOf((ListView) pz.findViewById(R.id.listView_bagpick_pz)).performItemClick(2);
        BagPickPeiZaiDetailActivity detail = AppDriver.next(pz, BagPickPeiZaiDetailActivity.class);
        assertEquals("明细信息", detail.getTitle().toString());
        RecyclerView photos = detail.findViewById(R.id.recyclerview_image_list);
        waitFor(() -> ((TwoWayGridImageAdapter) photos.getAdapter()).getData().size() == 2);
        assertEquals("CA1234", ((TextView) detail.findViewById(R.id.editText_fltnr)).getText().toString());
        Button cancel = detail.findViewById(R.id.btn_cancel);
        assertEquals("发出撤销请求", cancel.getText().toString());
        cancel.performClick();
        waitForToast("撤销请求已发出");
        // The cancel request carries the key as a string, "2514".
        assertEquals("2514", backend.posted(API + "sendcancelpzmsgreq").get(0).get("key_id").getAsString());
    }

    @Test
    public void aLoadSheetTheServerRefusesIsNotMarkedSent() throws IOException {
        BagPickPeiZaiActivity pz = AppDriver.open(AppDriver.signIn("pz01", "123456"), R.id.airpeizaidan, BagPickPeiZaiActivity.class);
        ((EditText) pz.findViewById(R.id.editText_bagpick_pz_send_flight)).setText("CA9999");
        pz.findViewById(R.id.btn_bagpick_pz_send).performClick();
        BagPickPZImageUploadActivity upload = AppDriver.next(pz, BagPickPZImageUploadActivity.class);
        File photo = folder.newFile("pz.jpg");
        Files.write(photo.toPath(), "load sheet".getBytes());
        pickPhotos(upload, photo);
        Button send = upload.findViewById(R.id.btn_bagpick_image_upload);
        send.performClick();
        waitForToast("航班不存在");
        // A sheet the server refuses keeps the upload label and stays enabled, so the user can
        // send it again.
        assertEquals("上传", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void flightListAsksTheCentresRouteForTheCentreWhoConfirmsTheCancelRequest() {
        BagPickPeiZaiActivity pz = AppDriver.open(AppDriver.signIn("pz01", "123456"), R.id.airpeizaidan, BagPickPeiZaiActivity.class);
        queryFlight(pz, "CA1234");
        keys(pz, 2);
        // pz01's flight query uses the replier-by-flight route exactly once.
        assertEquals(1, backend.received(API + "getpzmsgdataforhfbyflt").size());

        BagPickPeiZaiActivity zx = AppDriver.open(AppDriver.signIn("zx01", "123456"), R.id.diqinpeizaidan, BagPickPeiZaiActivity.class);
        queryFlight(zx, "CA1234");
        // For the same flight, the centre sees only sheet 2512.
        assertArrayEquals(new Integer[]{2512}, keys(zx, 1));
        JsonObject asked = backend.posted(API + "getpzmsgdataforzx").get(0);
        // The centre's query posts both the flight and the signed-in account.
        assertEquals("CA1234 zx01", asked.get("flt").getAsString() + " " + asked.get("account").getAsString());
        // The count on the replier route is still 1, so the centre's query did not use it.
        assertEquals(1, backend.received(API + "getpzmsgdataforhfbyflt").size());

        shadowOf((ListView) zx.findViewById(R.id.listView_bagpick_pz)).performItemClick(0);
        BagPickPeiZaiDetailActivity detail = AppDriver.next(zx, BagPickPeiZaiDetailActivity.class);
        Button action = detail.findViewById(R.id.btn_action);
        // For 2512, the detail's action button waits until it reads as a cancel-request
        // confirmation.
        waitFor(() -> "确认撤销请求".equals(action.getText().toString()));
        action.performClick();
        waitForToast("确认撤销成功");
        // Confirming posts to the cancel-confirm endpoint with key 2512, and the plain confirm
        // endpoint receives nothing.
        assertEquals(0, backend.received(API + "comfirmpzmsg").size());
        assertEquals("2512", backend.posted(API + "comfirmcancelpzmsgreq").get(0).get("key_id").getAsString());
    }
}
