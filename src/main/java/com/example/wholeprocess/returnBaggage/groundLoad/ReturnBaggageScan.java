/*
 * Runs the scanning screen of a return-baggage task: it takes a task record from the launching
 * Intent, shows the flight's details, and sends each scanned bag code to the return-bag service.
 * Scans arrive through MyScannerHelper's scanAnalysis callback, where handlingScan acts as a busy
 * flag so one scan is handled at a time; goScan clears it when the request finishes. While the
 * screen is resumed, two 20-second timers in mCompositeDisposable run: one redraws the
 * time-difference label from r_fsdtd, the other re-fetches destination and bag counts through
 * getBasicInfo. onPause clears the composite, which stops both, and onResume starts them again.
 */
package com.example.wholeprocess.returnBaggage.groundLoad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.beanHttp.beanReturnBag.UpdateReturnBagTaskRequestModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_ReturnBag;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.widget.KeyboardStateObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import static com.example.wholeprocess.util.Calculation.calDateDifferent;
import static com.example.wholeprocess.util.Calculation.getNowTime;
import static com.example.wholeprocess.util.Calculation.getNowTimeFormat;
import static com.example.wholeprocess.util.StringHelper.getTimeString;

public class ReturnBaggageScan extends AppCompatActivity {
    /**
     * Read once when the activity is built and sent as the staff field of every update request in
     * goScan.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    //context
    private Context mcontext;
    //activity elements
    private TextView flight, destination, etd, diff, seat, total, loadedCar, loadedPlane, sendingTo, startTime, endTime, scanning, scanDone;
    /**
     * r_id, r_fsdtd and r_flightDate are filled from the Intent extras in onCreate; r_fsdtd
     * becomes null when its key is absent, which is why each diff update tests it for null.
     */
    private String r_id = "";
    private String r_fsdtd = "";
    private String r_flightDate = "";
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * disposable1 drives the flight-info polling and disposable2 the diff clock; each is tested
     * for null or disposed before a new timer is made, so at most one of each is live.
     */
    private Disposable disposable1 = null, disposable2 = null;

