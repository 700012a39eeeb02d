/*
 * An activity for placing special bags: the worker scans a chute tag and then a bag tag. It then
 * posts the bag number, flight date, chute, a force flag and the logged-in staff name to the
 * specific-process service. Scans arrive through the anonymous MyScannerHelper's scanAnalysis,
 * which sorts each code by type: chute codes fill the port field, bag codes call goPlaceBag once
 * port and date are filled, and other types are rejected with a toast. The handlingScan flag spans
 * a scan and its request, and it is cleared either in the scan branch or in the request's
 * onComplete. Four status panels share one area and the show* helpers switch between them; editing
 * the port or picking a date clears the bag and hides them all. A wrong-chute reply shows the
 * expected chute and a force button that resends the same fields with the force flag set.
 */
package com.example.wholeprocess.specificCommon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.PlaceBagErrorObj;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.PlaceOverSizeBagRequestModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableEnum;
import com.example.wholeprocess.component.MyThrowableHelper;
import com.example.wholeprocess.net.Http_SpecificProcess;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * 特殊行李放置，扫描槽口及行李后提交放置
 */
public class SpecificPlace extends AppCompatActivity {
    /**
     * Read once when the activity object is built and sent as the staff field of every place
     * request. A later change of user in UserRepository is not seen by this instance.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    private Context mcontext;
    // 扫描工具类
    private MyScannerHelper myScannerHelper;
    private Button cScan = null;
    private Button cEnable = null;
    /**
     * Set when a scan is accepted. Cleared when that scan ends locally or when goPlaceBag's
     * request reaches onComplete. While it is set, further scans only get HandlingHelper's
     * response and are not parsed.
     */
    private boolean handlingScan = false;//记录正在处理扫描标记

    private TextView baggage;
    private EditText port;
    private Button flightDate;
    private TimePickerView flightDatePicker;
    /**
     * correctInfo, warningInfo, errorInfo and flightWrongInfo are alternative status panels; each
     * show* method leaves at most one of them visible.
     */
    private LinearLayout correctInfo;
    private LinearLayout warningInfo;
    /**
     * Made visible by a wrong-chute error reply; a click resends the current bag with forceFlag
     * true.
     */
    private Button forcePlace;
    private Button cancelPlace;
    private LinearLayout errorInfo;

    private TextView flightWrongTips;
    private LinearLayout flightWrongInfo;

