/*
 * Starts the scan demo screens directly with Robolectric under different manufacturer values. The
 * tests check what each screen shows for optical scans, RFID tag reads and serial-port reader
 * frames. Scanners and readers keep static state, so tearDown resets the Build shadow,
 * ScanManager, the reader connection and the default helper's observers after every test. frame
 * builds the reader replies that the third test feeds into the serial port.
 */
package com.example.wholeprocess.extraction;

import static com.example.wholeprocess.AppDriver.text;
import static com.example.wholeprocess.AppDriver.waitFor;
import static com.example.wholeprocess.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.device.ScanManager;
import android.os.Looper;
import android.widget.TextView;

import com.example.wholeprocess.AppDriver;
import com.example.wholeprocess.R;
import com.nativec.tools.SerialPort;
import com.rfid.RFIDReaderHelper;
import com.rfid.ReaderConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * J36 the scan demo (extraction_scan), started by the host: UR optical and RFID, QX RFID over the serial port.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanDemoTest {
    @After
    public void tearDown() {
        AppDriver.settle();
        // Static state outlives the activity: the manufacturer, the scan manager, the reader
        // connection and observers on the shared default helper must be cleared, or the next test
        // sees them.
        ShadowBuild.reset();
        ScanManager.reset();
        new ReaderConnector().disConnect(null);
        RFIDReaderHelper.getDefaultHelper().deleteObservers();
    }

    @Test
    public void urScannerShowsTheBagNumberAndRefusesOtherCodes() {
        ShadowBuild.setManufacturer("UROVO");
        extraction_scan screen = Robolectric.buildActivity(extraction_scan.class).setup().get();
        screen.findViewById(R.id.my_scan_open).performClick();
        assertEquals("开启", text(screen, R.id.scanner_state));
        // Pressing open starts decoding; one good read fills the result and sets the state label
        // back to closed, and a code that isn't a bag number then only gets the invalid-content
        // toast.
        assertTrue(ScanManager.isDecoding());
        AppDriver.scan("3784123456");
        assertEquals("3784123456", text(screen, R.id.my_scan_result));
        assertEquals("关闭", text(screen, R.id.scanner_state));
        AppDriver.scan("HELLO");
        waitForToast("扫描内容无效");
    }

    @Test
    public void urRfidShowsTheTagsBagNumberAndLetsOneOfSeveralTagsBeChosen() {
        ShadowBuild.setManufacturer("UROVO");
        extraction_scan screen = Robolectric.buildActivity(extraction_scan.class).setup().get();
        // The switch puts the screen in RFID mode; the open button then reads as a stop button
        // until a read completes.
        screen.findViewById(R.id.my_scan_switch).performClick();
        assertEquals("RFID", text(screen, R.id.scanner_mode));
        screen.findViewById(R.id.my_scan_open).performClick();
        assertEquals("停止扫描", text(screen, R.id.my_scan_open));
        // The same tag read twice counts as one tag, so its number shows with no choice dialog;
        // two different tags bring up the choice dialog below.
        AppDriver.readTags("0C21053784123456", "0C21053784123456");
        waitFor(() -> "3784123456".equals(text(screen, R.id.my_scan_result)));
        assertEquals("开始扫描", text(screen, R.id.my_scan_open));

        screen.findViewById(R.id.my_scan_open).performClick();
        AppDriver.readTags("0C21053784123456", "0C21053784270036");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("检测到多个标签，请选择：", shadowOf(dialog).getTitle().toString());
        // The dialog's item order is not relied on; the test picks whichever position holds the
        // wanted number.
        int i = "3784270036".equals(dialog.getListView().getAdapter().getItem(0)) ? 0 : 1;
        shadowOf(dialog).clickOnItem(i);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "3784270036".equals(text(screen, R.id.my_scan_result)));
    }

    @Test
    public void qxRfidShowsTheTagReadOverTheSerialPort() {
        ShadowBuild.setManufacturer("QX");
        extraction_scan screen = Robolectric.buildActivity(extraction_scan.class).setup().get();
        screen.findViewById(R.id.my_scan_switch).performClick();
        // Switching to RFID opens the serial port, and getLastOpened returns it so the test can
        // feed bytes in and read what the screen wrote.
        SerialPort port = SerialPort.getLastOpened();
        port.feed(frame(0x77, 20));
        screen.findViewById(R.id.my_scan_open).performClick();
        byte[] written = port.takeWritten();
        // The open press must write a frame whose byte fourth from the end equals the command of
        // the reply fed next.
        assertEquals((byte) 0x89, written[written.length - 4]);
        port.feed(frame(0x89, 0, 0x0C, 0x21, 0x05, 0x37, 0x84, 0x12, 0x34, 0x56));
        waitFor(() -> {
            // Each poll advances the main looper's clock by one second, so main-thread work posted
            // with a delay can run before the result is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "3784123456".equals(text(screen, R.id.my_scan_result));
        });
        assertEquals("关闭", text(screen, R.id.scanner_state));
    }

    @Test
    public void subPageOfTheScannerClassRefusesAScanWithin3s() {
        ShadowBuild.setManufacturer("UROVO");
        ExtractionScanByClass main = Robolectric.buildActivity(ExtractionScanByClass.class).setup().get();
        AppDriver.scan("3784123456");
        assertEquals("3784123456", text(main, R.id.my_scan_result));
        AppDriver.click(main, "进入子页");
        ExtractionScanByClassSub sub = AppDriver.next(main, ExtractionScanByClassSub.class);
        // The second scan comes within three seconds of the first and is refused, leaving the
        // first number shown; after the looper idles three seconds, the same code is accepted.
        AppDriver.scan("3784270036");
        AppDriver.scan("3784123456");
        assertEquals("3784270036", text(sub, R.id.my_scan_result));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppDriver.scan("3784123456");
        assertEquals("3784123456", text(sub, R.id.my_scan_result));
    }

    /** A reader response frame (ReaderBase): A0 len FF cmd data check. */
    static byte[] frame(int cmd, int... data) {
        // Frame size is the data plus five bytes; the length byte counts every byte after it, i.e.
        // data plus three. The checksum is the negated byte sum, so all bytes total zero modulo
        // 256: frame(0x77, 20) is A0 04 FF 77 14 D2, whose signed sum -96+4-1+119+20 = 46 is
        // cancelled by D2 (-46).
        byte[] f = new byte[data.length + 5];
        f[0] = (byte) 0xA0;
        f[1] = (byte) (data.length + 3);
        f[2] = (byte) 0xFF;
        f[3] = (byte) cmd;
        for (int i = 0; i < data.length; i++) f[4 + i] = (byte) data[i];
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) -sum;
        return f;
    }
}
