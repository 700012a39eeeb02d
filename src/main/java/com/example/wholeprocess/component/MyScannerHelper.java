/*
 * Lets a scanner page read either barcodes or UHF RFID tags on two handheld device families,
 * picked by the string DeviceDiffer.checkDevice returns. Every result goes to the abstract
 * scanAnalysis. The page sets up its buttons and action bar through initView and forwards
 * lifecycle and key events to this class. workingMode then decides which hardware is opened on
 * resume, released on pause and swapped by the mode button. Optical results arrive as broadcasts
 * to one receiver, and RFID results come from reader callbacks or a one-second polling loop. All
 * of them pass through deliver, which drops them while the scanner is hidden, and setWorking keeps
 * the running flag in step with the button text and state label.
 */
package com.example.wholeprocess.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.reader.base.PreferenceUtil;
import com.example.wholeprocess.reader.base.ReaderBase;
import com.example.wholeprocess.reader.helper.InventoryBuffer;
import com.example.wholeprocess.reader.helper.ReaderHelper;
import com.example.wholeprocess.reader.tools.Beeper;
import com.example.wholeprocess.util.DeviceDiffer;
import com.example.wholeprocess.util.OtgUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.module.interaction.ModuleConnector;
import com.nativec.tools.ModuleManager;
import com.nativec.tools.SerialPort;
import com.rfid.RFIDReaderHelper;
import com.rfid.ReaderConnector;
import com.rfid.rxobserver.RXObserver;
import com.rfid.rxobserver.ReaderSetting;
import com.rfid.rxobserver.bean.RXInventoryTag;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 扫描页面公用的扫描组件（按 extraction_scan 的设备处理抽出）：
 * UR（优博讯）光学走 ScanManager + ACTION_DECODE_DATA 广播，QX 光学走 com.yunlian 扫描服务广播，
 * 切换按钮在光学与 RFID(UHF) 之间切换；结果交给 scanAnalysis(内容, "scan" / "uhf" / "analysed")。
 * 页面在 onResume/onPause/dispatchKeyEvent 里调用 addToOnResume/addToOnPause/addToDispatchKeyEvent。
 */
public abstract class MyScannerHelper {

    /** 软键盘是否弹出：弹出时返回键只收键盘，不返回上一页 */
    public boolean keyboardShowUp = false;

    /**
     * Used as the context for receivers, broadcasts, dialogs, toasts and the vibrator service.
     */
    private final Activity activity;
    /**
     * Device family read once in the constructor; only "UR" and "QX" get hardware handling, and
     * any other value only listens for scan broadcasts in optical mode and does nothing in RFID
     * mode.
     */
    private final String device;
    /**
     * Main-thread handler: UR reader callbacks post their UI work here, and the QX inventory loop
     * and result check are scheduled on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Button cScan = null;
    private Button cEnable = null;
    private TextView actionBarTitle = null;
    private TextView scannerMode = null;
    private TextView scannerState = null;
    private String title = "";
    private String startTxt = "开始扫描";
    private String endTxt = "停止扫描";

    /**
     * Starts in optical mode; the same string is shown as the mode label in the action bar.
     */
    private String workingMode = MODE_SCAN;
    /**
     * Set false by hideScanner, after which deliver discards results and the scan key is ignored.
     */
    private boolean scannerShown = true;
    /**
     * True while a decode or inventory runs; the button and scan key choose start or stop from it,
     * so it is changed only through setWorking.
     */
    private boolean working = false;
    /**
     * Set on the first ACTION_DOWN of the scan key so auto-repeated down events do not start
     * reading again before the ACTION_UP.
     */
    private boolean flagKeyDown = false;
    /**
     * Lets registerScanReceiver register at most once and unregisterScanReceiver call unregister
     * only while registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Extra name read for the barcode string; registerScanReceiver may replace it with the name
     * configured in the UR scan head.
     */
    private String barcodeStringTag = BARCODE_STRING_TAG;

