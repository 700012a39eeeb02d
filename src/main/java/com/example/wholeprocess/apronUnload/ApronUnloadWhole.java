/*
 * Shows one arrival flight's details and bag counts and lets staff finish its unload. While the
 * screen is in the foreground, the data refreshes every 20 seconds. onCreate takes the flight and
 * flight date passed by the task list. onResume starts pollingFunction, which fetches once right
 * away and then on a main-thread interval, and onPause clears mCompositeDisposable to stop that
 * timer. Each fetch in setListData zips the flight lookup with the bag-count statistics into a
 * PageData and writes it to the TextViews. finishUnload posts the completion request with the
 * logged-in user name and hides the belt and hand buttons on success; the remaining methods start
 * follow-up screens.
 */
package com.example.wholeprocess.apronUnload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.apronLoadUnload.ApronUpdateFlightMsg;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.AircraftUnloadCompleteRequestModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightArrivalBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_AircraftUnload;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;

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

public class ApronUnloadWhole extends AppCompatActivity {
    private Context mcontext;
    private TextView flight, source, etd, diff, seat,
            bagCount, unload, total, detect;
    private Button goBelt, goHand;
    /**
     * Holds the polling timer; clear in onPause disposes it but leaves the container usable, so a
     * later add still works.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * A null or disposed value is the signal that pollingFunction may start a new timer.
     */
    private Disposable disposable1 = null;
    private String r_flight, r_flightDate;
    /**
     * Overwritten by the zip function with each combined result; that function runs on an IO
     * thread, not the main thread.
     */
    private PageData r_pageData = new PageData();

    //userName获取
    private String com_staff = UserRepository.getInstance().getUserName();

