/*
 * Runs the screen where bags are scanned onto the currently selected manifest and board, and keeps
 * that manifest's and its flight's statistics up to date. The scanner callback sorts each scan by
 * type: bag codes go to submitReconfirm, board codes to getManifestByBoard, manifest codes to
 * searchManifest, and each reply updates the views and the shared r_flight, r_flightDate, r_fsdtd
 * and r_manifestCode fields. Later requests, list screens and the result handed back to
 * LoadManifest all read those fields. pollingFunction repeats setPageData every 20 seconds from
 * onResume until onPause clears it, and each refresh is also written to the local database through
 * InsertFlightAsyncTask. The handlingScan flag blocks new scans until the request a scan started
 * has finished.
 */
package com.example.wholeprocess.loadCar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.additionalBag.AdditionalBagList;
import com.example.wholeprocess.baggageList.BaggageGeneralList;
import com.example.wholeprocess.baggageList.BaggageList;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagNodeDetailMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.WrongBagModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.CancelReconfirmRequestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestViewModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ReconfirmRequestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ReconfirmResponseModel;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.AddBagMarkRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.CancelBagMarkRequestModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.localData.database.DBHelper;
import com.example.wholeprocess.localData.model.Flightdata;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_Reconfirm;
import com.example.wholeprocess.net.Http_SpecificProcess;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.readystatesoftware.viewbadger.BadgeView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function3;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

/**
 * Activity for loading bags onto a manifest. It expects a "detail" extra from its caller and
 * returns result code 1 with the current manifest when it closes through the action bar or an
 * unusable manifest.
 */
public class LoadBag extends AppCompatActivity {

    /**
     * Set in onCreate to this activity. It is passed to the helper singletons, toasts, BadgeView
     * and the database task.
     */
    private Context mcontext;


    /**
     * Holds the bag code that was scanned or typed. ForcePlaceListener and both mark listeners
     * send its raw text, while submitReconfirm sends the parsed scanResultStr.
     */
    private EditText baggage;

    /**
     * Read from UserRepository once, when the activity object is built, before onCreate runs. It
     * is sent as the staff name on reconfirm and mark requests.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    /**
     * Set from nowChute of a successful reconfirm reply and cleared by showMarkOrNot(false).
     * MarkListener passes it as the location of a new mark.
     */
    private String r_loc = "";

    //行李信息分析
    private TextView belongManifest;
    private TextView belongBoard;

    //航班和板箱
    private TextView manifest;
    private TextView destination;
    private TextView currentFind;
    private TextView cftp;
    private TextView chute;

    //航班数据
    private TextView total;
    private TextView loadedCar;
    private TextView notLoadCar;
    private TextView extraCount;
    private TextView markCount;
    private TextView importantCount;


    //本板统计
    private TextView diff;
    private TextView seat;
    private TextView currentTotal;

    private TextView currentBoard;
    private TextView currentDestType;
    private TextView currentError;
    private TextView currentQuick;
    private TextView currentVip;
    private TextView currentPosition;
    private TextView currentBoardNo;

    private TextView flight;
    private TextView etd;

    /**
     * Feedback texts for the last reconfirm. The show* methods leave at most one of these four
     * visible at a time.
     */
    private TextView feedbackNoBsm;
    private TextView feedbackCorrect;
    private TextView feedbackError;
    private TextView feedbackForceCorrect;
    /**
     * Shows "flight | destination | places" for a bag that is wrong for this manifest, filled from
     * the reconfirm reply.
     */
    private TextView supposed;
    /**
     * Offered after a wrong-load reply. It is disabled once a forced load succeeds, so the same
     * bag is not forced twice.
     */
    private Button forcePlace;
    private Button placeBack;
    /**
     * Shown only after PlaceBackListener's cancel request returns.
     */
    private LinearLayout placeBackOK;
    /**
     * Shown by showLoaded when the bag was already correctly loaded before this scan.
     */
    private  LinearLayout dontMark;

    /**
     * Manual submit button for the code typed into baggage. See ReconfirmListener.
     */
    private Button reconfirm;

    /**
     * Multi-line text of the bag's current marks, built in goGetBagBaseMsg.
     */
    private TextView mark;
    /**
     * Holds the mark and mark-cancel buttons. It is visible only after a bag's details have been
     * loaded.
     */
    private LinearLayout markLayout;
    private Button prior;
    private Button animal;
    private Button special;
    private Button priorCancel;
    private Button animalCancel;
    private Button specialCancel;

    /**
     * Wraps supposed. showNoBsm, showError and showForceCorrect show it only while
     * shouldPlaceLayoutDefault is true.
     */
    private LinearLayout shouldPlaceLayout;

    /**
     * Anchored on the joint button. setPageData fills its menu with one item per destination when
     * the flight has more than one.
     */
    private PopupMenu popupMenu;
    private Menu menu;
    /**
     * Visible only while the flight has more than one destination.
     */
    private Button joint;

    /**
     * Flight of the current manifest. Every response that switches or refreshes the manifest
     * overwrites it, and the list screens, polling and action-bar result read it.
     */
    private String r_flight = "";
    /**
     * Scheduled departure time string of the current manifest. It feeds the countdown in diff and
     * is returned to LoadManifest.
     */
    private String r_fsdtd = "";
    /**
     * Flight date as received. Each user is converted with StringHelper.getTimeString into either
     * "yyyy-MM-dd" or "yyyy-MM-dd 00:00:00", depending on the target.
     */
    private String r_flightDate = "";
    /**
     * Manifest that reconfirm requests load bags onto. setPageData can set it to null when the
     * manifest query does not return exactly one row.
     */
    private String r_manifestCode = "";
    /**
     * Parsed bag code from the last XL/TP scan or Reconfirm tap. PlaceBackListener cancels the
     * load of this code.
     */
    private String scanResultStr= "";
    /**
     * Flight the scanned bag itself belongs to, from goGetBagBaseMsg, and sent with new marks.
     * showMarkOrNot(false) clears it.
     */
    private String r_bag_flight = "";
    /**
     * The bag's own flight date in "yyyy-MM-dd", defaulting to today when the bag detail has no
     * date. Both mark listeners send it.
     */
    private String r_bag_flightDate = "";

    /**
     * Holds the polling subscription so onPause can stop it. clear() disposes the contents but
     * leaves the container usable for the next onResume.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * The 20-second interval subscription. A null or disposed value tells pollingFunction that no
     * poll is running.
     */
    private Disposable disposable1 = null;
    /**
     * Built once, on the first refresh with deleted bags, then reused and only hidden when the
     * count drops to zero.
     */
    private BadgeView badge1 = null;

    private boolean keyboardShowUp = false;

    /**
     * Scanner wrapper whose scanAnalysis override below is the entry point for every scan. It
     * needs the resume, pause and key-event hooks forwarded from this activity.
     */
    private MyScannerHelper myScannerHelper;

    //折叠板相关
    private final String showDetailTxt = "缩略提示";
    private final String hideDetailTxt = "展开提示";
    /**
     * Views of the collapsible flight panel. The tabbar texts summarise the flight while
     * flightDetailLayout is hidden.
     */
    private TextView tabbarFlight;
    private TextView tabbarUnloadCar;
    private TextView tabbarGap;
    private TextView tabbarTopic;
    private LinearLayout flightDetailLayout;
    private LinearLayout topTabbar;
    private ImageButton tabbarIcon;

    /**
     * Header and icon that toggle the manifest panel.
     */
    private LinearLayout manifestTabbar;
    private ImageButton tabbarMainfestIcon;


    /**
     * Manifest panel summary: destination type and count loaded on this manifest, visible while
     * manifestDetailLayout is hidden.
     */
    private TextView tabbarTopicDestType;
    private TextView tabbarManifestGap;
    private TextView tabbarTopicThisLoaded;
    private TextView tabbarThisLoaded;
    private LinearLayout manifestDetailLayout;

    /**
     * Receives the row result of InsertFlightAsyncTask. It only logs it.
     */
    private IGenerateFdUpdateListener mListener;

    /**
     * Scanner buttons from the layout, handed to myScannerHelper.initView.
     */
    private Button cScan = null;
    private Button cEnable = null;
    /**
     * True from the moment a scan is accepted until the request it started completes or fails.
     * While it is set, further scans only trigger HandlingHelper.
     */
    private boolean handlingScan = false;
    /**
     * Gate for showing shouldPlaceLayout on the no-message, wrong and forced states. Nothing in
     * this class changes it from true.
     */
    private Boolean shouldPlaceLayoutDefault = true;