    // UR 光学
    private ScanManager mScanManager = null;
    // UR UHF
    private ModuleConnector connector;
    private RFIDReaderHelper mReaderHelper;
    private ReaderSetting m_curReaderSetting;
    /**
     * Whether mObserver is registered with mReaderHelper, so uninstallUHF unregisters only what
     * installUHF registered.
     */
    private boolean registedFlag = false;
    /**
     * While true, the end of each inventory round starts the next round; cleared by a stop or when
     * the tag count limit is reached.
     */
    private boolean inventory = false;
    /**
     * Makes the output power check in onExeCMDStatus run only once.
     */
    private boolean m_checkPowerReady = false;
    /**
     * Tag reports counted in the current UR inventory, compared against MAX_COUNT.
     */
    private int mCount = 0;
    /**
     * EPCs from the current UR inventory; a tag reported many times appears once in the result.
     */
    private final HashSet<String> detactedData = new HashSet<>();
    // QX UHF
    private ReaderHelper qxReaderHelper;
    private ReaderBase qxReader;
    private com.example.wholeprocess.reader.helper.ReaderSetting qx_curReaderSetting;
    private InventoryBuffer qx_curInventoryBuffer;
    /**
     * QX counterpart of m_checkPowerReady, used by qxRecv.
     */
    private boolean qx_checkPowerReady = false;
    private LocalBroadcastManager lbm;
    private SerialPort qxSerialPort;

    public MyScannerHelper(Activity activity, Window window) {
        this.activity = activity;
        // Keeps the screen on for this page; no hardware is opened here, addToOnResume does that.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        device = DeviceDiffer.checkDevice();
    }

    /**
     * 扫描/读取到内容
     * @param code 内容
     * @param route "scan" 光学扫描，"uhf" RFID 读取，"analysed" 多标签中选出的已解析内容
     */
    public abstract void scanAnalysis(String code, String route);

    /**
     * 标题栏返回箭头（及未弹出键盘时的返回键）
     */
    public abstract void actionBarBack();

    // ------------------------------ 页面调用 ------------------------------

