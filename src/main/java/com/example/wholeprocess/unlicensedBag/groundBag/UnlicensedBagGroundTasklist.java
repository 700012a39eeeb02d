/*
 * Shows a list of lost-tag baggage records for a chosen day range, refreshes it by polling, and
 * opens UnlicensedBagGroundAdd either from a list row or from a scanned tag. onCreate wires up the
 * scanner helper, the keyboard observer, the list, the date buttons and the pickers, then fills in
 * a default range of today to tomorrow. onResume starts polling and onPause clears it. setListData
 * reads the two button texts as the query range, so the pickers and initInput must run before the
 * first fetch. The handlingScan flag is shared by the scan callback and jumpToAdd so that only one
 * scan is processed at a time.
 */
package com.example.wholeprocess.unlicensedBag.groundBag;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanLossTag.LossTagNodeDbModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_LossTag;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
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

public class UnlicensedBagGroundTasklist extends AppCompatActivity {

    private String com_staff= UserRepository.getInstance().getUserName();
    private ListView sim_list; //UI listview
    private Context mcontext;
    /**
     * The adapter owns this list, so setListData clears and refills this same instance; replacing
     * the reference would leave the adapter showing the old list.
     */
    private List<Map<String, String>> mLists = null; //显示数据
    private SimpleAdapter adapter = null; //视图适配器
    private Button endTime, startTime; //选择时间按钮 ，开始，结束
    private TimePickerView startDatePicker, endDatePicker; //datepicker

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable(); //轮询
    /**
     * Holds the polling timer. onPause clears the composite, which disposes this timer, and that
     * lets onResume see it as disposed and start a new one.
     */
    private Disposable disposable1 = null; //轮询

