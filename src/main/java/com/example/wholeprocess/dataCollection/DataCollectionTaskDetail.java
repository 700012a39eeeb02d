/*
 * Hosts a data-collection task screen: it reads the task from its launch intent, picks the
 * fragment that fits the task type, and routes hardware barcode scans into that screen. The device
 * kind from DeviceDiffer decides which scanner path runs. "QX" drives a broadcast-controlled
 * scanner service. "UR" drives the ScanManager API directly. On both paths onResume sets up and
 * registers a receiver and onPause tears it down. Each decoded string ends in scanAnalysis, which
 * either warns that the page does not take that kind of code or passes the code to
 * DataCollectionFragment as a vehicle plate.
 */
package com.example.wholeprocess.dataCollection;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.dataCollection.ui.datacollection.DataCollectionFragment;
import com.example.wholeprocess.dataCollection.ui.datacollection.DataCollectionOutsideFragment;
import com.example.wholeprocess.dataCollection.ui.datacollection.DataCollectionViewModel;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.DeviceDiffer;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;

public class DataCollectionTaskDetail extends AppCompatActivity {
    /**
     * Intent extra keys read in onCreate; _mode must equal "edit" for the detail, task code and
     * task time extras to be used.
     */
    public static final String _detail = "detail";
    public static final String _task_code = "task_code";
    public static final String _task_time_full = "task_time_full";
    public static final String _mode = "mode";
    public static final String _type = "type";
    DataCollectionViewModel model;
    /**
     * Stays empty unless edit mode supplies it, and is then handed to the chosen fragment.
     */
    private String detail_json = "";
    TextView text_etd, text_taskcode;
    /**
     * Defaults to BeltCar, but onCreate overwrites it with the static type_param from
     * DataCollectionMyFlightActivity.
     */
    DataCollectionType type = DataCollectionType.BeltCar;

