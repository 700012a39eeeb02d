/*
 * Runs a screen for recording or editing an extra bag, identified by a bag code that arrives in
 * the launching intent or from a scan. The bag code is first looked up in the extra-bag records.
 * If a record exists, the screen enters edit mode: its fields are filled in and only the submit
 * button is offered. If no record exists, the screen enters add mode: the flight and date are
 * filled from the closest bag message, and a vehicle row is shown so the bag can be claimed and
 * loaded in one step. Two fields carry the shared state. r_type ("add", "exist" or empty) decides
 * how the submit and send buttons behave and what they report. handlingScan blocks further scans
 * until the current one has been fully handled. Every server call runs on the io scheduler, and
 * its result is handled back on the main thread.
 */
package com.example.wholeprocess.additionalBag;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.example.wholeprocess.beanHttp.beanBagTransport.LoadToTrailerModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestControllerResult;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.RequireToTransportModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimExtraBagRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ExtraBagDbModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BagTransport;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_Reconfirm;
import com.example.wholeprocess.net.Http_SpecificProcess;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class AdditionalBagAdd extends AppCompatActivity {

    private TextView baggage;
    private TextView t;
    private EditText flight;
    private Button flightDate;
    private TimePickerView flightDatePicker;
    private EditText location;
    /**
     * goSubmit is disabled after a successful save or send. It is enabled again only by clearInput
     * or by a new bag lookup.
     */
    private Button goSubmit,goSendCar;
    /**
     * The row holding the vehicle field and the send button. It is made visible in add mode and
     * hidden in edit mode.
     */
    private LinearLayout sendLayout;
    private ImageButton showPicker;
    private EditText vehicle;

    /**
     * com_staff is read once, when the activity object is created, and is sent as the staff value
     * in every request. r_type starts empty and is set to "add" or "exist" by the intent handling
     * in onCreate or by jumpToAdd.
     */
    private String com_staff=UserRepository.getInstance().getUserName(),r_type="";

    private Context mcontext;
    private Button cScan=null,cEnable=null;

    private MyScannerHelper myScannerHelper;
    /**
     * Set to true when a scan is accepted, and set back to false when that scan's handling ends.
     * While it is true, any new scan only triggers the busy helper. For bag codes it is cleared in
     * jumpToAdd's onComplete, not here.
     */
    private boolean handlingScan=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_bag_add);
        // 初始化变量/属性
        mcontext=AdditionalBagAdd.this;
        cScan=(Button) findViewById(R.id.my_scan_open);
        cEnable=(Button) findViewById(R.id.my_scan_switch);
        FrameLayout contentFrameLayout = findViewById(android.R.id.content);
        MyProgressBarWithWords.getInstance().init(mcontext,contentFrameLayout);
        // Anonymous subclass of the scanner helper that supplies this screen's scan handling and
        // its action-bar back behaviour.
        myScannerHelper=new MyScannerHelper(this,this.getWindow()) {
            @Override
            public void scanAnalysis(String msg, String type) {
                // A scan that arrives while an earlier one is still being handled is refused. It
                // does not queue.
                if (handlingScan) {
                    // 正在处理请求
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                }
                else {
                    // 解析扫描内容
                    MyProgressBarWithWords.getInstance().showProgressBar(true, msg);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan = true;
                    ScanResult scanResult;
                    // The scan type picks the parser. "scan" and "analysed" both go through
                    // analyseScan, and "uhf" goes through analyseUHF. Any other type becomes a
                    // failed result, so it reaches the vehicle branch below.
                    if (type.equals("scan")) {
                        scanResult = ScanAnalysis.analyseScan(msg);
                    }
                    else if (type.equals("uhf")) {
                        scanResult = ScanAnalysis.analyseUHF(msg);
                    }
                    else if (type.equals("analysed")) {
                        scanResult = ScanAnalysis.analyseScan(msg);
                    }
                    else {
                        scanResult = new ScanResult(false);
                    }
                    // 对内容进行分类讨论
                    if (scanResult.getCode()) {
                        // TP and XL results are bag codes. They start an asynchronous lookup, so
                        // handlingScan and the progress overlay stay on until jumpToAdd finishes.
                        // Every other type shows a toast and releases the lock at once.
                        switch (scanResult.getScanDetail().getType()) {
                            case "TP":
                            case "XL":
                                jumpToAdd(scanResult.getScanDetail().getResult());
                                break;
                            case "BX":
                                Toast.makeText(AdditionalBagAdd.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                handlingScan = false;
                                break;
                            case "CK":
                                Toast.makeText(AdditionalBagAdd.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                handlingScan = false;
                                break;
                            case "CD":
                                Toast.makeText(AdditionalBagAdd.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                handlingScan = false;
                                break;
                            case "AKE":
                                Toast.makeText(AdditionalBagAdd.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                handlingScan = false;
                                break;
                            default:
                                Toast.makeText(AdditionalBagAdd.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                handlingScan = false;
                                break;
                        }
                    }
                    else {
                        // Scan信息无效，非空内容视为车牌号
                        if (msg.equals("")) {
                            Toast.makeText(mcontext, "扫描内容无效", Toast.LENGTH_LONG).show();
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            handlingScan = false;
                        }
                        else {
                            vehicle.setText(msg);
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            handlingScan = false;
                        }
                    }
                }
            }

            @Override
            public void actionBarBack() {
                // 返回逻辑
                finish();
            }
        };
        myScannerHelper.initView(cScan,cEnable,getSupportActionBar(),"追加行李");
        // 记录键盘显示状态
        KeyboardStateObserver.getKeyboardStateObserver(AdditionalBagAdd.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp=true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp=false;
                            }
                        },500);
                    }
                });
        // Looks up the content frame a second time to initialise the MyProgressBar singleton,
        // which puts spinners on buttons. This is separate from MyProgressBarWithWords, which
        // holds the scan overlay.
        FrameLayout contentFrameLayout2 = findViewById(android.R.id.content);
        MyProgressBar.getInstance().init(this,contentFrameLayout2);
        // 初始化
        initThisView();
        initTimePicker();
        clearInput();
        // Callers must supply the "type" extra, because equals is called on it directly. Its value
        // selects edit mode ("exist") or add mode ("add").
        Intent intent=getIntent();
        if(intent.getStringExtra("type").equals("exist")){
            r_type="exist";
            goSubmit.setText("修    改");
            // In edit mode, the fields come from the first map in the serializable "detail" list,
            // read with the keys bagCode, t, flt, flightDate and loc. The list must hold at least
            // one entry.
            List<Map<String,String>> otherInfo=new ArrayList<>();
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                otherInfo=(List<Map<String, String>>) bundle.getSerializable("detail");
                baggage.setText(otherInfo.get(0).get("bagCode"));
                t.setText(otherInfo.get(0).get("t"));
                flight.setText(otherInfo.get(0).get("flt"));
                // The stored flight date is reformatted to yyyy-MM-dd, the same form the picker
                // and clearInput produce and the requests send.
                flightDate.setText(StringHelper.getTimeString(otherInfo.get(0).get("flightDate"), "yyyy-MM-dd"));
                location.setText(otherInfo.get(0).get("loc"));
            }
            if(sendLayout.getVisibility()!=LinearLayout.GONE){
                sendLayout.setVisibility(LinearLayout.GONE);
            }
        }
        else if(intent.getStringExtra("type").equals("add")){
            // In add mode, the bag code comes from the "bagCode" extra and the send row is shown.
            // checkBsm then fills in the flight number and date asynchronously.
            r_type="add";
            baggage.setText(intent.getStringExtra("bagCode"));
            goSubmit.setText("提    交");
            if(sendLayout.getVisibility()!=LinearLayout.VISIBLE){
                sendLayout.setVisibility(LinearLayout.VISIBLE);
            }
            checkBsm(intent.getStringExtra("bagCode"));
        }
        else{
            // Any other type only logs. The fields stay as clearInput left them, and r_type stays
            // empty, so submit reports as if in edit mode.
            Log.i("ajax","intent-type:null.");
        }

    }

    @Override
    protected void onPause() {
        // The scanner helper is paused before the activity's own onPause and resumed after
        // super.onResume, so it runs only while the screen is active.
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first. Its result is ignored, so normal
        // dispatch to the focused view always continues.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // 初始化控件
    private void initThisView(){
        //id 初始化
        baggage = findViewById(R.id.baggage);
        t = findViewById(R.id.t);
        flight = findViewById(R.id.flight);
        // A transformation method changes only what is displayed, not what getText returns. That
        // is why flight and vehicle are upper-cased again with toUpperCase when they are sent.
        flight.setTransformationMethod(new UppercaseEdittext());//自动转换大写
        TimeListener timeListener=new TimeListener();
        flightDate = findViewById(R.id.flightDate);
        // setCompoundDrawables uses the bounds already set on the drawable. Without setBounds, the
        // 50 by 50 arrow icon would have no size.
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50, 50);
        flightDate.setCompoundDrawables(null, null, drawable, null);
        // TimeListener opens the date picker only when the tag is 1. The Integer tag is unboxed by
        // the int cast there.
        flightDate.setTag(1);
        flightDate.setOnClickListener(timeListener);
        location = findViewById(R.id.location);
        goSubmit = findViewById(R.id.goSubmit);
        SubmitListener submitListener=new SubmitListener();
        goSubmit.setOnClickListener(submitListener);
        goSendCar=findViewById(R.id.goSendCar);
        vehicle=findViewById(R.id.vehicle);
        vehicle.setTransformationMethod(new UppercaseEdittext());//自动转换大写
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The vehicle field is pre-filled from the default shared preferences under "VEHICLE", or
        // left empty if the key is absent. Nothing in this screen writes the key back.
        vehicle.setText(sp.getString("VEHICLE",""));
        SendCarListener sendCarListener=new SendCarListener();
        goSendCar.setOnClickListener(sendCarListener);
        sendLayout=findViewById(R.id.sendLayout);
        showPicker=findViewById(R.id.showPicker);
        showPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location button fills in a fixed location text. It does not open a picker.
                location.setText("值班室门口");
            }
        });

    }

    // 初始化时间选择器
    private void initTimePicker() {
        // The picker shows only year, month and day, the first three type flags. The chosen date
        // is written to flightDate through getTime as yyyy-MM-dd.
        flightDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                flightDate.setText(getTime(date));
            }
        }).setTitleText("航班日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();
    }

    // 清空填入信息
    private void clearInput(){
        // Resets the editable fields, sets the flight date to today and re-enables submit. The
        // baggage and vehicle fields are left as they are.
        t.setText("");
        flight.setText("");
        flightDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        location.setText("");
        goSubmit.setEnabled(true);
    }

    // 行李需求转运
    private void goRequireToTransport(){
        // Two chained calls. RequireToTransportSync sends the bag, flight, date, source type and
        // staff. Its resultObj is then passed to LoadToTrailer together with the upper-cased
        // vehicle. Neither call has a retry, and a failure in the first means LoadToTrailer is
        // never sent.
        MyRetrofitUtils myRetrofitUtils=new MyRetrofitUtils();
        Http_Reconfirm http_reconfirm=myRetrofitUtils.GetRetrofitReconfirm().create(Http_Reconfirm.class);
        Observable<ManifestControllerResult> observable=http_reconfirm.RequireToTransportSync(new RequireToTransportModel(baggage.getText().toString(),
                flight.getText().toString(),flightDate.getText().toString(), null, null,
                RequireToTransportModel.SourceType.加急,com_staff));
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ManifestControllerResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ManifestControllerResult manifestControllerResult) {
                        // The trailer load is started only inside the first call's onNext, so it
                        // always uses that call's result object.
                        MyRetrofitUtils myRetrofitUtils=new MyRetrofitUtils();
                        Http_BagTransport http_bagTransport=myRetrofitUtils.GetRetrofitBagTransport().create(Http_BagTransport.class);
                        Observable<ResponseBody> observable1=http_bagTransport.LoadToTrailer(new LoadToTrailerModel(manifestControllerResult.getResultObj(),
                                vehicle.getText().toString().toUpperCase(),com_staff,baggage.getText().toString()));
                        observable1.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<ResponseBody>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(ResponseBody responseBody) {
                                        Toast.makeText(AdditionalBagAdd.this, "发车成功！", Toast.LENGTH_LONG).show();
                                        // After a successful send, submit stays disabled until
                                        // clearInput or a new lookup enables it again.
                                        goSubmit.setEnabled(false);
                                        t.setText(Calculation.getNowTime());// 更新t
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        MyThrowableFunction.wordsToast(mcontext,e);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Looks up the extra-bag records for a scanned bag code, retrying through RetryWithDelay. An
     * empty list switches the screen to add mode. Otherwise the first record fills the fields and
     * the screen switches to edit mode.
     */
    private void jumpToAdd(String _bag){
        MyRetrofitUtils myRetrofitUtils=new MyRetrofitUtils();
        Http_SpecificProcess http_specificProcess=myRetrofitUtils.GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        HashMap<String,String> map_bag=new HashMap<>();
        map_bag.put("bagCode",_bag);
        Observable<List<ExtraBagDbModel>> observable=http_specificProcess.GetExtraBag(map_bag);
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ExtraBagDbModel>>() {
                    @Override
                    public void onNext(List<ExtraBagDbModel> extraBagDbModelList) {
                        // Clearing first keeps values from the previously shown bag from carrying
                        // over. For example, a second bag with no record starts with a blank
                        // flight until checkBsm fills it in.
                        clearInput();
                        if(extraBagDbModelList.size()<=0){
                            r_type="add";
                            baggage.setText(_bag);
                            goSubmit.setEnabled(true);
                            goSubmit.setText("提    交");
                            if(sendLayout.getVisibility()!=LinearLayout.VISIBLE){
                                sendLayout.setVisibility(LinearLayout.VISIBLE);
                            }
                            checkBsm(_bag);
                        }
                        else{
                            // Only the first record is used when the server returns more than one.
                            baggage.setText(extraBagDbModelList.get(0).getBagCode());
                            t.setText(extraBagDbModelList.get(0).getT());
                            flight.setText(extraBagDbModelList.get(0).getFlt());
                            flightDate.setText(StringHelper.getTimeString(extraBagDbModelList.get(0).getFlightDate(), "yyyy-MM-dd"));
                            location.setText(extraBagDbModelList.get(0).getLoc());
                            r_type="exist";
                            if(sendLayout.getVisibility()!=LinearLayout.GONE){
                                sendLayout.setVisibility(LinearLayout.GONE);
                            }
                            goSubmit.setText("修    改");
                            goSubmit.setEnabled(true);
                        }
                    }

                    // RxJava delivers either onError or onComplete, never both, so the cleanup is
                    // called by hand here. Without it, handlingScan would stay true and every
                    // later scan would be refused as busy.
                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.objToast(mcontext,e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    // 查询行李报文，填入航班号和航班日期
    private void checkBsm(String _bag){
        MyRetrofitUtils myRetrofitUtils=new MyRetrofitUtils();
        Http_BaseFunction http_baseFunction=myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("code", _bag);
        Calculation.TwoTimeModel twoTimeModel = Calculation.calPeriodNowBefore2After1();
        paramsMap.put("startTime", twoTimeModel.start);
        paramsMap.put("endTime",twoTimeModel.end);
        // Because the result is wrapped in Retrofit's Response, non-2xx status codes arrive in
        // onNext with their code instead of in onError. That is why the switch below reads the
        // status code.
        Observable<Response<BagBaseQueryModel>> observable = http_baseFunction.GetClosestBagBaseMsg(paramsMap);
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(Response<BagBaseQueryModel> bagBaseQueryModelResponse) {
                        int code = bagBaseQueryModelResponse.code();
                        switch (code) {
                            case 200:
                                // On 200, the body is used directly for the flight number and the
                                // departure date, which is reformatted to yyyy-MM-dd.
                                BagBaseQueryModel bagBaseQueryModel = bagBaseQueryModelResponse.body();
                                flight.setText(bagBaseQueryModel.getFlight());
                                flightDate.setText(StringHelper.getTimeString(bagBaseQueryModel.getFsdtd(), "yyyy-MM-dd"));
                                break;
                            case 204:
                                Toast.makeText(AdditionalBagAdd.this, "该行李无报文", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(AdditionalBagAdd.this, "HTTP状态码有误(" + code + ")", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    // 日期获取
    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only views tagged 1 open the flight-date picker. Any other tag does nothing.
            if((int) v.getTag()==1)
                flightDatePicker.show();
        }
    }
    /**
     * Formats a picked date as yyyy-MM-dd using the default locale and time zone. A new formatter
     * is built on each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    // 提交按钮监听
    private class SubmitListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The keyboard is hidden before the request so the spinner and the result toast are
            // not covered.
            hideKeyboard();
            // 按钮不可点，等待转圈
            if (v!=null){
                // The button shows a spinner and cannot be clicked until onComplete restores it.
                MyProgressBar.getInstance().showProgressBar(v,true);
            }
            MyRetrofitUtils myRetrofitUtils=new MyRetrofitUtils();
            Http_SpecificProcess http_specificProcess=myRetrofitUtils.GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
            // The same ClaimExtraBag request is sent in add and edit mode. r_type only changes the
            // wording of the result toast. The flight is upper-cased here because the field's
            // display transform does not change the text.
            Observable<ResponseBody> observable=http_specificProcess.ClaimExtraBag(new ClaimExtraBagRequestModel(baggage.getText().toString(),
                    flightDate.getText().toString(), flight.getText().toString().toUpperCase(), location.getText().toString(), com_staff,null));
            observable.retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                @Override
                public void onNext(ResponseBody responseBody) {
                    if(r_type.equals("add")){
                        Toast.makeText(AdditionalBagAdd.this,"提交成功！",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(AdditionalBagAdd.this,"修改成功！",Toast.LENGTH_SHORT).show();
                    }
                    // After a save, submit stays disabled until the next lookup or clearInput, so
                    // a second click cannot resend the same claim.
                    goSubmit.setEnabled(false);
                    t.setText(Calculation.getNowTime());// 更新t
                }

                @Override
                public void onError(Throwable e) {
                    // The error is logged, a failure toast matching the mode is shown, and then
                    // onComplete is called by hand to restore the button, since RxJava skips
                    // onComplete after an error.
                    MyThrowableFunction.wordsLog(mcontext,e);
                    if(r_type.equals("add")){
                        Toast.makeText(AdditionalBagAdd.this,"提交失败！",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(AdditionalBagAdd.this,"修改失败！",Toast.LENGTH_SHORT).show();
                    }
                    onComplete();
                }

                @Override
                public void onComplete() {
                    // 按钮恢复可点
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v,false);
                    }
                }
            });
        }
    }

    // 发车按钮监听
    private class SendCarListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            hideKeyboard();
            // 按钮不可点，等待转圈
            if (v!=null){
                MyProgressBar.getInstance().showProgressBar(v,true);
            }
            // A vehicle is required only in add mode. Upper-casing does not change whether the
            // text is empty, and text made only of spaces passes this check.
            if(r_type.equals("add")&&vehicle.getText().toString().toUpperCase().equals("")){
                Toast.makeText(AdditionalBagAdd.this,"请输入发车挂载的车牌号！", Toast.LENGTH_SHORT).show();
                // 按钮恢复可点
                if (v!=null){
                    MyProgressBar.getInstance().showProgressBar(v,false);
                }
                return;
            }
            MyRetrofitUtils myRetrofitUtils=new MyRetrofitUtils();
            Http_SpecificProcess http_specificProcess=myRetrofitUtils.GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
            // The bag is claimed first with the same request as submit. Only after the claim
            // succeeds in add mode does goRequireToTransport run. The button spinner ends when the
            // claim completes, before the transport calls finish.
            Observable<ResponseBody> observable=http_specificProcess.ClaimExtraBag(new ClaimExtraBagRequestModel(baggage.getText().toString(),
                    flightDate.getText().toString(), flight.getText().toString().toUpperCase(), location.getText().toString(), com_staff,null));
            observable.retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                @Override
                public void onNext(ResponseBody responseBody) {
                    if(r_type.equals("add")){
                        // 执行发车
                        goRequireToTransport();
                    }
                    else{
                        // In edit mode, a successful claim is handled exactly like a successful
                        // submit.
                        Toast.makeText(AdditionalBagAdd.this,"修改成功！",Toast.LENGTH_SHORT).show();
                        goSubmit.setEnabled(false);
                        t.setText(Calculation.getNowTime());// 更新t
                    }
                }

                @Override
                public void onError(Throwable e) {
                    MyThrowableFunction.wordsLog(mcontext,e);
                    if(r_type.equals("add")){
                        Toast.makeText(AdditionalBagAdd.this,"提交失败！",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(AdditionalBagAdd.this,"修改失败！",Toast.LENGTH_SHORT).show();
                    }
                    // Called by hand for the same reason as in SubmitListener: the spinner would
                    // otherwise never be cleared after a failure.
                    onComplete();
                }

                @Override
                public void onComplete() {
                    // 按钮恢复可点
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v,false);
                    }
                }
            });
        }
    }

    // 隐藏键盘
    private void hideKeyboard(){
        // The keyboard is hidden only when some view has focus, because getCurrentFocus returns
        // null otherwise and there would be no window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