    /**
     * Receives the chute the server reports for the bag when a placement is refused as wrong
     * chute.
     */
    private TextView supposedPort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_place);
        mcontext = this;
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        // 弹窗加载物品
        MyProgressBarWithWords.getInstance().init(
                mcontext,
                (FrameLayout) findViewById(android.R.id.content)
        );

        // All scanner input lands in scanAnalysis, which parses the string, branches on the code
        // type, and either ends the scan here or hands the bag to goPlaceBag.
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String str, String methodFrom) {
                // 扫描结果解析
                if(handlingScan){
                    // 有线程在处理扫描，扫描无效
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    // 显示进度条弹窗
                    MyProgressBarWithWords.getInstance().showProgressBar(true, str);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    // Set before parsing. Branches that finish locally reset it and close the word
                    // popup; the bag branch leaves it set so goPlaceBag's onComplete can clear it.
                    handlingScan = true;
                    ScanResult scanResult;
                    // The methodFrom string picks the parser: "scan" and "analysed" both go
                    // through analyseScan, "uhf" goes through analyseUHF. Any other source gets a
                    // failed ScanResult and ends in the invalid-content toast below.
                    if(methodFrom.equals("scan")){
                        // 扫描枪扫描结果处理
                        scanResult = ScanAnalysis.analyseScan(str);
                    } else if(methodFrom.equals("uhf")){
                        // uhf获得的码
                        scanResult = ScanAnalysis.analyseUHF(str);
                    } else if(methodFrom.equals("analysed")) {
                        // 已经解析好的结果
                        scanResult = ScanAnalysis.analyseScan(str);
                    } else {
                        scanResult = new ScanResult(false);
                    }
                    // A false code means the parser rejected the string.
                    if(scanResult.getCode()){
                        switch (scanResult.getScanDetail().getType()){
                            // AKE, BX and CD are code types this page does not use; each one only
                            // shows a toast, clears the busy flag and closes the progress popup.
                            case "AKE":
                                Toast.makeText(SpecificPlace.this, "该页无需扫描AKE", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "BX":
                                Toast.makeText(SpecificPlace.this, "该页不需要扫描板箱", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CD":
                                Toast.makeText(SpecificPlace.this, "该页不需要扫描舱单", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CK":
                                // Chute codes CK51 and CK52 both enter the duty-room port "值班室"
                                // instead of their own code. For example, scanning CK51 puts 值班室
                                // in the port field, and the next bag scan then goes out with
                                // forceFlag true. Setting the port text also fires the port
                                // watcher, which empties the baggage field and hides all panels.
                                if(scanResult.getScanDetail().getResult().equals("CK51") || scanResult.getScanDetail().getResult().equals("CK52")){
                                    port.setText("值班室");
                                } else {
                                    port.setText(scanResult.getScanDetail().getResult());
                                }
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            // TP and XL are both handled as bag tags.
                            case "TP":
                            case "XL":
                                // 1、更新view组件
                                // 扫描到的Bag码
                                baggage.setText(scanResult.getScanDetail().getResult());
                                // 2、扫描到Bag后直接触发提交
                                if(!port.getText().toString().toUpperCase().equals("") && !flightDate.getText().toString().equals("")) {
                                    // The duty-room port is always sent with forceFlag true. Any
                                    // other port is sent unforced and may come back as a
                                    // wrong-chute error.
                                    if(port.getText().toString().equals("值班室")) {
                                        // A null view means the progress shown is the word popup
                                        // opened above, and onComplete closes that popup.
                                        goPlaceBag(
                                                baggage.getText().toString(),
                                                flightDate.getText().toString(),
                                                true,
                                                port.getText().toString().toUpperCase(),
                                                null
                                        );
                                    } else {
                                        goPlaceBag(
                                                baggage.getText().toString(),
                                                flightDate.getText().toString(),
                                                false,
                                                port.getText().toString().toUpperCase(),
                                                null
                                        );

                                    }
                                } else {
                                    // Without a port or date no request is made: the warning panel
                                    // shows, the scan ends, and the scanned bag number stays in
                                    // the baggage field.
                                    showWarning();
                                    handlingScan = false;
                                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        Toast.makeText(SpecificPlace.this, "扫描内容无效", Toast.LENGTH_SHORT).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };
        // Wires the scan buttons and the action bar title; actionBarBack above closes the
        // activity.
        myScannerHelper.initView(
                cScan,
                cEnable,
                getSupportActionBar(),
                "特殊行李放置"
        );
        // 键盘弹起时禁止扫描
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // Marks on the helper that the soft keyboard is open.
                        myScannerHelper.keyboardShowUp = true;
                    }
                    @Override
                    public void onKeyboardHide() {
                        // 延迟500ms后重置键盘标记
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });
        // 数据初始化
        initThisView();
        initTimePicker();
        initInput();

        // 弹窗加载物品
        MyProgressBar.getInstance().init(this,
                (FrameLayout) findViewById(android.R.id.content)
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper resumes after super.onResume and pauses before super.onPause, so it runs only
        // while the activity is in the foreground.
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first. Normal dispatch then runs and its
        // result is returned, so keys are not consumed here.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void initThisView() {
        baggage = findViewById(R.id.baggage);
        port = findViewById(R.id.port);
        // A transformation method only changes what is displayed, and getText still returns the
        // typed case. That is why every reader of port applies toUpperCase before sending.
        port.setTransformationMethod(new UppercaseEdittext());
        // 监听值改变，然后清空行李
        port.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the port, typed or set by a chute scan, discards the bag number
                // and hides all panels, so a shown result never belongs to an earlier port.
                baggage.setText("");
                showEmpty();
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        correctInfo = findViewById(R.id.correctInfo);
        warningInfo = findViewById(R.id.warningInfo);
        flightWrongInfo = findViewById(R.id.flightWrongInfo);
        flightWrongTips = findViewById(R.id.flightWrongTips);
        errorInfo = findViewById(R.id.errorInfo);
        supposedPort = findViewById(R.id.supposedPort);
        forcePlace = findViewById(R.id.forcePlace);
        cancelPlace = findViewById(R.id.cancelPlace);

        // The page opens on the warning panel until a port and a bag are given.
        showWarning();

        // 强制放置
        ForceSubmitListener fslistener = new ForceSubmitListener();
        forcePlace.setOnClickListener(fslistener);
        // 取消放置
        CancelPlaceListener cplistener = new CancelPlaceListener();
        cancelPlace.setOnClickListener(cplistener);
        // 航班日期
        TimeListener fdlistener = new TimeListener();
        flightDate = findViewById(R.id.flightDate);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the arrow gets a
        // 50 by 50 box first.
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0,0,50,50);
        flightDate.setCompoundDrawables(null, null, drawable,null);
        flightDate.setOnClickListener(fdlistener);
    }

    /**
     * Resends the current field values with forceFlag true. It passes the clicked button, so the
     * progress bar attaches to it and onComplete hides that bar instead of the word popup.
     */
    class ForceSubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            goPlaceBag(
                    baggage.getText().toString(),
                    flightDate.getText().toString(),
                    true,
                    port.getText().toString().toUpperCase(),
                    v
            );
        }
    }

    /**
     * Hides every panel and clears the bag, but keeps port and date for the next scan.
     */
    class CancelPlaceListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showEmpty();
            baggage.setText("");
        }
    }

    private void initTimePicker() {
        // A picked date is written as yyyy-MM-dd through getTime. Like a port change, it clears
        // the bag and hides the panels, because a shown result applied to the old date.
        flightDatePicker = new TimePickerBuilder(SpecificPlace.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                flightDate.setText(getTime(date));
                baggage.setText("");
                showEmpty();
            }
        })
                .setTitleText("航班日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2)
                .isCyclic(true)
                .build();
    }

    private void initInput() {
        // 初始化日期为当天
        flightDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
    }

    public class TimeListener implements  View.OnClickListener {
        @Override
        public void onClick(View v) {
            flightDatePicker.show();
        }
    }

    /**
     * Builds the request from the given values and posts it. Success shows the correct panel, and
     * a wrong-chute reply shows the error panel with the expected chute. Either way, handlingScan
     * is cleared and the matching progress bar is closed at the end. The view is null for
     * scan-triggered calls and is the force button for forced ones.
     */
    private void goPlaceBag(String bagNo, String flightDate, Boolean forceFlag, String chute, View view){
        // 传入view时显示进度条
        if(view != null) {
            MyProgressBar.getInstance().showProgressBar(view, true);  // 使用进度条
        }
        // 发送放置请求
        MyRetrofitUtils mr = new MyRetrofitUtils();
        Retrofit rf = mr.GetRetrofitSpecificProcess();
        Http_SpecificProcess specificProcess = rf.create(Http_SpecificProcess.class);
        // The model takes bag, date, force flag, chute and the staff name captured in com_staff.
        PlaceOverSizeBagRequestModel placeModel = new PlaceOverSizeBagRequestModel(bagNo, flightDate, forceFlag, chute, com_staff);
        Log.i("zxc", placeModel.toString());
        Observable<ResponseBody> call = specificProcess.PlaceBag(placeModel);
        // Errors first pass through RetryWithDelay, which may resubscribe and so resend the
        // request before onError is reached. Work runs on the io scheduler, and callbacks return
        // to the main thread so they can update views.
        call.retryWhen(new RetryWithDelay())  // 启用重试
                .subscribeOn(Schedulers.io())   // 网络请求子线程
                .observeOn(AndroidSchedulers.mainThread())    // 解析主线程
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The busy flag is not cleared here; the stream calls onComplete after its
                        // item, and onComplete clears it.
                        showCorrect();
                        Toast.makeText(SpecificPlace.this, "成功放置行李！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 自定义异常处理，重写handleJsonCall解析服务器返回的json
                        class Mythrow extends MyThrowableHelper {
                            @Override
                            public void handleJsonCall(ResponseBody value) {
                                try {
                                    // The error body is parsed into HttpResultObjWords, then
                                    // serialised back with Gson. An empty parse therefore shows up
                                    // as "null" or "{}" and falls to the "客户端解析为空" branch.
                                    HttpResultObjWords httpResultObjWords = (HttpResultObjWords) JSONTOBean.getInstance().JSONTOBean(value, HttpResultObjWords.class);// 原json字串的解析类
                                    Gson gson = new Gson();
                                    String json = gson.toJson(httpResultObjWords, HttpResultObjWords.class);
                                    if(json != null && !json.equals("null") && !json.equals("{}")){
                                        // A remark of "槽口不正确" marks a wrong chute, which is the
                                        // one case this page handles itself.
                                        if(httpResultObjWords.getRemark().equals("槽口不正确")){
                                            // 槽口不正确
                                            PlaceBagErrorObj placeBagError = gson.fromJson(gson.toJson(httpResultObjWords.getResultObj()), PlaceBagErrorObj.class);
                                            if(forcePlace.getVisibility() != View.VISIBLE) {
                                                forcePlace.setVisibility(View.VISIBLE);
                                            }
                                            // A missing chute leaves supposedPort showing its
                                            // previous text.
                                            if(placeBagError.getChute() != null){
                                                supposedPort.setText(placeBagError.getChute());
                                            }
                                            showError();
                                        } else {
                                            // Any other remark goes to handleMode, the helper's
                                            // reporting path, set to TOAST mode by initHandler
                                            // below.
                                            handleMode(httpResultObjWords.getRemark());
                                        }
                                    } else {
                                        handleMode("客户端解析为空");
                                    }
                                } catch (Throwable e) {
                                    // Failures while parsing the body go to catchJsonException
                                    // instead of escaping from onError.
                                    catchJsonException(e);
                                }
                            }
                        }
                        // 进入自定义异常处理
                        Mythrow myThrow = new Mythrow();
                        // Hands the throwable to the helper in TOAST mode; handleJsonCall above is
                        // this class's way of reading a reply body.
                        myThrow.initHandler(mcontext, e, MyThrowableEnum.Mode.TOAST, false);

                        // RxJava does not call onComplete after onError, so it is called by hand
                        // here. This clears handlingScan and closes whichever progress bar this
                        // request opened.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        handlingScan = false;
                        // The view decides which bar to close: a forced placement opened
                        // MyProgressBar on the button, and a scan opened the word popup.
                        if(view != null) {
                            MyProgressBar.getInstance().showProgressBar(view, false);
                        } else {
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        }
                    }
                });
    }

    /**
     * Formats with the same yyyy-MM-dd pattern as initInput, using a new SimpleDateFormat on each
     * call.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Leaves only the warning panel visible. Each panel's visibility is checked before it is set,
     * so views already in the right state are not touched.
     */
    private void showWarning(){
        if(correctInfo.getVisibility() != View.GONE){
            correctInfo.setVisibility(View.GONE);
        }
        if(errorInfo.getVisibility() != View.GONE){
            errorInfo.setVisibility(View.GONE);
        }
        if(flightWrongInfo.getVisibility() != View.GONE) {
            flightWrongInfo.setVisibility(View.GONE);
        }
        if(warningInfo.getVisibility() != View.VISIBLE){
            warningInfo.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Leaves only the correct panel visible, after a successful placement.
     */
    private void showCorrect(){
        if(warningInfo.getVisibility() != View.GONE){
            warningInfo.setVisibility(View.GONE);
        }
        if(errorInfo.getVisibility() != View.GONE){
            errorInfo.setVisibility(View.GONE);
        }
        if(flightWrongInfo.getVisibility() != View.GONE) {
            flightWrongInfo.setVisibility(View.GONE);
        }
        if(correctInfo.getVisibility() != View.VISIBLE){
            correctInfo.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Leaves only the error panel visible; the wrong-chute reply calls it after filling
     * supposedPort and showing the force button.
     */
    private void showError(){
        if(warningInfo.getVisibility() != View.GONE){
            warningInfo.setVisibility(View.GONE);
        }
        if(correctInfo.getVisibility() != View.GONE){
            correctInfo.setVisibility(View.GONE);
        }
        if(flightWrongInfo.getVisibility() != View.GONE) {
            flightWrongInfo.setVisibility(View.GONE);
        }
        if(errorInfo.getVisibility() != View.VISIBLE) {
            errorInfo.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Leaves only the flight-wrong panel visible. Its tip is built from the current bag number: a
     * bag X gives "X 行李", a line break, then "未进行接收，无法放置".
     */
    private void showErrorTips(){
        if(warningInfo.getVisibility() != View.GONE){
            warningInfo.setVisibility(View.GONE);
        }
        if(correctInfo.getVisibility() != View.GONE){
            correctInfo.setVisibility(View.GONE);
        }
        if(flightWrongInfo.getVisibility() != View.VISIBLE) {
            flightWrongInfo.setVisibility(View.VISIBLE);
        }
        if(errorInfo.getVisibility() != View.GONE) {
            errorInfo.setVisibility(View.GONE);
        }
        flightWrongTips.setText(baggage.getText().toString() + " 行李\n未进行接收，无法放置");
    }
    /**
     * Hides all four panels and leaves none visible. A port edit, a date pick and cancel use it to
     * drop a result that no longer matches the inputs.
     */
    private void showEmpty(){
        if(warningInfo.getVisibility() != View.GONE){
            warningInfo.setVisibility(View.GONE);
        }
        if(correctInfo.getVisibility() != View.GONE){
            correctInfo.setVisibility(View.GONE);
        }
        if(errorInfo.getVisibility() != View.GONE){
            errorInfo.setVisibility(View.GONE);
        }
        if(flightWrongInfo.getVisibility() != View.GONE) {
            flightWrongInfo.setVisibility(View.GONE);
        }
    }
}
