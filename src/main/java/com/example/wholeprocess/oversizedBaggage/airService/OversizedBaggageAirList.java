/*
 * Shows oversized bags for a chosen date range, reloading the list from the server every 20
 * seconds while the screen is in the foreground, and turns certain scans into a jump to the add
 * screen. The start and end date buttons open date pickers. A range that passes the comparison
 * triggers a one-off reload, and the polling loop reads the button texts again on each tick. Scans
 * arrive through MyScannerHelper and are parsed by ScanAnalysis; only results typed XL or TP query
 * the bag's base message before starting SpecificCommonAdd. The handlingScan flag blocks
 * overlapping scans until each one finishes.
 */
package com.example.wholeprocess.oversizedBaggage.airService;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.example.wholeprocess.beanHttp.beanSpecificProcess.OverSizeBagViewModel;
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

public class OversizedBaggageAirList extends AppCompatActivity {
    private Context mcontext;//聚焦的activity的context
    private ListView sim_list;//显示内容
    private TimePickerView startDatePicker, endDatePicker;//时间选择器
    private Button startTime, endTime;//选择时间按钮
    /**
     * Backing rows for the adapter, one map per bag with keys bag, flight and status. The same
     * list instance is cleared and refilled in place, so the adapter never needs replacing.
     */
    private List<Map<String, String>> mLists = null;//数据
    private SimpleAdapter adapter = null;//适配器

