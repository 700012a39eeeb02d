/*
 * Checks SimpleService's repeating toast on Robolectric's paused main looper, whose virtual clock
 * only moves when the test idles it. On start the toast must show a time between two
 * Calculation.getNowTime readings taken around the start, one more toast must follow after one
 * virtual second, and none after destroy.
 */
package com.example.wholeprocess.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.wholeprocess.util.Calculation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * J36 SimpleService, started by the host: toasts the time when started and every second until destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleServiceTest {
    @Test
    public void toastsTheTimeOnStartAndEverySecondUntilDestroyed() {
        String before = Calculation.getNowTime();
        ServiceController<SimpleService> service = Robolectric.buildService(SimpleService.class).create().startCommand(0, 1);
        String shown = ShadowToast.getTextOfLatestToast();
        // The times are compared as strings, which holds only while getNowTime's text sorts in
        // time order; the toast text is the failure message.
        assertTrue(shown, shown.compareTo(before) >= 0 && shown.compareTo(Calculation.getNowTime()) <= 0);
        assertEquals(1, ShadowToast.shownToastCount());

        // Advancing the virtual clock by one second runs the repeat once, so the count goes from 1
        // to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ShadowToast.shownToastCount());

        service.destroy();
        // Five more virtual seconds after destroy add no toast, so destroy stops the repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
