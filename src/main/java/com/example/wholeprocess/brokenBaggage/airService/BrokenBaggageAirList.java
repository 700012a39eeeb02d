/*
 * Shows damaged-bag records for a chosen date range and opens a detail screen for a record. A
 * record can be picked by tapping its row, or found by a bag code that comes from a scan or from
 * the "searchBag" intent extra. The list refreshes right away and then every 20 seconds while the
 * screen is resumed. That polling subscription lives in mCompositeDisposable, which onPause clears
 * and onResume starts again. Scans go through ScanAnalysis, and only TP and XL results lead to a
 * bag-code lookup. The handlingScan flag is shared by the scan handler, the intent search and
 * jumpToAdd. It blocks new scans until jumpToAdd's onComplete clears it and hides the progress
 * bar.
 */
package com.example.wholeprocess.brokenBaggage.airService;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.example.wholeprocess.beanHttp.beanDamageBag.DamageNodeDbModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_DamagedBag;
import com.example.wholeprocess.net.RetryWithDelay;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BrokenBaggageAirList extends AppCompatActivity {

    private ListView sim_list;
    /**
     * Backing list for the adapter; each row is a map keyed by time, id, baggage, flight, fsdtd,
     * type, loc, comment, picId and responComment. setListData clears and refills this same
     * instance, so the adapter only sees new data after notifyDataSetChanged; assigning a new list
     * would leave the adapter holding the old one.
     */
    private List<Map<String, String>> mLists=null;
    private SimpleAdapter adapter=null;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * The 20-second interval subscription. pollingFunction(true) starts a new one only when this
     * is null or disposed. Clearing mCompositeDisposable in onPause disposes it, so the next
     * onResume starts polling again.
     */
    private Disposable disposable1 = null;

    //扫码部分参数
    private MyScannerHelper myScannerHelper;
    private Button cScan=null;
    private Button cEnable=null;
    /**
     * Set true before any lookup starts. Scan results that make no request reset it at once;
     * otherwise jumpToAdd's onComplete resets it, and onError calls that too.
     */
    private boolean handlingScan = false;//网络过程中 防止重复扫描 避免重复请求 true=请求中
    private Context mcontext;

    //下拉框
    private Button startTime;
    private Button endTime;
    private TimePickerView startDatePicker;
    private TimePickerView endDatePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_baggage_air_list);
        mcontext = this;

        cScan= findViewById(R.id.my_scan_open);
        cEnable= findViewById(R.id.my_scan_switch);
        // The progress overlay is attached to the content frame here, before any showProgressBar
        // call in this class can run.
        MyProgressBarWithWords.getInstance().init(mcontext, (FrameLayout) findViewById(android.R.id.content));
        myScannerHelper = new MyScannerHelper(this,getWindow()) {
            @Override
            public void scanAnalysis(String barcode, String type) {
                // While a lookup is in flight, a new scan only triggers HandlingHelper feedback
                // and is dropped, so no second request is sent.
                if(handlingScan){//如果有扫码请求在发出中
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                }else {
                    //判断核心逻辑 注意线程 防止线程重复
                    MyProgressBarWithWords.getInstance().showProgressBar(true,barcode);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan = true;
                    ScanResult myScanResult;
                    //开始判断条码的类别
                    if(type.equals("scan")){
                        myScanResult = ScanAnalysis.analyseScan(barcode);
                    }else if(type.equals("uhf")){
                        myScanResult = ScanAnalysis.analyseUHF(barcode);
                    }else if(type.equals("analysed")){
                        myScanResult = ScanAnalysis.analyseScan(barcode);
                    }else {
                        myScanResult = new ScanResult(Boolean.FALSE);
                    }
                    if(myScanResult.getCode()){
                        switch (myScanResult.getScanDetail().getType()){
                            // Every case here except TP/XL makes no request, so each must reset
                            // handlingScan and hide the progress bar itself. If one of them
                            // skipped that, scanning would stay blocked.
                            case "BX":// 当条码类别为BX(板箱)时
                                Toast.makeText(BrokenBaggageAirList.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                break;
                            case "CD":// 当条码类别为CD(舱单)时
                                Toast.makeText(BrokenBaggageAirList.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                break;
                            case "CK":// 当条码类别为CK(槽口)时
                                Toast.makeText(BrokenBaggageAirList.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                break;
                            // TP and XL share one lookup by the parsed result. handlingScan stays
                            // true until jumpToAdd completes or fails.
                            case "TP"://直接请求分析结果  条形码解析过
                            case "XL":
                                jumpToAdd(myScanResult.getScanDetail().getResult());
                                break;
                            case "AKE":// 当条码类别为AKE(集装器)时
                                Toast.makeText(BrokenBaggageAirList.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                break;
                            default://其他类别 扫描内容无效
                                Toast.makeText(BrokenBaggageAirList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                                break;
                        }
                    }else {//无法分析的条形码 分析失败
                        Toast.makeText(BrokenBaggageAirList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                }
            }
            @Override
            public void actionBarBack() {
                finish();
            }
        };
        myScannerHelper.initView(cScan,cEnable,getSupportActionBar(),"破损行李列表");
        // Keeps myScannerHelper.keyboardShowUp in step with the soft keyboard, so the helper can
        // tell typed keys from scanner key events.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {//监听软键盘弹出
                myScannerHelper.keyboardShowUp = true;
            }

            @Override
            public void onKeyboardHide() {//监听软键盘隐藏
                // The flag is cleared 500 ms after the keyboard hides, not at once, so key events
                // that arrive just after typing are still treated as keyboard input.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myScannerHelper.keyboardShowUp = false;
                    }
                },500);//防止输入文本后监听立刻判断按键事件
            }
        });

        // initThisView must run first, because it finds the startTime and endTime buttons that the
        // pickers and initInput write to. initInput then fills in the default dates before
        // onResume's first fetch reads them.
        initThisView();

        initTimePicker();
        initInput();

        //判断是否直接搜索
        Intent intent = getIntent();
        // A bag code passed in the intent skips scanning and starts the lookup directly.
        // handlingScan is set first, so scans made during this request are refused.
        if(intent.getStringExtra("searchBag")!=null){
            handlingScan = true;
            MyProgressBarWithWords.getInstance().showProgressBar(true,intent.getStringExtra("searchBag"));
            jumpToAdd(intent.getStringExtra("searchBag"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // Passing true fetches at once and starts the 20-second timer, unless a timer is already
        // running.
        pollingFunction(true);
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // clear() disposes the subscriptions it holds but leaves the container usable, so onResume
        // can add a new polling subscription. dispose() would make later adds dispose immediately.
        if(!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first, then normal dispatch decides the
        // return value.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void initThisView(){
        sim_list = findViewById(R.id.sim_list);
        mLists = new ArrayList<>();
        // Only baggage, time and type are bound to the row views; the other keys in each map are
        // carried along for the detail screen.
        adapter = new AircraftUnloadAskingAdapter(this, mLists, R.layout.listview_broken_baggage_list,
                new String[] {"baggage", "time", "type" },
                new int[] { R.id.baggage, R.id.time, R.id.type } );
        sim_list.setAdapter( adapter );
        // 点击列表项 跳转到详情页面
        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Copies the nine detail fields into a new map and wraps it in a one-element list
                // under "detail". jumpToAdd builds the same shape, so the detail screen gets the
                // same input from both paths.
                Map<String, String> m = (Map<String, String>) ((ListView)parent).getItemAtPosition(position);
                Intent intent = new Intent(BrokenBaggageAirList.this, BrokenBaggageAirDetail.class);
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                Map<String,String> map = new HashMap<String, String>();
                map.put("id", m.get("id"));
                map.put("baggage", m.get("baggage"));
                map.put("flight", m.get("flight"));
                map.put("fsdtd", m.get("fsdtd"));
                map.put("type", m.get("type"));
                map.put("loc", m.get("loc"));
                map.put("comment", m.get("comment"));
                map.put("picId", m.get("picId"));
                map.put("responComment", m.get("responComment"));
                list.add(map);
                Bundle data = new Bundle();
                data.putSerializable("detail", (Serializable) list);
                intent.putExtras(data);
                startActivity(intent);
            }
        });
        TimeListener listener = new TimeListener();
        startTime = findViewById(R.id.startTime);
        // One drawable instance, with fixed 50×50 bounds, is shared by both date buttons as their
        // right-hand icon.
        Drawable drawable= getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50, 50);//设置图标宽高
        startTime.setCompoundDrawables(null, null, drawable, null);//设置到控件的右侧
        // Tags 1 and 2 are the values TimeListener switches on to pick which picker to open.
        startTime.setTag(1);
        startTime.setOnClickListener(listener);

        endTime = findViewById(R.id.endTime);
        endTime.setCompoundDrawables(null, null, drawable, null);//设置到控件的右侧
        endTime.setTag(2);
        endTime.setOnClickListener(listener);
    }

    private void initTimePicker(){
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                startTime.setText(getTime(date));

                // After a start date is picked, the end date must compare as later by
                // compTimeStr1bigger2. If not, the end picker opens and nothing is fetched until
                // the range is valid; if so, a one-off non-polling refresh runs.
                if(endTime.getText() != null){
                    if(!Calculation.compTimeStr1bigger2(endTime.getText().toString(),
                            startTime.getText().toString())){//在之前触发
                        endDatePicker.show();
                        return;
                    }
                    //在之后触发
                    pollingFunction(false);
                }else {
                    endDatePicker.show();
                }
            }
        }).setTitleText("开始日期")
                .setType(new boolean[]{true, true, true, false,  false, false})// 只显示年月日
                .setItemVisibleCount(7) // 设置默认可见的Item数量。若设置偶数，实际显示数量+1
                .setLineSpacingMultiplier(2.0f) // 设置选中项文字和第一个之间的间距。
                .isCyclic(true) //设置是否循环滚动
                .build();
        // Mirrors the start picker with the roles swapped: an end date that is not after the start
        // reopens the start picker instead of refreshing.
        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                endTime.setText(getTime(date));

                if(startTime.getText() != null){
                    if(!Calculation.compTimeStr1bigger2(endTime.getText().toString(),
                            startTime.getText().toString())){
                        startDatePicker.show();
                        return;
                    }
                    pollingFunction(false);
                }else {
                    startDatePicker.show();
                }
            }
        }).setTitleText("结束日期")
                .setType(new boolean[]{true, true, true, false,  false, false})// 只显示年月日
                .setItemVisibleCount(7) // 设置默认可见的Item数量。若设置偶数，实际显示数量+1
                .setLineSpacingMultiplier(2.0f) // 设置选中项文字和第一个之间的间距。
                .isCyclic(true) //设置是否循环滚动
                .build();
    }

    private void initInput(){
        // Defaults to today through tomorrow in the same yyyy-MM-dd form that getTime produces.
        // setListData sends these strings as query parameters and splits them on "-", so both
        // sources must match.
        startTime.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        endTime.setText(Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
    }

    /**
     * true: one immediate fetch, then a fetch every 20 s on the main thread, set up only if no
     * timer is running. false, used by the date pickers: a single fetch that leaves any running
     * timer alone. The flag is also passed on to the error toast.
     */
    private void pollingFunction(Boolean isPolling){
        if(isPolling){
            if (disposable1 == null || disposable1.isDisposed()) {
                setListData(isPolling);
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setListData(isPolling);
                            }
                        });
                mCompositeDisposable.add(disposable1);
            }
        }else {
            setListData(isPolling);
        }
    }

    private void setListData(Boolean isPolling){
        // A new service proxy is built on each fetch; the date range is read from the button text
        // at call time.
        Http_DamagedBag loadListIn  = new MyRetrofitUtils().GetRetrofitDamagedBag().create(Http_DamagedBag.class);
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("flightDateStart", startTime.getText().toString());
        parameter.put("flightDateEnd", endTime.getText().toString());
        // Retries follow RetryWithDelay. The request runs on the io scheduler, and results come
        // back on the main thread because onNext changes mLists and the adapter.
        loadListIn.GetDamagedBag(parameter)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<DamageNodeDbModel>>() {
                    @Override
                    public void onNext(List<DamageNodeDbModel> loadListModels) {
                        // The list is cleared before the size check, so an empty response leaves
                        // the screen empty instead of showing stale rows.
                        mLists.clear();
                        if(loadListModels.size()>0){
                            Boolean lastNoSameDate = false;//主要看月份相同否
                            // Only index 1 of the "-" split, the month field, is compared. For
                            // example, two dates whose middle fields are both "05" show rows as
                            // "HH:mm". Different months add the day, as "dd HH:mm", so rows from
                            // different days can be told apart.
                            if(startTime.getText().toString().split("-")[1].
                                    equals(endTime.getText().toString().split("-")[1])){//月份相同
                                lastNoSameDate =true;
                            }
                            for (int i = 0; i < loadListModels.size(); i++) {
                                Map<String,String> map = new HashMap<String, String>();
                                if(lastNoSameDate){//如果选的是同一月份则只显示时分
                                    map.put("time", StringHelper.getTimeString(loadListModels.get(i).getFsdtd(),"HH:mm"));
                                }else {
                                    map.put("time", StringHelper.getTimeString(loadListModels.get(i).getFsdtd(),"dd HH:mm"));
                                }
                                // The int id is stored as a string, since every row value in the
                                // map is a String.
                                map.put("id", Integer.toString(loadListModels.get(i).getId()));
                                map.put("baggage", loadListModels.get(i).getBagCode());
                                map.put("flight", loadListModels.get(i).getFlt());
                                map.put("fsdtd", loadListModels.get(i).getFsdtd());
                                map.put("type", loadListModels.get(i).getType());
                                map.put("loc", loadListModels.get(i).getLoc());
                                map.put("comment", loadListModels.get(i).getComment());
                                map.put("picId", loadListModels.get(i).getPicId());
                                map.put("responComment", loadListModels.get(i).getResponseComment());
                                mLists.add(map);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.objPollingToast(mcontext ,e ,isPolling);
                        // RxJava does not call onComplete after onError, so it is called by hand.
                        // Here it is empty, so this only keeps the pattern the same as jumpToAdd.
                        onComplete();
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    //按行李号查询 唯一时跳转到详情页面
    private void jumpToAdd(String bagCode){
        Http_DamagedBag loadListIn  = new MyRetrofitUtils().GetRetrofitDamagedBag().create(Http_DamagedBag.class);
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("bagCode", bagCode);
        loadListIn.GetDamagedBag(parameter)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<DamageNodeDbModel>>() {
                    @Override
                    public void onNext(List<DamageNodeDbModel> loadListModels) {
                        // The detail payload has the same single-map "detail" shape as a row tap,
                        // built from the only element.
                        if(loadListModels.size()==1){
                            Intent intent = new Intent(BrokenBaggageAirList.this, BrokenBaggageAirDetail.class);
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            Map<String,String> map = new HashMap<String, String>();
                            map.put("id", Integer.toString(loadListModels.get(0).getId()));
                            map.put("baggage", loadListModels.get(0).getBagCode());
                            map.put("flight", loadListModels.get(0).getFlt());
                            map.put("fsdtd", loadListModels.get(0).getFsdtd());
                            map.put("type", loadListModels.get(0).getType());
                            map.put("loc", loadListModels.get(0).getLoc());
                            map.put("comment", loadListModels.get(0).getComment());
                            map.put("picId", loadListModels.get(0).getPicId());
                            map.put("responComment", loadListModels.get(0).getResponseComment());
                            list.add(map);
                            Bundle data = new Bundle();
                            data.putSerializable("detail", (Serializable) list);
                            intent.putExtras(data);
                            startActivity(intent);
                        }else if(loadListModels.size()==0){
                            Toast.makeText(BrokenBaggageAirList.this, "今天不存在该破损行李", Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(BrokenBaggageAirList.this, "存在重复行李号，请点击列表来查看", Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.objToast(mcontext ,e);
                        // The manual onComplete is what resets handlingScan and hides the progress
                        // bar after a failure. Without it, a failed lookup would leave every later
                        // scan rejected.
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        // This is the only place where a lookup's handlingScan flag is reset, for
                        // both the scan path and the intent path.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                });
    }

    public class TimeListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // 通过tag来分辨，比较简单
            int tag = (Integer) v.getTag();
            switch (tag) {
                case 1:// 开始日期
                    startDatePicker.show();
                    break;
                case 2:// 结束日期
                    endDatePicker.show();
                    break;
                default:
                    break;
            }
        }
    }

    private String getTime(Date date) {//格式化为年月日
        // Gives the same yyyy-MM-dd form as the initInput defaults, so compTimeStr1bigger2 and the
        // month split in setListData always see one format.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
