/*
 * Shows the departure detail and photos of one bag, picked by the bag code and flight date in the
 * first map of the launching intent's "detail" list, and lets the user send a match request for
 * it. onResume calls setBaggageDataDepart and setBaggagePicture, which fetch through Retrofit and
 * RxJava and fill the views on the main thread; a successful goSubmit calls both again. The flight
 * plan time kept in r_fsdtd drives up to three 5-second timers held in mCompositeDisposable, which
 * is cleared at the start of each detail load and in onPause. Photos are downloaded by file id on
 * worker threads through Glide and handed to the grid through mHandler, and picIndex makes workers
 * from an older load drop their results.
 */
package com.example.wholeprocess.unlicensedBag.markThings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.baggageList.BaggageBhsDetail;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagNodeDetailMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagPicMsgModel;
import com.example.wholeprocess.beanHttp.beanLossTag.MatchLossTagBagRequestModel;
import com.example.wholeprocess.beanHttp.beanNodeView.NodeListItem;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_LossTag;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.BagNodeAnalysis;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.AlreadyListView;
import com.example.wholeprocess.widget.MyBaseAdapter;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.ScreenUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class UnlicensedBagAirMatchBag extends AppCompatActivity {
    /**
     * Read once, when the activity object is built, and sent as the staff field of the match
     * request in goSubmit.
     */
    private String com_staff= UserRepository.getInstance().getUserName();
    /**
     * Plan time from the latest detail response, read by the timers on every tick; the empty
     * string means no plan time, and each timer body does nothing while it is empty.
     */
    private String r_fsdtd="";
    /**
     * r_flightDate and r_baggage are set in onCreate from the intent extras and stay "" when there
     * are none; the detail, picture and match requests and the BHS jump all send them.
     */
    private String r_flightDate="";
    private String r_baggage="";
    private Context mcontext;
    private AlreadyListView nodeListView;
    /**
     * Bound to nodeListView once in initThisView; setBaggageDataDepart empties it and refills it
     * on every detail response.
     */
    private MyBaseAdapter adapter =new MyBaseAdapter(this);
    private Button matching;
    private TextView bag;
    private TextView board;
    private TextView boardNo;
    private LinearLayout visibleA;
    private TextView visibleD;
    private TextView diff;
    private TextView RF;
    private TextView weight;
    private TextView time;
    private TextView etd;
    private TextView flight;
    private TextView seat;
    private TextView port;
    private TextView position;
    private TextView status;
    private TextView sort;
    private TextView type;
    private LinearLayout warning;
    private LinearLayout isNotTodayWarning;
    private TextView warningMinutes;
    private LinearLayout deletedWarning;

    /**
     * Holds only the three timers, never the HTTP subscriptions; clear() disposes whatever it
     * holds but leaves the container usable, so later loads can add new timers to it.
     */
    private CompositeDisposable mCompositeDisposable=new CompositeDisposable();
    /**
     * disposable1 runs the not-today check, disposable2 the departure warning and disposable3 the
     * countdown; each is created only while null or disposed, so repeated loads do not stack
     * timers.
     */
    private Disposable disposable1=null;
    private Disposable disposable2=null;
    private Disposable disposable3=null;

    private RecyclerView recycler_picture;
    /**
     * Backing list of the photo grid; it is changed only on the main thread, either in mHandler or
     * in the picture request callbacks.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private TwoWayGridImageAdapter gridImageAdapter;
    // 接受子线程message
    private int picIndex=0;
    private final int MSG_PICTURE_REFRESH_START=5;
    private final int MSG_PICTURE_REFRESH=6;
    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity, the main
     * thread, which lets handleMessage touch the adapter; START empties the list and each REFRESH
     * appends one photo and redraws the grid.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_PICTURE_REFRESH_START:
                    selectList.clear();
                    break;
                case MSG_PICTURE_REFRESH:
                    LocalMedia localMedia=(LocalMedia) msg.obj;
                    selectList.add(localMedia);
                    // The same field list is passed on every message, so the grid always shows
                    // everything added since the last START.
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlicensed_bag_air_match_bag);
        mcontext=this;
        // Attaches the word-progress overlay to the activity's root content frame.
        MyProgressBarWithWords.getInstance().init(mcontext,(FrameLayout)findViewById(android.R.id.content));
        // Views and the grid adapter must exist before onResume runs the first load, which writes
        // to them.
        initThisView();
        initPicturePickView();
        Intent intent = getIntent();
        List<Map<String,Object>> detail = new ArrayList<>();
        Bundle bundle =intent.getExtras();
        // Without extras both values stay "", and the requests go out with an empty code and date.
        if(bundle!=null){
            // Only the first map is read; the list must be non-empty and hold String values under
            // "flightDate" and "bagCode", or the cast or get(0) throws.
            List<Map<String,Object>> baggage=(List<Map<String,Object>>)bundle.getSerializable("detail");
            this.r_flightDate=(String)baggage.get(0).get("flightDate");
            this.r_baggage=(String)baggage.get(0).get("bagCode");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; onPause cleared the timers, so this load creates again the ones
        // that still apply.
        setBaggageDataDepart();
        setBaggagePicture();
    }

    @Override
    protected void onPause() {
        // After clear() the container is still not disposed, so this check passes on every pause
        // and the next onResume can add timers again.
        if(!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    private void initThisView(){
        //行李信息
        bag=findViewById(R.id.bag);
        //航班信息
        board=findViewById(R.id.board);
        boardNo=findViewById(R.id.boardNo);
        diff=findViewById(R.id.diff);
        RF=findViewById(R.id.RF);

        etd=findViewById(R.id.etd);
        flight=findViewById(R.id.flight);
        seat=findViewById(R.id.seat);
        type=findViewById(R.id.type);
        time=findViewById(R.id.time);
        port=findViewById(R.id.port);

        visibleD=findViewById(R.id.visibleD);
        visibleA=findViewById(R.id.visibleA);
        //删除提示
        deletedWarning=findViewById(R.id.deletedWarning);
        //其它信息
        weight=findViewById(R.id.weight);
        position=findViewById(R.id.position);
        status =findViewById(R.id.status);
        sort =findViewById(R.id.sort);
        //预警信息
        warning=findViewById(R.id.warning);
        isNotTodayWarning=findViewById(R.id.isNotTodayWarning);
        warningMinutes=findViewById(R.id.warningMinutes);
        //节点列表
        nodeListView=findViewById(R.id.nodeListView);
        // Set once here; later loads only change the adapter's data.
        nodeListView.setAdapter(adapter);

        //按钮
        matching=findViewById(R.id.matching);
    }

    /**
     * Click handler that posts a match request for the current bag; v may be null, in which case
     * no progress bar is shown or hidden.
     */
    public void goSubmit(View v){
        if(v!=null){
            MyProgressBar.getInstance().showProgressBar(v,true);
        }
        Http_LossTag http_lossTag =new MyRetrofitUtils().GetRetrofitLossTag().create(Http_LossTag.class);
        // The barcode joins a prefix, the bag code, the current epoch milliseconds and a 0..10
        // random number, as TP_<bag>_<millis>_<n>, so two submits in the same millisecond can
        // still differ.
        long timeStamp = System.currentTimeMillis();
        int random = random(0,10);
        String barCode="TP_"+r_baggage+"_"+timeStamp+"_"+random;
        // Errors first pass through RetryWithDelay, whose resubscribe policy decides when onError
        // is finally reached.
        http_lossTag.MatchLossTagBag(new MatchLossTagBagRequestModel(barCode,r_baggage,r_flightDate,com_staff,true))
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody value) {
                        // After a success both the detail and the photos are reloaded so the new
                        // state shows.
                        Toast.makeText(mcontext,"标记脱牌成功！",Toast.LENGTH_LONG).show();
                        setBaggageDataDepart();
                        setBaggagePicture();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.objToast(mcontext,e);
                        // RxJava does not call onComplete after onError, so it is called here to
                        // hide the progress bar on the failure path too.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if(v!=null){
                            MyProgressBar.getInstance().showProgressBar(v,false);
                        }
                    }
                });

    }

    public void jumpToBhs(View v){
        //start intent
        Intent i = new Intent(mcontext, BaggageBhsDetail.class);
        i.putExtra("code", r_baggage);
        // The date is sent as yyyy-MM-dd, the same form the detail and picture requests use.
        i.putExtra("flightDate", StringHelper.getTimeString(r_flightDate,"yyyy-MM-dd"));
        startActivity(i);
    }

    /**
     * Fetches the bag's picture records and, when any exist, starts the downloads through
     * getUploadFile; an empty list or an error empties the grid.
     */
    private void setBaggagePicture(){
        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        //键值
        HashMap<String, String> hasMap = new HashMap<>();
        hasMap.put("bagCode", r_baggage);
        hasMap.put("flightDate", StringHelper.getTimeString(r_flightDate,"yyyy-MM-dd"));
        http_baseFunction.GetBagPicMsg(hasMap)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BagPicMsgModel>>() {
                    // Nothing is kept from onSubscribe, so onPause does not cancel this request
                    // and a late reply still updates the grid.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<BagPicMsgModel> value) {
                        // Only the first record is used, since the loop stops at 1: records with
                        // ids A, B and C give fileList "A".
                        if(value!=null&&value.size()>0){
                            String fileList ="";
                            for(int i=0;i<1;i++){
                                if(fileList.equals("")){
                                    fileList=value.get(i).getFileInfo().getFileId();
                                }else{
                                    fileList=fileList+","+value.get(i).getFileInfo().getFileId();
                                }
                            }
                            // The counter is bumped before the downloads start, so every worker
                            // from an earlier load is out of date from here on.
                            picIndex=picIndex+1;
                            getUploadFile(fileList,picIndex);
                        }else{
                            // Already on the main thread, so the grid is emptied directly instead
                            // of through mHandler.
                            selectList.clear();
                            gridImageAdapter.setList(selectList);
                            gridImageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Photos from an earlier load are removed on failure so they are not shown
                        // against this bag.
                        MyThrowableFunction.wordsToast(mcontext,e);
                        selectList.clear();
                        gridImageAdapter.setList(selectList);
                        gridImageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Loads the departure detail and fills three areas in turn: the flight block with its
     * countdown and warnings, the other-message block that chooses the latest position, and the
     * node list.
     */
    private void setBaggageDataDepart(){

        // Disposes all three timers so the null/isDisposed checks below create new ones for the
        // new response.
        if(!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }

        // Switches the shared layout to departure mode: visibleD shown, visibleA hidden, the port
        // row shown and the type label set.
        if(visibleD.getVisibility()!=View.VISIBLE){
            visibleD.setVisibility(View.VISIBLE);
        }
        if(visibleA.getVisibility()!=View.GONE){
            visibleA.setVisibility(View.GONE);
        }
        if(port.getVisibility()!=View.VISIBLE){
            port.setVisibility(View.VISIBLE);
        }
        type.setText("出港");

        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        //键值
        HashMap<String, String> hasMap = new HashMap<>();
        hasMap.put("code", r_baggage);
        hasMap.put("flightDate", StringHelper.getTimeString(r_flightDate,"yyyy-MM-dd"));
        http_baseFunction.GetDepartBagDetailMsg(hasMap)
        .retryWhen(new RetryWithDelay())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<BagNodeDetailMsgModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BagNodeDetailMsgModel result) {
                //结果处理
                etd.setText("");
                bag.setText(result.getBagCode());

                // getFlightMsg() is read without a null check; only a null FlightData takes the
                // else branch, which blanks the flight fields.
                if(result.getFlightMsg().getFlightData()!=null){
                    time.setText(StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(),"MM-dd HH:mm"));
                    // Only a non-empty plan time is stored in r_fsdtd and starts the timers; a
                    // null or empty one goes to the else branch, which clears r_fsdtd.
                    if(result.getFlightMsg().getFlightData().getFlightPlanTime()!=null&&!result.getFlightMsg().getFlightData().getFlightPlanTime().equals("")){
                        r_fsdtd=result.getFlightMsg().getFlightData().getFlightPlanTime();
                        // The countdown is shown green when isPositive and red otherwise; it is
                        // set once here and then refreshed by disposable3 every 5 seconds.
                        diff.setText(result.getFlightMsg().getFlightData().getFlightPlanTime()==null?"":Calculation.calDateDifferent(result.getFlightMsg().getFlightData().getFlightPlanTime(),Calculation.getNowTime()).diff);
                        diff.setTextColor(result.getFlightMsg().getFlightData().getFlightPlanTime()==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(result.getFlightMsg().getFlightData().getFlightPlanTime(),Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
                        //计时器
                        if(disposable3==null||disposable3.isDisposed()){
                            // The countdown timer reads the r_fsdtd field, not this response, so a
                            // later response changes what it shows without being created again.
                            disposable3=Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            if(r_fsdtd!=null){
                                                if(!r_fsdtd.equals("")){
                                                    diff.setText(r_fsdtd==null?"":Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).diff);
                                                    diff.setTextColor(r_fsdtd==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
                                                }
                                            }

                                        }
                                    });
                            mCompositeDisposable.add(disposable3);
                        }

                        // Compares the plan day as yyyyMMdd with today's; when they differ the
                        // not-today banner is shown and a timer watches for the day to match.
                        if(!StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(),"yyyyMMdd").equals(Calculation.getNowTimeFormat("yyyyMMdd"))){
                            if(isNotTodayWarning.getVisibility()!=View.VISIBLE){
                                isNotTodayWarning.setVisibility(View.VISIBLE);
                            }
                            if(disposable1==null||disposable1.isDisposed()){
                                // Each tick compares the plan time of the response that created
                                // this timer, not r_fsdtd; once the days match it hides the banner
                                // and removes itself, and remove() also disposes it.
                                disposable1=Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) throws Exception {
                                                if(r_fsdtd!=null&&!r_fsdtd.equals("")){
                                                    //判断
                                                    if(!StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(),"yyyyMMdd").equals(Calculation.getNowTimeFormat("yyyyMMdd"))){
                                                        if(isNotTodayWarning.getVisibility()!=View.VISIBLE){
                                                            isNotTodayWarning.setVisibility(View.VISIBLE);
                                                        }
                                                    }else{
                                                        if(isNotTodayWarning.getVisibility()!=View.GONE){
                                                            isNotTodayWarning.setVisibility(View.GONE);
                                                        }
                                                        if(disposable1!=null&&!disposable1.isDisposed()){
                                                            mCompositeDisposable.remove(disposable1);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                mCompositeDisposable.add(disposable1);
                            }
                        }else{
                            if(isNotTodayWarning.getVisibility()!=View.GONE){
                                isNotTodayWarning.setVisibility(View.GONE);
                            }
                        }
                        // From here to the end of this block, diff is the minute DiffModel and no
                        // longer the TextView field.
                        Calculation.DiffModel diff=Calculation.calDateDifferentMin(result.getFlightMsg().getFlightData().getFlightPlanTime(),Calculation.getNowTime());
                        // Warns only before departure: with 30 minutes left diff.diff is "30", 30
                        // <= 40 with the default, so the banner shows "30"; with 55 minutes left
                        // it is hidden.
                        if(diff.isPositive&&!diff.diff.equals("")){
                            SharedPreferences mySharePreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
                            // The threshold is read from the default preferences on every check,
                            // with 40 when unset, so a changed setting applies from the next tick.
                            int warning_minute = mySharePreferences.getInt("WARNING_MINUTE", 40);
                            // diff.diff is parsed as a whole number of minutes here, so it must
                            // hold only digits whenever isPositive is true and it is non-empty.
                            if(Integer.valueOf(diff.diff)<=warning_minute){
                                if(warning.getVisibility()!=View.VISIBLE){
                                    warning.setVisibility(View.VISIBLE);
                                }
                                warningMinutes.setText(diff.diff);
                                if(disposable2==null||disposable2.isDisposed()){
                                    // Repeats the same window test every 5 seconds from r_fsdtd;
                                    // once the time leaves the window it hides the banner and
                                    // removes itself.
                                    disposable2=Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<Long>() {
                                                @Override
                                                public void accept(Long aLong) throws Exception {
                                                    if(r_fsdtd!=null&&!r_fsdtd.equals("")){
                                                        Calculation.DiffModel diff=Calculation.calDateDifferentMin(r_fsdtd,Calculation.getNowTime());
                                                        if(diff.isPositive&&!diff.diff.equals("")){
                                                            SharedPreferences mySharePreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
                                                            int warning_minute = mySharePreferences.getInt("WARNING_MINUTE", 40);
                                                            if(Integer.valueOf(diff.diff)<=warning_minute){
                                                                if(warning.getVisibility()!=View.VISIBLE){
                                                                    warning.setVisibility(View.VISIBLE);
                                                                }
                                                                warningMinutes.setText(diff.diff);
                                                            }else{
                                                                if(warning.getVisibility()!=View.GONE){
                                                                    warning.setVisibility(View.GONE);
                                                                }
                                                                // remove() both drops and disposes this timer, so it
                                                                // stops ticking after this tick.
                                                                if(disposable2!=null&&!disposable2.isDisposed()){
                                                                    mCompositeDisposable.remove(disposable2);
                                                                }
                                                            }
                                                        }else{
                                                            if(warning.getVisibility()!=View.GONE){
                                                                warning.setVisibility(View.GONE);
                                                            }
                                                            if(disposable2!=null&&!disposable2.isDisposed()){
                                                                mCompositeDisposable.remove(disposable2);
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                    mCompositeDisposable.add(disposable2);
                                }
                            }else{
                                if(warning.getVisibility()!=View.GONE){
                                    warning.setVisibility(View.GONE);
                                }
                                // Outside the window now, so any running warning timer from an
                                // earlier state is stopped as well.
                                if(disposable2!=null&&!disposable2.isDisposed()){
                                    mCompositeDisposable.remove(disposable2);
                                }
                            }
                        }else{
                            if(warning.getVisibility()!=View.GONE){
                                warning.setVisibility(View.GONE);
                            }
                            if(disposable2!=null&&!disposable2.isDisposed()){
                                mCompositeDisposable.remove(disposable2);
                            }
                        }
                    }else{
                        // With no plan time the countdown and warnings are blanked; disposable1
                        // and disposable3 stay subscribed, but their ticks do nothing while
                        // r_fsdtd is empty.
                        r_fsdtd="";
                        diff.setText("");
                        if(warning.getVisibility()!=View.GONE){
                            warning.setVisibility(View.GONE);
                        }
                        if(disposable2!=null&&!disposable2.isDisposed()){
                            mCompositeDisposable.remove(disposable2);
                        }
                        if(isNotTodayWarning.getVisibility()!=View.GONE){
                            isNotTodayWarning.setVisibility(View.GONE);
                        }
                    }
                    flight.setText(result.getFlightMsg().getFlightData().getFlight());
                    // Shows only the last entry of the stand array.
                    seat.setText(StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand()));
                    String chute="";
                    // Joins the chute array with commas, e.g. ["A","B"] gives "A,B"; the array
                    // must not be null, and an empty one leaves the port blank.
                    for(int i=0;i<result.getFlightMsg().getFlightData().getChute().length;i++){
                        if(i==0){
                            chute=result.getFlightMsg().getFlightData().getChute()[i];
                        }else{
                            chute=chute+","+result.getFlightMsg().getFlightData().getChute()[i];
                        }
                    }
                    port.setText(chute);
                }else{
                    // No flight data: every flight field and r_fsdtd are cleared and the warning
                    // timer is stopped.
                    r_fsdtd="";
                    time.setText("");
                    diff.setText("");
                    flight.setText("");
                    seat.setText("");
                    port.setText("");
                    if(warning.getVisibility()!=View.GONE){
                        warning.setVisibility(View.GONE);
                    }
                    if(isNotTodayWarning.getVisibility()!=View.GONE){
                        isNotTodayWarning.setVisibility(View.GONE);
                    }
                    if(disposable2!=null&&!disposable2.isDisposed()){
                        mCompositeDisposable.remove(disposable2);
                    }
                }
                // timeStr and posStr hold a running candidate for the latest event; each source
                // below, in this fixed order, replaces both when timeStr is empty or when
                // compTimeStr1bigger2NotEqual(its time, timeStr) is true, then the node list
                // competes the same way and posStr is shown as the position.
                String sort="";
                String timeStr="";
                String posStr="";
                if(result.getOtherMsg()!=null){
                    // The deleted banner shows only when the operation is exactly "DELETED".
                    if(result.getOtherMsg().getOperation()!=null&&result.getOtherMsg().getOperation().equals("DELETED")){
                        if(deletedWarning.getVisibility()!=View.VISIBLE){
                            deletedWarning.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if(deletedWarning.getVisibility()!=View.GONE){
                            deletedWarning.setVisibility(View.GONE);
                        }
                    }
                    // A null weight shows as empty text instead of "null".
                    weight.setText(result.getOtherMsg().getWeight()==null?"":Double.toString(result.getOtherMsg().getWeight()));
                    //航班
                    board.setText(result.getOtherMsg().getBoard()==null?"":result.getOtherMsg().getBoard());
                    boardNo.setText(result.getOtherMsg().getBoardNo()==null?"":result.getOtherMsg().getBoardNo());
                    if(result.getOtherMsg().getImportantPassengerMsg()!=null&&result.getOtherMsg().getImportantPassengerMsg().getT()!=null){
                        // The important-passenger event seeds the candidate when it has a time.
                        timeStr=StringHelper.getTimeString(result.getOtherMsg().getImportantPassengerMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                        posStr=result.getOtherMsg().getImportantPassengerMsg().getLoc();
                    }
                    if(result.getOtherMsg().getOverSizeMsg()!=null&&result.getOtherMsg().getOverSizeMsg().getT()!=null){
                        if(!timeStr.equals("")){
                            // timeStr is always kept in yyyy-MM-dd HH:mm:ss, so each raw event
                            // time is compared against an already formatted string.
                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getOverSizeMsg().getT(),timeStr)){
                                timeStr=StringHelper.getTimeString(result.getOtherMsg().getOverSizeMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                                posStr=result.getOtherMsg().getOverSizeMsg().getLoc();
                            }
                        }else{
                            timeStr=StringHelper.getTimeString(result.getOtherMsg().getOverSizeMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                            posStr=result.getOtherMsg().getOverSizeMsg().getLoc();
                        }

                    }
                    if(result.getOtherMsg().getVipMsg()!=null&&result.getOtherMsg().getVipMsg().getT()!=null){
                        if(!timeStr.equals("")){
                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getVipMsg().getT(),timeStr)){
                                timeStr=StringHelper.getTimeString(result.getOtherMsg().getVipMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                                posStr=result.getOtherMsg().getVipMsg().getLoc();
                            }
                        }else{
                            timeStr=StringHelper.getTimeString(result.getOtherMsg().getVipMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                            posStr=result.getOtherMsg().getVipMsg().getLoc();
                        }
                    }
                    if(result.getOtherMsg().getSpecificReceive()!=null&&result.getOtherMsg().getSpecificReceive().getT()!=null){
                        if(!timeStr.equals("")){
                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getSpecificReceive().getT(),timeStr)){
                                timeStr=StringHelper.getTimeString(result.getOtherMsg().getSpecificReceive().getT(),"yyyy-MM-dd HH:mm:ss");
                                posStr=result.getOtherMsg().getSpecificReceive().getLoc();
                            }
                        }else{
                            timeStr=StringHelper.getTimeString(result.getOtherMsg().getSpecificReceive().getT(),"yyyy-MM-dd HH:mm:ss");
                            posStr=result.getOtherMsg().getSpecificReceive().getLoc();
                        }
                    }
                    //转运信息
                    if(result.getOtherMsg().getSpecificPlaceViewModel()!=null&&result.getOtherMsg().getSpecificPlaceViewModel().getT()!=null){
                        if(!timeStr.equals("")){
                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getSpecificPlaceViewModel().getT(),timeStr)){
                                timeStr=StringHelper.getTimeString(result.getOtherMsg().getSpecificPlaceViewModel().getT(),"yyyy-MM-dd HH:mm:ss");
                                // For this source and the urgent one, the position comes from
                                // getPlaceChute instead of getLoc.
                                posStr=result.getOtherMsg().getSpecificPlaceViewModel().getPlaceChute();
                            }
                        }else{
                            timeStr=StringHelper.getTimeString(result.getOtherMsg().getSpecificPlaceViewModel().getT(),"yyyy-MM-dd HH:mm:ss");
                            posStr=result.getOtherMsg().getSpecificPlaceViewModel().getPlaceChute();
                        }
                    }
                    if(result.getOtherMsg().getUrgentMsg()!=null&&result.getOtherMsg().getUrgentMsg().getT()!=null){
                        if(!timeStr.equals("")){
                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getUrgentMsg().getT(),timeStr)){
                                timeStr=StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                                posStr=result.getOtherMsg().getUrgentMsg().getPlaceChute();
                            }
                        }else{
                            timeStr=StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                            posStr=result.getOtherMsg().getUrgentMsg().getPlaceChute();
                        }
                    }
                    //是否已经挑出事件发生
                    if(result.getOtherMsg().getBagPickMsg()!=null&&result.getOtherMsg().getBagPickMsg().getT()!=null){
                        if(!timeStr.equals("")){
                            // When a candidate exists, T is compared with foundTime: if the
                            // comparison favors T, T is tried with the label "正在挑出", otherwise
                            // foundTime is tried with "已被挑出", each only if it also wins over
                            // timeStr.
                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getBagPickMsg().getT(),result.getOtherMsg().getBagPickMsg().getFoundTime())){
                                if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getBagPickMsg().getT(),timeStr)){
                                    timeStr=StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                                    posStr="正在挑出";
                                }
                            }else{
                                if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getBagPickMsg().getFoundTime(),timeStr)){
                                    timeStr=StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getFoundTime(),"yyyy-MM-dd HH:mm:ss");
                                    posStr="已被挑出";
                                }
                            }
                        }else{
                            // With no earlier candidate, T is taken with the label "已被挑出" and
                            // foundTime is not compared.
                            timeStr=StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                            posStr="已被挑出";
                        }
                    }
                    if(result.getOtherMsg().getDamagedMsg()!=null&&result.getOtherMsg().getDamagedMsg().getT()!=null){
                        if(!timeStr.equals("")){
                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getDamagedMsg().getT(),timeStr)){
                                timeStr=StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                                posStr=result.getOtherMsg().getDamagedMsg().getLoc();
                            }
                        }else{
                            timeStr=StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                            posStr=result.getOtherMsg().getDamagedMsg().getLoc();
                        }
                    }
                    if(result.getOtherMsg().getLossTagMsg()!=null&&result.getOtherMsg().getLossTagMsg().getT()!=null){
                        if(!timeStr.equals("")){
                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getLossTagMsg().getT(),timeStr)){
                                timeStr=StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                                // The loss-tag and express events put a fixed label in the
                                // position instead of a location.
                                posStr="脱牌匹配";
                            }
                        }else{
                            timeStr=StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                            posStr="脱牌匹配";
                        }
                    }
                    if(result.getOtherMsg().getExpressMsg()!=null&&result.getOtherMsg().getExpressMsg().getT()!=null){
                        if(!timeStr.equals("")){
                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getExpressMsg().getT(),timeStr)){
                                timeStr=StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                                posStr="速运中";
                            }
                        }else{
                            timeStr=StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                            posStr="速运中";
                        }
                    }
                    if(result.getOtherMsg().getMarkMsg()!=null&&result.getOtherMsg().getMarkMsg().getT()!=null){
                        if(!timeStr.equals("")){
                            if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getMarkMsg().getT(),timeStr)){
                                timeStr=StringHelper.getTimeString(result.getOtherMsg().getMarkMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                                posStr=result.getOtherMsg().getMarkMsg().getLoc();
                            }
                        }else{
                            timeStr=StringHelper.getTimeString(result.getOtherMsg().getMarkMsg().getT(),"yyyy-MM-dd HH:mm:ss");
                            posStr=result.getOtherMsg().getMarkMsg().getLoc();
                        }
                        if(result.getOtherMsg().getMarkMsg().getMarkType()!=null&&result.getOtherMsg().getMarkMsg().getMarkType().size()>0){
                            // Mark types are wrapped in brackets and put in front of the bag
                            // properties on the sort row.
                            sort ="["+ StringHelper.getListWithComma(result.getOtherMsg().getMarkMsg().getMarkType())+"]";
                        }
                    }
                    // Written with the class name because the local String sort hides the TextView
                    // field of the same name.
                    UnlicensedBagAirMatchBag.this.sort.setText(sort+StringHelper.getListWithComma(result.getOtherMsg().getBagProps()));
                }
                // Emptied before refilling; notifyDataSetChanged below runs even when the node
                // list is null, so old rows do not stay.
                adapter.clearData();
                if(result.getNodeMsg().getNodeDataList()!=null){
                    Boolean statusFlag=false;
                    // Walks the list from last to first, so rows appear in the reverse of the
                    // server order and the status comes from the last entry that parses.
                    for (int i = result.getNodeMsg().getNodeDataList().size()-1; i>=0; i--) {
                        NodeListItem item = BagNodeAnalysis.nodeAnalysis((JsonObject) result.getNodeMsg().getNodeDataList().get(i));
                        // Entries that nodeAnalysis turns into null are skipped entirely, for the
                        // status, the rows and the position.
                        if (item != null) {
                            if(!statusFlag){
                                status.setText(item.getNodeStatus());
                                statusFlag=true;
                            }
                            adapter.addData(item);
                            // Only nodes with both a date and a time compete, with the time taken
                            // as date + " " + time.
                            if(item.getNodeTime()!=null&&item.getNodeDate()!=null&&!item.getNodeTime().equals("")&&!item.getNodeDate().equals("")){
                                if(!timeStr.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(item.getNodeDate()+" "+item.getNodeTime(),timeStr)){
                                        timeStr=item.getNodeDate()+" "+item.getNodeTime();
                                        // A node at the flight stand takes the last stand entry as
                                        // its position; with no stand data posStr keeps its old
                                        // value while timeStr still moves forward.
                                        if(item.getNodeLoc().equals("航班机位处")){
                                            if(result.getFlightMsg().getFlightData()!=null&&result.getFlightMsg().getFlightData().getStand()!=null){
                                                posStr= StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand());
                                            }
                                        }else{
                                            posStr= item.getNodeLoc();
                                        }
                                    }
                                }else{
                                    timeStr=item.getNodeDate()+" "+item.getNodeTime();
                                    if(item.getNodeLoc().equals("航班机位处")){
                                        if(result.getFlightMsg().getFlightData()!=null&&result.getFlightMsg().getFlightData().getStand()!=null){
                                            posStr= StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand());
                                        }
                                    }else{
                                        posStr= item.getNodeLoc();
                                    }
                                }
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // Empty when no source or node had a usable time.
                position.setText(posStr);
            }

            @Override
            public void onError(Throwable e) {
                // On failure only a toast is shown; the views keep what the last successful load
                // wrote.
                MyThrowableFunction.wordsToast(mcontext,e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * @return 随机数【min,max】
     */
    public int random(int min,int max){
        int num = min>max?(int)((min-max+1)*Math.random()+max):(int)((max-min+1)*Math.random()+min);
        return num;
    }

    // 多线程，异步加载图片
    private void getUploadFile(String guids,int count){
        String [] splitArr=guids.split(",");
        List<String> list = new ArrayList<>();
        for(int i=0;i<splitArr.length;i++){
            list.add(splitArr[i]);
        }
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                // Sent from the calling main thread before any worker starts, so in the handler
                // queue it comes before every REFRESH from this call and empties the list first.
                Message message_start = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(message_start);
            }
            // Stops starting workers once a newer load has bumped picIndex.
            if (picIndex != count) {
                break;
            }
            final int index = i;
            // A thread per id because getImgPath blocks until the download ends; REFRESH messages
            // arrive in the order downloads finish, not in list order.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String picUrl="";
                    // The base address depends on NetEnvironmentHandler.mode: "internal" goes
                    // through HttpDns.getPictureDns, any other mode uses a fixed base.
                    if (NetEnvironmentHandler.mode.equals("internal")) {
                        picUrl = getImgPath(new String(HttpDns.getPictureDns("http://files.example:5000/api/basefunction/")+"api/CommonFile/GetUploadFile?guid=" + list.get(index)));
                    } else {
                        picUrl = getImgPath(new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid=" + list.get(index)));
                    }
                    LocalMedia localMedia=new LocalMedia();
                    localMedia.setRealPath(picUrl);
                    localMedia.setPath(picUrl);
                    localMedia.setChooseModel(1);
                    // The file name is the id's position in the list, so it says where the photo
                    // came from even when it arrives out of order.
                    localMedia.setFileName(String.valueOf(index));
                    // Marked as image/jpeg so the grid's click handler opens these in the image
                    // preview.
                    localMedia.setMimeType("image/jpeg");
                    // Checked again after the blocking download, since a newer load may have
                    // started meanwhile; a stale result is dropped.
                    if (picIndex == count) {
                        Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        message.obj = localMedia;
                        mHandler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    /**
     * Blocks until Glide has the full-size file in its cache and returns its absolute path, so it
     * must run off the main thread; it returns null when the download fails or the wait is
     * interrupted.
     */
    private String getImgPath(String imgSrc) {
        FutureTarget<File> future = Glide.with(mcontext).load(imgSrc).error(R.drawable.ic_baseline_error_pic).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        try {
            File file = future.get();
            return file.getAbsolutePath();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initPicturePickView(){
        recycler_picture=(RecyclerView) findViewById(R.id.recycler_picture_select);
        // Four columns, matching the column count of the spacing decoration below.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, 1, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        // The add tile opens the image gallery with PictureConfig.CHOOSE_REQUEST as the request
        // code.
        gridImageAdapter=new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                PictureSelector.create(UnlicensedBagAirMatchBag.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        }, true);
        // The grid accepts at most 9 photos.
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // This local list is the adapter's current data and hides the selectList field.
                List<LocalMedia> selectList =gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    // Chooses the preview by MIME type; downloaded photos are image/jpeg, so they
                    // take the default image preview at the tapped position.
                    switch (mediaType) {
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(UnlicensedBagAirMatchBag.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(UnlicensedBagAirMatchBag.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 预览图片
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(UnlicensedBagAirMatchBag.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .isNotPreviewDownload(true)
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
    }
}
