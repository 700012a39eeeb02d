/*
 * Runs the apron loading screens under Robolectric through AppDriver. Each test signs in, opens
 * the loading tile's task list, picks flight CA1234 and moves to the whole-flight page, then goes
 * to hand loading or belt loading. The backend handle then shows which requests those screens
 * posted. A third test starts the wrong-bag detail screen on its own with no extras.
 */
package com.example.wholeprocess.apronLoad;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;
import com.rfid.RFIDReaderHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.List;

/**
 * J07 apron loading: task list, whole-flight page, loading by hand, loading by belt (UR reader).
 */
@RunWith(RobolectricTestRunner.class)
public class ApronLoadTest {
    /**
     * Endpoint prefix; the tests look up posted bodies by this prefix plus the endpoint name.
     */
    private static final String LOAD = "/api/departprocess-aircraftload/AircraftLoad/";
    /**
     * Two bag codes: the hand test expects A to be judged correctly loaded and B wrongly loaded.
     */
    private static final String A = "1507000001";
    private static final String B = "1507000002";
    private Backend backend;

    @Before
    public void setUp() {
        // Each test takes the handle before running and reads the requests its screens posted from
        // it.
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        AppDriver.settle();
    }

    /** Signs in, opens the loading tile and the row of CA1234. */
    private static ApronLoadWhole openCA1234() {
        MainActivity main = AppDriver.signIn("zx01", "123456");
        ApronLoadTasklist list = AppDriver.open(main, R.id.apronLoad, ApronLoadTasklist.class);
        AppDriver.clickRow(list.findViewById(R.id.sim_list), "flight", "CA1234");
        // Reads the flightDate cell of the row whose flight column is CA1502 and expects today's
        // ISO date. If CA1502 is absent, indexOf gives -1 and get throws instead of the assertion
        // failing.
        assertEquals(java.time.LocalDate.now().toString(), AppDriver.column(list, R.id.sim_list, "flightDate").get(AppDriver.column(list, R.id.sim_list, "flight").indexOf("CA1502")));
        ApronLoadWhole whole = AppDriver.next(list, ApronLoadWhole.class);
        // Returns only once the whole-flight page shows CA1234, so callers act on a filled page.
        waitFor(() -> text(whole, R.id.flight).equals("CA1234"));
        return whole;
    }

    @Test
    public void loadByHandMarksRightAndWrongBagsCancelsAndFinishes() {
        ApronLoadWhole whole = openCA1234();
        whole.findViewById(R.id.goHand).performClick();
        ApronLoadByHand hand = AppDriver.next(whole, ApronLoadByHand.class);
        // The loaded count must start at 0 before any scan.
        waitFor(() -> text(hand, R.id.loadPlane).equals("0"));

        scan(A);
        // A scan is shown as the current bag, and its single-submit button must be visible before
        // it is clicked.
        waitFor(() -> text(hand, R.id.scanBag).equals(A) && hand.findViewById(R.id.singleSubmit).isShown());
        hand.findViewById(R.id.singleSubmit).performClick();
        // After a correct submit, the feedback text changes and the loaded count goes from 0 to 1.
        waitFor(() -> text(hand, R.id.feedback).equals("正    确") && text(hand, R.id.loadPlane).equals("1"));

        scan(B);
        waitFor(() -> text(hand, R.id.scanBag).equals(B));
        hand.findViewById(R.id.singleSubmit).performClick();
        // B gets the wrong-load feedback; the count is not checked here.
        waitFor(() -> text(hand, R.id.feedback).equals("错    装"));
        hand.findViewById(R.id.cancelSubmit).performClick();
        waitForToast("取消装机成功!");

        // A code that is not a bag code is refused on this page with a toast and adds no request.
        scan("CK01");
        waitForToast("该页无需扫描槽口");
        List<JsonObject> loads = backend.posted(LOAD + "AircraftLoadWithCodeList");
        // One load request per submitted bag: the first for A, the second carrying B as the first
        // scanData entry.
        assertEquals(2, loads.size());
        assertEquals(B, loads.get(1).getAsJsonArray("scanData").get(0).getAsJsonObject().get("bagCode").getAsString());
        // Only B was cancelled, so exactly one cancel request names it in its code field.
        List<JsonObject> cancels = backend.posted(LOAD + "CancelAircraftLoad");
        assertEquals(1, cancels.size());
        assertEquals(B, cancels.get(0).get("code").getAsString());

        // The custom action bar's back arrow must finish the hand page before the whole-flight
        // page is used again.
        hand.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();
        assertTrue(hand.isFinishing());
        // Finishing the load from the whole-flight page posts the flight name to
        // CompleteAircraftLoad.
        whole.findViewById(R.id.finishLoad).performClick();
        waitForToast("成功结束 CA1234 装机");
        assertEquals("CA1234", backend.posted(LOAD + "CompleteAircraftLoad").get(0).get("flight").getAsString());
    }

    @Test
    public void beltReaderTagsAreSentTogetherWhenResent() {
        // Belt loading is run as on a UROVO device, the UR reader named in the class comment.
        ShadowBuild.setManufacturer("UROVO");
        ApronLoadWhole whole = openCA1234();
        whole.findViewById(R.id.goBelt).performClick();
        ApronLoadByBelt belt = AppDriver.next(whole, ApronLoadByBelt.class);
        // Lets one second of main-looper time pass, so delayed work the belt page posted runs
        // before the tags arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two tags are the 0C2105 prefix followed by a bag code, and the third lacks it. The list
        // then holds 2 rows, one per prefixed tag.
        for (String epc : new String[]{"0C2105" + A, "0C2105" + B, "BX0001"}) {
            assertTrue(RFIDReaderHelper.simulateTag(epc));
        }
        assertEquals(2, ((ListView) belt.findViewById(R.id.sim_list)).getAdapter().getCount());
        // Resending sends both listed bags in one belt-scan request with 2 scanData entries, then
        // closes the page.
        belt.reloadErrors(null);
        waitForToast("已全部提交!");
        List<JsonObject> loads = backend.posted(LOAD + "AircraftLoadWithCodeList");
        assertEquals(1, loads.size());
        assertTrue(loads.get(0).get("isBeltScan").getAsBoolean());
        assertEquals(2, loads.get(0).getAsJsonArray("scanData").size());
        assertTrue(loads.get(0).toString().contains(A) && loads.get(0).toString().contains(B));
        assertTrue(belt.isFinishing());
    }

    @Test
    public void theWrongBagDetailStartedWithoutItsBagSaysSo() {
        // Started with no intent extras, the detail screen reports its error toast.
        Robolectric.buildActivity(ApronLoadErrorDetail.class).setup();
        waitForToast("页面传值出错");
    }
}
