/*
 * Shows the extra bags recorded for a flight and date, fetched from the server through Retrofit
 * and RxJava and refreshed every 20 seconds while the screen is resumed. A barcode or UHF scan, or
 * a "searchBag" intent extra, looks up one bag by code. If the server returns a record, that bag
 * opens in AdditionalBagEdit; if not, AdditionalBagScanAdd opens with the code filled in. The
 * handlingScan flag lets only one lookup run at a time; jumpToAdd clears it when the lookup
 * finishes, and each rejected scan branch clears it straight away. record_flight and
 * record_flightDate hold the query that each list load reads, and the polling subscription lives
 * in mCompositeDisposable, which is cleared in onPause and refilled in onResume.
 */
package com.example.wholeprocess.additionalBag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ExtraBagDbModel;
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
import com.example.wholeprocess.widget.AircraftUnloadAskingAdapter;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;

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

public class AdditionalBagList extends AppCompatActivity {
    private Context mcontext;
    /**
     * Rows bound to the adapter; each map holds the displayed columns plus raw fields that an item
     * click copies into the edit screen's detail map.
     */
    private List<Map<String, String>> mLists = null;
    private SimpleAdapter adapter = null;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Handle of the 20-second polling timer, checked in pollingFunction so a resume never starts a
     * second timer while one is live.
     */
    private Disposable disposable1 = null;
    /**
     * Current list query: flight in upper case and date as "yyyy-MM-dd", read afresh by every
     * setListData call.
     */
    private String record_flight = "";
    private String record_flightDate = "";

    private ListView sim_list;

