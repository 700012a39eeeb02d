/*
 * Runs one data-collection task for a flight. onCreate copies the flight, flight date, stand and
 * task type from the launching intent into the view model and header views, then mounts one of
 * three fragments chosen by type. Scanner set-up depends on the device code from DeviceDiffer. For
 * "UR" a ScanManager is opened and mReceiver is registered in onResume, and both are undone in
 * onPause. For "QX" a scanner service is started by broadcast and ResultReceivier listens for its
 * result and key broadcasts. Decoded text from either path reaches scanAnalysis, which toasts for
 * scan kinds this page does not take or hands the raw text to DataCollectionFragment.setCar for
 * car tasks.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.dataCollection.ui.datacollection.DataCollectionFragment;
import com.example.wholeprocess.dataCollection.ui.datacollection.DataCollectionHandoverFragment;
import com.example.wholeprocess.dataCollection.ui.datacollection.DataCollectionOutsideFragment;
import com.example.wholeprocess.dataCollection.ui.datacollection.DataCollectionViewModel;
import com.example.wholeprocess.util.DeviceDiffer;
import com.example.wholeprocess.util.ScanAnalysis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据采集页面
 */
public class DataCollectionActivity extends AppCompatActivity {

    /**
     * The what value of the Handler message that carries decoded text from mReceiver to mHandler.
     */
    private static final int MSG_SHOW_SCAN_RESULT = 1;

    /**
     * Fallback decode action, registered only when the scanner reports no action name of its own
     * in registerReceiver.
     */
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    private static final String ACTION_CAPTURE_IMAGE = "scanner_capture_image_result";
    private static final String DECODE_DATA_TAG = "barcode";

    /**
     * Extra keys read in mReceiver; only the value under BARCODE_STRING_TAG is passed on for
     * analysis.
     */
    private static final String BARCODE_TYPE_TAG = "barcodeType";
    private static final String BARCODE_LENGTH_TAG = "length";
    private static final String BARCODE_STRING_TAG = "barcode_string";

    /**
     * Static, so it is shared by every instance. When false, startDecode and stopDecode log and
     * report true without touching the scanner.
     */
    private static boolean mScanEnable = true;

    private static final String TAG1 = "TAG-SCAN";

    private static final String MODE_OPTICAL = "光学";

    private Context mcontext;

    /**
     * Holds the flight and flight date; onCreate fills it from the intent before initData reads
     * the values back.
     */
    DataCollectionViewModel model;
    /**
     * Defaults to BeltCar. onCreate overwrites it from the intent, and scanAnalysis reads it again
     * to decide between a toast and setCar.
     */
    DataCollectionType type = DataCollectionType.BeltCar;

    TextView txt_flight;

    TextView text_etd;
    /**
     * sdf_full parses the whole flight date and sdf keeps only the time, so a value in yyyy-MM-dd
     * HH:mm:ss form shows in the header as its HH:mm:ss part.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sdf_full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    TextView text_stand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_collection_activity);
        model = new ViewModelProvider(this).get(DataCollectionViewModel.class);

        mcontext = this;

        // Both calls load the same resource, and the receivers play sound ID 2. The second
        // argument of load is its priority.
        soundPool.load(this, R.raw.scan_new, 1);
        soundPool.load(this, R.raw.scan_new, 2);

        // Keeps the screen on while this page is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        // Must be assigned here, because onResume runs after onCreate and switches on it. The
        // field's initial "DK" matches neither case.
        device = DeviceDiffer.checkDevice();

        Intent intent = this.getIntent();
        if (intent != null) {
            // initView has already run, so the header views are non-null here.
            text_stand.setText(intent.getStringExtra("stand"));//机位
            model.setFlight(intent.getStringExtra("flight"));

            model.setFlightDate(intent.getStringExtra("flightDate"));

            // Assumes the intent carries extras. The task title is set only when a type is
            // present.
            type = (DataCollectionType) intent.getExtras().getSerializable("type");
            if (type != null)
                setTitle(judgeTitle(type));
        }
        // Handover and OutSide each get their own fragment. Every car type shares
        // DataCollectionFragment.
        Fragment fragment;
        switch (type) {
            case Handover:
                fragment = DataCollectionHandoverFragment.newInstance(type);
                break;
            case OutSide:
                fragment = DataCollectionOutsideFragment.newInstance(type);
                break;
            default:
                fragment = DataCollectionFragment.newInstance(type);
                break;
        }
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing one. commitNow attaches it before this method returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.data_collection_container, fragment)
                    .commitNow();
        }

        // Runs after the model has been filled from the intent.
        initData();
    }

    private void initView() {
        txt_flight = findViewById(R.id.text_flight);
        text_etd = findViewById(R.id.text_etd);
        text_stand = findViewById(R.id.text_stand);
    }

    /**
     * Shows the flight, then the ETD as time only. If the flight date does not parse as yyyy-MM-dd
     * HH:mm:ss, the raw string is shown instead.
     */
    private void initData() {
        txt_flight.setText(model.getFlight());
        try {
            Date etd = sdf_full.parse(model.getFlightDate());
            String arr = sdf.format(etd);
            text_etd.setText(arr);
        } catch (ParseException e) {
            text_etd.setText(model.getFlightDate());
        }
    }

