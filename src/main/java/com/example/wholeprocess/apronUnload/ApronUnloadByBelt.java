/*
 * Runs a belt-unloading screen that reads UHF RFID tags, turns each tag's EPC into a bag code,
 * lists every new code with a status icon and uploads the codes in batches to the aircraft-unload
 * service. onCreate picks the reader family with DeviceDiffer, and onResume opens either the QX
 * serial reader or the UR connector. After the reader answers a power query it sets the output
 * power and starts scanning one second later. New codes reach the shared lists through mObserver
 * (UR) or a one-second polling runnable (QX); sendList, sendingList, reloadList and the sending
 * flag are shared under lock. Stopping or going back sends whatever is left and closes the screen
 * once that upload completes.
 */
package com.example.wholeprocess.apronUnload;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.EditText;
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
import com.example.wholeprocess.beanHttp.beanAircraftLoad.BagScanModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.AircraftUnloadBagRequestModel;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableEnum;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.component.MyThrowableHelper;
import com.example.wholeprocess.net.Http_AircraftUnload;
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
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;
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
import java.util.Set;

import okhttp3.ResponseBody;

public class ApronUnloadByBelt extends AppCompatActivity {

    /**
     * Created only in installqxUHF, so it stays null on UR devices and uninstallqxUHF checks it
     * before unregistering.
     */
    private LocalBroadcastManager lbm;
    private Context mcontext;
    private EditText board;
    /**
     * QX reader settings; btReadId addresses the reader and btAryOutputPower caches the last known
     * power byte used by qxRecv and setQXUHFPower.
     */
    private com.example.wholeprocess.reader.helper.ReaderSetting qx_curReaderSetting;
    /**
     * Stays null until installqxUHF succeeds, and qxStartStop does nothing while it is null.
     */
    private InventoryBuffer qx_curInventoryBuffer;
    /**
     * Read once when the activity object is built and sent as the staff field with every upload.
     */
    private java.lang.String com_staff = UserRepository.getInstance().getUserName();
    private String workingMode = "RFID";
    private String workingState = "关闭";
    /**
     * At most one stream plays at a time, so a new beep cuts off the previous one.
     */
    private SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
    private static final String startTxt = "开始卸机";
    private static final String endTxt = "停止扫描";
    /**
     * The button text also serves as the scan state: callers compare it with startTxt to decide
     * whether a press or callback means start or stop.
     */
    private Button cScan = null; // 在开始卸机与停止扫描之间切换
    private TextView scannerMode = null;
    private TextView scannerState = null;
    private TextView actionBarTitle = null;
    /**
     * onCreate replaces this with DeviceDiffer.checkDevice(); any value other than "QX" or "UR"
     * leaves every reader path in the switches unused.
     */
    private String device = "DK";    // 默认不是qx或ur
    public SerialPort qxSerialPort = null;
    private ReaderBase qxReader;
    private ReaderHelper qxReaderHelper;
    /**
     * Static, so a connection opened by one instance is seen by the next, and installUHF returns
     * early when it is already connected.
     */
    public static ModuleConnector connector;  // UR的读取类
    public boolean mKeyF4Pressing = false;
    /**
     * While true, onInventoryTagEnd starts another inventory round, which keeps UR reading
     * continuously until startStop clears it.
     */
    private boolean inventory = false;
    private static final String TAG2 = "TAG-RFID";
    /**
     * Guards unRegisterObserver so uninstallUHF only unregisters after installUHF registered
     * mObserver.
     */
    private boolean registedFlag = false;
    private static ReaderSetting m_curReaderSetting;
    private RFIDReaderHelper mReaderHelper;
    private static final String mode2 = "RFID";
    private static final String state1 = "关闭";
    private static final String state2 = "开启";
    /**
     * Created on the main thread, so messages are handled there; message 1 refreshes the list,
     * which lets reader callback threads request a redraw safely.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                adapter.notifyDataSetChanged();
            }
        };
    };
    private ListView lv1;
    private Handler qxHandler = new Handler();
    SimpleAdapter adapter = null;
    /**
     * Icon resource ids stored under "type": index 0 marks a bag waiting to upload, 1 an uploaded
     * bag, 2 a bag whose batch failed.
     */
    private List<Integer> iconsResource
            = new ArrayList<>(
            Arrays.asList(R.drawable.ic_baseline_swap
                    , R.drawable.ic_baseline_check
                    , R.drawable.ic_baseline_report));

