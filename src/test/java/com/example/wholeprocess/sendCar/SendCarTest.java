/*
 * Drives the cart-driver screens through Robolectric and checks what the app sends to a recording
 * backend. SendCarMain takes a vehicle number and lists tasks, and each chosen or scanned task
 * opens SendCarMount to be mounted. The 发车 button then leads to SendCarDeparture, where a row is
 * marked arrived and handed over. Each test signs in as admin through open(), drives views by id
 * and by scanned codes via AppDriver, and waits on toasts and list counts. At the end it reads the
 * JSON bodies the backend recorded for each route.
 */
package com.example.wholeprocess.sendCar;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.back;
import static com.example.wholeprocess.AppDriver.next;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.R;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * J06 the cart driver: mount tasks on a cart, depart, hand over.
 */
@RunWith(RobolectricTestRunner.class)
public class SendCarTest {
    /**
     * Common prefix of the bag-transport routes; the assertions append controller/action paths
     * such as LoadBag/LoadToTrailer to it.
     */
    private static final String BT = "/api/departprocess-bagtransport/api/";
    private Backend backend;

    @Before
    public void setUp() {
        // Held for the whole test so the final assertions can read every request the screens sent
        // during it.
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /**
     * The staff value "admin" expected in the LoadToTrailer bodies comes from this sign-in.
     */
    private static SendCarMain open() {
        return AppDriver.open(AppDriver.signIn("admin", "123456"), R.id.sendCar, SendCarMain.class);
    }

    /** The button after the given view in its row (the search and 发车 buttons have no id). */
    private static void clickAfter(Activity activity, int id) {
        // Clicks the last child of the given view's parent row, so it relies on the unnamed button
        // staying last in that row; for loadedMainfestCount that button is 发车.
        ViewGroup row = (ViewGroup) activity.findViewById(id).getParent();
        row.getChildAt(row.getChildCount() - 1).performClick();
    }

    private static void mount(SendCarMain main, SendCarMount mount) {
        // Reset first so the wait sees this mount's toast, not a "挂载成功" left by an earlier mount;
        // without it the second mount would pass at once.
        ShadowToast.reset();
        mount.findViewById(R.id.loadOn).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith returns false and
        // waitFor retries instead of throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("挂载成功"));
        // Returns to main, where the next scan or count check happens.
        back(mount, main);
    }

    @Test
    public void driverMountsAManifestAndABagDepartsAndHandsOver() {
        SendCarMain main = open();
        main.findViewById(R.id.ensureVehicle).performClick();
        // With the vehicle field empty, confirming only toasts 请输入车号！ and loads no tasks.
        waitForToast("请输入车号！");
        ((EditText) main.findViewById(R.id.vehicle)).setText("G101");
        main.findViewById(R.id.ensureVehicle).performClick();
        ListView tasks = main.findViewById(R.id.sim_list);
        // For G101 three tasks are listed and nothing is mounted yet, so the manifest count reads
        // "0".
        waitFor(() -> tasks.getCount() == 3 && "0".equals(text(main, R.id.loadedMainfestCount)));
        // Clicking position 0 opens the mount screen for the first task, whose manifest field must
        // read CDJ06M1.
        tasks.performItemClick(null, 0, 0);
        SendCarMount manifest = next(main, SendCarMount.class);
        waitFor(() -> "CDJ06M1".equals(text(manifest, R.id.manifest)));
        mount(main, manifest);
        // A bag code scanned on main opens a second SendCarMount, which next() picks up in the
        // following line.
        scan("3991234567");
        mount(main, next(main, SendCarMount.class));
        // After one manifest and one bag, each mounted count reads "1".
        waitFor(() -> "1".equals(text(main, R.id.loadedMainfestCount)) && "1".equals(text(main, R.id.loadedBagCount)));

        // Presses 发车, the last child in the row holding loadedMainfestCount.
        clickAfter(main, R.id.loadedMainfestCount);
        waitForToast("已发车当前挂载");
        SendCarDeparture departure = next(main, SendCarDeparture.class);
        ListView rows = departure.findViewById(R.id.listview_menu_list);
        // One departure row covers both mounted tasks; StartTransport later carries taskId
        // ["1","2"] in a single body.
        waitFor(() -> rows.getChildCount() == 1);
        TextView arrive = rows.getChildAt(0).findViewById(R.id.arriveBtn);
        assertEquals("到达", arrive.getText().toString());
        arrive.performClick();
        // arrivalOperation, which holds the jiaojie button, becomes visible only after 到达 is
        // clicked.
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.arrivalOperation).getVisibility() == View.VISIBLE);
        rows.getChildAt(0).findViewById(R.id.jiaojie).performClick();
        waitForToast("已成功交接");
        // After handover the row leaves the departure list.
        waitFor(() -> rows.getChildCount() == 0);

