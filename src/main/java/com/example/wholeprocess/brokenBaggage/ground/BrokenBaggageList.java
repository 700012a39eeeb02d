/*
 * Shows a list of damaged-bag records fetched from a server for a date range picked with two date
 * pickers, and opens BrokenBaggageDetail for a bag code that comes from a scan, the text box, a
 * tapped row or a "searchBag" intent extra. onCreate wires up the scanner helper, the progress
 * overlay, the keyboard observer, the list adapter and the pickers. onResume starts a 20-second
 * polling loop that reruns setListData, and onPause clears the composite disposable so polling
 * stops while the screen is hidden. The handlingScan flag lets only one scan be handled at a time:
 * it is set when a scan starts and is released either when the scan is rejected or in jumpToAdd.
 */
package com.example.wholeprocess.brokenBaggage.ground;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BrokenBaggageList extends AppCompatActivity {
    //声明一个集合，在后面的代码中用来存储列表数据
    private List<Map<String, String>> mLists = null;
    //声明适配器
    private SimpleAdapter adapter = null;
    private ListView sim_list;
    private Context mcontext;
    private Button goAdd;
    private EditText enterBaggage;
    private Button startTime;
    private Button endTime;
    private TimePickerView startDatePicker;
    private TimePickerView endDatePicker;

    //RxJava处理类
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Handle of the polling interval. pollingFunction checks it so that a live timer is not
     * duplicated. After onPause clears the composite, this handle reports disposed and the next
     * onResume starts a fresh timer.
     */
    private Disposable disposable1 = null;
    /********************封装myScannerHelper*******************************/
    private Button cScan = null;
    private Button cEnable = null;
    private MyScannerHelper myScannerHelper;
    /**
     * Busy flag for scan handling. While it is true, a new scan only triggers the error helper's
     * handling notice and is otherwise ignored.
     */
    private boolean handlingScan = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_baggage_list);
        mcontext = this;
        /********************封装myScannerHelper*******************************/
        cScan = (Button) findViewById(R.id.my_scan_open);
        cEnable = (Button) findViewById(R.id.my_scan_switch);
        /********************封装myScannerHelper*******************************/
        //initCustomView
        // 第一步，先初始化。顺序很重要。
        MyProgressBarWithWords.getInstance().init(mcontext, (FrameLayout)findViewById(android.R.id.content));

        // The helper calls scanAnalysis with the raw content and a source tag, and calls
        // actionBarBack when the action bar's back button is pressed.
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String object, String from) {
                //加锁
                if (handlingScan){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                }
                else {
                    //展示进度条
                    MyProgressBarWithWords.getInstance().showProgressBar(true, object);
                    //播放拖长音表示开始
                    MyErrorHelper.getInstance(mcontext).BeepHelper();

                    //加锁
                    handlingScan = true;

                    // Sources "scan" and "analysed" both go through analyseScan, and "uhf" goes
                    // through analyseUHF. Any other source gets a result whose code is FALSE, so
                    // it falls into the invalid-content branch below.
                    ScanResult scanResult;
                    //按输入进行解析
                    if (from.equals("scan")) {
                        scanResult = ScanAnalysis.analyseScan(object);
                    } else if (from.equals("uhf")) {
                        scanResult = ScanAnalysis.analyseUHF(object);
                    } else if (from.equals("analysed")) {
                        scanResult = ScanAnalysis.analyseScan(object);
                    } else {
                        scanResult = new ScanResult(Boolean.FALSE);
                    }
                    if (scanResult.getCode()){
                        // Types AKE, BX, CK and CD are recognised but refused on this screen. Each
                        // of those branches hides the progress bar, shows a toast and releases the
                        // flag. Only TP and XL go on to the detail screen.
                        switch (scanResult.getScanDetail().getType()) {
                            case "AKE":
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                Toast.makeText(BrokenBaggageList.this,"\u8be5\u9875\u65e0\u9700\u626b\u63cfAKE",Toast.LENGTH_LONG).show();
                                handlingScan = false;//解锁
                                break;
                            case "BX":
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                Toast.makeText(BrokenBaggageList.this,"\u8be5\u9875\u65e0\u9700\u626b\u63cf\u677f\u7bb1",Toast.LENGTH_LONG).show();
                                handlingScan = false;//解锁
                                break;
                            case "CK":
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                Toast.makeText(BrokenBaggageList.this,"\u8be5\u9875\u65e0\u9700\u626b\u63cf\u69fd\u53e3",Toast.LENGTH_LONG).show();
                                handlingScan = false;//解锁
                                break;
                            case "CD":
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                Toast.makeText(BrokenBaggageList.this,"\u8be5\u9875\u65e0\u9700\u626b\u63cf\u8231\u5355",Toast.LENGTH_LONG).show();
                                handlingScan = false;//解锁
                                break;
                            case "TP":
                            case "XL":
                                // No unlock is needed here, because jumpToAdd itself clears
                                // handlingScan and hides the progress bar.
                                jumpToAdd(scanResult.getScanDetail().getResult());
                                break;
                            default:
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                Toast.makeText(BrokenBaggageList.this,"\u626b\u63cf\u5185\u5bb9\u65e0\u6548",Toast.LENGTH_LONG).show();
                                handlingScan = false;//解锁
                                break;
                        }
                    }
                    else {
                        // A failed parse is handled the same way as an unknown type: hide the
                        // progress bar, show a toast and release the flag.
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        Toast.makeText(BrokenBaggageList.this,"\u626b\u63cf\u5185\u5bb9\u65e0\u6548",Toast.LENGTH_LONG).show();
                        handlingScan = false;//解锁
                    }
                }
            }

            @Override
            public void actionBarBack() {
                //返回键返回
                BrokenBaggageList.this.finish();
            }
        };

        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "\u7834\u635f\u884c\u674e\u5217\u8868");

        /**
         * 监听软键盘显示隐藏状况
         */
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    // While the soft keyboard is visible, the helper's keyboardShowUp flag is set
                    // so that the helper knows input may come through the keyboard.
                    @Override public void onKeyboardShow() {
                        // 键盘弹起
                        //也就是软件盘上滑
                        //迎接系统自带扫描
                        myScannerHelper.keyboardShowUp = true;
                    }

                    // On hide, the flag is cleared only after 500 ms, posted to the main looper.
                    // Input that lands just as the keyboard closes is therefore still handled with
                    // the flag true.
                    @Override public void onKeyboardHide() {
                        // Runnable
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        },500);
                        //也就是软件盘下滑
                    }
                });

        // This order matters: initTimePicker and initInput use the startTime and endTime buttons
        // that initThisView finds.
        initThisView();//初始化该页面核心组件
        initTimePicker();
        initInput();//输入框初始化，获取今明两天

        //跳转过来处理，如果
        Intent intent = getIntent();
        String scanCode = intent.getStringExtra("searchBag");
        // When the screen is launched with a "searchBag" extra, the lock is taken and the progress
        // bar is shown. jumpToAdd then opens the detail screen at once and releases both.
        if (scanCode != null){
            handlingScan = true;
            MyProgressBarWithWords.getInstance().showProgressBar(true, scanCode);
            jumpToAdd(scanCode);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The scanner is resumed first and then polling starts, which gives one immediate load
        // plus a new 20-second timer on each return to the screen.
        myScannerHelper.addToOnResume();
        //获取数据
        pollingFunction(true);
    }

    @Override
    protected void onPause(){
        myScannerHelper.addToOnPause();
        // clear() disposes the interval but keeps the composite usable, unlike dispose(), so that
        // onResume can add a new timer to it later.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first and is then handled normally; the
        // platform's result is returned unchanged.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化本页面需要用到的
     * 控件
     * 和
     * 事件
     */
    private void initThisView(){
        //findView区
        enterBaggage = (EditText)findViewById(R.id.enterBaggage);
        goAdd = (Button)findViewById(R.id.goAdd);
        //trigger区
        GoAddListener g = new GoAddListener();
        goAdd.setOnClickListener(g);
        //list区
        sim_list = (ListView) findViewById(R.id.sim_list);
        // This list instance is shared with the adapter, and the three keys are bound to the
        // baggage, time and type views of each row.
        mLists = new ArrayList<>();
        //适配器上场
        adapter = new AircraftUnloadAskingAdapter(this, mLists, R.layout.listview_broken_baggage_list,
                new String[] {"baggage","time","type"},
                new int[] {R.id.baggage,R.id.time,R.id.type});
        sim_list.setAdapter(adapter);
        //给ListView添加点击事件
        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping a row opens the detail screen with that row's "baggage" value, the same
            // extra key that jumpToAdd uses.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取item的值
                Map<String,String> map = (Map<String,String>) parent.getItemAtPosition(position);
                Intent intent = new Intent(BrokenBaggageList.this, BrokenBaggageDetail.class);
                intent.putExtra("baggage", map.get("baggage"));
                startActivity(intent);
            }
        });

        //startAndEnd区
        TimeListener ts = new TimeListener();
        startTime = (Button)findViewById(R.id.startTime);
        // One 50x50 drawable is set as the right-hand icon on both date buttons.
        Drawable icon = getResources().getDrawable(R.drawable.picker_up_down);
        icon.setBounds(0,0,50,50);
        startTime.setCompoundDrawables(null,null,icon,null);
        // Tags 1 and 2 tell the two buttons apart inside the shared TimeListener.
        startTime.setTag(1);
        startTime.setOnClickListener(ts);

        endTime = (Button)findViewById(R.id.endTime);
        endTime.setCompoundDrawables(null,null,icon,null);
        endTime.setTag(2);
        endTime.setOnClickListener(ts);
    }

    private void initTimePicker() {
        // After a start date is picked, if compTimeStr1bigger2 finds the end text later than the
        // start text, one non-polling reload runs. Otherwise the end picker opens so the user can
        // pick a valid range first.
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                startTime.setText(getTime(date));
                if (endTime.getText() != null) {
                    if (Calculation.compTimeStr1bigger2(endTime.getText().toString(),
                            startTime.getText().toString())) {
                        pollingFunction(false);
                    } else {
                        endDatePicker.show();
                    }
                } else {
                    endDatePicker.show();
                }
            }
        }).setTitleText("\u5f00\u59cb\u65e5\u671f")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier((float) 2)
                .isCyclic(true)
                .build();

        // This mirrors the start picker: a valid range reloads once, and an invalid one reopens
        // the start picker. The picked date is written to the button before the comparison, so the
        // comparison sees the new value.
        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                endTime.setText(getTime(date));
                if (startTime.getText() != null) {
                    if (Calculation.compTimeStr1bigger2(endTime.getText().toString(),
                            startTime.getText().toString())) {
                        pollingFunction(false);
                    } else {
                        startDatePicker.show();
                    }
                } else {
                    startDatePicker.show();
                }
            }
        }).setTitleText("\u7ed3\u675f\u65e5\u671f")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier((float) 2)
                .isCyclic(true)
                .build();
    }

    /**
     * Hides the keyboard, then rejects empty input with a toast. Any non-empty text, untrimmed, is
     * passed to jumpToAdd just as a scanned code would be.
     */
    private class GoAddListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            hideKeyboard();
            if (enterBaggage.getText().toString().equals("")){
                Toast.makeText(mcontext, "\u8bf7\u8f93\u5165\u8981\u67e5\u8be2\u7684\u884c\u674e\u53f7", Toast.LENGTH_LONG).show();
            } else {
                jumpToAdd(enterBaggage.getText().toString());
            }
        }
    }

    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only tags 1 and 2 are handled; a view with any other integer tag is ignored.
            int tag = (int) v.getTag();
            switch (tag) {
                case 1:
                    //开始时间
                    startDatePicker.show();
                    break;
                case 2:
                    //结束时间
                    endDatePicker.show();
                    break;
            }
        }
    }

    /**
     * 软键盘处理
     * 这里才是真正的隐藏
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, and in that case nothing is hidden.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The default range is today to tomorrow in yyyy-MM-dd, the same pattern getTime writes after
     * a pick. The request parameters, the month check in onNext and the range comparison all read
     * this one format.
     */
    private void initInput(){
        startTime.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        endTime.setText(Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
    }

    /**
     * 获取数据，执行轮询
     */
    private void pollingFunction(Boolean isPolling){
        /****************************************************************/
        if (isPolling) {
            //轮询
            if (disposable1 == null || disposable1.isDisposed()){
                // Loads once right away, because Observable.interval waits a full 20 seconds
                // before its first tick.
                setListData(isPolling);//UI重画1次
                // Ticks are delivered on the main thread every 20 seconds. Each tick passes
                // isPolling = true through to the error toast handling.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setListData(isPolling);
                            }
                        });
                //RxJava绑定此次生命周期
                mCompositeDisposable.add(disposable1);
            }
        } else {
            // A one-off refresh after a date pick; it does not start or stop the timer.
            setListData(isPolling);//UI重画1次
        }
    }

    /**
     * 从网络端获取数据
     * 画面刷新都是这个函数
     */
    private void setListData(Boolean isPolling){
        // A new Retrofit service is built on every refresh, both for the initial load and for each
        // polling tick.
        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Http_DamagedBag http_damagedBag = myRetrofitUtils.GetRetrofitDamagedBag().create(Http_DamagedBag.class);

        HashMap<String,String> hashMap = new HashMap<>();
        // The dates are sent exactly as the button text shows them.
        hashMap.put("flightDateStart", startTime.getText().toString());//这里对于这个标准输入格式来说是弹性的
        hashMap.put("flightDateEnd", endTime.getText().toString());
        // Failures are retried through RetryWithDelay, the request runs on the IO scheduler, and
        // the results come back on the main thread for the adapter.
        http_damagedBag.GetDamagedBag(hashMap)
                .retryWhen(new RetryWithDelay()) //遇到错误时的重试机制
                .subscribeOn(Schedulers.io()) //线程控制
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<DamageNodeDbModel>>() {
                               @Override
                               public void onNext(List<DamageNodeDbModel> models) {
                                   // The list is cleared before the size check, so an empty
                                   // response also empties the screen.
                                   mLists.clear();
                                   if (models.size() > 0){
                                       Boolean sameMonth = false;
                                       String[] f = startTime.getText().toString().split("-");
                                       String[] e = endTime.getText().toString().split("-");
                                       // Only the month field, index 1 after splitting on "-", is
                                       // compared. Example: start "…-03-05" and end "…-03-06" both
                                       // give "03", so the time shows as HH:mm. If the months
                                       // differ, dd HH:mm is used so the day stays visible.
                                       if (f[1].equals(e[1])){
                                           sameMonth = true;
                                       }
                                       for (int i = 0; i < models.size(); i++) {
                                           Map<String, String> map = new HashMap<String, String>();
                                           map.put("id",String.valueOf(models.get(i).getId()));
                                           map.put("baggage",models.get(i).getBagCode());
                                           if (sameMonth){
                                               map.put("time", StringHelper.getTimeString(models.get(i).getFsdtd(), "HH:mm"));
                                           }
                                           else {
                                               map.put("time", StringHelper.getTimeString(models.get(i).getFsdtd(), "dd HH:mm"));
                                           }
                                           map.put("type",models.get(i).getType());
                                           mLists.add(map);
                                       }
                                   }
                                   adapter.notifyDataSetChanged();
                               }
                               @Override
                               public void onError(Throwable t) {
                                   // The error goes to MyThrowableFunction together with the
                                   // polling flag, which decides how the toast is shown. The call
                                   // to onComplete that follows runs the empty method below.
                                   MyThrowableFunction.objPollingToast(mcontext, t,isPolling);
                                   //刷新后，需要切断等待
                                   onComplete();
                               }
                               @Override
                               public void onComplete() { }
                           }
                );
    }

    /**
     * The lock and the progress bar are released before the detail screen starts, so this screen
     * is idle when the user comes back to it.
     */
    private void jumpToAdd(String code){
        Intent intent = new Intent(this, BrokenBaggageDetail.class);
        intent.putExtra("baggage", code);
        //强行解锁
        handlingScan = false;
        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
        startActivity(intent);
    }

    private String getTime(Date date) {//可根据需要自行截取数据显示
        // A new formatter is built on each call, using the same yyyy-MM-dd pattern as initInput.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