    /**
     * Maps each task type to its screen title. A type not listed here yields an empty string.
     */
    private String judgeTitle(DataCollectionType type) {
        String task = "";
        switch (type) {
            case Handover:
                task = "交接任务";
                break;
            case OutSide:
                task = "外场任务";
                break;
            case BagDrawCar:
                task = "前场拖车任务";
                break;
            case BeltCar:
                task = "传送带车任务";
                break;
            case PlatformCar:
                task = "平台车任务";
                break;
            case LogDrawCar:
                task = "拖车任务";
                break;
        }
        return task;
    }

    //按来源解析扫描结果：scan/analysed 为扫描结果，uhf 为UHF结果
    private void scanAnalysis(String str, String type) {
        // "scan" and "analysed" both go through analyseScan. Any unknown source becomes
        // ScanResult(false) and is handled as unrecognised text.
        ScanResult sr;
        if (type.equals("scan")) sr = ScanAnalysis.analyseScan(str);
        else if (type.equals("uhf")) sr = ScanAnalysis.analyseUHF(str);
        else if (type.equals("analysed")) sr = ScanAnalysis.analyseScan(str);
        else sr = new ScanResult(false);

        // A recognised code of a listed kind only toasts that this page does not need it, and
        // other recognised kinds are ignored. Unrecognised text is refused on Handover and OutSide
        // pages and goes raw to the fragment's static setCar on car pages.
        if (sr.getCode()) {
            switch (sr.getScanDetail().getType()) {
                case "BX":
                    Toast.makeText(mcontext, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                    break;
                case "CD":
                    Toast.makeText(mcontext, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                    break;
                case "TP":
                    Toast.makeText(mcontext, "该页无需扫描脱牌", Toast.LENGTH_LONG).show();
                    break;
                case "CK":
                    Toast.makeText(mcontext, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                    break;
                case "XL":
                    Toast.makeText(mcontext, "该页无需扫描行李", Toast.LENGTH_LONG).show();
                    break;
                case "AKE":
                    Toast.makeText(mcontext, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            switch (this.type) {
                case Handover:
                case OutSide:
                    Toast.makeText(mcontext, "该页无需扫描输入", Toast.LENGTH_LONG).show();
                    break;
                default:
                    DataCollectionFragment.setCar(str);
                    break;
            }

        }
    }

    private void actionBarBack() {
        finish();
    }

    /**
     * Mirrors onResume for each device code. For UR it stops decoding, unregisters mReceiver and
     * closes the scanner. For QX it clears mServiceRunning so a late key broadcast starts no scan,
     * stops the service and unregisters. Each unregister must pair with the register done in
     * onResume.
     */
    @Override
    protected void onPause() {
        switch (device) {
            case "UR":
                registerReceiver(false);
                closeScanner();
                break;
            case "QX":
                mServiceRunning = false;
                StopScannerService();
                this.unregisterReceiver(QXReceivier);
                break;
            default:
                break;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // For UR a new ScanManager is made on every resume, before registerReceiver, which needs
        // it to be non-null.
        super.onResume();
        switch (device) {
            case "UR":
                initScan();
                registerReceiver(true);
                break;
            case "QX":
                mServiceRunning = true;
                StartScannerService();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.yunlian.scan.result");
                filter.addAction("com.aoro.poc.key.down");
                this.registerReceiver(QXReceivier, filter);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded sounds; the receivers are already unregistered by onPause at this
        // point.
        if (soundPool != null) soundPool.release();
        super.onDestroy();
    }

    /*QX设备：启动扫描服务*/
    private void StartScannerService() {
        Intent intent = new Intent("com.yunlian.start.scanner.service");
        intent.putExtra("continuous", "no");
        intent.putExtra("slient", "yes");
        intent.putExtra("poc_key", "enable");
        intent.putExtra("ptt_key", "enable");
        sendBroadcast(intent);
    }

    private void StopScannerService() {
        Intent intent = new Intent("com.yunlian.stop.scanner.service");
        sendBroadcast(intent);
    }

    /**
     * Broadcast that begins one scan. ResultReceivier sends it when the key-down broadcast arrives
     * while the service is running.
     */
    private void ScanStart() {
        Intent intent = new Intent("com.yunlian.scan.begin");
        sendBroadcast(intent);
    }

    private void ScanStop() {
        Intent intent = new Intent("com.yunlian.scan.end");
        sendBroadcast(intent);
    }

    /**
     * Extra keys that DataCollectionMyFlightActivity uses to launch this page. They must match the
     * strings read in onCreate.
     */
    public static final String _flight = "flight";
    public static final String _type = "type";
    public static final String _flightDate = "flightDate";
    public static final String _stand = "stand"; //机位

    /**
     * True only between onResume and onPause on QX devices. It gates ScanStart in ResultReceivier.
     */
    private Boolean mServiceRunning = false;
    private ResultReceivier QXReceivier = new ResultReceivier();

    /**
     * Null until the first resume on a UR device. Every scanner helper except getOutputMode and
     * getTriggerMode checks it for null first.
     */
    private ScanManager mScanManager = null;

    /*UR设备：初始化扫描头*/
    private void initScan() {
        mScanManager = new ScanManager();
        boolean result_open = mScanManager.getScannerState();
        Log.i(TAG1, "powerOn:" + result_open);
        if (!result_open) {
            result_open = mScanManager.openScanner();
            if (!result_open) {
                Log.i(TAG1, "openScanner:" + result_open);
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
                Log.i(TAG1, "openScanner:" + result_open);
            }

        }
        mScanManager.enableAllSymbologies(true);
        Log.i(TAG1, "init-mode:" + getOutputMode());
        if (getOutputMode() != 0) {
            boolean result_outmode = mScanManager.switchOutputMode(0);
            if (result_outmode) {
                Log.i(TAG1, "reset-mode: " + getOutputMode());
            }
        }
        Log.i(TAG1, "init-trigger:" + getTriggerMode());
        if (getTriggerMode() != Triggering.CONTINUOUS) {
            mScanManager.setTriggerMode(Triggering.CONTINUOUS);
            Log.i(TAG1, "reset-trigger: " + getTriggerMode());
        }
    }

    /**
     * With enable true, builds the filter from the scanner's own action name and registers
     * mReceiver. With enable false, it stops decoding and unregisters. Both branches do nothing
     * when mScanManager is null.
     */
    private void registerReceiver(boolean enable) {
        if (enable && null != mScanManager) {
            IntentFilter filter = new IntentFilter();

            // 广播的 action 名与数据标签参数
            int[] idbuf = new int[]{200000, 200002};

            // Asks the scanner for two parameter strings by id. Only the first is used, as the
            // action name, and a null or empty value falls back to ACTION_DECODE.
            String[] value_buf = mScanManager.getParameterString(idbuf);
            if (value_buf != null && value_buf[0] != null && !value_buf[0].equals("")) {
                filter.addAction(value_buf[0]);
            } else {
                filter.addAction(ACTION_DECODE);
            }
            // The image-capture action is added too, and mReceiver handles it the same way as a
            // decode.
            filter.addAction(ACTION_CAPTURE_IMAGE);
            this.registerReceiver(mReceiver, filter);
        } else if (null != mScanManager) {
            mScanManager.stopDecode();
            this.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Returns false when no scanner exists; otherwise it stops decoding and returns closeScanner's
     * result.
     */
    private boolean closeScanner() {
        boolean result = false;
        if (null != mScanManager) {
            mScanManager.stopDecode();
            result = mScanManager.closeScanner();
        }
        return result;
    }

    private int getOutputMode() {
        return mScanManager.getOutputMode();
    }

    private Triggering getTriggerMode() {
        return mScanManager.getTriggerMode();
    }

    /**
     * Returns true when scanning is disabled, false when there is no scanner, and otherwise the
     * scanner's own result.
     */
    private boolean stopDecode() {
        if (!mScanEnable) {
            Log.i(TAG1, "stopDecode ignore, Scan enable:" + mScanEnable);
            return true;
        }

        if (null != mScanManager) {
            return mScanManager.stopDecode();
        }
        return false;
    }

    /**
     * Same return rules as stopDecode, but starts a decode.
     */
    private boolean startDecode() {
        if (!mScanEnable) {
            Log.i(TAG1, "startDecode ignore, Scan enable:" + mScanEnable);
            return true;
        }
        if (null != mScanManager) {
            return mScanManager.startDecode();
        }
        return false;
    }

    /**
     * Consumes the key with code 523. Releasing it stops decoding, and pressing it only sets
     * flagKeyDown, so repeated down events keep the flag true. Every other key goes to the default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 扫描键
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
     * Receiver for QX devices. On a result broadcast it plays the sound and analyses the string
     * form of the "result" extra. On a key-down broadcast it starts a scan, but only while the
     * service is running.
     */
    private class ResultReceivier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.yunlian.scan.result")) {
                soundPool.play(2, 1, 1, 0, 0, 1);
                String m = intent.getExtras().get("result").toString();
                scanAnalysis(m, "scan");
            } else if (action.equals("com.aoro.poc.key.down")) {
                if (mServiceRunning) {
                    ScanStart();
                }
            }
        }
    }

    /**
     * Masks each byte to 0–255 and writes it as lowercase hex padded to two digits, so {0x0A,
     * 0xFF} gives "0aff". A null or empty array returns null, not "".
     */
    public static String bytesToHexString(byte[] src) {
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

    //车机扫描
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHOW_SCAN_RESULT) {
                String result = (String) msg.obj;
                scanAnalysis(result, "scan");
            }
        }
    };

    /**
     * Device code from DeviceDiffer. "DK" matches no case in onResume or onPause, so no scanner
     * path runs until onCreate assigns it.
     */
    private String device = "DK";

    private boolean flagKeyDown = false;

    /**
     * Receiver for UR devices. It reads the bytes, length, type and string extras, but only the
     * string goes to mHandler. It then plays the sound and stops decoding.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            byte[] byteArray;
            byte barcodeType = 0;
            int barcodeLen;
            byteArray = intent.getByteArrayExtra(DECODE_DATA_TAG);

            barcodeLen = intent.getIntExtra(BARCODE_LENGTH_TAG, 0);
            barcodeType = intent.getByteExtra(BARCODE_TYPE_TAG, (byte) 0);
            String data = intent.getStringExtra(BARCODE_STRING_TAG);
            String temp = byteArray != null ? new String(byteArray, 0, barcodeLen) : null;

            Message msg = mHandler.obtainMessage(MSG_SHOW_SCAN_RESULT);
            msg.obj = data;
            mHandler.sendMessage(msg);

            soundPool.play(2, 1, 1, 0, 0, 1);
            stopDecode();
        }
    };

    /**
     * A field initialiser, so it exists before onCreate loads sounds into it. It plays at most one
     * stream at a time, on the music stream.
     */
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
}
