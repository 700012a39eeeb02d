/*
 * Runs a belt-loading screen that reads UHF RFID tags, turns each tag's EPC into a bag code and
 * uploads the codes in batches to the aircraft-load HTTP service. onCreate picks one of two reader
 * stacks from the detected device ("QX" or "UR"). onResume opens that reader, and the reader's
 * first power reply adjusts output power and starts scanning automatically. Each new code becomes
 * a list row with a status icon and joins a batch; the batch sets (sendList, sendingList,
 * reloadList) are shared by the scan callbacks and the upload callbacks. Leaving the screen, by
 * the back key, the action-bar arrow or stopping a scan, first resubmits anything still pending.
 */
package com.example.wholeprocess.apronLoad;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AirCraftLoadWithRfidResult;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AircraftLoadWithCodeListModel;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.BagScanModel;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableEnum;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.component.MyThrowableHelper;
import com.example.wholeprocess.net.Http_AircraftLoad;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.reader.base.PreferenceUtil;
import com.example.wholeprocess.reader.base.ReaderBase;
import com.example.wholeprocess.reader.helper.InventoryBuffer;
import com.example.wholeprocess.reader.helper.ReaderHelper;
import com.example.wholeprocess.reader.tools.Beeper;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.DeviceDiffer;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.OtgUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.google.gson.Gson;
import com.module.interaction.ModuleConnector;
import com.nativec.tools.ModuleManager;
import com.nativec.tools.SerialPort;
import com.rfid.RFIDReaderHelper;
import com.rfid.ReaderConnector;
import com.rfid.rxobserver.RXObserver;
import com.rfid.rxobserver.ReaderSetting;
import com.rfid.rxobserver.bean.RXInventoryTag;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * One screen drives both reader stacks; the device string chosen in onCreate decides which
 * install, start/stop and teardown branch runs.
 */
public class ApronLoadByBelt extends AppCompatActivity {

    /**
     * Read once when the activity is constructed; it is sent as the operator name with every
     * upload request.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    private static final String TAG2 = "TAG-RFID";
    private String workingMode = "RFID";
    private static final String mode2 = "RFID";
    private static final String state2 = "开启";
    private static final String state1 = "关闭";
    private static final String startTxt = "开始扫描";
    private static final String endTxt = "停止扫描";
    /**
     * Shown in the action bar; startStop and qxStartStop switch it between the open and closed
     * labels.
     */
    private String workingState = state1;
    /**
     * SoundPool with a single stream; onCreate loads the same sample twice, and the scan handlers
     * play sample id 2.
     */
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
    private Context mcontext;
    private Button cScan = null;
    private TextView scannerMode = null;
    private TextView scannerState = null;
    private TextView actionBarTitle = null;

    /**
     * The placeholder matches neither switch case; onCreate always replaces it, and any detected
     * value other than "QX" or "UR" leaves the reader unopened and the scan button inert.
     */
    private String device = "DK";
    /**
     * Static, so the connection outlives this instance; installUHF returns at once while it is
     * still connected.
     */
    public static ModuleConnector connector;
    private RFIDReaderHelper mReaderHelper;
    private static ReaderSetting m_curReaderSetting;
    /**
     * Set once the first power status has been handled, so the power check and automatic start
     * happen only once per activity instance.
     */
    private Boolean m_checkPowerReady = false;
    private ScanManager mScanManager;

    public SerialPort qxSerialPort = null;
    private ReaderHelper qxReaderHelper;
    private ReaderBase qxReader;
    private com.example.wholeprocess.reader.helper.ReaderSetting qx_curReaderSetting;
    private InventoryBuffer qx_curInventoryBuffer;
    /**
     * Written only by qxStartStop, true while a QX inventory is running.
     */
    public boolean mKeyF4Pressing;
    /* 为UHF广播接收数据 */
    private LocalBroadcastManager lbm;

    /* list*/
    private ListView lv1;