    /**
     * One row per bag with keys "bag", "type" and "time"; only "bag" and "type" are bound to
     * views.
     */
    private List<Map<String, Object>> mLists = null;
    /**
     * Every bag code accepted on this screen; it is never cleared, so a tag read many times is
     * listed and queued only once.
     */
    private HashSet<String> mCheckList = new HashSet<>();
    /**
     * Bags from failed batches; only reloadErrors and reloadErrorsDirectly send these again.
     */
    private HashSet<BagScanModel> reloadList = new HashSet<>();
    /**
     * The batch being filled, or the batch in flight while sending is true.
     */
    private HashSet<BagScanModel> sendList = new HashSet<>();
    /**
     * True from the start of sendListGoLoad until its onComplete; while set, new codes go to
     * sendingList so the in-flight batch is left alone.
     */
    private Boolean sending = false;
    private HashSet<BagScanModel> sendingList = new HashSet<>();
    /**
     * Batch size: an upload starts as soon as sendList holds 10 bags.
     */
    private final int MaxCacheCount = 10;
    /**
     * While the soft keyboard is up, the back key only hides it and does not leave the screen.
     */
    private boolean keyboardShowUp = false;
    /**
     * Guards sending and the bag sets between the reader thread, the QX refresh runnable and
     * upload callbacks on the main thread.
     */
    private Object lock = new Object();

    /**
     * With all three sets empty it closes at once; otherwise it sends everything with the
     * uppercased board text as remark, and reloadErrorsDirectly closes the screen after that
     * upload completes.
     */
    private void actionBarBack(){
        if(reloadList.size() <= 0 && sendingList.size() <= 0 && sendList.size() <= 0){
            finish();
        }else{
            reloadErrorsDirectly(  // 强制补报
                    board.getText().toString().toUpperCase(),
                    reloadList,
                    sendingList,
                    sendList);
        }
    }

