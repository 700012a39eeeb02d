/*
 * Reads codes either through an optical barcode scanner or through a UHF RFID reader, on one of
 * two hardware paths chosen by the string DeviceDiffer.checkDevice returns ("UR" or "QX"), and
 * shows each recognised result in one text field. workingMode selects optical or RFID. In onResume
 * and onPause, each device branch connects or disconnects the hardware for the current mode, and
 * the switch button tears one mode down before setting up the other. The scan button's label
 * (startTxt or endTxt) serves as the shared on/off state that decides whether a button press, key
 * broadcast or hardware key starts or stops reading. Single results, and any choice made in the
 * multi-tag dialogs, end in scanAnalysis, which runs ScanAnalysis and either fills the field or
 * shows a toast.
 */
package com.example.wholeprocess.extraction;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class extraction_scan extends AppCompatActivity {

    /**
     * Only ever assigned mode1 or mode2. Every mode check in the class compares it with ==, which
     * holds because the field and the constants refer to the same interned string literals.
     */
    private String workingMode = "光学";
    /**
     * Mirrors what scannerState shows: state1 while idle and state2 while a scan or inventory
     * runs. It is always set together with the scan button's label.
     */
    private String workingState = "关闭";
    /**
     * Set on the first ACTION_DOWN of key 523 and cleared on ACTION_UP, so key auto-repeat sends
     * no further start requests while the key is held.
     */
    private boolean flagKeyDown = false;
    /**
     * Plays at most one stream at a time. Sounds are loaded in onCreate and the pool is released
     * in onDestroy.
     */
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);

    private EditText cResult = null;
    private Button cScan = null;
    private Button cEnable = null;
    private TextView scannerMode = null;
    private TextView scannerState = null;
    private TextView actionBarTitle = null;

    /**
     * Replaced in onCreate by DeviceDiffer.checkDevice(). Each device switch in this class has
     * cases only for "UR" and "QX", so any other value makes those switches do nothing.
     */
    private String device = "DK";
    /**
     * Used only on the QX path. onResume and the mode switch register it with a filter that
     * depends on the mode, and onPause unregisters it.
     */
    private ResultReceivier QXReceivier = new ResultReceivier();
    private Boolean mServiceRunning = false;
    private ScanManager mScanManager = null;
    public SerialPort qxSerialPort = null;
    /**
     * True while a QX inventory runs. qxStartStop(true) sets it, and both the stop path and
     * qxRefreshRunnable clear it.
     */
    public boolean mKeyF4Pressing = false;
    /**
     * Counts tag callbacks, including repeats, in the current UR inventory. startStop(true) resets
     * it to zero, and mObserver compares it with MAX_COUNT.
     */
    private int mCount = 0;
    /**
     * While true, each UR inventory round that ends starts another one. Clearing it lets the
     * current round finish and then report its results.
     */
    private boolean inventory = false;
    /**
     * Records whether mObserver is registered with mReaderHelper, so uninstallUHF unregisters it
     * only once.
     */
    private boolean registedFlag = false;
    /**
     * Distinct EPCs seen in the current UR inventory. Repeated reads of one tag collapse, so the
     * set's size is the number of different tags. startStop(true) clears it.
     */
    private HashSet<String> detactedData = new HashSet<>();

    /**
     * Static, so the UR serial connection belongs to the class rather than to one activity
     * instance. It stays null until installUHF first runs.
     */
    public static ModuleConnector connector;
    private RFIDReaderHelper mReaderHelper;
    private ReaderHelper qxReaderHelper;
    private ReaderBase qxReader;
    private com.example.wholeprocess.reader.helper.ReaderSetting qx_curReaderSetting;
    private InventoryBuffer qx_curInventoryBuffer;
    /**
     * Created in installUHF. It supplies the reader id for every UR command and caches the last
     * known output power.
     */
    private static ReaderSetting m_curReaderSetting;
    private Context mcontext;

    /**
     * Has no Looper argument, so it binds to the thread that builds the activity. The observer
     * callbacks use it to run UI work and scanAnalysis on that thread.
     */
    private Handler mLoopHandler = new Handler();
    /**
     * Receives two kinds of message: a scanned barcode string from mReceiver, and the signal from
     * mObserver that the UR inventory found more than one distinct tag.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_SCAN_RESULT: {
                    String barcodeString = (String) msg.obj;
                    scanAnalysis(barcodeString,"scan");
                }
                break;
                case MSG_SHOW_MULTI_UHF_RESULT:{
                    showMultiUHF();
                }
            }
        }
    };

    //QX Handler
    private Handler qxHandler = new Handler();
    /**
     * Polls the QX inventory buffer once a second. When at least one tag is present, it stops the
     * inventory with the same steps as qxStartStop(false) and hands the result on. Otherwise it
     * reposts itself, so it keeps running until a tag arrives or a stop or onDestroy removes it.
     */
    private Runnable qxRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (qx_curInventoryBuffer.lsTagList.size() > 0) {
                mKeyF4Pressing = false;
                qxReaderHelper.setInventoryFlag(false);
                qx_curInventoryBuffer.bLoopInventoryReal = false;
                qxLoopHandler.removeCallbacks(qxLoopRunnable);
                qxHandler.removeCallbacks(qxRefreshRunnable);
                cScan.setText(startTxt);
                workingState = state1;
                scannerState.setText(workingState);
                // For example, with one tag in lsTagList its EPC goes straight to scanAnalysis as
                // "uhf". With three tags the choice dialog opens instead.
                if (qx_curInventoryBuffer.lsTagList.size() == 1){
                    scanAnalysis(qx_curInventoryBuffer.lsTagList.get(0).strEPC,"uhf");

                }else{
                    showqxMultiUHF();
                }
            }
            else {
                // An empty buffer only reschedules the check one second later. The inventory loop
                // keeps running in the meantime.
                qxHandler.postDelayed(this, 1000);
            }
        }
    };

    //UHF
    private Handler qxLoopHandler = new Handler();
    /**
     * Starts another QX inventory pass every second until qxStartStop(false), qxRefreshRunnable or
     * onDestroy removes it.
     */
    private Runnable qxLoopRunnable = new Runnable() {
        @Override
        public void run() {
            qxReaderHelper.runLoopInventroy();
            qxLoopHandler.postDelayed(this, 1000);
        }
    };
    private Handler qxDelayLoopHandler = new Handler();
    /**
     * Never reset in this class, so the power check in qxRecv runs at most once per activity
     * instance.
     */
    private Boolean qx_checkPowerReady = false;
    private LocalBroadcastManager lbm;
    /**
     * Listens on the local broadcast manager for reader-setting refreshes from the QX helper. For
     * commands 119 or 118 it checks the cached output power once. The &0xff turns the signed byte
     * into 0–255 before the comparison, and any value other than 20 is written to the reader and
     * to the cache.
     */
    private final BroadcastReceiver qxRecv = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.reader.helper.refresh.readerSetting")) {
                byte cmd = intent.getByteExtra("cmd", (byte)0x00);
                if (cmd == 119 || cmd == 118) {
                    if(!qx_checkPowerReady)
                    {
                        if((qx_curReaderSetting.btAryOutputPower[0]&0xff) != 20)
                        {
                            qxReader.setOutputPower(qx_curReaderSetting.btReadId,(byte)20);
                            qx_curReaderSetting.btAryOutputPower = new byte[]{(byte) 20};
                        }
                        qx_checkPowerReady = true;
                    }
                }
            }
        }
    };

    private RXObserver mObserver = new RXObserver() {

        @Override
        protected void onInventoryTag(RXInventoryTag tag) {
            Log.e(TAG2, "onInventoryTag: " + tag.strEPC);
            detactedData.add(tag.strEPC);

            if(mCount >= MAX_COUNT) {
                SystemClock.sleep(300);
                inventory = false;
            } else {
                mCount++;
            }
        }

        @Override
        protected void onInventoryTagEnd(RXInventoryTag.RXInventoryTagEnd tagEnd) {
            Log.e(TAG2, "onInventoryTagEnd ");
            if (inventory)
                mReaderHelper.realTimeInventory(m_curReaderSetting.btReadId, (byte) 0x01);
            else {
                mLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cScan.setText(startTxt);
                        workingState = state1;
                        scannerState.setText(workingState);
                    }
                });
                int size = detactedData.size();
                if (size >= 1) {
                    if (size > 1) {
                        Log.e(TAG2, "MULTI-END: " + detactedData);
                        Message msg = new Message();
                        msg.what = MSG_SHOW_MULTI_UHF_RESULT;
                        mHandler.sendMessage(msg);
                    } else if (size == 1) {
                        Log.e(TAG2, "END: " + detactedData);
                        SystemClock.sleep(200);
                        // The set holds exactly one element here, so this loop posts a single
                        // analysis. The final loop variable lets the Runnable capture it.
                        for (final String i : detactedData) {
                            mLoopHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    scanAnalysis(i, "uhf");
                                }
                            });
                        }
                    }
                }
            }

        }

        @Override
        protected void onExeCMDStatus(byte cmd, byte status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (cmd == 119 || cmd == 118) {
                        if(!m_checkPowerReady)
                        {
                            if((m_curReaderSetting.btAryOutputPower[0]&0xff) != 20)
                            {
                                mReaderHelper.setOutputPower(m_curReaderSetting.btReadId,(byte)20);
                                m_curReaderSetting.btAryOutputPower = new byte[]{(byte) 20};
                            }
                            m_checkPowerReady = true;
                        }
                    }
                }
            });
        }
    };

    private Boolean m_checkPowerReady = false;
    /**
     * Receives decode broadcasts from the UR scanner under whatever action registerReceiver(true)
     * chose. It forwards the barcode_string extra to mHandler for analysis, then calls stopDecode
     * to end decoding and reset the button.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            byte[] barcode = intent.getByteArrayExtra(DECODE_DATA_TAG);
            int barcodelen = intent.getIntExtra(BARCODE_LENGTH_TAG, 0);
            byte temp = intent.getByteExtra(BARCODE_TYPE_TAG, (byte) 0);
            String scan2 = intent.getStringExtra(BARCODE_STRING_TAG);
            // Builds a string from the first barcodelen bytes using the platform default charset.
            // Only scan2 is sent on.
            String barcodeStr = barcode != null ? new String(barcode, 0, barcodelen) : null;

            Message msg = mHandler.obtainMessage(MSG_SHOW_SCAN_RESULT);
            msg.obj = scan2;
            mHandler.sendMessage(msg);
            stopDecode();
        }
    };


    /**
     * 广播接收器
     */
    private class ResultReceivier extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.yunlian.scan.result"))
            {
                // Requires the extra "result". If it is absent, get returns null and toString
                // throws a NullPointerException.
                String scanResult = intent.getExtras().get("result").toString();
                scanAnalysis(scanResult,"scan");

                cScan.setText(startTxt);
                workingState = state1;
                scannerState.setText(workingState);
            }
            else if (action.equals("com.aoro.poc.key.down"))
            {
                //SCAN
                if (workingMode == mode1){
                    // The button label holds the state: startTxt means idle, so the press starts a
                    // scan, and endTxt means running, so it stops one.
                    if (cScan.getText() == startTxt)
                    {
                        switch (device){
                            case "UR":
                                startDecode();
                                break;
                            case "QX":
                                ScanStart();
                                break;
                        }

                    } else if (cScan.getText() == endTxt) {
                        switch (device){
                            case "UR":
                                stopDecode();
                                break;
                            case "QX":
                                ScanStop();
                                break;
                        }
                    }
                }
                //UHF
                else if (workingMode == mode2){
                    switch (device){
                        case "UR":
                            // Passes true when the button shows startTxt (start the inventory) and
                            // false when it shows endTxt (stop it).
                            startStop(cScan.getText().toString().equals(startTxt));
                            break;
                        case "QX":
                            qxStartStop(cScan.getText().toString().equals(startTxt));
                            break;
                    }
                }
            }
        }
    }


    /**
     * 扫描内容解析
     * @param barcode:扫描/读取出的内容
     * @param source:来源：“扫描/UHF”
     */
    private void scanAnalysis(String barcode, String source) {
        ScanResult rst = null;
        if (source.equals("scan")){
            rst = com.example.wholeprocess.util.ScanAnalysis.analyseScan(barcode);
        }
        else if (source.equals("uhf")){
            rst = com.example.wholeprocess.util.ScanAnalysis.analyseUHF(barcode);
        }
        else if (source.equals("analysed")){
            rst = com.example.wholeprocess.util.ScanAnalysis.analyseScan(barcode);
        }
        else
            rst = new ScanResult(false);

        // Each of the six listed types writes the result text. A successful result of any other
        // type leaves the field unchanged and shows no message.
        if (rst.getCode()){
            switch (rst.getScanDetail().getType()){
                case "CK":
                    cResult.setText(rst.getScanDetail().getResult());
                    break;
                case "CD":
                    cResult.setText(rst.getScanDetail().getResult());
                    break;
                case "XL":
                    cResult.setText(rst.getScanDetail().getResult());
                    break;
                case "BX":
                    cResult.setText(rst.getScanDetail().getResult());
                    break;
                case "AKE":
                    cResult.setText(rst.getScanDetail().getResult());
                    break;
                case "TP":
                    cResult.setText(rst.getScanDetail().getResult());
                    break;
            }
        }
        else {
            Toast.makeText(mcontext, "扫描内容无效", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 扫描Activity的内容
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before the device is known. That is harmless because no hardware is set up
        // until onResume, which runs after onCreate has set device.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extraction_scan);
        mcontext = this;
        // Loads the same sound resource twice, which gives two separate sound ids.
        soundPool.load(this, R.raw.scan_new, 1);
        soundPool.load(this, R.raw.scan_new, 2);
        // Keeps the screen on while this activity is visible.
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

        initView();
        device = com.example.wholeprocess.util.DeviceDiffer.checkDevice();
    }

    /**
     * 点击箭头退出
     */
    private void actionBarBack(){
        finish();
    }


    /**
     * 生命周期的内容
     */

    @Override
    protected void onPause() {
        // Undoes exactly what onResume set up for the same mode and device. unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered, so both sides
        // must stay in step.
        if(workingMode == mode1){
            switch (device){
                case "UR":
                    //UR
                    //UR移除光学的所有通信
                    this.registerReceiver(false);
                    this.closeScanner();
                    break;
                case "QX":
                    //QX
                    //QX断开服务
                    mServiceRunning = false;
                    StopScannerService();
                    this.unregisterReceiver(QXReceivier);
                    break;
            }
        }
        else if (workingMode == mode2) {
            switch (device){
                case "UR":
                    //UR
                    //UR断开与UHF的通讯
                    uninstallUHF();
                    break;
                case "QX":
                    //QX
                    //QX断开服务之后从收发模块断开
                    StopScannerService();
                    this.unregisterReceiver(QXReceivier);
                    uninstallqxUHF();
                    break;
            }
        }
        super.onPause();
    }


    @Override
    protected void onResume() {
        // Sets up hardware for the current mode on each resume. The UR optical path also registers
        // mReceiver. The QX paths start the scanner service, and in RFID mode also open the QX
        // reader.
        super.onResume();
        if(workingMode == mode1){
            //进入页面后，开启光学
            switch (device){
                case "UR":
                    //UR
                    //UR连接光学
                    initScan();
                    // Receive scan broadcast
                    this.registerReceiver(true);
                    break;
                case "QX":
                    //QX
                    //QX服务连接并且注册监听脚本
                    mServiceRunning = true;
                    StartScannerService();
                    // In optical mode, QXReceivier listens for both scan results and the key,
                    // while in RFID mode it listens only for the key. Results in RFID mode come
                    // from the inventory buffer instead.
                    IntentFilter intent = new IntentFilter();
                    intent.addAction("com.yunlian.scan.result");
                    intent.addAction("com.aoro.poc.key.down");
                    this.registerReceiver(QXReceivier, intent);
                    break;
            }
        }
        else if (workingMode == mode2) {
            switch (device){
                case "UR":
                    //UR
                    //UR连接UHF
                    this.installUHF();
                    break;
                case "QX":
                    //QX 服务连接并注册从收发模块接收的脚本
                    mServiceRunning = true;
                    StartScannerService();
                    IntentFilter intent = new IntentFilter();
                    intent.addAction("com.aoro.poc.key.down");
                    this.registerReceiver(QXReceivier, intent);
                    //QX连接UHF
                    this.installqxUHF();
                    break;
            }
        }
    }


    @Override
    protected void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
        }
        // Removes the QX polling chains so no Runnable touches views or the reader after the
        // activity is gone.
        qxLoopHandler.removeCallbacks(qxLoopRunnable);
        qxHandler.removeCallbacks(qxRefreshRunnable);
        super.onDestroy();
    }

    /**
     * 基础框架的定义
     */
    private void initView(){
        // Inner layout
        cResult =(EditText) this.findViewById(R.id.my_scan_result);
        // The button starts in the idle label, which every start/stop check reads as its state.
        cScan = (Button) this.findViewById(R.id.my_scan_open);
        ScanOpenListener listener0 = new ScanOpenListener();
        cScan.setOnClickListener(listener0);
        cScan.setText(startTxt);
        cEnable = (Button) this.findViewById(R.id.my_scan_switch);
        ScanStateListener listener1 = new ScanStateListener();
        cEnable.setOnClickListener(listener1);
        // Action Bar
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar!= null){
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_scanner_state); // load your layout
            View ab = actionBar.getCustomView();
            Button back = (Button) ab.findViewById(R.id.back_arrow);
            // These views are found through the window, which includes the custom action bar view.
            // They are assigned only when an action bar exists, and later setText calls on
            // scannerState assume it was.
            actionBarTitle = this.findViewById(R.id.action_bar_title);
            scannerMode = this.findViewById(R.id.scanner_mode);
            scannerState = this.findViewById(R.id.scanner_state);
            actionBarTitle.setText("扫描DEMO");
            scannerMode.setText(workingMode);
            scannerState.setText(workingState);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBarBack();
                }
            });
        }
        else{
            Log.e("actionbar", "is null");
        }
    }


    /**
     * 扫描按钮定义
     */
    class ScanOpenListener implements View.OnClickListener {
        /**
         * Gives the on-screen button the same start/stop dispatch as the QX key-down broadcast.
         */
        @Override
        public void onClick(View view) {
            if(workingMode == mode1){
                if (cScan.getText() == startTxt){
                    switch (device){
                        case "UR":
                            startDecode();
                            break;
                        case "QX":
                            ScanStart();
                            break;
                    }

                } else if (cScan.getText() == endTxt) {
                    switch (device){
                        case "UR":
                            stopDecode();
                            break;
                        case "QX":
                            ScanStop();
                            break;
                    }
                }
            }
            else if (workingMode == mode2){
                //UHF
                switch (device){
                    case "UR":
                        startStop(cScan.getText().toString().equals(startTxt));
                        break;
                    case "QX":
                        qxStartStop(cScan.getText().toString().equals(startTxt));
                        break;
                }
            }
        }
    }


    /**
     * 状态切换按钮定义
     */
    private class ScanStateListener implements View.OnClickListener {
        /**
         * Switches between optical and RFID. In each direction it first sets up the target mode's
         * hardware and releases the other, then records the new mode. It ends by resetting the
         * button and state to idle.
         */
        @Override
        public void onClick(View view) {
            if (workingMode == mode2){
                cEnable.setBackground(getResources().getDrawable(R.drawable.btn_switch_scan_selector));
                switch (device){
                    case "UR":
                        //UR 光学与UHF互斥
                        initScan();
                        registerReceiver(true);
                        uninstallUHF();
                        break;
                    case "QX":
                        //QX 服务连接并注册从收发模块接收的脚本
                        mServiceRunning = true;
                        StartScannerService();
                        // QXReceivier is registered in both modes, so it is unregistered before
                        // being registered again with the optical filter. That filter adds the
                        // scan-result action.
                        unregisterReceiver(QXReceivier);
                        IntentFilter intent1 = new IntentFilter();
                        intent1.addAction("com.yunlian.scan.result");
                        intent1.addAction("com.aoro.poc.key.down");
                        registerReceiver(QXReceivier, intent1);
                        //光学与UHF互斥
                        uninstallqxUHF();
                        break;
                }
                workingMode = mode1;
                scannerMode.setText(workingMode);
            }
            else if (workingMode == mode1){
                cEnable.setBackground(getResources().getDrawable(R.drawable.btn_switch_uhf_selector));
                switch (device){
                    case "UR":
                        //UR 光学与UHF互斥
                        closeScanner();
                        // The UR scanner and the UHF reader are not used together, so the scanner
                        // is closed and its receiver removed before installUHF.
                        registerReceiver(false);
                        installUHF();
                        break;
                    case "QX":
                        //QX 停止扫描脚本
                        mServiceRunning = false;
                        // Re-registers QXReceivier with only the key action, because RFID results
                        // come through the QX inventory buffer.
                        unregisterReceiver(QXReceivier);
                        IntentFilter intent2 = new IntentFilter();
                        intent2.addAction("com.aoro.poc.key.down");
                        registerReceiver(QXReceivier, intent2);
                        //QX添加UHF配置
                        installqxUHF();
                        break;
                }
                workingMode = mode2;
                scannerMode.setText(workingMode);
            }
            cScan.setText(startTxt);
            workingState = state1;
            scannerState.setText(workingState);
        }
    }



    /**
     * QX 扫描服务启动
     */
    private void StartScannerService()
    {
        // Broadcasts the start request with the extras continuous=no, slient=yes, poc_key=enable
        // and ptt_key=enable.
        Intent intent=new Intent("com.yunlian.start.scanner.service");
        intent.putExtra("continuous","no");
        intent.putExtra("slient","yes");
        intent.putExtra("poc_key","enable");
        intent.putExtra("ptt_key","enable");
        sendBroadcast(intent);
    }

    /**
     * QX-扫描服务停止
     */
    private void StopScannerService()
    {
        Intent intent=new Intent("com.yunlian.stop.scanner.service");
        sendBroadcast(intent);
    }

    /**
     * QX-扫描下达
     */
    private void ScanStart()
    {
        // Only requests the scan and marks the UI as running. The decoded text arrives later as
        // "com.yunlian.scan.result" in QXReceivier, which resets the UI.
        Intent intent=new Intent("com.yunlian.scan.begin");
        sendBroadcast(intent);
        cScan.setText(endTxt);
        workingState = state2;
        scannerState.setText(workingState);
    }

    /**
     * QX-扫描停止
     */
    private void ScanStop()
    {
        Intent intent=new Intent("com.yunlian.scan.end");
        sendBroadcast(intent);
        cScan.setText(startTxt);
        workingState = state1;
        scannerState.setText(workingState);
    }

    /**
     * QX UHF开启/关闭
     * @param enable
     */
    public void qxStartStop(boolean enable) {
        // Does nothing until installqxUHF has fetched the inventory buffer. Starting clears
        // earlier results and settings, selects antenna 0 with a repeat of 1, runs the first pass
        // at once, and then lets two one-second chains repeat passes and check for tags.
        if (qx_curInventoryBuffer != null) {
            if(enable)                     // Start inventory
            {
                qx_curInventoryBuffer.clearInventoryRealResult();
                mKeyF4Pressing = true;
                qx_curInventoryBuffer.clearInventoryPar();
                byte btTmpAnt = (byte) 0;
                qx_curInventoryBuffer.lAntenna.add(btTmpAnt);
                qx_curInventoryBuffer.bLoopInventoryReal = true;
                // Parses to 1, so each pass repeats once.
                qx_curInventoryBuffer.btRepeat = (byte)Integer.parseInt("1");
                qx_curInventoryBuffer.bLoopCustomizedSession = false;
                qxReaderHelper.setInventoryFlag(true);
                qxReaderHelper.clearInventoryTotal();
                qxReaderHelper.runLoopInventroy();
                // Removes any pending chain before posting, so a repeated start never leaves two
                // loops running.
                qxLoopHandler.removeCallbacks(qxLoopRunnable);
                qxLoopHandler.postDelayed(qxLoopRunnable,1000);
                qxHandler.removeCallbacks(qxRefreshRunnable);
                qxHandler.postDelayed(qxRefreshRunnable,1000);
                cScan.setText(endTxt);
                workingState = state2;
                scannerState.setText(workingState);
            }
            else {                                       // Stop inventory
                mKeyF4Pressing = false;
                qxReaderHelper.setInventoryFlag(false);
                qx_curInventoryBuffer.bLoopInventoryReal = false;
                qxLoopHandler.removeCallbacks(qxLoopRunnable);
                qxHandler.removeCallbacks(qxRefreshRunnable);
                cScan.setText(startTxt);
                workingState = state1;
                scannerState.setText(workingState);
            }
        }
    }


    /**
     * QX-UHF 结果多候选项
     */
    public void showqxMultiUHF() {
        // Offers only tags that pass analyseUHF, and shows their analysed text rather than the raw
        // EPCs. If some tags fail, the dialog may list just one entry, and if none pass, a toast
        // appears instead. checkedItem is a one-element array so the listener can change it, and
        // its default of 0 means confirming without a choice takes the first entry.
        SystemClock.sleep(300);
        final int[] checkedItem = {0};
        List<String> mTempListResultTags = new ArrayList<String>();
        ScanResult rst = null;
        for (InventoryBuffer.InventoryTagMap m : qx_curInventoryBuffer.lsTagList) {
            rst = ScanAnalysis.analyseUHF(m.strEPC);
            if (rst.getCode()){
               mTempListResultTags.add(rst.getScanDetail().getResult());
            }
        }
        final String[] finalStr = mTempListResultTags.toArray(new String[mTempListResultTags.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setTitle("检测到多个标签，请选择：");
        builder.setSingleChoiceItems(finalStr, checkedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkedItem[0] = i ;
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                qxDelayLoopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 200 ms after confirmation, through qxDelayLoopHandler.
                        scanAnalysis(finalStr[checkedItem[0]],"analysed");
                    }
                }, 200);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        if (mTempListResultTags.size()>0) {
            dialog.show();
        }else{
            Toast.makeText(mcontext, "扫描内容无效", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reverses installqxUHF. It broadcasts the close request, clears the UHF status, and closes
     * and forgets the serial port. It unregisters qxRecv only if installation got as far as
     * creating lbm.
     */
    private void uninstallqxUHF() {
        Intent intent = new Intent("android.intent.action.CLOSE_RFID");
        intent.setPackage("com.android.settings");
        sendBroadcast(intent);
        ModuleManager.newInstance().setUHFStatus(false);
        if (qxSerialPort != null) {
            qxSerialPort.close();
            qxSerialPort = null;
        }
        if (lbm != null)
            lbm.unregisterReceiver(qxRecv);
    }


    private void installqxUHF(){
        try {
            // Opens the serial device at 115200 baud with flags 0. SecurityException, IOException
            // and InvalidParameterException from this step each show their own toast.
            qxSerialPort = new SerialPort(new File("/dev/ttyMT1"), 115200, 0);
            try {
                qxReaderHelper = ReaderHelper.getDefaultHelper();
                // Wires the shared helper to this port's streams, so reader, settings and buffer
                // must be fetched after this call.
                qxReaderHelper.setReader(qxSerialPort.getInputStream(), qxSerialPort.getOutputStream());
                Intent intent = new Intent("android.intent.action.OPEN_RFID");
                intent.setPackage("com.android.settings");
                sendBroadcast(intent);
                qxReader = qxReaderHelper.getReader();
                qx_curReaderSetting = qxReaderHelper.getCurReaderSetting();
                qx_curInventoryBuffer = qxReaderHelper.getCurInventoryBuffer();
                lbm = LocalBroadcastManager.getInstance(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.reader.helper.refresh.readerSetting");
                lbm.registerReceiver(qxRecv, filter);
                // Blocks the calling thread for one second before the first commands go to the
                // reader.
                SystemClock.sleep(1000);
                setQuite();
                // The reply arrives through the helper's refresh broadcast, where qxRecv applies
                // the one-time power check.
                qxReader.getOutputPower(qx_curReaderSetting.btReadId);
            } catch (Exception e) {
                Log.i(TAG2, e.getMessage());
                e.printStackTrace();
                return;
            }
        } catch (SecurityException e) {
            Log.i(TAG2, e.getMessage());
            Toast.makeText(this, "串口无权读写，请升级版本！", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.i(TAG2, e.getMessage());
            Toast.makeText(this, "IO开启失败，请升级版本！", Toast.LENGTH_LONG).show();
        } catch (InvalidParameterException e) {
            Log.i(TAG2, e.getMessage());
            Toast.makeText(this, "配置出错，请升级版本！", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.i(TAG2, e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Puts the beeper into quiet mode and stores 1 under BEEPER_MODEL in preferences.
     */
    private void setQuite() {
        Beeper.BeepMode beeperMode;
        beeperMode = Beeper.BeepMode.QUITE;
        PreferenceUtil.commitInt(Beeper.BEEPER_MODEL, 1);
        Beeper.setBeepMode(beeperMode);
    }

    /**
     * 设置QX-UHF功率
     * @param power
     */
    private void setQXUHFPower(String power){
        //获取输入
        byte power_byte = 0x00;
        try {
            // The cast keeps only the low byte: "300" becomes 44, and "200" becomes -56, which the
            // log below shows as 200 after &0xff. Text that is not a number falls back to 0.
            power_byte = (byte)Integer.parseInt(power);
        } catch (Exception e) {
            Log.i(TAG2, "power(input error)：" + e.getMessage());
            power_byte = 0x00;
        }
        qxReader.setOutputPower((byte)qx_curReaderSetting.btReadId,power_byte);
        qx_curReaderSetting.btAryOutputPower = new byte[]{(byte) power_byte};
        if (qx_curReaderSetting.btAryOutputPower != null) {
            Log.i(TAG2, "power: " + Integer.toString(qx_curReaderSetting.btAryOutputPower[0]&0xff)+" dBm");
        }
    }




    /**
     * UR 光学连接
     */
    private void initScan() {
        // Creates a new ScanManager on every call. It opens the scanner only if it is not already
        // powered, and shows a dialog if opening fails. It then enables all symbologies and makes
        // sure output mode 0 and continuous triggering are set.
        mScanManager = new ScanManager();
        boolean state = mScanManager.getScannerState();
        Log.i(TAG1,"powerOn:" + state);
        if (!state)
        {
            boolean open_success = mScanManager.openScanner();
            if (!open_success){
                Log.i(TAG1,"openScanner:" + open_success);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("光学扫描头无法打开！");
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            else{
                Log.i(TAG1,"openScanner:" + open_success);
            }
        }
        mScanManager.enableAllSymbologies(true);
        Log.i(TAG1,"init-mode:" + getOutputMode());
        if (getOutputMode() != 0) {
            if (mScanManager.switchOutputMode(0) ){
                Log.i(TAG1,"reset-mode: " +  getOutputMode());
            }
        }
        Log.i(TAG1,"init-trigger:" +  getTriggerMode());
        if (getTriggerMode() != Triggering.CONTINUOUS)
        {
            mScanManager.setTriggerMode(Triggering.CONTINUOUS);
            Log.i(TAG1,"reset-trigger: " +  getTriggerMode());
        }
    }

    /**
     * UR 注册收发模块
     */
    private void registerReceiver(boolean enable)
    {
        // Overloads Activity.registerReceiver. Enabling listens for the decode action the scanner
        // reports for parameter 200000, falling back to ACTION_DECODE when that value is missing
        // or empty, and adds the capture-image action. Disabling stops decoding first. Both
        // branches do nothing while mScanManager is null.
        if (enable && mScanManager != null)
        {
            IntentFilter filter = new IntentFilter();
            // intent action name and data string tag parameter ids
            int[] idbuf = new int[]{200000, 200002};
            String[] value_buf = mScanManager.getParameterString(idbuf);
            if(value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
                filter.addAction(value_buf[0]);
            } else {
                filter.addAction(ACTION_DECODE);
            }

            filter.addAction(ACTION_CAPTURE_IMAGE);
            registerReceiver(mReceiver, filter);
        }
        else if (mScanManager != null)
        {
            mScanManager.stopDecode();
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * UR 关闭扫描头
     * @return: boolean
     */
    private boolean closeScanner() {
        // Returns false when no scanner manager was created. Otherwise it stops decoding before
        // closing and returns closeScanner's result.
        boolean mSuccessCloseScanner = false;
        if (mScanManager != null) {
            mScanManager.stopDecode();
            mSuccessCloseScanner = mScanManager.closeScanner();
        }
        return mSuccessCloseScanner;
    }

    /**
     * Needs mScanManager to be non-null, so it is called only after initScan.
     */
    private int getOutputMode() {
        int mode = mScanManager.getOutputMode();
        return mode;
    }

    private Triggering getTriggerMode()
    {
        return mScanManager.getTriggerMode();
    }

    /**
     * UR 结束扫描解码
     * @return: boolean
     */
    private boolean stopDecode() {
        // When mScanEnable is false, the call is skipped but still returns true. The button resets
        // only when a scanner manager exists.
        if(!mScanEnable) {
            Log.i(TAG1, "stopDecode ignore, Scan enable:" + mScanEnable);
            return true;
        }
        boolean mSuccessStopScanner = false;
        if (mScanManager != null) {
            mSuccessStopScanner = mScanManager.stopDecode();
            cScan.setText(startTxt);
            workingState = state1;
            scannerState.setText(workingState);
        }
        return mSuccessStopScanner;
    }

    /**
     * Ur 开始扫描/解码
     * @return: boolean
     */
    private boolean startDecode() {
        // Same guard as stopDecode. On success it switches the label to endTxt, so the next press
        // stops the scan.
        if(!mScanEnable) {
            Log.i(TAG1, "startDecode ignore, Scan enable:" + mScanEnable);
            return true;
        }
        boolean mSuccessStartScanner = false;
        if (mScanManager != null) {
            mSuccessStartScanner = mScanManager.startDecode();
            cScan.setText(endTxt);
            workingState = state2;
            scannerState.setText(workingState);
        }
        return mSuccessStartScanner;
    }

    /**
     * Fallback decode action used when the scanner reports no action name of its own.
     */
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    private static final String BARCODE_STRING_TAG = "barcode_string";
    private static final String DECODE_DATA_TAG = "barcode";
    private static final String BARCODE_LENGTH_TAG = "length";
    private static final String BARCODE_TYPE_TAG = "barcodeType";
    private static final String ACTION_CAPTURE_IMAGE = "scanner_capture_image_result";
    /**
     * Message codes handled by mHandler.
     */
    private static final int MSG_SHOW_SCAN_RESULT = 1;
    private static final int MSG_SHOW_MULTI_UHF_RESULT = 2;
    /**
     * The two button labels, also compared everywhere as the on/off state.
     */
    private static final String startTxt = "开始扫描";
    private static final String endTxt = "停止扫描";

    private static final String TAG1 = "TAG-SCAN";
    private static final String TAG2 = "TAG-RFID";
    /**
     * Shown in scannerMode, and the only values workingMode takes.
     */
    private static final String mode1 = "光学";
    private static final String mode2 = "RFID";
    private static final String state1 = "关闭";
    private static final String state2 = "开启";

    /**
     * Checked by startDecode and stopDecode. Nothing in this class changes it.
     */
    private static boolean mScanEnable = true;
    /**
     * The number of tag callbacks counted before onInventoryTag ends the UR inventory. See the
     * trace there.
     */
    private static final int MAX_COUNT = 1;


    /**
     * UR 调整输出功率
     * @param readerOutputPower
     */
    public void setOutputPower(int readerOutputPower) {
        // Needs installUHF to have set mReaderHelper and m_curReaderSetting. The int is cast to a
        // byte, so only values 0–127 keep their sign.
        mReaderHelper.setOutputPower(m_curReaderSetting.btReadId, (byte) readerOutputPower);
        Log.e(TAG2, "UHF功率设置：" + readerOutputPower + "dBm");
    }

    /**
     * UR 安装
     */
    public void installUHF() {

        // Enables the GPIO and waits 150 ms, then opens /dev/ttyHSL0 at 115200 baud. If connectCom
        // returns false, nothing further happens and no toast is shown. An exception after a
        // successful connect shows a toast and finishes the activity.
        try {
            OtgUtils.set53CGPIOEnabled(true);
            SystemClock.sleep(150);
            connector = new ReaderConnector();
            boolean op = connector.connectCom("/dev/ttyHSL0", 115200, mcontext);
            if (op) {
                try {
                    mReaderHelper = RFIDReaderHelper.getDefaultHelper();
                    m_curReaderSetting = ReaderSetting.newInstance();
                    // Set before registerObserver, so uninstallUHF will also try to unregister if
                    // registration throws.
                    registedFlag = true;
                    mReaderHelper.registerObserver(mObserver);
                    SystemClock.sleep(1000);
                    // The reply reaches onExeCMDStatus, which forces the power to 20 once if
                    // needed.
                    mReaderHelper.getOutputPower(m_curReaderSetting.btReadId); //获取UHF功率
                }catch (Exception e) {
                    Toast.makeText(this, "打开失败，未知错误", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "该串口号没有读写权限", Toast.LENGTH_LONG).show();
        } catch (InvalidParameterException e) {
            Toast.makeText(this, "请先配置", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * UR 卸载
     */
    public void uninstallUHF(){
        // Disconnects and disables the GPIO only while connected, so calling it twice or before
        // installUHF does nothing.
        if (registedFlag) {
            mReaderHelper.unRegisterObserver(mObserver);
            registedFlag = false;
        }
        if (connector != null && connector.isConnected()) {
            connector.disConnect(mcontext);
            OtgUtils.set53CGPIOEnabled(false);
        }
    }

    /**
     * UR 结果多候选项
     */
    public void showMultiUHF() {
        // Works like showqxMultiUHF but reads the distinct EPCs in detactedData. Confirming sleeps
        // 200 ms on the UI thread, then posts the analysis of the chosen entry.
        SystemClock.sleep(300);
        final int[] checkedItem = {0};
        List<String> mTempListResultTags = new ArrayList<String>();
        ScanResult rst = null;
        for (String m : detactedData) {
            rst = ScanAnalysis.analyseUHF(m);
            if (rst.getCode()){
                mTempListResultTags.add(rst.getScanDetail().getResult());
            }
        }
        final String[] finalStr = mTempListResultTags.toArray(new String[mTempListResultTags.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setTitle("检测到多个标签，请选择：");
        builder.setSingleChoiceItems(finalStr, checkedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                checkedItem[0] = i ;
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SystemClock.sleep(200);
                mLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scanAnalysis(finalStr[checkedItem[0]],"analysed");
                    }
                });
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        if (mTempListResultTags.size()>0) {
            dialog.show();
        }else{
            Toast.makeText(mcontext, "扫描内容无效", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs installUHF to have created connector, and does nothing while it is disconnected.
     * Starting clears the tag set and counter and issues the first round, and later rounds chain
     * through onInventoryTagEnd. Stopping only clears inventory, so the results appear when the
     * current round ends.
     */
    public void startStop(boolean enable) {
        if (connector.isConnected()) {
            if (enable){
                cScan.setText(endTxt);
                workingState = state2;
                scannerState.setText(workingState);
                detactedData.clear();
                inventory = true;
                mCount = 0;
                mReaderHelper.realTimeInventory(m_curReaderSetting.btReadId, (byte) 0x01);
            }
            else {
                cScan.setText(startTxt);
                workingState = state1;
                scannerState.setText(workingState);
                inventory = false;

            }
        }
    }



    /**
     * UR 开启UHF
     * @param view
     */
    public void startUHF(View view) {
        // Opens the UR reader, ignoring the view argument.
        installUHF();
    }

    /**
     * UR 关闭UHF
     * @param view
     */
    public void stopUHF(View view) {
        uninstallUHF();
    }


    /**
     * 手咪按钮事件
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes key 523 in both modes and passes every other key to the default handling. In
        // optical mode, a key press only marks the UI as running, and releasing it calls
        // stopDecode. In RFID mode the UR startStop runs whatever the device, so the inventory
        // lasts while the key is held.
        if (event.getKeyCode() == 523) {
            if (workingMode == mode1){
                //SCAN
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    flagKeyDown = false;

                    stopDecode();
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!flagKeyDown) {
                        flagKeyDown = true;

                        cScan.setText(endTxt);
                        workingState = state2;
                        scannerState.setText(workingState);
                    }

                }
            }
            else if (workingMode == mode2){
                //UHF
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (cScan.getText().toString().equals(endTxt)){
                        // This branch runs only while the label is endTxt, so the argument is
                        // false and the inventory stops.
                        startStop(cScan.getText().toString().equals(startTxt));
                    }
                    flagKeyDown = false;

                }else if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (!flagKeyDown) {

                        if (cScan.getText().toString().equals(startTxt)) {
                            // This branch runs only while the label is startTxt, so the argument
                            // is true and the inventory starts.
                            startStop(cScan.getText().toString().equals(startTxt));
                        }
                        flagKeyDown = true;
                    }

                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Byte转换为字符串
     */
    public static  String bytesToHexString(byte[] src){
        // Returns null for a null or empty array. Each byte is masked to 0–255 and written as two
        // lowercase hex digits, padded with a leading zero, so {0x0A, (byte) 0xFF} gives "0aff".
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


}
