/*
 * Shows a live loading dashboard for one departing flight and lets staff open the related baggage
 * lists or end the loading. The flight and date come from the first map of a serialized list in
 * the launching intent and are kept in the static data map. onResume starts polling: setPageData
 * runs at once and then every 20 seconds, zipping three server calls into a PageData that fills
 * the text views and is also stored in r_pageData. Click listeners open other screens, passing
 * either the intent values from data or the server values from r_pageData. onPause clears the
 * composite disposable, which stops polling until the next onResume restarts it.
 */
package com.example.wholeprocess.apronLoad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.additionalBag.AdditionalBagList;
import com.example.wholeprocess.apronLoadUnload.ApronUpdateFlightMsg;
import com.example.wholeprocess.baggageList.BaggageGeneralList;
import com.example.wholeprocess.baggageList.BaggageList;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AircraftLoadTaskDataGroupByFlightModel;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.CompleteAircraftLoadModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.WrongBagModel;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.loadCar.LoadCarWrongBagList;
import com.example.wholeprocess.net.Http_AircraftLoad;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.readystatesoftware.viewbadger.BadgeView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function3;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * Lifecycle order matters here: onCreate binds the views through initView before onResume touches
 * the buttons and starts the fetches that write into those views.
 */
public class ApronLoadWhole extends AppCompatActivity {

    /**
     * All are bound in initView; setPageData rewrites their text on each poll, and the underlined
     * ones open baggage lists when tapped.
     */
    private TextView flight,destination,etd,seat,loadCar,departTime,total,loadPlane,detectDoor,error,wrongLoadCar,extra,markCount,important,diff;
    private Button finishLoad,goBelt,goHand;

    /**
     * Static, so it outlives this activity and is shared by every instance; onResume and several
     * listeners call toString on its flight and flightDate entries, so both keys must be present
     * and non-null.
     */
    public static Map<String,Object> data=new HashMap<>();
    /**
     * loadReady gates ErrorListener and ends the retry chain in checkIfLoadReady; finishedLoad,
     * when true, also stops that retry.
     */
    private Boolean finishedLoad=false,loadReady=false;
    private Context mcontext;
    /**
     * Read once when the activity object is built and sent as the staff value of the completion
     * request in finishLoading.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    /**
     * Holds the polling subscription; onPause calls clear, which disposes its members but leaves
     * the container usable for the next add.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Polling timer; pollingFunction treats it as running while it is non-null and not disposed,
     * so a repeated onResume does not start a second timer.
     */
    private Disposable disposable1=null;

