/*
 * Shows the list of priority bags whose dates fall between the two date buttons, and opens
 * SpecificCommonAdd for a bag that is scanned or passed in by another page. The list reloads every
 * 20 seconds while the page is resumed and also reloads once after a valid date range is picked.
 * The polling subscription lives in mCompositeDisposable, so onPause cancels it and onResume
 * starts it again. The handlingScan flag is shared by the scan callback and the jumpToAdd request.
 * It stays true from a scan until the bag lookup finishes, and scans that arrive meanwhile are
 * ignored.
 */
package com.example.wholeprocess.vipBaggage.airService;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ImportantPassengerDbJoinModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_SpecificProcess;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.specificCommon.SpecificCommonAdd;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.AircraftUnloadAskingAdapter;
import com.example.wholeprocess.widget.KeyboardStateObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class VipBaggageAirList extends AppCompatActivity {
    private Context mcontext;
    /**
     * Backing list held by the adapter; each row map uses the keys bag, flight and status to match
     * the adapter's from-array, so it is only cleared and refilled in place, never replaced.
     */
    private List<Map<String, String>> mLists = null;
    private SimpleAdapter adapter = null;
    private ListView sim_list;

    private Button startTime;
    private Button endTime;
    private TimePickerView startDatePicker;
    private TimePickerView endDatePicker;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();//用于管理disposable，防止内存泄漏
    /**
     * Also added to mCompositeDisposable, so the clear() in onPause disposes it and the isDisposed
     * check in pollingFunction then lets onResume start a new interval.
     */
    private Disposable disposable1 = null;//轮询用的disposable1

    private Button cScan=null;//扫描按钮
    private Button cEnable=null;//扫描开关
    private MyScannerHelper myScannerHelper;
    /**
     * Set by a scan or a searchBag extra; reset at once on every branch that does not call
     * jumpToAdd, otherwise reset in jumpToAdd's onComplete.
     */
    private boolean handlingScan=false;//是否正在执行扫描后台操作
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_baggage_air_list);
        mcontext=this;
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        MyProgressBarWithWords.getInstance().init(mcontext,(FrameLayout) findViewById(android.R.id.content));
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String scanCode, String type) {
                if (handlingScan){//正在处理扫描信息时，无视此次扫描
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                MyProgressBarWithWords.getInstance().showProgressBar(true,scanCode);//展示进度条
                MyErrorHelper.getInstance(mcontext).BeepHelper();//扫描反馈
                handlingScan=true;//扫描处理完成前禁用扫描
                ScanResult scanResult;
                // The "scan" and "analysed" types both go through analyseScan and "uhf" through
                // analyseUHF; any other type builds a failed ScanResult that falls to the
                // invalid-content branch.
                if(type.equals("scan")){
                    scanResult=ScanAnalysis.analyseScan(scanCode);
                }else if(type.equals("uhf")){
                    scanResult=ScanAnalysis.analyseUHF(scanCode);
                }else if(type.equals("analysed")){
                    scanResult=ScanAnalysis.analyseScan(scanCode);
                }else{
                    scanResult=new ScanResult(false);
                }
                if (scanResult.getCode()){//有效扫描
                    // Only TP and XL codes start a lookup, and they leave handlingScan true and
                    // the progress bar shown until jumpToAdd's request ends; every other type
                    // resets both here.
                    switch (scanResult.getScanDetail().getType()) {
                        case "TP":
                            jumpToAdd(scanResult.getScanDetail().getResult());
                            break;
                        case "XL":
                            jumpToAdd(scanResult.getScanDetail().getResult());
                            break;
                        case "BX":
                            Toast.makeText(VipBaggageAirList.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                            handlingScan=false;//扫描重置
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "CD":
                            Toast.makeText(VipBaggageAirList.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                            handlingScan=false;//扫描重置
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "AKE":
                            Toast.makeText(VipBaggageAirList.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                            handlingScan=false;//扫描重置
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "CK":
                            Toast.makeText(VipBaggageAirList.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                            handlingScan=false;//扫描重置
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        default:
                            Toast.makeText(VipBaggageAirList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                            handlingScan=false;//扫描重置
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                    }
                }else {
                    Toast.makeText(VipBaggageAirList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                    handlingScan=false;//扫描重置
                    MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                }
            }

            @Override
            public void actionBarBack() {
                finish();//返回上一级页面
            }
        };
        myScannerHelper.initView(cScan,cEnable,getSupportActionBar(),"优先行李列表");

        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp=true;//键盘已弹出
                    }
                    @Override
                    public void onKeyboardHide() {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp=false;//键盘已收回（500ms延迟出现按钮）
                            }
                        },500);
                    }
                });
        // initThisView must run first because initInput writes to the startTime and endTime
        // buttons it finds, and the picker callbacks read them.
        initThisView();
        initTimePicker();
        initInput();

        //其他页面传入的行李号
        Intent intent=getIntent();
        // A bag number from another page takes the same path as a TP/XL scan, with scanning
        // blocked and the progress bar up until the lookup ends.
        String theBag=intent.getStringExtra("searchBag");
        if(theBag!=null){
            handlingScan=true;
            MyProgressBarWithWords.getInstance().showProgressBar(true,intent.getStringExtra("searchBag"));
            jumpToAdd(intent.getStringExtra("searchBag"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // Called on every resume; pollingFunction starts a new interval only when the old one is
        // null or disposed, so a resume never runs two intervals.
        pollingFunction(true);
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // clear() rather than dispose() keeps the composite usable, because a disposed
        // CompositeDisposable would immediately dispose the interval added on the next resume.
        if (!mCompositeDisposable.isDisposed()) {//未释放时
            mCompositeDisposable.clear();//取消注册（轮询停止）
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first; normal dispatch and its return value
        // are kept.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
    /***
     * 时间按钮点击监听
     */
    public class TimeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tags 1 and 2 are set in initThisView for the start and end buttons; any other tag
            // opens nothing.
            int tag = (int)v.getTag();
            switch (tag){
                case 1:
                    startDatePicker.show();
                    break;
                case 2:
                    endDatePicker.show();
                    break;
            }
        }
    }

    private void initThisView() {
        sim_list = findViewById(R.id.sim_list);
        mLists = new ArrayList<>();
        adapter = new AircraftUnloadAskingAdapter(VipBaggageAirList.this, mLists, R.layout.listview_vip_baggage_air_list,
                new String[]{"bag","flight","status"}, new int[]{R.id.bag,R.id.flight,R.id.status});
        sim_list.setAdapter(adapter);
        //设置按钮组件
        TimeListener timeListener=new TimeListener();

        startTime = findViewById(R.id.startTime);
        // One drawable is shared by both buttons; setCompoundDrawables uses the bounds exactly as
        // set, so the 50 by 50 pixel bounds must be given before it is attached.
        Drawable drawable= getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50, 50);//第一0是距左右边距离，第二0是距上下边距离，第三长度,第四宽度
        startTime.setCompoundDrawables(null,null,drawable,null);//只放右边
        startTime.setTag(1);
        startTime.setOnClickListener(timeListener);

        endTime = findViewById(R.id.endTime);
        endTime.setCompoundDrawables(null,null,drawable,null);//只放右边
        endTime.setTag(2);
        endTime.setOnClickListener(timeListener);
    }

    private void initTimePicker(){
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // After the start date is picked, compTimeStr1bigger2(end, start) decides the next
                // step: if it is true the list reloads once, and if not the end picker opens so a
                // valid end can be chosen.
                startTime.setText(getTime(date));
                if (endTime.getText()!=null) {
                    boolean compareResult = Calculation.compTimeStr1bigger2(endTime.getText().toString(), startTime.getText().toString());
                    if (compareResult){
                        pollingFunction(false);
                    }else{
                        endDatePicker.show();
                    }
                }else {
                    endDatePicker.show();
                }
            }
        }).setTitleText("开始日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();

        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Mirror of the start picker: the same end-versus-start comparison either reloads
                // once or reopens the start picker.
                endTime.setText(getTime(date));
                if (startTime.getText() != null) {
                    boolean compareResult = Calculation.compTimeStr1bigger2(endTime.getText().toString(), startTime.getText().toString());
                    if (compareResult){
                        pollingFunction(false);
                    }else{
                        startDatePicker.show();
                    }
                }else {
                    startDatePicker.show();
                }
            }
        }).setTitleText("结束日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();
    }

    private void initInput(){
        // The default range is today to tomorrow in the same yyyy-MM-dd format that getTime
        // produces, so the picker comparisons and the request parameters always see one format.
        startTime.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        endTime.setText(Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
    }

    /***
     * 加载列表，isPolling为true时开启轮询
     */
    private void pollingFunction(Boolean isPolling){
        if (isPolling){
            // True when no interval was ever started or onPause has cleared it.
            Boolean disposable1Dispose=(disposable1==null)||disposable1.isDisposed();
            if (disposable1Dispose) {
                // Loads once right away, because Observable.interval emits its first tick only
                // after the first 20-second period.
                setListData(isPolling);//初始化列表
                //不断轮询，查看列表最新状态
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())        //执行任务间隔（时间：秒s）
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long time) throws Exception {
                                setListData(isPolling);
                            }
                        });
                mCompositeDisposable.add(disposable1);
            }
        }else {
            // A one-off load after a date change; a running interval is left alone and picks up
            // the new dates itself, because setListData reads the button texts on every call.
            setListData(isPolling);//初始化列表
        }
    }

    /**
     * Builds the query from the current button texts and handle statuses 0, 1 and 2 sent as one
     * comma-separated value, then rebuilds mLists from the response.
     */
    private void setListData(Boolean isPolling){
        Http_SpecificProcess getData = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        HashMap<String, String> data = new HashMap<>();
        data.put("startTime",startTime.getText().toString());
        data.put("endTime",endTime.getText().toString());
        data.put("handleStatus",new String("0,1,2"));

        Observable<List<ImportantPassengerDbJoinModel>> getList = getData.GetImportantPassengerBagMsg(data);
        // Failed requests are resubscribed according to RetryWithDelay; the network work runs on
        // the io scheduler and the results are delivered on the main thread, where the adapter may
        // be touched.
        getList.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())//设置事件输出线程
                .observeOn(AndroidSchedulers.mainThread())//设置事件返回线程

                .subscribe(new DisposableObserver<List<ImportantPassengerDbJoinModel>>() {
                    @Override
                    public void onNext(List<ImportantPassengerDbJoinModel> listModel) {
                        // Cleared before filling, so an empty response empties the table instead
                        // of leaving old rows.
                        mLists.clear();
                        if(listModel.size()>0){
                            for (int i = 0; i < listModel.size(); i++) {
                                Map<String, String> map = new HashMap<>();
                                map.put("bag", listModel.get(i).getBagCode());
                                map.put("flight", listModel.get(i).getFlt());
                                // A non-empty result from analyseIsCounter means the status comes
                                // from the furthest timestamp present, in the order place, then
                                // receive, then send. For example, a bag with send and receive
                                // times but no place time shows 已接收. An empty result labels the
                                // bag 分拣线.
                                if (!ScanAnalysis.analyseIsCounter(listModel.get(i).getCounter()).equals("")){
                                    if (listModel.get(i).getPlaceTime()!=null){
                                        map.put("status","已放置");
                                    }else if (listModel.get(i).getRecvTime()!=null){
                                        map.put("status","已接收");
                                    }else if (listModel.get(i).getSendTime()!=null){
                                        map.put("status","已添加");
                                    }else {
                                        map.put("status","无");
                                    }
                                }else{
                                    map.put("status", "分拣线");
                                }
                                mLists.add(map);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The isPolling flag is passed to objPollingToast along with the error.
                        MyThrowableFunction.objPollingToast(mcontext,e,isPolling);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /***
     * 前往下一页面
     */
    private void jumpToAdd(String bag){
        // Looks up the bag's closest base record for flio "D" within the period from
        // calPeriodNowBefore2After1, and opens SpecificCommonAdd for it.
        Http_BaseFunction getData = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String, String> data = new HashMap<>();
        data.put("code", bag);
        data.put("flio", "D");
        Calculation.TwoTimeModel theTime = Calculation.calPeriodNowBefore2After1();
        data.put("startTime", theTime.start);
        data.put("endTime", theTime.end);
        Observable<Response<BagBaseQueryModel>> getBaseMsg = getData.GetClosestBagBaseMsg(data);
        getBaseMsg.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())//设置事件输出线程
                .observeOn(AndroidSchedulers.mainThread())//设置事件返回线程

                .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(Response<BagBaseQueryModel> responseBody) {
                        int httpCode = responseBody.code();
                        // 200 opens the next page, 204 means the bag has no message, and any other
                        // code is shown in a toast; onComplete follows the single response, so
                        // scanning is re-enabled in every case.
                        if (httpCode == 200) {
                            BagBaseQueryModel listModel = responseBody.body();
                            Intent intent = new Intent(VipBaggageAirList.this, SpecificCommonAdd.class);
                            intent.putExtra("type", "优先");
                            intent.putExtra("bag", bag);
                            // The flight date from the record is reformatted to yyyy-MM-dd and
                            // passed on as enterDate, together with the bag code and the type 优先.
                            String theDate=StringHelper.getTimeString(listModel.getFlightDate(),"yyyy-MM-dd");
                            intent.putExtra("enterDate", theDate);
                            startActivity(intent);
                        } else if (httpCode == 204) {
                            Toast.makeText(VipBaggageAirList.this, "该行李无报文", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mcontext, "HTTP状态码有误(" + httpCode + ")", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A NullPointerException gets the same no-message toast as a 204 response;
                        // every other error is shown through wordsToast.
                        if (e instanceof NullPointerException) {
                            Toast.makeText(VipBaggageAirList.this, "该行李无报文", Toast.LENGTH_SHORT).show();
                        } else {
                            MyThrowableFunction.wordsToast(mcontext,e);
                        }
                        // RxJava does not call onComplete after onError, so it is called here to
                        // re-enable scanning and hide the progress bar after a failure too.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // This is the only place that re-enables scanning after a TP/XL scan or a
                        // searchBag extra started a lookup.
                        handlingScan=false;//扫描重置
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                });
    }

    /***
     * 获取时间并转化为字符串
     */
    private String getTime(Date date) {
        // The same yyyy-MM-dd pattern as initInput, so picked dates can be compared with the
        // default texts and replace them.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