    private Context mcontext;
    private boolean flagKeyDown = false;
    /**
     * Both scan receivers play sample id 2 from this pool on every delivered result.
     */
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);

    //接收扫描返回参数
    private Handler mHandler = new Handler() {
        // Runs the analysis on the handler's thread for strings posted by mReceiver under
        // MSG_SHOW_SCAN_RESULT; other message codes are ignored.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_SCAN_RESULT:
                    String strResult = (String) msg.obj;
                    scanAnalysis(strResult, "scan");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaced in onCreate by DeviceDiffer.checkDevice(); only "QX" and "UR" get scanner handling
     * in onResume and onPause, and any other value leaves scanning off.
     */
    private String device = "DK";

    /**
     * True only between onResume and onPause on QX devices, so key-down broadcasts start a scan
     * only while the screen is in front.
     */
    private Boolean mServiceRunning = false;

    private static final String TAG1 = "TAG-SCAN";
    private static final String DECODE_DATA_TAG = "barcode";
    private static final String BARCODE_STRING_TAG = "barcode_string";
    private static final int MSG_SHOW_SCAN_RESULT = 1;
    /**
     * Static and read by startDecode and stopDecode; when false both return true without touching
     * the scanner.
     */
    private static boolean mScanEnable = true;
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA"; // 默认行为
    private static final String ACTION_CAPTURE_IMAGE = "scanner_capture_image_result"; // 获取返回的图片
    private static final String BARCODE_LENGTH_TAG = "length";
    private static final String BARCODE_TYPE_TAG = "barcodeType";
    /**
     * Created only by initScan, so it stays null on non-UR devices, and the methods that use it
     * check for null.
     */
    private ScanManager mScanManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_collection_task_detail);
        model = new ViewModelProvider(this).get(DataCollectionViewModel.class);
        mcontext = this;
        soundPool.load(this, R.raw.scan_new, 1);
        soundPool.load(this, R.raw.scan_new, 2);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        device = DeviceDiffer.checkDevice();
        Intent intent = getIntent();
        if (intent != null) {
            if(intent.getStringExtra(_mode) != null && intent.getStringExtra(_mode).equals("edit")) {
                //编辑模式
                detail_json = intent.getStringExtra(_detail);
                text_taskcode.setText(intent.getStringExtra(_task_code));
                // The full task time is reduced to "HH:mm" for display; new tasks show the current
                // time in the same format.
                text_etd.setText(StringHelper.getTimeString(intent.getStringExtra(_task_time_full), "HH:mm"));
            }else {
                //非编辑模式
                text_etd.setText(Calculation.getNowTimeFormat("HH:mm"));
            }
            type = DataCollectionMyFlightActivity.type_param;
            if(type != null){
                setTitle(judgeTitle(type));
            }

        }
        // OutSide tasks get DataCollectionOutsideFragment and every other type gets
        // DataCollectionFragment, each given the type and the detail JSON.
        Fragment fragment;
        switch (type){
            case OutSide: // 外场
                fragment = DataCollectionOutsideFragment.newInstance(type, detail_json);
                break;
            default:
                fragment = DataCollectionFragment.newInstance(type, detail_json);
        }
        // On recreation the fragment manager restores the earlier fragment, so the new one is
        // committed only on first creation and is otherwise discarded; commitNow attaches it
        // before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.data_collection_container, fragment)
                    .commitNow();
        }
    }

    private void  initView(){
        text_etd = findViewById(R.id.text_etd);
        text_taskcode = findViewById(R.id.text_taskcode);
    }

    //任务类型分配标题
    private String judgeTitle(DataCollectionType type) {
        // Any type not listed leaves the title as an empty string.
        String res = "";
        switch (type) {
            case PlatformCar: //平台车
                res = "平台车任务";
                break;
            case BagDrawCar: //前场拖车
                res = "前场拖车任务";
                break;
            case Handover: //交接
                res = "交接任务";
                break;
            case LogDrawCar: //拖车
                res = "拖车任务";
                break;
            case BeltCar: //传送带
                res = "传送带车任务";
                break;
            case OutSide: //外场
                res = "外场任务";
        }
        return res;
    }

    /**
     * QX receiver: a result broadcast carries the decoded text in the "result" extra, and a
     * key-down broadcast starts a new scan through ScanStart.
     */
    private class ResultReceivier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.yunlian.scan.result")) {
                Bundle extras = intent.getExtras();
                Object value = extras != null ? extras.get("result") : null;
                // A result broadcast without extras or without a "result" value is dropped without
                // sound or analysis.
                if (value == null) {
                    return;
                }
                soundPool.play(2, 1, 1, 0, 0, 1);
                String result = value.toString();
                scanAnalysis(result, "scan");
            } else if (action.equals("com.aoro.poc.key.down")) {
                if (mServiceRunning) {
                    ScanStart();
                }
            }
        }
    }
    /**
     * The key selects the parser: "scan" and "analysed" both use analyseScan, "uhf" uses
     * analyseUHF, and any other key yields a failed ScanResult, so the code is then handled as
     * plain text.
     */
    private void scanAnalysis(String code, String key){
        ScanResult result;
        if(key.equals("scan")) {
            result = ScanAnalysis.analyseScan(code);
        }
        else if(key.equals("uhf")) {
            result = ScanAnalysis.analyseUHF(code);
        }
        else if(key.equals("analysed")){
            result = ScanAnalysis.analyseScan(code);
        }
        else{
            result = new ScanResult(false);
        }
        // A code the parser recognises is never taken as input here; its type only picks the
        // warning toast, and an unlisted type is silently ignored.
        if(result.getCode()){
            switch (result.getScanDetail().getType()) {
                case "BX": //板箱
                    Toast.makeText(mcontext,"该页无需扫描板箱",Toast.LENGTH_LONG).show();
                    break;
                case "XL": //行李
                    Toast.makeText(mcontext,"该页无需扫描行李",Toast.LENGTH_LONG).show();

                    break;
                case "AKE": //AKE
                    Toast.makeText(mcontext,"该页无需扫描AKE",Toast.LENGTH_LONG).show();
                    break;
                case "CK": //槽口
                    Toast.makeText(mcontext,"该页无需扫描槽口",Toast.LENGTH_LONG).show();

                    break;
                case "CD": //舱单
                    Toast.makeText(mcontext,"该页无需扫描舱单",Toast.LENGTH_LONG).show();

                    break;
                case "TP": //脱牌
                    Toast.makeText(mcontext,"该页无需扫描脱牌",Toast.LENGTH_LONG).show();
                    break;
                default:
            }
        }
        else{
            // Unrecognised text becomes a vehicle plate, except on the outside page, which takes
            // no scan input. For example, "ab123" on a BeltCar task is passed to
            // DataCollectionFragment.setCar as "AB123".
            switch (type) {
                case OutSide: // 外场
                    Toast.makeText(mcontext,"该页无需扫描输入",Toast.LENGTH_LONG).show();
                    break;
                default:
                    // 未扫描， 添加车牌号
                    DataCollectionFragment.setCar(code.toUpperCase());
            }
        }
    }

    private void actionBarBack() {
        finish();
    }

    @Override
    protected void onPause() {
        // Undoes what onResume set up for the same device kind. Unregistering a receiver that was
        // never registered throws, so the two switches must stay in step.
        switch (device) {
            case "QX":
                mServiceRunning = false;
                StopScannerService();
                unregisterReceiver(QXReceivier);
                break;
            case "UR":
                // Calls the private boolean overload, which stops decoding and unregisters
                // mReceiver; the scanner is then closed.
                registerReceiver(false);
                closeScanner();
                break;
            default:
        }
        super.onPause();
    }
    /**
     * Holds the receiver registered in onResume so onPause can unregister that same instance.
     */
    private ResultReceivier QXReceivier;
    @Override
    protected void onResume()
    {
        super.onResume();
        switch (device)
        {
            case "QX":
                // Set before the service starts so key-down broadcasts arriving straight away are
                // acted on.
                mServiceRunning = true;
                StartScannerService();
                QXReceivier = new ResultReceivier();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.yunlian.scan.result");//扫描
                filter.addAction("com.aoro.poc.key.down");//接收按键事件
                registerReceiver(QXReceivier, filter);
                break;
            case "UR":
                // initScan must run first because registerReceiver(true) does nothing while
                // mScanManager is null.
                initScan();
                registerReceiver(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //release SoundPool
        if (soundPool != null) {
            soundPool.release();
        }
        super.onDestroy();
    }

    //*********************************************广播服务
    //启动扫描服务
    private void StartScannerService() {
        // Starts the scanner service with continuous scanning off, silent mode on and the two
        // hardware scan keys enabled; results come back as "com.yunlian.scan.result" broadcasts.
        Intent it = new Intent("com.yunlian.start.scanner.service");
        it.putExtra("continuous", "no");
        it.putExtra("slient", "yes");
        it.putExtra("poc_key", "enable");
        it.putExtra("ptt_key", "enable");
        sendBroadcast(it);
    }
    //关闭扫描服务
    private void StopScannerService() {
        Intent it = new Intent("com.yunlian.stop.scanner.service");
        sendBroadcast(it);
    }


    //开始扫描
    private void ScanStart() {
        Intent it = new Intent("com.yunlian.scan.begin");
        sendBroadcast(it);
    }

    //停止扫描
    private void ScanStop() {
        Intent it = new Intent("com.yunlian.scan.end");
        sendBroadcast(it);
    }

    /**
     * Opens the scanner head if it is powered off and shows a dialog if that fails, then enables
     * all barcode types. It forces output mode 0 and continuous triggering so that results come
     * back as intent broadcasts.
     */
    private void initScan() {
        mScanManager = new ScanManager();

        boolean powerOn = mScanManager.getScannerState();
        Log.i(TAG1, "powerOn:" + powerOn);
        if (!powerOn) {
            boolean isSuccess = mScanManager.openScanner();
            if (!isSuccess) {
                Log.i(TAG1, "openScanner:" + isSuccess);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("光学扫描头无法打开！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                Log.i(TAG1, "openScanner:" + isSuccess);
            }
        }

        // 默认打开所有的条码类型
        mScanManager.enableAllSymbologies(true);

        Log.i(TAG1, "init-mode:" + getOutputMode());
        // Switches only when the current mode differs, and logs the new mode only if the switch
        // reports success.
        if (getOutputMode() != 0) {
            boolean setOutputMode = mScanManager.switchOutputMode(0);
            if (setOutputMode) {
                Log.i(TAG1, "reset-mode: " + getOutputMode());
            }
        }
        // 默认为连续扫描模式
        Log.i(TAG1, "init-trigger:" + getTriggerMode());
        if (getTriggerMode() != Triggering.CONTINUOUS) {
            mScanManager.setTriggerMode(Triggering.CONTINUOUS);
            Log.i(TAG1, "reset-trigger: " + getTriggerMode());
        }
    }

    /**
     * This private overload takes a flag rather than a receiver. With true it builds the intent
     * filter and registers mReceiver; with false it stops decoding and unregisters.
     */
    private void registerReceiver(boolean enable) {
        if (enable) {
            if (mScanManager != null) {
                IntentFilter filter = new IntentFilter();
                // 广播动作名与数据字段名的参数编号
                int[] idbuf = new int[]{200000, 200002};
                // The first returned value is the broadcast action the scanner is set to use. A
                // null or empty value falls back to ACTION_DECODE, and image-capture results are
                // added to the filter in both cases.
                String[] value_buf = mScanManager.getParameterString(idbuf);
                if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
                    filter.addAction(value_buf[0]);
                } else {
                    filter.addAction(ACTION_DECODE);
                }
                filter.addAction(ACTION_CAPTURE_IMAGE);
                registerReceiver(mReceiver, filter);
            }
        } else {
            if (mScanManager != null) {
                mScanManager.stopDecode();
                unregisterReceiver(mReceiver);
            }
        }
    }

    /**
     * UR receiver: it forwards the barcode_string extra to mHandler, plays the scan sound and ends
     * the current decode.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            byte[] barcode = intent.getByteArrayExtra(DECODE_DATA_TAG);
            int barocodelen = intent.getIntExtra(BARCODE_LENGTH_TAG, 0);
            byte temp = intent.getByteExtra(BARCODE_TYPE_TAG, (byte) 0);
            String barcodeStr = intent.getStringExtra(BARCODE_STRING_TAG);
            String barcodestring = "";
            if (barcode != null) {
                // The length is clamped to between 0 and the array size, so an oversized length
                // extra cannot read past the byte array.
                int len = Math.max(0, Math.min(barocodelen, barcode.length));
                barcodestring = new String(barcode, 0, len);
            }
            // Broadcasts without a string extra, such as image-capture results, end here without
            // sound or analysis.
            if (barcodeStr == null) {
                return;
            }

            Message msg = mHandler.obtainMessage(MSG_SHOW_SCAN_RESULT);
            msg.obj = barcodeStr;
            mHandler.sendMessage(msg);
            soundPool.play(2, 1, 1, 0, 0, 1);
            stopDecode();
        }

    };

    /**
     * Returns false when no ScanManager exists; otherwise returns what closeScanner reports after
     * decoding is stopped.
     */
    private boolean closeScanner() {
        boolean result = false;
        if (mScanManager != null) {
            mScanManager.stopDecode();
            result = mScanManager.closeScanner();
        }
        return result;
    }

    /**
     * Both getters dereference mScanManager directly, so they must only be called after initScan
     * has created it.
     */
    private int getOutputMode() {
        return mScanManager.getOutputMode();
    }

    private Triggering getTriggerMode() {
        return mScanManager.getTriggerMode();
    }


    private boolean stopDecode() {
        if (!mScanEnable) {
            Log.i(TAG1, "stopDecode ignore, Scan enable:" + mScanEnable);
            return true;
        }
        boolean ret = false;
        if (mScanManager != null) {
            ret = mScanManager.stopDecode();
        }
        return ret;
    }

    private boolean startDecode() {
        if (!mScanEnable) {
            Log.i(TAG1, "startDecode ignore, Scan enable:" + mScanEnable);
            return true;
        }
        boolean ret = false;
        if (mScanManager != null) {
            ret = mScanManager.startDecode();
        }
        return ret;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key code 523 is consumed in full, so it never reaches default key handling; releasing it
        // stops decoding and clears flagKeyDown. Every other key passes to the superclass.
        if (event.getKeyCode() == 523) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                flagKeyDown = false;
                stopDecode();
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!flagKeyDown) {
                    flagKeyDown = true;
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Renders each byte as two lowercase hex digits; a null or empty array returns null rather
     * than an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints as "ff" and
            // not as a negative value.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero: bytes {0x0A, 0xFF} give "0a" then "ff",
            // producing "0aff".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
