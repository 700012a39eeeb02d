/*
 * Collects transfer-baggage tag codes into an on-screen list and submits them, with a receive
 * date, to the aircraft-unload service. Codes come from scanner or UHF reads handled by the
 * scanner helper, or from a "searchBag" intent extra. Each code goes through addBagToList, which
 * keeps the set mSets and the row list mLists in step. A single handlingScan flag lets only one
 * scan be processed at a time, and each scan path clears it and hides the overlay. Tapping a row
 * removes that code, and a successful submit clears both collections and resets the date to today.
 */
package com.example.wholeprocess.transferBaggage.groundBag;

import android.annotation.SuppressLint;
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
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.RecvTransferBagRequest;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_AircraftUnload;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.widget.KeyboardStateObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class TransferBaggageLinePick extends AppCompatActivity {
    private Context mcontext;
    private MyScannerHelper myScannerHelper;

    private String com_staff = UserRepository.getInstance().getUserName();
    /**
     * Distinct bag codes, holding the same codes as mLists. Its size is the submitted count, and
     * it is the source of the request payload.
     */
    private HashSet<String> mSets = new HashSet<>();
    private ListView lv1;
    /**
     * Rows for the ListView, each a map with the single key "bag". The adapter holds this exact
     * list object, so it is changed in place and never reassigned after initThisView.
     */
    private List<Map<String, String>> mLists = null;
    private SimpleAdapter adapter = null;

    private Button cScan = null;
    private Button cEnable = null;
    /**
     * Set to true once a scan is accepted and cleared when its result is handled. While it is
     * true, further scans only trigger HandlingHelper and are otherwise ignored.
     */
    private boolean handlingScan = false;

    private TimePickerView datePicker;
    private Button receiveDate, goSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_baggage_line_pick);
        mcontext = this;

        // 扫描组件初始化
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);

        // 进度条遮罩初始化
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String output, String type) {
                if(handlingScan){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                }else{
                    MyProgressBarWithWords.getInstance().showProgressBar(true, output);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan = true;
                    // Starts from new ScanResult(false), so a type other than "scan", "uhf" or
                    // "analysed" keeps that result and falls through to the invalid branch.
                    ScanResult sr = new ScanResult(false);
                    if (type.equals("scan")) {
                        sr = ScanAnalysis.analyseScan(output);
                    } else if (type.equals("uhf")) {
                        sr = ScanAnalysis.analyseUHF(output);
                    } else if (type.equals("analysed")) {
                        sr = ScanAnalysis.analyseScan(output);
                    }
                    if (sr.getCode()) {
                        // TP and XL codes go to addBagToList, which hides the overlay and clears
                        // handlingScan itself. Every other branch must do both here, or later
                        // scans would stay blocked.
                        switch (sr.getScanDetail().getType()){
                            case "TP":
                            case "XL":
                                addBagToList(sr.getScanDetail().getResult());
                                break;
                            case "BX":
                                Toast.makeText(TransferBaggageLinePick.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                handlingScan = false;
                                break;
                            case "AKE":
                                Toast.makeText(TransferBaggageLinePick.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                handlingScan = false;
                                break;
                            case "CK":
                                Toast.makeText(TransferBaggageLinePick.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                handlingScan = false;
                                break;
                            case "CD":
                                Toast.makeText(TransferBaggageLinePick.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                handlingScan = false;
                                break;
                            default:
                                Toast.makeText(TransferBaggageLinePick.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                handlingScan = false;
                        }
                    } else {
                        Toast.makeText(TransferBaggageLinePick.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        handlingScan = false;
                    }
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "中转行李接收");

        // 键盘组件
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                myScannerHelper.keyboardShowUp = true;
            }

            @Override
            public void onKeyboardHide() {
                // keyboardShowUp stays true for 500 ms after the keyboard hides, rather than
                // dropping at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myScannerHelper.keyboardShowUp = false;
                    }
                }, 500);
            }
        });

        // initThisView must run before initInput, because initInput writes to receiveDate, which
        // is looked up there. It must also run before the intent extra below, since addBagToList
        // needs the adapter.
        initThisView();
        initTimePicker();
        MyProgressBar.getInstance().init(this, findViewById(android.R.id.content));
        initInput();

        // 其他页面直接发过来的
        Intent intent = getIntent();
        // A bag handed over from another screen is added exactly like a scanned code. addBagToList
        // also hides the overlay and clears handlingScan, though neither was set on this path.
        if (intent.getStringExtra("searchBag") != null) {
            addBagToList(intent.getStringExtra("searchBag"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key event is passed to the scanner helper before the default handling, and the
        // default result is what gets returned.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void initThisView() {
        lv1 = findViewById(R.id.sim_list);
        mLists = new ArrayList<>();
        // Binds the "bag" value of each row map to the R.id.bag view in the row layout.
        adapter = new SimpleAdapter(
                this,
                mLists,
                R.layout.listview_transfer_baggage_asking,
                new String[]{"bag"},
                new int[]{R.id.bag});
        lv1.setAdapter(adapter);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ListView listView = (ListView) adapterView;
                // select 是list view中的每一行数据
                Map<String, String> select = (Map<String, String>) listView.getItemAtPosition(i);
                mSets.remove(select.get("bag"));
                Iterator<Map<String, String>> iterator = mLists.iterator();
                while (iterator.hasNext()) {
                    Map<String, String> current = iterator.next();
                    if (select.get("bag").equals(current.get("bag"))) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        goSubmit = findViewById(R.id.goSubmit);
        GoSubmitClickListener goSubmitClickListener = new GoSubmitClickListener();
        goSubmit.setOnClickListener(goSubmitClickListener);

        TimeListener timeListener = new TimeListener();
        receiveDate = findViewById(R.id.receiveDate);
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables draws using the drawable's own bounds, so without this 50x50 box
        // the icon would have empty bounds.
        drawable.setBounds(0, 0, 50, 50);
        receiveDate.setCompoundDrawables(null, null, drawable, null);
        receiveDate.setOnClickListener(timeListener);
    }

    private void initTimePicker() {
        datePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                receiveDate.setText(getTime(date));
            }
        })
                .setTitleText("接收日期")
                .setType(new boolean[]{true, true, true, false, false, false}) // 只显示年月日
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true) // 是否循环滚动
                .build();
    }

    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            datePicker.show();
        }
    }

    private void initInput() {
        // 初始化时间
        receiveDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
    }

    /**
     * A code already in mSets is skipped, but the overlay is still hidden and the flag still
     * cleared. For example, scanning the same tag twice leaves one row, and the second scan still
     * unblocks scanning.
     */
    private void addBagToList(String result) { // 将行李放到list
        if (!mSets.contains(result)) {
            mSets.add(result);
            Map<String, String> tmpc = new HashMap<>();
            tmpc.put("bag", result);
            mLists.add(tmpc);
            adapter.notifyDataSetChanged();
        }
        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
        handlingScan = false;
    }

    private String getTime(Date date) {
        // A new formatter is built on each call and uses the device's default time zone.
        @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    private class GoSubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The progress bar is tied to the clicked view, so each show or hide is guarded
            // against a null view.
            if (view != null) {
                MyProgressBar.getInstance().showProgressBar(view, true);
            }
            // Submits only when at least one bag exists and a date is set. Each rejecting branch
            // shows a toast and hides the progress bar it just showed.
            if (mSets.size() > 0) {
                // 首先判断接收日期是否已选择
                if (!receiveDate.getText().toString().equals("")) {
                    Http_AircraftUnload AC_serivce = new MyRetrofitUtils().GetRetrofitAircraftUnload().create(Http_AircraftUnload.class);
                    // The payload is copied from the HashSet, so its order follows the set's
                    // iteration, not the rows on screen.
                    ArrayList<String> waitList = new ArrayList<>(mSets);
                    RecvTransferBagRequest recvTransferBagRequest = new RecvTransferBagRequest(waitList, receiveDate.getText().toString());
                    // retryWhen resubscribes according to RetryWithDelay on failure. The network
                    // call runs on the IO scheduler, and the callbacks that touch views are
                    // delivered on the main thread.
                    AC_serivce.RecvTransferBag(recvTransferBagRequest)
                            .retryWhen(new RetryWithDelay())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableObserver<ResponseBody>() {
                                @Override
                                public void onNext(ResponseBody responseBody) {
                                    // The count is read from mSets before the clears below, so it
                                    // reports how many codes the list held when the response
                                    // arrived.
                                    Toast.makeText(TransferBaggageLinePick.this, "已接收 " + mSets.size() + "件中转行李", Toast.LENGTH_LONG).show();
                                    mLists.clear();
                                    mSets.clear();
                                    // Resets the receive date to today after a successful submit.
                                    initInput();
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MyThrowableFunction.objToast(mcontext, e);
                                    // RxJava does not call onComplete after onError, so it is
                                    // called here by hand to hide the progress bar.
                                    onComplete();
                                }

                                @Override
                                public void onComplete() {
                                    if (view != null) {
                                        MyProgressBar.getInstance().showProgressBar(view, false);
                                    }
                                }
                            });
                } else {
                    Toast.makeText(TransferBaggageLinePick.this, "请选择接收日期", Toast.LENGTH_SHORT).show();
                    if (view != null) {
                        MyProgressBar.getInstance().showProgressBar(view, false);
                    }
                }
            } else {
                Toast.makeText(TransferBaggageLinePick.this, "行李列表为空", Toast.LENGTH_SHORT).show();
                if (view != null) {
                    MyProgressBar.getInstance().showProgressBar(view, false);
                }
            }
        }
    }
}