    /**
     * Back is consumed on both key down and key up so the default back never runs; the action
     * happens only on key up with the keyboard hidden.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if ((event.getAction() == KeyEvent.ACTION_UP)) {
                if(!keyboardShowUp){
                    actionBarBack();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds the views before the device check, and leaves reader setup to onResume so the reader
     * is reopened each time the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_unload_by_belt);
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));
        KeyboardStateObserver keyboardStateObserver = KeyboardStateObserver.getKeyboardStateObserver(this);
        keyboardStateObserver.setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                keyboardShowUp = true;
                // Selects all existing remark text when the keyboard opens, so typing replaces it
                // instead of appending.
                if(!board.getText().toString().equals("")){
                    board.setSelection(0,board.getText().toString().length());
                }
            }

            @Override
            public void onKeyboardHide() {
                // 尽量延缓keyboardShowUp恢复false
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        keyboardShowUp = false;
                    }
                },500);
            }
        });
        mcontext = ApronUnloadByBelt.this;
        // The same raw sound is loaded twice; tag handlers later play sample id 2.
        soundPool.load(this, R.raw.scan_new, 1);
        soundPool.load(this, R.raw.scan_new, 2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initThisView();
        // "QX" needs no setup here, while "UR" first shuts down the barcode scanner before the
        // RFID reader is opened in onResume.
        device = DeviceDiffer.checkDevice();
        switch (device){
            case "QX":{
                break;
            }case "UR":{
                closeScanner();
                break;
            }
        }
    }

    /**
     * Binds "bag" to R.id.bag and "type" to R.id.type; the binder handles only Drawable values and
     * returns false otherwise, so the Integer icon ids stored in "type" get SimpleAdapter's
     * default binding.
     */
    private void initThisView() {
        board = findViewById(R.id.board);
        // A transformation method changes only what is drawn, so every sender calls toUpperCase on
        // the text itself.
        board.setTransformationMethod(new UppercaseEdittext());
        lv1 = (ListView) findViewById(R.id.sim_list);
        mLists = new ArrayList<>();
        adapter = new SimpleAdapter(this,mLists,R.layout.listview_apron_load_unload_by_belt,
                new String[]{"bag", "type"}, new int[]{R.id.bag, R.id.type});
        lv1.setAdapter(adapter);
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object o, String s) {
                if (view instanceof ImageView && o instanceof Drawable) {
                    ImageView iv = (ImageView) view;
                    iv.setImageDrawable((Drawable) o);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // installUHF returns early when already connected, and installqxUHF closes any previously
        // opened port before reopening.
        switch (device){
            case "QX":{
                installqxUHF();
                break;
            }case "UR":{
                installUHF();
                break;
            }
        }
    }

    /**
     * The QX runnables are removed as well as the reader being closed, because both keep reposting
     * themselves every second.
     */
    @Override
    protected void onDestroy() {
        if (soundPool!=null){
            soundPool.release();
        }
        switch (device){
            case "QX":{
                uninstallqxUHF();
                qxLoopHandler.removeCallbacks(qxLoopRunnable);
                qxHandler.removeCallbacks(qxRefreshRunnable);
                break;
            }case "UR":{
                uninstallUHF();
                break;
            }
        }
        super.onDestroy();
    }

    /**
     * Merges reloadList, sendingList and sendList into one request (empty remark is sent as null)
     * and retries through RetryWithDelay. onNext only logs, onComplete closes the screen, and
     * onError shows the server's remark and keeps the screen open. The parameters carry the same
     * names as the fields, so the method works on whatever sets the caller passes.
     */
    public void reloadErrorsDirectly(
            String remark,// 备注
            HashSet<BagScanModel> reloadList,
            HashSet<BagScanModel> sendingList,
            HashSet<BagScanModel> sendList){
        // Nothing left to send, so the screen closes straight away without a request.
        if(reloadList.size() <= 0 && sendingList.size() <= 0 && sendList.size() <= 0){
            Log.i("ajax","需要补发的条数为0");
            finish();
            return;
        }
        Http_AircraftUnload httpAircraftUnload = new MyRetrofitUtils().GetRetrofitAircraftUnload().create(Http_AircraftUnload.class);
        List<BagScanModel> list = new ArrayList<>(reloadList);
        if(sendingList.size() > 0){
            list.addAll(new ArrayList<>(sendingList));
        }
        if(sendList.size() > 0){
            list.addAll(new ArrayList<>(sendList));
        }
        AircraftUnloadBagRequestModel model = new AircraftUnloadBagRequestModel(
                ApronUnloadWhole.data.get("flight"),
                ApronUnloadWhole.data.get("flightDate"),
                list,
                true,
                com_staff,
                remark.equals("") ? null : remark
        );
        httpAircraftUnload.AircraftUnloadBag(model)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i("ajax","退出页面自动补发完成！");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Parses the error body as HttpResultObjWords and shows its remark with a
                        // warning that leaving loses data; if the parsed object serialises to
                        // nothing, a generic parse-error message is shown instead.
                        class Mythrow extends MyThrowableHelper {
                            @Override
                            public void handleJsonCall(ResponseBody responseBody) {
                                try {
                                    HttpResultObjWords resp = (HttpResultObjWords) JSONTOBean.getInstance().JSONTOBean(responseBody, HttpResultObjWords.class);
                                    Gson gson = new Gson();
                                    String newString = gson.toJson(resp, HttpResultObjWords.class);
                                    // Checking for "null" and "{}" catches a body that parsed into
                                    // an empty or missing object.
                                    if (newString != null && !newString.equals("null") && !newString.equals("{}")) {
                                        handleMode("存在待补发数据，退出会丢失数据\n>>>" + resp.getRemark());
                                    } else {
                                        handleMode("存在待补发数据，退出会丢失数据\n>>>出错解析有误");
                                    }
                                } catch (Throwable e) {
                                    catchJsonException(e);
                                }
                            }
                        }
                        new Mythrow().initHandler(ApronUnloadByBelt.this.mcontext, e
                                , MyThrowableEnum.Mode.TOAST
                                , false);
                    }
                    @Override
                    public void onComplete() {
                        // Closing happens only here, so a failed flush leaves the user on the
                        // screen with the bags still in memory.
                        ApronUnloadByBelt.this.finish();
                    }
                });
    }

    /**
     * Sends the same merged list as reloadErrorsDirectly but keeps the screen open, with an
     * optional progress overlay on view. On success every matching row gets the uploaded icon and
     * all three sets are cleared; on error the sets are left as they were.
     */
    public void reloadErrors(
        String remark,// 备注
        View view){
        if(view != null){
            MyProgressBar.getInstance().showProgressBar(view,true);
        }
        // The overlay was shown above, so it must be hidden again before this early return.
        if(reloadList.size() <= 0 && sendingList.size() <= 0 && sendList.size() <= 0){
            Log.i("ajax","需要补发的条数为0");
            if(view != null){
                MyProgressBar.getInstance().showProgressBar(view,false);
            }
            return;
        }
        Http_AircraftUnload httpAircraftUnload = new MyRetrofitUtils().GetRetrofitAircraftUnload().create(Http_AircraftUnload.class);
        List<BagScanModel> list = new ArrayList<>(reloadList);
        if(sendingList.size() > 0){
            list.addAll(new ArrayList<>(sendingList));
        }
        if(sendList.size() > 0){
            list.addAll(new ArrayList<>(sendList));
        }
        AircraftUnloadBagRequestModel model = new AircraftUnloadBagRequestModel(
                ApronUnloadWhole.data.get("flight"),
                ApronUnloadWhole.data.get("flightDate"),
                list,
                true,
                com_staff,
                remark.equals("") ? null : remark
        );
        httpAircraftUnload.AircraftUnloadBag(model)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // For each sent bag, every row is scanned and its icon set to uploaded;
                        // the inner break stops at the first matching entry in that row. Cost
                        // grows with bags times rows.
                        for(BagScanModel mbsm: list){
                            for(Map mm: mLists){
                                Set<Map.Entry<String,Object>> msg = mm.entrySet();
                                for (Map.Entry<String,Object> m: msg) {
                                    if(m.getKey() == "bag" && m.getValue().equals(mbsm.getBagCode())){
                                        mm.put("type", iconsResource.get(1));
                                        break;
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        sendingList.clear();
                        sendList.clear();
                        reloadList.clear();
                        Toast.makeText(ApronUnloadByBelt.this,"已全部提交!",Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onError(Throwable e) {
                        // RxJava never calls onComplete after onError, so it is called here to
                        // hide the overlay.
                        MyThrowableFunction.wordsToast(ApronUnloadByBelt.this.mcontext, e);
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        if(view != null){
                            MyProgressBar.getInstance().showProgressBar(view,false);
                        }
                    }
                });
    }

    /**
     * Posts the current sendList as one batch with the board text as remark. Every caller shown
     * holds lock. Example: ten scans fill sendList and start the upload; twelve more arrive
     * meanwhile into sendingList. On completion they move into sendList, 12 ≥ 10, and another
     * upload starts at once. With only four, they wait for six more scans or for the flush on stop
     * or back.
     */
    private void sendListGoLoad(){
        // Set before the request so tags arriving during the upload are diverted to sendingList.
        sending = true;//true:有在发数据
        Http_AircraftUnload httpAircraftUnload = new MyRetrofitUtils().GetRetrofitAircraftUnload().create(Http_AircraftUnload.class);
        List<BagScanModel> myList = new ArrayList<>(sendList);
        AircraftUnloadBagRequestModel model = new AircraftUnloadBagRequestModel(
                ApronUnloadWhole.data.get("flight"),
                ApronUnloadWhole.data.get("flightDate"),
                myList,
                true,
                com_staff,
                board.getText().toString().equals("") ? null : board.getText().toString().toUpperCase()
        );
        httpAircraftUnload.AircraftUnloadBag(model)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // New scans go to sendingList while sending is true, so sendList still
                        // holds exactly this batch.
                        for(BagScanModel mbsm: sendList){
                            for(Map mm: mLists){
                                Set<Map.Entry<String,Object>> msg = mm.entrySet();
                                for (Map.Entry<String,Object> m: msg) {
                                    if(m.getKey() == "bag" && m.getValue().equals(mbsm.getBagCode())){
                                        mm.put("type", iconsResource.get(1));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsLog(ApronUnloadByBelt.this.mcontext, e);
                        for(BagScanModel mbsm: sendList){
                            // Failed bags are kept in reloadList and marked with the failure icon;
                            // only the flush routines send them again.
                            reloadList.add(mbsm);
                            for(Map mm: mLists){
                                Set<Map.Entry<String,Object>> msg = mm.entrySet();
                                for (Map.Entry<String,Object> m: msg) {
                                    if(m.getKey() == "bag" && m.getValue().equals(mbsm.getBagCode())){
                                        mm.put("type", iconsResource.get(2));
                                        break;
                                    }
                                }
                            }
                        }
                        // Called by hand because RxJava does not follow onError with onComplete,
                        // and the hand-off below must run in both cases.
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        mHandler.sendEmptyMessage(1);
                        // Clearing the batch, resetting sending and moving the overflow must
                        // happen together, or a tag arriving in between could land in the wrong
                        // set.
                        synchronized (lock) {
                        sendList.clear();
                        sending = false;
                        if(sendingList.size() > 0){
                            for(BagScanModel model: sendingList){
                                sendList.add(model);
                            }
                            sendingList.clear();
                            if(sendList.size() >= MaxCacheCount){
                                // The next call starts a new asynchronous request, so this does
                                // not deepen the stack; it sets sending again before returning.
                                sendListGoLoad();// 递归
                            }
                        }
                        }
                    }
                });
    }

    /**
     * "scan" and "analysed" both go through analyseScan, "uhf" through analyseUHF, and any other
     * mode gives a failed result. Only types TP and XL return a code; every other type and any
     * failed analysis return "", which callers take as "ignore this tag".
     */
    private String scanAnalysis(String scanStr, String scanOrUhf) {
        ScanResult scanResult;
        if(scanOrUhf.equals("scan")) {
            scanResult = ScanAnalysis.analyseScan(scanStr);
        }else if (scanOrUhf.equals("uhf")){
            scanResult = ScanAnalysis.analyseUHF(scanStr);
        }else if (scanOrUhf.equals("analysed")){
            scanResult = ScanAnalysis.analyseScan(scanStr);
        }
        else{
            scanResult = new ScanResult(false);
        }
        if (scanResult.getCode()){
            switch (scanResult.getScanDetail().getType()){
                case "BX":{
                    return "";
                }
                case "AKE":{
                    return "";
                }
                case "CK":{
                    return "";
                }
                case "CD":{
                    return "";
                }
                case "TP":
                case "XL":{
                    return scanResult.getScanDetail().getResult();
                }
                default:{
                    return "";
                }
            }
        }
        else{
            return "";
        }
    }

    /**
     * Direction comes from the button text: reading startTxt means start, anything else means
     * stop.
     */
    class ScanOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (device){
                case "QX":{
                    qxStartStop(cScan.getText().toString().equals(startTxt));
                    break;
                }case "UR":{
                    startStop(cScan.getText().toString().equals(startTxt));
                    break;
                }
            }
        }
    }
    /**
     * Does nothing unless the UR connector is connected. Start issues one realTimeInventory round
     * and onInventoryTagEnd keeps it going; stop clears inventory so no further round starts, then
     * flushes and leaves through actionBarBack.
     */
    public void startStop(boolean start) {
        if (connector.isConnected()) {
            if (start) {
                cScan.setText(endTxt);
                workingState = state2;
                scannerState.setText("开启");
                inventory = true;
                mReaderHelper.realTimeInventory(m_curReaderSetting.btReadId, (byte) 0x01);
            } else {
                cScan.setText(startTxt);
                workingState = state1;
                scannerState.setText("关闭");
                inventory = false;
                actionBarBack();
            }
        }
    }
    /**
     * The int is cast to a byte, keeping only its low 8 bits, and is sent to the reader at
     * btReadId.
     */
    public void setOutputPower(int power) {
        this.mReaderHelper.setOutputPower(this.m_curReaderSetting.btReadId, (byte)power);
        Log.e(TAG2, "UHF功率设置：" + power + "dBm");
    }

    class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            actionBarBack();
        }
    }
    /**
     * Powers the module through the 53C GPIO, waits 150 ms and opens /dev/ttyHSL0 at 115200 baud.
     * On success it registers mObserver, waits a second and queries the output power; the reply
     * reaches onExeCMDStatus, which finishes setup and starts scanning. If connectCom returns
     * false nothing further happens and no message is shown.
     */
    public void installUHF() {
        if (connector != null && connector.isConnected()) {
            return;
        }
        try {
            uninstallUHF();
            OtgUtils.set53CGPIOEnabled(true);
            SystemClock.sleep(150L);
            if (((connector = new ReaderConnector()).connectCom("/dev/ttyHSL0", 115200, mcontext))) {
                try{
                    mReaderHelper = RFIDReaderHelper.getDefaultHelper();
                    m_curReaderSetting = ReaderSetting.newInstance();
                    // Set before registering, so uninstallUHF will try to unregister even if
                    // registerObserver itself throws.
                    registedFlag = true;
                    this.mReaderHelper.registerObserver(this.mObserver);
                    SystemClock.sleep(1000L);
                    this.mReaderHelper.getOutputPower(this.m_curReaderSetting.btReadId);
                }catch (Exception e){
                    Toast.makeText(ApronUnloadByBelt.this, "打开失败，未知错误", 0).show();
                    ApronUnloadByBelt.this.finish();
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(ApronUnloadByBelt.this, "该串口号没有读写权限", 0).show();
        } catch (InvalidParameterException e) {
            Toast.makeText(ApronUnloadByBelt.this, "请先配置", 0).show();
        } catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Disconnects and switches off GPIO power only when connected, so calling it while already
     * closed only resets registedFlag.
     */
    public void uninstallUHF(){
        if (registedFlag){
            this.mReaderHelper.unRegisterObserver(this.mObserver);
        }
        registedFlag = false;
        if (connector != null && connector.isConnected()) {
            connector.disConnect(mcontext);  // 关闭串口
            OtgUtils.set53CGPIOEnabled(false);
        }
    }

    /**
     * Never reset, so the power setup and auto-start in onExeCMDStatus run once per activity even
     * if onResume reconnects.
     */
    private Boolean checkPowerReady = false;
    private ScanManager mScanManager = null;
    /**
     * Reader callbacks; onExeCMDStatus hops to the UI thread, while onInventoryTag does its work
     * on the calling thread and posts only the list change.
     */
    private RXObserver mObserver = new RXObserver() {
        protected void onExeCMDStatus(byte cmd, byte status) {
            ApronUnloadByBelt.this.runOnUiThread(
                    new Runnable() {
                        public void run() {
                        // On the first status for command byte 0x77 or 0x76, power is forced to 30
                        // dBm when the cached byte differs; & 0xff reads the byte as unsigned
                        // before comparing.
                        if((cmd == (byte) 0x77 || cmd == (byte) 0x76) && (!checkPowerReady)){
                            if((m_curReaderSetting.btAryOutputPower[0] & 0xff) != 30) { // power慎用
                                mReaderHelper.setOutputPower(m_curReaderSetting.btReadId,(byte) 30);
                                // Updating the cache keeps later comparisons in step with the
                                // value just sent.
                                m_curReaderSetting.btAryOutputPower = new byte[]{
                                        (byte)30
                                };
                            }
                            checkPowerReady = true;
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    // The button still reads startTxt at this point, so scanning
                                    // starts by itself one second after the power check, and the
                                    // button is enabled at the same time.
                                    ApronUnloadByBelt.this.startStop(cScan.getText().toString().equals(startTxt));
                                    cScan.setEnabled(true);
                                }
                            }, 1000);
                        }
                    }
            });
        }
        // A new code beeps, gets a row with the waiting icon and is queued for upload.
        // runOnUiThread queues the row add before message 1 is sent, so the row is in mLists when
        // the refresh runs; the 100 ms sleep also slows this callback for each new tag.
        protected void onInventoryTag(RXInventoryTag tag) {
            String bagCode = scanAnalysis(tag.strEPC,"uhf");
            if(!bagCode.equals("") && !mCheckList.contains(bagCode)){
                soundPool.play(2,1,1,0,0,1);
                mCheckList.add(bagCode);
                Map<String,Object> mm = new HashMap<>();
                mm.put("bag",bagCode);
                mm.put("type",iconsResource.get(0));
                mm.put("time",Calculation.getNowTime());
                ApronUnloadByBelt.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mLists.add(mm);
                    }
                });
                SystemClock.sleep(100L);
                mHandler.sendEmptyMessage(1);
                // Under lock: during an upload the bag waits in sendingList; otherwise it joins
                // sendList, and the tenth bag starts the upload.
                synchronized (lock){
                    if(sending){
                        sendingList.add(new BagScanModel(bagCode,Calculation.getNowTime()));
                    }else{
                        try{
                            sendList.add(new BagScanModel(bagCode,Calculation.getNowTime()));
                            if(sendList.size() >= MaxCacheCount ){
                                sendListGoLoad();
                            }
                        }catch (Exception e){
                            Log.i("ajax","出错了,",e);
                        }
                    }
                }
            }
        }
        // Each realTimeInventory call runs one round; re-issuing it here is what makes UR reading
        // continuous.
        protected void onInventoryTagEnd(RXInventoryTag.RXInventoryTagEnd tagEnd) {
            if (inventory){
                // 盘存进行中则继续下一轮
                ApronUnloadByBelt.this.mReaderHelper.realTimeInventory(ApronUnloadByBelt.m_curReaderSetting.btReadId, (byte)1);
            }
        }
    };

    /**
     * Sets the button to the same text as startTxt, which both start paths compare against, and
     * fills the custom action bar's title, mode and state from the current fields.
     */
    private void initView() {
        this.cScan = (Button) findViewById(R.id.my_scan_open);
        View.OnClickListener mO = new ScanOpenListener();
        this.cScan.setOnClickListener(mO);
        this.cScan.setText("开始卸机");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_scanner_state);
            Button backArrow = (Button) actionBar.getCustomView().findViewById(R.id.back_arrow);
            this.actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
            this.scannerMode = (TextView) findViewById(R.id.scanner_mode);
            this.scannerState = (TextView) findViewById(R.id.scanner_state);
            this.actionBarTitle.setText("传送带卸机");
            this.scannerMode.setText(this.workingMode);
            this.scannerState.setText(this.workingState);
            backArrow.setOnClickListener(new BackListener());
        } else {
            Log.e("actionbar", "is null");
        }
    }

    /**
     * Stops any decode in progress and closes the barcode scanner; if it is already off, nothing
     * is done.
     */
    private void closeScanner(){
        this.mScanManager = new ScanManager();
        boolean isScanning = this.mScanManager.getScannerState();
        if (isScanning){
            if (this.mScanManager != null) {
                this.mScanManager.stopDecode();
                this.mScanManager.closeScanner();
            }
        }
    }

    /**
     * Does nothing until installqxUHF has filled the buffer. Start resets results and parameters,
     * reads on antenna 0 in a real-time loop with repeat 1, and schedules the loop and refresh
     * runnables one second out. Stop turns the flag off, removes both runnables and leaves through
     * actionBarBack.
     */
    public void qxStartStop(boolean start) {
        if (this.qx_curInventoryBuffer != null) {
            if(start){
                qx_curInventoryBuffer.clearInventoryRealResult();
                mKeyF4Pressing = true;
                qx_curInventoryBuffer.clearInventoryPar();
                qx_curInventoryBuffer.lAntenna.add((byte)0);
                qx_curInventoryBuffer.bLoopInventoryReal = true;
                // Parsing the literal "1" always yields a repeat count of 1.
                qx_curInventoryBuffer.btRepeat = (byte)Integer.parseInt("1");
                qx_curInventoryBuffer.bLoopCustomizedSession = false;
                qxReaderHelper.setInventoryFlag(true);
                qxReaderHelper.clearInventoryTotal();
                qxReaderHelper.runLoopInventroy();
                // Removing before posting keeps a single chain of each runnable even if start runs
                // twice.
                qxLoopHandler.removeCallbacks(qxLoopRunnable);
                qxLoopHandler.postDelayed(qxLoopRunnable,1000L);
                qxHandler.removeCallbacks(qxRefreshRunnable);
                qxHandler.postDelayed(qxRefreshRunnable,1000L);
                cScan.setText(endTxt);
                this.workingState = state2;
                this.scannerState.setText(state2);
            }else {
                mKeyF4Pressing = false;
                qxReaderHelper.setInventoryFlag(false);
                this.qx_curInventoryBuffer.bLoopInventoryReal = false;
                qxLoopHandler.removeCallbacks(qxLoopRunnable);
                qxHandler.removeCallbacks(qxRefreshRunnable);
                cScan.setText(startTxt);
                this.workingState = state1;
                this.scannerState.setText(state1);
                actionBarBack();
            }
        }
    }

    /**
     * Tells the settings package to close RFID, marks the UHF module off, and unregisters qxRecv
     * only when lbm was created.
     */
    private void uninstallqxUHF(){
        Intent intent = new Intent("android.intent.action.CLOSE_RFID");
        intent.setPackage("com.android.settings");
        sendBroadcast(intent);
        ModuleManager.newInstance().setUHFStatus(false);
        if(lbm != null){
            lbm.unregisterReceiver(qxRecv);
        }
        if (qxSerialPort != null) {
            qxSerialPort.close();
        }
    }

    /**
     * Opens /dev/ttyMT1 at 115200 baud, attaches the reader to its streams and caches the reader,
     * settings and buffer. qxRecv is registered before the power query so the reply broadcast is
     * not missed. The inner catch only logs, so a failure after the port opens leaves the buffer
     * null and qxStartStop inert; the outer catches show a toast.
     */
    private void installqxUHF() {
        try {
            if (this.qxSerialPort != null) {
                this.qxSerialPort.close();
            }
            this.qxSerialPort = new SerialPort(new File("/dev/ttyMT1"), 115200, 0);
            try {
                this.qxReaderHelper = ReaderHelper.getDefaultHelper();
                qxReaderHelper.setReader(qxSerialPort.getInputStream(),
                        qxSerialPort.getOutputStream()); // 进行连接
                Intent intent = new Intent("android.intent.action.OPEN_RFID");
                intent.setPackage("com.android.settings");
                sendBroadcast(intent);
                this.qxReader = qxReaderHelper.getReader();
                this.qx_curReaderSetting = qxReaderHelper.getCurReaderSetting();
                this.qx_curInventoryBuffer = qxReaderHelper.getCurInventoryBuffer();
                lbm = LocalBroadcastManager.getInstance(this);
                IntentFilter intentF = new IntentFilter();
                intentF.addAction("com.reader.helper.refresh.readerSetting");
                lbm.registerReceiver(qxRecv, intentF);
                // Waits a second after the open broadcast before muting the beeper and querying
                // power.
                SystemClock.sleep(1000);
                setQuite(); //设置蜂鸣器静音
                this.qxReader.getOutputPower(this.qx_curReaderSetting.btReadId);
            } catch (Exception e) {
                Log.i(TAG2, e.getMessage());
                e.printStackTrace();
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
        } catch (Exception ex){
            Log.i(TAG2, ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Stores beeper mode 1 in preferences and applies the quiet mode, so only the app's own
     * SoundPool beep is heard.
     */
    private void setQuite() {
        Beeper.BeepMode beepMode = Beeper.BeepMode.QUITE;
        PreferenceUtil.commitInt(Beeper.BEEPER_MODEL, 1);//1静音模式
        Beeper.setBeepMode(beepMode);
    }

    /**
     * Parses the text as the power byte; on bad input the value stays 0 and is still sent, e.g.
     * "28" sends 28 and "abc" logs the error and sends 0.
     */
    private void setQXUHFPower(String argPower){
        byte power = (byte)0;
        try {
            power = (byte) Integer.parseInt(argPower);
        }catch (Exception e){
            Log.i(TAG2,"power(input error)："+e.getMessage());
        }
        qxReader.setOutputPower(qx_curReaderSetting.btReadId, power);
        qx_curReaderSetting.btAryOutputPower = new byte[]{power};
        if (qx_curReaderSetting.btAryOutputPower != null)
            Log.i(TAG2,"power: " + (qx_curReaderSetting.btAryOutputPower[0] & 0xff) + " dBm");
    }

    // 每秒取出QX盘存缓存中的标签并加入列表与待发送集合
    private Runnable qxRefreshRunnable = new Runnable() {
        // Runs on the main thread every second. Under lock it walks the QX tag buffer with the
        // same dedupe, beep, row and batching rules as the UR callback, adding rows directly
        // because it is already on the UI thread.
        public void run() {
            if (qx_curInventoryBuffer.lsTagList.size() > 0) {
                synchronized (lock) {
                    for (int i = 0; i < qx_curInventoryBuffer.lsTagList.size(); i++) {
                        String bagCode = scanAnalysis(qx_curInventoryBuffer.lsTagList.get(i).strEPC, "uhf");
                        if (!bagCode.equals("") && !mCheckList.contains(bagCode)) {
                            soundPool.play(2,1,1,0,0,1);
                            mCheckList.add(bagCode);
                            Map<String,Object> mm = new HashMap<>();
                            mm.put("bag",bagCode);
                            mm.put("type",iconsResource.get(0));
                            mm.put("time",Calculation.getNowTime());
                            mLists.add(mm);
                            mHandler.sendEmptyMessage(1);
                            if(sending){
                                sendingList.add(new BagScanModel(bagCode,Calculation.getNowTime()));
                            }else{
                                try{
                                    sendList.add(new BagScanModel(bagCode,Calculation.getNowTime()));
                                    if(sendList.size() >= MaxCacheCount ){
                                        sendListGoLoad();
                                    }
                                }catch (Exception e){
                                    Log.i("ajax","出错了,",e);
                                }
                            }
                        }
                    }
                    // Emptying the buffer after reading means the next tick sees only tags read
                    // since then.
                    qx_curInventoryBuffer.clearInventoryRealResult();
                }
            }
            // Reposts itself even when the buffer was empty, until qxStartStop or onDestroy
            // removes it.
            qxHandler.postDelayed(this, 1000L);
        }
    };
    private Handler qxLoopHandler = new Handler();
    /**
     * Restarts the QX loop inventory every second, the QX counterpart of re-issuing rounds in
     * onInventoryTagEnd.
     */
    private Runnable qxLoopRunnable = new Runnable() {
        public void run() {
            ApronUnloadByBelt.this.qxReaderHelper.runLoopInventroy();
            ApronUnloadByBelt.this.qxLoopHandler.postDelayed(this, 1000);
        }
    };
    private Handler qxDelayLoopHandler = new Handler();
    /**
     * Makes the power setup and auto-start in qxRecv happen only on the first matching broadcast.
     */
    private Boolean qx_checkPowerReady = false;
    /**
     * On the first settings refresh for command byte 0x77 or 0x76, forces power to 28 when the
     * cached byte differs, then after one second starts scanning (the button still reads startTxt)
     * and enables the button.
     */
    private final BroadcastReceiver qxRecv = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.reader.helper.refresh.readerSetting")){
                // A missing extra yields 0, which matches neither command byte, so the broadcast
                // is ignored.
                byte cmd = intent.getByteExtra("cmd",(byte)0);
                if ((cmd == 0x77) || (cmd == (byte)0x76)){
                    if(!qx_checkPowerReady){
                        if((qx_curReaderSetting.btAryOutputPower[0] & 0xFF) != 28){
                            qxReader.setOutputPower(qx_curReaderSetting.btReadId, (byte)28);
                            qx_curReaderSetting.btAryOutputPower = new byte[]{(byte)28};
                        }
                        qx_checkPowerReady = true;
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                ApronUnloadByBelt.this.qxStartStop(cScan.getText().toString().equals(startTxt));
                                cScan.setEnabled(true);
                            }
                        }, 1000);
                    }
                }
            }
        }
    };


}