    private MyScannerHelper myScannerHelper;
    private Button cScan = null, cEnable = null;
    /**
     * Busy flag: set when a scan is accepted, cleared after the server replies or the scan is
     * rejected locally.
     */
    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_baggage_scan);
        mcontext = this;

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        // The progress overlay is set up before the scanner helper exists, because every scan
        // callback shows or hides it.
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        myScannerHelper = new MyScannerHelper(ReturnBaggageScan.this, getWindow()) {
            @Override
            public void scanAnalysis(String scancode, String flag) {
                // While an earlier scan is still being handled, a new one only triggers the
                // helper's busy signal and is dropped.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true, scancode);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    // Set before analysis so a second scan arriving during the request is refused
                    // by the check above.
                    handlingScan = true;

                    // Starts as a failed result, so a flag value other than the three handled ones
                    // falls through to the invalid-content toast.
                    ScanResult result = new ScanResult(false);
                    if (flag.equals("scan")) {
                        result = ScanAnalysis.analyseScan(scancode);
                    } else if (flag.equals("uhf")) {
                        result = ScanAnalysis.analyseUHF(scancode);
                    } else if (flag.equals("analysed")) {
                        result = ScanAnalysis.analyseScan(scancode);
                    }
                    if (result.getCode()) {
                        String resultType = result.getScanDetail().getType();
                        // Only XL and TP codes go to the server; goScan then owns clearing
                        // handlingScan. BX, CD, CK and AKE codes are refused with a toast saying
                        // this page does not need that item, and the busy flag and overlay are
                        // reset at once.
                        switch (resultType) {
                            case "XL":
                            case "TP":
                                goScan(result.getScanDetail().getResult());
                                break;
                            case "BX":
                                Toast.makeText(ReturnBaggageScan.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CD":
                                Toast.makeText(ReturnBaggageScan.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CK":
                                Toast.makeText(ReturnBaggageScan.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "AKE":
                                Toast.makeText(ReturnBaggageScan.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                        }
                    } else {
                        Toast.makeText(ReturnBaggageScan.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }

            @Override
            public void actionBarBack() {
                ReturnBaggageScan.this.finish();
            }


        };

        // Wires the scan and switch buttons and sets the action bar title for this screen.
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "退运扫描");
        // keyboardShowUp lets the scanner helper know the soft keyboard is open; on hide it is
        // cleared only after a 500 ms delay rather than immediately.
        KeyboardStateObserver.getKeyboardStateObserver(ReturnBaggageScan.this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                myScannerHelper.keyboardShowUp = true;
            }

            @Override
            public void onKeyboardHide() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        myScannerHelper.keyboardShowUp = false;
                    }
                }, 500);
            }
        });

        // Must run before the extras are read, because the code below writes into the TextViews it
        // looks up.
        initThisView();


        // Begin of Receive
        new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "detail" extra is expected to be a list whose first element is a
            // String-to-String map; only element 0 is read, using the keys id, flight, etd, fsdtd,
            // flightDate, seat, loc, beginTime and endTime.
            @SuppressWarnings("unchecked") Map<String, String> data = (Map<String, String>) ((List<?>) bundle.getSerializable("detail")).get(0);
            r_id = data.get("id");
            flight.setText(data.get("flight"));
            etd.setText(data.get("etd"));
            r_fsdtd = data.get("fsdtd");
            r_flightDate = data.get("flightDate");
            // The label shows calDateDifferent(r_fsdtd, now).diff; the colour is green when
            // isPositive, red otherwise, and black with empty text when r_fsdtd is null.
            diff.setText(r_fsdtd == null ? "" : calDateDifferent(r_fsdtd, getNowTime()).diff);
            diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : (calDateDifferent(r_fsdtd, getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));
            // Observable.interval first fires after 20 seconds, so the label is set once above and
            // the timer keeps it current; onResume then finds this timer live and does not start
            // another.
            if (disposable2 == null || disposable2.isDisposed()) {
                disposable2 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long number) throws Exception {
                                diff.setText(r_fsdtd == null ? "" : calDateDifferent(r_fsdtd, getNowTime()).diff);
                                diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : (calDateDifferent(r_fsdtd, getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));

                            }
                        });
                mCompositeDisposable.add(disposable2);
            }
            seat.setText(data.get("seat"));
            sendingTo.setText(data.get("loc"));
            // Both stored times are reformatted to HH:mm:ss for display.
            startTime.setText(getTimeString(data.get("beginTime"), "HH:mm:ss"));
            endTime.setText(getTimeString(data.get("endTime"), "HH:mm:ss"));

        }
        // END of Receive


    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // Unlike onCreate, the clock is restarted here only when r_fsdtd is non-empty; after
        // onPause the old timer is disposed, so this branch runs on every return to the screen.
        if (r_fsdtd != null && !r_fsdtd.equals("")) {
            if (disposable2 == null || disposable2.isDisposed()) {

                diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(r_fsdtd, getNowTime()).diff);
                diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : (calDateDifferent(r_fsdtd, getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));

                disposable2 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long number) throws Exception {
                                diff.setText(r_fsdtd == null ? "" : calDateDifferent(r_fsdtd, getNowTime()).diff);
                                diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : (calDateDifferent(r_fsdtd, getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));

                            }
                        });
                mCompositeDisposable.add(disposable2);
            }
        }
        // Starts the 20-second flight-info polling, or does nothing if it is already running.
        pollingFunction(true);

    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // clear() disposes the timers but leaves the composite usable, so onResume can add new
        // ones; a disposed composite would dispose anything added to it afterwards.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first, then through normal dispatch.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    //***==================================================================================***
    private void initThisView() {
        flight = findViewById(R.id.flight);
        destination = findViewById(R.id.destination);
        etd = findViewById(R.id.etd);
        diff = findViewById(R.id.diff);
        seat = findViewById(R.id.seat);
        total = findViewById(R.id.total);
        loadedCar = findViewById(R.id.loadedCar);
        loadedPlane = findViewById(R.id.loadedPlane);
        sendingTo = findViewById(R.id.sendingTo);
        startTime = findViewById(R.id.startTime);
        endTime = findViewById(R.id.endTime);
        scanning = findViewById(R.id.scanning);
        scanDone = findViewById(R.id.scanDone);
    }
    //entity
    private class StaticsModel {
        public String destination, total, loadedCar, loadedPlane;
    }
    //***==================================================================================***

    private void pollingFunction(Boolean isPolling) {
        // With isPolling true, fetches now and every 20 seconds after while the timer is live;
        // with false it fetches once. The flag is also passed to the error toast so polling
        // failures are reported as polling.
        if (isPolling) {
            if (disposable1 == null || disposable1.isDisposed()) {
                getBasicInfo(isPolling);
                // The immediate getBasicInfo call above covers the 20-second wait before the
                // interval's first tick.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long number) throws Exception {
                                getBasicInfo(isPolling);
                            }
                        });
                mCompositeDisposable.add(disposable1);
            }
        } else {
            getBasicInfo(isPolling);
        }

    }


    //***==================================================================================***
    private void getBasicInfo(Boolean isPolling) {
        // A new Retrofit instance and service proxy are built on every call, including each
        // polling tick.
        Retrofit retrofit = new MyRetrofitUtils().GetRetrofitBaseFunction();
        Http_BaseFunction httpBaseFunction = retrofit.create(Http_BaseFunction.class);
        HashMap<String, String> bodyFlightDetail = new HashMap<>();
        bodyFlightDetail.put("flight", flight.getText().toString());
        // Both requests send the flight number shown on screen and the task's flight date in
        // yyyy-MM-dd form.
        bodyFlightDetail.put("flightDate", getTimeString(r_flightDate, "yyyy-MM-dd"));
        Observable<List<FlightModel>> mRequest1 = httpBaseFunction.GetFlight(bodyFlightDetail)
                .subscribeOn(Schedulers.io());
        HashMap<String, String> bodyBagCountStatistics = new HashMap<>();
        bodyBagCountStatistics.put("flight", flight.getText().toString());
        bodyBagCountStatistics.put("flightDate", getTimeString(r_flightDate, "yyyy-MM-dd"));
        Observable<FlightDepartBagCountStatisticsModel> mRequest2 = httpBaseFunction.GetDepartFlightBagCountStatistics(bodyBagCountStatistics)
                .subscribeOn(Schedulers.io());
        // zip waits for one reply from each request and combines them; destination comes from the
        // last FlightModel in the list and stays null when the list is empty.
        Observable.zip(mRequest1, mRequest2, new BiFunction<List<FlightModel>, FlightDepartBagCountStatisticsModel, StaticsModel>() {
            @Override
            public StaticsModel apply(@NonNull List<FlightModel> flightModels, @NonNull FlightDepartBagCountStatisticsModel flightDepartBagCountStatisticsModel) throws Exception {
                StaticsModel statics = new StaticsModel();
                if (flightModels.size() >= 1) {
                    statics.destination = flightModels.get(flightModels.size() - 1).getDest();
                }
                statics.total = Integer.toString(flightDepartBagCountStatisticsModel.getBagCount());
                // loadedCar shows the reconfirm count over all bags and loadedPlane the aircraft
                // load count, each turned into text for display.
                statics.loadedCar = Integer.toString(flightDepartBagCountStatisticsModel.getReconfirmCountWithAll());
                statics.loadedPlane = Integer.toString(flightDepartBagCountStatisticsModel.getAircraftLoadCount());
                return statics;
            }
        }).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StaticsModel>() {
                    @Override
                    public void accept(StaticsModel staticsModel) throws Exception {
                        destination.setText(staticsModel.destination);
                        total.setText(staticsModel.total);
                        loadedCar.setText(staticsModel.loadedCar);
                        loadedPlane.setText(staticsModel.loadedPlane);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        MyThrowableFunction.objPollingToast(mcontext, e, isPolling);
                    }
                });
    }

    //***==================================================================================***
    private void goScan(String bag) {
        Retrofit retrofit = new MyRetrofitUtils().GetRetrofitReturnBag();
        Http_ReturnBag httpReturnBag = retrofit.create(Http_ReturnBag.class);
        // The update request carries the task id, the scanned bag code and the staff name.
        httpReturnBag.UpdateReturnBagWorking(new UpdateReturnBagTaskRequestModel(r_id, bag, com_staff))
                .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        showFeedback(true, bag);
                        // startTime is filled only on the first successful scan when the task had
                        // no begin time; endTime moves to now on every success.
                        if (startTime.getText().toString().equals("")) {
                            startTime.setText(getNowTimeFormat("HH:mm:ss"));
                        }
                        endTime.setText(getNowTimeFormat("HH:mm:ss"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        showFeedback(false, bag);
                        // RxJava ends a stream with either onError or onComplete, not both, so
                        // onComplete is called here to clear the busy flag and hide the overlay
                        // after a failure too.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    /**
     * Shows success or failure as text on a green or red background, and puts the bag code last
     * sent into the scanning label.
     */
    public void showFeedback(boolean success, String s) {
        if (success) {
            scanDone.setText("成功");
            scanDone.setBackgroundColor(getResources().getColor(R.color.correct_green));
        } else {
            scanDone.setText("失败");
            scanDone.setBackgroundColor(getResources().getColor(R.color.error_red));
        }
        scanning.setText(s);
    }

}
