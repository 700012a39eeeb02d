/*
 * Runs a screen where a bag tag is scanned or typed together with a location, looked up against
 * flight data and then claimed on the server as an extra bag, with a running count of successful
 * claims. Scanner input from MyScannerHelper goes through scanHandling into checkBsm, which
 * fetches the closest flight record and then calls claimExtraBag, while goGetBagBaseMsg runs
 * alongside to fetch the bag's marks and switch the mark and cancel-mark buttons. The handlingScan
 * flag blocks a second scan until the first chain ends, and only flows started without a view
 * (scan or intent) clear it; button-started flows hide that button's progress bar instead. The
 * show* methods keep exactly one feedback panel visible. The edit button opens AdditionalBagEdit
 * with request code 1, and onActivityResult copies the returned flight, location and flight date
 * back into this screen.
 */
package com.example.wholeprocess.additionalBag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagMarkViewModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagNodeDetailMsgModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.AddBagMarkRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.CancelBagMarkRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimExtraBagRequestModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_SpecificProcess;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * The fields below hold per-bag state that is shared between the network callbacks, the countdown
 * timer and the click listeners, all of which run on the main thread because every request is
 * observed on AndroidSchedulers.mainThread().
 */
public class AdditionalBagScanAdd extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used for toasts and the error helper inside anonymous
     * callbacks.
     */
    private Context mcontext;
    private MyScannerHelper myScannerHelper;
    /**
     * Read once when the activity is constructed and sent as the staff value on claim, mark and
     * cancel-mark requests.
     */
    private String com_staff= UserRepository.getInstance().getUserName();

    private Button cScan=null;
    private Button cEnable=null;
    /**
     * True from the moment a scan is accepted until its request chain releases it; while true, a
     * new scan only triggers MyErrorHelper.HandlingHelper, so every exit path of a scan-started
     * flow must reset it.
     */
    private boolean handlingScan=false;

    /**
     * Holds the countdown timer so that onPause and clearInfo can stop it.
     */
    private CompositeDisposable mCompositeDisposable=new CompositeDisposable();
    private io.reactivex.rxjava3.disposables.Disposable disposable1=null;//timer refreshing the time difference to departure

    /**
     * Departure time of the looked-up flight; the 20-second timer reads this field on each tick,
     * so a later lookup changes what the running timer shows, and null makes the countdown blank
     * and black.
     */
    private String r_fsdtd="";
    /**
     * Flight date from the bag detail query; when it is non-empty, mark and cancel-mark requests
     * send a null date.
     */
    private String r_bag_flightDate="";
    /**
     * Flight date returned by the edit screen, used as the mark request date when r_bag_flightDate
     * is empty.
     */
    private String edit_flightDate="";
    /**
     * Number of successful claims since the activity was created; clearInfo does not reset it.
     */
    private int couting=0;

    /**
     * Row of mark controls; each add button is paired with a cancel button, and the pair for one
     * mark is never both visible after showPriorOrNot, showAnimalOrNot or showSpecialOrNot runs.
     */
    private LinearLayout markLayout;
    private Button prior;
    private Button animal;
    private Button special;
    private Button priorCancel;
    private Button animalCancel;
    private Button specialCancel;

    private EditText bag;
    private TextView flight;
    private TextView dest;
    private TextView chute;
    private TextView time;
    private TextView diff;
    private TextView seat;
    private EditText location;
    /**
     * The six feedback views below, plus editBsm, are switched as a group by the show* methods.
     */
    private TextView feedbackCorrect;
    private TextView feedbackNoBsm;
    private TextView feedbackError;
    private TextView feedbackTips;
    private TextView feedbackTipsForBag;
    private TextView feedbackBlank;
    private TextView addCount;
    private Button editBsm;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The progress bars are initialised before the scanner helper is created, because a scan
        // can arrive as soon as the helper is active and scanHandling shows MyProgressBarWithWords
        // at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_bag_scan_add);

        mcontext=this;
        cScan=findViewById(R.id.my_scan_open);
        cEnable=findViewById(R.id.my_scan_switch);
        MyProgressBarWithWords.getInstance().init(AdditionalBagScanAdd.this,findViewById(android.R.id.content));
        MyProgressBar.getInstance().init(AdditionalBagScanAdd.this,findViewById(android.R.id.content));
        // Routes decoded scanner input into scanHandling and makes the action bar back arrow
        // finish the activity.
        myScannerHelper=new MyScannerHelper(AdditionalBagScanAdd.this,getWindow()) {
            @Override
            public void scanAnalysis(String input,String inputType) {
                scanHandling(input,inputType);
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };
        myScannerHelper.initView(cScan,cEnable,getSupportActionBar(),"添加追加行李");
        // keyboardShowUp is set to true as soon as the soft keyboard appears but only cleared 500
        // ms after it hides, so the helper keeps treating the keyboard as up for that short
        // window.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp=true;
                    }
                    @Override
                    public void onKeyboardHide() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp=false;
                            }
                        },500);
                    }
                });

        // initThisView must run first, because clearInfo and showBlank write to the views it looks
        // up.
        initThisView();
        clearInfo();
        showBlank();

        Intent intent=getIntent();
        // A bag code passed in the intent is treated like a scan: the field is filled and checkBsm
        // runs with a null view, so completion is reported through MyProgressBarWithWords and
        // handlingScan.
        if (intent.getStringExtra("bagCode")!=null){
            bag.setText(intent.getStringExtra("bagCode"));
            checkBsm(intent.getStringExtra("bagCode"),null);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Resumes the scanner helper each time the screen comes to the front.
        myScannerHelper.addToOnResume();

    }
    @Override
    protected void onPause(){
        // Pauses the scanner, then clears the composite, which disposes the countdown timer;
        // because disposable1 then reports disposed, the next successful lookup starts a fresh
        // timer.
        myScannerHelper.addToOnPause();
        if (!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Every key event is passed to the scanner helper first, so hardware scan keys can produce
        // scans, and is then still dispatched normally.
        myScannerHelper.addToDispatchKeyEvent(event);

        return super.dispatchKeyEvent(event);
    }

    /**
     * Looks up the views and wires the listeners; the tags 1, 2 and 3 on each mark and cancel
     * button are what both listeners read to choose the mark label, so a new mark needs a new tag
     * and a matching case in both switches.
     */
    public void initThisView(){
        markLayout=findViewById(R.id.markLayout);
        MarkListener markListener=new MarkListener();
        prior=findViewById(R.id.prior);
        prior.setTag(1);
        prior.setOnClickListener(markListener);
        animal=findViewById(R.id.animal);
        animal.setTag(2);
        animal.setOnClickListener(markListener);
        special=findViewById(R.id.special);
        special.setTag(3);
        special.setOnClickListener(markListener);
        MarkCancelListener markCancelListener=new MarkCancelListener();
        priorCancel=findViewById(R.id.priorCancel);
        priorCancel.setTag(1);
        priorCancel.setOnClickListener(markCancelListener);
        animalCancel=findViewById(R.id.animalCancel);
        animalCancel.setTag(2);
        animalCancel.setOnClickListener(markCancelListener);
        specialCancel=findViewById(R.id.specialCancel);
        specialCancel.setTag(3);
        specialCancel.setOnClickListener(markCancelListener);

        bag=findViewById(R.id.bag);
        flight=findViewById(R.id.flight);
        dest=findViewById(R.id.dest);
        chute=findViewById(R.id.chute);
        time=findViewById(R.id.time);
        diff=findViewById(R.id.diff);
        seat=findViewById(R.id.seat);
        location=findViewById(R.id.location);
        // The transformation only changes how the location is displayed, so the stored text may be
        // lower case, which is why every request calls toUpperCase on it.
        location.setTransformationMethod(new UppercaseEdittext());
        feedbackCorrect=findViewById(R.id.feedbackCorrect);
        feedbackNoBsm=findViewById(R.id.feedbackNoBsm);
        feedbackError=findViewById(R.id.feedbackError);
        feedbackTips=findViewById(R.id.feedbackTips);
        feedbackTipsForBag=findViewById(R.id.feedbackTipsForBag);
        feedbackBlank=findViewById(R.id.feedbackBlank);
        addCount=findViewById(R.id.addCount);
        editBsm=findViewById(R.id.editBsm);
        EditBsmListener editBsmListener=new EditBsmListener();
        editBsm.setOnClickListener(editBsmListener);
    }
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 1 matches the startActivityForResult call in EditBsmListener, and result
        // code 1 is the edit screen's success value; the flight date is kept for later mark
        // requests while flight and location are written straight into the views.
        if (requestCode==1 && resultCode==1){
            edit_flightDate=data.getStringExtra("flightDate");
            flight.setText(data.getStringExtra("flight"));
            location.setText(data.getStringExtra("location"));
        }
    }
    
    /**
     * Handles one scan: it ignores input while a previous scan is still in flight, otherwise it
     * locks further scans, resets the screen and decodes the input by its source group.
     */
    private void scanHandling(String input,String codeGroup){
        if (handlingScan){
            MyErrorHelper.getInstance(mcontext).HandlingHelper();
        }else {
            // The progress overlay shows the raw input while the lookup runs.
            MyProgressBarWithWords.getInstance().showProgressBar(true,input);
            MyErrorHelper.getInstance(mcontext).BeepHelper();
            handlingScan=true;
            // clearInfo also empties the bag field and stops the countdown, so the previous bag's
            // data cannot mix with the new one.
            clearInfo();
            showBlank();

            ScanResult sR;
            // "scan" and "analysed" inputs both go through analyseScan, "uhf" goes through
            // analyseUHF, and any other group becomes a failed result that reaches the
            // invalid-scan branch.
            if (codeGroup.equals("scan")){
                sR=ScanAnalysis.analyseScan(input);
            }else if (codeGroup.equals("uhf")){
                sR=ScanAnalysis.analyseUHF(input);
            }else if (codeGroup.equals("analysed")){
                sR=ScanAnalysis.analyseScan(input);
            }
            else {
                sR=new ScanResult(false);
            }
            if (sR.getCode()){
                // Only TP and XL results continue to a lookup, and those leave handlingScan set
                // until the checkBsm chain releases it; every other branch must release the flag
                // and hide the overlay itself, or the scanner would stay locked.
                switch (sR.getScanDetail().getType()){
                    case "TP":
                    case "XL":
                        bag.setText(sR.getScanDetail().getResult());
                        checkBsm(sR.getScanDetail().getResult(),null);
                        break;
                    case "CK":
                        Toast.makeText(AdditionalBagScanAdd.this,"该页无需扫描槽口",Toast.LENGTH_LONG).show();
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        break;
                    case "BX":
                        Toast.makeText(AdditionalBagScanAdd.this,"该页无需扫描板箱",Toast.LENGTH_LONG).show();
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        break;
                    case "AKE":
                        Toast.makeText(AdditionalBagScanAdd.this,"该页无需扫描AKE",Toast.LENGTH_LONG).show();
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        break;
                    case "CD":
                        Toast.makeText(AdditionalBagScanAdd.this,"该页无需扫描舱单",Toast.LENGTH_LONG).show();
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        break;
                    default:
                        Toast.makeText(AdditionalBagScanAdd.this,"扫描内容无效",Toast.LENGTH_LONG).show();
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        break;
                }
            }else{
                Toast.makeText(mcontext,"扫描内容无效",Toast.LENGTH_LONG).show();
                handlingScan=false;
                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
            }
        }
    }

    /**
     * Starts a claim from a button press, passing the pressed view on so that its own progress
     * bar, not handlingScan, is used for the rest of the flow.
     */
    public void submitByClick(View view){
        hideKeyboard();

        String r_bag=bag.getText().toString();
        String r_location=location.getText().toString();
        Boolean ifBagValid=false;
        // Hides the mark row before a new lookup; goGetBagBaseMsg shows it again only when the bag
        // detail arrives.
        showMarkOrNot(false);
        // Checks run in order: an empty bag shows the bag tip, an empty location shows the
        // location tip, and only then is the bag code format checked.
        if (r_bag.equals("")){
            Toast.makeText(mcontext,"请先输入行李号",Toast.LENGTH_SHORT).show();
            showTipsForBag();
        }else{
            if (r_location.equals("")){
                showTips();
            }else{
                // The anchored pattern accepts exactly ten digits, so "0123456789" passes while a
                // nine- or eleven-digit code or one containing letters goes to the bag tip.
                Pattern pattern=Pattern.compile("^[0-9]{10}$",Pattern.CASE_INSENSITIVE);
                Matcher matcher=pattern.matcher(r_bag);
                if (matcher.find()){
                    String r_bag_normal=matcher.group(0);
                    ifBagValid=true;
                }
                if (ifBagValid){
                    if (view!=null){
                        MyProgressBar.getInstance().showProgressBar(view,true);
                    }
                    // The location was already checked above, so for this path checkBsm always
                    // reaches the network branch.
                    checkBsm(r_bag,view);
                }else{
                    Toast.makeText(mcontext,"请检查行李号",Toast.LENGTH_SHORT).show();
                    showTipsForBag();
                }
            }
        }
    }

    /**
     * Looks up the bag's closest flight and then claims it, but only when a location is entered;
     * without one it shows the location tip and, for a scan-started call, releases the scan lock.
     */
    public void checkBsm(String bag,View view){
        if (location.getText().toString().equals("")){
            showTips();
            if (view==null){
                handlingScan=false;
                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
            }
        }else{
            // The mark detail query runs independently of the lookup below and gets a null view,
            // so it never hides a progress bar on this path.
            goGetBagBaseMsg(bag,null);
            Http_BaseFunction service=new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
            HashMap<String,String> option1=new HashMap<>();
            option1.put("code",bag);
            // The lookup is limited to the time window returned by calPeriodNowBefore2After1.
            Calculation.TwoTimeModel toOrFro=Calculation.calPeriodNowBefore2After1();
            option1.put("startTime",toOrFro.start);
            option1.put("endTime",toOrFro.end);
            service.GetClosestBagBaseMsg(option1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                        @Override
                        public void onNext(Response<BagBaseQueryModel> bagBaseQueryModelResponse) {
                            // Every response code leads to a claim: 200 uses the record's flight
                            // and departure date, while 204 and any other code claim with today's
                            // date and a null flight, which later selects the no-message panel;
                            // only the unexpected codes also show a toast with the code.
                            int httpCode=bagBaseQueryModelResponse.code();
                            if (httpCode==200){
                                BagBaseQueryModel bagBaseQueryModel=bagBaseQueryModelResponse.body();
                                flight.setText(bagBaseQueryModel.getFlight());
                                dest.setText(bagBaseQueryModel.getDest());
                                // Joins the chute list with commas, for example ["A", "B"] becomes
                                // "A,B"; a null or empty list leaves the text empty.
                                String chuteString="";
                                if (bagBaseQueryModel.getChute()!=null) {
                                    for (int t = 0; t < bagBaseQueryModel.getChute().size(); t++) {
                                        if (t == 0) {
                                            chuteString = bagBaseQueryModel.getChute().get(t);
                                        } else {
                                            chuteString = chuteString + "," + bagBaseQueryModel.getChute().get(t);
                                        }
                                    }
                                }
                                chute.setText(chuteString);
                                r_fsdtd=bagBaseQueryModel.getFsdtd();
                                time.setText(StringHelper.getTimeString(bagBaseQueryModel.getFsdtd(),"MM-dd HH:mm"));
                                // The countdown text and colour come from calDateDifferent between
                                // the departure time and now: green while isPositive is true, red
                                // otherwise, and blank in black when there is no departure time.
                                diff.setText(r_fsdtd==null?"":Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).diff);
                                diff.setTextColor(r_fsdtd==null?getResources().getColor(R.color.black):Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red));
                                // A timer is started only when none is running, so repeated button
                                // lookups reuse one ticker that refreshes the countdown every 20
                                // seconds from r_fsdtd; scans stop it through clearInfo, so each
                                // scan starts its own.
                                if (disposable1==null||disposable1.isDisposed()){
                                    disposable1=Observable.interval(20,TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long aLong) throws Exception {
                                            diff.setText(r_fsdtd==null?"":Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).diff);
                                            diff.setTextColor(r_fsdtd==null?getResources().getColor(R.color.black):Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red));
                                        }
                                    });
                                    mCompositeDisposable.add(disposable1);
                                }
                                seat.setText(bagBaseQueryModel.getStand());
                                // The claim date is the departure time reformatted to yyyy-MM-dd,
                                // and the location is sent in upper case.
                                claimExtraBag(bag,StringHelper.getTimeString(bagBaseQueryModel.getFsdtd(),"yyyy-MM-dd"),
                                        bagBaseQueryModel.getFlight(),
                                        location.getText().toString().toUpperCase(),view);
                            }else if (httpCode==204){//no bag message found: claim with today's date and no flight
                                claimExtraBag(bag,Calculation.getNowTimeFormat("yyyy-MM-dd"),null,
                                        location.getText().toString().toUpperCase(),view);
                            }else{
                                Toast.makeText(mcontext,"HTTP状态码有误("+httpCode+")",Toast.LENGTH_SHORT).show();
                                claimExtraBag(bag,Calculation.getNowTimeFormat("yyyy-MM-dd"),null,
                                        location.getText().toString().toUpperCase(),view);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext,e);
                            if (view==null){
                                handlingScan=false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            }else{
                                MyProgressBar.getInstance().showProgressBar(view,false);
                            }
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    /**
     * Posts the extra-bag claim with the current staff name, retrying through RetryWithDelay, and
     * picks the result panel from whether a flight was known.
     */
    public void claimExtraBag(String r_bagcode, String r_date, String r_flight, String r_location, View view){
        Http_SpecificProcess aService0=new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        ClaimExtraBagRequestModel claimExtraBagRequest=new ClaimExtraBagRequestModel(r_bagcode,r_date,r_flight,r_location,com_staff,null);
        Observable<ResponseBody> aObserver0=aService0.ClaimExtraBag(claimExtraBagRequest);
        aObserver0.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody aVoid) {
                        // A null flight means no flight record was found, so the no-message panel
                        // and its edit button are shown instead of the success panel.
                        if (r_flight==null){
                            showNoBsm();
                        }else{
                            showCorrect();
                        }
                        // Each successful claim adds one to the counter, so after the first
                        // success the count reads 1, and it keeps growing across bags.
                        couting++;
                        addCount.setText(Integer.toString(couting));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, not toasted, and the error panel is shown;
                        // onComplete is then called by hand because RxJava does not call it after
                        // onError, so the release below runs on both outcomes.
                        MyThrowableFunction.wordsLog(mcontext,e);
                        showError();
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // A null view means a scan or intent started the flow, so the scan lock
                        // and word overlay are released; otherwise only the pressed button's
                        // progress bar is hidden.
                        if (view==null){
                            handlingScan=false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                        }else{
                            MyProgressBar.getInstance().showProgressBar(view,false);
                        }
                    }
                });
    }

    /**
     * Fetches the bag's detail to read its flight date and marks, retrying through RetryWithDelay;
     * it is called both by a lookup and after a mark change, with the view only in the second
     * case.
     */
    private void goGetBagBaseMsg(String bag,View view){
        Http_BaseFunction aService=new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("code",bag);
        aService.GetDepartBagDetailMsg(hashMap)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BagNodeDetailMsgModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BagNodeDetailMsgModel bagNodeDetailMsgModel) {
                        // Any detail response reveals the mark row, even one without mark data.
                        showMarkOrNot(true);
                        // The stored flight date is updated only when flight data is present;
                        // otherwise the value left by clearInfo or an earlier query stays.
                        if (bagNodeDetailMsgModel.getFlightMsg().getFlightData()!=null){
                            r_bag_flightDate=bagNodeDetailMsgModel.getFlightMsg().getFlightData().getFlightDate();
                        }
                        // When other-message data is missing the mark buttons are left as they
                        // were; when the mark list is missing or empty, all three add buttons are
                        // shown.
                        if (bagNodeDetailMsgModel.getOtherMsg()!=null){
                            BagMarkViewModel bmv=bagNodeDetailMsgModel.getOtherMsg().getMarkMsg();
                            if (bmv==null||bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType()==null||
                                    bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().size()<=0){
                                showPriorOrNot(false);
                                showAnimalOrNot(false);
                                showSpecialOrNot(false);
                            }else{
                                Boolean priorShow=false;
                                Boolean animalShow=false;
                                Boolean specialShow=false;
                                // Each known label in the list turns on its own flag and unknown
                                // labels are ignored, so a list holding only "动物" shows the animal
                                // cancel button and the other two add buttons.
                                for (Integer t=0;t<bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().size();t++){
                                    if (bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(t).equals("动物")){
                                        animalShow=true;
                                    }else if (bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(t).equals("特殊")){
                                        specialShow=true;
                                    }else if(bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(t).equals("地勤优先")){
                                        priorShow=true;
                                    }
                                }
                                showPriorOrNot(priorShow);
                                showAnimalOrNot(animalShow);
                                showSpecialOrNot(specialShow);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Only a mark or cancel-mark request passes a view here, so its button's
                        // progress bar is hidden once the refreshed detail has been applied or has
                        // failed.
                        if (view!=null){
                            MyProgressBar.getInstance().showProgressBar(view,false);
                        }
                    }
                });
    }

    //clear  flight info
    public void clearInfo(){
        //cancel disposable
        if (disposable1!=null&&!disposable1.isDisposed()){
            // Removing from a CompositeDisposable also disposes the timer, so the old countdown
            // stops ticking.
            mCompositeDisposable.remove(disposable1);
        }
        // Both flight fields are reset to null, while edit_flightDate, the location field and the
        // claim counter are kept, so consecutive scans reuse the same location.
        r_fsdtd=null;
        r_bag_flightDate=null;
        bag.setText("");
        flight.setText("");
        dest.setText("");
        chute.setText("");
        time.setText("");
        diff.setText("");
        seat.setText("");
    }
    /*====for controling different layout's display conditions====*/
    public void showBlank(){
        // Each show* method leaves exactly one feedback view visible and hides the rest; here the
        // blank placeholder is the visible one, and each check skips a setVisibility call that
        // would change nothing.
        if (feedbackCorrect.getVisibility()!=View.GONE){
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackNoBsm.getVisibility()!=View.GONE){
            feedbackNoBsm.setVisibility(View.GONE);
        }
        if (editBsm.getVisibility()!=View.GONE){
            editBsm.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility()!=View.GONE){
            feedbackError.setVisibility(View.GONE);
        }
        if (feedbackTips.getVisibility()!=View.GONE){
            feedbackTips.setVisibility(View.GONE);
        }
        if (feedbackTipsForBag.getVisibility()!=View.GONE){
            feedbackTipsForBag.setVisibility(View.GONE);
        }
        if (feedbackBlank.getVisibility()!=View.VISIBLE){
            feedbackBlank.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shown after a claim for a bag whose flight was found.
     */
    public void showCorrect(){
        if (feedbackCorrect.getVisibility()!=View.VISIBLE){
            feedbackCorrect.setVisibility(View.VISIBLE);
        }
        if (feedbackNoBsm.getVisibility()!=View.GONE){
            feedbackNoBsm.setVisibility(View.GONE);
        }
        if (editBsm.getVisibility()!=View.GONE){
            editBsm.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility()!=View.GONE){
            feedbackError.setVisibility(View.GONE);
        }
        if (feedbackTips.getVisibility()!=View.GONE){
            feedbackTips.setVisibility(View.GONE);
        }
        if (feedbackTipsForBag.getVisibility()!=View.GONE){
            feedbackTipsForBag.setVisibility(View.GONE);
        }
        if (feedbackBlank.getVisibility()!=View.GONE){
            feedbackBlank.setVisibility(View.GONE);
        }
    }
    /**
     * The edit button is visible only in this state, so the user can supply the flight of a
     * claimed bag that had no flight record.
     */
    public void showNoBsm(){
        if (feedbackCorrect.getVisibility()!=View.GONE){
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackNoBsm.getVisibility()!=View.VISIBLE){
            feedbackNoBsm.setVisibility(View.VISIBLE);
        }
        if (editBsm.getVisibility()!=View.VISIBLE){
            editBsm.setVisibility(View.VISIBLE);
        }
        if (feedbackError.getVisibility()!=View.GONE){
            feedbackError.setVisibility(View.GONE);
        }
        if (feedbackTips.getVisibility()!=View.GONE){
            feedbackTips.setVisibility(View.GONE);
        }
        if (feedbackTipsForBag.getVisibility()!=View.GONE){
            feedbackTipsForBag.setVisibility(View.GONE);
        }
        if (feedbackBlank.getVisibility()!=View.GONE){
            feedbackBlank.setVisibility(View.GONE);
        }
    }
    /**
     * Shown when the claim request fails.
     */
    public void showError(){
        if (feedbackCorrect.getVisibility()!=View.GONE){
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackNoBsm.getVisibility()!=View.GONE){
            feedbackNoBsm.setVisibility(View.GONE);
        }
        if (editBsm.getVisibility()!=View.GONE){
            editBsm.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility()!=View.VISIBLE){
            feedbackError.setVisibility(View.VISIBLE);
        }
        if (feedbackTips.getVisibility()!=View.GONE){
            feedbackTips.setVisibility(View.GONE);
        }
        if (feedbackTipsForBag.getVisibility()!=View.GONE){
            feedbackTipsForBag.setVisibility(View.GONE);
        }
        if (feedbackBlank.getVisibility()!=View.GONE){
            feedbackBlank.setVisibility(View.GONE);
        }
    }
    /**
     * Shown when the location is missing.
     */
    public void showTips(){
        if (feedbackCorrect.getVisibility()!=View.GONE){
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackNoBsm.getVisibility()!=View.GONE){
            feedbackNoBsm.setVisibility(View.GONE);
        }
        if (editBsm.getVisibility()!=View.GONE){
            editBsm.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility()!=View.GONE){
            feedbackError.setVisibility(View.GONE);
        }
        if (feedbackTips.getVisibility()!=View.VISIBLE){
            feedbackTips.setVisibility(View.VISIBLE);
        }
        if (feedbackTipsForBag.getVisibility()!=View.GONE){
            feedbackTipsForBag.setVisibility(View.GONE);
        }
        if (feedbackBlank.getVisibility()!=View.GONE){
            feedbackBlank.setVisibility(View.GONE);
        }
    }
    /**
     * Shown when the bag code is missing or not ten digits.
     */
    public void showTipsForBag(){
        if (feedbackCorrect.getVisibility()!=View.GONE){
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackNoBsm.getVisibility()!=View.GONE){
            feedbackNoBsm.setVisibility(View.GONE);
        }
        if (editBsm.getVisibility()!=View.GONE){
            editBsm.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility()!=View.GONE){
            feedbackError.setVisibility(View.GONE);
        }
        if (feedbackTips.getVisibility()!=View.GONE){
            feedbackTips.setVisibility(View.GONE);
        }
        if (feedbackTipsForBag.getVisibility()!=View.VISIBLE){
            feedbackTipsForBag.setVisibility(View.VISIBLE);
        }
        if (feedbackBlank.getVisibility()!=View.GONE){
            feedbackBlank.setVisibility(View.GONE);
        }
    }
    /**
     * Hides the soft keyboard using the focused view's window token; with no focused view it does
     * nothing.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows or hides the whole mark row without touching the individual mark buttons.
     */
    private void showMarkOrNot(Boolean TorF){
        if (TorF){
            if (markLayout.getVisibility()!=View.VISIBLE){
                markLayout.setVisibility(View.VISIBLE);
            }
        }else{
            if (markLayout.getVisibility()!=View.GONE){
                markLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * True means the bag already carries this mark, so the add button is hidden and the cancel
     * button shown; false reverses them.
     */
    private void showPriorOrNot(Boolean TorF){
        if (TorF){
            if (prior.getVisibility()!=View.GONE){
                prior.setVisibility(View.GONE);
            }
            if (priorCancel.getVisibility()!=View.VISIBLE){
                priorCancel.setVisibility(View.VISIBLE);
            }
        }else{
            if (prior.getVisibility()!=View.VISIBLE){
                prior.setVisibility(View.VISIBLE);
            }
            if (priorCancel.getVisibility()!=View.GONE){
                priorCancel.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Same toggle as showPriorOrNot for the button pair tagged 2.
     */
    private void showAnimalOrNot(Boolean TorF){
        if (TorF){
            if (animal.getVisibility()!=View.GONE){
                animal.setVisibility(View.GONE);
            }
            if (animalCancel.getVisibility()!=View.VISIBLE){
                animalCancel.setVisibility(View.VISIBLE);
            }
        }else{
            if (animal.getVisibility()!=View.VISIBLE){
                animal.setVisibility(View.VISIBLE);
            }
            if (animalCancel.getVisibility()!=View.GONE){
                animalCancel.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Same toggle as showPriorOrNot for the button pair tagged 3.
     */
    private void showSpecialOrNot(Boolean TorF){
        if (TorF){
            if (special.getVisibility()!=View.GONE){
                special.setVisibility(View.GONE);
            }
            if (specialCancel.getVisibility()!=View.VISIBLE){
                specialCancel.setVisibility(View.VISIBLE);
            }
        }else{
            if (special.getVisibility()!=View.VISIBLE){
                special.setVisibility(View.VISIBLE);
            }
            if (specialCancel.getVisibility()!=View.GONE){
                specialCancel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds one mark to the current bag, chosen by the pressed button's tag, and then re-queries
     * the bag detail so the buttons flip to show the new state.
     */
    public class MarkListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            if (v!=null){
                MyProgressBar.getInstance().showProgressBar(v,true);
            }
            // The tag is the Integer set in initThisView; a tag outside 1 to 3 leaves the type
            // list empty.
            Integer tagType=(Integer)v.getTag();
            List<String> r_type=new ArrayList<>();
            // The date is null when the detail query supplied a flight date, otherwise the edit
            // screen's date if non-empty, otherwise today as yyyy-MM-dd; flight and location are
            // sent in upper case.
            AddBagMarkRequestModel addBagMarkRequestModel=new AddBagMarkRequestModel(bag.getText().toString(),
                    (r_bag_flightDate==null||r_bag_flightDate.equals(""))?(edit_flightDate==null||edit_flightDate.equals("")?Calculation.getNowTimeFormat("yyyy-MM-dd"):edit_flightDate):null,
                    flight.getText().toString().toUpperCase(),com_staff,r_type,location.getText().toString().toUpperCase(),null);
            // The type list is already held by the request and is filled here, then set again
            // below, so the request carries exactly one mark label.
            switch (tagType){
                case 1:
                    r_type.add("地勤优先");
                    break;
                case 2:
                    r_type.add("动物");
                    break;
                case 3:
                    r_type.add("特殊");
                    break;
            }
            addBagMarkRequestModel.setType(r_type);
            // An empty type list stops the request with a toast and hides the progress bar
            // straight away.
            if (r_type.size()==0){
                Toast.makeText(AdditionalBagScanAdd.this,"标记传参有误，请修改！",Toast.LENGTH_SHORT).show();
                if (v!=null){
                    MyProgressBar.getInstance().showProgressBar(v,false);
                }
            }else{
                Http_SpecificProcess aService1=new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
                Observable<ResponseBody> aObserver1=aService1.MarkBag(addBagMarkRequestModel);
                aObserver1.retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                switch (tagType){
                                    case 1:
                                        Toast.makeText(AdditionalBagScanAdd.this,"已标记地勤优先",Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        Toast.makeText(AdditionalBagScanAdd.this,"已标记动物",Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        Toast.makeText(AdditionalBagScanAdd.this,"已标记特殊",Toast.LENGTH_SHORT).show();
                                        break;
                                }
                                // The refresh gets the pressed button, so its progress bar stays
                                // up until the updated marks have been applied.
                                goGetBagBaseMsg(bag.getText().toString(),v);
                            }

                            @Override
                            public void onError(Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext,e);
                                // A failed request only hides the progress bar; the mark buttons
                                // keep their current state.
                                if (v!=null){
                                    MyProgressBar.getInstance().showProgressBar(v,false);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }
    /**
     * Removes one mark from the current bag, using the same tag mapping and date rule as
     * MarkListener but without flight or location in the request.
     */
    public class MarkCancelListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            if (v!=null){
                MyProgressBar.getInstance().showProgressBar(v,true);
            }
            Integer tagType=(Integer)v.getTag();
            List<String> r_type=new ArrayList<>();
            CancelBagMarkRequestModel cancelBagMarkRequest=new CancelBagMarkRequestModel(bag.getText().toString(),
                    (r_bag_flightDate==null||r_bag_flightDate.equals(""))?(edit_flightDate==null||edit_flightDate.equals("")?Calculation.getNowTimeFormat("yyyy-MM-dd"):edit_flightDate):null,
                    r_type,com_staff);
            switch (tagType){
                case 1:
                    r_type.add("地勤优先");
                    break;
                case 2:
                    r_type.add("动物");
                    break;
                case 3:
                    r_type.add("特殊");
                    break;
            }
            cancelBagMarkRequest.setType(r_type);
            // An empty type list means an unknown tag, so no request is sent.
            if (r_type.size()==0){
                Toast.makeText(AdditionalBagScanAdd.this,"标记传参有误，请修改！",Toast.LENGTH_SHORT).show();
                if (v!=null){
                    MyProgressBar.getInstance().showProgressBar(v,false);
                }
            }else{
                Http_SpecificProcess aService1=new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
                Observable<ResponseBody> aObserver1=aService1.CancelMarkBag(cancelBagMarkRequest);
                aObserver1.retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                switch (tagType){
                                    case 1:
                                        Toast.makeText(AdditionalBagScanAdd.this,"已撤销标记地勤优先",Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        Toast.makeText(AdditionalBagScanAdd.this,"已撤销标记动物",Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        Toast.makeText(AdditionalBagScanAdd.this,"已撤销标记特殊",Toast.LENGTH_SHORT).show();
                                        break;
                                }
                                // Re-queries the detail with the pressed button so the cancel
                                // button is swapped back to the add button and its progress bar is
                                // hidden on completion.
                                goGetBagBaseMsg(bag.getText().toString(),v);
                            }

                            @Override
                            public void onError(Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext,e);
                                if (v!=null){
                                    MyProgressBar.getInstance().showProgressBar(v,false);
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }
    /*
    edit information needed by bag
     */
    private class EditBsmListener implements View.OnClickListener{
        /**
         * Opens the edit screen with one map holding the bag code, the current time in yyyy-MM-dd
         * HH:mm, the shown flight, the current time as the flight date and the upper-cased
         * location, under the keys that screen reads.
         */
        @Override
        public void onClick(View v){

            List<Map<String,String>> editInfo=new ArrayList<>();
            Map<String,String> map=new HashMap<>();
            map.put("bagCode",bag.getText().toString());
            map.put("t",Calculation.getNowTimeFormat("yyyy-MM-dd HH:mm"));
            map.put("flt",flight.getText().toString());
            map.put("flightDate",Calculation.getNowTime());
            map.put("loc",location.getText().toString().toUpperCase());
            editInfo.add(map);

            Intent intent1=new Intent(AdditionalBagScanAdd.this,AdditionalBagEdit.class);
            Bundle bundle=new Bundle();
            // The list and map built here are ArrayList and HashMap, which are Serializable, so
            // the cast holds and the list can travel in the bundle under "detail".
            bundle.putSerializable("detail",(Serializable) editInfo);
            intent1.putExtras(bundle);
            // Request code 1 is the one onActivityResult checks before copying the edited values
            // back.
            startActivityForResult(intent1,1);
        }
    }
}
