/*
 * Exercises the search module: bag and flight searches, the bag detail with its BHS trace, photos
 * and direction switch, the operation screen's warning setting and module tags, and the jump back
 * to the main activity that opens a damaged-bag module. Results are handed back one activity at a
 * time with AppDriver.returnResult, so the main activity acts only after every screen in between
 * has passed on its result. Requests are checked through the query parameters the backend
 * recorded.
 */
package com.example.wholeprocess.searching;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.MainActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.baggageList.BaggageBhsDetail;
import com.example.wholeprocess.baggageList.BaggageGeneralList;
import com.example.wholeprocess.brokenBaggage.airService.BrokenBaggageAirList;
import com.example.wholeprocess.brokenBaggage.ground.BrokenBaggageDetail;
import com.example.wholeprocess.brokenBaggage.ground.BrokenBaggageList;
import com.example.wholeprocess.standin.Backend;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J16 search: bag search, bag detail, BHS trace, operation and the jump to a module.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchingTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    /** The button of the screen showing that text and no id (the layout's onClick buttons). */
    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Skips matching views that carry an id, so another view with the same text is not
        // clicked; the test fails if none is found.
        for (View view : found) if (view.getId() == View.NO_ID) return view;
        throw new AssertionError("no button " + text);
    }

    @Test
    public void searchShowsTheBagItsTraceAndJumpsToTheDamagedBagModule() {
        MainActivity main = AppDriver.signIn("zx01", "123456");
        Searching searching = AppDriver.open(main, R.id.searching, Searching.class);
        AppDriver.scan("3716119999");
        // A scanned tag with no match only toasts.
        waitForToast("无匹配行李信息");

        ((EditText) searching.findViewById(R.id.searchFlight)).setText("CZ1616");
        button(searching, "查询行李").performClick();
        ListView list = searching.findViewById(R.id.sim_list);
        // The adapter can be null until the first search returns, hence the null check before
        // counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // shadowOf clicks position 0 through the list's item-click listener.
        shadowOf(list).performItemClick(0);

        SearchingBaggageDetail detail = AppDriver.next(searching, SearchingBaggageDetail.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(searching); // covered: its scanner stops listening
        // The bag text filling in shows the detail has loaded.
        waitFor(() -> text(detail, R.id.bag).length() > 0);
        assertEquals("3716110001", text(detail, R.id.bag));
        assertEquals("CZ1616", text(detail, R.id.flight));
        assertEquals("216", text(detail, R.id.seat));
        // The ports of several carousels are joined with commas.
        assertEquals("CK16,CK17", text(detail, R.id.port));
        assertEquals("出港装机", text(detail, R.id.status));
        assertEquals(2, ((ListView) detail.findViewById(R.id.nodeListView)).getAdapter().getCount());
        RecyclerView photos = detail.findViewById(R.id.recycler_picture_select);
        waitFor(() -> photos.getAdapter().getItemCount() == 1);
        // The photo is fetched with a guid made of "pic-" and the bag code.
        assertEquals("pic-3716110001", backend.received("/api/basefunction/api/CommonFile/GetUploadFile").get(0).getRequestUrl().queryParameter("guid"));

        button(detail, "BHS跟踪信息").performClick();
        BaggageBhsDetail bhs = AppDriver.next(detail, BaggageBhsDetail.class);
        TableLayout table = bhs.findViewById(R.id.tablelayout1);
        // Three table rows show the trace has loaded.
        waitFor(() -> table.getChildCount() == 3);
        bhs.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();

        // The direction toggle is pressed; the next scan then opens the arrival bag, which is
        // shown with its origin.
        detail.findViewById(R.id.flio).performClick();
        AppDriver.scan("3716110003");
        waitFor(() -> "CZ1617".equals(text(detail, R.id.flight)));
        assertEquals("3716110003", text(detail, R.id.bag));
        assertEquals("PEK", text(detail, R.id.arrivalFrom));

        detail.findViewById(R.id.jumpToOperation).performClick();
        SearchingBaggageOperation operation = AppDriver.next(detail, SearchingBaggageOperation.class);
        // The operation screen opens with the arrival direction label.
        assertEquals("进港", text(operation, R.id.flio));
        ((EditText) operation.findViewById(R.id.warningMin)).setText("30");
        button(operation, "设置").performClick();
        // Setting stores the minutes under WARNING_MINUTE in the default shared preferences; 40 is
        // only the fallback used by this read.
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(operation).getInt("WARNING_MINUTE", 40));

        assertEquals(View.VISIBLE, operation.findViewById(R.id.id_flowlayout).getVisibility());
        // The damaged-bag tag finishes operation, detail and search in turn. Each returnResult
        // hands one result down a screen, and main then opens the ground damaged-bag list followed
        // by its detail.
        button(operation, "破损行李").performClick();
        AppDriver.returnResult(operation, detail);
        AppDriver.returnResult(detail, searching);
        AppDriver.returnResult(searching, main);
        BrokenBaggageList broken = AppDriver.next(main, BrokenBaggageList.class);
        BrokenBaggageDetail damage = AppDriver.next(broken, BrokenBaggageDetail.class);
        assertEquals("3716110003", text(damage, R.id.baggage));
        // The detail is given the bag code and requests that bag from the backend.
        waitFor(() -> backend.received("/api/damagedbag/DamageBag/GetDamagedBag").stream()
                .anyMatch(r -> "3716110003".equals(r.getRequestUrl().queryParameter("bagCode"))));
    }

    @Test
    public void theChosenDirectionStaysWhenTheScreenComesBack() {
        Searching searching = AppDriver.open(AppDriver.signIn("zx01", "123456"), R.id.searching, Searching.class);
        // The direction is toggled before pause and resume, and must survive them: the scan
        // afterwards still finds arrival flight CZ1617.
        searching.findViewById(R.id.type).performClick();
        AppDriver.pause(searching);
        AppDriver.resume(searching);
        AppDriver.scan("3716110003");
        SearchingBaggageDetail detail = AppDriver.next(searching, SearchingBaggageDetail.class);
        waitFor(() -> "CZ1617".equals(text(detail, R.id.flight)));
    }

    @Test
    public void flightSearchShowsTheCountsAndOpensADeletedBagOnItsFlightDate() {
        MainActivity main = AppDriver.signIn("zx01", "123456");
        Searching searching = AppDriver.open(main, R.id.searching, Searching.class);
        ((EditText) searching.findViewById(R.id.searchFlight)).setText("CZ1616");
        // The flight search button, as distinct from the bag search button.
        button(searching, "查询航班").performClick();
        ListView flights = searching.findViewById(R.id.sim_list);
        waitFor(() -> flights.getAdapter() != null && flights.getAdapter().getCount() == 1);
        shadowOf(flights).performItemClick(0);

        SearchingFlightDetail flight = AppDriver.next(searching, SearchingFlightDetail.class);
        waitFor(() -> text(flight, R.id.flightD).equals("CZ1616"));
        assertEquals("2", text(flight, R.id.bagCountD));
        ViewGroup badged = (ViewGroup) flight.findViewById(R.id.deleteBadger).getParent();
        // The clickable view is the last child of the badge's parent.
        badged.getChildAt(badged.getChildCount() - 1).performClick();

        BaggageGeneralList deleted = AppDriver.next(flight, BaggageGeneralList.class);
        ListView bags = deleted.findViewById(R.id.list_view);
        waitFor(() -> bags.getAdapter().getCount() == 1);
        // Rows of the deleted list are maps, and nodeInfo holds the passenger line.
        assertEquals("旅客：王五", ((Map<?, ?>) bags.getAdapter().getItem(0)).get("nodeInfo"));
        shadowOf(bags).performItemClick(0);
        SearchingBaggageDetail detail = AppDriver.next(deleted, SearchingBaggageDetail.class);
        waitFor(() -> text(detail, R.id.bag).equals("3716110002"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The detail opened from the deleted list asks for the bag with today's date as
        // flightDate.
        assertEquals(today, backend.received("/api/basefunction/api/CommonBag/GetDepartBagDetailMsg").get(0).getRequestUrl().queryParameter("flightDate"));
    }

    @Test
    public void damagedBagJumpAsksWhichModuleWhenTheUserHasBoth() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        Searching searching = AppDriver.open(main, R.id.searching, Searching.class);
        // Result code 2 with module "broken" and a bag code is what main acts on. This user holds
        // both damaged-bag modules, so a choice dialog appears.
        searching.setResult(2, new Intent().putExtra("module", "broken").putExtra("baggage", "3716110001"));
        searching.finish();
        AppDriver.returnResult(searching, main);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("请选择破损模块类型", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Picking item 1 and confirming opens the air-service damaged list with the bag passed as
        // searchBag.
        shadowOf(dialog.getListView()).performItemClick(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrokenBaggageAirList air = AppDriver.next(main, BrokenBaggageAirList.class);
        assertEquals("3716110001", air.getIntent().getStringExtra("searchBag"));
    }

    @Test
    public void operationOffersTheModulesOfTheClaims() {
        // zx01 gets three tags and admin gets eight, each in this order.
        assertEquals(Arrays.asList("滞留行李", "中转行李", "破损行李"), tags("zx01"));
        assertEquals(Arrays.asList("滞留行李", "中转行李", "破损行李", "追加行李", "多收少收", "晚出", "优先", "速运"), tags("admin"));
    }

    private static List<String> tags(String user) {
        // Signs in as the user, then builds the operation screen directly with one outbound bag in
        // the detail extra. The tags are the flow layout's children in order.
        AppDriver.signIn(user, "123456");
        HashMap<String, String> bag = new HashMap<>();
        bag.put("baggage", "3716110001");
        bag.put("flio", "出港");
        Intent intent = new Intent().putExtra("detail", new ArrayList<>(Collections.singletonList(bag)));
        TagFlowLayout layout = Robolectric.buildActivity(SearchingBaggageOperation.class, intent).setup().get().findViewById(R.id.id_flowlayout);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) tags.add(((TextView) layout.getChildAt(i)).getText().toString());
        return tags;
    }
}
