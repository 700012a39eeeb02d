/*
 * Drives cart loading from flight search through to loading bags, and the wrong-bag pick screen
 * opened directly with its intent extras. The first test walks the search, manifest pick,
 * manifest, manifest detail and load-bag screens. It pauses and resumes screens by hand so each
 * one reloads, then checks the edit, reconfirm and mark bodies the Backend recorded, in the order
 * they were sent. The second test checks that only scanning the listed bag cancels its load. The
 * row helper finds list items by a map key, so waits can poll until the data arrives.
 */
package com.example.wholeprocess.loadCar;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * J05 cart loading: flight → manifest → edit its board and cart place → load bags; picking a wrongly loaded bag.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadCarTest {
    /**
     * M1 and M2 are two manifests of one flight; A and B are bag codes, and B is the bag whose
     * first load check fails on M2.
     */
    private static final String M1 = "CDCA1234J05M1";
    private static final String M2 = "CDCA1234J05M2";
    private static final String A = "1205000001";
    private static final String B = "1205000002";
    private static final String RECONFIRM = "/api/departprocess-reconfirm/api/";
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
     * True only for VISIBLE; GONE and INVISIBLE both count as not shown.
     */
    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int row(ListView list, String key, String value) {
        // The adapter is checked on every pass because the list has none until its data loads;
        // each item is a Map, and -1 means not found yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (value.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get(key))) return i;
        }
        return -1;
    }

    @Test
    public void loadsBagsOnTheCartOfAnEditedManifest() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        LoadCarSearchFlight search = AppDriver.open(main, R.id.loadMainfest, LoadCarSearchFlight.class);
        ((EditText) search.findViewById(R.id.searchFlight)).setText("CA1234");
        AppDriver.click(search, "查询");
        ListView flights = search.findViewById(R.id.sim_list);
        waitFor(() -> row(flights, "flight", "CA1234") >= 0);
        // The item click passes a null view, so the screen's listener must work from the position
        // alone.
        flights.performItemClick(null, row(flights, "flight", "CA1234"), 0);
        AppDriver.pause(search);
        LoadCarPickManifest pick = AppDriver.next(search, LoadCarPickManifest.class);
        ListView manifests = pick.findViewById(R.id.sim_list);
        waitFor(() -> row(manifests, "manifest", M1) >= 0 && row(manifests, "manifest", M2) >= 0);
        assertEquals("BX0001", ((Map<?, ?>) manifests.getAdapter().getItem(row(manifests, "manifest", M1))).get("board"));
        manifests.performItemClick(null, row(manifests, "manifest", M2), 0);
        LoadManifest manifest = AppDriver.next(pick, LoadManifest.class);
        waitFor(() -> M2.equals(text(manifest, R.id.manifest)));
        AppDriver.click(manifest, "开始装车");
        // Loading is refused until the board code and cart place have been edited for the
        // manifest.
        waitForToast("请先编辑板箱码和车位！");

        manifest.findViewById(R.id.editBtn).performClick();
        AppDriver.pause(manifest);
        LoadCarManifestDetail detail = AppDriver.next(manifest, LoadCarManifestDetail.class);
        waitFor(() -> "CA1234".equals(text(detail, R.id.flight)));
        // The detail screen refuses a bag scan but takes the scanned board code into its board
        // field.
        AppDriver.scan(A);
        waitForToast("该页不需要扫描行李");
        AppDriver.scan("BX0002");
        assertEquals("BX0002", text(detail, R.id.board));
        ((EditText) detail.findViewById(R.id.loadArea)).setText("3");
        detail.findViewById(R.id.goSubmit).performClick();
        waitForToast("已更新舱单详情！");
        // Submitting finishes the detail screen; resuming the manifest makes it reload and show
        // the new board and place.
        assertTrue(detail.isFinishing());
        AppDriver.resume(manifest);
        waitFor(() -> "BX0002".equals(text(manifest, R.id.boardText)) && "3".equals(text(manifest, R.id.boardPositionText)));
        AppDriver.click(manifest, "开始装车");
        AppDriver.pause(manifest);
        LoadBag load = AppDriver.next(manifest, LoadBag.class);
        waitFor(() -> "0".equals(text(load, R.id.currentTotal)));
        assertEquals("混合", text(load, R.id.currentDestType));

        AppDriver.scan(A);
        waitFor(() -> "1".equals(text(load, R.id.currentTotal)));
        assertTrue(shown(load, R.id.feedbackCorrect));
        AppDriver.scan(B);
        // B fails the first load check, so error feedback appears together with the force and
        // prior buttons.
        waitFor(() -> shown(load, R.id.feedbackError) && shown(load, R.id.forcePlace) && shown(load, R.id.prior));
        // Forcing sends B's reconfirm again with forceLoad true, which gives the three-entry list
        // checked below.
        load.findViewById(R.id.forcePlace).performClick();
        waitFor(() -> shown(load, R.id.feedbackForceCorrect));
        load.findViewById(R.id.prior).performClick();
        waitForToast("已标记优先");
        // Marking B as priority swaps in the cancel button.
        waitFor(() -> shown(load, R.id.priorCancel));

        JsonObject edit = backend.posted(RECONFIRM + "Manifest/EditManifest").get(0);
        assertEquals(Arrays.asList(M2, "BX0002", "3"), Arrays.asList(edit.get("manifestCode").getAsString(),
                edit.get("board").getAsString(), edit.get("loadArea").getAsString()));
        assertFalse(edit.has("destType"));
        List<String> reconfirms = new ArrayList<>();
        for (JsonObject r : backend.posted(RECONFIRM + "LoadBag/ReconfirmWithManifest")) {
            // r.get("forceLoad") prints as a bare JSON boolean, so an entry reads like "1205000002
            // CDCA1234J05M2 true".
            reconfirms.add(r.get("bagCode").getAsString() + " " + r.get("manifestCode").getAsString() + " " + r.get("forceLoad"));
        }
        assertEquals(Arrays.asList(A + " " + M2 + " false", B + " " + M2 + " false", B + " " + M2 + " true"), reconfirms);
        JsonObject mark = backend.posted("/api/specificprocess/api/Mark/MarkBag").get(0);
        // type is a JSON array, printed with its brackets and quotes after the bag code.
        assertEquals(B + " [\"地勤优先\"]", mark.get("bagCode").getAsString() + " " + mark.get("type"));
    }

    @Test
    public void pickingAWronglyLoadedBagCancelsItsLoadOnlyForItsOwnCode() {
        AppDriver.signIn("admin", "123456");
        // The list is opened directly with its manifest, flight, bag type and range extras,
        // without going through the screens above.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadCarWrongBagList.class).putExtra("manifest", M1)
                .putExtra("flight", "CA1234").putExtra("bagType", "装车错装").putExtra("range", "manifest");
        LoadCarWrongBagList list = Robolectric.buildActivity(LoadCarWrongBagList.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.list_view);
        waitFor(() -> row(rows, "bagCode", B) == 0);
        rows.performItemClick(null, 0, 0);
        LoadCarWrongBagPick pick = AppDriver.next(list, LoadCarWrongBagPick.class);
        // Scanning A, which is not the picked bag, keeps the pick-error label and sends no cancel
        // request.
        AppDriver.scan(A);
        assertEquals("挑出错误", text(pick, R.id.scanDone));
        assertTrue(backend.received(RECONFIRM + "LoadBag/CancelReconfirm").isEmpty());
        // Scanning the picked bag cancels its load: one CancelReconfirm for B, and the label
        // changes to its done text.
        AppDriver.scan(B);
        waitFor(() -> "已成功挑出".equals(text(pick, R.id.scanDone)));
        assertEquals(B, backend.posted(RECONFIRM + "LoadBag/CancelReconfirm").get(0).get("bagCode").getAsString());
    }
}
