/*
 * Shows late baggage records for a chosen date range and sends scanned bag tags on to an add
 * screen. Two date buttons open day-only pickers, and choosing a valid range runs a one-off fetch
 * through setListData. onResume starts a fetch that repeats every 20 seconds, and onPause cancels
 * it by clearing the shared CompositeDisposable. Each fetch rebuilds mLists in place, and the
 * adapter bound in initThisView then redraws. A scan, or a "searchBag" extra on the launching
 * intent, goes to jumpToAdd, which looks up the bag and opens SpecificCommonAdd; the handlingScan
 * flag refuses new scans until that lookup ends.
 */
package com.example.wholeprocess.lateBaggage.airService;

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
import com.example.wholeprocess.beanHttp.beanSpecificProcess.UrgentBagDbJoinModel;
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

/**
 * The activity owns the list, the two date pickers and the scanner helper, and it drives both the
 * repeating list fetch and the single bag lookup on the main thread.
 */
public class LateBaggageAirList extends AppCompatActivity {

    private Context mcontext;
    private Button startTime;
    private Button endTime;
    private TimePickerView startDatePicker;
    private TimePickerView endDatePicker;
    private ListView sim_list;//listView
    /**
     * Row maps keyed "bag", "flight" and "status". The adapter holds this same list instance, so
     * it must be cleared and refilled, never reassigned, or the adapter would keep showing the old
     * rows.
     */
    private List<Map<String, String>> mLists = null;
    private SimpleAdapter adapter = null;
    private MyScannerHelper myScannerHelper;
    private int currentRetryCount1 = 0;
    private int currentRetryCount2 = 0;
    /**
     * Holds the polling subscription. onPause only clears it and never disposes the composite
     * itself, so the same instance can accept a new subscription on the next onResume.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * The current 20-second polling subscription. It is null before the first onResume and
     * disposed once onPause clears the composite, and either state lets pollingFunction start a
     * fresh one.
     */
    private Disposable disposable1 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_late_baggage_air_list);
        this.mcontext = this;
        cScan = (Button) findViewById(R.id.my_scan_open);
        cEnable = (Button) findViewById(R.id.my_scan_switch);
        MyProgressBarWithWords.getInstance().init(mcontext, ((FrameLayout) findViewById(android.R.id.content)));
        // The helper reports each decoded scan through scanAnalysis and the action-bar back press
        // through actionBarBack; its lifecycle hooks are forwarded from onResume, onPause and
        // dispatchKeyEvent below.
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String result, String scanType) {
                // A scan that arrives while an earlier one is still being handled is refused. The
                // flag is reset either in the non-bag branches below or when the jumpToAdd request
                // ends.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true, result);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan = true;
                    // The decoder is picked by scanType, and "analysed" uses the same analyseScan
                    // path as "scan". Any other type becomes a failed ScanResult, which falls
                    // through to the invalid-content toast further down.
                    ScanResult anyResult = null;
                    if (scanType.equals("scan")) {
                        anyResult = ScanAnalysis.analyseScan(result);
                    }
                    else if (scanType.equals("uhf")) {
                        anyResult = ScanAnalysis.analyseUHF(result);
                    }
                    else if (scanType.equals("analysed")) {
                        anyResult = ScanAnalysis.analyseScan(result);
                    }
                    else {
                        anyResult = new ScanResult(false);
                    }
                    if (anyResult.getCode()) {
                        // Only TP and XL results go on to a bag lookup. Those two leave
                        // handlingScan true and the progress bar shown until jumpToAdd's request
                        // finishes. Every other type resets both right away so the next scan is
                        // accepted.
                        switch (anyResult.getScanDetail().getType()) {
                            case "TP":
                            case "XL":
                                jumpToAdd(anyResult.getScanDetail().getResult());
                                break;
                            case "CK":
                                Toast.makeText(LateBaggageAirList.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CD":
                                Toast.makeText(LateBaggageAirList.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "BX":
                                Toast.makeText(LateBaggageAirList.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "AKE":
                                Toast.makeText(LateBaggageAirList.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            default:
                                Toast.makeText(LateBaggageAirList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                        }
                    } else {
                        Toast.makeText(LateBaggageAirList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }

            @Override
            public void actionBarBack() {
                LateBaggageAirList.this.finish();
            }
        };
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "晚到行李列表");
        // Mirrors the soft keyboard's visibility into the scanner helper's keyboardShowUp flag.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // The flag is cleared 500 ms after the keyboard hides rather than at once,
                        // so it stays true briefly while the keyboard closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });
        initThisView();
        initTimePicker();
        initInput();
        // When launched with a "searchBag" extra, the activity acts as if that bag had just been
        // scanned. It sets handlingScan and the progress bar the same way the TP/XL scan branch
        // does, so jumpToAdd's completion resets them.
        Intent getIntent = getIntent();
        if (getIntent.getStringExtra("searchBag") != null) {
            handlingScan = true;
            MyProgressBarWithWords.getInstance().showProgressBar(true, getIntent.getStringExtra("searchBag"));
            jumpToAdd(getIntent.getStringExtra("searchBag"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // Runs one fetch now and starts the 20-second repeat, unless a live polling subscription
        // already exists.
        pollingFunction(true);
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // The composite is never disposed here, so this check passes and clear() disposes the
        // polling subscription while keeping the composite reusable.
        if (!mCompositeDisposable.isDisposed()) {    //取消订阅
            mCompositeDisposable.clear();                //取消一个或者多个订阅
        }
        super.onPause();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
    private void initThisView() {
        sim_list = findViewById(R.id.sim_list);
        mLists = new ArrayList<>();
        // The keys and view ids pair up by position: "bag" goes to R.id.bag, "flight" to
        // R.id.flight, and "status" to R.id.status.
        adapter = new AircraftUnloadAskingAdapter(
                this,
                mLists,
                R.layout.listview_late_baggage_air_list,
                new String[]{"bag", "flight", "status"},
                new int[]{R.id.bag, R.id.flight, R.id.status});
        sim_list.setAdapter(adapter);
    }

    private void initTimePicker() {
        TimeListener timeListener = new TimeListener();
        startTime = (Button)findViewById(R.id.startTime);
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables draws using the drawable's own bounds, so without this 50x50 box
        // the arrow icon would not appear. Both buttons share the one drawable instance.
        drawable.setBounds(0,0,50,50);
        startTime.setCompoundDrawables(null,null,drawable,null);
        // TimeListener reads these tags to choose a picker: 1 opens the start picker and 2 opens
        // the end picker.
        startTime.setTag(1);
        startTime.setOnClickListener(timeListener);
        endTime = (Button)findViewById(R.id.endTime);
        endTime.setCompoundDrawables(null,null,drawable,null);
        endTime.setTag(2);
        endTime.setOnClickListener(timeListener);
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                startTime.setText(getTime(date));
                // After a start date is picked, the range is checked with compTimeStr1bigger2(end,
                // start). If it returns false, the end picker opens so the user can fix the range.
                // Otherwise a single non-polling fetch runs with the new dates.
                if (endTime.getText() != null) {
                    if (!Calculation.compTimeStr1bigger2(endTime.getText().toString(), startTime.getText().toString())) {
                        endDatePicker.show();
                    } else {
                        pollingFunction(false);
                    }
                } else {
                    endDatePicker.show();
                }
            }
        })
                .setTitleText("开始日期")
                .setType(new boolean[]{true,true,true,false,false,false})
                .setItemVisibleCount(7)//设置滚轮显示条目的个数
                .setLineSpacingMultiplier(2.0f)//设置间距倍数
                .isCyclic(true)
                .build();
        // Mirrors the start picker: after an end date is picked, the same comparison either
        // reopens the start picker or runs a single non-polling fetch.
        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                endTime.setText(getTime(date));
                if (startTime.getText() != null) {
                    if (!Calculation.compTimeStr1bigger2(endTime.getText().toString(), startTime.getText().toString())) {
                        startDatePicker.show();
                    } else {
                        pollingFunction(false);
                    }
                } else {
                    startDatePicker.show();
                }
            }
        })
                .setTitleText("结束日期")
                .setType(new boolean[]{true,true,true,false,false,false})//true代表显示该几项
                .setItemVisibleCount(7)//设置滚轮显示条目的个数
                .setLineSpacingMultiplier(2.0f)//设置间距倍数
                .isCyclic(true)
                .build();
    }
    private void initInput() {
        // Defaults the range to today through tomorrow. This runs after initTimePicker has found
        // the buttons and before onResume's first fetch, which reads these texts as its startTime
        // and endTime.
        startTime.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        endTime.setText(Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
    }
    public class TimeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Casting the tag to Integer needs every view that uses this listener to carry an
            // Integer tag. A tag other than 1 or 2 does nothing.
            int id = (Integer)v.getTag();
            switch(id){
                case 1:
                    startDatePicker.show();
                    break;
                case 2:
                    endDatePicker.show();
                    break;
            }
        }
    }
    private String getTime(Date date) {
        // Uses the same "yyyy-MM-dd" pattern as initInput, so picked dates and default dates reach
        // the comparison and the request in one format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * With isPolling true, it fetches at once and then on every 20-second tick, but only when no
     * live subscription exists, so repeated onResume calls do not stack timers. With false, it
     * performs exactly one fetch.
     */
    private void pollingFunction(Boolean isPolling) {
        if (isPolling) {
            if (disposable1 == null || disposable1.isDisposed()) {
                setListData(isPolling);
                // interval emits its first tick only after 20 seconds, so the setListData call
                // just above is what fills the list right away. Ticks run on the main thread,
                // where the date buttons are read.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setListData(isPolling);
                            }
                        });
                mCompositeDisposable.add(disposable1);
            }
        } else {
            setListData(isPolling);
        }
    }

    private void setListData(Boolean isPolling) {
        // Each call builds a new request from the current button texts and fills the list from the
        // response on the main thread. The isPolling value is passed through only to decide how
        // errors are reported.
        Http_SpecificProcess httpSpecificProcess = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("startTime", startTime.getText().toString());
        map.put("endTime", endTime.getText().toString());
        // All three handling status codes are requested, so records in each of those states are
        // listed together.
        map.put("handleStatus", new String("0,1,2"));
        currentRetryCount1 = 0;
        httpSpecificProcess.GetUrgentBagMsg(map).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<UrgentBagDbJoinModel>>() {
                    @Override
                    public void onNext(List<UrgentBagDbJoinModel> result) {
                        // The list is cleared before the empty check, so an empty response empties
                        // the list on screen instead of leaving stale rows.
                        mLists.clear();
                        if (result.size() > 0) {
                            for (int i = 0; i < result.size(); i++) {
                                Map<String, String> item = new HashMap<>();
                                item.put("bag", result.get(i).getBagCode());
                                item.put("flight", result.get(i).getFlt());
                                // The status comes from the first timestamp present, in the order
                                // placed, received, added, then none. For example, a record with
                                // recvTime and sendTime set but placeTime null is shown as
                                // received.
                                if (result.get(i).getPlaceTime() != null) {
                                    item.put("status", "已放置");
                                }
                                else if (result.get(i).getRecvTime() != null) {
                                    item.put("status", "已接收");
                                }
                                else if (result.get(i).getSendTime() != null) {
                                    item.put("status", "已添加");
                                }
                                else {
                                    item.put("status", "无");
                                }
                                mLists.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onError(Throwable e) {
                        // The isPolling flag goes to the toast helper, which lets it tell a
                        // background refresh failure apart from one the user triggered by picking
                        // a date.
                        MyThrowableFunction.objPollingToast(mcontext, e, isPolling);
                        onComplete();
                    }
                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * True from the moment a scan or a searchBag lookup starts until that path ends. While it is
     * true, scanAnalysis only calls the handling helper.
     */
    private boolean handlingScan = false;
    private Button cScan = null;
    private Button cEnable = null;
    /**
     * Looks up the bag's closest base record and opens SpecificCommonAdd for it. On every outcome,
     * including HTTP errors and thrown failures, it ends by clearing handlingScan and hiding the
     * progress bar.
     */
    private void jumpToAdd(String _bag) {

        Http_BaseFunction httpBaseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("code", _bag);
        // The query is sent with a fixed "D" flio value and a time window from
        // calPeriodNowBefore2After1, passed as its start and end strings.
        map.put("flio", "D");
        Calculation.TwoTimeModel twoTimeModel = Calculation.calPeriodNowBefore2After1();
        map.put("startTime", twoTimeModel.start);
        map.put("endTime", twoTimeModel.end);

        httpBaseFunction.GetClosestBagBaseMsg(map).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(Response<BagBaseQueryModel> response) {
                        int code = response.code();
                        // 200 opens the add screen and 204 shows a no-message toast. Any other
                        // code shows a toast that includes the number, for example a 500 response
                        // shows "(500)".
                        if (code == 200) {
                            BagBaseQueryModel bagInfo = response.body();
                            Intent intent = new Intent(LateBaggageAirList.this, SpecificCommonAdd.class);
                            intent.putExtra("type", "晚到");
                            intent.putExtra("bag", _bag);
                            // enterDate is the bag's flight date formatted as "yyyy-MM-dd", so the
                            // add screen gets a date in the same pattern this list uses.
                            intent.putExtra("enterDate", StringHelper.getTimeString(bagInfo.getFlightDate(), "yyyy-MM-dd"));
                            startActivity(intent);
                        } else if (code == 204) {
                            Toast.makeText(LateBaggageAirList.this, "该行李无报文", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mcontext,
                                    "HTTP状态码有误(" + code + ")", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // RxJava does not call onComplete after onError, so it is called here by
                        // hand. Without it, a failed lookup would leave handlingScan true and
                        // block every later scan.
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        // This reset is the only place a TP/XL scan or a searchBag lookup releases
                        // the scan lock and hides the progress bar.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }
}
