/*
 * Runs the hand-operated apron unload screen, which records bags and containers unloaded from the
 * flight and date held in the shared ApronUnloadWhole.data map. Scans arrive through
 * MyScannerHelper.scanAnalysis, which classifies each code: board or box numbers fill the board
 * field, bag tags are sent at once through singleUnload, and anything else fills the container
 * field for a later submitWithBox press. The handlingScan flag lets only one scan be processed at
 * a time. The flight header and its counts are refreshed every 20 seconds from onResume until
 * onPause, and once more after each successful unload.
 */
package com.example.wholeprocess.apronUnload;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.R;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.BagScanModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.AircraftUnloadBagRequestModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.AircraftUnloadBoxRequestModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightArrivalBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_AircraftUnload;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;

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
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class ApronUnloadByHand extends AppCompatActivity {

    private Context mcontext;
    /**
     * Read once when the activity instance is created and sent as the operator in both the bag and
     * the container unload requests.
     */
    private String com_staff=  UserRepository.getInstance().getUserName();
    private TextView flight, source, etd, diff, seat, total, unload, boxUnload, feedback;
    private EditText board, boxTag;
    private Button submitWithBox;
    private TextView scanBag;
    /**
     * Texts for the single feedback banner; each show method pairs one of them with a background
     * colour.
     */
    private final String correctTxt="已  记  录", errorTxtNoBoxTag ="录入容器号后再卸机！", errorTxtNoBoard="录入板箱号后再卸机！", invalidTxt="无    效";
    private String r_flightPlanTime =null;
    /**
     * Holds only the polling subscription; clear() disposes what it holds but leaves the container
     * usable, so onResume can add a new timer after onPause.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();;
    /**
     * Kept separately so onResume can tell whether a live timer already exists; after onPause
     * clears the container this is disposed, so the next resume starts a fresh timer.
     */
    private Disposable disposable1=null;
    /**
     * Header values as display strings, built on an io thread inside the zip and applied on the
     * main thread; any field left null is shown as an empty string.
     */
    private class PageData{
        private String flight, source, etd, flightPlanTime, seat, detect, unload, total, boxUnload;
    }
    private PageData r_pageData=new PageData();

    private Button cScan=null;
    private Button cEnable=null;
    private MyScannerHelper myScannerHelper;
    /**
     * True from the moment a scan is accepted until it is resolved; for bag scans it stays true
     * until the unload request finishes or fails, and scans arriving meanwhile are rejected.
     */
    private boolean handlingScan=false;//正在处理上一个数据
    // ============================================ activity/fragment lifecycle ============================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_unload_by_hand);
        mcontext=this;
        cScan= findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        // The progress overlay is attached to the content root here, before any scan can call
        // showProgressBar.
        MyProgressBarWithWords.getInstance().init(mcontext,(FrameLayout)findViewById(android.R.id.content));
        myScannerHelper=new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String scanResult, String kind) {
                // A scan that arrives while the previous one is still being handled is refused
                // with a warning, and the flag is left untouched.
                if (handlingScan){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                MyProgressBarWithWords.getInstance().showProgressBar(true, scanResult);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                // Set before parsing so that every later scan is blocked until one of the branches
                // below resets it.
                handlingScan=true;
                ScanResult bagCode;
                // "scan" and "analysed" both go through analyseScan and "uhf" through analyseUHF;
                // any other kind becomes a failed ScanResult and falls through to the container
                // branch below.
                if (kind.equals("scan")){
                    bagCode=ScanAnalysis.analyseScan(scanResult);
                } else if (kind.equals("uhf") ){
                    bagCode=ScanAnalysis.analyseUHF(scanResult);
                } else if (kind.equals("analysed")) {//先扫描到再分析
                    bagCode=ScanAnalysis.analyseScan(scanResult);
                } else {//不是上面的类型
                    bagCode=new ScanResult(false);
                }
                // Only a successful parse is switched on type: BX and AKE fill the board field, XL
                // is unloaded at once, and every other parsed type is treated as a container tag.
                if (bagCode.getCode()){///只接受 板箱号和行李号
                    switch (bagCode.getScanDetail().getType()){
                        case "BX"://板箱
                        case "AKE"://容器，板箱合并
                            board.setText(bagCode.getScanDetail().getResult());
                            hideFeedback();
                            // Branches that only fill a field release the flag and hide the
                            // progress bar immediately, since no request is pending.
                            handlingScan=false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "XL"://行李
                            scanBag.setText(bagCode.getScanDetail().getResult());
                            // The flag and the progress bar stay on here; singleUnload's
                            // onComplete releases both, including on its error path.
                            singleUnload(bagCode.getScanDetail().getResult());
                            break;
                        default://其他，等于扫容器
                            // The raw scan text is used here rather than the parsed result.
                            boxTag.setText(scanResult);
                            hideFeedback();
                            handlingScan=false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                    }
                } else{
                    // An unparsed or unknown-kind scan is taken as a container tag, using its raw
                    // text.
                    boxTag.setText(scanResult);
                    hideFeedback();
                    handlingScan=false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }
            }

            @Override
            public void actionBarBack() {
                ApronUnloadByHand.this.finish();
            }
        };
        //泛函初始化
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "手动卸机");
        //软键盘状态更改线程
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                myScannerHelper.keyboardShowUp = true;
            }
            @Override
            public void onKeyboardHide() {
                // The helper's keyboard flag is cleared half a second after the keyboard hides,
                // not at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myScannerHelper.keyboardShowUp = false;
                    }
                }, 500);
            }
        });

        initThisView();
        hideFeedback();
    }
    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // Each resume calls this; because onPause disposes the timer, every return to the screen
        // refreshes once immediately and restarts the 20-second polling.
        pollingFunction(true, ApronUnloadWhole.data.get("flight"), ApronUnloadWhole.data.get("flightDate"));
    }
    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // Stops header polling while the screen is hidden; the unload requests are not added to
        // this container, so clearing it does not cancel them.
        if (!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
        super.onPause();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event reaches the scanner helper before the normal dispatch, then is still
        // passed on.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
    // ============================================ function fragment ============================================
    private void initThisView(){
        flight= findViewById(R.id.flight);
        source= findViewById(R.id.source);
        etd= findViewById(R.id.etd);
        diff=findViewById(R.id.diff);
        seat= findViewById(R.id.seat);
        total= findViewById(R.id.total);
        unload= findViewById(R.id.unload);
        boxUnload= findViewById(R.id.boxUnload);
        board= findViewById(R.id.board);
        // The transformation only changes what is displayed; the stored text keeps its typed case,
        // which is why the requests call toUpperCase.
        board.setTransformationMethod(new UppercaseEdittext());
        boxTag= findViewById(R.id.boxTag);
        boxTag.setTransformationMethod(new UppercaseEdittext());
        scanBag=findViewById(R.id.scanBag);
        feedback= findViewById(R.id.feedback);
    }

    /**
     * With isPolling true, this does one refresh and starts a 20-second timer, but only if no live
     * timer exists; with false, it does one manual refresh. The flag is also passed on to the
     * error toast.
     */
    private void pollingFunction(Boolean isPolling, String flightNo, String flightDate){
        if (isPolling){
            if (disposable1==null||disposable1.isDisposed()){
                //首次先自动运行一次
                setListData(isPolling, flightNo, flightDate);
                //轮询线程
                disposable1= Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setListData(isPolling, flightNo, flightDate);
                            }
                        });
                mCompositeDisposable.add(disposable1);
            }
        } else{//手动刷新
            setListData(isPolling, flightNo, flightDate);
        }
    }
    private void setListData(Boolean isPolling, String flightNo, String flightDate){
        Http_BaseFunction myHttp=new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String,String> config=new HashMap<>();
        config.put("flight", flightNo);
        config.put("flightDate", flightDate);
        config.put("flio", "A");
        // The flight lookup and the bag count statistics are two separate requests, each
        // subscribed on an io thread.
        Observable<List<FlightModel>> GetFlightData=myHttp.GetFlight(config).subscribeOn(Schedulers.io());

        HashMap<String,String> config1=new HashMap<>();
        config1.put("flight", flightNo);
        config1.put("flightDate", flightDate);
        Observable<FlightArrivalBagCountStatisticsModel> GetArrivalCountData=myHttp.GetOneArrivalFlightBagCountStatistics(config1).subscribeOn(Schedulers.io());
        // zip waits for one result from each request; if either fails, the whole pair fails and
        // retryWhen resubscribes both requests.
        Observable.zip(GetFlightData, GetArrivalCountData, new BiFunction<List<FlightModel>, FlightArrivalBagCountStatisticsModel, PageData>() {
            @Override
            public PageData apply(List<FlightModel> data1, FlightArrivalBagCountStatisticsModel data2) throws Exception {
                PageData pageData=new PageData();
                // If the flight list is empty, the flight fields stay null and show as empty while
                // the counts still appear; if it holds several entries, only the last one is used.
                if (data1.size()>=1){
                    pageData.flight=data1.get(data1.size()-1).getFlight();
                    pageData.source=data1.get(data1.size()-1).getArrivalFrom();
                    pageData.etd= StringHelper.getTimeString(data1.get(data1.size()-1).getFlightPlanTime(),"HH:mm");
                    pageData.flightPlanTime=data1.get(data1.size()-1).getFlightPlanTime();
                    pageData.seat=StringHelper.getStringArrLast(data1.get(data1.size()-1).getStand());//最后一个机位即可
                }
                pageData.detect= Integer.toString(data2.getBeltScanCount());
                pageData.unload= Integer.toString(data2.getAircraftUnloadBagCount());
                pageData.total= Integer.toString(data2.getBagCount());
                pageData.boxUnload= Integer.toString(data2.getAircraftUnloadBoxCount());
                // Assigned on a background thread each time a pair of responses is combined.
                r_pageData=pageData;
                return pageData;
            }
        }).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageData>() {
            @Override
            public void accept(PageData responseBody) throws Exception {
                flight.setText(responseBody.flight==null?"":responseBody.flight);
                source.setText(responseBody.source==null?"":responseBody.source);
                etd.setText(responseBody.etd==null?"":responseBody.etd);
                // Both the text and the colour come from the plan time compared with now: green
                // when isPositive, red otherwise, and black with empty text when there is no plan
                // time.
                diff.setText(responseBody.flightPlanTime==null?"":Calculation.calDateDifferent(responseBody.flightPlanTime, Calculation.getNowTime()).diff);
                diff.setTextColor(responseBody.flightPlanTime==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(responseBody.flightPlanTime, Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
                seat.setText(responseBody.seat==null?"":responseBody.seat);
                boxUnload.setText(responseBody.boxUnload==null?"":responseBody.boxUnload);
                unload.setText(responseBody.unload==null?"":responseBody.unload);
                total.setText(responseBody.total==null?"":responseBody.total);
                r_flightPlanTime = responseBody.flightPlanTime;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable th) throws Exception {
                // Reached only after retryWhen gives up; the toast wording depends on whether this
                // was a polling or a manual refresh.
                MyThrowableFunction.wordsPollingToast(mcontext, th, isPolling);
            }
        });
    }
    // ====================================设置成员函数======================================
    private void singleUnload(String thisBagCode){
        //定义服务接口
        Http_AircraftUnload myHttp=new MyRetrofitUtils().GetRetrofitAircraftUnload().create(Http_AircraftUnload.class);
        //准备数据对象
        List<BagScanModel> bagScanList=new ArrayList<>();bagScanList.add(new BagScanModel(thisBagCode, Calculation.getNowTime()));
        // One bag stamped with the current time, the shared flight and date, the staff name, and
        // the board number uppercased, or null when the board field is empty.
        AircraftUnloadBagRequestModel requestData=new AircraftUnloadBagRequestModel(ApronUnloadWhole.data.get("flight"), ApronUnloadWhole.data.get("flightDate"), bagScanList, false, com_staff,(board.getText().toString().equals("")?null:board.getText().toString().toUpperCase()));
        myHttp.AircraftUnloadBag(requestData).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                // On success the banner turns green, a toast confirms, and the header is refreshed
                // once so the unload counts update.
                showCorrectFeedback();
                Toast.makeText(ApronUnloadByHand.this,"行李卸机已记录!",Toast.LENGTH_LONG).show();
                pollingFunction(false, ApronUnloadWhole.data.get("flight"), ApronUnloadWhole.data.get("flightDate"));
            }
            @Override
            public void onError(Throwable th) {
                MyThrowableFunction.wordsToast(mcontext, th);
                showInvalidFeedback();
                // RxJava does not call onComplete after onError, so it is called here to release
                // handlingScan and hide the progress bar.
                onComplete();
            }
            @Override
            public void onComplete() {
                // On success this runs after onNext, ending the scan that set the flag.
                handlingScan=false;
                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
            }
        });
    }
    /**
     * 提交容器卸机 按钮调用
     */
    public void submitWithBox(View view){
        // The keyboard is hidden first; an empty container field stops here with an error banner
        // and sends nothing, while the board number is optional.
        hideKeyboard();
        if (boxTag.getText().toString().equals("")){
            showErrorFeedback("noBoxTag");
            return;
        }
        Http_AircraftUnload myHttp=new MyRetrofitUtils().GetRetrofitAircraftUnload().create(Http_AircraftUnload.class);
        // The container tag is uppercased before sending because the field only displays in upper
        // case.
        AircraftUnloadBoxRequestModel requestData=new AircraftUnloadBoxRequestModel(boxTag.getText().toString().toUpperCase(),ApronUnloadWhole.data.get("flight"), ApronUnloadWhole.data.get("flightDate"),com_staff,(board.getText().toString().equals("")?null:board.getText().toString().toUpperCase()));
        myHttp.AircraftUnloadBagWithBox(requestData).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                showCorrectFeedback();
                Toast.makeText(ApronUnloadByHand.this,"容器卸机已记录!",Toast.LENGTH_LONG).show();
                // The sent tag moves into the hint and the field is cleared, ready for the next
                // container.
                boxTag.setHint("已卸："+boxTag.getText().toString());
                boxTag.setText("");
                pollingFunction(false, ApronUnloadWhole.data.get("flight"), ApronUnloadWhole.data.get("flightDate"));
            }
            @Override
            public void onError(Throwable th) {
                MyThrowableFunction.wordsToast(mcontext, th);
                // On failure the container field keeps its text so the same tag can be submitted
                // again; this path never touches handlingScan or the progress bar.
                showInvalidFeedback();
            }
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * All feedback methods share one banner, and visibility is changed only when it differs from
     * what is needed.
     */
    private void showCorrectFeedback(){
        if(feedback.getVisibility()!=View.VISIBLE)
            feedback.setVisibility(View.VISIBLE);
        feedback.setText(correctTxt);
        feedback.setBackgroundColor(getResources().getColor(R.color.correct_green));
    }
    /**
     * The key selects the message; any key other than the two cases shows a generic error text.
     */
    private void showErrorFeedback(String method){
        switch (method){
            case "noBoxTag":
                feedback.setText(errorTxtNoBoxTag);
                break;
            case "noBoard":
                feedback.setText(errorTxtNoBoard);
                break;
            default:
                feedback.setText("错    误");
                break;
        }
        if(feedback.getVisibility()!=View.VISIBLE)
            feedback.setVisibility(View.VISIBLE);
        feedback.setBackgroundColor(getResources().getColor(R.color.error_red));
    }
    private void showInvalidFeedback(){
        if(feedback.getVisibility()!=View.VISIBLE)
            feedback.setVisibility(View.VISIBLE);
        feedback.setText(invalidTxt);
        feedback.setBackgroundColor(getResources().getColor(R.color.tips_grey));
    }
    /**
     * GONE also frees the banner's layout space; it is hidden whenever a new board or container
     * value is entered and when the screen is created.
     */
    private void hideFeedback(){
        if(feedback.getVisibility()!=View.GONE)
            feedback.setVisibility(View.GONE);
    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideKeyboard(){
        //获取InputMethodManager对象
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, in which case there is no window
        // token and no keyboard to hide.
        if (getCurrentFocus() != null) {
            //调用manager的hideSoftInputFromWindow()方法，强制将虚拟键盘隐藏
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