    /**
     * Latest combined result, replaced inside the zip function on an io thread; it starts empty
     * with all fields null, so listeners that read it before the first fetch pass null extras.
     */
    private PageData r_pageData=new PageData();
    /**
     * Created the first time the deleted-bag count is positive and reused afterwards, so only one
     * badge is attached to the deleteBadger view.
     */
    private BadgeView badger1=null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_load_whole);
        mcontext=this;
        // Binds the progress bar helper to the root content frame, so finishLoading can show it
        // over this screen.
        MyProgressBar.getInstance().init(this,(FrameLayout)findViewById(android.R.id.content));
        List<Map<String,Object>>hs1=new ArrayList<>();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            // Only the first map of the detail list is used; the list must hold at least one
            // entry.
            hs1=(List<Map<String,Object>>)bundle.getSerializable("detail");
            data=hs1.get(0);
        }else{
            // Without extras, empty strings are stored so the later toString calls do not hit
            // null; polling then queries with empty flight and date values.
            Map<String,Object> m1=new HashMap<>();
            m1.put("flight","");
            m1.put("flightDate","");
            data = m1;
        }
        initView(data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Boolean polling=true;
        // A true flag means repeated fetches plus polling-style error toasts; flight and date are
        // read from the static map.
        pollingFunction(polling,data.get("flight").toString(),data.get("flightDate").toString());
        visibleAll();
        // Set directly, so every resume shows the action buttons and enables ErrorListener without
        // waiting for a task check.
        loadReady=true;
    }

    @Override
    protected void onPause() {
        // clear is used rather than dispose, so the container stays usable; clearing disposes the
        // timer, disposable1.isDisposed() becomes true, and the next onResume can restart polling.
        if(!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    /**
     * Binds every view and attaches the click listeners; it has to run before onResume, because
     * visibleAll and the setPageData callback dereference these fields.
     */
    public void initView(Map<String,Object>data1){
        flight=findViewById(R.id.flight);
        destination=findViewById(R.id.destination);
        etd=findViewById(R.id.etd);diff=findViewById(R.id.diff);
        seat=findViewById(R.id.seat);total=findViewById(R.id.total);loadCar=findViewById(R.id.loadCar);
        loadCar.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        LoadCarListener loadCarListener=new LoadCarListener();
        loadCar.setOnClickListener(loadCarListener);
        departTime=findViewById(R.id.departTime);
        loadPlane=findViewById(R.id.loadPlane);
        loadPlane.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        LoadPlaneListener loadPlaneListener=new LoadPlaneListener();
        loadPlane.setOnClickListener(loadPlaneListener);
        error=findViewById(R.id.error);
        error.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        wrongLoadCar=findViewById(R.id.wrongLoadCar);
        wrongLoadCar.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        WrongLoadCarListener wrongLoadCarListener=new WrongLoadCarListener();
        wrongLoadCar.setOnClickListener(wrongLoadCarListener);
        extra=findViewById(R.id.extra);
        extra.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        markCount=findViewById(R.id.markCount);
        markCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        important=findViewById(R.id.important);
        important.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        detectDoor=findViewById(R.id.detectDoor);
        finishLoad=findViewById(R.id.finishLoad);
        goBelt=findViewById(R.id.goBelt);
        goHand=findViewById(R.id.goHand);
        ErrorListener errorListener=new ErrorListener();
        error.setOnClickListener(errorListener);
        ExtraListener extraListener=new ExtraListener();
        extra.setOnClickListener(extraListener);
        MarkCountListener markCountListener=new MarkCountListener();
        markCount.setOnClickListener(markCountListener);
        ImportantListener importantListener=new ImportantListener();
        important.setOnClickListener(importantListener);
    }

    private void actionBarBack(){
        finish();
    }

    //检测分拣装机之前的前置任务是否全部完成？若完成则激活ui
    private void checkIfLoadReady(String r_flight, String r_flightDate){
        // Once readiness is known the method returns at once, which also ends the 2-second retry
        // chain below.
        if(loadReady){
            return;
        }
        Retrofit aircraftLoadRetrofit =new MyRetrofitUtils().GetRetrofitAircraftLoad();
        Http_AircraftLoad aircraftLoadHttp = aircraftLoadRetrofit.create(Http_AircraftLoad.class);
        //创建参数Map
        HashMap<String,String> params = new HashMap<>();
        params.put("flight",r_flight);
        params.put("flightDate",r_flightDate);
        params.put("status","");
        // retryWhen hands failures to RetryWithDelay, which decides whether to resubscribe before
        // onError is reached.
        Observable<List<AircraftLoadTaskDataGroupByFlightModel>> aircraftLoadTaskModelObservable = aircraftLoadHttp.GetAircraftLoadTaskByFlight(params)
                .retryWhen(new RetryWithDelay());
        aircraftLoadTaskModelObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<AircraftLoadTaskDataGroupByFlightModel>>() {
                    @Override
                    public void onNext(List<AircraftLoadTaskDataGroupByFlightModel> aircraftLoadTaskDataGroups) {
                        // Example: one group holding three tasks shows the buttons; zero groups,
                        // two groups, or one group with no tasks hide them and leave loadReady
                        // false.
                        if(aircraftLoadTaskDataGroups.size()==1){
                            if(aircraftLoadTaskDataGroups.get(0).getTaskData().size()>0){
                                //激活ui
                                visibleAll();
                                loadReady=true;
                            }else{
                                //等待ui
                                goneAll();
                                loadReady=false;
                            }
                        }else{
                            //等待ui
                            goneAll();
                            loadReady=false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        //等待ui
                        goneAll();
                        loadReady=false;
                        // RxJava delivers at most one terminal event, so onError calls onComplete
                        // by hand to make sure the retry scheduling still runs after a failure.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        //若是没有拿到数据则2s重连一次
                        if(!loadReady){
                            // Each pass that is still not ready schedules one more check 2000 ms
                            // later, re-reading flight and date from the static map; the chain
                            // stops when loadReady turns true or finishedLoad is true.
                            if(!finishedLoad){
                                // The no-argument Handler binds to the current thread's looper,
                                // which is the main thread here because of observeOn.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        checkIfLoadReady(data.get("flight").toString(),data.get("flightDate").toString());
                                    }
                                }, 2000);
                            }
                        }
                    }
                });
    }

    /**
     * Opens the car-loading wrong-bag list for the whole flight with clicks disabled, passing the
     * intent's flight and date from the static map.
     */
    private class WrongLoadCarListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(ApronLoadWhole.this, LoadCarWrongBagList.class);
            intent.putExtra("flight",data.get("flight").toString());
            intent.putExtra("flightDate",data.get("flightDate").toString());
            intent.putExtra("bagType","装车错装");
            intent.putExtra("range","flight");
            intent.putExtra("clickable",false);
            startActivity(intent);
        }
    }

    /**
     * Opens BaggageList filtered by a bagType label; LoadPlaneListener below differs only in that
     * label.
     */
    private class LoadCarListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(ApronLoadWhole.this, BaggageList.class);
            intent.putExtra("flight",data.get("flight").toString());
            intent.putExtra("flightDate",data.get("flightDate").toString());
            intent.putExtra("bagType","已装车");
            startActivity(intent);
        }
    }

    private class LoadPlaneListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(ApronLoadWhole.this, BaggageList.class);
            intent.putExtra("flight",data.get("flight").toString());
            intent.putExtra("flightDate",data.get("flightDate").toString());
            intent.putExtra("bagType","已装机");
            startActivity(intent);
        }
    }

    /*自动定时查询数据 一键查询若是自动定时查询成功或者失败，直接跳转到list显示数据
    */
    private void pollingFunction(Boolean isPolling, String flight, String flightDate){
        if(isPolling){
            // Prevents stacked timers when onResume runs again while a timer is still alive.
            if(disposable1==null || disposable1.isDisposed()){
                setPageData(isPolling, flight, flightDate);
                disposable1 = Observable.interval(20,TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setPageData(isPolling, flight, flightDate);
                            }
                        });
                // Registering the timer in the composite lets onPause stop it.
                mCompositeDisposable.add(disposable1);
            }
        }else{
            setPageData(isPolling, flight, flightDate);
        }
    }

    /**
     * Reached only from the deleted-bag badge, which appears after a fetch has set r_pageData, so
     * the extras come from that result.
     */
    private void goJumpDeletedList(){
        Intent intent = new Intent(ApronLoadWhole.this, BaggageGeneralList.class);
        intent.putExtra("flight", r_pageData.flight);
        intent.putExtra("flightDate", r_pageData.flightPlanTime);
        intent.putExtra("bagType", BaggageGeneralList.GeneralType.Deleted.name());
        startActivity(intent);
    }


    /**
     * Does nothing until loadReady is true, and passes no flight extras.
     */
    class ErrorListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(loadReady){
                Intent intent = new Intent(ApronLoadWhole.this, ApronLoadErrorlist.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Reads r_pageData, so the flightDate extra is the server's plan time string rather than the
     * intent date, and both extras are null before the first fetch finishes.
     */
    class ExtraListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(ApronLoadWhole.this, AdditionalBagList.class);
            intent.putExtra("flight",r_pageData.flight);
            intent.putExtra("flightDate",r_pageData.flightPlanTime);
            startActivity(intent);
        }
    }

    /**
     * Same source as ExtraListener; the mode is passed as the enum constant's name.
     */
    class MarkCountListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(ApronLoadWhole.this, BaggageGeneralList.class);
            intent.putExtra("flight",r_pageData.flight);
            intent.putExtra("flightDate",r_pageData.flightPlanTime);
            intent.putExtra("bagType", BaggageGeneralList.GeneralType.Mark.name());
            startActivity(intent);
        }
    }

    /**
     * Same as MarkCountListener but in Important mode.
     */
    class ImportantListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(ApronLoadWhole.this, BaggageGeneralList.class);
            intent.putExtra("flight",r_pageData.flight);
            intent.putExtra("flightDate",r_pageData.flightPlanTime);
            intent.putExtra("bagType", BaggageGeneralList.GeneralType.Important.name());
            startActivity(intent);
        }
    }

    //修改备注信息
    public void updateCommentMsg(View v) {
        Intent intent = new Intent(ApronLoadWhole.this, ApronUpdateFlightMsg.class);
        intent.putExtra("flight",r_pageData.flight);
        intent.putExtra("flightDate",r_pageData.flightPlanTime);
        startActivity(intent);
    }

    //加载飞机
    public void loadWithBelt(View v) {
        Intent intent=new Intent(ApronLoadWhole.this,ApronLoadByBelt.class);
        startActivity(intent);
    }

    //结束装机
    public void finishLoading(View v) {
        if(v!=null){
            MyProgressBar.getInstance().showProgressBar(v,true);
        }
        Retrofit retrofitAircraftLoad=new MyRetrofitUtils().GetRetrofitAircraftLoad();
        Http_AircraftLoad httpAircraftLoad=retrofitAircraftLoad.create(Http_AircraftLoad.class);
        // Both values come from r_pageData, so this needs an earlier fetch that returned at least
        // one flight; otherwise only the error toast is shown.
        if(r_pageData.flightPlanTime!=null && r_pageData.flight!=null){
            // The plan time is cut to a yyyy-MM-dd date string for the request.
            CompleteAircraftLoadModel completeAircraftLoadModel=new CompleteAircraftLoadModel(r_pageData.flight,
                    StringHelper.getTimeString(r_pageData.flightPlanTime,"yyyy-MM-dd"),com_staff);
            Observable<ResponseBody> responseBodyObservable=httpAircraftLoad.CompleteAircraftLoad(completeAircraftLoadModel)
                    .retryWhen(new RetryWithDelay());
            responseBodyObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // Reads the flight TextView, that is, the flight number most recently
                            // displayed.
                            Toast.makeText(ApronLoadWhole.this,"成功结束 "+flight.getText().toString()+" 装机",Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext,e);
                            // No onComplete follows onError in RxJava, so it is called here to
                            // hide the progress bar on failure too.
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if(v!=null){
                                MyProgressBar.getInstance().showProgressBar(v,false);
                            }
                        }
                    });
        }else{
            Toast.makeText(ApronLoadWhole.this,"航班信息有误，无法结束！",Toast.LENGTH_LONG).show();
            if(v!=null){
                MyProgressBar.getInstance().showProgressBar(v,false);
            }
        }
    }

    public void loadByHand(View v) {
        Intent intent=new Intent(ApronLoadWhole.this,ApronLoadByHand.class);
        startActivity(intent);
    }

    /**
     * Hides the three action buttons, checking each one first so a view that is already gone is
     * not set again.
     */
    private void goneAll(){
        if(finishLoad.getVisibility()!=View.GONE){
            finishLoad.setVisibility(View.GONE);
        }
        if(goBelt.getVisibility()!=View.GONE){
            goBelt.setVisibility(View.GONE);
        }
        if(goHand.getVisibility()!=View.GONE){
            goHand.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of goneAll; shows the three action buttons, setting each one only if it is not
     * already visible.
     */
    private void visibleAll(){
        if(finishLoad.getVisibility()!=View.VISIBLE){
            finishLoad.setVisibility(View.VISIBLE);
        }
        if(goBelt.getVisibility()!=View.VISIBLE){
            goBelt.setVisibility(View.VISIBLE);
        }
        if(goHand.getVisibility()!=View.VISIBLE){
            goHand.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs three base-function requests in parallel on io threads and zips their results into one
     * PageData; zip waits for all three, so one slow call delays the whole update.
     */
    private void setPageData(Boolean isPolling,String flight,String flightDate){
        Retrofit retrofitBaseFun=new MyRetrofitUtils().GetRetrofitBaseFunction();
        Http_BaseFunction httpBaseFunction=retrofitBaseFun.create(Http_BaseFunction.class);
        HashMap<String,String> params1 = new HashMap<>();
        params1.put("flight",flight);
        params1.put("flightDate",flightDate);
        params1.put("flio","D");
        Observable<List<FlightModel>> flightModelObservable = httpBaseFunction.GetFlight(params1)
                .subscribeOn(Schedulers.io());
        HashMap<String,String> params2 = new HashMap<>();
        params2.put("flight",flight);
        params2.put("flightDate",flightDate);
        Observable<FlightDepartBagCountStatisticsModel> flightDepartBagCountStatisticsModelObservable
                = httpBaseFunction.GetDepartFlightBagCountStatistics(params2)
                .subscribeOn(Schedulers.io());
        HashMap<String,String> params3 = new HashMap<>();
        params3.put("flight",flight);
        params3.put("flightDate",flightDate);
        Observable<ResponseBody> responseBodyObservable = httpBaseFunction.GetWrongBagList(params3)
                .subscribeOn(Schedulers.io());
        // retryWhen sits after zip, so a failure in any request or in the combine step
        // resubscribes all three calls together.
        Observable<PageData> pageDataObservable=Observable.zip(
                flightModelObservable, flightDepartBagCountStatisticsModelObservable, responseBodyObservable,
                new Function3<List<FlightModel>, FlightDepartBagCountStatisticsModel, ResponseBody, PageData>() {
                    @Override
                    public PageData apply(List<FlightModel> flightModels, FlightDepartBagCountStatisticsModel departBagCountStatisticsModel, ResponseBody responseBody) throws Exception {
                        PageData pageData = new PageData();
                        // With an empty list the flight fields stay null and show as empty text;
                        // with several entries the last one wins.
                        if (flightModels.size() >= 1) {
                            //更新page显示的数据
                            pageData.flight = flightModels.get(flightModels.size() - 1).getFlight();
                            pageData.destination = flightModels.get(flightModels.size() - 1).getDest();
                            pageData.etd = StringHelper.getTimeString(flightModels.get(flightModels.size() - 1).getFlightPlanTime(), "HH:mm");
                            pageData.flightPlanTime = flightModels.get(flightModels.size() - 1).getFlightPlanTime();
                            pageData.seat = StringHelper.getStringArrLast(flightModels.get(flightModels.size() - 1).getStand());
                        }
                        pageData.total = Integer.toString(departBagCountStatisticsModel.getBagCount());
                        pageData.loadCar = Integer.toString(departBagCountStatisticsModel.getReconfirmCountWithAll());
                        // Only the first transit time is shown, formatted as HH:mm; a null or
                        // empty list gives an empty string.
                        pageData.departTime = (departBagCountStatisticsModel.getTransitTime() != null && departBagCountStatisticsModel.getTransitTime().size() > 0)
                                ? StringHelper.getTimeString(departBagCountStatisticsModel.getTransitTime().get(0), "HH:mm") : "";
                        pageData.loadPlane = Integer.toString(departBagCountStatisticsModel.getAircraftLoadCount());
                        pageData.detectDoor = Integer.toString(departBagCountStatisticsModel.getBeltScanCount());
                        pageData.deleteBagCount=departBagCountStatisticsModel.getDeleteBagCount();
                        pageData.extra = Integer.toString(departBagCountStatisticsModel.getExtraCount());
                        pageData.markCount = Integer.toString(departBagCountStatisticsModel.getBagMarkCount());
                        pageData.important = Integer.toString(departBagCountStatisticsModel.getImportantPassengerCount());
                        // The wrong-bag answer is parsed from the raw body; error is the size of
                        // the aircraft-load wrong-bag code list and wrongLoadCar the size of the
                        // reconfirm list, so lists of 2 and 0 codes show 2 and 0.
                        WrongBagModel wrongBagModel = JSONTOBean
                                .getInstance()
                                .JSONTOBean(responseBody, WrongBagModel.class);
                        pageData.error = Integer.toString(wrongBagModel.getAircraftLoadWrongBagData().getBagCodeList().size());
                        pageData.wrongLoadCar = Integer.toString(wrongBagModel.getReconfirmWrongBagData().getBagCodeList().size());
                        // Assigned on the worker thread before the UI callback runs, so listeners
                        // can see the new values slightly before the views change.
                        r_pageData=pageData;
                        return pageData;
                    }
                }).retryWhen(new RetryWithDelay());



        pageDataObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageData>() {
                    @Override
                    public void accept(PageData pageData) throws Exception {
                        // A positive deleted-bag count shows the badge over deleteBadger; zero or
                        // less hides both the badge and its host view.
                        if(pageData.deleteBagCount>0){
                            TextView t1=findViewById(R.id.deleteBadger);
                            if(t1.getVisibility()!=View.VISIBLE){
                                t1.setVisibility(View.VISIBLE);
                            }
                            if(badger1==null){
                                // The badge is attached once; later polls only update its text and
                                // style.
                                badger1=new BadgeView(mcontext,t1);
                            }
                            badger1.setText(Integer.toString(pageData.deleteBagCount));
                            badger1.setTextColor(Color.WHITE);
                            badger1.setBadgeBackgroundColor(
                                getColor(R.color.error_red));
                            badger1.setPadding(20,0,20,0);
                            badger1.setY(-10);
                            badger1.show();
                            // The click listener is replaced on every poll with one that opens the
                            // deleted-bag list.
                            badger1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goJumpDeletedList();
                                }
                            });
                        }else{
                            if(badger1!=null){
                                badger1.hide();
                            }
                            TextView t1=findViewById(R.id.deleteBadger);
                            if(t1.getVisibility()!=View.GONE){
                                t1.setVisibility(View.GONE);
                            }
                        }
                        // Qualified with ApronLoadWhole.this because the flight parameter of
                        // setPageData hides the TextView field.
                        ApronLoadWhole.this.flight.setText(pageData.flight==null?"":pageData.flight);
                        destination.setText(pageData.destination==null?"":pageData.destination);
                        etd.setText(pageData.etd==null?"":pageData.etd);
                        // Both the text and the color call calDateDifferent against the current
                        // time: green when isPositive, red otherwise, and black with empty text
                        // when there is no plan time.
                        diff.setText(pageData.flightPlanTime==null?"":
                                Calculation.calDateDifferent(
                                        pageData.flightPlanTime,
                                        Calculation.getNowTime())
                                        .diff);
                        diff.setTextColor(pageData.flightPlanTime==null?getResources().getColor(R.color.black):
                                Calculation.calDateDifferent(pageData.flightPlanTime,Calculation.getNowTime()).isPositive?
                                        getResources().getColor(R.color.correct_green):
                                        getResources().getColor(R.color.error_red));
                        seat.setText(pageData.seat==null?"":pageData.seat);
                        total.setText(pageData.total==null?"":pageData.total);
                        loadCar.setText(pageData.loadCar==null?"":pageData.loadCar);
                        departTime.setText(pageData.departTime==null?"":pageData.departTime);
                        loadPlane.setText(pageData.loadPlane==null?"":pageData.loadPlane);
                        detectDoor.setText(pageData.detectDoor==null?"":pageData.detectDoor);
                        error.setText(pageData.error==null?"":pageData.error);
                        wrongLoadCar.setText(pageData.wrongLoadCar==null?"":pageData.wrongLoadCar);
                        extra.setText(pageData.extra==null?"":pageData.extra);
                        markCount.setText(pageData.markCount==null?"":pageData.markCount);
                        important.setText(pageData.important==null?"":pageData.important);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Reached once retryWhen stops retrying; isPolling lets the toast helper
                        // handle poll failures apart from one-off fetches.
                        MyThrowableFunction.wordsPollingToast(mcontext,throwable,isPolling);
                    }
                });
    }

    //值为空的请注意取空
    private class PageData{
        private String flight;
        private String destination;
        private String etd;
        private String flightPlanTime;
        private String seat;
        private String total;
        private String loadCar;
        private String departTime;
        private String loadPlane;
        private String detectDoor;
        private Integer deleteBagCount;
        private String error;
        private String wrongLoadCar;
        private String extra;
        private String markCount;
        private String important;
    }

}