    /**
     * Cleared in onPause; clear() disposes everything it holds, which includes the polling
     * subscription.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();//所有用到的rxjava的Disposable加入到此以防内存泄漏
    /**
     * Held separately so pollingFunction can tell whether an interval is already running; it
     * becomes disposed when mCompositeDisposable is cleared.
     */
    private Disposable disposable1 = null;//polling每20秒执行一次

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oversized_baggage_air_list);
        mcontext = this;
        cScan = (Button) findViewById(R.id.my_scan_open);//取出打开键盘按钮
        cEnable = (Button) findViewById(R.id.my_scan_switch);//取出开关按钮

        // Must run before any showProgressBar call, including the ones made by scan handling
        // below.
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));//先初始化；

        //scanner设置
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String str, String mode) {
                // A scan that arrives while an earlier one is still being handled is dropped; only
                // the helper's feedback is given.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                scanAnalysisWorkflow(str, mode);
            }
            @Override//action条返回键的功能
            public void actionBarBack() {
                finish();
            }
        };
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "超大行李列表");
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(
                new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {//键盘显示
                        myScannerHelper.keyboardShowUp = true;
                    }
                    @Override
                    public void onKeyboardHide() {//键盘隐藏
                        //键盘收起后延迟恢复keyboardShowUp
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });
        // Order matters: initThisView creates the date buttons that the picker callbacks and
        // initInput write to, and onResume's first fetch reads the texts that initInput sets.
        initThisView();//初始化ui view
        initTimePicker();//初始化时间选择ui
        initInput();//初始化生命周期内调用的数据
    }


    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // Runs on every return to the foreground; the guard in pollingFunction stops a second
        // interval from starting while one is still live.
        pollingFunction(true);//开始运行polling
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // Clearing disposes disposable1, so the next onResume finds it disposed and starts polling
        // again.
        if(!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    //选择时间键
    public class TimeListener implements View.OnClickListener {
        public void onClick(View v) {
            // The tag is the Integer set in initThisView: 1 for the start button and 2 for the end
            // button. Any other tag does nothing.
            int time_id = (int) v.getTag();
            switch (time_id) {
                case 1:
                    startDatePicker.show();
                    break;
                case 2:
                    endDatePicker.show();
                    break;
                default:
                    break;
            }

        }
    }

    //扫描
    private MyScannerHelper myScannerHelper;
    /**
     * Set true at the start of scanAnalysisWorkflow. Every branch except XL/TP resets it at once;
     * XL/TP reset it in jumpToAdd's onComplete.
     */
    private boolean handlingScan = false;//用这个开关来互斥各个分支
    private Button cScan = null;
    private Button cEnable = null;

    @SuppressWarnings("all")
    private void scanAnalysisWorkflow(String str,String mode){
        MyProgressBarWithWords.getInstance().showProgressBar(true, str);
        MyErrorHelper.getInstance(mcontext).BeepHelper();
        // The lock is taken only after the progress bar and beep, and before parsing, so even an
        // invalid scan briefly holds it.
        handlingScan = true;
        ScanResult scanResult;
        // "analysed" goes through the same parser as "scan". Any unrecognised mode becomes a
        // failed ScanResult and ends in the invalid-content toast.
        if (mode.equals("scan")){
            scanResult = ScanAnalysis.analyseScan(str);
        }else if(mode.equals("uhf")){
            scanResult = ScanAnalysis.analyseUHF(str);
        }else if(mode.equals("analysed")){
            scanResult = ScanAnalysis.analyseScan(str);
        }else{
            scanResult = new ScanResult(false);
        }

        if (scanResult.getCode()){
            switch (scanResult.getScanDetail().getType()){
                case "CK":
                    Toast.makeText(OversizedBaggageAirList.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    break;
                case "CD":
                    Toast.makeText(OversizedBaggageAirList.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    break;
                case "BX":
                    Toast.makeText(OversizedBaggageAirList.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    break;
                case "AKE":
                    Toast.makeText(OversizedBaggageAirList.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    break;
                case "XL":
                case "TP":
                    // Only this branch leaves handlingScan true and the progress bar showing. Both
                    // are cleared when the network call in jumpToAdd completes or fails.
                    jumpToAdd(scanResult.getScanDetail().getResult());
                    break;
                default:
                    Toast.makeText(OversizedBaggageAirList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    break;
            }
        }else{
            Toast.makeText(OversizedBaggageAirList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
            handlingScan = false;
            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
        }
    }//end of scanAnalysisWorkflow()


    //ui主体部分
    private void initThisView(){
        sim_list = (ListView) findViewById(R.id.sim_list);
        mLists = new ArrayList<>();
        // The from/to arrays pair positionally: key "bag" fills R.id.bag, "flight" fills
        // R.id.flight, "status" fills R.id.status.
        adapter = new AircraftUnloadAskingAdapter(this, mLists, R.layout.listview_oversized_baggage_air_list,
                new String[]{"bag", "flight", "status"},
                new int[] {R.id.bag, R.id.flight, R.id.status});
        sim_list.setAdapter(adapter);
        TimeListener tlistener = new TimeListener();
        startTime = findViewById(R.id.startTime);
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables draws nothing without bounds, so the icon is fixed at 50 by 50
        // pixels. The same drawable instance is reused for the end button.
        drawable.setBounds(0, 0, 50, 50);
        startTime.setCompoundDrawables(null,null, drawable, null);
        startTime.setTag(1);
        startTime.setOnClickListener(tlistener);
        endTime = findViewById(R.id.endTime);
        endTime.setCompoundDrawables(null,null, drawable, null);
        endTime.setTag(2);
        endTime.setOnClickListener(tlistener);
    }

    //时间选择器方法
    private void initTimePicker(){
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                startTime.setText(getTime(date));
                // The comparison is called with the end text first and the start text second. If
                // it returns false, the end picker opens again so the user can correct the range;
                // if it returns true, the list is fetched once without touching the polling
                // interval.
                if(endTime.getText() != null){
                    boolean b = Calculation.compTimeStr1bigger2(endTime.getText().toString(),startTime.getText().toString());
                    if (!b){
                        endDatePicker.show();
                    }else{
                        pollingFunction(false);
                    }
                }else {
                    endDatePicker.show();
                }

            }

        }).setTitleText("开始日期").setType(new boolean[]{true, true, true, false, false, false}).setItemVisibleCount(7).setLineSpacingMultiplier(2f).
                isCyclic(true).build();

        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                endTime.setText(getTime(date));
                // Mirrors the start picker, but a failed comparison reopens the start picker
                // instead, so the user keeps being steered between the two until the comparison
                // passes.
                if(startTime.getText() != null){
                    boolean b = Calculation.compTimeStr1bigger2(endTime.getText().toString(),startTime.getText().toString());
                    if (!b){
                        startDatePicker.show();
                    }else{
                        pollingFunction(false);
                    }
                }else {
                    startDatePicker.show();
                }
            }
        }).setTitleText("结束日期").setType(new boolean[]{true, true, true, false, false, false}).setItemVisibleCount(7).setLineSpacingMultiplier(2f).
                isCyclic(true).build();

    }

    //初始化
    private void initInput(){
        // Default range is today to tomorrow, written in the same yyyy-MM-dd format that getTime
        // produces, so the comparison and query always see one format.
        startTime.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        endTime.setText(Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
    }

    //polling：每20秒刷新一次；各个动作后被调用
    private void pollingFunction(Boolean isPolling){
        if (isPolling){
            // Observable.interval first emits only after 20 seconds, so one fetch is made
            // immediately to fill the list on resume.
            if (disposable1 == null || disposable1.isDisposed()){
                setListData(isPolling);
                // Ticks are delivered on the main thread, so setListData can read the button texts
                // safely. Each tick reads them again, so a date change is picked up by the next
                // tick.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception{
                                setListData(isPolling);
                            }
                        });
                mCompositeDisposable.add(disposable1);//加入统一管理
            }
        }else{
            // A one-off reload after a date pick; a running interval is left untouched.
            setListData(isPolling);//传入的都是false
        }
    }

    private void setListData(Boolean isPolling){
        // A new Retrofit service is built on every call, both for polling ticks and for one-off
        // reloads.
        Http_SpecificProcess mHttp_SpecificProcess = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("startTime", startTime.getText().toString());
        params.put("endTime", endTime.getText().toString());
        // The handleStatus value is sent exactly as written.
        params.put("handleStatus", new String("0,1,2"));
        Observable<List<OverSizeBagViewModel>> mObservable = mHttp_SpecificProcess.GetOverSizeBagMsg(params);
        // RetryWithDelay decides whether failures are retried; onError sees only what it finally
        // gives up on. Results are delivered on the main thread because mLists and the adapter are
        // touched there.
        mObservable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<OverSizeBagViewModel>>() {
                    @Override
                    public void onNext(List<OverSizeBagViewModel> models) {
                        //获取用于放于listview的数据
                        mLists.clear();
                        if (models.size() > 0) {
                            for (int i = 0; i < models.size(); i++){
                                Map<String, String> temp = new HashMap<String, String>();
                                temp.put("bag", models.get(i).getBagCode());
                                temp.put("flight",models.get(i).getFlt());
                                // Status takes the latest stage that has a timestamp. For example,
                                // a bag with recvTime and sendTime set but no placeTime shows 已接收,
                                // and a bag with none of the three shows 无.
                                if (models.get(i).getPlaceTime() != null){
                                    temp.put("status","已放置");
                                }else if (models.get(i).getRecvTime() != null){
                                    temp.put("status","已接收");
                                }else if (models.get(i).getSendTime() != null){
                                    temp.put("status","已添加");
                                }else{
                                    temp.put("status","无");
                                }

                                mLists.add(temp);//将表项内容放进去
                            }
                        }
                        adapter.notifyDataSetChanged();//表明数据更改了
                    }

                    @Override
                    public void onError(Throwable e) {
                        // isPolling is passed so the toast helper can treat errors from background
                        // ticks differently from one-off reloads.
                        MyThrowableFunction.objPollingToast(mcontext, e, isPolling);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }




    //查询行李报文后跳转到添加页面
    private void jumpToAdd(String _bag) {
        Http_BaseFunction mHttp_BaseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("code", _bag);
        // The search window comes from calPeriodNowBefore2After1 and is computed at the moment of
        // the scan, not from the date buttons on screen.
        params.put("flio", "D");
        Calculation.TwoTimeModel mTwoTimeModel= Calculation.calPeriodNowBefore2After1();
        params.put("startTime", mTwoTimeModel.start);
        params.put("endTime", mTwoTimeModel.end);
        Observable<Response<BagBaseQueryModel>> mObservable = mHttp_BaseFunction.GetClosestBagBaseMsg(params);
        mObservable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(Response<BagBaseQueryModel> response) {
                        //resp存有 code isSuccessful errorBody() headers() body()
                        int code = response.code();//可以得到状态码
                        // Only 200 opens the add screen. A 204 means the server returned no
                        // message for this bag, and any other code is shown in a toast.
                        if (code == 200){
                            BagBaseQueryModel mbagBaseQueryModel = response.body();
                            Intent intent = new Intent(OversizedBaggageAirList.this, SpecificCommonAdd.class);
                            intent.putExtra("type", "超大");
                            intent.putExtra("bag", _bag);
                            // The flight date of the matched message becomes the entry date,
                            // formatted like the rest of this screen's dates.
                            intent.putExtra("enterDate", StringHelper.getTimeString(mbagBaseQueryModel.getFlightDate(),"yyyy-MM-dd"));
                            // A missing weight is passed as a null extra; otherwise it is passed
                            // as the float's string form, so the receiver must handle both.
                            intent.putExtra("bsmWeight", mbagBaseQueryModel.getWeight() == null ? null:Float.toString(mbagBaseQueryModel.getWeight().floatValue()));
                            startActivity(intent);
                        }else if(code == 204){
                            Toast.makeText(OversizedBaggageAirList.this, "该行李无报文", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(mcontext, "HTTP状态码有误(" + code + ")", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Calling onComplete here makes sure the scan lock and progress bar are
                        // released on failure too, not only after a response.
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after both success and error, so every XL/TP scan ends with the
                        // lock released. This holds whether or not the add screen was opened.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }


    private String getTime(Date date) {
        // Uses the same yyyy-MM-dd pattern as initInput, so picked dates and default dates compare
        // and query the same way.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

}
