/*
 * Drives the offline loading flow under Robolectric. Each test enters from the login screen
 * without signing in, gives the user's name in a dialog, adds and opens a flight, creates a board
 * and scans bag tags onto it, waiting on the UI after each step. The private helpers chain in that
 * order, and each returns the activity that AppDriver.next yields, so a later helper works only on
 * the screen an earlier one opened. Uploads are checked against the JSON bodies the backend
 * recorded under one path, and tearDown lets pending work settle after every test.
 */
package com.example.wholeprocess.offlineLoad;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.scan;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.Login.LoginActivity;
import com.example.wholeprocess.R;
import com.example.wholeprocess.standin.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * J04 offline loading: from the login screen without signing in, a flight and a board kept on the device, bags
 * scanned onto the board, then uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineLoadTest {
    /**
     * Path under which the backend records upload bodies; the first test reads them back to check
     * what the upload screen sent.
     */
    private static final String UPLOAD = "/api/departprocess-reconfirm/api/LoadBag/ReconfirmOffline";
    private Backend backend;

    @Before
    public void setUp() {
        // Kept so a test can read, after driving the screens, which bodies were posted to UPLOAD.
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, as JUnit does for @After methods.
        AppDriver.settle();
    }

    /**
     * Clicks the first view in the window whose text contains the label; with no match
     * found.get(0) throws IndexOutOfBoundsException and the test fails.
     */
    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE both give false, and an id missing from the layout
     * throws NullPointerException.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types into the shown dialog's field and presses its button. */
    private static void answer(int field, String value) {
        // Acts on whichever dialog was shown last, so this must come right after the action that
        // opens the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(value);
        dialog.findViewById(R.id.dialog_button).performClick();
        // The condition holds at once, so this waits no longer than waitFor's first check.
        waitFor(() -> true);
    }

    /** 离线装车 on the login screen, then the user's name. */
    private static OfflineLoadMain start() {
        LoginActivity login = AppDriver.login();
        // The offline entry is pressed on the login screen before any sign-in. The name prompt
        // that follows is answered through the latest dialog.
        click(login, "离线装车");
        OfflineLoadMain main = AppDriver.next(login, OfflineLoadMain.class);
        answer(R.id.query, "张三");
        return main;
    }

    /** Adds the flight and opens its row. */
    private static OfflineLoadManifest flight(OfflineLoadMain main, String flight) {
        main.findViewById(R.id.addFltBtn).performClick();
        answer(R.id.flight, flight);
        RecyclerView rows = main.findViewById(R.id.my_recycler_view);
        // Waits for exactly one row, so this helper suits only a list that was empty before; that
        // row is then opened as the new flight.
        waitFor(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        return AppDriver.next(main, OfflineLoadManifest.class);
    }

    private static OfflineLoadBag board(OfflineLoadManifest manifest, String board) {
        click(manifest, "新增板箱");
        answer(R.id.query, board);
        // Board creation is confirmed by its toast before the bag screen is fetched.
        waitForToast("创建成功");
        OfflineLoadBag bag = AppDriver.next(manifest, OfflineLoadBag.class);
        // The flight field filling in shows the bag screen has loaded its data.
        waitFor(() -> text(bag, R.id.flight).length() > 0);
        return bag;
    }

    private static void scanOnto(OfflineLoadBag bag, String code, int feedback) {
        scan(code);
        // Waits for the scanned code to show and for the named feedback view to become visible, so
        // each caller states the feedback it expects.
        waitFor(() -> code.equals(text(bag, R.id.baggage)) && shown(bag, feedback));
    }

    @Test
    public void bagsLoadedOfflineAreUploadedOnce() {
        OfflineLoadMain main = start();
        assertEquals("张三", text(main, R.id.userTxt));
        // A flight number without digits must raise a toast and add no row. The dialog is
        // dismissed by hand so the next answer call reaches a fresh dialog.
        main.findViewById(R.id.addFltBtn).performClick();
        answer(R.id.flight, "CA");
        waitForToast("请输入有效航班号！");
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().dismiss();

        OfflineLoadBag bag = board(flight(main, "CA1234"), "AKE1001");
        scanOnto(bag, "3991234567", R.id.feedbackCorrect);
        scanOnto(bag, "3991234568", R.id.feedbackCorrect);
        // Two distinct tags on one board give a scan count of 2.
        waitFor(() -> "2".equals(text(bag, R.id.scanCount)));

        main.findViewById(R.id.uploadBtn).performClick();
        OfflineLoadUpload upload = AppDriver.next(main, OfflineLoadUpload.class);
        // The upload screen must list both scanned bags before its own upload button is pressed.
        waitFor(() -> ((RecyclerView) upload.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount() == 2);
        upload.findViewById(R.id.uploadBtn).performClick();
        waitForToast("全部上传完毕");
        List<JsonObject> posted = backend.posted(UPLOAD);
        // Both bags must go in a single POST, not one request per bag.
        assertEquals(1, posted.size());
        JsonArray rows = posted.get(0).getAsJsonArray("offlineReconfirmData");
        assertEquals(2, rows.size());
        List<String> bags = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            bags.add(row.get("bagCode").getAsString());
            assertEquals("CA1234", row.get("flight").getAsString());
            // flightDate is expected to be the device's current date in yyyy-MM-dd form.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row.get("flightDate").getAsString());
            assertEquals("AKE1001", row.get("board").getAsString());
            assertEquals("张三", row.get("staff").getAsString());
        }
        // Sorted in natural order with a null comparator, because the order of rows in the body is
        // not asserted.
        bags.sort(null);
        assertEquals("[3991234567, 3991234568]", bags.toString());
    }

    @Test
    public void aFlightWhoseNumberBeginsAnotherFlightsIsAddedToo() {
        OfflineLoadMain main = start();
        // CA123 is a prefix of CA1234, yet each must become its own row, giving two rows in all.
        for (String flight : new String[]{"CA1234", "CA123"}) {
            main.findViewById(R.id.addFltBtn).performClick();
            answer(R.id.flight, flight);
        }
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void bagOfAnotherAirlineIsLoadedOnlyWhenForced() {
        OfflineLoadBag bag = board(flight(start(), "CA1234"), "AKE1001");
        // This tag gets error feedback, shows the force button and is not counted, so the count
        // stays 0.
        scanOnto(bag, "7841234567", R.id.feedbackError);
        assertTrue(shown(bag, R.id.forcePlace));
        assertEquals("0", text(bag, R.id.scanCount));
        // Forcing places the bag: the forced-correct feedback shows and the count rises to 1.
        bag.findViewById(R.id.forcePlace).performClick();
        waitFor(() -> shown(bag, R.id.feedbackForceCorrect) && "1".equals(text(bag, R.id.scanCount)));
    }

    @Test
    public void sameBagAgainIsOfferedBackAndOnAnotherBoardIsMoved() {
        OfflineLoadManifest manifest = flight(start(), "CA1234");
        OfflineLoadBag first = board(manifest, "AKE1001");
        scanOnto(first, "3991234567", R.id.feedbackCorrect);
        // Scanning the same tag again on the same board gives the don't-mark feedback and offers
        // placing it back. Doing so lowers the count from 1 to 0.
        scanOnto(first, "3991234567", R.id.dontMark);
        assertTrue(shown(first, R.id.placeBack));
        first.findViewById(R.id.placeBack).performClick();
        waitFor(() -> shown(first, R.id.placeBackOK) && "0".equals(text(first, R.id.scanCount)));
        // Scanned once more, so the bag sits on the first board before the move is tested.
        scanOnto(first, "3991234567", R.id.feedbackCorrect);
        // Leaves the first board screen before the second board is created.
        first.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first); // as the host does when it finishes

        OfflineLoadBag second = board(manifest, "AKE1002");
        scanOnto(second, "3991234567", R.id.feedbackCorrect);
        // On the second board the tag counts as scanned and reconfirmCount reaches 1, showing it
        // was moved from the first board.
        waitFor(() -> "1".equals(text(second, R.id.scanCount)) && "1".equals(text(second, R.id.reconfirmCount)));
    }
}
