/*
 * Tests how damaged bags are registered by ground staff (zx01) and answered by the air service
 * (hf01). Scans and list buttons open the detail screens, and each test checks the bodies posted
 * to the damaged-bag endpoints. The list is paused while a detail is in front, so that later scans
 * reach the detail rather than the list. The ground tests cover a new claim with a photo, an edit
 * that sends only the changed fields, and the refusal of an unchanged edit. The air-service test
 * saves a reply, reopens the bag to see it, and loads another bag by scanning on the same screen.
 */
package com.example.wholeprocess.brokenBaggage;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.next;
import static com.example.wholeprocess.AppDriver.photos;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.title;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.brokenBaggage.airService.BrokenBaggageAirDetail;
import com.example.wholeprocess.brokenBaggage.airService.BrokenBaggageAirList;
import com.example.wholeprocess.brokenBaggage.ground.BrokenBaggageDetail;
import com.example.wholeprocess.brokenBaggage.ground.BrokenBaggageList;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * J17 damaged bags registered by ground staff, J18 the air service's reply to them.
 */
@RunWith(RobolectricTestRunner.class)
public class BrokenBaggageTest {
    /**
     * Prefix of the damaged-bag endpoints; the claim and update actions are appended to it.
     */
    private static final String DAMAGE = "/api/damagedbag/DamageBag/";
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /**
     * Reads the `baggage` column of the list screen's rows as strings.
     */
    private static List<String> bags(Activity list) {
        return AppDriver.column(list, R.id.sim_list, "baggage");
    }

    @Test
    public void groundStaffRegisterADamagedBagWithAPhoto() throws Exception {
        MainActivity main = AppDriver.signIn("zx01", "123456");
        BrokenBaggageList list = AppDriver.open(main, R.id.brokenBaggageGroundLoad, BrokenBaggageList.class);
        waitFor(() -> bags(list).containsAll(Arrays.asList("1919170001", "1919170002")));
        list.findViewById(R.id.goAdd).performClick();
        // Adding with an empty bag field only asks for a bag number and opens nothing.
        waitForToast("请输入要查询的行李号");

        // Scanning a bag that is not yet registered opens the detail in add mode, with the flight
        // filled by lookup and today's date.
        scan("1919170003");
        BrokenBaggageDetail detail = next(list, BrokenBaggageDetail.class);
        // The list is paused so the detail screen is the one in front.
        AppDriver.pause(list);
        waitFor(() -> "HU1917".equals(text(detail, R.id.flight)));
        assertEquals("添加破损行李", title(detail));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(detail, R.id.flightDate));
        ((RadioButton) detail.findViewById(R.id.radioType2)).setChecked(true);
        ((EditText) detail.findViewById(R.id.diyLoc)).setText("12号机位");
        ((EditText) detail.findViewById(R.id.enterRemark)).setText("侧面划破");
        // The photo file is kept so its bytes can be compared with what the backend stored.
        File photo = AppDriver.addPhoto(detail, "photo of 1919170003");
        detail.findViewById(R.id.goSubmit).performClick();
        waitForToast("添加破损行李成功！");
        // A successful submit disables the button, so the same claim cannot be posted twice.
        assertFalse(detail.findViewById(R.id.goSubmit).isEnabled());

        JsonObject claim = backend.posted(DAMAGE + "ClaimDamagedBag").get(0);
        assertEquals("机坪", claim.get("type").getAsString());
        assertEquals("12号机位", claim.get("loc").getAsString());
        assertEquals("HU1917", claim.get("flight").getAsString());
        assertEquals("zx01", claim.get("staff").getAsString());
        // The first name in the claim's `pic` array is looked up in the backend's files, and its
        // content must equal the local photo byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.file(claim.getAsJsonArray("pic").get(0).getAsString()));