    private MyScannerHelper myScannerHelper;
    private Button cScan = null;
    private Button cEnable = null;
    /**
     * True while a bag lookup is pending; scans that arrive meanwhile only trigger HandlingHelper
     * and are otherwise ignored.
     */
    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_bag_list);
        mcontext = this;

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        MyProgressBarWithWords.getInstance().init(mcontext, (FrameLayout) findViewById(android.R.id.content));
        myScannerHelper = new MyScannerHelper(this, this.getWindow()) {
            @Override
            public void scanAnalysis(String val, String route) {
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true, val);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan = true;
                    ScanResult scanResult;
                    // "scan" and "analysed" both go through analyseScan and "uhf" through
                    // analyseUHF; any other route gets a failed ScanResult and ends at the
                    // invalid-scan toast.
                    if (route.equals("scan")) {
                        scanResult = ScanAnalysis.analyseScan(val);
                    } else if (route.equals("uhf")) {
                        scanResult = ScanAnalysis.analyseUHF(val);
                    } else if (route.equals("analysed")) {
                        scanResult = ScanAnalysis.analyseScan(val);
                    } else {
                        scanResult = new ScanResult(false);
                    }
                    if (scanResult.getCode()) {
                        // Only TP and XL codes start a lookup, leaving handlingScan true until
                        // jumpToAdd completes; every other type shows a toast and clears the flag
                        // and progress bar at once, otherwise all later scans would be refused.
                        switch (scanResult.getScanDetail().getType()) {
                            case "TP":
                            case "XL":
                                jumpToAdd(scanResult.getScanDetail().getResult());
                                break;
                            case "CD":
                                Toast.makeText(AdditionalBagList.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CK":
                                Toast.makeText(AdditionalBagList.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "BX":
                                Toast.makeText(AdditionalBagList.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "AKE":
                                Toast.makeText(AdditionalBagList.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            default:
                                Toast.makeText(AdditionalBagList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                        }

                    } else {
                        Toast.makeText(AdditionalBagList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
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
        // Binds the scan and switch buttons and sets the action bar title through the scanner
        // helper.
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "追加行李列表");
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                myScannerHelper.keyboardShowUp = true;
            }

            @Override
            public void onKeyboardHide() {//虚拟键盘隐藏
                // keyboardShowUp stays true for 500 ms after the keyboard hides rather than
                // dropping at the same moment.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        myScannerHelper.keyboardShowUp = false;
                    }
                }, 500);

            }
        });
        // initThisView must come first because initInput and the intent handling below write to
        // searchDate and searchFlight, which it looks up.
        initThisView();
        initTimePicker();
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));
        initInput();

        // Runs after initInput so a flight date passed in replaces the default of today; the extra
        // is reformatted to "yyyy-MM-dd" to match what the picker writes.
        Intent intentData = this.getIntent();
        if (intentData.getStringExtra("flight") != null) {
            searchFlight.setText(intentData.getStringExtra("flight"));
            record_flight = intentData.getStringExtra("flight");
        }
        if (intentData.getStringExtra("flightDate") != null) {
            searchDate.setText(StringHelper.getTimeString(intentData.getStringExtra("flightDate"), "yyyy-MM-dd"));
            record_flightDate = StringHelper.getTimeString(intentData.getStringExtra("flightDate"), "yyyy-MM-dd");
        }

        // Follows the same path as a TP or XL scan: the flag is set before the lookup, so scans
        // during it are refused until jumpToAdd's onComplete clears it.
        if (intentData.getStringExtra("searchBag") != null) {
            handlingScan = true;
            MyProgressBarWithWords.getInstance().showProgressBar(true, intentData.getStringExtra("searchBag"));
            jumpToAdd(intentData.getStringExtra("searchBag"));
        }
    }

    private void initThisView() {
        sim_list = findViewById(R.id.sim_list);
        mLists = new ArrayList<>();
        // Keys map, in order, to the row views; the extra keys t, flightDate, fsdtd, flid and loc
        // stay in each row undisplayed so a click can pass them on.
        adapter = new AircraftUnloadAskingAdapter(this, mLists, R.layout.listview_additional_bag_list,
                new String[]{"serial", "bagCode", "flight", "date", "position", "time", "dest"},
                new int[]{R.id.serial, R.id.bag, R.id.flight, R.id.date, R.id.position, R.id.time, R.id.dest});
        sim_list.setAdapter(adapter);
        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClickView, int position, long id) {
                ListView listView = (ListView) parent;
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(position);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
                boolean isExternal = sharedPreferences.getBoolean("IS_EXTERNAL", true);
                // Taps open the edit screen only when IS_EXTERNAL is false; it defaults to true
                // when unset. The detail sent is a one-element list under "detail", the same shape
                // jumpToAdd sends, with the row's "flight" key renamed to "flt".
                if (!isExternal) {
                    List<Map<String, String>> mLine = new ArrayList<>();
                    Map<String, String> detailMap = new HashMap<>();
                    detailMap.put("bagCode", (String) map.get("bagCode"));
                    detailMap.put("t", (String) map.get("t"));
                    detailMap.put("flt", (String) map.get("flight"));
                    detailMap.put("flightDate", (String) map.get("flightDate"));
                    detailMap.put("fsdtd", (String) map.get("fsdtd"));
                    detailMap.put("flid", (String) map.get("flid"));
                    detailMap.put("dest", (String) map.get("dest"));
                    detailMap.put("loc", (String) map.get("loc"));
                    mLine.add(detailMap);
                    Intent intent = new Intent(AdditionalBagList.this, AdditionalBagEdit.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detail", (Serializable) mLine);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        TimeListener TimeListener = new TimeListener();
        searchDate = findViewById(R.id.searchDate);
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        // The picker icon is given 50 by 50 pixel bounds and shown on the right of the date
        // button.
        drawable.setBounds(0, 0, 50, 50);
        searchDate.setCompoundDrawables(null, null, drawable, null);
        // Tag 1 is what TimeListener checks before opening the date picker.
        searchDate.setTag(1);
        searchDate.setOnClickListener(TimeListener);

        jumpAdd = findViewById(R.id.jumpAdd);
        JumpAddListener jumpAddListener = new JumpAddListener();
        jumpAdd.setOnClickListener(jumpAddListener);

        searchFlight = findViewById(R.id.searchFlight);
        // The transformation only changes how the text is shown, which is why goSearch upper-cases
        // the typed text itself.
        searchFlight.setTransformationMethod(new UppercaseEdittext());
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, so nothing is hidden.
        if(getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private TimePickerView searchDatePicker;
    private EditText searchFlight;
    private Button searchDate;
    private Button jumpAdd;

    /**
     * Copies the inputs into the query fields and runs one load with the tapped view as the
     * progress anchor. The live poll also uses the new values on its next tick because setListData
     * reads the fields each time.
     */
    public void goSearch(View view) {
        hideKeyboard();

        record_flight = searchFlight.getText().toString().toUpperCase();
        // The button text is always "yyyy-MM-dd", since both initInput and getTime write that
        // format.
        record_flightDate = searchDate.getText().toString();
        pollingFunction(false, view);
    }

    public class TimeListener implements View.OnClickListener {
        public void onClick(View v) {
            // Assumes the tag is an Integer; only searchDate is given tag 1 in this class.
            int vID = (Integer) v.getTag();
            if (vID == 1) {
                searchDatePicker.show();
            }
        }
    }

    private void initTimePicker() {
        searchDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                searchDate.setText(getTime(date));
            }
        })
                .setTitleText("行李追加标记日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();
    }

    private void initInput() {
        // Defaults the date field and the query to today until the user or an intent extra changes
        // them.
        searchDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        record_flightDate = Calculation.getNowTimeFormat("yyyy-MM-dd");
    }


    @SuppressLint("SimpleDateFormat")
    private String getTime(Date date) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // callers.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public class JumpAddListener implements View.OnClickListener {
        public void onClick(View v) {
            // Opens the add screen with no bag code, unlike the not-found path in jumpToAdd, which
            // passes one.
            Intent intent = new Intent(AdditionalBagList.this, AdditionalBagScanAdd.class);
            startActivity(intent);
        }
    }


    /**
     * With isPolling true it loads once at once and then every 20 seconds on the main thread, but
     * only when no live timer exists; with false it does a single load. After onPause clears the
     * composite, disposable1 reports disposed, so the next onResume starts a fresh timer.
     */
    private void pollingFunction(@NonNull final Boolean isPolling, @Nullable View btnView) {
        if (isPolling) {
            if (disposable1 == null || disposable1.isDisposed()) {
                setListData(isPolling, btnView);
                // interval first emits after 20 seconds, which is why setListData is called once
                // just before it.
                Disposable disposableTemp = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        setListData(isPolling, btnView);
                    }
                });
                disposable1 = disposableTemp;
                // Added to the composite so that onPause's clear disposes it.
                mCompositeDisposable.add(disposable1);
            }
        } else {
            setListData(isPolling, btnView);
        }
    }

    private void setListData(@NonNull final Boolean isPolling, @Nullable View btnView) {
        if (btnView != null) {
            // Polling passes a null view, so background refreshes show no progress bar and only
            // button-started loads do.
            MyProgressBar.getInstance().showProgressBar(btnView, true);
        }
        Http_SpecificProcess http_specificProcess = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        HashMap<String, String> postBody = new HashMap<>();
        // Start and end come from the period Calculation derives from the chosen date, formatted
        // as "yyyy-MM-dd HH:mm:ss"; an empty record_flight is sent as is.
        postBody.put("startTime", Calculation.getCertainDatePeriodFormat(record_flightDate, "yyyy-MM-dd HH:mm:ss").start);
        postBody.put("endTime", Calculation.getCertainDatePeriodFormat(record_flightDate, "yyyy-MM-dd HH:mm:ss").end);
        postBody.put("flight", record_flight);
        // Failed requests go through RetryWithDelay; the call runs on the io scheduler and results
        // arrive on the main thread, where mLists and the adapter are changed.
        Observable<List<ExtraBagDbModel>> observable = http_specificProcess.GetExtraBag(postBody)
                .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new DisposableObserver<List<ExtraBagDbModel>>() {
            @Override
            public void onNext(List<ExtraBagDbModel> ExtraBagDbModels) {
                // Cleared even for an empty result, so rows from an earlier query vanish when
                // nothing matches.
                mLists.clear();
                if (ExtraBagDbModels.size() > 0) {
                    // serial numbers count down from the list size
                    int func_size = ExtraBagDbModels.size();
                    for (int idx = 0; idx < ExtraBagDbModels.size(); idx ++) {
                        Map<String, String> row = new HashMap<>();
                        row.put("bagCode", ExtraBagDbModels.get(idx).getBagCode());
                        row.put("flight", ExtraBagDbModels.get(idx).getFlt());
                        // The displayed date is cut to "MM-dd" and the time to "HH:mm", while the
                        // raw values are kept under t and flightDate for the edit screen.
                        row.put("date", StringHelper.getTimeString(ExtraBagDbModels.get(idx).getFlightDate(), "MM-dd"));
                        row.put("position", ExtraBagDbModels.get(idx).getLoc());
                        // With three results the rows get serials 3, 2 and 1 in the server's
                        // order.
                        row.put("serial", Integer.toString(func_size));
                        row.put("time", StringHelper.getTimeString(ExtraBagDbModels.get(idx).getT(), "HH:mm"));
                        row.put("t", ExtraBagDbModels.get(idx).getT());
                        row.put("flightDate", ExtraBagDbModels.get(idx).getFlightDate());
                        row.put("fsdtd", ExtraBagDbModels.get(idx).getFsdtd());
                        row.put("flid", ExtraBagDbModels.get(idx).getFlid());
                        row.put("dest", ExtraBagDbModels.get(idx).getDest());
                        row.put("loc", ExtraBagDbModels.get(idx).getLoc());
                        mLists.add(row);
                        func_size -= 1;
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                MyThrowableFunction.objPollingToast(mcontext, e, isPolling);
                // RxJava does not call onComplete after onError, so it is called here to hide the
                // progress bar.
                onComplete();
            }

            @Override
            public void onComplete() {
                if (btnView != null) {
                    MyProgressBar.getInstance().showProgressBar(btnView, false);
                }
            }
        });
    }

    /**
     * Looks a single bag up by code alone; if the server returns several records, only the first
     * is used.
     */
    private void jumpToAdd(String _bag) {
        Http_SpecificProcess http_specificProcess = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        HashMap<String, String> postBody = new HashMap<>();
        postBody.put("bagCode", _bag);
        Observable<List<ExtraBagDbModel>> observable = http_specificProcess.GetExtraBag(postBody)
                .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        observable.subscribe(new DisposableObserver<List<ExtraBagDbModel>>() {
            @Override
            public void onNext(List<ExtraBagDbModel> ExtraBagDbModels) {
                if (ExtraBagDbModels.size() > 0) {
                    List<Map<String, String>> mLine = new ArrayList<>();
                    Map<String, String> detailMap = new HashMap<>();
                    detailMap.put("bagCode", ExtraBagDbModels.get(0).getBagCode());
                    detailMap.put("t", ExtraBagDbModels.get(0).getT());
                    detailMap.put("flt", ExtraBagDbModels.get(0).getFlt());
                    detailMap.put("flightDate", ExtraBagDbModels.get(0).getFlightDate());
                    detailMap.put("fsdtd", ExtraBagDbModels.get(0).getFsdtd());
                    detailMap.put("flid", ExtraBagDbModels.get(0).getFlid());
                    detailMap.put("dest", ExtraBagDbModels.get(0).getDest());
                    detailMap.put("loc", ExtraBagDbModels.get(0).getLoc());
                    mLine.add(detailMap);
                    Intent intent = new Intent(AdditionalBagList.this, AdditionalBagEdit.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detail", (Serializable) mLine);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else  {
                    Intent intent = new Intent(AdditionalBagList.this, AdditionalBagScanAdd.class);
                    intent.putExtra("bagCode", _bag);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                MyThrowableFunction.objToast(mcontext, e);
                // Called by hand so that handlingScan is cleared after a failure too; otherwise
                // every later scan would be refused.
                onComplete();
            }

            @Override
            public void onComplete() {
                // Runs after onNext on success and from onError on failure, so the scan lock is
                // always released once the lookup ends.
                handlingScan = false;
                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // Restarts polling that onPause stopped and rechecks the add button's visibility on each
        // resume.
        pollingFunction(true,null);
        checkIsExternal();
    }

    private void checkIsExternal () {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isExternal = sharedPreferences.getBoolean("IS_EXTERNAL",true);
        // Only hides the add button; nothing in this class shows it again if the preference later
        // turns false.
        if (isExternal) {
            Button jumpAdd = findViewById(R.id.jumpAdd);
            if (jumpAdd.getVisibility() != View.GONE) {
                jumpAdd.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // clear disposes the polling timer but keeps the composite usable; dispose would make
        // every later add dispose at once, and polling could not restart on resume.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each key event goes to the scanner helper first, and the return value comes from normal
        // dispatch alone.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
}