    /**
     * Static, so the last flight map opened here outlives this activity and is reachable from
     * other classes; each onCreate that has extras replaces it.
     */
    public static Map<String, String> data = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_unload_whole);
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            List<Map<String, String>> lists = new ArrayList<>();
            // Expects the list stored under detail by ApronUnloadTasklist, with the flight map as
            // element 0.
            lists = (List<Map<String, String>>) b.getSerializable("detail");
            // 取出传入的航班信息
            r_flight = lists.get(0).get("flight");
            r_flightDate = lists.get(0).get("flightDate");

            data = lists.get(0);
        }
        MyProgressBar.getInstance().init(this,
                (FrameLayout) findViewById(android.R.id.content));
        //实例化这个变量
        this.initView();

        mcontext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; because onPause disposes the timer, this restarts polling when the
        // screen returns, while the guard in pollingFunction stops a second timer if one is still
        // live.
        this.pollingFunction(true, r_flight, r_flightDate);
    }

    @Override
    protected void onPause() {
        //手机息屏的情况或者页面退出的情况（pause且onCreate销毁的情况）
        if (!mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();
        super.onPause();
    }

    public void initView() {
        //获取文本框实例，之后write向接口请求的数据
        flight = findViewById(R.id.flight);
        source = findViewById(R.id.source);
        etd = findViewById(R.id.etd);
        diff = findViewById(R.id.diff);
        seat = findViewById(R.id.seat);
        bagCount = findViewById(R.id.bagCount);
        total = findViewById(R.id.total);
        unload = findViewById(R.id.unload);
        detect = findViewById(R.id.detect);

        goBelt = findViewById(R.id.goBelt);
        goHand = findViewById(R.id.goHand);
    }

    private void actionBarBack() {
        // 结束当前的activity
        this.finish();
    }

    /**
     * isPolling decides whether a timer is created at all and is also passed on to the error
     * toast.
     */
    private void pollingFunction(Boolean isPolling, String flight, String flightDate) {
        //轮询函数表示根据标志位是否轮询，也可以收到影响的toast
        if (isPolling) {
            //没有正在进行的轮询时才启动
            if (disposable1 == null || disposable1.isDisposed()) {
                // interval emits only after its first period, so this direct call loads data at
                // once: fetches happen at 0 s, 20 s, 40 s and so on after start.
                this.setListData(isPolling, flight, flightDate);
                disposable1 = Observable.interval(
                        20, TimeUnit.SECONDS,
                        AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        setListData(isPolling, flight, flightDate); // Call the polling task
                    }
                });
                mCompositeDisposable.add(disposable1);
            }
        } else {
            // Without polling the data is fetched once.
            setListData(isPolling, flight, flightDate);
        }

    }

    private void setListData(Boolean isPolling, String flightNo, String flightDate) {
        //界面需要的数据为航班号、来自、预达时间、偏差、廊桥、总数、装箱数、总装数、已检数
        Http_BaseFunction api = new MyRetrofitUtils().GetRetrofitBaseFunction()
                .create(Http_BaseFunction.class);

        HashMap<String, String> sendData = new HashMap<>();
        sendData.put("flight", flightNo);
        sendData.put("flightDate", flightDate);
        sendData.put("flio", "A");
        // Each request subscribes on IO, so zip runs the two requests at the same time rather than
        // one after the other.
        Observable<List<FlightModel>> flightModel = api.GetFlight(sendData).subscribeOn(Schedulers.io());


        HashMap<String, String> sendData1 = new HashMap<>();
        sendData1.put("flight", flightNo);
        sendData1.put("flightDate", flightDate);
        Observable<FlightArrivalBagCountStatisticsModel> flightBox = api.GetOneArrivalFlightBagCountStatistics(sendData1)
                .subscribeOn(Schedulers.io());

        // zip pairs the first emission of each request; if either fails the combined stream fails,
        // and retryWhen then resubscribes to both.
        Observable<PageData> dataObservable = Observable.zip(flightModel, flightBox,
                new BiFunction<List<FlightModel>, FlightArrivalBagCountStatisticsModel, PageData>() {
                    @Override
                    public PageData apply(@NonNull List<FlightModel> flightModels, FlightArrivalBagCountStatisticsModel flightBox) throws Exception {
                        PageData result = new PageData();
                        if (flightModels.size() >= 1) {
                            // With several matches the last list element is shown; with none,
                            // these fields stay null and show as empty text.
                            result.flight = flightModels.get(flightModels.size() - 1).getFlight();
                            result.source = flightModels.get(flightModels.size() - 1).getArrivalFrom();
                            result.etd = StringHelper.getTimeString(flightModels.get(flightModels.size() - 1).getFlightPlanTime(), "HH:mm");
                            result.flightPlanTime = flightModels.get(flightModels.size() - 1).getFlightPlanTime();
                            result.seat = StringHelper.getStringArrLast(flightModels.get(flightModels.size() - 1).getStand());
                        }

                        // The counts are always filled from the statistics response, even when no
                        // flight matched.
                        result.bagCount = Integer.toString(flightBox.getAircraftUnloadBoxCount());
                        result.unload = Integer.toString(flightBox.getAircraftUnloadBagCount());
                        result.total = Integer.toString(flightBox.getBagCount());
                        result.detect = Integer.toString(flightBox.getBeltScanCount());
                        r_pageData = result;

                        return result;
                    }
                });
        dataObservable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageData>() {
                    @Override
                    public void accept(PageData pageData) throws Exception {
                        //在这里对pagedata进行操作
                        flight.setText(pageData.flight == null ? "" : pageData.flight);
                        source.setText(pageData.source == null ? "" : pageData.source);
                        etd.setText(pageData.etd == null ? "" : pageData.etd);
                        // Text and colour both come from Calculation.calDateDifferent of the plan
                        // time against now: green when isPositive is true, red when false, black
                        // when there is no plan time.
                        diff.setText(pageData.flightPlanTime == null ? "" :
                                Calculation.calDateDifferent(pageData.flightPlanTime, Calculation.getNowTime()).diff);
                        diff.setTextColor(
                                pageData.flightPlanTime == null ? getResources().getColor(R.color.black) :
                                        (Calculation.calDateDifferent(pageData.flightPlanTime, Calculation.getNowTime()).isPositive ?
                                                getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red))
                        );
                        seat.setText(pageData.seat == null ? "" : pageData.seat);
                        bagCount.setText(pageData.bagCount == null ? "" : pageData.bagCount);
                        unload.setText(pageData.unload == null ? "" : pageData.unload);
                        total.setText(pageData.total == null ? "" : pageData.total);
                        detect.setText(pageData.detect == null ? "" : pageData.detect);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Reached only after retryWhen stops retrying; isPolling is forwarded to
                        // the toast helper along with the error.
                        MyThrowableFunction.wordsPollingToast(mcontext, throwable, isPolling);
                    }
                });
    }

    public void updateCommentMsg(View view) {
        //启动一个新的activity
        Intent it = new Intent(ApronUnloadWhole.this, ApronUpdateFlightMsg.class);
        // The update screen gets the flight and date as two string extras, not as the detail list.
        it.putExtra("flight", r_flight);
        it.putExtra("flightDate", r_flightDate);
        startActivity(it);
    }

    public void finishUnload(View view) {
        //结束卸机
        if (view != null) {
            // The progress bar is shown before the check below, so the invalid-flight branch must
            // hide it again.
            MyProgressBar.getInstance().showProgressBar(view, true);
        }

        Http_AircraftUnload api = new MyRetrofitUtils().GetRetrofitAircraftUnload()
                .create(Http_AircraftUnload.class);

        // Both values are still null when onCreate received no extras.
        if (r_flight == null || r_flightDate == null) {
            Toast.makeText(ApronUnloadWhole.this, "航班信息有误，无法结束！", Toast.LENGTH_LONG).show();
            if (view != null) {
                MyProgressBar.getInstance().showProgressBar(view, false);
            }
        } else {
            // The request carries the user name captured in com_staff when the activity was
            // constructed.
            api.AircraftUnloadComplete(new AircraftUnloadCompleteRequestModel(this.r_flight, this.r_flightDate, this.com_staff))
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(@NonNull ResponseBody responseBody) {
                            // On success both buttons are hidden, which removes this page's entry
                            // points to the belt and hand screens.
                            if (goBelt.getVisibility() != View.GONE) {
                                goBelt.setVisibility(View.GONE);
                            }
                            if (goHand.getVisibility() != View.GONE) {
                                goHand.setVisibility(View.GONE);
                            }
                            // The flight number comes from the TextView, so it is the last polled
                            // value, or empty if no poll has filled it yet.
                            Toast.makeText(ApronUnloadWhole.this, "成功结束 " + flight.getText().toString() + " 卸机", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            // Calling onComplete hides the progress bar on failure as well.
                            this.onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (view != null) {
                                MyProgressBar.getInstance().showProgressBar(view, false);
                            }
                        }
                    });
        }
    }

    public void loadWithBelt(View view) {
        //跳转到皮带卸机页面
        Intent it = new Intent(ApronUnloadWhole.this, ApronUnloadByBelt.class);
        // This Intent carries no extras.
        startActivity(it);
    }

    public void loadByHand(View view) {
        Intent it = new Intent(ApronUnloadWhole.this, ApronUnloadByHand.class);
        startActivity(it);
    }

    /**
     * Holds one refresh's data; each field is a display-ready string or null, and null is shown as
     * empty text, while flightPlanTime stays raw for the deviation calculation.
     */
    private class PageData {
        private String flight, source, etd, flightPlanTime, seat,
                bagCount, unload, total, detect;

        @Override
        public String toString() {
            return "PageData{" +
                    "flight='" + flight + '\'' +
                    ", source='" + source + '\'' +
                    ", etd='" + etd + '\'' +
                    ", flightPlanTime='" + flightPlanTime + '\'' +
                    ", seat='" + seat + '\'' +
                    ", bagCount='" + bagCount + '\'' +
                    ", unload='" + unload + '\'' +
                    ", total='" + total + '\'' +
                    ", detect='" + detect + '\'' +
                    '}';
        }
    }
}
