/*
 * Shows a list of VIP baggage records for a chosen date range, refreshes it every 20 seconds while
 * the screen is in the foreground, and turns a scanned bag or tag code into a lookup that opens
 * the add screen. onResume starts polling through pollingFunction, and onPause clears the shared
 * CompositeDisposable, which stops it. Picking a date triggers a one-off refetch. Each fetch
 * rewrites mLists in place and notifies the adapter. Scans arrive through the scanner helper's
 * scanAnalysis callback, and the handlingScan flag lets only one scan be processed at a time until
 * its outcome is handled.
 */
package com.example.wholeprocess.guestBaggage.airService;

import android.annotation.SuppressLint;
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
import com.example.wholeprocess.beanHttp.beanSpecificProcess.VipBagDbJoinModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_SpecificProcess;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.searching.SearchingBaggageDetail;
import com.example.wholeprocess.specificCommon.SpecificCommonAdd;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class GuestBaggageAirList extends AppCompatActivity {

    private ListView sim_list;
    /**
     * Row maps keyed "bag", "flight", "fsdtd", "flightDate" and "status". The adapter holds this
     * same list object, so it must be cleared and refilled rather than replaced.
     */
    private List<Map<String, String>> mLists = null;
    private SimpleAdapter adapter = null;

    /**
     * Holds the polling subscription; clearing it in onPause disposes disposable1, which lets the
     * next onResume restart polling.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * The 20-second interval subscription; null or disposed means polling is not running.
     */
    private Disposable disposable1 = null;

    private Button startTime;
    private Button endTime;
    private TimePickerView startDatePicker;
    private TimePickerView endDatePicker;

    private Context mcontext;
    private MyScannerHelper myScannerHelper;
    private Button cScan = null;
    private Button cEnable = null;
    /**
     * Set when a valid scan starts being processed and cleared once its outcome is shown, so scans
     * arriving in between are rejected.
     */
    private boolean handlingScan = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_baggage_air_list);

        mcontext = this;

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        // The progress overlay is attached to the activity's content frame, so it must be set up
        // before any scan can show it.
        MyProgressBarWithWords.getInstance().init(mcontext, (FrameLayout) findViewById(android.R.id.content));
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String _code, String _method) {
                // A scan that arrives while the previous one is still in flight only triggers the
                // busy helper and is otherwise dropped.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    // The overlay shows the raw code while it is parsed; every branch below except
                    // XL/TP hides it again itself.
                    MyProgressBarWithWords.getInstance().showProgressBar(true, _code);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();

                    handlingScan = true;
                    ScanResult scanResult;
                    // "scan" and "analysed" both go through analyseScan; "uhf" uses the UHF
                    // parser, and any other method counts as a failed parse.
                    if (_method.equals("scan")) {
                        scanResult = com.example.wholeprocess.util.ScanAnalysis.analyseScan(_code);
                    } else if (_method.equals("uhf")) {
                        scanResult = com.example.wholeprocess.util.ScanAnalysis.analyseUHF(_code);
                    } else if (_method.equals("analysed")) {
                        scanResult = com.example.wholeprocess.util.ScanAnalysis.analyseScan(_code);
                    } else {
                        scanResult = new ScanResult(false);
                    }
                    if (scanResult.getCode()) {
                        switch (scanResult.getScanDetail().getType()) {
                            case "BX":
                                Toast.makeText(GuestBaggageAirList.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CD":
                                Toast.makeText(GuestBaggageAirList.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CK":
                                Toast.makeText(GuestBaggageAirList.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            // Only these two code types proceed, and jumpToAdd's observer then
                            // clears handlingScan and the overlay in onComplete, so they are not
                            // reset here.
                            case "XL":
                            case "TP":
                                jumpToAdd(scanResult.getScanDetail().getResult());
                                break;
                            case "AKE":
                                Toast.makeText(GuestBaggageAirList.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            default:
                                Toast.makeText(GuestBaggageAirList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                        }
                    } else {
                        Toast.makeText(GuestBaggageAirList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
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
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "贵宾行李列表");

        KeyboardStateObserver.getKeyboardStateObserver(GuestBaggageAirList.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // Tells the scanner helper the soft keyboard is open.
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // The flag is cleared only 500 ms after the keyboard hides, so for half a
                        // second afterwards the helper still sees it as open. Handler() binds to
                        // this thread's looper.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanner hooks run before polling starts; pollingFunction(true) fetches at once and then
        // every 20 seconds.
        myScannerHelper.addToOnResume();

        pollingFunction(true);
    }

    @Override
    protected void onPause() {
        // Clearing disposes the polling interval but keeps the container usable, so onResume can
        // add a new one.
        myScannerHelper.addToOnPause();

        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is first shown to the scanner helper, then dispatched normally; the
        // return value is the normal dispatch result.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void initThisView() {
        sim_list = findViewById(R.id.sim_list);
        // 创建数据
        mLists = new ArrayList<>();

        // Binds each row map's "bag", "flight" and "status" values to the three row views in this
        // order.
        adapter = new AircraftUnloadAskingAdapter(this, mLists, R.layout.listview_guest_baggage_air_list,
                new String[]{"bag", "flight", "status"},
                new int[]{R.id.bag, R.id.flight, R.id.status});
        sim_list.setAdapter(adapter);
        sim_list.setOnItemClickListener((parent, view, position, id) -> {
            // Builds a one-row list for the detail screen, renaming "bag" to "baggage" and fixing
            // the direction to the departure label, since every row here is outbound.
            Map<String, String> map = (Map<String, String>) ((ListView) parent).getItemAtPosition(position);

            List<Map<String, String>> list;
            Map<String, String> col;
            list = new ArrayList<>();
            col = new HashMap<>();
            col.put("flight", map.get("flight"));
            col.put("fsdtd", map.get("fsdtd"));
            col.put("flightDate", map.get("flightDate"));
            col.put("baggage", map.get("bag"));
            col.put("flio", "出港");
            col.put("status", map.get("status"));
            list.add(col);

            Intent intent0 = new Intent(GuestBaggageAirList.this, SearchingBaggageDetail.class);
            Bundle bundle0 = new Bundle();
            // ArrayList and HashMap are both Serializable, so the list can go into the bundle
            // under "detail".
            bundle0.putSerializable("detail", (Serializable) list);
            intent0.putExtras(bundle0);
            startActivity(intent0);
        });

        TimeListener timeListener = new TimeListener();
        startTime = findViewById(R.id.startTime);
        // One drawable instance, sized to 50×50 pixels, is shared as the right-hand icon of both
        // date buttons.
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50, 50);
        startTime.setCompoundDrawables(null, null, drawable, null);
        // Tags 1 and 2 are how TimeListener decides which picker to open.
        startTime.setTag(1);
        startTime.setOnClickListener(timeListener);

        endTime = findViewById(R.id.endTime);
        endTime.setCompoundDrawables(null, null, drawable, null);
        endTime.setTag(2);
        endTime.setOnClickListener(timeListener);
    }

    /**
     * Each picker writes its date to its own button, then checks the pair: if the comparison of
     * end text against start text returns false, the other picker opens so the user can fix the
     * range; otherwise the list is fetched once without polling.
     */
    private void initTimePicker() {
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                startTime.setText(getTime(date));

                // getText() on a Button does not return null in practice, so the else branch below
                // is effectively the fallback only.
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
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();

        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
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
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();
    }

    /**
     * Defaults the range to today through tomorrow, in the same yyyy-MM-dd format the pickers
     * produce.
     */
    private void initInput() {
        startTime.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        endTime.setText(Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
    }

    /**
     * With isPolling true, starts a fetch plus a 20-second interval unless one is already running,
     * so repeated onResume calls never stack timers. With false, fetches once and leaves any
     * running timer alone.
     */
    private void pollingFunction(Boolean isPolling) {
        if (isPolling) {
            if (disposable1 == null || disposable1.isDisposed()) {
                setListData(isPolling);

                // The first tick comes 20 seconds after subscribing, which is why setListData is
                // called directly first.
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

    /**
     * Fetches VIP bag records for the range in the two date buttons and rebuilds the list on the
     * main thread. isPolling is passed to the error toast helper only.
     */
    private void setListData(Boolean isPolling) {
        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Http_SpecificProcess http_specificProcess = myRetrofitUtils.GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("startTime", startTime.getText().toString());
        map.put("endTime", endTime.getText().toString());
        // Asks for handle statuses 0, 1 and 2 as a single comma-joined value.
        map.put("handleStatus", new String("0,1,2"));


        http_specificProcess.GetVipBagMsg(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<VipBagDbJoinModel>>() {

                    @Override
                    public void onNext(List<VipBagDbJoinModel> vipBagDbJoinModels) {
                        // Cleared before checking size, so an empty response leaves the list empty
                        // rather than stale.
                        mLists.clear();
                        if (vipBagDbJoinModels.size() > 0) {
                            for (int i = 0; i < vipBagDbJoinModels.size(); i++) {
                                Map<String, String> col = new HashMap<>();
                                col.put("bag", vipBagDbJoinModels.get(i).getBagCode());
                                col.put("flight", vipBagDbJoinModels.get(i).getFlt());
                                col.put("fsdtd", vipBagDbJoinModels.get(i).getFsdtd());
                                col.put("flightDate", vipBagDbJoinModels.get(i).getFlightDate());
                                // The most advanced stage wins: placeTime, then recvTime, then
                                // sendTime. A record with recvTime and sendTime but no placeTime
                                // shows "已接收"; one with none of the three shows "无".
                                if (vipBagDbJoinModels.get(i).getPlaceTime() != null) {
                                    col.put("status", "已放置");
                                } else if (vipBagDbJoinModels.get(i).getRecvTime() != null) {
                                    col.put("status", "已接收");
                                } else if (vipBagDbJoinModels.get(i).getSendTime() != null) {
                                    col.put("status", "已添加");
                                } else {
                                    col.put("status", "无");
                                }
                                mLists.add(col);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.objPollingToast(mcontext, e, isPolling);
                        // onComplete is empty here, so this call has no effect in this observer.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Looks up the bag's departure ("D") message within the period from Calculation, then opens
     * the add screen with the flight date, or toasts why it cannot.
     */
    private void jumpToAdd(String _bag) {
        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Http_BaseFunction http_baseFunction = myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("code", _bag);
        map.put("flio", "D");
        //flightDate
        Calculation.TwoTimeModel twoTimeModel = Calculation.calPeriodNowBefore2After1();
        map.put("startTime", twoTimeModel.start);
        map.put("endTime", twoTimeModel.end);

        http_baseFunction.GetClosestBagBaseMsg(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {

                    @Override
                    public void onNext(Response<BagBaseQueryModel> response) {
                        BagBaseQueryModel bagBaseQueryModel;
                        switch (response.code()) {
                            case 200:
                                // Only the 200 branch reads the body; its flight date becomes
                                // "enterDate" in yyyy-MM-dd form for SpecificCommonAdd.
                                bagBaseQueryModel = response.body();//获取响应体

                                Intent intent0 = new Intent(GuestBaggageAirList.this, SpecificCommonAdd.class);
                                intent0.putExtra("type", "贵宾");
                                intent0.putExtra("bag", _bag);
                                intent0.putExtra("enterDate", StringHelper.getTimeString(bagBaseQueryModel.getFlightDate(), "yyyy-MM-dd"));
                                startActivity(intent0);
                                break;
                            // A 204 reply means no message exists for this bag; any other code is
                            // shown in the toast, for example 500 gives "HTTP状态码有误(500)".
                            case 204:
                                Toast.makeText(GuestBaggageAirList.this, "该行李无报文", Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(mcontext, "HTTP状态码有误(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // Called by hand so an error also clears handlingScan and hides the
                        // overlay, which would otherwise stay set and block every later scan.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // The only place a XL/TP scan releases the scan lock.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the Integer tag set in initThisView and unboxes it; a view with an unlisted
            // tag does nothing.
            int tag = (int) v.getTag();
            switch (tag) {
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

    /**
     * Formats a picked date as yyyy-MM-dd, the same text sent as startTime and endTime in
     * setListData.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

}