    public MyScannerHelper initView(Button cScan, Button cEnable, ActionBar actionBar, String title) {
        // Stores the views and wires the scan button, the mode button and the back arrow; each may
        // be null and is then skipped. Returns this so the call can be chained after construction.
        this.cScan = cScan;
        this.cEnable = cEnable;
        this.title = title;
        if (cScan != null) {
            cScan.setText(startTxt);
            cScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanButtonPressed();
                }
            });
        }
        if (cEnable != null) {
            cEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMode();
                }
            });
        }
        if (actionBar != null) {
            // Replaces the action bar contents with a custom layout holding the back arrow, title,
            // mode label and state label; switchMode and setWorking update the last two later.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_scanner_state);
            View ab = actionBar.getCustomView();
            Button back = (Button) ab.findViewById(R.id.back_arrow);
            actionBarTitle = (TextView) ab.findViewById(R.id.action_bar_title);
            scannerMode = (TextView) ab.findViewById(R.id.scanner_mode);
            scannerState = (TextView) ab.findViewById(R.id.scanner_state);
            actionBarTitle.setText(title);
            scannerMode.setText(workingMode);
            scannerState.setText(STATE_OFF);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBarBack();
                }
            });
        } else {
            Log.e("actionbar", "is null");
        }
        return this;
    }

    /**
     * 扫描按钮的文字，在 initView 之前调用；null 表示用默认文字
     */
    public void initButtonText(String startText, String endText) {
        // A null argument keeps the current text. The button text changes at once only if initView
        // already stored the button; otherwise initView applies the stored text.
        if (startText != null) {
            startTxt = startText;
        }
        if (endText != null) {
            endTxt = endText;
        }
        if (cScan != null) {
            cScan.setText(startTxt);
        }
    }

    public void changeActionBarTitle(String title) {
        // Stored even before initView so getActionBarTitle returns it; the visible label changes
        // only once it exists.
        this.title = title;
        if (actionBarTitle != null) {
            actionBarTitle.setText(title);
        }
    }

    public String getActionBarTitle() {
        return title;
    }

    /**
     * 显示扫描按钮并接收扫描结果
     * @param vibration 是否振动提示
     */
    public void showScanner(Boolean vibration) {
        // Only makes results deliverable again and shows the buttons; it starts no reading. A null
        // vibration counts as false, and a SecurityException from the vibrator is logged and
        // ignored.
        scannerShown = true;
        if (cScan != null) cScan.setVisibility(View.VISIBLE);
        if (cEnable != null) cEnable.setVisibility(View.VISIBLE);
        if (vibration != null && vibration) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            try {
                if (vibrator != null) vibrator.vibrate(200);
            } catch (SecurityException e) {
                Log.e(TAG1, "vibrate: " + e.getMessage());
            }
        }
    }

    /**
     * 隐藏扫描按钮，停止扫描，之后的扫描结果不再处理
     */
    public void hideScanner() {
        // Stops first, so any running decode or inventory ends before results start being dropped.
        stopScanning();
        scannerShown = false;
        if (cScan != null) cScan.setVisibility(View.GONE);
        if (cEnable != null) cEnable.setVisibility(View.GONE);
    }

    public void addToOnResume() {
        // Opens only the hardware of the current mode, so a page paused in RFID mode resumes in
        // RFID mode. For QX in RFID mode the receiver gets no result action, so only the handset
        // key broadcast reaches it.
        if (MODE_SCAN.equals(workingMode)) {
            switch (device) {
                case "UR":
                    initScan();
                    registerScanReceiver(true);
                    break;
                case "QX":
                    StartScannerService();
                    registerScanReceiver(true);
                    break;
                default:
                    // 其它设备：只收扫描结果广播
                    registerScanReceiver(true);
                    break;
            }
        } else {
            switch (device) {
                case "UR":
                    installUHF();
                    break;
                case "QX":
                    StartScannerService();
                    registerScanReceiver(false);
                    installqxUHF();
                    break;
            }
        }
        // Resumes in the idle state, whatever was running before the pause.
        setWorking(false);
    }

    public void addToOnPause() {
        // Mirrors addToOnResume for the same mode and device so each resource opened there is
        // released; on UR the receiver is removed before the scan head is closed.
        if (MODE_SCAN.equals(workingMode)) {
            switch (device) {
                case "UR":
                    unregisterScanReceiver();
                    closeScanner();
                    break;
                case "QX":
                    StopScannerService();
                    unregisterScanReceiver();
                    break;
                default:
                    unregisterScanReceiver();
                    break;
            }
        } else {
            switch (device) {
                case "UR":
                    uninstallUHF();
                    break;
                case "QX":
                    StopScannerService();
                    unregisterScanReceiver();
                    uninstallqxUHF();
                    break;
            }
        }
    }

    /**
     * 手咪扫描键（523）与返回键
     */
    public void addToDispatchKeyEvent(KeyEvent event) {
        // Back acts on key release only, and never while the soft keyboard is up so the keyboard
        // can take it; both down and up events of back end here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && !keyboardShowUp) {
                actionBarBack();
            }
            return;
        }
        // Other keys, and the scan key while the scanner is hidden, are left alone.
        if (event.getKeyCode() != KEY_SCAN || !scannerShown) {
            return;
        }
        if (MODE_SCAN.equals(workingMode)) {
            // UR：按下扫描键由扫描头自己解码，这里只更新状态；松开时停止解码
            if (!"UR".equals(device)) {
                return;
            }
            // Release stops decoding and clears the flag so the next press is seen.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                flagKeyDown = false;
                stopDecode();
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && !flagKeyDown) {
                flagKeyDown = true;
                setWorking(true);
            }
        } else {
            // In RFID mode the key is hold-to-read: the first down starts inventory if idle, and
            // release stops it if still running. Example: down, repeated downs, then up gives one
            // start and one stop.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (working) uhfStartStop(false);
                flagKeyDown = false;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && !flagKeyDown) {
                if (!working) uhfStartStop(true);
                flagKeyDown = true;
            }
        }
    }

    // ------------------------------ 按钮 ------------------------------

    private void scanButtonPressed() {
        // In optical mode only UR and QX have a start action, so on other devices the button does
        // nothing while idle; when working, it stops whatever runs.
        if (MODE_SCAN.equals(workingMode)) {
            if (!working) {
                switch (device) {
                    case "UR":
                        startDecode();
                        break;
                    case "QX":
                        ScanStart();
                        break;
                }
            } else {
                stopScanning();
            }
        } else {
            // In RFID mode the button toggles: idle starts inventory, working stops it.
            uhfStartStop(!working);
        }
    }

    private void switchMode() {
        // Releases the hardware of the current mode and opens that of the other, then flips
        // workingMode and the button background to match.
        if (MODE_UHF.equals(workingMode)) {
            if (cEnable != null) cEnable.setBackgroundResource(R.drawable.btn_switch_scan_selector);
            switch (device) {
                case "UR":
                    // 光学与 UHF 互斥
                    uninstallUHF();
                    initScan();
                    registerScanReceiver(true);
                    break;
                case "QX":
                    StartScannerService();
                    // Unregisters first because registerScanReceiver returns early when already
                    // registered; otherwise the receiver would keep the RFID-mode filter without
                    // the result action.
                    unregisterScanReceiver();
                    registerScanReceiver(true);
                    uninstallqxUHF();
                    break;
            }
            workingMode = MODE_SCAN;
        } else {
            if (cEnable != null) cEnable.setBackgroundResource(R.drawable.btn_switch_uhf_selector);
            switch (device) {
                case "UR":
                    unregisterScanReceiver();
                    closeScanner();
                    installUHF();
                    break;
                case "QX":
                    // Registered again without the result action, so in RFID mode only the handset
                    // key broadcast reaches scanButtonPressed.
                    unregisterScanReceiver();
                    registerScanReceiver(false);
                    installqxUHF();
                    break;
            }
            workingMode = MODE_UHF;
        }
        if (scannerMode != null) scannerMode.setText(workingMode);
        // Every switch ends in the idle state.
        setWorking(false);
    }

    private void stopScanning() {
        // In RFID mode the reader is told to stop only when running, but setWorking(false) runs in
        // every case so the UI shows idle even if nothing had started.
        if (MODE_SCAN.equals(workingMode)) {
            switch (device) {
                case "UR":
                    stopDecode();
                    break;
                case "QX":
                    ScanStop();
                    break;
            }
        } else if (working) {
            uhfStartStop(false);
        }
        setWorking(false);
    }

    private void setWorking(boolean working) {
        // The one place that keeps the flag, the scan button text and the state label in step.
        this.working = working;
        if (cScan != null) cScan.setText(working ? endTxt : startTxt);
        if (scannerState != null) scannerState.setText(working ? STATE_ON : STATE_OFF);
    }

    private void deliver(String code, String route) {
        // Results from every route pass here; while hidden, or when null, they are dropped
        // silently.
        if (!scannerShown || code == null) {
            return;
        }
        scanAnalysis(code, route);
    }

    // ------------------------------ 扫描结果广播 ------------------------------

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // One receiver serves the QX result, the QX handset key and the UR decode action,
            // because registerScanReceiver may put all of them in one filter.
            if (ACTION_QX_RESULT.equals(action)) {
                // The result extra is read as any object and turned into text; a missing extra
                // gives null, which deliver drops.
                Object result = intent.getExtras() != null ? intent.getExtras().get("result") : null;
                setWorking(false);
                deliver(result != null ? result.toString() : null, ROUTE_SCAN);
            } else if (ACTION_QX_KEY_DOWN.equals(action)) {
                // The handset key acts like a press of the scan button, starting or stopping by
                // the current mode and working flag.
                if (scannerShown) scanButtonPressed();
            } else {
                // UR 解码广播
                String code = intent.getStringExtra(barcodeStringTag);
                // Falls back to the raw byte array when no string extra exists, taking at most the
                // reported length. Example: a 12-byte array with a length extra of 20 gives 12
                // characters; with no length extra the whole array is used.
                if (code == null) {
                    byte[] barcode = intent.getByteArrayExtra(DECODE_DATA_TAG);
                    if (barcode != null) {
                        int len = intent.getIntExtra(BARCODE_LENGTH_TAG, barcode.length);
                        code = new String(barcode, 0, Math.min(len, barcode.length));
                    }
                }
                // On UR the decode is stopped once a result arrives, and the idle state is set
                // before the page sees the result.
                if ("UR".equals(device)) stopDecode();
                setWorking(false);
                deliver(code, ROUTE_SCAN);
            }
        }
    };

    /**
     * @param withResult 是否接收光学扫描结果（QX 的 RFID 模式只收按键广播）
     */
    private void registerScanReceiver(boolean withResult) {
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        // Every device except QX listens for the decode action, and every device except UR listens
        // for the QX actions, so an unrecognised device gets both.
        if (!"QX".equals(device)) {
            String action = ACTION_DECODE;
            barcodeStringTag = BARCODE_STRING_TAG;
            if (mScanManager != null) {
                // 扫描头设置的广播 action 名与条码字符串 extra 名
                String[] valueBuf = mScanManager.getParameterString(new int[]{200000, 200002});
                // The scanner's names are used only when initScan created mScanManager; a null or
                // empty value keeps the default.
                if (valueBuf != null && valueBuf[0] != null && !valueBuf[0].equals("")) {
                    action = valueBuf[0];
                }
                if (valueBuf != null && valueBuf.length > 1 && valueBuf[1] != null && !valueBuf[1].equals("")) {
                    barcodeStringTag = valueBuf[1];
                }
            }
            filter.addAction(action);
        }
        if (!"UR".equals(device)) {
            if (withResult) filter.addAction(ACTION_QX_RESULT);
            filter.addAction(ACTION_QX_KEY_DOWN);
        }
        activity.registerReceiver(scanReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterScanReceiver() {
        if (receiverRegistered) {
            activity.unregisterReceiver(scanReceiver);
            receiverRegistered = false;
        }
    }

    // ------------------------------ UR 光学 ------------------------------

    private void initScan() {
        // Creates a new ScanManager on every call and opens the scan head only when it reports
        // off. A failed open shows a dialog, but the setup below still runs: all symbologies on,
        // output mode 0 and continuous triggering, each changed only when different.
        mScanManager = new ScanManager();
        boolean state = mScanManager.getScannerState();
        Log.i(TAG1, "powerOn:" + state);
        if (!state) {
            boolean openSuccess = mScanManager.openScanner();
            Log.i(TAG1, "openScanner:" + openSuccess);
            if (!openSuccess) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("光学扫描头无法打开！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
        mScanManager.enableAllSymbologies(true);
        if (mScanManager.getOutputMode() != 0) {
            mScanManager.switchOutputMode(0);
        }
        if (mScanManager.getTriggerMode() != Triggering.CONTINUOUS) {
            mScanManager.setTriggerMode(Triggering.CONTINUOUS);
        }
    }

    private void closeScanner() {
        // Decoding stops before the scan head closes; nothing happens if initScan never ran.
        if (mScanManager != null) {
            mScanManager.stopDecode();
            mScanManager.closeScanner();
        }
    }

    private void startDecode() {
        // Working is set only when a ScanManager exists, so a press before initScan leaves the UI
        // idle.
        if (mScanManager != null) {
            mScanManager.startDecode();
            setWorking(true);
        }
    }

    private void stopDecode() {
        if (mScanManager != null) {
            mScanManager.stopDecode();
            setWorking(false);
        }
    }

    // ------------------------------ QX 光学（扫描服务） ------------------------------

    private void StartScannerService() {
        // Asks the QX scanner service to start through a broadcast with its options as string
        // extras; no reply is awaited.
        Intent intent = new Intent("com.yunlian.start.scanner.service");
        intent.putExtra("continuous", "no");
        intent.putExtra("slient", "yes");
        intent.putExtra("poc_key", "enable");
        intent.putExtra("ptt_key", "enable");
        activity.sendBroadcast(intent);
    }

    private void StopScannerService() {
        activity.sendBroadcast(new Intent("com.yunlian.stop.scanner.service"));
    }

    private void ScanStart() {
        // Only begins the service scan; the result comes back as the QX result broadcast, whose
        // handler clears working.
        activity.sendBroadcast(new Intent("com.yunlian.scan.begin"));
        setWorking(true);
    }

    private void ScanStop() {
        activity.sendBroadcast(new Intent("com.yunlian.scan.end"));
        setWorking(false);
    }

    // ------------------------------ UHF ------------------------------

    private void uhfStartStop(boolean enable) {
        // Routes to the UR or QX reader; on other devices nothing happens.
        switch (device) {
            case "UR":
                startStop(enable);
                break;
            case "QX":
                qxStartStop(enable);
                break;
        }
    }

    /**
     * 多个标签时让用户选一个，结果按 "analysed" 交出
     */
    private void showMultiUHF(List<String> epcs) {
        // Each EPC passes through ScanAnalysis.analyseUHF, and only accepted ones become choices;
        // if none pass, a toast is shown and nothing is delivered.
        final List<String> results = new ArrayList<>();
        for (String epc : epcs) {
            ScanResult rst = ScanAnalysis.analyseUHF(epc);
            if (rst.getCode()) {
                results.add(rst.getScanDetail().getResult());
            }
        }
        if (results.size() == 0) {
            Toast.makeText(activity, "扫描内容无效", Toast.LENGTH_SHORT).show();
            return;
        }
        final String[] items = results.toArray(new String[0]);
        // Held in an array so the listener can change it; it starts at 0 to match the preselected
        // first item, so confirming without touching the list delivers the first result.
        final int[] checkedItem = {0};
        new AlertDialog.Builder(activity)
                .setTitle("检测到多个标签，请选择：")
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkedItem[0] = which;
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The chosen text is delivered with the analysed route, telling the page
                        // it was already parsed.
                        deliver(items[checkedItem[0]], ROUTE_ANALYSED);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    // UR UHF：读写器回调在读写器线程
    private final RXObserver mObserver = new RXObserver() {
        @Override
        protected void onInventoryTag(RXInventoryTag tag) {
            // With MAX_COUNT 1, the first report raises mCount from 0 to 1. The second finds
            // mCount at 1, waits 300 ms and clears inventory, so the round in progress becomes the
            // last one.
            Log.e(TAG2, "onInventoryTag: " + tag.strEPC);
            detactedData.add(tag.strEPC);
            if (mCount >= MAX_COUNT) {
                SystemClock.sleep(300);
                inventory = false;
            } else {
                mCount++;
            }
        }

        @Override
        protected void onInventoryTagEnd(RXInventoryTag.RXInventoryTagEnd tagEnd) {
            // While inventory is still set, the next round starts at once, so reading goes on
            // until a stop or the count limit; return skips result handling.
            if (inventory) {
                mReaderHelper.realTimeInventory(m_curReaderSetting.btReadId, (byte) 0x01);
                return;
            }
            // A copy is taken on the reader thread so the posted code sees a fixed list. On the
            // main thread one tag is delivered as uhf and several open the choice dialog. With
            // none, nothing is delivered but the state still returns to idle.
            final List<String> tags = new ArrayList<>(detactedData);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setWorking(false);
                    if (tags.size() == 1) {
                        deliver(tags.get(0), ROUTE_UHF);
                    } else if (tags.size() > 1) {
                        showMultiUHF(tags);
                    }
                }
            });
        }

        @Override
        protected void onExeCMDStatus(final byte cmd, byte status) {
            // Status arrives on the reader thread and is posted to the main thread. For command
            // 119 or 118, on the first such status only, the power is set to 20 when the cached
            // first power byte holds another value, and the cache is updated to match.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if ((cmd == 119 || cmd == 118) && !m_checkPowerReady) {
                        if ((m_curReaderSetting.btAryOutputPower[0] & 0xff) != 20) {
                            mReaderHelper.setOutputPower(m_curReaderSetting.btReadId, (byte) 20);
                            m_curReaderSetting.btAryOutputPower = new byte[]{(byte) 20};
                        }
                        m_checkPowerReady = true;
                    }
                }
            });
        }
    };

    private void installUHF() {
        // Enables the GPIO line, waits 150 ms and connects the serial port. Only if that succeeds
        // does it register mObserver and, after a one-second wait, request the output power, whose
        // reply reaches onExeCMDStatus. The sleeps block the calling thread. A SecurityException
        // shows a permission toast, and any other exception is logged and shown as an unknown
        // failure.
        try {
            OtgUtils.set53CGPIOEnabled(true);
            SystemClock.sleep(150);
            connector = new ReaderConnector();
            if (connector.connectCom("/dev/ttyHSL0", 115200, activity)) {
                mReaderHelper = RFIDReaderHelper.getDefaultHelper();
                m_curReaderSetting = ReaderSetting.newInstance();
                mReaderHelper.registerObserver(mObserver);
                registedFlag = true;
                SystemClock.sleep(1000);
                mReaderHelper.getOutputPower(m_curReaderSetting.btReadId); // 获取UHF功率
            }
        } catch (SecurityException e) {
            Toast.makeText(activity, "该串口号没有读写权限", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG2, "installUHF", e);
            Toast.makeText(activity, "打开失败，未知错误", Toast.LENGTH_LONG).show();
        }
    }

    private void uninstallUHF() {
        // Unregisters only what installUHF registered, and disconnects and disables the GPIO line
        // only while still connected, so a second call or a call after a failed install does no
        // further work.
        if (registedFlag) {
            mReaderHelper.unRegisterObserver(mObserver);
            registedFlag = false;
        }
        if (connector != null && connector.isConnected()) {
            connector.disConnect(activity);
            OtgUtils.set53CGPIOEnabled(false);
        }
    }

    private void startStop(boolean enable) {
        // Does nothing when the reader is not connected, as after a failed installUHF.
        if (connector == null || !connector.isConnected()) {
            return;
        }
        if (enable) {
            setWorking(true);
            // Each start clears the previous EPCs and the count before requesting the first round.
            detactedData.clear();
            inventory = true;
            mCount = 0;
            mReaderHelper.realTimeInventory(m_curReaderSetting.btReadId, (byte) 0x01);
        } else {
            // Stop only clears inventory; the running round ends and onInventoryTagEnd then
            // delivers what was found.
            setWorking(false);
            inventory = false;
        }
    }

    // QX UHF：每秒盘存一次，每秒看一次是否读到标签
    private final Runnable qxLoopRunnable = new Runnable() {
        @Override
        public void run() {
            // Starts one more inventory run and schedules itself again one second later; only
            // qxStartStop removes it.
            qxReaderHelper.runLoopInventroy();
            mainHandler.postDelayed(this, 1000);
        }
    };

    private final Runnable qxRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks the helper's inventory buffer each second. Once any tag is there, reading
            // stops and the EPCs are delivered as one tag or offered as a choice; otherwise the
            // check repeats.
            if (qx_curInventoryBuffer.lsTagList.size() > 0) {
                qxStartStop(false);
                List<String> tags = new ArrayList<>();
                for (InventoryBuffer.InventoryTagMap m : qx_curInventoryBuffer.lsTagList) {
                    tags.add(m.strEPC);
                }
                if (tags.size() == 1) {
                    deliver(tags.get(0), ROUTE_UHF);
                } else {
                    showMultiUHF(tags);
                }
            } else {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    private final BroadcastReceiver qxRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Local broadcast from the QX helper after a command; it applies the same one-time
            // power check as the UR observer.
            if ("com.reader.helper.refresh.readerSetting".equals(intent.getAction())) {
                byte cmd = intent.getByteExtra("cmd", (byte) 0x00);
                if ((cmd == 119 || cmd == 118) && !qx_checkPowerReady) {
                    if ((qx_curReaderSetting.btAryOutputPower[0] & 0xff) != 20) {
                        qxReader.setOutputPower(qx_curReaderSetting.btReadId, (byte) 20);
                        qx_curReaderSetting.btAryOutputPower = new byte[]{(byte) 20};
                    }
                    qx_checkPowerReady = true;
                }
            }
        }
    };

    private void installqxUHF() {
        try {
            // Opens the serial port at 115200 baud and hands its streams to the shared
            // ReaderHelper. A broadcast then asks the settings package to power the RFID module,
            // and the reader, its setting and its inventory buffer are cached. Setting the buffer
            // is what lets qxStartStop act. After a one-second wait the beeper goes quiet and the
            // output power is requested, with the reply arriving through qxRecv.
            qxSerialPort = new SerialPort(new File("/dev/ttyMT1"), 115200, 0);
            qxReaderHelper = ReaderHelper.getDefaultHelper();
            qxReaderHelper.setReader(qxSerialPort.getInputStream(), qxSerialPort.getOutputStream());
            Intent intent = new Intent("android.intent.action.OPEN_RFID");
            intent.setPackage("com.android.settings");
            activity.sendBroadcast(intent);
            qxReader = qxReaderHelper.getReader();
            qx_curReaderSetting = qxReaderHelper.getCurReaderSetting();
            qx_curInventoryBuffer = qxReaderHelper.getCurInventoryBuffer();
            lbm = LocalBroadcastManager.getInstance(activity);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.reader.helper.refresh.readerSetting");
            lbm.registerReceiver(qxRecv, filter);
            SystemClock.sleep(1000);
            // 读写器静音
            PreferenceUtil.commitInt(Beeper.BEEPER_MODEL, 1);
            Beeper.setBeepMode(Beeper.BeepMode.QUITE);
            qxReader.getOutputPower(qx_curReaderSetting.btReadId);
        } catch (SecurityException e) {
            Toast.makeText(activity, "串口无权读写，请升级版本！", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG2, "installqxUHF", e);
            Toast.makeText(activity, "IO开启失败，请升级版本！", Toast.LENGTH_LONG).show();
        }
    }

    private void uninstallqxUHF() {
        // Stops both loops first, then powers the module off and releases the port and receiver;
        // those fields are nulled so a second call skips them.
        qxStartStop(false);
        Intent intent = new Intent("android.intent.action.CLOSE_RFID");
        intent.setPackage("com.android.settings");
        activity.sendBroadcast(intent);
        ModuleManager.newInstance().setUHFStatus(false);
        if (qxSerialPort != null) {
            qxSerialPort.close();
            qxSerialPort = null;
        }
        if (lbm != null) {
            lbm.unregisterReceiver(qxRecv);
            lbm = null;
        }
    }

    private void qxStartStop(boolean enable) {
        // Does nothing until installqxUHF has set the buffer.
        if (qx_curInventoryBuffer == null) {
            return;
        }
        // Both loops are removed first, so starting twice never runs two copies and stopping ends
        // them.
        mainHandler.removeCallbacks(qxLoopRunnable);
        mainHandler.removeCallbacks(qxRefreshRunnable);
        if (enable) {
            // Resets results and parameters, reads on antenna 0 with repeat 1 in real-time loop
            // mode, runs the first inventory now, then queues the loop and the result check one
            // second later.
            qx_curInventoryBuffer.clearInventoryRealResult();
            qx_curInventoryBuffer.clearInventoryPar();
            qx_curInventoryBuffer.lAntenna.add((byte) 0);
            qx_curInventoryBuffer.bLoopInventoryReal = true;
            qx_curInventoryBuffer.btRepeat = (byte) 1;
            qx_curInventoryBuffer.bLoopCustomizedSession = false;
            qxReaderHelper.setInventoryFlag(true);
            qxReaderHelper.clearInventoryTotal();
            qxReaderHelper.runLoopInventroy();
            mainHandler.postDelayed(qxLoopRunnable, 1000);
            mainHandler.postDelayed(qxRefreshRunnable, 1000);
            setWorking(true);
        } else {
            // Stop clears the helper's inventory flag and the loop flag; tags already read stay in
            // the buffer until the next start clears them.
            qxReaderHelper.setInventoryFlag(false);
            qx_curInventoryBuffer.bLoopInventoryReal = false;
            setWorking(false);
        }
    }

    /**
     * Default decode action and extra names for devices other than QX; the string extra name can
     * be replaced per scanner.
     */
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    private static final String BARCODE_STRING_TAG = "barcode_string";
    private static final String DECODE_DATA_TAG = "barcode";
    private static final String BARCODE_LENGTH_TAG = "length";
    /**
     * QX broadcasts for the scan result and for the handset key press.
     */
    private static final String ACTION_QX_RESULT = "com.yunlian.scan.result";
    private static final String ACTION_QX_KEY_DOWN = "com.aoro.poc.key.down";
    /**
     * Key code that addToDispatchKeyEvent treats as the scan key.
     */
    private static final int KEY_SCAN = 523;
    /**
     * Number of tag reports counted before the UR observer ends the scan; see onInventoryTag.
     */
    private static final int MAX_COUNT = 1;

    /**
     * Route values passed to scanAnalysis.
     */
    private static final String ROUTE_SCAN = "scan";
    private static final String ROUTE_UHF = "uhf";
    private static final String ROUTE_ANALYSED = "analysed";

    /**
     * These strings drive the mode logic and are also the text of the action bar labels.
     */
    private static final String MODE_SCAN = "光学";
    private static final String MODE_UHF = "RFID";
    private static final String STATE_OFF = "关闭";
    private static final String STATE_ON = "开启";

    /**
     * Log tags for optical and RFID messages.
     */
    private static final String TAG1 = "TAG-SCAN";
    private static final String TAG2 = "TAG-RFID";
}