        detail.finish();
        AppDriver.resume(list);
        waitFor(() -> bags(list).contains("1919170003"));
        scan("1919170003");
        BrokenBaggageDetail again = next(list, BrokenBaggageDetail.class);
        // Reopening the bag shows the registered bag's saved photo and today's flight date.
        waitFor(() -> photos(again) == 1 && new SimpleDateFormat("yyyy-MM-dd").format(new Date()).equals(text(again, R.id.flightDate)));
    }

    @Test
    public void airServiceReplyIsSavedAndShownWhenTheBagIsOpenedAgain() {
        MainActivity main = AppDriver.signIn("hf01", "123456");
        BrokenBaggageAirList list = AppDriver.open(main, R.id.brokenBaggageAir, BrokenBaggageAirList.class);
        scan("1919189999");
        // A code with no damaged bag for today gives a toast and opens no detail.
        waitForToast("今天不存在该破损行李");

        scan("1919180001");
        BrokenBaggageAirDetail detail = next(list, BrokenBaggageAirDetail.class);
        AppDriver.pause(list);
        assertEquals("机舱", text(detail, R.id.type));
        assertEquals("前货舱", text(detail, R.id.location));
        assertEquals("把手断裂", text(detail, R.id.remark));
        // The photo loads after the text fields, so it is awaited separately.
        waitFor(() -> photos(detail) == 1);
        ((EditText) detail.findViewById(R.id.enterRemark)).setText("已联系旅客");
        detail.findViewById(R.id.goSubmit).performClick();
        waitForToast("修改备注成功！");
        JsonObject reply = backend.posted(DAMAGE + "UpdateDamagedBag").get(0);
        // The reply is sent under the record id, 1801, not the bag code, with the remark as
        // `responseComment`.
        assertEquals("1801", reply.get("id").getAsString());
        assertEquals("已联系旅客", reply.get("responseComment").getAsString());

        detail.finish();
        AppDriver.resume(list);
        scan("1919180001");
        BrokenBaggageAirDetail again = next(list, BrokenBaggageAirDetail.class);
        AppDriver.pause(list);
        // The saved reply comes back in the remark field when the bag is opened again.
        assertEquals("已联系旅客", text(again, R.id.enterRemark));
        assertEquals("HU1918", text(again, R.id.flight));

        scan("1919180002");
        // Scanning a second bag while the detail is in front reloads the same screen with that
        // bag's data.
        waitFor(() -> "5号转盘".equals(text(again, R.id.location)));
        assertEquals("HU1928", text(again, R.id.flight));
    }

    @Test
    public void editSendsOnlyTheChangedFieldsAndRefusesAnUnchangedOne() {
        MainActivity main = AppDriver.signIn("zx01", "123456");
        BrokenBaggageList list = AppDriver.open(main, R.id.brokenBaggageGroundLoad, BrokenBaggageList.class);
        ((EditText) list.findViewById(R.id.enterBaggage)).setText("1919170009");
        list.findViewById(R.id.goAdd).performClick();
        BrokenBaggageDetail detail = next(list, BrokenBaggageDetail.class);
        // A bag that is already registered opens in detail mode, with its photo and a modify
        // button.
        waitFor(() -> "破损行李详情".equals(title(detail)) && photos(detail) == 1);
        assertEquals("修    改", text(detail, R.id.goSubmit));
        // In detail mode the flight date cannot be edited.
        assertFalse(detail.findViewById(R.id.flightDate).isEnabled());
        detail.findViewById(R.id.goSubmit).performClick();
        // Submitting with nothing changed is refused and posts nothing, which is why the first
        // claim below is the remark edit.
        waitForToast("未进行任何修改");
        ((EditText) detail.findViewById(R.id.enterRemark)).setText("外壳凹陷，已拍照");
        detail.findViewById(R.id.goSubmit).performClick();
        waitForToast("修改信息成功！");
        JsonObject edit = backend.posted(DAMAGE + "ClaimDamagedBag").get(0);
        assertEquals("外壳凹陷，已拍照", edit.get("comment").getAsString());
        // An edit carries only the changed remark as `comment`; the untouched flight, type and
        // location are left out.
        assertTrue(!edit.has("flight") && !edit.has("type") && !edit.has("loc"));
        detail.finish();

        ((EditText) list.findViewById(R.id.enterBaggage)).setText("1919170008");
        list.findViewById(R.id.goAdd).performClick();
        BrokenBaggageDetail other = next(list, BrokenBaggageDetail.class);
        waitFor(() -> "HU1908".equals(text(other, R.id.flight)) && photos(other) == 1);
        ((EditText) other.findViewById(R.id.flight)).setText("HU1918");
        other.findViewById(R.id.goSubmit).performClick();
        // Only the changed flight is checked here, as the second claim.
        waitFor(() -> backend.posted(DAMAGE + "ClaimDamagedBag").size() == 2);
        assertEquals("HU1918", backend.posted(DAMAGE + "ClaimDamagedBag").get(1).get("flight").getAsString());

        // The list is paused so the next scan goes to the open detail screen.
        AppDriver.pause(list);
        scan("1919170002"); // a bag without photos, on the same screen
        waitFor(() -> "箱角破裂".equals(text(other, R.id.enterRemark)));
        ((EditText) other.findViewById(R.id.enterRemark)).setText("箱角破裂，已拍照");
        other.findViewById(R.id.goSubmit).performClick();
        waitFor(() -> backend.posted(DAMAGE + "ClaimDamagedBag").size() == 3);
        // A bag without photos is posted with an empty `pic` array, which prints as [] after the
        // bag code.
        assertEquals("1919170002 []", backend.posted(DAMAGE + "ClaimDamagedBag").get(2).get("bagCode").getAsString()
                + " " + backend.posted(DAMAGE + "ClaimDamagedBag").get(2).get("pic"));
    }
}
