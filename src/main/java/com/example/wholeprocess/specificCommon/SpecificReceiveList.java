/*
 * Receives special baggage: it lists bags fetched from the server for a date range and posts a
 * receive request when a bag tag is scanned. While the screen is resumed, the list reloads at once
 * and then every 20 seconds. Scans arrive through the MyScannerHelper callback scanAnalysis, and
 * handlingScan lets only one scan be handled at a time, so every path that ends a scan must clear
 * it and hide the progress bar. The date pickers set the query range and the receive date. The
 * receive location is stored in default SharedPreferences under "RECEIVELOC" and restored in
 * onCreate. The polling timer lives in mCompositeDisposable, which onPause clears and onResume
 * refills.
 */
package com.example.wholeprocess.specificCommon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.RecvOverSizeBagRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.SpecificBagViewModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_SpecificProcess;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.SpecificBaagageReceiveListAdapter;
import com.example.wholeprocess.widget.UppercaseEdittext;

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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class SpecificReceiveList extends AppCompatActivity {

    private Context mcontext;
    /**
     * Read once when the activity instance is created and sent as the staff field of every receive
     * request.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    /**
     * Rows that back the adapter, each keyed by the names bound in initThisView. setListData
     * rebuilds the list and receiveBaggage patches row status in place.
     */
    private List<Map<String, String>> mLists = null;
    private SpecificBaagageReceiveListAdapter adapter = null;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * The 20-second polling timer. pollingFunction treats non-null and not disposed as running, so
     * it never starts a second timer.
     */
    private Disposable disposable1 = null;
    private Button startTime, endTime, receiveDate;
    private EditText receiveLoc;
    private TimePickerView startDatePicker, endDatePicker, receiveDatePicker;
    private MyScannerHelper myScannerHelper;
    private Button cScan = null, cEnable = null;
    private ListView sim_list;
    /**
     * True from the moment a scan is accepted until its handling ends. While it is true, new scans
     * are rejected.
     */
    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_receive_list);
        mcontext = this;
        //扫描
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        myScannerHelper = new MyScannerHelper(this, this.getWindow()) {
            @Override
            public void scanAnalysis(String barcode, String barcodeType) {
                // A second scan during an unfinished one only triggers the busy feedback and is
                // dropped.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                MyProgressBarWithWords.getInstance().showProgressBar(true, barcode);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                // Set before analysis and any request, so scans that arrive meanwhile hit the busy
                // check above.
                handlingScan = true;
                ScanResult scanResult;
                // "analysed" goes through the same analyseScan as "scan". Any other type gets a
                // plain ScanResult(false).
                if (barcodeType.equals("scan"))
                    scanResult = ScanAnalysis.analyseScan(barcode);
                else if (barcodeType.equals("uhf"))
                    scanResult = ScanAnalysis.analyseUHF(barcode);
                else if (barcodeType.equals("analysed"))
                    scanResult = ScanAnalysis.analyseScan(barcode);
                else
                    scanResult = new ScanResult(false);
                if (scanResult.getCode()) {
                    // Only XL and TP start a request. Every other type shows a toast and releases
                    // the busy flag and progress bar at once.
                    switch (scanResult.getScanDetail().getType()) {
                        case "BX":
                            Toast.makeText(SpecificReceiveList.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        // No break, so XL falls through to TP and both receive the bag by its
                        // parsed result. handlingScan stays true here; receiveBaggage releases it
                        // on its early return or in onComplete.
                        case "XL":

                        case "TP":
                            receiveBaggage(scanResult.getScanDetail().getResult());
                            break;
                        case "AKE":
                            Toast.makeText(SpecificReceiveList.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "CD":
                            Toast.makeText(SpecificReceiveList.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "CK":
                            Toast.makeText(SpecificReceiveList.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        default:
                            Toast.makeText(SpecificReceiveList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                    }
                } else {
                    // When getCode() is false, the raw scanned text is taken as the receive
                    // location instead of a bag.
                    receiveLoc.setText(barcode);
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "特殊行李接收");
        //监听软键盘的状态开关
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // Tells the scanner helper the soft keyboard is up.
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // The flag is cleared 500 ms after the keyboard hides, not at once. The
                        // Handler is created on the UI thread, so it posts to the main looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });

        // initThisView must run first, because initTimePicker, initInput and the restore below all
        // use the views it looks up.
        initThisView();
        initTimePicker();
        initInput();
        MyProgressBar.getInstance().init(this, this.findViewById(android.R.id.content));
        //读取缓存数据
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as "", and an empty stored value leaves the field untouched.
        if (!sp.getString("RECEIVELOC", "").equals(""))
            receiveLoc.setText(sp.getString("RECEIVELOC", ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattaches the scanner hooks, then restarts polling, since onPause cleared the timer.
        myScannerHelper.addToOnResume();
        //数据刷新
        pollingFunction(true);
        checkIsExternal();
    }

    //判断是否是外部单位
    private void checkIsExternal() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true, so the three browse views are hidden unless the preference is
        // explicitly false. Nothing here shows them again.
        if (sp.getBoolean("IS_EXTERNAL", true)) {
            LinearLayout button1 = findViewById(R.id.browseLayout1);
            if (button1.getVisibility() != View.GONE)
                button1.setVisibility(View.GONE);
            TextView button2 = findViewById(R.id.browseLayout2);
            if (button2.getVisibility() != View.GONE)
                button2.setVisibility(View.GONE);
            Button button3 = findViewById(R.id.browseLayout3);
            if (button3.getVisibility() != View.GONE)
                button3.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // clear() disposes the polling timer but leaves the composite usable, so onResume can add
        // a new one.
        if (!mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first, then through normal dispatch, whose
        // result is returned.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * 按钮相应量的初始化
     */
    private void initThisView() {
        //初始化listview变量
        sim_list = findViewById(R.id.sim_list);
        //接收地点文本初始化
        receiveLoc = findViewById(R.id.receiveLoc);
        //接收地点文本小写转大写
        receiveLoc.setTransformationMethod(new UppercaseEdittext());
        //列表初始化
        mLists = new ArrayList<>();
        // 创建适配器将数据绑定到item显示控件上
        adapter = new SpecificBaagageReceiveListAdapter(SpecificReceiveList.this, mLists, R.layout.listview_specific_common_receive_list,
                new String[]{"number", "baggage", "type", "time", "status", "chute", "loc", "dest", "flight", "fsdtd"},
                new int[]{R.id.number, R.id.baggage, R.id.type, R.id.time, R.id.status, R.id.chute, R.id.loc, R.id.dest, R.id.flight, R.id.fsdtd});
        // 实现列表的显示
        sim_list.setAdapter(adapter);
        // One listener serves all three buttons. The tags 1, 2 and 3 choose which picker
        // TimeListener opens.
        TimeListener timeListener = new TimeListener();
        startTime = findViewById(R.id.startTime);
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set to 50x50
        // first. The same Drawable instance is shared by all three buttons.
        drawable.setBounds(0, 0, 50, 50);
        startTime.setCompoundDrawables(null, null, drawable, null);
        startTime.setTag(1);
        startTime.setOnClickListener(timeListener);
        endTime = findViewById(R.id.endTime);
        endTime.setCompoundDrawables(null, null, drawable, null);
        endTime.setTag(2);
        endTime.setOnClickListener(timeListener);
        receiveDate = findViewById(R.id.receiveDate);
        receiveDate.setCompoundDrawables(null, null, drawable, null);
        receiveDate.setTag(3);
        receiveDate.setOnClickListener(timeListener);
    }

    /**
     * Tag监听
     */
    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in initThisView. Any other value matches no case and does
            // nothing.
            int tag = (int) v.getTag();
            switch (tag) {
                case 1:
                    startDatePicker.show();
                    break;
                case 2:
                    endDatePicker.show();
                    break;
                case 3:
                    receiveDatePicker.show();
                    break;
            }
        }
    }

    /**
     * 初始化选择框
     */
    private void initTimePicker() {
        // After a start date is chosen, the list is fetched once if the end date is strictly later
        // (end is passed first to the comparison). Otherwise the end picker opens so the range can
        // be corrected.
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                startTime.setText(getTime(date));
                if (endTime.getText() != null) {
                    if (Calculation.compTimeStr1bigger2NotEqual(endTime.getText().toString(), startTime.getText().toString()))
                        pollingFunction(false);
                    else
                        endDatePicker.show();
                } else
                    endDatePicker.show();
            }
        })
                .setTitleText("开始日期")//选项框标题
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setItemVisibleCount(7)//显示条目数
                .setLineSpacingMultiplier(2)//条目间距
                .isCyclic(true)//是否循环滚动
                .build();
        // Mirrors the start picker: a valid range triggers one fetch, otherwise the start picker
        // reopens.
        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endTime.setText(getTime(date));
                if (startTime.getText() != null) {
                    if (Calculation.compTimeStr1bigger2NotEqual(endTime.getText().toString(), startTime.getText().toString()))
                        pollingFunction(false);
                    else
                        startDatePicker.show();
                } else
                    startDatePicker.show();
            }
        })
                .setTitleText("结束日期")//选项框标题
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setItemVisibleCount(7)//显示条目数
                .setLineSpacingMultiplier(2)//条目间距
                .isCyclic(true)//是否循环滚动
                .build();
        // The receive date only updates its button. It does not refresh the list; receiveBaggage
        // reads it.
        receiveDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                receiveDate.setText(getTime(date));
            }
        })
                .setTitleText("接收日期")//选项框标题
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setItemVisibleCount(7)//显示条目数
                .setLineSpacingMultiplier(2)//条目间距
                .isCyclic(true)//是否循环滚动
                .build();
    }

    /**
     * With true, it fetches at once and starts the timer, whose first tick comes after 20 s,
     * giving fetches at 0, 20, 40 s and so on. This happens only when no live timer exists, so two
     * onResume calls without an onPause start one timer. With false, it fetches once.
     */
    private void pollingFunction(Boolean isPolling) {
        //数据的轮询更新
        if (isPolling) {
            if (disposable1 == null || disposable1.isDisposed()) {
                setListData(isPolling);
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // Captured from the enclosing call, so this is always true on
                                // timer ticks.
                                setListData(isPolling);
                            }
                        });
                mCompositeDisposable.add(disposable1);
            }
        } else
            setListData(isPolling);
    }

    private void setListData(Boolean isPolling) {
        // A new Retrofit service is built on each call.
        Http_SpecificProcess retrofit = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        Map<String, Object> hashMapData = new HashMap<>();
        // The range is sent as the button text in yyyy-MM-dd form, with handleStatus "0,1" and
        // isSpecificCounter true.
        hashMapData.put("startTime", startTime.getText().toString());
        hashMapData.put("endTime", endTime.getText().toString());
        hashMapData.put("handleStatus", "0,1");
        hashMapData.put("isSpecificCounter", true);
        // RetryWithDelay governs resubscription on errors. The request runs on the io scheduler
        // and results arrive on the main thread, because they touch mLists and the adapter.
        retrofit.GetBagMsg(hashMapData)
                //设置网络错误，重连机制
                .retryWhen(new RetryWithDelay())
                // subscribeOn(Schedulers.io) 代表请求放入io线程中
                .subscribeOn(Schedulers.io())
                // 代表请求结果在主线程中执行
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<SpecificBagViewModel>>() {
                    @Override
                    public void onNext(List<SpecificBagViewModel> bagMsgModels) {
                        // Each response replaces the whole list, so an empty response leaves an
                        // empty list.
                        mLists.clear();
                        if (bagMsgModels.size() > 0) {
                            // Numbers count down: with 3 bags the rows read 3, 2, 1, so the first
                            // bag in server order gets the highest number.
                            int number = bagMsgModels.size();
                            for (int i = 0; i < bagMsgModels.size(); i++) {
                                Map<String, String> conMap = new LinkedHashMap<>();
                                conMap.put("number", Integer.toString(number));
                                number--;
                                conMap.put("baggage", bagMsgModels.get(i).getBagCode());
                                conMap.put("type", bagMsgModels.get(i).getType());
                                // Times are shown as month-day, a line break, then the clock time.
                                conMap.put("time", StringHelper.getTimeString(bagMsgModels.get(i).getRecvTime(), "MM-dd \nHH:mm:ss"));
                                conMap.put("status", bagMsgModels.get(i).getStatus());
                                conMap.put("chute", bagMsgModels.get(i).getChute());
                                conMap.put("loc", bagMsgModels.get(i).getRecvLoc());
                                conMap.put("fsdtd", StringHelper.getTimeString(bagMsgModels.get(i).getFsdtd(), "MM-dd \nHH:mm:ss"));
                                conMap.put("dest", bagMsgModels.get(i).getDest());
                                conMap.put("flight", bagMsgModels.get(i).getFlight());
                                mLists.add(conMap);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Passes isPolling so the helper knows the error came from a timed
                        // refresh. onComplete is called by hand to share the end path, and here it
                        // is empty; the timer keeps ticking after an error.
                        MyThrowableFunction.wordsPollingToast(mcontext, e, isPolling);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //接收行李
    private void receiveBaggage(String bagCode) {
        // With no receive date, no request runs, so the busy flag and progress bar must be
        // released here.
        if (receiveDate.getText().toString().equals("")) {
            Toast.makeText(this, "接收日期不能为空", Toast.LENGTH_SHORT).show();
            handlingScan = false;
            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
            return;
        }
        Http_SpecificProcess retrofit = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        // The location is upper-cased, so "t3" becomes "T3". An empty field sends the default
        // "国内超大".
        RecvOverSizeBagRequestModel recvOverSizeBagRequestModel = new RecvOverSizeBagRequestModel(bagCode,
                receiveDate.getText().toString(),
                com_staff,
                receiveLoc.getText().toString().toUpperCase().equals("")?"国内超大":receiveLoc.getText().toString().toUpperCase());
        // Saved before the request, whatever its outcome. An empty field stores "", which the
        // restore in onCreate skips, so the default is never saved.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("RECEIVELOC", receiveLoc.getText().toString().toUpperCase());
        spe.apply();
        retrofit.RecvBag(recvOverSizeBagRequestModel)
                //设置网络错误，重连机制
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody baseHttpModel) {
                        // The response body is not read. Flag marks that some row's baggage equals
                        // bagCode.
                        boolean Flag = false;
                        boolean pollingFlag = false;
                        for (int i = 0; i < mLists.size(); i++) {
                            Set set1 = mLists.get(i).keySet();
                            Iterator iterator1 = set1.iterator();
                            while (iterator1.hasNext()) {
                                String key = iterator1.next().toString();
                                // Every matching row, including duplicates, is marked "已接收"
                                // locally without refetching.
                                if (key.equals("baggage") && mLists.get(i).get(key).equals(bagCode)) {
                                    mLists.get(i).put("status", "已接收");
                                    Flag = true;
                                }
                            }
                        }
                        // If no row matched, the bag is not in the current list, so a single
                        // non-polling fetch reloads it.
                        if (Flag)
                            adapter.notifyDataSetChanged();
                        else
                            pollingFunction(pollingFlag);
                        // Shown for every successful response, whether or not a row matched.
                        Toast.makeText(SpecificReceiveList.this, "已接收行李：" + bagCode, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava delivers either onError or onComplete, never both. Calling
                        // onComplete here makes both paths release the busy flag and progress bar.
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // After a receive request is sent, this is the only place that frees the
                        // scanner for the next bag.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    private void initInput() {
        // Defaults: the range runs from today to tomorrow, and the receive date is today. onCreate
        // sets these before onResume's first fetch reads them.
        startTime.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        endTime.setText(Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
        receiveDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
    }

    private String getTime(Date date) {
        // Same pattern as initInput, so picker choices and defaults share one text format on the
        // buttons.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    // 跳转到SpecificPlace页面
    public void jumpToPlace(View view) {
        // Starts SpecificPlace on top of this screen. onPause then stops polling until the user
        // returns.
        Intent intent = new Intent(this, SpecificPlace.class);
        startActivity(intent);
    }
}
