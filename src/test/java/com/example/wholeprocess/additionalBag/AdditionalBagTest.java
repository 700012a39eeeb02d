/*
 * Tests the extra-bag flow: AdditionalBagList opens AdditionalBagScanAdd, scanned bags are claimed
 * with the typed location, and the list shows them after resuming. A scan on the list opens
 * AdditionalBagEdit when the bag is already listed, otherwise the add screen. Screens move through
 * AppDriver.pause, next and resume in the order an Android back stack would use. Assertions read
 * the list adapter's rows and the ClaimExtraBag bodies the backend received.
 */
package com.example.wholeprocess.additionalBag;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * J35 extra bags: scanning bags with and without a message onto the extra list; a scanned bag opens its record or the add screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdditionalBagTest {
    /**
     * Bag with a message: claimed with flight CA1234 and shown with the correct feedback.
     */
    private static final String C = "1235000001";
    /**
     * Bag without a message: claimed with no flight field and shown with the no-message feedback.
     */
    private static final String D = "1235000002";
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppDriver.backend();
    }

    @After
    public void tearDown() {
        AppDriver.settle();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Collects the bagCode of every adapter row, in list order; each row item is read as a Map.
     */
    private static List<Object> bags(ListView list) {
        List<Object> bags = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) bags.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("bagCode"));
        return bags;
    }

    @Test
    public void scannedBagsWithAndWithoutMessageJoinTheExtraList() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        AdditionalBagList list = AppDriver.open(main, R.id.additionalBag, AdditionalBagList.class);
        list.findViewById(R.id.jumpAdd).performClick();
        // The list is paused before the add screen is taken, and it is resumed only after the add
        // screen finishes; that resume is when the new bags are expected to appear.
        AppDriver.pause(list);
        AdditionalBagScanAdd add = AppDriver.next(list, AdditionalBagScanAdd.class);
        // Clicking the add button before any bag is scanned only shows a toast.
        AppDriver.click(add, "追加");
        waitForToast("请先输入行李号");
        ((EditText) add.findViewById(R.id.location)).setText("A12");
        AppDriver.scan(C);
        // addCount counts the bags added on this screen: 1 after C and 2 after D.
        waitFor(() -> "1".equals(text(add, R.id.addCount)));
        assertTrue(shown(add, R.id.feedbackCorrect));
        AppDriver.scan(D);
        waitFor(() -> "2".equals(text(add, R.id.addCount)));
        // D has no message, so the no-message feedback and the editBsm field both show.
        assertTrue(shown(add, R.id.feedbackNoBsm) && shown(add, R.id.editBsm));
        add.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();
        assertTrue(add.isFinishing());
        AppDriver.resume(list);
        ListView rows = list.findViewById(R.id.sim_list);
        waitFor(() -> bags(rows).containsAll(Arrays.asList(C, D)));
        int c = bags(rows).indexOf(C);
        // C's row shows flight and date, and joined with a space they read CA1234 followed by
        // today's MM-dd.
        assertEquals("CA1234 " + new SimpleDateFormat("MM-dd").format(new Date()), AppDriver.column(list, R.id.sim_list, "flight").get(c)
                + " " + AppDriver.column(list, R.id.sim_list, "date").get(c));

        List<JsonObject> claims = backend.posted("/api/specificprocess/api/Extra/ClaimExtraBag");
        // Claims are posted in scan order. C's carries flight CA1234 and loc A12; D's carries only
        // the bag code and loc A12.
        assertEquals(Arrays.asList(C + " CA1234 A12", D + " A12"), Arrays.asList(
                claims.get(0).get("bagCode").getAsString() + " " + claims.get(0).get("flight").getAsString() + " " + claims.get(0).get("loc").getAsString(),
                claims.get(1).get("bagCode").getAsString() + " " + claims.get(1).get("loc").getAsString()));
        assertFalse(claims.get(1).has("flight"));
    }

    @Test
    public void aScannedBagOpensItsRecordWhenListedElseTheAddScreen() {
        MainActivity main = AppDriver.signIn("admin", "123456");
        AdditionalBagList list = AppDriver.open(main, R.id.additionalBag, AdditionalBagList.class);
        // 1235000003 is already on the list, so scanning it opens the edit screen for that record.
        AppDriver.scan("1235000003");
        AppDriver.pause(list);
        AdditionalBagEdit edit = AppDriver.next(list, AdditionalBagEdit.class);
        assertEquals("1235000003", text(edit, R.id.baggage));
        edit.getSupportActionBar().getCustomView().findViewById(R.id.back_arrow).performClick();
        AppDriver.resume(list);
        // 1235000004 is not listed, so the scan opens the add screen with the bag number filled
        // in.
        AppDriver.scan("1235000004");
        AdditionalBagScanAdd add = AppDriver.next(list, AdditionalBagScanAdd.class);
        assertEquals("1235000004", text(add, R.id.bag));
    }
}