    private boolean inventory = false;
    private boolean registedFlag = false;
    /**
     * Message what == 1 is the refresh signal: it redraws the list on the main thread after rows
     * are added or their icons change.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            }
        }
    };
    SimpleAdapter adapter = null;
    /**
     * Icon index 0 marks a freshly scanned, not yet uploaded bag, 1 an upload that succeeded, and
     * 2 an upload that failed and is queued for resubmission.
     */
    private List<Integer> iconsResource = new ArrayList<>(Arrays.asList(R.drawable.ic_baseline_swap,R.drawable.ic_baseline_check,R.drawable.ic_baseline_report));
    /**
     * Each row holds "bag", "type" and "time"; the adapter shows only "bag" and "type".
     */
    private List<Map<String, Object>> mLists = null;
    /**
     * Every bag code accepted on this screen; a tag read again later is ignored, so each code gets
     * one row and one upload.
     */
    private HashSet<String> mCheckList = new HashSet<>();
    /**
     * Codes whose batch upload failed; they are resent when the user leaves the screen.
     */
    private HashSet<BagScanModel> reloadList = new HashSet<>();
    /**
     * The batch being collected; it is posted once it holds MaxCacheCount codes.
     */
    private HashSet<BagScanModel> sendList = new HashSet<>();
    /**
     * True while a batch request is in flight; new codes then go to sendingList so the batch being
     * sent is not altered.
     */
    private Boolean sending = false;
    /**
     * Codes scanned while a batch was in flight; the upload's completion moves them into sendList.
     */
    private HashSet<BagScanModel> sendingList = new HashSet<>();
    /**
     * Batch size: the 10th new code added to sendList starts sendListGoLoad.
     */
    private final int MaxCacheCount = 10;
    /**
     * Guards the batch sets and the sending flag in the scan handlers of both reader stacks.
     */
    private Object lock = new Object();
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up so the system never finishes the activity
        // directly; only the up event runs the pending-data check.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                actionBarBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * With anything pending, leaving waits for reloadErrorsDirectly, which finishes the activity
     * only after the resubmission completes; with nothing pending it finishes at once.
     */
    private void actionBarBack(){
        if (reloadList.size() > 0 || sendingList.size() > 0 || sendList.size() > 0){
            reloadErrorsDirectly();
        }else{
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_load_by_belt);
        mcontext = this;

        // The progress bar is attached over the root content frame so reloadErrors can show it
        // above any view.
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));
        /*扫描声音加载*/
        soundPool.load(this, R.raw.scan_new, 1);
        // The second load gets sample id 2, the id the scan handlers play.
        soundPool.load(this, R.raw.scan_new, 2);
        /*保持常亮*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initView sets up the button and action bar before initThisView creates the list adapter
        // that the scan callbacks later write to.
        initView();
        initThisView();



        /* RFID UHF判断设备*/
        String device = DeviceDiffer.checkDevice();
        this.device = device;
        // Only on "UR" devices is the built-in barcode decoder stopped and closed, leaving the UHF
        // reader as the only scan source.
        if (device.equals("UR")) {
            closeScanner();
        }
    }

    /**
     * Binds the row list to the adapter once; mLists is the adapter's backing list, so rows are
     * added to it and shown after notifyDataSetChanged.
     */
    private void initThisView(){
        lv1 = findViewById(R.id.sim_list);
        mLists = new ArrayList<>();
        adapter = new SimpleAdapter(this,
                mLists,
                R.layout.listview_apron_load_unload_by_belt,
                new String[]{"bag","type"},
                new int[]{R.id.bag,R.id.type});
        lv1.setAdapter(adapter);
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                // "type" values are Integer resource ids, not Drawables, so this binder returns
                // false for them and SimpleAdapter's default binding sets the image.
                if ((view instanceof ImageView) && (data instanceof Drawable)) {
                    ImageView iv = (ImageView) view;
                    iv.setImageDrawable((Drawable) data);
                    return true;
                } else
                    return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; both install methods return early when their port or connection is
        // already open.
        switch (device) {
            case "QX":
                installqxUHF();
                break;
            case "UR":
                installUHF();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        if (soundPool!= null){
            soundPool.release();
        }
        // QX teardown also removes the two polling runnables, which otherwise repost themselves
        // every second.
        switch (device) {
            case "QX":
                uninstallqxUHF();
                qxLoopHandler.removeCallbacks(qxLoopRunnable);
                qxHandler.removeCallbacks(qxRefreshRunnable);
                break;
            case "UR":
                // Clearing the flag first stops onInventoryTagEnd from starting another inventory
                // round while the reader is being disconnected.
                this.inventory = false;
                uninstallUHF();
                break;
        }
        super.onDestroy();
    }
    /**
     * Sends every pending code (failed, in-flight overflow and current batch) in one request as
     * the screen is left; success finishes the activity, while failure shows a toast and keeps the
     * screen open so nothing is silently dropped.
     */
    public void reloadErrorsDirectly() {
        if (this.reloadList.size() > 0 || sendingList.size() > 0 || sendList.size() > 0) {
            Http_AircraftLoad http = new MyRetrofitUtils().GetRetrofitAircraftLoad().create(Http_AircraftLoad.class);
            List<BagScanModel> list = new ArrayList<>(this.reloadList);
            if (sendingList.size() > 0){
                list.addAll(new ArrayList<>(sendingList));
            }
            if (sendList.size() > 0){
                list.addAll(new ArrayList<>(sendList));
            }

            // ApronLoadWhole.data must hold non-null "flight" and "flightDate" entries; toString
            // on a missing entry throws NullPointerException.
            Observable<AirCraftLoadWithRfidResult> observable = http.AircraftLoadWithCodeList(new AircraftLoadWithCodeListModel(list,ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString(),true,com_staff));
            // RetryWithDelay governs retries; the request runs on an IO thread and the callbacks
            // run on the main thread.
            observable.retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<AirCraftLoadWithRfidResult>() {
                @Override
                public void onNext(AirCraftLoadWithRfidResult airCraftLoadWithRfidResult) {
                    Log.i("ajax","退出页面自动补发完成！");
                }

                @Override
                public void onError(Throwable e) {
                    MyThrowableHelper mythrow = new MyThrowableHelper(){
                        @Override
                        public void handleJsonCall(@NonNull ResponseBody body){
                            try {
                                HttpResultObjWords result = JSONTOBean.getInstance().JSONTOBean(body, HttpResultObjWords.class);
                                Gson gson = new Gson();
                                String json = gson.toJson(result, HttpResultObjWords.class);
                                // Serialising the parsed body back with Gson tells whether parsing
                                // produced anything: "null" or "{}" means the error body held
                                // nothing usable, so a generic parse-error message is shown
                                // instead of the server remark.
                                if ( json == null || json.equals("null") || json.equals("{}") ){
                                    handleMode("存在待补发数据，退出会丢失数据"+ "\n>>>出错解析有误");
                                }else{
                                    handleMode("存在待补发数据，退出会丢失数据"+ "\n>>>"+result.getRemark());
                                }
                            }catch(Throwable catchthrow) {
                                catchJsonException(catchthrow);
                            }
                        }
                    };
                    mythrow.initHandler(mcontext,e, MyThrowableEnum.Mode.TOAST, false);
                }

                @Override
                public void onComplete() {
                    finish();
                }
            });
        } else {
            Log.i("ajax","需要补发的条数为0");
        }
    }
    /**
     * Same combined resubmission as reloadErrorsDirectly, with a progress spinner on the given
     * view (none when view is null) and row icons marked as uploaded on success before the
     * activity finishes.
     */
    public void reloadErrors(View view) {
        if (this.reloadList.size() > 0 || sendingList.size() > 0 || sendList.size() > 0) {
            if (view != null){
                MyProgressBar.getInstance().showProgressBar(view, true);
            }
            Http_AircraftLoad http = new MyRetrofitUtils().GetRetrofitAircraftLoad().create(Http_AircraftLoad.class);
            List<BagScanModel> list = new ArrayList<>(this.reloadList);
            if (sendingList.size() > 0){
                list.addAll(new ArrayList<>(sendingList));
            }
            if (sendList.size() > 0){
                list.addAll(new ArrayList<>(sendList));
            }

            Observable<AirCraftLoadWithRfidResult> observable = http.AircraftLoadWithCodeList(new AircraftLoadWithCodeListModel(list,ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString(),true,com_staff));
            observable.retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<AirCraftLoadWithRfidResult>() {
                @Override
                public void onNext(AirCraftLoadWithRfidResult airCraftLoadWithRfidResult) {

                    // The break leaves only the current row's entry loop, so every row is still
                    // compared against each bag; a bag matching several rows marks all of them.
                    for (BagScanModel b : list){
                        //遍历list
                        for(Map<String, Object> mLi: mLists){
                            for(Map.Entry<String, Object> item : mLi.entrySet()){
                                if(item.getKey() == "bag"){
                                    if (item.getValue().equals(b.getBagCode())){
                                        mLi.put("type",iconsResource.get(1));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // All three sets are cleared because every pending code was part of this
                    // request.
                    sendingList.clear();
                    sendList.clear();
                    reloadList.clear();
                    Toast.makeText(ApronLoadByBelt.this, "已全部提交!", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onError(Throwable e) {
                    MyThrowableFunction.wordsToast(mcontext,e);
                    if (view != null){
                        MyProgressBar.getInstance().showProgressBar(view, false);
                    }
                }

                @Override
                public void onComplete() {
                    finish();
                    if (view != null){
                        MyProgressBar.getInstance().showProgressBar(view, false);
                    }
                }
            });
        } else {
            Log.i("ajax","需要补发的条数为0");
        }
    }

    /**
     * Posts the current batch. Setting sending first diverts new scans to sendingList, so sendList
     * stays the same set of codes as the request body until the response arrives.
     */
    private void sendListGoLoad(){
        sending = true;
        Http_AircraftLoad http = new MyRetrofitUtils().GetRetrofitAircraftLoad().create(Http_AircraftLoad.class);
        List<BagScanModel> list = new ArrayList<>(sendList);
        Observable<AirCraftLoadWithRfidResult> observable = http.AircraftLoadWithCodeList(new AircraftLoadWithCodeListModel(list,ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString(),true,com_staff));
        observable.retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<AirCraftLoadWithRfidResult>() {
            @Override
            public void onNext(AirCraftLoadWithRfidResult airCraftLoadWithRfidResult) {

                // Iterating sendList is equivalent to the request list here because new codes
                // bypass sendList while sending is true.
                for (BagScanModel b : sendList){
                    //遍历list
                    for(Map<String, Object> mLi: mLists){
                        for(Map.Entry<String, Object> item : mLi.entrySet()){
                            if(item.getKey() == "bag"){
                                if (item.getValue().equals(b.getBagCode())){
                                    mLi.put("type",iconsResource.get(1));
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                MyThrowableFunction.wordsLog(mcontext,e);
                // Failed codes move to reloadList for resubmission on exit, and their rows switch
                // to the failure icon.
                for (BagScanModel b : sendList){
                    reloadList.add(b);
                    //遍历list
                    for(Map<String, Object> mLi: mLists){
                        for(Map.Entry<String, Object> item : mLi.entrySet()){
                            if(item.getKey() == "bag"){
                                if (item.getValue().equals(b.getBagCode())){
                                    mLi.put("type",iconsResource.get(2));
                                    break;
                                }
                            }
                        }
                    }
                }
                // onError calls onComplete itself so the batch hand-over below also runs after a
                // failure.
                onComplete();
            }

            @Override
            public void onComplete() {

                // Hands over the overflow: for example, after a batch of 10 is posted and 3 codes
                // arrive meanwhile, sendList holds those 3 afterwards and the next post waits for
                // 7 more; 10 or more overflow codes are posted at once.
                mHandler.sendEmptyMessage(1);
                sendList.clear();
                sending = false;
                if (sendingList.size() > 0){
                    for (BagScanModel b : sendingList){
                        sendList.add(b);
                    }
                    sendingList.clear();
                    if (sendList.size() >= MaxCacheCount){
                        sendListGoLoad();
                    }
                }
            }
        });
    }






    /**
     * Returns the bag code for an EPC or scanned string, or "" to mean ignore. "scan" and
     * "analysed" both use analyseScan, "uhf" uses analyseUHF, and any other type string counts as
     * a failed parse.
     */
    private String scanAnalysis(String scanCode,String scannerType){
        ScanResult result;
        if (scannerType.equals("scan")){
            result = ScanAnalysis.analyseScan(scanCode);
        }else if (scannerType.equals("uhf")){
            result = ScanAnalysis.analyseUHF(scanCode);
        }else if (scannerType.equals("analysed")){
            result = ScanAnalysis.analyseScan(scanCode);
        }else{
            result = new ScanResult(false);
        }

        if (result.getCode()){
            // Only XL and TP results yield a code; BX, CK, CD, AKE and any unlisted type fall
            // through to "".
            switch (result.getScanDetail().getType()){
                case "XL":
                case "TP":
                    //这些类型能查询到行李对象然后进行下一步操作
                    return result.getScanDetail().getResult();
                case "BX":
                case "CK":
                case "CD":
                case "AKE":
                    //这些类型查询不到行李放弃本动作
                    return "";
            }
        }
        return "";
    }

    /**
     * Starting launches one realTimeInventory round; onInventoryTagEnd launches the next while
     * inventory is true, so scanning loops until this is called with false. Stopping also runs
     * actionBarBack, so it resubmits pending data and leaves the screen.
     */
    public void startStop(boolean isChecked){
        if (isChecked){
            cScan.setText(endTxt);
            workingState = state2;
            scannerState.setText(state2);
            /*获取EPC 数据*/
            this.inventory = true;
            mReaderHelper.realTimeInventory(m_curReaderSetting.btReadId,(byte)0x01);
        }else{
            cScan.setText(startTxt);
            workingState = state1;
            scannerState.setText(state1);
            this.inventory = false;
            actionBarBack();
        }
    }
    public void setOutputPower(int power){
        mReaderHelper.setOutputPower(m_curReaderSetting.btReadId,(byte) power);
        Log.e(TAG2, "UHF功率设置："+power+"dBm");
    }
    /**
     * Opens the "UR" reader: uninstallUHF first clears any stale observer, the GPIO line is
     * enabled with a 150 ms settle, and the serial port opens at 115200 baud. A failed connect
     * returns silently. After the observer is registered it waits 1 s and asks for the output
     * power; that command's status reaches onExeCMDStatus, which starts scanning.
     */
    public void installUHF(){
        if (connector != null && connector.isConnected()) {
            return;
        }
        try {
            uninstallUHF();
            OtgUtils.set53CGPIOEnabled(true);
            SystemClock.sleep(150);
            connector = new ReaderConnector();
            if (!connector.connectCom("/dev/ttyHSL0", 115200, mcontext)) {
                return;
            }
            try {
                mReaderHelper = RFIDReaderHelper.getDefaultHelper();
                m_curReaderSetting = ReaderSetting.newInstance();
                this.registedFlag = true;
                mReaderHelper.registerObserver(mObserver);
                SystemClock.sleep(1000);
                mReaderHelper.getOutputPower(m_curReaderSetting.btReadId);
            } catch (Exception e) {
                Toast.makeText(this, "打开失败，未知错误", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (SecurityException e) {
            Toast.makeText(this, "该串口号没有读写权限", Toast.LENGTH_SHORT).show();
        } catch (InvalidParameterException e) {
            Toast.makeText(this, "请先配置", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * registedFlag ensures the observer is unregistered only after installUHF registered it; the
     * GPIO line is turned off only when a connection was open.
     */
    public void uninstallUHF(){
        if (this.registedFlag){
            mReaderHelper.unRegisterObserver(mObserver);
            this.registedFlag = false;
        }
        if (connector != null && connector.isConnected()){
            connector.disConnect(mcontext);
            OtgUtils.set53CGPIOEnabled(false);
        }
    }

    /**
     * Wires the single scan button and builds a custom action bar showing title, reader mode and
     * state; its back arrow goes through the same pending-data check as the back key.
     */
    private void initView(){
        cScan = findViewById(R.id.my_scan_open);
        ScanOpenListener mLis = new ScanOpenListener();
        cScan.setOnClickListener(mLis);
        cScan.setText(startTxt);
        /*ActionBar View*/
        ActionBar actionBar = getSupportActionBar();
        if (actionBar !=null ){
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_scanner_state);
            View action_bar_wrap = actionBar.getCustomView();
            Button back_arrow = action_bar_wrap.findViewById(R.id.back_arrow);
            // These are looked up through the activity after setCustomView, so they resolve inside
            // the custom action-bar layout.
            actionBarTitle = findViewById(R.id.action_bar_title);
            scannerMode = findViewById(R.id.scanner_mode);
            scannerState = findViewById(R.id.scanner_state);
            actionBarTitle.setText("传送带装机");
            scannerMode.setText(workingMode);
            scannerState.setText(workingState);
            back_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionBarBack();
                }
            });
        }else{
            Log.e("actionbar","is null");
        }
    }
    /**
     * Stops decoding and closes the built-in scanner only when getScannerState reports it is on.
     */
    private void closeScanner() {
        mScanManager = new ScanManager();

        boolean bstatus = mScanManager.getScannerState();
        if (bstatus) {
            if (mScanManager != null) {
                mScanManager.stopDecode();
                mScanManager.closeScanner();
            }
        }
    }

    /**
     * The button text is the only record of direction: if it reads the start label the click
     * starts scanning, otherwise it stops.
     */
    class ScanOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (device) {
                case "QX":
                    qxStartStop(cScan.getText().toString().equals(startTxt));
                    break;
                case "UR":
                    startStop(cScan.getText().toString().equals(startTxt));
                    break;
            }

        }
    }
    /**
     * Receives "UR" reader events. onInventoryTag filters and deduplicates each EPC, then posts
     * the row and batch changes to the UI thread.
     */
    private RXObserver mObserver = new RXObserver() {
        @Override
        protected void onInventoryTag(RXInventoryTag tag) {
            String result = scanAnalysis(tag.strEPC,"uhf");
            // A tag seen in many rounds yields one row: once its code is in mCheckList, later
            // reads are dropped.
            if (!result.equals("") && !mCheckList.contains(result)){
                soundPool.play(2,1, 1, 0, 0, 1);
                mCheckList.add(result);
                Map<String, Object> listem = new HashMap<String,Object>();
                listem.put("bag", result);
                listem.put("type", iconsResource.get(0));
                listem.put("time", Calculation.getNowTime());

                SystemClock.sleep(100);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLists.add(listem);
                        mHandler.sendEmptyMessage(1);
                        synchronized(lock){

                            if (sending){
                                // The upload timestamp is taken here, separately from the row's
                                // "time" value above.
                                sendingList.add(new BagScanModel(result,Calculation.getNowTime()));
                            }else{
                                try {
                                    sendList.add(new BagScanModel(result,Calculation.getNowTime()));
                                    if (sendList.size() >= MaxCacheCount){
                                        sendListGoLoad();
                                    }
                                }catch(Exception e){
                                    Log.i("ajax","出错了,",e);
                                }
                            }
                        }
                    }
                });
            }
        }
        @Override
        protected void onInventoryTagEnd(RXInventoryTag.RXInventoryTagEnd endTag) {
            // Keeps the inventory loop going; once inventory is false, the round that just ended
            // is the last.
            if (inventory){
                mReaderHelper.realTimeInventory(m_curReaderSetting.btReadId,(byte)0x01);
            }
        }
        @Override
        protected void onExeCMDStatus(byte cmd, byte status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first status for command 0x76 or 0x77 triggers the power check; the
                    // stored power byte is read unsigned with & 0xff and set to 30 when it
                    // differs.
                    if ((cmd == 0x77 || cmd == 0x76) && !m_checkPowerReady) {
                        if ((m_curReaderSetting.btAryOutputPower[0] & 0xff) != 30) {
                            mReaderHelper.setOutputPower(m_curReaderSetting.btReadId, (byte) 30);
                            m_curReaderSetting.btAryOutputPower = new byte[]{(byte) 30};
                        }
                        m_checkPowerReady = true;
                        // After 1 s, startStop receives true because the button still shows the
                        // start label, so scanning starts on its own and the button is enabled.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startStop(cScan.getText().toString().equals(startTxt));
                                cScan.setEnabled(true);
                            }
                        },1000);
                    }
                }
            });
        }
    };








    //QX

    private Handler qxHandler = new Handler();
    /**
     * Polls the QX inventory buffer every second on the main thread, applying the same filter,
     * deduplication and batching as the "UR" path, then clears the buffer so each tag is processed
     * once per poll. It reposts itself unconditionally, so it runs until removeCallbacks.
     */
    private Runnable qxRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (qx_curInventoryBuffer.lsTagList.size() > 0) {
                synchronized(lock){
                    for (int i = 0; i < qx_curInventoryBuffer.lsTagList.size(); i++) {
                        String result = scanAnalysis(qx_curInventoryBuffer.lsTagList.get(i).strEPC,"uhf");
                        if (!result.equals("") && !mCheckList.contains(result)){
                            soundPool.play(2,1, 1, 0, 0, 1);
                            mCheckList.add(result);
                            Map<String, Object> listem = new HashMap<String,Object>();
                            listem.put("bag", result);
                            listem.put("type", iconsResource.get(0));
                            listem.put("time", Calculation.getNowTime());
                            mLists.add(listem);

                            mHandler.sendEmptyMessage(1);
                            if (sending){
                                sendingList.add(new BagScanModel(result,Calculation.getNowTime()));
                            }else{
                                try {
                                    sendList.add(new BagScanModel(result,Calculation.getNowTime()));
                                    if (sendList.size() >= MaxCacheCount){
                                        sendListGoLoad();
                                    }
                                }catch(Exception e){
                                    Log.i("ajax","出错了,",e);
                                }
                            }
                        }
                    }
                    qx_curInventoryBuffer.clearInventoryRealResult();
                }
            }
            qxHandler.postDelayed(this, 1000);
        }
    };
    private Handler qxLoopHandler = new Handler();
    /**
     * Starts another loop inventory on the QX reader every second until removed.
     */
    private Runnable qxLoopRunnable = new Runnable() {
        @Override
        public void run() {
            qxReaderHelper.runLoopInventroy();
            qxLoopHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Does nothing until installqxUHF has obtained the inventory buffer. Starting resets results
     * and parameters, selects antenna 0x00, runs one inventory immediately and schedules both
     * runnables 1 s later; removing before posting keeps exactly one copy of each queued. Stopping
     * clears the flags, removes both runnables and goes through actionBarBack.
     */
    public void qxStartStop(boolean isChecked){
        if (qx_curInventoryBuffer == null){
            return;
        }
        if (isChecked){
            qx_curInventoryBuffer.clearInventoryRealResult();
            mKeyF4Pressing = true;
            qx_curInventoryBuffer.clearInventoryPar();
            qx_curInventoryBuffer.lAntenna.add((byte) 0x00);
            qx_curInventoryBuffer.bLoopInventoryReal = true;
            // Parses to 1.
            qx_curInventoryBuffer.btRepeat = (byte)Integer.parseInt("1");
            qx_curInventoryBuffer.bLoopCustomizedSession = false;
            qxReaderHelper.setInventoryFlag(true);
            qxReaderHelper.clearInventoryTotal();
            qxReaderHelper.runLoopInventroy();
            qxLoopHandler.removeCallbacks(qxLoopRunnable);
            qxLoopHandler.postDelayed(qxLoopRunnable, 1000);
            qxHandler.removeCallbacks(qxRefreshRunnable);
            qxHandler.postDelayed(qxRefreshRunnable, 1000);

            cScan.setText(endTxt);
            workingState = state2;
            scannerState.setText(state2);
        }else{
            mKeyF4Pressing = false;
            qxReaderHelper.setInventoryFlag(false);
            qx_curInventoryBuffer.bLoopInventoryReal = false;
            qxLoopHandler.removeCallbacks(qxLoopRunnable);
            qxHandler.removeCallbacks(qxRefreshRunnable);
            cScan.setText(startTxt);
            workingState = state1;
            scannerState.setText(state1);
            actionBarBack();
        }
    }
    private Boolean qx_checkPowerReady = false;
    /**
     * QX counterpart of onExeCMDStatus: the reader helper reports status by local broadcast, and
     * the first 0x76 or 0x77 status sets power to 28 when it differs, then auto-starts after 1 s.
     */
    private final BroadcastReceiver qxRecv = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.reader.helper.refresh.readerSetting")) {
                byte cmd = intent.getByteExtra("cmd", (byte) 0x00);
                if ((cmd == 0x77 || cmd == 0x76) && !qx_checkPowerReady) {
                    if ((qx_curReaderSetting.btAryOutputPower[0] & 0xff) != 28) {
                        qxReader.setOutputPower(qx_curReaderSetting.btReadId, (byte) 28);
                        qx_curReaderSetting.btAryOutputPower = new byte[]{(byte) 28};
                    }
                    qx_checkPowerReady = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            qxStartStop(cScan.getText().toString().equals(startTxt));
                            cScan.setEnabled(true);
                        }
                    }, 1000);
                }
            }
        }
    };
    /**
     * Builds a single-choice dialog of every code analyseUHF can decode from the current QX
     * buffer, of any type, unlike the XL/TP filter in scanAnalysis. checkedItem is a one-element
     * array so the anonymous listeners can update the selection.
     */
    public void showqxMultiUHF(){
        SystemClock.sleep(300);
        final int[] checkedItem = {0};

        //将符合规则的有用数据保留
        List<String> mapList = new ArrayList<>();
        for (int i = 0; i < qx_curInventoryBuffer.lsTagList.size(); i++) {
            ScanResult result1 = ScanAnalysis.analyseUHF(qx_curInventoryBuffer.lsTagList.get(i).strEPC);
            if (result1.getCode()){
                mapList.add(result1.getScanDetail().getResult());
            }
        }
        final String[] finalStr = mapList.toArray(new String[mapList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setTitle("检测到多个标签，请选择：");

        builder.setSingleChoiceItems(finalStr, checkedItem[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                checkedItem[0] = which;
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The chosen code is passed to scanAnalysis 200 ms after confirmation, on
                // qxDelayLoopHandler.
                qxDelayLoopHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
        dialog.show();

    }
    private Handler qxDelayLoopHandler = new Handler();
    /**
     * Asks the settings package by broadcast to close RFID, turns the module off and unregisters
     * the receiver. Nulling the port lets installqxUHF open it again on the next resume.
     */
    private void uninstallqxUHF(){
        Intent closeRFIDIntent = new Intent("android.intent.action.CLOSE_RFID");
        closeRFIDIntent.setPackage("com.android.settings");
        sendBroadcast(closeRFIDIntent);
        ModuleManager.newInstance().setUHFStatus(false);
        if (lbm != null) {
            lbm.unregisterReceiver(qxRecv);
        }
        if (qxSerialPort != null) {
            qxSerialPort.close();
            qxSerialPort = null;
        }
    }
    /**
     * Opens the QX reader on /dev/ttyMT1 at 115200 baud, asks the settings package by broadcast to
     * open RFID, and listens for reader-setting refreshes. After 1 s it silences the beeper and
     * requests the output power, whose status broadcast drives qxRecv. If opening the port throws,
     * qxSerialPort stays null, so the next resume tries again.
     */
    private void installqxUHF(){
        if (qxSerialPort != null) {
            return;
        }
        try {
            qxSerialPort = new SerialPort(new File("/dev/ttyMT1"), 115200, 0);
            try {
                qxReaderHelper = ReaderHelper.getDefaultHelper();
                qxReaderHelper.setReader(qxSerialPort.getInputStream(), qxSerialPort.getOutputStream());
                Intent openRFIDIntent = new Intent("android.intent.action.OPEN_RFID");
                openRFIDIntent.setPackage("com.android.settings");
                sendBroadcast(openRFIDIntent);
                qxReader = qxReaderHelper.getReader();
                qx_curReaderSetting = qxReaderHelper.getCurReaderSetting();
                qx_curInventoryBuffer = qxReaderHelper.getCurInventoryBuffer();
                lbm = LocalBroadcastManager.getInstance(this);
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction("com.reader.helper.refresh.readerSetting");
                lbm.registerReceiver(qxRecv, mFilter);
                SystemClock.sleep(1000);
                setQuite();
                qxReader.getOutputPower(qx_curReaderSetting.btReadId);
            } catch (Exception e) {
                Log.i(TAG2, e.getMessage());
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            Log.i(TAG2, e.getMessage());
            Toast.makeText(this,"串口无权读写，请升级版本！",Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.i(TAG2, e.getMessage());
            Toast.makeText(this,"IO开启失败，请升级版本！",Toast.LENGTH_LONG).show();
        } catch (InvalidParameterException e) {
            Log.i(TAG2, e.getMessage());
            Toast.makeText(this,"配置出错，请升级版本！",Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.i(TAG2, e.getMessage());
            e.printStackTrace();
        }
    }
    private void setQuite() {
        Beeper.BeepMode model = Beeper.BeepMode.QUITE;
        // Stores 1 under the beeper-mode key alongside switching the live mode to QUITE.
        PreferenceUtil.commitInt(Beeper.BEEPER_MODEL, 1);
        Beeper.setBeepMode(model);
    }
    /**
     * A string that cannot be parsed leaves power at 0, and that value is still sent. Values above
     * 127 wrap when cast to a byte but are logged unsigned: "200" is sent as byte -56 and logged
     * as 200 dBm.
     */
    private void setQXUHFPower(String powerStr){
        byte power = 0;
        try {
            power = (byte) Integer.parseInt(powerStr);
        }catch(Exception e){
            Log.i(TAG2, "power(input error)：" + e.getMessage());
        }
        qxReader.setOutputPower(qx_curReaderSetting.btReadId, (byte) power);
        qx_curReaderSetting.btAryOutputPower = new byte[]{power};
        if (qx_curReaderSetting.btAryOutputPower != null)
            Log.i(TAG2, "power: " + String.valueOf(qx_curReaderSetting.btAryOutputPower[0] & 0xff) + " dBm");
    }



}