    private MyScannerHelper myScannerHelper;
    private Button cScan= null, cEnable = null;
    /**
     * True from the moment a scan is accepted until its result is handled. Every branch below that
     * finishes handling resets it, and jumpToAdd resets it for tag scans.
     */
    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlicensed_bag_ground_tasklist);

        mcontext = this;
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String result, String from) {
                // A scan that arrives while another is still being processed only triggers the
                // helper's busy feedback and is otherwise dropped.
                if(handlingScan){
                    //正在处理扫描结果
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                }else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true, result);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan = true;

                    // 扫描结果解析
                    ScanResult analyse;
                    // Both "scan" and "analysed" go through analyseScan and "uhf" goes through
                    // analyseUHF. Any other source gives a failed ScanResult, which ends in the
                    // invalid-content toast.
                    if (from.equals("scan")) {
                        analyse = ScanAnalysis.analyseScan(result);
                    } else if (from.equals("uhf")) {
                        // from UHF
                        analyse = ScanAnalysis.analyseUHF(result);
                    } else if (from.equals("analysed")) {
                        analyse = ScanAnalysis.analyseScan(result);
                    } else {
                        analyse = new ScanResult(false);
                    }
                    if (analyse.getCode()) {
                        // Only type TP leads to the add page. Each listed type shows a toast
                        // saying this page does not need that kind of scan, and unknown types are
                        // reported as invalid; all of these clear the busy flag and hide the
                        // progress bar.
                        switch (analyse.getScanDetail().getType()) {
                            case "CD":
                                //舱单
                                Toast.makeText(UnlicensedBagGroundTasklist.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "AKE":
                                Toast.makeText(UnlicensedBagGroundTasklist.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "XL":
                                Toast.makeText(UnlicensedBagGroundTasklist.this, "该页无需扫描行李号", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CK":
                                Toast.makeText(UnlicensedBagGroundTasklist.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "BX":
                                Toast.makeText(UnlicensedBagGroundTasklist.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "TP":
                                //挂签
                                jumpToAdd(analyse.getScanDetail().getResult());
                                break;
                            default:
                                Toast.makeText(UnlicensedBagGroundTasklist.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                        }
                    } else {
                        Toast.makeText(UnlicensedBagGroundTasklist.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }

            @Override
            public void actionBarBack() {
                UnlicensedBagGroundTasklist.this.finish();
            }
        };
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "脱牌行李");
        KeyboardStateObserver.getKeyboardStateObserver(UnlicensedBagGroundTasklist.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        //软键盘隐藏时多半和文本框失去焦点同时发生，延迟一下
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        },500);
                    }
                });
        // Order matters: initThisView finds the two date buttons, the callbacks in initTimePicker
        // use them, and initInput writes the default range into them before the first fetch in
        // onResume reads it.
        initThisView();
        initTimePicker();
        initInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // Starts polling; if the timer from an earlier resume is still live, this does nothing.
        pollingFunction(true);
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // clear() disposes the members but keeps the composite usable, so the next onResume can
        // add a new timer to it.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is offered to the scanner helper first and is then still dispatched
        // normally.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    //脱牌行李列表及时间选择按钮
    private void initThisView() {
        // listview
        sim_list = findViewById(R.id.sim_list);
        mLists = new ArrayList<Map<String, String>>();
        adapter = new SimpleAdapter(UnlicensedBagGroundTasklist.this, mLists, R.layout.listview_unlicensed_bag_tasklist,
                new String[]{"tag", "time",  "status"},new int[]{R.id.tag, R.id.time, R.id.status });
        sim_list.setAdapter(adapter);
        //标签跳转
        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row map carries the tag under the key "tag", as built in setListData. The
                // range currently shown on the buttons is passed along with it.
                Map<String, String> map = (Map) ((ListView) parent).getItemAtPosition(position);
                //这里跳转到其他的详情页面,跳转前先把值传过去
                Intent intent = new Intent(UnlicensedBagGroundTasklist.this, UnlicensedBagGroundAdd.class);
                intent.putExtra("scanResult", map.get("tag"));
                intent.putExtra("startTime", startTime.getText().toString());
                intent.putExtra("endTime", endTime.getText().toString());
                startActivity(intent);
            }
        });
        //timepicker
        TimeListener timeListener = new TimeListener();
        //开始时间 timePicker
        startTime = findViewById(R.id.startTime);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so a 50x50 box is set
        // once and the same instance is shared by both buttons.
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50, 50);
        startTime.setCompoundDrawables(null, null, drawable, null);
        // TimeListener switches on the tag values 1 and 2 to decide which picker to open.
        startTime.setTag(1);
        startTime.setOnClickListener(timeListener);
        //结束时间 timePicker
        endTime = findViewById(R.id.endTime);
        endTime.setCompoundDrawables(null, null, drawable, null);
        endTime.setTag(2);
        endTime.setOnClickListener(timeListener);

    }

    //初始化时间控件
    private void initTimePicker() {
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // After a start date is chosen, the pair is checked with compTimeStr1bigger2(end,
                // start). If that returns false, the end picker opens so the user can choose
                // again; if it returns true, the list is fetched once in non-polling mode.
                startTime.setText(getTime(date));//选中开始日期
                if (endTime.getText() != null) {
                    if (!Calculation.compTimeStr1bigger2(endTime.getText().toString(), startTime.getText().toString())) {
                        endDatePicker.show();
                    }else{
                        pollingFunction(false);
                    }
                } else {
                    endDatePicker.show();
                }
            }
        })
                .setTitleText("记录开始日期")// 标题文字
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7) //显示几个数据
                .setLineSpacingMultiplier(2)
                .isCyclic(true)
                .build();
        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // This mirrors the start picker: a failing check reopens the start picker instead,
                // and a passing one fetches the list once.
                endTime.setText(getTime(date));//选中结束日期
                if (startTime.getText() != null) {
                    if (!Calculation.compTimeStr1bigger2(endTime.getText().toString(), startTime.getText().toString())) {
                        startDatePicker.show();
                    }else{
                        pollingFunction(false);
                    }
                } else {
                    startDatePicker.show();
                }

            }
        })
                .setTitleText("记录结束日期")// 标题文字
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7) //显示几个数据
                .setLineSpacingMultiplier(2)
                .isCyclic(true)
                .build();
    }

    private void initInput(){
        // The default range is today to tomorrow in yyyy-MM-dd, the same format getTime writes
        // from the pickers, so the comparison and the request always see one format.
        startTime.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        endTime.setText(Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
    }

    //轮询设置，每20秒刷新一次列表
    private void pollingFunction(final Boolean isPolling) {
        // The polling branch fetches at once and then every 20 seconds on the main thread. For a
        // resume at 0 s, fetches run at 0, 20 and 40 s and so on until onPause clears the
        // composite.
        if (isPolling) {
            if (disposable1 == null || disposable1.isDisposed()) {
                setListData(isPolling);
                Disposable disposable = Observable.interval(20, TimeUnit.SECONDS,AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setListData(isPolling);
                            }
                        });
                disposable1 = disposable;
                mCompositeDisposable.add(disposable);
            }
        } else {
            // A one-off fetch after a date change. It does not restart the running timer, but the
            // timer's next tick still uses the new range because setListData reads the buttons
            // each time.
            setListData(isPolling);
        }
    }

    // 获取脱牌行李列表
    private void setListData(final Boolean isPolling) {
        // A new Retrofit service is created on every call, and the query sends the two button
        // texts as startTime and endTime.
        Http_LossTag HttpGet = new MyRetrofitUtils().GetRetrofitLossTag().create(Http_LossTag.class);
        HashMap<String, Object> map = new HashMap<>();
        map.put("startTime", startTime.getText().toString());
        map.put("endTime", endTime.getText().toString());
        // retryWhen with RetryWithDelay resubscribes on failure before onError is reached. The
        // call runs on the io scheduler, and results come back on the main thread, where the list
        // and adapter may be touched.
        HttpGet.GetLossTagBag(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io()) // 子线程访问网络
                .observeOn(AndroidSchedulers.mainThread())  // 回调到主线程
                .subscribe(new DisposableObserver<List<LossTagNodeDbModel>>() {
                    @Override
                    public void onNext(List<LossTagNodeDbModel> value) {
                        // The list is cleared first, so an empty response leaves an empty list
                        // once notifyDataSetChanged runs.
                        mLists.clear();
                        if (value.size() > 0) {
                            for (int i = 0; i < value.size(); i++) {
                                Map<String, String> item = new HashMap<String, String>();
                                item.put("tag", value.get(i).getLossTag());
                                // Only hours and minutes of the record time are shown, since the
                                // date is already given by the chosen range.
                                item.put("time", StringHelper.getTimeString(value.get(i).getT(), "HH:mm"));
                                // 是否已匹配行李
                                if (value.get(i).getMatchBagCode() != null && !value.get(i).getMatchBagCode().equals("")) {
                                    item.put("status", "已匹配");
                                } else {
                                    item.put("status", "未匹配");
                                }
                                mLists.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // isPolling is passed along so the toast helper can tell a timer refresh
                        // from a fetch the user triggered.
                        MyThrowableFunction.objPollingToast(mcontext, e, isPolling);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //向下一页传值
    private void jumpToAdd(String scanResult) {
        Intent intent = new Intent(this, UnlicensedBagGroundAdd.class);
        intent.putExtra("scanResult", scanResult);
        // A row click passes the button texts as the range, but a scan always passes today to
        // tomorrow.
        intent.putExtra("startTime", Calculation.getNowTimeFormat("yyyy-MM-dd"));
        intent.putExtra("endTime", Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
        handlingScan = false;
        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
        startActivity(intent);
    }

    private String getTime(Date date) {//可根据需要自行截取数据显示
        // The yyyy-MM-dd pattern gives a four-digit year with a zero-padded two-digit month and
        // day, the same shape initInput writes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the Integer tag set in initThisView; a tag other than 1 or 2 opens no picker.
            int i = (int) v.getTag();
            switch (i) {
                case 1:
                    startDatePicker.show();
                    break;
                case 2:
                    endDatePicker.show();
                    break;
            }
        }
    }

}