        // Each mount posts one body, in mount order: first the manifest (taskId 1, sourceCode
        // CDJ06M1), then the bag (taskId 2, sourceCode 3991234567).
        List<JsonObject> loads = backend.posted(BT + "LoadBag/LoadToTrailer");
        assertEquals(2, loads.size());
        assertEquals("{\"taskId\":\"1\",\"vehicle\":\"G101\",\"staff\":\"admin\",\"sourceCode\":\"CDJ06M1\"}", loads.get(0).toString());
        assertEquals("{\"taskId\":\"2\",\"vehicle\":\"G101\",\"staff\":\"admin\",\"sourceCode\":\"3991234567\"}", loads.get(1).toString());
        List<JsonObject> starts = backend.posted(BT + "Transport/StartTransport");
        assertEquals(1, starts.size());
        // Departure and handover both send the task ids as one JSON array, so one request moves
        // the whole cart.
        assertEquals("[\"1\",\"2\"]", starts.get(0).get("taskId").toString());
        List<JsonObject> ends = backend.posted(BT + "Transport/EndTransport");
        assertEquals(1, ends.size());
        assertEquals("[\"1\",\"2\"]", ends.get(0).get("taskId").toString());
        assertEquals("普通交接", ends.get(0).get("handOver").getAsString());
    }

    @Test
    public void anUnknownScanBecomesTheVehicleAndABagWithoutMessageCannotBeMounted() {
        SendCarMain main = open();
        // A code that matches no task or bag is taken as the vehicle: the field is filled and the
        // confirm button's label turns to 修改.
        scan("G101");
        waitFor(() -> "0".equals(text(main, R.id.loadedBagCount)));
        assertEquals("G101", text(main, R.id.vehicle));
        assertEquals("修改", text(main, R.id.ensureVehicle));
        // The bag is looked up through GetClosestBagBaseMsg with the scanned code as the code
        // query parameter.
        scan("7840000001");
        waitForToast("无报文行李不可挂载！");
        // Because the lookup finds no message, the mount is refused, and neither LoadToTrailer nor
        // RequireToTransportSync is called.
        assertEquals("7840000001", backend.received("/api/basefunction/api/CommonBag/GetClosestBagBaseMsg").get(0).getRequestUrl().queryParameter("code"));
        assertTrue(backend.received(BT + "LoadBag/LoadToTrailer").isEmpty());
        assertTrue(backend.received("/api/departprocess-reconfirm/api/Manifest/RequireToTransportSync").isEmpty());
    }

    @Test
    public void listsKeepTheChosenDayAndTheFlightTypedInAnyCase() {
        SendCarMain main = open();
        ListView tasks = main.findViewById(R.id.sim_list);
        waitFor(() -> tasks.getCount() == 3);
        ((EditText) main.findViewById(R.id.searchNeedFlight)).setText("ca12");
        // The filter is typed in lowercase ("ca12") and still narrows the list to two rows, so
        // flight matching ignores case.
        clickAfter(main, R.id.searchNeedFlight);
        waitFor(() -> tasks.getCount() == 2);
        // List items are Maps; the second matching row is the bag with uniqueCode 3991234567.
        assertEquals("3991234567", ((Map<?, ?>) tasks.getItemAtPosition(1)).get("uniqueCode"));

        ((EditText) main.findViewById(R.id.searchVehicle)).setText("G102");
        ((EditText) main.findViewById(R.id.searchFlight)).setText("cz06");
        // The transporting tab has its own vehicle and flight fields and its own list, which G102
        // and lowercase cz06 narrow to one row.
        main.findViewById(R.id.transportingButton).performClick();
        ListView loaded = main.findViewById(R.id.transporting_sim_list);
        waitFor(() -> loaded.getCount() == 1);
    }
}