    @SuppressLint("WrongThread")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the scanner, progress bars and initThisView look up views.
        // The "detail" extra must be read before onResume starts polling with those values.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_bag);
        mcontext = LoadBag.this;
        //扫描
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        // The word progress bar is a singleton tied to this content view. The scan callback shows
        // it, and the request callbacks hide it.
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        // The helper reports each scan as content plus a type string. actionBarBack replaces the
        // default back behaviour of the action bar it is given.
        myScannerHelper = new MyScannerHelper(LoadBag.this, LoadBag.this.getWindow()) {
            @Override
            public void scanAnalysis(String content, String type) {
                // A second scan while one is in progress is answered with a signal only and is
                // otherwise dropped.
                if(handlingScan){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                }else {
                    // Results of the previous bag are cleared before the new scan is read.
                    // showMarkOrNot(false) also resets r_loc and the bag's own flight, so a later
                    // mark cannot reuse them.
                    baggage.setText("");
                    belongManifest.setText("");
                    belongBoard.setText("");
                    hideAll();
                    showMarkOrNot(false);
                    MyProgressBarWithWords.getInstance().showProgressBar(true, content);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    // Set before dispatch. The invalid and CK paths reset it at once, and the
                    // others rely on the onComplete of the request they start.
                    handlingScan = true;
                    ScanResult scanResult;
                    // "scan" and "analysed" go through analyseScan and "uhf" through analyseUHF.
                    // Any other type yields ScanResult(false), which the check below treats as
                    // invalid.
                    if (type.equals("scan")) {
                        scanResult = ScanAnalysis.analyseScan(content);
                    } else if (type.equals("uhf")) {
                        scanResult = ScanAnalysis.analyseUHF(content);
                    } else if (type.equals("analysed")) {
                        scanResult = ScanAnalysis.analyseScan(content);
                    } else {
                        scanResult = new ScanResult(false);
                    }
                    if (scanResult.getCode()) {
                        // XL and TP are bag codes, BX and AKE are board codes, CD is a manifest
                        // code, and CK is refused on this page.
                        switch (scanResult.getScanDetail().getType()) {
                            case "XL":
                            case "TP":
                                scanResultStr = scanResult.getScanDetail().getResult();
                                baggage.setText(scanResultStr);
                                // A null view tells submitReconfirm that this came from the
                                // scanner, so its onComplete clears handlingScan and the word
                                // progress bar instead of a button spinner.
                                submitReconfirm(scanResultStr,null);
                                break;
                            case "BX":
                            case "AKE":
                                // Switches the screen to the manifest bound to this board. It may
                                // finish the activity if that manifest lacks a board or load area.
                                getManifestByBoard(scanResult.getScanDetail().getResult());
                                break;
                            case "CD":
                                // Switches to the manifest with this code, but only if exactly one
                                // manifest matches.
                                searchManifest(scanResult.getScanDetail().getResult());
                                break;
                            case "CK":
                                Toast.makeText(LoadBag.this, "该页不需要扫描槽口", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                        }
                    } else {
                        Toast.makeText(LoadBag.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }

            @Override
            public void actionBarBack() {
                Intent data = new Intent(LoadBag.this, LoadManifest.class);
                List<Map<String, Object>> detailList = new ArrayList<>();
                Map<String, Object> temiDetail = new HashMap<>();
                temiDetail.put("flight", r_flight);
                temiDetail.put("fsdtd", r_fsdtd);
                temiDetail.put("flightDate", r_flightDate);
                temiDetail.put("manifestCode", r_manifestCode);
                detailList.add(temiDetail);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", (Serializable) detailList);
                data.putExtras(bundle);
                setResult(1, data);
                finish();
            }

        }.initView(cScan,cEnable,getSupportActionBar(),"舱单再确认");
        MyProgressBar.getInstance().init(LoadBag.this,findViewById(android.R.id.content));

        //键盘弹出监听
        KeyboardStateObserver.getKeyboardStateObserver(LoadBag.this).setKeyboardVisibilityListener(
                new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // While the soft keyboard is up, the helper's keyboardShowUp flag is set
                        // and the field's text is selected whole, so typing replaces it.
                        myScannerHelper.keyboardShowUp = true;
                        if(!baggage.getText().toString().equals("")) {
                            baggage.setSelection(0, baggage.getText().toString().length());
                        }
                    }

                    @Override
                    public void onKeyboardHide() {
                        // The helper's flag is cleared 500 ms after the keyboard hides, not at
                        // once.
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new Runnable(){
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });
        // ADJUST_PAN moves the window to keep the focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Must run before showFlightDetail and showManifestDetail, which touch the views it binds.
        initThisView();

        List<Map<String, Object>> list = new ArrayList<>();
        Intent intent = this.getIntent();
        Bundle bd = intent.getExtras();
        // The caller must pass a "detail" list whose first map has the keys flight, fsdtd,
        // flightDate and manifest. A missing key makes toString throw a NullPointerException.
        // Without extras, the r_ fields stay "".
        if (bd != null) {
            list = (List<Map<String, Object>>) bd.getSerializable("detail");
            r_flight=list.get(0).get("flight").toString();
            r_fsdtd=list.get(0).get("fsdtd").toString();
            r_flightDate=list.get(0).get("flightDate").toString();
            r_manifestCode=list.get(0).get("manifest").toString();

        }

        // False hides both detail layouts and shows their tabbar summaries, with the down icon.
        Boolean showDetail = false;
        showFlightDetail(showDetail);
        showManifestDetail(showDetail);

        // Ids above 1 are logged with the first message. An id of 1, 0, or the task's -1 for a
        // lost context takes the second message.
        mListener = new IGenerateFdUpdateListener() {
            @Override
            public void gInsertFlightdata(long id) {
                if(id>1){
                    Log.i("zxc", "插入航班数据id：" + Long.toString(id));
                }else {
                    Log.i("zxc", "更新航班数据：" + Long.toString(id)+"条");
                }

            }
        };
    }

    @Override
    protected void onResume() {
        // Restarts the scanner hooks and polling. onPause disposed the old interval, so
        // pollingFunction fetches once now and starts a new 20-second timer with the current r_
        // values.
        super.onResume();
        myScannerHelper.addToOnResume();
        pollingFunction(true,r_flight,r_flightDate,r_manifestCode);
    }

    @Override
    protected void onPause() {
        // Only the polling subscription lives in mCompositeDisposable. One-off requests such as
        // scans and marks are not cancelled here and may still deliver after pause.
        myScannerHelper.addToOnPause();
        if(!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first, so key-based scanner input reaches
        // scanAnalysis, and then continues with normal handling.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Binds every view and click listener once. Tags 1, 2 and 3 on the mark and cancel buttons
     * select "地勤优先", "动物" and "特殊" in MarkListener and MarkCancelListener.
     */
    private void initThisView() {

        mark = (TextView) findViewById(R.id.mark);
        markLayout = (LinearLayout) findViewById(R.id.markLayout);
        // One listener serves all three add-mark buttons and tells them apart by tag. The cancel
        // buttons reuse the same tag numbers.
        MarkListener markListener = new MarkListener();
        prior = (Button) findViewById(R.id.prior);
        prior.setTag(1);
        prior.setOnClickListener(markListener);
        animal = (Button) findViewById(R.id.animal);
        animal.setTag(2);
        animal.setOnClickListener(markListener);
        special = (Button) findViewById(R.id.special);
        special.setTag(3);
        special.setOnClickListener(markListener);
        MarkCancelListener markCancelListener = new MarkCancelListener();
        priorCancel = (Button) findViewById(R.id.priorCancel);
        priorCancel.setTag(1);
        priorCancel.setOnClickListener(markCancelListener);
        animalCancel = (Button) findViewById(R.id.animalCancel);
        animalCancel.setTag(2);
        animalCancel.setOnClickListener(markCancelListener);
        specialCancel = (Button) findViewById(R.id.specialCancel);
        specialCancel.setTag(3);
        specialCancel.setOnClickListener(markCancelListener);


        // Starts from popup_menu_empty. setPageData clears and refills the items on each refresh
        // when there are several destinations.
        popupMenu = new PopupMenu(LoadBag.this,findViewById(R.id.joint));
        menu = popupMenu.getMenu();
        getMenuInflater().inflate(R.menu.popup_menu_empty, menu);
        // Its visibility is managed by setPageData, based on the size of destList.
        joint = (Button) findViewById(R.id.joint);

        // These views make up the feedback area that the show* methods and hideAll switch.
        shouldPlaceLayout = (LinearLayout) findViewById(R.id.shouldPlaceLayout);
        supposed = (TextView) findViewById(R.id.supposed);
        dontMark = (LinearLayout) findViewById(R.id.dontMark);
        placeBackOK = (LinearLayout) findViewById(R.id.placeBackOK);

        flight = (TextView) findViewById(R.id.flight);
        destination = (TextView) findViewById(R.id.destination);
        etd = (TextView) findViewById(R.id.etd);
        diff = (TextView) findViewById(R.id.diff);
        seat = (TextView) findViewById(R.id.seat);

        total = (TextView) findViewById(R.id.total);
        loadedCar = (TextView) findViewById(R.id.loadedCar);
        // Underlined counts are clickable. Each opens a list screen for r_flight and r_flightDate.
        loadedCar.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        LoadCarListener loadCarListener = new LoadCarListener();
        loadedCar.setOnClickListener(loadCarListener);
        notLoadCar = (TextView) findViewById(R.id.notLoadCar);
        notLoadCar.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        NotLoadCarListener notLoadCarListener = new NotLoadCarListener();
        notLoadCar.setOnClickListener(notLoadCarListener);
        extraCount = (TextView) findViewById(R.id.extraCount);
        extraCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ExtraCountListener extraCountListener = new ExtraCountListener();
        extraCount.setOnClickListener(extraCountListener);
        markCount = (TextView) findViewById(R.id.markCount);
        markCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        MarkCountListener markCountListener = new MarkCountListener();
        markCount.setOnClickListener(markCountListener);
        importantCount = (TextView) findViewById(R.id.importantCount);
        importantCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ImportantCountListener importantCountListener = new ImportantCountListener();
        importantCount.setOnClickListener(importantCountListener);

        // Bag code entry. ReconfirmListener parses its text, and the force and mark listeners send
        // it as is.
        baggage = (EditText) findViewById(R.id.baggage);
        manifest = (TextView) findViewById(R.id.manifest);

        currentBoard = (TextView) findViewById(R.id.currentBoard);
        currentBoardNo = (TextView) findViewById(R.id.currentBoardNo);
        currentPosition = (TextView) findViewById(R.id.currentPosition);
        chute = (TextView) findViewById(R.id.chute);
        cftp = (TextView) findViewById(R.id.cftp);

        feedbackNoBsm = (TextView) findViewById(R.id.feedbackNoBsm);
        feedbackCorrect = (TextView) findViewById(R.id.feedbackCorrect);
        feedbackForceCorrect = (TextView) findViewById(R.id.feedbackForceCorrect);
        feedbackError = (TextView) findViewById(R.id.feedbackError);

        // Place-back cancels the last load, force-place loads a wrong bag anyway, and reconfirm
        // submits the typed code.
        placeBack = (Button) findViewById(R.id.placeBack);
        PlaceBackListener placeBackListener = new PlaceBackListener();
        placeBack.setOnClickListener(placeBackListener);
        forcePlace = (Button) findViewById(R.id.forcePlace);
        ForcePlaceListener forcePlaceListener = new ForcePlaceListener();
        forcePlace.setOnClickListener(forcePlaceListener);
        reconfirm = (Button) findViewById(R.id.reconfirm);
        ReconfirmListener reconfirmListener = new ReconfirmListener();
        reconfirm.setOnClickListener(reconfirmListener);


        //折叠板相关变量赋值
        tabbarFlight = (TextView) findViewById(R.id.tabbarFlight);
        tabbarUnloadCar = (TextView) findViewById(R.id.tabbarUnloadCar);
        tabbarGap = (TextView) findViewById(R.id.tabbarGap);
        tabbarTopic = (TextView) findViewById(R.id.tabbarTopic);
        flightDetailLayout = (LinearLayout) findViewById(R.id.flightDetailLayout);
        topTabbar = (LinearLayout) findViewById(R.id.topTabbar);
        tabbarIcon = (ImageButton) findViewById(R.id.tabbarIcon);
        // One listener on both the bar and its icon, so tapping either toggles the flight panel.
        TopTabbarListener topTabbarListener = new TopTabbarListener();
        topTabbar.setOnClickListener(topTabbarListener);
        tabbarIcon.setOnClickListener(topTabbarListener);


        belongManifest = (TextView) findViewById(R.id.belongManifest);
        belongBoard = (TextView) findViewById(R.id.belongBoard);
        manifestTabbar = (LinearLayout) findViewById(R.id.manifestTabbar);
        tabbarMainfestIcon = (ImageButton) findViewById(R.id.tabbarMainfestIcon);
        ManifestTabbarListener manifestTabbarListener = new ManifestTabbarListener();
        // Same pattern for the manifest panel.
        tabbarMainfestIcon.setOnClickListener(manifestTabbarListener);
        manifestTabbar.setOnClickListener(manifestTabbarListener);

        tabbarTopicDestType = (TextView) findViewById(R.id.tabbarTopicDestType);
        tabbarManifestGap = (TextView) findViewById(R.id.tabbarManifestGap);
        tabbarTopicThisLoaded = (TextView) findViewById(R.id.tabbarTopicThisLoaded);
        tabbarThisLoaded = (TextView) findViewById(R.id.tabbarThisLoaded);
        manifestDetailLayout = (LinearLayout) findViewById(R.id.manifestDetailLayout);

        // The manifest's loaded count and its error count open LoadCarWrongBagList with different
        // bagType and range extras.
        currentTotal = (TextView) findViewById(R.id.currentTotal);
        currentTotal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        CurrentTotalListener currentTotalListener = new CurrentTotalListener();
        currentTotal.setOnClickListener(currentTotalListener);
        currentDestType = (TextView) findViewById(R.id.currentDestType);
        currentQuick = (TextView) findViewById(R.id.currentQuick);
        currentVip = (TextView) findViewById(R.id.currentVip);
        currentError = (TextView) findViewById(R.id.currentError);
        currentError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ThisErrorListener thisErrorListener = new ThisErrorListener();
        currentError.setOnClickListener(thisErrorListener);
        currentFind = (TextView) findViewById(R.id.currentFind);
    }

    /**
     * Polling mode fetches immediately and then every 20 seconds, but only if no interval is
     * alive. The interval captures these arguments, so a manifest switch must dispose it and call
     * again. Non-polling mode is a single refresh whose errors are passed showLoading false.
     */
    private void pollingFunction(Boolean isPolling,String _flight,String _date,String _manifestCode){
        if (isPolling) {
            // Keeps a second timer from starting while one runs. onPause and the manifest switches
            // dispose it, and that lets the next call start fresh.
            if (disposable1 == null || disposable1.isDisposed()) {
                setPageData(isPolling,_flight, _date, _manifestCode);
                // Interval first fires after 20 seconds, which is why setPageData is called once
                // just before it. Ticks arrive on the main thread.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread()) //间隔20秒
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setPageData(isPolling,_flight, _date, _manifestCode);
                            }
                        });
                // Registered so onPause's clear() stops it.
                mCompositeDisposable.add(disposable1);
            }
        } else {
            // One-shot refresh after a load, force or cancel. It is not tracked, so it keeps
            // running even if a poll is active.
            setPageData(isPolling,_flight, _date, _manifestCode);
        }

    }

    /**
     * Fires three requests on io threads and zips them into one PageData. zip waits until all
     * three have emitted, and an error in any of them goes through RetryWithDelay and then to the
     * error consumer. The UI is written on the main thread.
     */
    private void setPageData(Boolean showLoading,String _flight, String _date, String _manifestCode) {
        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

        // Flight statistics are keyed by flight and the date reformatted to "yyyy-MM-dd".
        HashMap<String, String> params = new HashMap<>();
        params.put("flight", _flight);
        params.put("flightDate", StringHelper.getTimeString(_date,"yyyy-MM-dd"));
        Observable<FlightDepartBagCountStatisticsModel> o1 = http_baseFunction.GetDepartFlightBagCountStatistics(params).subscribeOn(Schedulers.io());

        // Manifest query by flight and manifest code. Its first row drives the manifest part of
        // the page.
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("flight", _flight);
        params1.put("manifestCode", _manifestCode);
        Observable<List<ManifestViewModel>> o2 = http_reconfirm.GetManifest(params1).subscribeOn(Schedulers.io());

        // Wrong-bag list for the whole flight. Only its bag-code count is used, as flightError.
        HashMap<String, String> params2 = new HashMap<>();
        params2.put("flight", _flight);
        params2.put("flightDate", StringHelper.getTimeString(_date, "yyyy-MM-dd"));
        params2.put("bagType", "装车错装");
        Observable<ResponseBody> o3 = http_baseFunction.GetWrongBagList(params2).subscribeOn(Schedulers.io());

        // Runs off the main thread, so it only copies values into PageData and touches no views.
        Observable.zip(o1, o2, o3, new Function3<FlightDepartBagCountStatisticsModel,
                List<ManifestViewModel>, ResponseBody, PageData>() {
            @Override
            public PageData apply(FlightDepartBagCountStatisticsModel flightDepartBagCountStatisticsModel,
                                  List<ManifestViewModel> manifestViewModels, ResponseBody responseBody) throws Throwable {
                PageData pageData = new PageData();
                pageData.total = Integer.toString(flightDepartBagCountStatisticsModel.getBagCount());
                pageData.destList = flightDepartBagCountStatisticsModel.getDestList();
                pageData.loadedCar = Integer.toString(flightDepartBagCountStatisticsModel.getReconfirmCountWithAll());
                pageData.deleteBagCount = flightDepartBagCountStatisticsModel.getDeleteBagCount();
                pageData.extraCount = Integer.toString(flightDepartBagCountStatisticsModel.getExtraCount());
                pageData.markCount = Integer.toString(flightDepartBagCountStatisticsModel.getBagMarkCount());
                pageData.importantCount = Integer.toString(flightDepartBagCountStatisticsModel.getImportantPassengerCount());
                pageData.notLoadCar = Integer.toString(flightDepartBagCountStatisticsModel.getNotReconfirmCount());
                pageData.chute = flightDepartBagCountStatisticsModel.getChuteOrCarousel();
                pageData.seat = flightDepartBagCountStatisticsModel.getStand();
                // Manifest fields are filled only when the query returns exactly one row.
                // Otherwise they stay null, and the consumer then shows "" and stores null into
                // r_manifestCode, r_flight, r_fsdtd and r_flightDate.
                if(manifestViewModels.size()==1) {
                    pageData.flight = manifestViewModels.get(0).getFlt();
                    pageData.etd = StringHelper.getTimeString(manifestViewModels.get(0).getFsdtd(), "dd-HH:mm");
                    pageData.fsdtd = manifestViewModels.get(0).getFsdtd();
                    pageData.flightDate = manifestViewModels.get(0).getFlightDate();
                    pageData.destination = manifestViewModels.get(0).getDest();
                    pageData.cftp = manifestViewModels.get(0).getCftp();
                    pageData.manifest = manifestViewModels.get(0).getManifestCode();
                    pageData.currentBoard = manifestViewModels.get(0).getBoard();
                    pageData.currentBoardNo = manifestViewModels.get(0).getBoardNo();
                    // A null reconfirmed count becomes "", not "0".
                    pageData.currentTotal = manifestViewModels.get(0).getReconfirmedCount() != null ? Integer.toString(manifestViewModels.get(0).getReconfirmedCount()) : "";
                    pageData.currentError = Integer.toString(manifestViewModels.get(0).getForceCount());
                    pageData.currentDestType = manifestViewModels.get(0).getDestType();
                    pageData.currentPosition = manifestViewModels.get(0).getLoadArea();
                }
                // The raw body is decoded to WrongBagModel here. The count is the size of its
                // reconfirm bag-code list, so a list of 3 codes gives "3".
                pageData.flightError = Integer.toString(((WrongBagModel) JSONTOBean.getInstance().JSONTOBean(responseBody, WrongBagModel.class)).getReconfirmWrongBagData().getBagCodeList().size());
                return pageData;
            }
        }).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageData>() {
            @Override
            public void accept(PageData pageData) throws Exception {
                // A positive deleted-bag count reveals the deleteBadger anchor and a red badge
                // with the count. Tapping the badge opens the deleted list. A count of 0 hides
                // both.
                if(pageData.deleteBagCount>0){
                    @SuppressLint("CutPasteId")
                    TextView deleteBadger = findViewById(R.id.deleteBadger);
                    if(deleteBadger.getVisibility()!=View.VISIBLE){
                        deleteBadger.setVisibility(View.VISIBLE);
                    }
                    // The badge is created once per activity and updated on later refreshes. Its
                    // click listener is simply reset each time.
                    if (badge1 == null) {
                        badge1 = new BadgeView(mcontext,deleteBadger);
                    }
                    badge1.setText(Integer.toString(pageData.deleteBagCount));//需要显示的badge内容
                    badge1.setTextColor(Color.WHITE);//badge默认字体颜色
                    badge1.setBadgeBackgroundColor(getColor(R.color.error_red));//badge背景颜色
                    badge1.setPadding(20,0,20,0);
                    // Lifts the badge 10 pixels above its anchor.
                    badge1.setY(-10);
                    badge1.show();
                    badge1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goJumpDeletedList();
                        }
                    });
                }else{
                    // badge1 is still null if no deleted bags have been seen yet, hence the check.
                    if (badge1 != null) {
                        badge1.hide();
                    }
                    @SuppressLint("CutPasteId")
                    TextView deleteBadger = findViewById(R.id.deleteBadger);
                    if(deleteBadger.getVisibility()!=View.GONE){
                        deleteBadger.setVisibility(View.GONE);
                    }
                }

                // The server's manifest code replaces r_manifestCode, which later reconfirm
                // requests use. The running interval keeps its captured code.
                manifest.setText(pageData.manifest != null ? pageData.manifest : "");
                r_manifestCode = pageData.manifest;
                currentBoard.setText(pageData.currentBoard != null ? pageData.currentBoard : "");
                currentBoardNo.setText(pageData.currentBoardNo != null ? pageData.currentBoardNo : "");
                currentTotal.setText(pageData.currentTotal != null ? pageData.currentTotal : "");
                tabbarThisLoaded.setText(pageData.currentTotal != null ? pageData.currentTotal : "");
                currentError.setText(pageData.currentError != null ? pageData.currentError : "");
                currentDestType.setText(pageData.currentDestType != null ? pageData.currentDestType : "");
                tabbarTopicDestType.setText(pageData.currentDestType != null ? pageData.currentDestType : "");
                currentPosition.setText(pageData.currentPosition != null ? pageData.currentPosition : "");

                flight.setText(pageData.flight != null ? pageData.flight : "");
                tabbarFlight.setText(pageData.flight != null ? pageData.flight : "");
                // r_flight, r_fsdtd and r_flightDate are replaced the same way, so list screens
                // opened afterwards use the refreshed flight.
                r_flight = pageData.flight;
                destination.setText(pageData.destination != null ? pageData.destination : "");
                etd.setText(pageData.etd != null ? pageData.etd : "");
                seat.setText(pageData.seat != null ? pageData.seat : "");

                total.setText(pageData.total != null ? pageData.total : "");
                loadedCar.setText(pageData.loadedCar != null ? pageData.loadedCar : "");
                notLoadCar.setText(pageData.notLoadCar != null ? pageData.notLoadCar : "");
                extraCount.setText(pageData.extraCount != null ? pageData.extraCount : "");
                markCount.setText(pageData.markCount != null ? pageData.markCount : "");
                importantCount.setText(pageData.importantCount != null ? pageData.importantCount : "");

                tabbarUnloadCar.setText(pageData.notLoadCar != null ? pageData.notLoadCar : "");

                chute.setText(pageData.chute != null ? pageData.chute : "");
                cftp.setText(pageData.cftp != null ? pageData.cftp : "");
                r_fsdtd = pageData.fsdtd;
                r_flightDate = pageData.flightDate;
                // The countdown comes from Calculation.calDateDifferent between the departure time
                // and now. The text turns green when isPositive is true, red otherwise, and black
                // with no text when fsdtd is null.
                diff.setText(r_fsdtd != null ? Calculation.calDateDifferent(pageData.fsdtd, Calculation.getNowTime()).diff : "");
                diff.setTextColor(r_fsdtd == null?getResources().getColor(R.color.black):Calculation.calDateDifferent(pageData.fsdtd, Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red));

                // With two destinations "A" and "B", the menu gets item ids 1 and 2 in that order
                // and the joint button appears. One destination or none hides the button.
                if (pageData.destList.size() > 1) {
                    menu.clear();
                    for(int i=0;i<pageData.destList.size();i++){
                        menu.add(0,i+1,i,pageData.destList.get(i));
                    }
                    if(joint.getVisibility()!= View.VISIBLE){
                        joint.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (joint.getVisibility() != View.GONE) {
                        joint.setVisibility(View.GONE);
                    }
                }

                // Writes the fresh counts to the local database after the screen is updated.
                updateFlightdataInLocalData(pageData);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The showLoading flag tells the toast helper whether this was a polling call or a
                // one-off refresh.
                MyThrowableFunction.wordsPollingToast(mcontext,throwable,showLoading);
            }
        });

    }

    /**
     * Shows the destination menu. This class sets no item click handler for it.
     */
    public void popupJointJourney(View v) {
        popupMenu.show();
    }


    /**
     * Copies PageData into a Flightdata row on a background task. The count strings were produced
     * by Integer.toString in the zip, so Integer.valueOf parses them back.
     */
    private void updateFlightdataInLocalData(PageData pageData){
        InsertFlightAsyncTask task = new InsertFlightAsyncTask(mcontext,mListener);
        // Joins destinations with commas, with no separator before the first, so ["A","B"] becomes
        // "A,B" and an empty list becomes "".
        String s = "";
        for(String x:pageData.destList){
            if(s.length()==0){
                s = x;
            }else {
                s += ","+x;
            }
        }
        // A new task is created for each refresh, because an AsyncTask instance can be executed
        // only once.
        task.execute(new Flightdata(pageData.flight, pageData.destination,
                s, pageData.fsdtd,pageData.seat, Integer.valueOf(pageData.total),
                pageData.deleteBagCount,pageData.cftp, pageData.chute, Integer.valueOf(pageData.loadedCar),
                Integer.valueOf(pageData.notLoadCar),Integer.valueOf(pageData.flightError), Integer.valueOf(pageData.extraCount),
                Integer.valueOf(pageData.markCount),Integer.valueOf(pageData.importantCount)));
    }

    /**
     * Static, so it holds no implicit reference to the activity. The context is held weakly, and
     * the database work runs in doInBackground.
     */
    private static class InsertFlightAsyncTask extends AsyncTask<Flightdata, Void, Long> {

        /**
         * Lets the activity be collected while the insert runs.
         */
        private WeakReference<Context> contextWeakReference;
        /**
         * Strong reference to the callback passed in. It is called only when the context is still
         * reachable.
         */
        private IGenerateFdUpdateListener iGenerateFdUpdateListener;

        InsertFlightAsyncTask(Context mContext, IGenerateFdUpdateListener iGenerateFdUpdateListener) {
            contextWeakReference = new WeakReference<>(mContext);
            this.iGenerateFdUpdateListener = iGenerateFdUpdateListener;
        }


        @Override
        protected Long doInBackground(Flightdata... flightdata) {
            // Only the first Flightdata is used, and the caller passes exactly one.
            Flightdata fg = flightdata[0];
            // Returns the DBHelper insert result, or -1 if the context was already collected
            // before the work started.
            return contextWeakReference.get() != null ? new DBHelper(contextWeakReference.get()).insertFlightdata(fg) : -1L;
        }


        @Override
        protected void onPostExecute(Long id) {
            super.onPostExecute(id);
            // Skips the callback once the context is gone, so nothing is reported for a destroyed
            // screen.
            if (contextWeakReference.get() != null) {
                iGenerateFdUpdateListener.gInsertFlightdata(id);
            }
        }


    }

    /**
     * Carries one refresh from the zip function to the main-thread consumer. Manifest fields stay
     * null unless exactly one manifest matched.
     */
    private class PageData {
        private String flight;
        private String etd;
        private String fsdtd;
        private String flightDate;
        private String destination;
        private String cftp;
        private String chute;
        private String manifest;
        private String currentBoard;
        private String currentBoardNo;
        /**
         * Counts are kept as display strings. updateFlightdataInLocalData parses the flight-level
         * ones back to integers.
         */
        private String currentTotal;
        private String currentError;
        private String currentDestType;
        private String currentPosition;

        private String seat;

        private String total;
        private String loadedCar;
        private String notLoadCar;
        private String extraCount;
        private String markCount;
        private String importantCount;
        private String flightError;

        /**
         * Boxed count of deleted bags, compared with 0 to drive the badge.
         */
        private Integer deleteBagCount;
        /**
         * Destinations of the flight. Its size decides whether the joint menu is shown, and it is
         * comma-joined for storage.
         */
        private List<String> destList;
    }

    /**
     * Opens the general list in Deleted mode for the current flight, with the date as
     * "yyyy-MM-dd".
     */
    private void goJumpDeletedList() {
        Intent jumpIntent = new Intent(LoadBag.this, BaggageGeneralList.class);
        jumpIntent.putExtra("flight", r_flight);
        jumpIntent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"));
        jumpIntent.putExtra("bagType", BaggageGeneralList.GeneralType.Deleted.name());
        startActivity(jumpIntent);
    }


    /**
     * Looks up the manifest bound to a scanned board. The first row is used whenever the list is
     * not empty. The screen switches only if that manifest has both a board and a load area, and
     * otherwise the activity returns to LoadManifest.
     */
    private void getManifestByBoard(String board) {
        Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        HashMap<String,String> map = new HashMap<>();
        map.put("board",board);
        // This subscription is not added to mCompositeDisposable, so pausing does not cancel it.
        http_reconfirm.GetManifest(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ManifestViewModel>>() {
                    @Override
                    public void onNext(List<ManifestViewModel> manifestViewModels) {
                        // Unlike searchManifest, several rows are accepted here, and only the
                        // first is shown.
                        if (manifestViewModels.size() > 0) {
                            hideAll();
                            baggage.setText("");
                            manifest.setText(manifestViewModels.get(0).getManifestCode());
                            currentBoard.setText(manifestViewModels.get(0).getBoard());
                            currentBoardNo.setText(manifestViewModels.get(0).getBoardNo());
                            currentTotal.setText(manifestViewModels.get(0).getReconfirmedCount() != null ? Integer.toString(manifestViewModels.get(0).getReconfirmedCount()) : "");
                            tabbarThisLoaded.setText(manifestViewModels.get(0).getReconfirmedCount() != null ? Integer.toString(manifestViewModels.get(0).getReconfirmedCount()) : "");
                            currentError.setText(manifestViewModels.get(0).getForceCount() != null ? Integer.toString(manifestViewModels.get(0).getForceCount()) : "");
                            currentDestType.setText(manifestViewModels.get(0).getDestType());
                            tabbarTopicDestType.setText(manifestViewModels.get(0).getDestType());
                            currentPosition.setText(manifestViewModels.get(0).getLoadArea());

                            // Later reconfirm requests go to this manifest from here on.
                            r_manifestCode = manifestViewModels.get(0).getManifestCode();

                            flight.setText(manifestViewModels.get(0).getFlt());
                            tabbarFlight.setText(manifestViewModels.get(0).getFlt());
                            r_flight = manifestViewModels.get(0).getFlt();
                            destination.setText(manifestViewModels.get(0).getDest());
                            etd.setText(StringHelper.getTimeString(manifestViewModels.get(0).getFsdtd(), "dd-HH:mm"));
                            r_fsdtd = manifestViewModels.get(0).getFsdtd();
                            r_flightDate = manifestViewModels.get(0).getFlightDate();
                            diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                            diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red));

                            //通过轮询简单实现更新
                            if (disposable1 != null && !disposable1.isDisposed()) {
                                // CompositeDisposable.remove also disposes the interval, so the
                                // pollingFunction call below sees it as disposed and starts a new
                                // one with the new flight and manifest.
                                mCompositeDisposable.remove(disposable1);
                            }
                            // Fetches the full page at once for the new manifest and then every 20
                            // seconds.
                            pollingFunction(true, r_flight, r_flightDate, r_manifestCode);

                            seat.setText(manifestViewModels.get(0).getStand());

                            if (manifestViewModels.get(0).getChute() != null) {
                                chute.setText(manifestViewModels.get(0).getChute());
                            } else {
                                chute.setText("");
                            }

                            if (manifestViewModels.get(0).getCftp() != null) {
                                cftp.setText(manifestViewModels.get(0).getCftp());
                            } else {
                                cftp.setText("");
                            }

                            // A manifest is usable only with a non-empty board and a non-empty
                            // load area. Then only the flight counts are refreshed, and
                            // handlingScan is reset there as well.
                            if (manifestViewModels.get(0).getBoard() != null && !manifestViewModels.get(0).getBoard().equals("")) {
                                if (manifestViewModels.get(0).getLoadArea() != null && !manifestViewModels.get(0).getLoadArea().equals("")) {
                                    refreshStatictisOnly();
                                    Toast.makeText(LoadBag.this, "成功切换舱单", Toast.LENGTH_LONG).show();
                                } else {
                                    // Without a load area, the screen returns to LoadManifest with
                                    // result 1 and the just-stored flight and manifest, the same
                                    // data as the back action.
                                    Toast.makeText(LoadBag.this, "舱单车位未绑定，不可用！", Toast.LENGTH_LONG).show();
                                    Intent data = new Intent(LoadBag.this, LoadManifest.class);
                                    List<Map<String, Object>> detailList = new ArrayList<>();
                                    Map<String, Object> temiDetail = new HashMap<>();
                                    temiDetail.put("flight", r_flight);
                                    temiDetail.put("fsdtd", r_fsdtd);
                                    temiDetail.put("flightDate", r_flightDate);
                                    temiDetail.put("manifestCode", r_manifestCode);
                                    detailList.add(temiDetail);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("detail", (Serializable) detailList);
                                    data.putExtras(bundle);
                                    setResult(1, data);
                                    finish();
                                }
                            } else {
                                // Same return path when the manifest has no board code.
                                Toast.makeText(LoadBag.this, "舱单板箱码未绑定，不可用！", Toast.LENGTH_LONG).show();
                                Intent data = new Intent(LoadBag.this, LoadManifest.class);
                                List<Map<String, Object>> detailList = new ArrayList<>();
                                Map<String, Object> temiDetail = new HashMap<>();
                                temiDetail.put("flight", r_flight);
                                temiDetail.put("fsdtd", r_fsdtd);
                                temiDetail.put("flightDate", r_flightDate);
                                temiDetail.put("manifestCode", r_manifestCode);
                                detailList.add(temiDetail);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("detail", (Serializable) detailList);
                                data.putExtras(bundle);
                                setResult(1, data);
                                finish();
                            }
                        } else {
                            // No manifest for this board: the screen is left as it was.
                            Toast.makeText(LoadBag.this, "该板箱无舱单！", Toast.LENGTH_LONG).show();
                        }
                    }

                    // RxJava calls only one of onError and onComplete, so onComplete is called
                    // here by hand to release handlingScan and the progress bar.
                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        // Without this call, a failed lookup would leave handlingScan true and
                        // block every later scan.
                        onComplete();
                    }

                    // Runs after onNext, and also on error through the explicit call, re-enabling
                    // scans.
                    @Override
                    public void onComplete() {
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }

                });
    }


    /**
     * Hides the soft keyboard for the focused view, if any. Without focus there is no window
     * token, so nothing happens.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and then there is no token to pass.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Looks up a manifest by its code. The screen switches only when exactly one manifest matches,
     * with the same board and load-area checks and the same return to LoadManifest as
     * getManifestByBoard.
     */
    private void searchManifest(String manifestCode) {
        Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("manifestCode", manifestCode);
        http_reconfirm.GetManifest(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ManifestViewModel>>() {
                    @Override
                    public void onNext(List<ManifestViewModel> manifestViewModels) {
                        // Exactly one row is required. Zero and several rows each get their own
                        // toast below and change nothing.
                        if (manifestViewModels.size() == 1) {
                            hideAll();
                            baggage.setText("");
                            manifest.setText(manifestViewModels.get(0).getManifestCode());
                            currentBoard.setText(manifestViewModels.get(0).getBoard());
                            currentBoardNo.setText(manifestViewModels.get(0).getBoardNo());
                            currentTotal.setText(manifestViewModels.get(0).getReconfirmedCount() != null ? Integer.toString(manifestViewModels.get(0).getReconfirmedCount()) : "");
                            tabbarThisLoaded.setText(manifestViewModels.get(0).getReconfirmedCount() != null ? Integer.toString(manifestViewModels.get(0).getReconfirmedCount()) : "");
                            currentError.setText(manifestViewModels.get(0).getForceCount() != null ? Integer.toString(manifestViewModels.get(0).getForceCount()) : "");
                            currentDestType.setText(manifestViewModels.get(0).getDestType());
                            tabbarTopicDestType.setText(manifestViewModels.get(0).getDestType());
                            currentPosition.setText(manifestViewModels.get(0).getLoadArea());

                            r_manifestCode = manifestViewModels.get(0).getManifestCode();

                            flight.setText(manifestViewModels.get(0).getFlt());
                            tabbarFlight.setText(manifestViewModels.get(0).getFlt());
                            r_flight = manifestViewModels.get(0).getFlt();
                            destination.setText(manifestViewModels.get(0).getDest());
                            etd.setText(StringHelper.getTimeString(manifestViewModels.get(0).getFsdtd(), "dd-HH:mm"));
                            r_fsdtd = manifestViewModels.get(0).getFsdtd();
                            r_flightDate = manifestViewModels.get(0).getFlightDate();
                            diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                            diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red));

                            //通过轮询简单实现更新
                            if (disposable1 != null && !disposable1.isDisposed()) {
                                // Disposing the old interval lets pollingFunction start a new one
                                // for the new manifest.
                                mCompositeDisposable.remove(disposable1);
                            }
                            // Immediate refresh plus a 20-second poll with the new values.
                            pollingFunction(true, r_flight, r_flightDate, r_manifestCode);
                            seat.setText(manifestViewModels.get(0).getStand());

                            if (manifestViewModels.get(0).getChute() != null) {
                                chute.setText(manifestViewModels.get(0).getChute());
                            } else {
                                chute.setText("");
                            }

                            if (manifestViewModels.get(0).getCftp() != null) {
                                cftp.setText(manifestViewModels.get(0).getCftp());
                            } else {
                                cftp.setText("");
                            }


                            // Both board and load area must be non-empty for the switch to stand.
                            if (manifestViewModels.get(0).getBoard() != null && !manifestViewModels.get(0).getBoard().equals("")) {
                                if (manifestViewModels.get(0).getLoadArea() != null && !manifestViewModels.get(0).getLoadArea().equals("")) {
                                    refreshStatictisOnly();
                                    Toast.makeText(LoadBag.this, "成功切换舱单", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(LoadBag.this, "舱单车位未绑定，不可用！", Toast.LENGTH_LONG).show();
                                    Intent data = new Intent(LoadBag.this, LoadManifest.class);
                                    List<Map<String, Object>> detailList = new ArrayList<>();
                                    Map<String, Object> temiDetail = new HashMap<>();
                                    temiDetail.put("flight", r_flight);
                                    temiDetail.put("fsdtd", r_fsdtd);
                                    temiDetail.put("flightDate", r_flightDate);
                                    temiDetail.put("manifestCode", r_manifestCode);
                                    detailList.add(temiDetail);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("detail", (Serializable) detailList);
                                    data.putExtras(bundle);
                                    setResult(1, data);
                                    finish();
                                }
                            } else {
                                Toast.makeText(LoadBag.this, "舱单板箱码未绑定，不可用！", Toast.LENGTH_LONG).show();
                                Intent data = new Intent(LoadBag.this, LoadManifest.class);
                                List<Map<String, Object>> detailList = new ArrayList<>();
                                Map<String, Object> temiDetail = new HashMap<>();
                                temiDetail.put("flight", r_flight);
                                temiDetail.put("fsdtd", r_fsdtd);
                                temiDetail.put("flightDate", r_flightDate);
                                temiDetail.put("manifestCode", r_manifestCode);
                                detailList.add(temiDetail);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("detail", (Serializable) detailList);
                                data.putExtras(bundle);
                                setResult(1, data);
                                finish();
                            }
                        } else if(manifestViewModels.size() <= 0) {
                            // No manifest matches this code.
                            Toast.makeText(LoadBag.this,"没有相符的舱单", Toast.LENGTH_LONG).show();
                        }else {
                            // Several manifests share this code, so none is chosen.
                            Toast.makeText(LoadBag.this,"舱单存在重复，无法切换", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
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
     * Refreshes only the flight totals and the loaded and unloaded counts after a manifest switch,
     * without the manifest and wrong-bag requests. Its onComplete also releases handlingScan.
     */
    private void refreshStatictisOnly() {
        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("flight", r_flight);
        params.put("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"));
        // Uses the r_flight and r_flightDate the caller has just set from the new manifest.
        Observable<FlightDepartBagCountStatisticsModel> o1 = http_baseFunction.GetDepartFlightBagCountStatistics(params).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        o1.subscribe(new DisposableObserver<FlightDepartBagCountStatisticsModel>() {
            @Override
            public void onNext(FlightDepartBagCountStatisticsModel flightDepartBagCountStatisticsModel) {
                // A null model only logs. The totals keep their earlier values.
                if (flightDepartBagCountStatisticsModel != null) {
                    total.setText(Integer.toString(flightDepartBagCountStatisticsModel.getBagCount()));
                    loadedCar.setText(Integer.toString(flightDepartBagCountStatisticsModel.getReconfirmCountWithAll()));
                    notLoadCar.setText(Integer.toString(flightDepartBagCountStatisticsModel.getNotReconfirmCount()));
                    tabbarUnloadCar.setText(Integer.toString(flightDepartBagCountStatisticsModel.getNotReconfirmCount()));
                } else {
                    Log.i("ajax", "航班静态数据获取失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                MyThrowableFunction.wordsToast(mcontext,e);
                onComplete();
            }

            @Override
            public void onComplete() {
                // Releases the scan gate and hides the word progress, for the board and manifest
                // scan paths that call this.
                handlingScan = false;
                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
            }
        });
    }


    /**
     * Fetches the bag's detail to find its own flight and its marks. It fills the mark text and
     * shows the add or cancel buttons for each mark type. When v is given, that button's spinner
     * stops at the end.
     */
    private void goGetBagBaseMsg(String barcode, View v) {
        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("code", barcode);
        // Runs alongside the reconfirm request in submitReconfirm. The two replies may arrive in
        // either order.
        http_baseFunction.GetDepartBagDetailMsg(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BagNodeDetailMsgModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BagNodeDetailMsgModel bagNodeDetailMsgModel) {
                        // The bag's own flight is kept for mark requests. A missing flight date
                        // falls back to today as "yyyy-MM-dd".
                        if (bagNodeDetailMsgModel.getFlightMsg().getFlightData() != null) {
                            r_bag_flight = bagNodeDetailMsgModel.getFlightMsg().getFlightData().getFlight();
                            r_bag_flightDate = bagNodeDetailMsgModel.getFlightMsg().getFlightData().getFlightDate() == null ? Calculation.getNowTimeFormat("yyyy-MM-dd") : StringHelper.getTimeString(bagNodeDetailMsgModel.getFlightMsg().getFlightData().getFlightDate(), "yyyy-MM-dd");
                        }

                        // If there is no other-message block, the mark text and buttons keep their
                        // previous state, but the layout is still shown below.
                        if (bagNodeDetailMsgModel.getOtherMsg() != null) {
                            String tempMarkText = "";
                            // An important-passenger message puts "航服优先" first in the text. It is
                            // not a mark type and has no button.
                            if (bagNodeDetailMsgModel.getOtherMsg().getImportantPassengerMsg() != null) {
                                tempMarkText = "航服优先";
                            }
                            // Each mark type is appended on its own line. With "航服优先" first and
                            // types ["动物","特殊"], the text reads "航服优先\n动物\n特殊".
                            if (bagNodeDetailMsgModel.getOtherMsg().getMarkMsg() != null && bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType() != null && bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().size() > 0) {
                                Boolean isPrior = false;
                                Boolean isAnimal = false;
                                Boolean isSpecial = false;
                                // Only "动物", "特殊" and "地勤优先" switch a button. Other type strings
                                // appear only in the text.
                                for (Integer i = 0; i < bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().size(); i++) {
                                    if(tempMarkText.equals("")){
                                        tempMarkText = bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(i);
                                    }else {
                                        tempMarkText += "\n" + bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(i);
                                    }
                                    if (bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(i).equals("动物")) {
                                        isAnimal = true;
                                    } else if (bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(i).equals("特殊")) {
                                        isSpecial = true;
                                    } else if (bagNodeDetailMsgModel.getOtherMsg().getMarkMsg().getMarkType().get(i).equals("地勤优先")) {
                                        isPrior = true;
                                    }
                                }
                                // Each flag decides between the add button, shown when the mark is
                                // absent, and the cancel button, shown when it is set.
                                showPriorOrNot(isPrior);
                                showAnimalOrNot(isAnimal);
                                showSpecialOrNot(isSpecial);
                            }else{
                                // No mark types at all means every add button shows.
                                showPriorOrNot(false);
                                showAnimalOrNot(false);
                                showSpecialOrNot(false);
                            }
                            // showMarkOrNot(true) then shows the text view only if this text is
                            // non-empty.
                            mark.setText(tempMarkText);
                        }
                        // Runs for every successful reply, so the mark buttons appear even without
                        // an other-message block.
                        showMarkOrNot(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Scan-path calls pass null and leave the progress to submitReconfirm.
                        // Mark listeners pass their button so the spinner stops once the marks are
                        // reloaded.
                        if (v != null) {
                            MyProgressBar.getInstance().showProgressBar(v,false);
                        }
                    }
                });
    }

    //显示标记
    private void showMarkOrNot(Boolean showOrNot) {
        // The mark text is hidden when empty. The button layout is shown either way.
        if (showOrNot) {
            if(mark.getText().toString().equals("")){
                if (mark.getVisibility() != View.GONE) {
                    mark.setVisibility(View.GONE);
                }
            }else {
                if (mark.getVisibility() != View.VISIBLE) {
                    mark.setVisibility(View.VISIBLE);
                }
            }

            if (markLayout.getVisibility() != View.VISIBLE) {
                markLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding also forgets the chute and the bag's own flight and date, so a mark cannot
            // reuse a previous bag's values.
            r_loc = "";
            r_bag_flight = "";
            r_bag_flightDate = "";
            if (mark.getVisibility() != View.GONE) {
                mark.setVisibility(View.GONE);
            }
            if (markLayout.getVisibility() != View.GONE) {
                markLayout.setVisibility(View.GONE);
            }
        }
    }

    //标记优先
    private void showPriorOrNot(Boolean showOrNot) {
        // True means the bag is already marked, so only the cancel button shows. False shows only
        // the add button.
        if (showOrNot) {
            if (prior.getVisibility() != View.GONE) {
                prior.setVisibility(View.GONE);
            }
            if (priorCancel.getVisibility() != View.VISIBLE) {
                priorCancel.setVisibility(View.VISIBLE);
            }
        } else {
            if (prior.getVisibility() != View.VISIBLE) {
                prior.setVisibility(View.VISIBLE);
            }
            if (priorCancel.getVisibility() != View.GONE) {
                priorCancel.setVisibility(View.GONE);
            }
        }
    }

    //标记动物
    private void showAnimalOrNot(Boolean showOrNot) {
        // Same toggle for the animal mark.
        if (showOrNot) {
            if (animal.getVisibility() != View.GONE) {
                animal.setVisibility(View.GONE);
            }
            if (animalCancel.getVisibility() != View.VISIBLE) {
                animalCancel.setVisibility(View.VISIBLE);
            }
        } else {
            if (animal.getVisibility() != View.VISIBLE) {
                animal.setVisibility(View.VISIBLE);
            }
            if (animalCancel.getVisibility() != View.GONE) {
                animalCancel.setVisibility(View.GONE);
            }
        }
    }


    //标记特殊
    private void showSpecialOrNot(Boolean showOrNot) {
        // Same toggle for the special mark.
        if (showOrNot) {
            if (special.getVisibility() != View.GONE) {
                special.setVisibility(View.GONE);
            }
            if (specialCancel.getVisibility() != View.VISIBLE) {
                specialCancel.setVisibility(View.VISIBLE);
            }
        } else {
            if (special.getVisibility() != View.VISIBLE) {
                special.setVisibility(View.VISIBLE);
            }
            if (specialCancel.getVisibility() != View.GONE) {
                specialCancel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * New correct load: only the correct text shows, and the expected-place line is hidden because
     * the bag is where it should be.
     */
    private void showCorrect() {
        if (feedbackNoBsm.getVisibility() != View.GONE) {
            feedbackNoBsm.setVisibility(View.GONE);
        }
        if (feedbackCorrect.getVisibility() != View.VISIBLE) {
            feedbackCorrect.setVisibility(View.VISIBLE);
        }
        if (feedbackForceCorrect.getVisibility() != View.GONE) {
            feedbackForceCorrect.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility() != View.GONE) {
            feedbackError.setVisibility(View.GONE);
        }
        if (dontMark.getVisibility() != View.GONE) {
            dontMark.setVisibility(View.GONE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }
        if (shouldPlaceLayout.getVisibility() != View.GONE) {
            shouldPlaceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The bag was already correctly loaded before this scan: dontMark shows, all four feedback
     * texts are hidden, and so is the expected-place line.
     */
    private void showLoaded() {
        if (dontMark.getVisibility() != View.VISIBLE) {
            dontMark.setVisibility(View.VISIBLE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }

        if (feedbackError.getVisibility() != View.GONE) {
            feedbackError.setVisibility(View.GONE);
        }
        if (feedbackNoBsm.getVisibility() != View.GONE) {
            feedbackNoBsm.setVisibility(View.GONE);
        }
        if (feedbackCorrect.getVisibility() != View.GONE) {
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackForceCorrect.getVisibility() != View.GONE) {
            feedbackForceCorrect.setVisibility(View.GONE);
        }
        if (shouldPlaceLayout.getVisibility() != View.GONE) {
            shouldPlaceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wrong load because the bag has no message: the no-message text shows, along with the
     * expected place while the default flag allows it.
     */
    private void showNoBsm() {
        if (feedbackNoBsm.getVisibility() != View.VISIBLE) {
            feedbackNoBsm.setVisibility(View.VISIBLE);
        }
        if (feedbackCorrect.getVisibility() != View.GONE) {
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackForceCorrect.getVisibility() != View.GONE) {
            feedbackForceCorrect.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility() != View.GONE) {
            feedbackError.setVisibility(View.GONE);
        }
        if (dontMark.getVisibility() != View.GONE) {
            dontMark.setVisibility(View.GONE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }
        // shouldPlaceLayoutDefault gates the expected-place line. It is never hidden here, so
        // hideAll must run first to clear it.
        if(shouldPlaceLayoutDefault) {
            if (shouldPlaceLayout.getVisibility() != View.VISIBLE) {
                shouldPlaceLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wrong load with a message: the error text shows with the expected place.
     */
    private void showError() {
        if (feedbackNoBsm.getVisibility() != View.GONE) {
            feedbackNoBsm.setVisibility(View.GONE);
        }
        if (feedbackCorrect.getVisibility() != View.GONE) {
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackForceCorrect.getVisibility() != View.GONE) {
            feedbackForceCorrect.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility() != View.VISIBLE) {
            feedbackError.setVisibility(View.VISIBLE);
        }
        if (dontMark.getVisibility() != View.GONE) {
            dontMark.setVisibility(View.GONE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }
        if(shouldPlaceLayoutDefault) {
            if (shouldPlaceLayout.getVisibility() != View.VISIBLE) {
                shouldPlaceLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Forced load accepted: the forced-correct text shows, still with the expected place.
     */
    private void showForceCorrect() {
        if (feedbackNoBsm.getVisibility() != View.GONE) {
            feedbackNoBsm.setVisibility(View.GONE);
        }
        if (feedbackCorrect.getVisibility() != View.GONE) {
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackForceCorrect.getVisibility() != View.VISIBLE) {
            feedbackForceCorrect.setVisibility(View.VISIBLE);
        }
        if (feedbackError.getVisibility() != View.GONE) {
            feedbackError.setVisibility(View.GONE);
        }
        if (dontMark.getVisibility() != View.GONE) {
            dontMark.setVisibility(View.GONE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }
        if(shouldPlaceLayoutDefault) {
            if (shouldPlaceLayout.getVisibility() != View.VISIBLE) {
                shouldPlaceLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    //显示强制上车按钮
    private void showForcePlace() {
        // Re-enabled here because ForcePlaceListener disables it after a successful force.
        forcePlace.setEnabled(true);
        if (forcePlace.getVisibility() != View.VISIBLE) {
            forcePlace.setVisibility(View.VISIBLE);
        }
    }

    private void hideForcePlace() {
        if (forcePlace.getVisibility() != View.GONE) {
            forcePlace.setVisibility(View.GONE);
        }
    }

    //显示撤销上车按钮
    private void showPlaceBack() {
        // Shown after any accepted load, so the load can be undone through PlaceBackListener.
        placeBack.setEnabled(true);
        if (placeBack.getVisibility() != View.VISIBLE) {
            placeBack.setVisibility(View.VISIBLE);
        }
    }

    private void hidePlaceBack() {
        if (placeBack.getVisibility() != View.GONE) {
            placeBack.setVisibility(View.GONE);
        }
    }


    /**
     * Clears every feedback view and both action buttons. The show* methods leave the buttons
     * alone, so this runs before each new result.
     */
    private void hideAll() {
        if (feedbackNoBsm.getVisibility() != View.GONE) {
            feedbackNoBsm.setVisibility(View.GONE);
        }
        if (feedbackCorrect.getVisibility() != View.GONE) {
            feedbackCorrect.setVisibility(View.GONE);
        }
        if (feedbackForceCorrect.getVisibility() != View.GONE) {
            feedbackForceCorrect.setVisibility(View.GONE);
        }
        if (feedbackError.getVisibility() != View.GONE) {
            feedbackError.setVisibility(View.GONE);
        }
        if (dontMark.getVisibility() != View.GONE) {
            dontMark.setVisibility(View.GONE);
        }
        if (placeBackOK.getVisibility() != View.GONE) {
            placeBackOK.setVisibility(View.GONE);
        }
        if (placeBack.getVisibility() != View.GONE) {
            placeBack.setVisibility(View.GONE);
        }
        if (forcePlace.getVisibility() != View.GONE) {
            forcePlace.setVisibility(View.GONE);
        }
        if (shouldPlaceLayout.getVisibility() != View.GONE) {
            shouldPlaceLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Loads a bag onto r_manifestCode without forcing it and shows the result. A non-null v is the
     * Reconfirm button and gets a spinner. A null v means a scan, and the scan gate is released at
     * the end.
     */
    private void submitReconfirm(String barcode,View v) {
        if (v != null) {
            MyProgressBar.getInstance().showProgressBar(v,true);
        }
        // Old feedback is cleared before the request, so a failed request leaves nothing stale.
        hideAll();
        // The bag detail is fetched in parallel with no view, so its completion never touches the
        // scan gate.
        goGetBagBaseMsg(barcode, null);
        Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        // Force is false, and the staff name goes with the request. The call goes through
        // RetryWithDelay before any error reaches onError.
        Observable o = http_reconfirm.ReconfirmWithManifest(new ReconfirmRequestModel(barcode, r_manifestCode, false, com_staff)).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        o.subscribe(new Observer<ReconfirmResponseModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ReconfirmResponseModel reconfirmResponseModel) {
                // Only a result of "成功" is read further. Anything else shows the failure toast and
                // warning signal.
                if (reconfirmResponseModel instanceof ReconfirmResponseModel && reconfirmResponseModel.getResult().equals("成功")) {
                    // The current chute is kept for marks, and the manifest and board the bag was
                    // last on are displayed.
                    r_loc = reconfirmResponseModel.getResultObj().nowChute != null ? reconfirmResponseModel.getResultObj().nowChute : "";
                    belongManifest.setText(reconfirmResponseModel.getResultObj().lastManifest != null ? reconfirmResponseModel.getResultObj().lastManifest : "");
                    belongBoard.setText(reconfirmResponseModel.getResultObj().lastBoard != null ? reconfirmResponseModel.getResultObj().lastBoard : "");
                    // The bag is "正确装" now. If it was already "正确装" before, it counts as a repeat,
                    // with no success sound and no refresh. Otherwise it is a new load that plays
                    // the success signal and refreshes the counts.
                    if (reconfirmResponseModel.getResultObj().nowStatus.equals("正确装")) {
                        // Repeat scan of a loaded bag: the already-loaded note and the undo button
                        // only.
                        if (reconfirmResponseModel.getResultObj().lastStatus.equals("正确装")) {
                            showLoaded();
                            showPlaceBack();
                        } else {
                            // A first correct load changes the counts, hence the one-off refresh
                            // after the feedback.
                            MyErrorHelper.getInstance(mcontext).SuccessHelper();
                            showCorrect();
                            showPlaceBack();
                            pollingFunction(false, r_flight, r_flightDate, r_manifestCode);
                        }
                    } else if (reconfirmResponseModel.getResultObj().nowStatus.equals("错装")) {
                        // On a "错装" status, the remark "无报文" picks the no-message feedback and
                        // sound. Any other remark gets the error feedback and warning sound. Both
                        // offer force-place.
                        if (reconfirmResponseModel.getRemark().equals("无报文")) {
                            MyErrorHelper.getInstance(mcontext).HandlingHelper();
                            showNoBsm();
                            showForcePlace();
                        } else {
                            MyErrorHelper.getInstance(mcontext).WarnHelper();
                            showError();
                            showForcePlace();
                        }
                        // For example, rightFlight "X1" and bagDest "Y" give "X1 | Y | " followed
                        // by StringHelper.getListWithCommaLoadCar of the right places. Null parts
                        // become "".
                        supposed.setText((reconfirmResponseModel.getResultObj().rightFlight != null ? reconfirmResponseModel.getResultObj().rightFlight : "") + " | " + (reconfirmResponseModel.getResultObj().bagDest != null ? reconfirmResponseModel.getResultObj().bagDest : "") + " | " + StringHelper.getListWithCommaLoadCar(reconfirmResponseModel.getResultObj().rightPlace));
                    } else {
                        // Any other nowStatus is reported as an unexpected server reply.
                        Toast.makeText(LoadBag.this, "服务器响应有误", Toast.LENGTH_LONG).show();
                        MyErrorHelper.getInstance(mcontext).WarnHelper();
                    }
                } else {
                    // A reply without "成功" is a failed load.
                    Toast.makeText(LoadBag.this, "装载失败", Toast.LENGTH_SHORT).show();
                    MyErrorHelper.getInstance(mcontext).WarnHelper();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors end in the same cleanup as success, so the spinner or scan gate is always
                // released.
                MyThrowableFunction.wordsToast(mcontext,e);
                onComplete();
            }

            @Override
            public void onComplete() {
                // The button path stops only its spinner. The scan path clears handlingScan and
                // the word progress bar.
                if (v != null) {
                    MyProgressBar.getInstance().showProgressBar(v,false);
                }else{
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }
            }
        });
    }


    /**
     * True shows the flight detail layout, hides the four tabbar summary texts and sets the up
     * icon. False does the reverse with the down icon.
     */
    private void showFlightDetail(Boolean toSmall) {
        if (toSmall) {
            if (tabbarFlight.getVisibility() != View.GONE) {
                tabbarFlight.setVisibility(View.GONE);
            }
            if (tabbarUnloadCar.getVisibility() != View.GONE) {
                tabbarUnloadCar.setVisibility(View.GONE);
            }
            if (tabbarGap.getVisibility() != View.GONE) {
                tabbarGap.setVisibility(View.GONE);
            }
            if (tabbarTopic.getVisibility() != View.GONE) {
                tabbarTopic.setVisibility(View.GONE);
            }
            if (flightDetailLayout.getVisibility() != View.VISIBLE) {
                flightDetailLayout.setVisibility(View.VISIBLE);
            }
            tabbarIcon.setBackground(getResources().getDrawable(R.drawable.select_up));
        } else {
            if (tabbarFlight.getVisibility() != View.VISIBLE) {
                tabbarFlight.setVisibility(View.VISIBLE);
            }
            if (tabbarUnloadCar.getVisibility() != View.VISIBLE) {
                tabbarUnloadCar.setVisibility(View.VISIBLE);
            }
            if (tabbarGap.getVisibility() != View.VISIBLE) {
                tabbarGap.setVisibility(View.VISIBLE);
            }
            if (tabbarTopic.getVisibility() != View.VISIBLE) {
                tabbarTopic.setVisibility(View.VISIBLE);
            }
            if (flightDetailLayout.getVisibility() != View.GONE) {
                flightDetailLayout.setVisibility(View.GONE);
            }
            tabbarIcon.setBackground(getResources().getDrawable(R.drawable.select_down));
        }
    }

    /**
     * Same toggle for the manifest panel and its summary texts.
     */
    private void showManifestDetail(Boolean toSmall) {
        if (toSmall) {
            if (tabbarTopicDestType.getVisibility() != View.GONE) {
                tabbarTopicDestType.setVisibility(View.GONE);
            }
            if (tabbarManifestGap.getVisibility() != View.GONE) {
                tabbarManifestGap.setVisibility(View.GONE);
            }
            if (tabbarTopicThisLoaded.getVisibility() != View.GONE) {
                tabbarTopicThisLoaded.setVisibility(View.GONE);
            }
            if (tabbarThisLoaded.getVisibility() != View.GONE) {
                tabbarThisLoaded.setVisibility(View.GONE);
            }
            if (manifestDetailLayout.getVisibility() != View.VISIBLE) {
                manifestDetailLayout.setVisibility(View.VISIBLE);
            }
            tabbarMainfestIcon.setBackground(getResources().getDrawable(R.drawable.select_up));
        } else {
            if (tabbarTopicDestType.getVisibility() != View.VISIBLE) {
                tabbarTopicDestType.setVisibility(View.VISIBLE);
            }
            if (tabbarManifestGap.getVisibility() != View.VISIBLE) {
                tabbarManifestGap.setVisibility(View.VISIBLE);
            }
            if (tabbarTopicThisLoaded.getVisibility() != View.VISIBLE) {
                tabbarTopicThisLoaded.setVisibility(View.VISIBLE);
            }
            if (tabbarThisLoaded.getVisibility() != View.VISIBLE) {
                tabbarThisLoaded.setVisibility(View.VISIBLE);
            }
            if (manifestDetailLayout.getVisibility() != View.GONE) {
                manifestDetailLayout.setVisibility(View.GONE);
            }
            tabbarMainfestIcon.setBackground(getResources().getDrawable(R.drawable.select_down));
        }
    }

    /**
     * Toggles on the detail layout's current visibility: hidden expands it, visible collapses it.
     */
    private class TopTabbarListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (flightDetailLayout.getVisibility() == View.GONE) {
                showFlightDetail(true);
            } else {
                showFlightDetail(false);
            }
        }
    }

    /**
     * Same toggle for the manifest panel.
     */
    private class ManifestTabbarListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (manifestDetailLayout.getVisibility() == View.GONE) {
                showManifestDetail(true);
            } else {
                showManifestDetail(false);
            }
        }
    }

    /**
     * Opens the bag list of loaded bags for the flight. This target and the next two take the date
     * as "yyyy-MM-dd 00:00:00".
     */
    private class LoadCarListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent jumpIntent = new Intent(LoadBag.this, BaggageList.class);
            jumpIntent.putExtra("flight", r_flight);
            // BaggageList gets the midnight-time format. BaggageGeneralList, used by the mark and
            // important lists, gets the plain date.
            jumpIntent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));
            jumpIntent.putExtra("bagType", "已装车");
            startActivity(jumpIntent);
        }
    }

    /**
     * Same list screen, filtered to bags not yet loaded.
     */
    private class NotLoadCarListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent jumpIntent = new Intent(LoadBag.this, BaggageList.class);
            jumpIntent.putExtra("flight", r_flight);
            jumpIntent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));
            jumpIntent.putExtra("bagType", "未装车");
            startActivity(jumpIntent);
        }
    }

    /**
     * Opens the additional-bag list for the flight, with no bag type.
     */
    private class ExtraCountListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent jumpIntent = new Intent(LoadBag.this, AdditionalBagList.class);
            jumpIntent.putExtra("flight", r_flight);
            jumpIntent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));
            startActivity(jumpIntent);
        }
    }

    /**
     * General list in Mark mode, with the date as "yyyy-MM-dd".
     */
    private class MarkCountListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent jumpIntent = new Intent(LoadBag.this, BaggageGeneralList.class);
            jumpIntent.putExtra("flight", r_flight);
            // Plain date format for BaggageGeneralList.
            jumpIntent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"));
            jumpIntent.putExtra("bagType", BaggageGeneralList.GeneralType.Mark.name());
            startActivity(jumpIntent);
        }
    }

    /**
     * General list in Important mode for the flight.
     */
    private class ImportantCountListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent jumpIntent = new Intent(LoadBag.this, BaggageGeneralList.class);
            jumpIntent.putExtra("flight", r_flight);
            jumpIntent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"));
            jumpIntent.putExtra("bagType", BaggageGeneralList.GeneralType.Important.name());
            startActivity(jumpIntent);
        }
    }

    /**
     * Opens the wrong-bag list limited to this manifest, with bagType "装车错装" and range "manifest".
     */
    private class ThisErrorListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent jumpIntent = new Intent(LoadBag.this, LoadCarWrongBagList.class);
            jumpIntent.putExtra("manifest", r_manifestCode);
            jumpIntent.putExtra("flight", r_flight);
            jumpIntent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));
            // This bagType matches the one setPageData counts for the whole flight, while range
            // limits the list to the manifest.
            jumpIntent.putExtra("bagType", "装车错装");
            jumpIntent.putExtra("range", "manifest");
            startActivity(jumpIntent);
        }
    }

    /**
     * Same screen showing every bag loaded on this manifest, with bagType "舱单已装" and range
     * "manifest_whole".
     */
    private class CurrentTotalListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent jumpIntent = new Intent(LoadBag.this, LoadCarWrongBagList.class);
            jumpIntent.putExtra("manifest", r_manifestCode);
            jumpIntent.putExtra("flight", r_flight);
            jumpIntent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));
            jumpIntent.putExtra("bagType", "舱单已装");
            // The range tells LoadCarWrongBagList to list the whole manifest rather than only its
            // errors.
            jumpIntent.putExtra("range", "manifest_whole");
            startActivity(jumpIntent);
        }
    }

    /**
     * Submits a typed bag code. It goes through the same analyseScan parsing as scans, but only TP
     * and XL types are accepted.
     */
    public class ReconfirmListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Keyboard, old feedback and previous mark state are cleared before the code is read.
            hideKeyboard();
            hideAll();
            showMarkOrNot(false);

            // Anything that is not a valid TP or XL code gets the same check-the-bag-number toast
            // and sends nothing.
            ScanResult barcodeAnalysisResult = ScanAnalysis.analyseScan(baggage.getText().toString());
            if (barcodeAnalysisResult.getCode()) {
                switch (barcodeAnalysisResult.getScanDetail().getType()) {
                    case "TP":
                    case "XL":
                        scanResultStr = barcodeAnalysisResult.getScanDetail().getResult();
                        // Passing the button gives it a spinner and leaves handlingScan untouched,
                        // since no scan is in progress.
                        submitReconfirm(scanResultStr,v);
                        break;
                    default:
                        Toast.makeText(LoadBag.this, "请检查行李号！", Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                Toast.makeText(LoadBag.this, "请检查行李号！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the same reconfirm request with force true for the text in baggage. The server answers
     * "错装" for a wrong bag it has accepted, and that answer becomes the forced-correct state.
     */
    private class ForcePlaceListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The same true value starts the spinner and marks the request as forced.
            Boolean isForce = true;
            if (v != null) {
                MyProgressBar.getInstance().showProgressBar(v,isForce);
            }
            Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
            Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
            // The raw baggage text is sent, not scanResultStr, so manual edits after the scan
            // reach the server.
            http_reconfirm.ReconfirmWithManifest(new ReconfirmRequestModel(baggage.getText().toString(), r_manifestCode, isForce, com_staff)).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ReconfirmResponseModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ReconfirmResponseModel reconfirmResponseModel) {
                    if (reconfirmResponseModel instanceof ReconfirmResponseModel && reconfirmResponseModel.getResult().equals("成功")) {
                        r_loc = reconfirmResponseModel.getResultObj().nowChute != null ? reconfirmResponseModel.getResultObj().nowChute : "";
                        belongManifest.setText(reconfirmResponseModel.getResultObj().lastManifest != null ? reconfirmResponseModel.getResultObj().lastManifest : "");
                        belongBoard.setText(reconfirmResponseModel.getResultObj().lastBoard != null ? reconfirmResponseModel.getResultObj().lastBoard : "");
                        // Only "错装" counts as an accepted force. Any other status is reported as
                        // an unexpected reply.
                        if (reconfirmResponseModel.getResultObj().nowStatus.equals("错装")) {
                            MyErrorHelper.getInstance(mcontext).SuccessHelper();
                            hideAll();
                            showForceCorrect();
                            showPlaceBack();
                            supposed.setText((reconfirmResponseModel.getResultObj().rightFlight != null ? reconfirmResponseModel.getResultObj().rightFlight : "") + " | " + (reconfirmResponseModel.getResultObj().bagDest != null ? reconfirmResponseModel.getResultObj().bagDest : "") + " | " + StringHelper.getListWithCommaLoadCar(reconfirmResponseModel.getResultObj().rightPlace));
                            // Disabled after success so the button cannot force the same bag
                            // twice. showForcePlace turns it back on for the next wrong bag.
                            forcePlace.setEnabled(false);
                            // Counts change after a forced load, so the page refreshes once.
                            pollingFunction(false, r_flight, r_flightDate, r_manifestCode);
                        } else {
                            Toast.makeText(LoadBag.this, "服务器响应有误", Toast.LENGTH_LONG).show();
                            MyErrorHelper.getInstance(mcontext).WarnHelper();
                        }

                    } else {
                        Toast.makeText(LoadBag.this, "装载失败", Toast.LENGTH_LONG).show();
                        MyErrorHelper.getInstance(mcontext).WarnHelper();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    MyThrowableFunction.wordsToast(mcontext,e);
                    onComplete();
                }

                @Override
                public void onComplete() {
                    // Only the button spinner is stopped. This path never sets handlingScan.
                    if (v != null) {
                        MyProgressBar.getInstance().showProgressBar(v,false);
                    }
                }
            });
        }
    }

    /**
     * Cancels the load of scanResultStr for the flight date as "yyyy-MM-dd". Any emitted response
     * body counts as success, and it is not read.
     */
    private class PlaceBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v != null) {
                MyProgressBar.getInstance().showProgressBar(v,true);
            }
            Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
            Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
            // The two trailing nulls leave the other request fields empty.
            Observable<ResponseBody> o = http_reconfirm.CancelReconfirm(new CancelReconfirmRequestModel(scanResultStr, StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"), null, null));
            HashMap<String, String> params = new HashMap<>();
            params.put("flight", r_flight);
            params.put("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"));
            o.retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // Feedback and buttons are cleared first, so only the cancelled notice
                    // remains, and the page refreshes once for the new counts.
                    hideAll();
                    if (placeBackOK.getVisibility() != View.VISIBLE) {
                        placeBackOK.setVisibility(View.VISIBLE);
                    }
                    // Counts change after a cancel, so the statistics are fetched again.
                    pollingFunction(false, r_flight, r_flightDate, r_manifestCode);
                }

                @Override
                public void onError(Throwable e) {
                    MyThrowableFunction.wordsToast(mcontext,e);
                    onComplete();
                }

                @Override
                public void onComplete() {
                    if (v != null) {
                        MyProgressBar.getInstance().showProgressBar(v,false);
                    }
                }
            });
        }
    }

    /**
     * Adds one mark to the bag in baggage. The button's tag chooses the mark type, and the bag's
     * own flight, date and chute are sent with it. On success the bag detail is reloaded to update
     * the mark buttons.
     */
    @SuppressLint("LongLogTag")
    public class MarkListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
             if (view != null) {
                 MyProgressBar.getInstance().showProgressBar(view,true);
            }

            // The tags are the Integers 1, 2 and 3 set in initThisView. Any other value leaves the
            // type list empty and is refused below.
            final int markType = (int) view.getTag();
            List<String> putInTypeArrayList = new ArrayList<>();
            // The request is built before the type is chosen. setType after the switch puts the
            // filled list into it, whatever the constructor kept.
            AddBagMarkRequestModel specialRequestModel = new AddBagMarkRequestModel(baggage.getText().toString(), r_bag_flightDate, r_bag_flight, com_staff, putInTypeArrayList, r_loc, null);
            switch (markType) {
                case 1:
                    putInTypeArrayList.add("地勤优先");
                    break;
                case 2:
                    putInTypeArrayList.add("动物");
                    break;
                case 3:
                    putInTypeArrayList.add("特殊");
                    break;
            }

            // Logged before setType, so the logged request may not show the chosen type.
            Log.i("zxc",specialRequestModel.toString());

            // Sets the single chosen type, for example ["动物"] for tag 2.
            specialRequestModel.setType(putInTypeArrayList);
            // An empty list means an unknown tag. A toast shows and no request is sent.
            if (putInTypeArrayList.size() == 0) {
                Toast.makeText(LoadBag.this, "标记传参有误，请修改！", Toast.LENGTH_SHORT).show();
                if (view != null) {
                    MyProgressBar.getInstance().showProgressBar(view,false);
                }
            } else {
                Http_SpecificProcess http_specificProcess = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
                Observable<ResponseBody> o = http_specificProcess.MarkBag(specialRequestModel).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                o.subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Confirms which mark was added, using the same tag.
                        switch (markType) {
                            case 1:
                                Toast.makeText(LoadBag.this, "已标记优先", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(LoadBag.this, "已标记动物", Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(LoadBag.this, "已标记特殊", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        // Reloading with this view makes goGetBagBaseMsg's onComplete stop the
                        // spinner, after the mark buttons reflect the new state.
                        goGetBagBaseMsg(baggage.getText().toString(), view);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinner is stopped here, because no reload follows.
                        MyThrowableFunction.wordsToast(mcontext,e);
                        if (view != null) {
                            MyProgressBar.getInstance().showProgressBar(view,false);
                        }
                    }

                    // Nothing to do here: on success the reload handles the spinner.
                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
    }


    /**
     * Removes one mark type from the bag in baggage. It uses the same tag mapping and reload as
     * MarkListener, but sends only the bag's own date, the type list and the staff name.
     */
    @SuppressLint("LongLogTag")
    public class MarkCancelListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view != null) {
                MyProgressBar.getInstance().showProgressBar(view,true);
            }

            final int markType = (int) view.getTag();
            List<String> putInTypeArrayList = new ArrayList<>();
            // The bag's own flight date is sent, not the manifest flight's.
            CancelBagMarkRequestModel specialRequestModel = new CancelBagMarkRequestModel(baggage.getText().toString(), r_bag_flightDate, putInTypeArrayList, com_staff);
            switch (markType) {
                case 1:
                    putInTypeArrayList.add("地勤优先");
                    break;
                case 2:
                    putInTypeArrayList.add("动物");
                    break;
                case 3:
                    putInTypeArrayList.add("特殊");
                    break;
            }
            // Sets the type after the switch, as in MarkListener. An unknown tag leaves it empty
            // and is refused.
            specialRequestModel.setType(putInTypeArrayList);
            if (putInTypeArrayList.size() == 0) {
                Toast.makeText(LoadBag.this, "标记传参有误，请修改！", Toast.LENGTH_SHORT).show();
                if (view != null) {
                    MyProgressBar.getInstance().showProgressBar(view,false);
                }
            } else {
                Http_SpecificProcess http_specificProcess = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
                Observable<ResponseBody> o = http_specificProcess.CancelMarkBag(specialRequestModel).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                o.subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        switch (markType) {
                            case 1:
                                Toast.makeText(LoadBag.this, "已撤销标记地勤优先", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(LoadBag.this, "已撤销标记动物", Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(LoadBag.this, "已撤销标记特殊", Toast.LENGTH_SHORT).show();
                                break;
                        }
                        // The reload moves the cancelled type's button back to its add form and
                        // stops this button's spinner.
                        goGetBagBaseMsg(baggage.getText().toString(), view);
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        if (view != null) {
                            MyProgressBar.getInstance().showProgressBar(view,false);
                        }
                    }

                    // Empty on purpose: the spinner is handled by the reload on success and by
                    // onError on failure.
                    @Override
                    public void onComplete() {

                    }
                });
            }
        }
    }

}
