/*
 * Exercises two test pages the host starts. On UhfTest the test toggles reading, feeds tags
 * through AppDriver.readTags, checks the raw EPC text and the thread that relabels the button, and
 * sets then reads back the power. On SocketDebug it queries once, then advances the paused
 * looper's virtual clock to check the 20-second poll and that stopping it ends the requests.
 * tearDown disconnects the reader and removes the helper's observers so no later test gets this
 * screen's callbacks.
 */
package com.example.wholeprocess.test;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.click;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.R;
import com.example.wholeprocess.standin.Backend;
import com.rfid.RFIDReaderHelper;
import com.rfid.ReaderConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * J36 the test pages the host starts: UhfTest (UR UHF reader) and SocketDebug (polling the statistics route).
 */
@RunWith(RobolectricTestRunner.class)
public class TestPagesTest {
    /**
     * The route each SocketDebug query and poll calls.
     */
    private static final String STATISTICS = "/api/basefunction/api/CommonFlight/GetManyDepartFlightBagCountStatistics";

    @After
    public void tearDown() {
        AppDriver.settle();
        new ReaderConnector().disConnect(null);
        RFIDReaderHelper.getDefaultHelper().deleteObservers();
    }

    private static void idleFor(long seconds) {
        // Advances the main looper's virtual clock; delayed posts and timers run only when this
        // passes their time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void uhfTestShowsTheRawEpcAndSetsAndReadsThePower() {
        UhfTest screen = Robolectric.buildActivity(UhfTest.class).setup().get();
        // Records the thread of each label change; both must be the main looper thread, so the
        // reader callback has to switch to the UI thread before setting the text.
        List<Thread> labelledOn = new ArrayList<>();
        ((TextView) screen.findViewById(R.id.startstop)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { labelledOn.add(Thread.currentThread()); }
        });
        screen.findViewById(R.id.startstop).performClick();
        // The label switches to 关闭读取 right away on the click.
        assertEquals("关闭读取", text(screen, R.id.startstop));
        idleFor(1);
        // Two identical tags are fed; the text then equals the EPC exactly, and reading has
        // stopped by itself, so the label is back to 开始读取.
        AppDriver.readTags("0C21053784123456", "0C21053784123456");
        idleFor(1);
        assertEquals("0C21053784123456", text(screen, R.id.uhf_test_text));
        assertEquals("开始读取", text(screen, R.id.startstop));
        assertEquals(Collections.nCopies(2, Looper.getMainLooper().getThread()), labelledOn);

        EditText power = screen.findViewById(R.id.power);
        // The power is set to 25 and the field cleared, so 25 can come back only from the read.
        power.setText("25");
        click(screen, "设置功率");
        power.setText("");
        click(screen, "读取功率");
        idleFor(1);
        assertEquals("25", power.getText().toString());
    }

    @Test
    public void socketDebugQueriesOnceThenPollsEvery20sUntilStopped() throws InterruptedException {
        Backend backend = AppDriver.backend();
        AppDriver.signIn("admin", "123456");
        SocketDebug screen = Robolectric.buildActivity(SocketDebug.class).setup().get();
        click(screen, "查询一次");
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The query adds a second view to the content root, visible right after the click while
        // the answer is awaited.
        assertEquals(2, content.getChildCount());
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
        waitForToast("成功");
        assertEquals("1", text(screen, R.id.countAjax));
        // The request carries the fixed flightDate the test expects and a Bearer token from the
        // sign-in.
        RecordedRequest request = backend.received(STATISTICS).get(0);
        assertEquals("2021-12-10", request.getRequestUrl().queryParameter("flightDate"));
        assertTrue(request.getHeader("Authorization").startsWith("Bearer "));

        // After 20 virtual seconds the poll has ticked once (count "1") and a second answer
        // arrives (countAjax "2").
        idleFor(20);
        assertEquals("1", text(screen, R.id.count));
        waitFor(() -> "2".equals(text(screen, R.id.countAjax)));

        click(screen, "停止轮询");
        // After stopping, 40 virtual seconds pass, a short real sleep gives any request already
        // started time to finish, and a final idle delivers it; both counts must stay at 2.
        idleFor(40);
        Thread.sleep(300);
        idleFor(1);
        assertEquals("2", text(screen, R.id.countAjax));
        assertEquals(2, backend.received(STATISTICS).size());
    }
}
