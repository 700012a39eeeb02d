/*
 * Runs a screen that binds a scanned old baggage tag to a scanned new tag, and lists the day's
 * express bag records. Scans from the scanner helper, or a bag code passed in the launching
 * intent, pass a busy flag and a duplicate check before reaching scanLoadData. That method looks
 * the bag up and fills whichever side editFlag selects. While the activity is resumed, one
 * 20-second timer reloads the list and another refreshes the time-difference labels from the
 * stored departure times. onPause stops both through the shared CompositeDisposable, and onResume
 * or the next lookup starts them again. The bind button submits both sides and, on success,
 * reloads the list once and resets the form.
 */
package com.example.wholeprocess.changedBaggage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanExpressBag.ClaimExpressBagRequestModel;
import com.example.wholeprocess.beanHttp.beanExpressBag.ExpressDataViewModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_ExpressBag;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ChangedBaggageOperation extends AppCompatActivity {
    private Context mcontext;

    private SimpleAdapter adapter;//用于ListView初始化的adapter
    /**
     * Backing rows for the adapter, each map holding the keys baggage, flight and status. loadList
     * clears and refills this same instance, so the adapter built on it sees every change.
     */
    private List<Map<String, String>> mLists = new ArrayList<>();// SimpleAdapter赋值的泛型容器
    private ListView lv1; // 主界面用表单化控件

    private LinearLayout leftRadio, rightRadio;
    private TextView oldBag, oldFlight, oldDestination, oldEtd, oldDiff;
    private TextView newBag, newFlight, newDestination, newEtd, newDiff;
    /**
     * Selects which side the next looked-up bag fills: 1 writes the old-tag fields and 2 the
     * new-tag fields. changeCurrent keeps it in step with the highlighted panel.
     */
    private int editFlag = 1;

    /**
     * Raw departure times of the old and new bags as returned by the lookup. Empty means that side
     * has not been filled; the diff labels and the bind request both read these.
     */
    private String r_old_Time = "", r_new_Time = "";

    /**
     * Holds both timers so onPause can stop them with one call. clear leaves the container usable,
     * so later adds from onResume or scanLoadData still take effect.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * List polling timer created by pollingFunction(true); null or disposed means polling is not
     * running.
     */
    private Disposable disposable1 = null;
    /**
     * Timer that refreshes oldDiff and newDiff every 20 seconds; null or disposed means the labels
     * stay frozen until it is started again.
     */
    private Disposable disposable2 = null;

    private Button cScan = null;
    private Button cEnable = null;
    private MyScannerHelper myScannerHelper;
    /**
     * True while a scan is being looked up. Further scans are turned away until the lookup
     * finishes or the scan is dropped.
     */
    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changed_baggage_operation);
        mcontext = this;

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        // Must be initialised before the scanner helper is created, because the scan callback
        // shows and hides this word progress bar.
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        (myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String res, String type) {
                //防止多重扫描导致重复显示问题
                if (handlingScan) {
                    // A second scan while one is in flight only triggers the helper's busy signal;
                    // nothing else happens.
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                MyProgressBarWithWords.getInstance().showProgressBar(true, res);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                // Set before parsing, so every branch below has to reset it. The lookup path
                // resets it in scanLoadData's onComplete.
                handlingScan = true;
                ScanResult resultStr;
                // The type picks the parser: raw barcode text and already-analysed text both go
                // through analyseScan, UHF reads through analyseUHF, and any other type yields a
                // failed result.
                if (type.equals("scan"))
                    resultStr = ScanAnalysis.analyseScan(res);
                else if (type.equals("uhf"))
                    resultStr = ScanAnalysis.analyseUHF(res);
                else if (type.equals("analysed"))
                    resultStr = ScanAnalysis.analyseScan(res);
                else {
                    resultStr = new ScanResult(false);
                }
                if (resultStr.getCode()) {
                    //成功之后后续事物在这一块
                    switch (resultStr.getScanDetail().getType()) {
                        // The CD, BX, CK and AKE types are each refused with a toast and the busy
                        // state released, without any lookup.
                        case "CD":
                            Toast.makeText(ChangedBaggageOperation.this, "该页不需要扫描舱单", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "BX":
                            Toast.makeText(ChangedBaggageOperation.this, "该页不需要扫描板箱", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "CK":
                            Toast.makeText(ChangedBaggageOperation.this, "该页不需要扫描槽口号", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "AKE":
                            Toast.makeText(ChangedBaggageOperation.this, "该页无需扫描AKE", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "TP":
                        case "XL":
                            // Only TP and XL results reach the lookup, and only when the code
                            // differs from both tags on screen. For example, scanning the code
                            // already in oldBag shows a duplicate warning instead of refilling
                            // that side.
                            if (oldBag.getText().toString().equals(resultStr.getScanDetail().getResult()) ||
                                    newBag.getText().toString().equals(resultStr.getScanDetail().getResult())) {
                                Toast.makeText(ChangedBaggageOperation.this, "请勿输入重复标签", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            } else {
                                scanLoadData(resultStr.getScanDetail().getResult());
                            }
                            break;
                    }
                } else {
                    // A failed parse, including an unknown scan type, releases the lock and the
                    // progress bar right away.
                    Toast.makeText(ChangedBaggageOperation.this, "扫描内容无效", Toast.LENGTH_SHORT).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }
            }


            @Override
            public void actionBarBack() {
                finish();
            }
        }).initView(cScan, cEnable, getSupportActionBar(), "速运");
        // Records soft keyboard visibility on the scanner helper's keyboardShowUp field.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // The flag is cleared only 500 ms after the keyboard hides, not at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });

        // Plain progress bar used by the bind button; it is initialised before initThisView wires
        // that button.
        MyProgressBar.getInstance().init(this, findViewById(android.R.id.content));
        initThisView();  // 定义所有的view
        Intent intent = getIntent();
        // A bag code in the searchBag intent extra is handled like a scan: the busy flag is set,
        // the duplicate check runs against the current tag labels, then the lookup starts.
        if (intent.getStringExtra("searchBag") != null) {
            handlingScan = true;
            MyProgressBarWithWords.getInstance().showProgressBar(true, intent.getStringExtra("searchBag"));
            if (oldBag.getText().toString().equals(intent.getStringExtra("searchBag")) ||
                    newBag.getText().toString().equals(intent.getStringExtra("searchBag"))) {
                Toast.makeText(this, "请勿输入重复标签", Toast.LENGTH_SHORT).show(); // 不能输入重复标签
                handlingScan = false;
                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
            } else {
                scanLoadData(intent.getStringExtra("searchBag"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();

        // Starts list polling on every resume; pollingFunction skips the restart when its timer is
        // still live.
        pollingFunction(true);
        checkIsExternal();

        // With neither side filled there is nothing to count, so the diff timer is not started.
        if ((r_old_Time == null || r_old_Time.equals("")) && (r_new_Time == null || r_new_Time.equals("")))
            return;
        // Labels are refreshed once right away because the interval's first tick comes only after
        // 20 seconds. Each update shows the difference between the stored time and now, green when
        // isPositive, red otherwise, and black text when the time is null.
        if (disposable2 == null || disposable2.isDisposed()) {
            oldDiff.setText(r_old_Time == null ? "" : Calculation.calDateDifferent(r_old_Time, Calculation.getNowTime()).diff);
            oldDiff.setTextColor(r_old_Time == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_old_Time, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red)));
            newDiff.setText(r_new_Time == null ? "" : Calculation.calDateDifferent(r_new_Time, Calculation.getNowTime()).diff);
            newDiff.setTextColor(r_new_Time == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_new_Time, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red)));
            disposable2 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())//MainThread
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            oldDiff.setText(r_old_Time == null ? "" : Calculation.calDateDifferent(r_old_Time, Calculation.getNowTime()).diff);
                            oldDiff.setTextColor(r_old_Time == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_old_Time, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red)));
                            newDiff.setText(r_new_Time == null ? "" : Calculation.calDateDifferent(r_new_Time, Calculation.getNowTime()).diff);
                            newDiff.setTextColor(r_new_Time == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_new_Time, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red)));
                        }
                    });
            mCompositeDisposable.add(disposable2);
        }
    }

    /**
     * Hides the browse section when the IS_EXTERNAL preference is true, which is also the value
     * used when it was never stored.
     */
    private void checkIsExternal() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean isExternal = sp.getBoolean("IS_EXTERNAL", true);
        if (isExternal) {
            LinearLayout browseLayout = findViewById(R.id.browseLayout);
            if (!(browseLayout.getVisibility() == View.GONE)) {
                browseLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // Stops both timers while paused. Because clear disposes them, the null-or-disposed checks
        // in onResume and scanLoadData create fresh ones.
        if (!mCompositeDisposable.isDisposed()) mCompositeDisposable.clear();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first and is then dispatched as usual, so the
        // activity's normal key handling still runs.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * @Title: initThisView
     * @Description: To recognize every view, including Listview and input text, etc.
     */
    private void initThisView() {
        lv1 = (ListView) findViewById(R.id.sim_list);
        // The key and id arrays pair up by position, so baggage maps to R.id.baggage and so on.
        // The keys must match those put in loadList.
        adapter = new SimpleAdapter(this, mLists, R.layout.listview_changed_baggage_list,
                new String[]{"baggage", "flight", "status"}
                , new int[]{R.id.baggage, R.id.flight, R.id.status});

        lv1.setAdapter(adapter);

        oldBag = (TextView) findViewById(R.id.oldBag);
        oldFlight = (TextView) findViewById(R.id.oldFlight);
        oldDestination = (TextView) findViewById(R.id.oldDestination);
        oldEtd = (TextView) findViewById(R.id.oldEtd);
        oldDiff = (TextView) findViewById(R.id.oldDiff);
        newBag = (TextView) findViewById(R.id.newBag);
        newDestination = (TextView) findViewById(R.id.newDestination);
        newEtd = (TextView) findViewById(R.id.newEtd);
        newDiff = (TextView) findViewById(R.id.newDiff);
        newFlight = (TextView) findViewById(R.id.newFlight);

        leftRadio = findViewById(R.id.leftRadio);
        // Each tag holds the editFlag value its panel selects; RadioListener reads it back.
        leftRadio.setTag(1);
        rightRadio = findViewById(R.id.rightRadio);
        rightRadio.setTag(2);
        RadioListener radio = new RadioListener();
        leftRadio.setOnClickListener(radio);
        rightRadio.setOnClickListener(radio);

        // Clear and bind buttons are fields declared further down the class, next to their
        // listeners.
        clear = findViewById(R.id.clear);
        ClearListener clearListener = new ClearListener();
        clear.setOnClickListener(clearListener);
        goBinding = findViewById(R.id.goBinding);
        GoBindingListener goBindingListener = new GoBindingListener();
        goBinding.setOnClickListener(goBindingListener);
    }

    /**
     * With isPolling true, loads at once and then every 20 seconds on the main thread, unless a
     * live timer already exists. With false, does a single load and leaves the timer alone. The
     * flag is also handed to loadList's error toast.
     */
    private void pollingFunction(Boolean isPolling) {
        if (isPolling) {
            if (disposable1 == null || disposable1.isDisposed()) {
                loadList(isPolling);
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())//和主线程有关
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                loadList(isPolling);
                            }
                        });
                // Registered in the composite so onPause stops the polling.
                mCompositeDisposable.add(disposable1);
            }
        } else {
            loadList(isPolling);
        }
    }

    private void loadList(Boolean isPolling) {
        // Requests express bag records for the period from Calculation.getTodayPeriod. Failures
        // are retried through RetryWithDelay, the call runs on the io scheduler, and results
        // arrive on the main thread.
        Http_ExpressBag service = new MyRetrofitUtils().GetRetrofitExpressBag().create(Http_ExpressBag.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("fsdtdStart", Calculation.getTodayPeriod().start);
        map.put("fsdtdEnd", Calculation.getTodayPeriod().end);
        Observable<List<ExpressDataViewModel>> result = service.GetExpressBagMsg(map);
        result.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ExpressDataViewModel>>() {
                    @Override
                    public void onNext(List<ExpressDataViewModel> model) {
                        // Replaces the rows rather than appending, so each poll shows only the
                        // latest response; an empty response empties the list.
                        mLists.clear();
                        for (int i = 0; i < model.size(); i++) {
                            Map<String, String> map = new HashMap<>();
                            map.put("baggage", model.get(i).getBagCode());
                            map.put("flight", model.get(i).getNewFlight());
                            map.put("status", model.get(i).getStatus());
                            mLists.add(map);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.objPollingToast(mcontext, e, isPolling);

                        // Calls onComplete directly after reporting the error, matching the other
                        // observers in this class.
                        this.onComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Looks the bag up using its code and the window from Calculation.calPeriodNowBefore2After1.
     * HTTP 200 fills the selected side, 204 reports an unknown bag, and any other status is shown
     * as a toast. In every case onComplete releases the busy flag and the word progress bar.
     */
    private void scanLoadData(String _bag) {

        Http_BaseFunction service = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("code", _bag);
        Calculation.TwoTimeModel timeModel = Calculation.calPeriodNowBefore2After1();
        map.put("startTime", timeModel.start);
        map.put("endTime", timeModel.end);
        Observable<Response<BagBaseQueryModel>> result = service.GetClosestBagBaseMsg(map);
        result.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(Response<BagBaseQueryModel> response) {
                        if (response.code() == 200) {
                            BagBaseQueryModel bagBaseDataModel = response.body();
                            // A successful lookup empties the bag list until the next poll refills
                            // it.
                            mLists.clear();
                            adapter.notifyDataSetChanged();
                            // Example: with editFlag 1 and newBag empty, the result fills the old
                            // side and switches to 2, so the next scan fills the new side. If
                            // newBag already holds a code, the selection stays on the old side.
                            switch (editFlag) {
                                case 1:
                                    oldBag.setText(_bag);
                                    oldFlight.setText(bagBaseDataModel.getFlight());
                                    oldDestination.setText(bagBaseDataModel.getDest());
                                    // Kept raw for the timers and the bind request; the label
                                    // itself shows only HH:mm via StringHelper.
                                    r_old_Time = bagBaseDataModel.getFsdtd();
                                    oldEtd.setText(StringHelper.getTimeString(bagBaseDataModel.getFsdtd(), "HH:mm"));
                                    oldDiff.setText(bagBaseDataModel.getFsdtd() == null ? "" : Calculation.calDateDifferent(bagBaseDataModel.getFsdtd(), Calculation.getNowTime()).diff);
                                    oldDiff.setTextColor(bagBaseDataModel.getFsdtd() == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(bagBaseDataModel.getFsdtd(), Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red)));
                                    if (newBag.getText().toString().equals(""))
                                        changeCurrent(2);
                                    break;
                                case 2:
                                    newBag.setText(_bag);
                                    newFlight.setText(bagBaseDataModel.getFlight());
                                    newDestination.setText(bagBaseDataModel.getDest());
                                    r_new_Time = bagBaseDataModel.getFsdtd();
                                    newEtd.setText(StringHelper.getTimeString(bagBaseDataModel.getFsdtd(), "HH:mm"));
                                    newDiff.setText(bagBaseDataModel.getFsdtd() == null ? "" : Calculation.calDateDifferent(bagBaseDataModel.getFsdtd(), Calculation.getNowTime()).diff);
                                    newDiff.setTextColor(bagBaseDataModel.getFsdtd() == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(bagBaseDataModel.getFsdtd(), Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red)));
                                    if (oldBag.getText().toString().equals(""))
                                        changeCurrent(1);
                                    break;
                            }
                            // Starts the diff timer on the first successful lookup, or again after
                            // clearData or onPause disposed it, with the same immediate refresh as
                            // onResume.
                            if (disposable2 == null || disposable2.isDisposed()) {
                                oldDiff.setText(r_old_Time == null ? "" : Calculation.calDateDifferent(r_old_Time, Calculation.getNowTime()).diff);
                                oldDiff.setTextColor(r_old_Time == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_old_Time, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red)));
                                newDiff.setText(r_new_Time == null ? "" : Calculation.calDateDifferent(r_new_Time, Calculation.getNowTime()).diff);
                                newDiff.setTextColor(r_new_Time == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_new_Time, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red)));
                                disposable2 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())//MainThread
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) throws Exception {
                                                oldDiff.setText(r_old_Time == null ? "" : Calculation.calDateDifferent(r_old_Time, Calculation.getNowTime()).diff);
                                                oldDiff.setTextColor(r_old_Time == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_old_Time, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red)));
                                                newDiff.setText(r_new_Time == null ? "" : Calculation.calDateDifferent(r_new_Time, Calculation.getNowTime()).diff);
                                                newDiff.setTextColor(r_new_Time == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_new_Time, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red)));
                                            }
                                        });
                                mCompositeDisposable.add(disposable2);
                            }

                        } else if (response.code() == 204) {
                            // No bag was found for this code, so the fields keep their previous
                            // contents.
                            Toast.makeText(ChangedBaggageOperation.this, "无该行李信息(" + _bag + ")", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mcontext, "HTTP状态码有误(" + response.code() + ")", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        this.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after a normal completion and is also called directly from onError,
                        // so every lookup ends by releasing the scan lock.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    /**
     * Sets editFlag and highlights the matching panel. A value other than 1 or 2 still changes
     * editFlag but leaves both panel colours unchanged.
     */
    private void changeCurrent(int _newFlag) {
        editFlag = _newFlag;
        switch (_newFlag) {
            case 1:
                leftRadio.setBackgroundColor(getResources().getColor(R.color.radio_check));
                rightRadio.setBackgroundColor(getResources().getColor(R.color.radio_uncheck));
                break;
            case 2:
                rightRadio.setBackgroundColor(getResources().getColor(R.color.radio_check));
                leftRadio.setBackgroundColor(getResources().getColor(R.color.radio_uncheck));
                break;
        }
    }

    /**
     * Empties both sides and resets the stored times to empty strings. editFlag is not reset here.
     */
    private void clearData() {
        r_old_Time = "";
        r_new_Time = "";
        oldBag.setText("");
        oldDiff.setText("");
        oldFlight.setText("");
        oldDestination.setText("");
        oldEtd.setText("");
        newBag.setText("");
        newFlight.setText("");
        newDestination.setText("");
        newDiff.setText("");
        newEtd.setText("");
        // Removing disposable2 from the composite also disposes it, so the diff labels stop
        // updating until the next successful lookup starts a new timer.
        if (disposable2 != null && !disposable2.isDisposed())
            mCompositeDisposable.remove(disposable2);
    }

    class RadioListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag set in initThisView is the editFlag value for the tapped panel.
            int newCurrent = (int) v.getTag();
            changeCurrent(newCurrent);
        }
    }

    private Button clear;

    class ClearListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            clearData();
        }
    }

    private Button goBinding;

    class GoBindingListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Progress is shown first, so each early return below has to hide it again.
            if (v != null) MyProgressBar.getInstance().showProgressBar(v, true);
            // Both sides must be filled before submitting; the old side is checked first, so with
            // both empty only the old-tag prompt appears.
            if (oldBag.getText().toString().equals("")) {
                Toast.makeText(ChangedBaggageOperation.this, "请扫描旧标签", Toast.LENGTH_SHORT).show();
                if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                return;
            }
            if (newBag.getText().toString().equals("")) {
                Toast.makeText(ChangedBaggageOperation.this, "请扫描新标签", Toast.LENGTH_SHORT).show();
                if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                return;
            }

            // 提交绑定
            Http_ExpressBag service = new MyRetrofitUtils().GetRetrofitExpressBag().create(Http_ExpressBag.class);
            // Departure times are sent as yyyy-MM-dd dates, or as empty strings when a side has no
            // stored time. Flights come from the labels as displayed.
            ClaimExpressBagRequestModel submitModel = new ClaimExpressBagRequestModel(oldBag.getText().toString(), newBag.getText().toString(),
                    r_old_Time == "" ? r_old_Time : StringHelper.getTimeString(r_old_Time, "yyyy-MM-dd"), r_new_Time == "" ? r_new_Time : StringHelper.getTimeString(r_new_Time, "yyyy-MM-dd"),
                    oldFlight.getText().toString(), newFlight.getText().toString(), null);

            Observable<ResponseBody> result = service.ClaimExpressBag(submitModel);
            result.retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // After a successful bind, the list is reloaded once without
                            // restarting polling, the form is emptied, and the old side is
                            // selected for the next pair.
                            pollingFunction(false);
                            clearData();
                            changeCurrent(1);
                            Toast.makeText(ChangedBaggageOperation.this, "速运绑定成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            this.onComplete();
                        }

                        @Override
                        public void onComplete() {
                            // Hides the progress on normal completion and, through onError's
                            // direct call, on failure too.
                            if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                        }
                    });

        }  // overwrite onClick
    }  // Class Going Binding

}
