/*
 * Runs a manual baggage-loading screen for one departing flight. Scanned bag tags, containers,
 * boards and manifests are looked up on the server and shown in a detail panel, and the single,
 * whole and cancel buttons then load or unload them. The flight number and date are read from
 * ApronLoadWhole.data whenever they are needed. onResume starts a refresh that fills the flight
 * header, the manifest picker and the bag counters at once and again every 20 seconds, and onPause
 * stops it. Each scan goes from MyScannerHelper.scanAnalysis to analysisBX, analysisCD or
 * analysisXL, which end in showBoard, showManifest or showBag. The handlingScan flag and the
 * allSubmitType string are the state that links scanning to the submit buttons.
 */
package com.example.wholeprocess.apronLoad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.additionalBag.AdditionalBagList;
import com.example.wholeprocess.baggageList.BaggageGeneralList;
import com.example.wholeprocess.baggageList.BaggageList;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AirCraftLoadWithRfidResult;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AircraftLoadNormalModel;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AircraftLoadWithCodeListModel;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.BagScanModel;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.CancelAircraftLoadModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestViewModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ReconfirmResponseModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_AircraftLoad;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_Reconfirm;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.MyListView;
import com.example.wholeprocess.widget.MyScrollView;
import com.readystatesoftware.viewbadger.BadgeView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ApronLoadByHand extends AppCompatActivity {

    private Context mcontext;
    /**
     * Anonymous subclass built in onCreate; onResume, onPause and dispatchKeyEvent forward their
     * events to it, so removing any of those forwards changes how scanning behaves.
     */
    private MyScannerHelper myScannerHelper;

    private TextView flight;
    private TextView destination;
    private TextView etd;
    private TextView diff;
    private TextView seat;
    private TextView total;
    private TextView loaded;
    private TextView loadPlane;
    private TextView unloaded;
    private TextView extra;
    private TextView markCount;
    private TextView important;

    /**
     * Result banner: showCorrectFeedback, showErrorFeedback, showInvalidFeedback and a successful
     * cancel set its text and background, and hideFeedback removes it whenever a fresh lookup
     * result is displayed.
     */
    private TextView feedback;
    private TextView firstShow;
    private LinearLayout showDetail;
    private LinearLayout showBag;
    /**
     * This view, scanManifest and scanBoard also hold state: goAllSubmit, goCancelSubmit and
     * SingleSubmitListener read the codes they send from this text. Whatever the last showBag,
     * showManifest or showBoard call wrote is what gets submitted.
     */
    private TextView scanBag;
    private LinearLayout showManifest;
    private TextView scanManifest;
    private LinearLayout showBoard;
    private TextView scanBoard;
    private TextView scanBoardNo;
    private TextView thisTotal;
    private TextView weight;

    private Button singleSubmit;
    private Button allSubmit;
    private Button cancelSubmit;

    private TextView tabbarFlight;
    private TextView tabbarUnloadPlane;
    private TextView tabbarGap;
    private TextView tabbarTopic;

    private LinearLayout flightDetailLayout;
    private LinearLayout topTabbar;
    private ImageButton tabbarIcon;

    private TextView manifestTabbarCount;
    private MyListView manifestPickerList;
    private LinearLayout manifestDetailLayout;
    private LinearLayout manifestTabbar;
    private ImageButton manifestTabbarIcon;

    /**
     * Read once, when the activity object is constructed. It is sent as the operator in the whole,
     * cancel and single submit requests.
     */
    private String com_staff = UserRepository.getInstance().getUserName();

    /**
     * manifestLists is the live backing list of this adapter. setPageData clears and refills that
     * same list object and then calls notifyDataSetChanged, so the list must be changed in place
     * and never replaced.
     */
    private SimpleAdapter manifestAdapter = null;
    private List<Map<String, String>> manifestLists = new ArrayList<>();

    /**
     * Banner labels. The first three match the three feedback helpers; cancelTxt is used only
     * after a successful cancel.
     */
    private final String correctTxt = "正    确";
    private final String errorTxt = "错    装";
    private final String invalidTxt = "无    效";
    private final String cancelTxt = "已取消装机";

    /**
     * Set to "CD" after a container, board or manifest scan or a picker tap, to "XL" after a bag
     * scan, and to "" after a slot or unknown-type scan. An unreadable scan leaves it unchanged.
     * AllSubmitListener and CancelSubmitListener branch on this value.
     */
    private String allSubmitType = "";
    /**
     * Holds only the polling interval. onPause calls clear, which disposes the interval but leaves
     * the container usable for the next onResume.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * The current 20-second polling subscription. pollingFunction starts a new one only when this
     * is null or already disposed, so a repeated onResume doesn't stack a second timer.
     */
    private Disposable disposable1 = null;

    private Button cScan = null;
    private Button cEnable = null;
    /**
     * Created on the first refresh that reports deleted bags, and reused by later refreshes.
     */
    private BadgeView badge = null;

    /**
     * True while a scan is being processed. A scan that arrives in the meantime only triggers
     * MyErrorHelper.HandlingHelper and is otherwise dropped.
     */
    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_load_by_hand);
        mcontext = this;

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);

        // Attached to the content frame before the scanner helper exists, because scanAnalysis
        // shows this progress overlay as soon as a scan arrives.
        MyProgressBarWithWords.getInstance().init(mcontext, (FrameLayout) findViewById(android.R.id.content));

        myScannerHelper = new MyScannerHelper(ApronLoadByHand.this, getWindow()) {
            @Override
            public void scanAnalysis(String value, String scanType) {
                // Gate for overlapping scans: the busy handler runs and nothing else happens until
                // handlingScan is cleared again.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    // The overlay shows the raw scanned value while the scan is handled; every
                    // branch below, or the analysis observer it starts, hides it again.
                    MyProgressBarWithWords.getInstance().showProgressBar(true, value);

                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan = true;
                    ScanResult result;
                    // "scan" and "analysed" values both go through analyseScan, and "uhf" goes
                    // through analyseUHF. Any other scan type gives a failed ScanResult and ends
                    // in the invalid-scan branch.
                    if (scanType.equals("scan")) {
                        result = ScanAnalysis.analyseScan(value);
                    } else if (scanType.equals("uhf")) {
                        result = ScanAnalysis.analyseUHF(value);
                    } else if (scanType.equals("analysed")) {
                        result = ScanAnalysis.analyseScan(value);
                    } else {
                        result = new ScanResult(false);
                    }
                    if (result.getCode()) {
                        // Any readable scan hides the first-show hint panel, even if its type is
                        // later rejected; the CK/default branch shows the hint again.
                        if (firstShow.getVisibility() != View.GONE) {
                            firstShow.setVisibility(View.GONE);
                        }
                        switch (result.getScanDetail().getType()) {
                            // For AKE, BX and CD the flag and overlay are reset right after the
                            // lookup request is started, and the analysis observers reset them
                            // again when the response arrives. TP and XL leave both set until
                            // analysisXL finishes.
                            case "AKE":
                                //集装器,按板箱处理
                                analysisBX(result.getScanDetail().getResult());
                                // A container or board scan still records "CD", because the
                                // whole-load button always submits the manifest shown in the
                                // panel.
                                allSubmitType = "CD";
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "BX":
                                //板箱
                                analysisBX(result.getScanDetail().getResult());
                                allSubmitType = "CD";
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CD":
                                //舱单
                                analysisCD(result.getScanDetail().getResult());
                                allSubmitType = "CD";
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "TP":
                                //行李
                                analysisXL(result.getScanDetail().getResult());
                                // Left busy on purpose: analysisXL's onComplete clears
                                // handlingScan and hides the overlay. Until then, further scans
                                // hit the busy branch.
                                allSubmitType = "XL";
                                break;
                            case "XL":
                                //行李
                                analysisXL(result.getScanDetail().getResult());
                                allSubmitType = "XL";
                                break;
                            // Slot scans and unknown types reset the screen to its starting state:
                            // the banner and detail panel are hidden, the hint is shown, and
                            // allSubmitType is cleared so CancelSubmitListener refuses to cancel.
                            case "CK":
                            default:
                                Toast.makeText(ApronLoadByHand.this, "该页无需扫描槽口", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                hideFeedback();
                                hideScanDetail();
                                allSubmitType = "";
                                if (firstShow.getVisibility() != View.VISIBLE) {
                                    firstShow.setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    } else {
                        // Unreadable scan: the screen goes back to the hint the same way as above,
                        // but allSubmitType keeps its previous value.
                        Toast.makeText(ApronLoadByHand.this, "扫描内容无效", Toast.LENGTH_SHORT).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        hideFeedback();
                        hideScanDetail();
                        if (firstShow.getVisibility() != View.VISIBLE) {
                            firstShow.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };

        // Wires the scan-open and scan-switch buttons and the action bar to the helper, with the
        // screen title.
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "手动扫描装机");

        KeyboardStateObserver.getKeyboardStateObserver(ApronLoadByHand.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // Sets the helper's keyboardShowUp flag while the soft keyboard is up.
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // Clears the flag only 500 ms after the keyboard hides, so it stays set
                        // for that half second.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });

        MyScrollView scrollView = findViewById(R.id.scrollview);
        // Starts the page scrolled to the top.
        scrollView.smoothScrollTo(0, 0);

        // A second overlay helper, the one without words, used by the submit buttons on the button
        // view they were pressed on.
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));

        // Must run before the three calls below, because they dereference the views that
        // initThisView assigns.
        initThisView();

        hideFeedback();
        hideScanDetail();

        // The flight header starts collapsed, showing the compact tab bar with flight number and
        // unloaded count.
        showFlightDetail(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // Starts or resumes polling for the flight held in ApronLoadWhole.data. If a timer is
        // already active, pollingFunction does nothing.
        pollingFunction(true, ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString());
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // The container is only cleared in this class and never disposed, so this check passes
        // every time. Clearing it disposes disposable1, which lets the next onResume start a fresh
        // timer.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // The helper sees every key event first, then normal dispatch continues, so both the
        // scanner and regular views get the key.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void initThisView() {
        flight = findViewById(R.id.flight);
        destination = findViewById(R.id.destination);
        etd = findViewById(R.id.etd);
        diff = findViewById(R.id.diff);
        seat = findViewById(R.id.seat);
        total = findViewById(R.id.total);

        loaded = findViewById(R.id.loaded);
        // The underline marks the counters that open a list when tapped.
        loaded.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        LoadCarListener loadCarListener = new LoadCarListener();
        // The loaded counter shows getReconfirmCountWithAll, and tapping it opens BaggageList with
        // the "已装车" type through LoadCarListener.
        loaded.setOnClickListener(loadCarListener);

        loadPlane = findViewById(R.id.loadPlane);
        loadPlane.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        LoadPlaneListener loadPlaneListener = new LoadPlaneListener();
        loadPlane.setOnClickListener(loadPlaneListener);

        unloaded = findViewById(R.id.unloaded);
        unloaded.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        NotLoadPlaneListener notLoadPlaneListener = new NotLoadPlaneListener();
        unloaded.setOnClickListener(notLoadPlaneListener);

        extra = findViewById(R.id.extra);
        extra.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        markCount = findViewById(R.id.markCount);
        markCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        important = findViewById(R.id.important);
        important.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        ExtraListener extraListener = new ExtraListener();
        extra.setOnClickListener(extraListener);

        MarkCountListener markCountListener = new MarkCountListener();
        markCount.setOnClickListener(markCountListener);

        ImportantListener importantListener = new ImportantListener();
        important.setOnClickListener(importantListener);

        feedback = findViewById(R.id.feedback);

        //  firstShow页面在扫码前可见, 扫码后消失
        firstShow = findViewById(R.id.firstShow);
        if (firstShow.getVisibility() != View.VISIBLE) {
            firstShow.setVisibility(View.VISIBLE);
        }

        showDetail = findViewById(R.id.showDetail);
        showBag = findViewById(R.id.showBag);
        scanBag = findViewById(R.id.scanBag);
        showManifest = findViewById(R.id.showManifest);
        scanManifest = findViewById(R.id.scanManifest);
        showBoard = findViewById(R.id.showBoard);
        scanBoard = findViewById(R.id.scanBoard);
        scanBoardNo = findViewById(R.id.scanBoardNo);
        thisTotal = findViewById(R.id.thisTotal);
        weight = findViewById(R.id.weight);

        singleSubmit = findViewById(R.id.singleSubmit);
        SingleSubmitListener singleSubmitListener = new SingleSubmitListener();
        singleSubmit.setOnClickListener(singleSubmitListener);

        allSubmit = findViewById(R.id.allSubmit);
        AllSubmitListener allSubmitListener = new AllSubmitListener();
        allSubmit.setOnClickListener(allSubmitListener);

        cancelSubmit = findViewById(R.id.cancelSubmit);
        CancelSubmitListener cancelSubmitListener = new CancelSubmitListener();
        cancelSubmit.setOnClickListener(cancelSubmitListener);

        tabbarFlight = findViewById(R.id.tabbarFlight);
        tabbarUnloadPlane = findViewById(R.id.tabbarUnloadPlane);
        tabbarGap = findViewById(R.id.tabbarGap);
        tabbarTopic = findViewById(R.id.tabbarTopic);

        flightDetailLayout = findViewById(R.id.flightDetailLayout);
        topTabbar = findViewById(R.id.topTabbar);
        tabbarIcon = findViewById(R.id.tabbarIcon);
        TopTabbarListener topTabbarListener = new TopTabbarListener();
        topTabbar.setOnClickListener(topTabbarListener);
        tabbarIcon.setOnClickListener(topTabbarListener);

        manifestTabbarCount = findViewById(R.id.manifestTabbarCount);

        manifestPickerList = findViewById(R.id.manifestPickerList);
        manifestDetailLayout = findViewById(R.id.manifestDetailLayout);

        // Maps four keys of each row map to four views. The "manifest" key is stored in each row
        // but not displayed; the item click handler reads it.
        manifestAdapter = new SimpleAdapter(ApronLoadByHand.this,
                manifestLists,
                R.layout.listview_apron_load_manifest_picker,
                new String[]{"board", "boardNo", "bagCount", "bagWeight"},
                new int[]{R.id.board, R.id.boardNo, R.id.bagCount, R.id.bagWeight});
        manifestPickerList.setAdapter(manifestAdapter);
        manifestPickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row was stored as a Map<String, String>. Reading it through a Map<String,
                // Object> cast works because the values come back as Strings and are cast back
                // here.
                Map<String, Object> mymap = (Map<String, Object>) ((ListView) parent).getItemAtPosition(position);
                ShowBoard showBoard = new ShowBoard();
                showBoard.manifest = (String) mymap.get("manifest");
                showBoard.board = (String) mymap.get("board");
                showBoard.boardNo = (String) mymap.get("boardNo");
                showBoard.total = (String) mymap.get("bagCount");
                showBoard.weight = (String) mymap.get("bagWeight");

                // Picking a manifest row acts like scanning that board: the old banner and hint go
                // away and the panel shows the row's values.
                hideFeedback();
                if (firstShow.getVisibility() != View.GONE) {
                    firstShow.setVisibility(View.GONE);
                }

                // Marks the selection as a manifest-level target, so the whole and cancel buttons
                // send the manifest code now in scanManifest.
                allSubmitType = "CD";
                showBoard(showBoard, true);
            }
        });
        manifestTabbar = findViewById(R.id.manifestTabbar);
        manifestTabbarIcon = findViewById(R.id.manifestTabbarIcon);

        ManifestTabbarListener manifestTabbarListener = new ManifestTabbarListener();
        manifestTabbar.setOnClickListener(manifestTabbarListener);
        manifestTabbarIcon.setOnClickListener(manifestTabbarListener);
    }

    private void hideKeyboard() {
        // Hides the soft keyboard only when some view has focus. With no focused view there is no
        // window token to pass, and nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Whole-load submit. It picks the code and its type from the detail panel by $submitType,
     * posts an AircraftLoad request, shows the result banner, then refreshes the counters once. _v
     * is the pressed button; it carries the progress overlay and may be null, in which case no
     * overlay is shown.
     */
    private void goAllSubmit(String $submitType, View _v) {
        if (_v != null) {
            MyProgressBar.getInstance().showProgressBar(_v, true);
        }
        Http_AircraftLoad httpAircraftLoad = new MyRetrofitUtils().GetRetrofitAircraftLoad().create(Http_AircraftLoad.class);
        String content = "";
        String content_type = "";

        // BX sends the board text, CD the manifest text and XL the bag text, each with its type
        // label. AllSubmitListener always passes "CD", so in practice the manifest code in
        // scanManifest is sent. Any other value leaves both strings empty.
        switch ($submitType) {
            case "BX":
                //板箱整体装机
                content = scanBoard.getText().toString();
                content_type = "板箱";
                break;
            case "CD":
                //舱单整体装机
                content = scanManifest.getText().toString();
                content_type = "舱单";
                break;
            case "XL":
                //行李整体装机
                content = scanBag.getText().toString();
                content_type = "行李号";
                break;
            default:
                break;
        }

        // Argument order here is content, type, flight, date, operator; CancelAircraftLoadModel in
        // goCancelSubmit takes flight and date first.
        AircraftLoadNormalModel model = new AircraftLoadNormalModel(content, content_type, ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString(), com_staff);
        // Failed attempts are resubscribed according to RetryWithDelay. The request runs on the io
        // scheduler and the observer runs on the main thread, where it may touch views.
        httpAircraftLoad.AircraftLoad(model)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ReconfirmResponseModel>() {
                    @Override
                    public void onNext(@NonNull ReconfirmResponseModel _m) {
                        //根据返回状态显示装机结果,并刷新页面数据
                        if (_m.getResultObj().nowStatus.equals("正确装")) {
                            //整体正确装机
                            showCorrectFeedback();
                            Toast.makeText(ApronLoadByHand.this, "整体已" + _m.getResultObj().nowStatus + "!", Toast.LENGTH_SHORT).show();
                        } else if (_m.getResultObj().nowStatus.equals("错装")) {
                            //整体错装
                            showErrorFeedback();
                            Toast.makeText(ApronLoadByHand.this, "整体已" + _m.getResultObj().nowStatus + "!", Toast.LENGTH_SHORT).show();
                        } else {
                            showInvalidFeedback();
                            Toast.makeText(ApronLoadByHand.this, "服务器返回有误", Toast.LENGTH_SHORT).show();
                        }

                        // A one-shot refresh so the counters reflect the load at once, without
                        // waiting for the next 20-second tick and without starting another timer.
                        setPageData(false, ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsLog(mcontext, e);
                        showInvalidFeedback();
                        Toast.makeText(ApronLoadByHand.this, "提交失败！", Toast.LENGTH_SHORT).show();
                        // RxJava delivers either onError or onComplete, never both, so onError
                        // calls onComplete itself to remove the progress overlay from the button.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (_v != null) {
                            MyProgressBar.getInstance().showProgressBar(_v, false);
                        }
                    }
                });
    }

    /**
     * Cancels a previous load of the code shown in the panel. The code is picked by $submitType
     * the same way as in goAllSubmit, except that CancelSubmitListener passes allSubmitType
     * unchanged, so after a bag scan ("XL") the bag number is cancelled rather than the manifest.
     */
    private void goCancelSubmit(String $submitType, View _v) {
        if (_v != null) {
            MyProgressBar.getInstance().showProgressBar(_v, true);
        }
        Http_AircraftLoad httpAircraftLoad = new MyRetrofitUtils().GetRetrofitAircraftLoad().create(Http_AircraftLoad.class);
        String content = "";
        String content_type = "";

        switch ($submitType) {
            case "BX":
                //板箱整体取消装机
                content = scanBoard.getText().toString();
                content_type = "板箱";
                break;
            case "CD":
                //舱单整体取消装机
                content = scanManifest.getText().toString();
                content_type = "舱单";
                break;
            case "XL":
                //行李整体取消装机
                content = scanBag.getText().toString();
                content_type = "行李号";
                break;
            default:
                break;
        }

        // Argument order differs from AircraftLoadNormalModel: flight, date, type, content,
        // operator.
        CancelAircraftLoadModel model = new CancelAircraftLoadModel(ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString(), content_type, content, com_staff);
        httpAircraftLoad.CancelAircraftLoad(model)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(@NonNull ResponseBody _m) {
                        //正确取消装机!
                        if (feedback.getVisibility() != View.VISIBLE) {
                            feedback.setVisibility(View.VISIBLE);
                        }
                        feedback.setText(cancelTxt);
                        feedback.setBackgroundColor(getResources().getColor(R.color.correct_light_green_good_for_white));
                        Toast.makeText(ApronLoadByHand.this, "取消装机成功!", Toast.LENGTH_SHORT).show();

                        setPageData(false, ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Same error path as goAllSubmit: log, grey banner, toast, then onComplete
                        // to remove the overlay.
                        MyThrowableFunction.wordsLog(mcontext, e);
                        showInvalidFeedback();
                        Toast.makeText(ApronLoadByHand.this, "取消装机失败！", Toast.LENGTH_SHORT).show();
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (_v != null) {
                            MyProgressBar.getInstance().showProgressBar(_v, false);
                        }
                    }
                });
    }

    /**
     * With isPolling true, loads the page at once and then every 20 seconds on the main thread,
     * unless a timer is already running. With false, loads once. For example, resuming at time 0
     * loads at 0, 20, 40 seconds and so on until onPause clears the timer.
     */
    private void pollingFunction(final Boolean isPolling, String _flight, String _date) {
        if (isPolling) {
            if (null == disposable1 || disposable1.isDisposed()) {
                setPageData(isPolling, _flight, _date);
                // The interval emits on the main-thread scheduler, so setPageData starts from the
                // UI thread. The first emission comes 20 seconds after subscription, which is why
                // setPageData is called once just above.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                setPageData(isPolling, _flight, _date);
                            }
                        });
                mCompositeDisposable.add(disposable1);
            }
        } else {
            setPageData(isPolling, _flight, _date);
        }
    }

    /**
     * Chains three requests: flight info fills the header, the manifest list fills the picker, and
     * the bag statistics fill the counters. A failure at any step skips the later steps and ends
     * in the single onError toast.
     */
    private void setPageData(final Boolean isPolling, String _flight, String _date) {
        final Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String, String> map_0 = new HashMap<>();
        map_0.put("flight", _flight);
        map_0.put("flio", "D");
        map_0.put("flightDate", _date);

        http_baseFunction.GetFlight(map_0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<List<FlightModel>, ObservableSource<List<ManifestViewModel>>>() {
                    @Override
                    public ObservableSource<List<ManifestViewModel>> apply(@NonNull List<FlightModel> $flightModels) throws Exception {
                        // When several flight records come back, the last one is used for every
                        // header field. For example, with two records, index 1 is shown.
                        if($flightModels.size()>=1){
                            flight.setText($flightModels.get($flightModels.size()-1).getFlight());
                            tabbarFlight.setText($flightModels.get($flightModels.size()-1).getFlight());
                            destination.setText($flightModels.get($flightModels.size()-1).getDest());
                            etd.setText(StringHelper.getTimeString($flightModels.get($flightModels.size()-1).getFlightPlanTime(), "HH:mm"));
                            // With no planned time, the difference text is empty and black.
                            // Otherwise it is calDateDifferent's text, green when isPositive and
                            // red when not; the difference is computed twice, once for the text
                            // and once for the colour.
                            diff.setText($flightModels.get($flightModels.size()-1).getFlightPlanTime()==null? "" :Calculation.calDateDifferent($flightModels.get($flightModels.size()-1).getFlightPlanTime(), Calculation.getNowTime()).diff);
                            diff.setTextColor($flightModels.get($flightModels.size()-1).getFlightPlanTime()==null? getResources().getColor(R.color.black) :(Calculation.calDateDifferent($flightModels.get($flightModels.size()-1).getFlightPlanTime(), Calculation.getNowTime()).isPositive? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));
                            // Only the last element of the stand array returned by getStand is
                            // shown.
                            seat.setText(StringHelper.getStringArrLast($flightModels.get($flightModels.size()-1).getStand()));

                            Http_Reconfirm http_reconfirm=new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

                            HashMap<String, String> map_1 = new HashMap<>();
                            map_1.put("flight", _flight);
                            map_1.put("flightDate", _date);
                            return http_reconfirm.GetManifest(map_1);
                        }else{
                            // No flight record: a toast, then an error that skips the manifest and
                            // statistics requests, so onError shows a second toast.
                            Toast.makeText(ApronLoadByHand.this, "航班信息有误", Toast.LENGTH_SHORT).show();
                            return Observable.error(new Throwable("同步操作失败，请重试"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<List<ManifestViewModel>, ObservableSource<FlightDepartBagCountStatisticsModel>>() {
                    @Override
                    public ObservableSource<FlightDepartBagCountStatisticsModel> apply(@NonNull List<ManifestViewModel> $manifestViewModels) throws Exception {
                        if ($manifestViewModels.size() >= 0) {
                            int count = 0;
                            // The picker list is rebuilt in place on every refresh. count ends
                            // equal to the number of manifests returned, and zero manifests leaves
                            // an empty picker showing 0.
                            manifestLists.clear();
                            for (int i = 0; i < $manifestViewModels.size(); i++) {
                                Map<String, String> data = new HashMap<>();
                                data.put("manifest", $manifestViewModels.get(i).getManifestCode());
                                data.put("board", $manifestViewModels.get(i).getBoard());
                                data.put("boardNo", $manifestViewModels.get(i).getBoardNo());
                                // A null reconfirmed count is shown as an empty string.
                                data.put("bagCount", $manifestViewModels.get(i).getReconfirmedCount() != null ? Integer.toString($manifestViewModels.get(i).getReconfirmedCount()) : "");
                                // If reading the weight throws, the row is still added but without
                                // a "bagWeight" key. SimpleAdapter then shows that cell blank.
                                try {
                                    data.put("bagWeight", Double.toString($manifestViewModels.get(i).getWeight()));
                                } catch (Exception e) {
                                    Log.i("ajax", "重量为null");
                                }
                                manifestLists.add(data);
                                count++;
                            }
                            manifestTabbarCount.setText(Integer.toString(count));
                            manifestAdapter.notifyDataSetChanged();

                            HashMap<String, String> map_2 = new HashMap<>();
                            map_2.put("flight", _flight);
                            map_2.put("flightDate", _date);

                            return http_baseFunction.GetDepartFlightBagCountStatistics(map_2);
                        } else {
                            Toast.makeText(ApronLoadByHand.this, "航班信息有误", Toast.LENGTH_SHORT).show();
                            return Observable.error(new Throwable("同步操作失败，请重试"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FlightDepartBagCountStatisticsModel>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull FlightDepartBagCountStatisticsModel m) {
                        // unloaded and its tab-bar copy show bagCount minus aircraftLoadCount; for
                        // example, 120 bags with 95 loaded shows 25. loaded shows the reconfirm
                        // count instead, so loaded and loadPlane can differ.
                        total.setText(Integer.toString(m.getBagCount()));
                        loaded.setText(Integer.toString(m.getReconfirmCountWithAll()));
                        unloaded.setText(Integer.toString(m.getBagCount() - m.getAircraftLoadCount()));
                        tabbarUnloadPlane.setText(Integer.toString(m.getBagCount() - m.getAircraftLoadCount()));
                        loadPlane.setText(Integer.toString(m.getAircraftLoadCount()));
                        extra.setText(Integer.toString(m.getExtraCount()));
                        markCount.setText(Integer.toString(m.getBagMarkCount()));
                        important.setText(Integer.toString(m.getImportantPassengerCount()));

                        // A red badge on the deleteBadger view shows the deleted-bag count.
                        // Tapping it opens the deleted-bag list. A count of zero hides both the
                        // badge and its anchor view.
                        if (m.getDeleteBagCount() > 0) {
                            TextView targetView = (TextView) findViewById(R.id.deleteBadger);
                            if (targetView.getVisibility() != View.VISIBLE) {
                                targetView.setVisibility(View.VISIBLE);
                            }
                            if (badge == null) {
                                // Created once and attached to the anchor view. Each later refresh
                                // only updates its text and style and sets its click listener
                                // again.
                                badge = new BadgeView(mcontext, targetView);
                            }
                            badge.setText(Integer.toString(m.getDeleteBagCount()));
                            badge.setTextColor(Color.WHITE);
                            badge.setBadgeBackgroundColor(getColor(R.color.error_red));
                            badge.setPadding(20, 0, 20, 0);
                            badge.setY(-10);
                            badge.show();
                            badge.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goJumpDeletedList();
                                }
                            });
                        } else {
                            if (badge != null) {
                                badge.hide();
                            }
                            TextView targetView = (TextView) findViewById(R.id.deleteBadger);
                            if (targetView.getVisibility() != View.GONE) {
                                targetView.setVisibility(View.GONE);
                            }

                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // isPolling tells the logging helper whether the failure came from a timer
                        // tick or a one-shot refresh. The toast is shown either way, so with a
                        // dead connection it can appear every 20 seconds.
                        MyThrowableFunction.wordsPollingLog(mcontext, e, isPolling);
                        Toast.makeText(ApronLoadByHand.this, "航班信息获取失败", Toast.LENGTH_SHORT).show();
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Opens the general list in its Deleted mode for the current flight.
     */
    private void goJumpDeletedList(){
        //跳转已删除列表
        Intent intent = new Intent(this, BaggageGeneralList.class);
        intent.putExtra("flight", ApronLoadWhole.data.get("flight").toString());
        intent.putExtra("flightDate",ApronLoadWhole.data.get("flightDate").toString());
        intent.putExtra("bagType", BaggageGeneralList.GeneralType.Deleted.name());
        startActivity(intent);
    }

    /**
     * Looks up a scanned board or container by board code within the current flight and date, and
     * shows it with whole-load and cancel buttons. The panel always shows the board code. The
     * manifest, board number, count and weight are filled only when exactly one manifest matches;
     * otherwise they stay null and show as empty text.
     */
    private void analysisBX(String _scanResult) {
        final ShowBoard scanBX = new ShowBoard();
        scanBX.board = _scanResult;

        Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("board", scanBX.board);
        map.put("flightDate", ApronLoadWhole.data.get("flightDate").toString());
        map.put("flight", ApronLoadWhole.data.get("flight").toString());

        http_reconfirm.GetManifest(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ManifestViewModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        //do nothing
                    }

                    @Override
                    public void onNext(@NonNull List<ManifestViewModel> m) {
                        // Zero or several matches are treated alike: there is no single manifest
                        // to show, so only the scanned board code is displayed.
                        if (m.size() == 1) {
                            scanBX.manifest = m.get(0).getManifestCode();
                            scanBX.boardNo = m.get(0).getBoardNo();
                            // A null reconfirmed count becomes "-"; the weight is converted with
                            // Double.toString.
                            scanBX.total = Objects.toString(m.get(0).getReconfirmedCount(), "-");
                            scanBX.weight = Double.toString(m.get(0).getWeight());
                            showBoard(scanBX, true);
                        } else {
                            showBoard(scanBX, true);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsLog(mcontext, e);
                        // Even when the lookup fails, the scanned board is shown so the operator
                        // can see what was read. onComplete is then called by hand to release the
                        // scan gate.
                        showBoard(scanBX, true);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after either a response or an error: clears the old banner,
                        // releases handlingScan and hides the overlay. For a BX scan these were
                        // already reset in scanAnalysis.
                        hideFeedback();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });

    }

    /**
     * Looks up a scanned manifest by its code alone, without flight or date, and shows it with the
     * whole-load and cancel buttons. Whether the whole button is enabled depends on the lookup, as
     * described below.
     */
    private void analysisCD(String _scanResult) {
        final ShowManifest scanCD = new ShowManifest();
        scanCD.manifest = _scanResult;

        Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("manifestCode", scanCD.manifest);

        http_reconfirm.GetManifest(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ManifestViewModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        //do nothing
                    }

                    @Override
                    public void onNext(@NonNull List<ManifestViewModel> m) {
                        // Only an exact single match fills board, board number, count and weight.
                        // A null board or board number becomes "-". With zero or several matches
                        // those fields stay null and allSubmit keeps whatever enabled state it had
                        // before.
                        if (m.size() == 1) {
                            scanCD.board = m.get(0).getBoard() == null ? "-" : m.get(0).getBoard();
                            scanCD.boardNo = m.get(0).getBoardNo() == null ? "-" : m.get(0).getBoardNo();
                            scanCD.total = Objects.toString(m.get(0).getReconfirmedCount(), "-");
                            scanCD.weight = Double.toString(m.get(0).getWeight());
                            // A manifest without a board cannot be loaded as a whole. For example,
                            // getBoard() returning null gives "-" and a disabled whole-load
                            // button.
                            if (scanCD.board.equals("-")) {
                                allSubmit.setEnabled(false);
                            } else {
                                allSubmit.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsLog(mcontext, e);
                        // On a lookup failure the whole-load button is disabled, and the manifest
                        // code is still shown through onComplete.
                        allSubmit.setEnabled(false);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // The panel is shown here, not in onNext, so the display, the feedback
                        // reset and the release of handlingScan happen on both the success path
                        // and the error path.
                        showManifest(scanCD, true);
                        hideFeedback();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    /**
     * Resolves a scanned bag tag to its closest base record, then to its manifest, and shows the
     * bag with all three buttons. Bags with no manifest show "-" fields, a count of 1 and a
     * disabled whole-load button. handlingScan stays true until onComplete, so no other scan is
     * accepted while this runs.
     */
    private void analysisXL(String _scanResult) {
        final ShowBag scanXL = new ShowBag();
        scanXL.bag = _scanResult;

        Http_BaseFunction http_basefunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String, String> map = new HashMap<>();
        map.put("code", scanXL.bag);
        // Searches within the time window that Calculation.calPeriodNowBefore2After1 returns,
        // measured from now.
        Calculation.TwoTimeModel period = Calculation.calPeriodNowBefore2After1();
        map.put("startTime", period.start);
        map.put("endTime", period.end);

        http_basefunction.GetClosestBagBaseMsg(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<Response<BagBaseQueryModel>, ObservableSource<List<ManifestViewModel>>>() {
                    @Override
                    public ObservableSource<List<ManifestViewModel>> apply(@io.reactivex.rxjava3.annotations.NonNull Response<BagBaseQueryModel> bagBaseQueryModelResponse) throws Throwable {
                        Http_Reconfirm http_reconfirm;
                        // Branches on the raw HTTP status code. 200 carries a body; 204 and any
                        // other status are treated as "no record".
                        switch (bagBaseQueryModelResponse.code()) {
                            case 200:
                                BagBaseQueryModel m = bagBaseQueryModelResponse.body();
                                scanXL.manifest = m.getManifestCode() == null ? "-" : m.getManifestCode();
                                scanXL.board = m.getBoard() == null ? "-" : m.getBoard();
                                scanXL.boardNo = m.getBoardNo() == null ? "-" : m.getBoardNo();
                                // A bag with no manifest code is shown with a count of 1 and its
                                // own weight, or "-" when the weight is null.
                                if (scanXL.manifest.equals("-")) {
                                    scanXL.total = "1";
                                    scanXL.weight = m.getWeight() == null ? "-" : Float.toString(m.getWeight());
                                    allSubmit.setEnabled(false);
                                    // Errors carrying this exact message end the chain without a
                                    // manifest request. onError recognises the message and skips
                                    // the toast, since the bag's own fields are already set for
                                    // display.
                                    return Observable.error(new Throwable("同步操作失败，请重试"));
                                } else {
                                    http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("manifestCode", scanXL.manifest);
                                    return http_reconfirm.GetManifest(map);
                                }
                            // No record found: every field is "-" except the count, which is "1",
                            // and the whole-load button is disabled.
                            case 204:
                                scanXL.manifest = "-";
                                scanXL.board = "-";
                                scanXL.boardNo = "-";
                                scanXL.total = "1";
                                scanXL.weight = "-";
                                allSubmit.setEnabled(false);
                                return Observable.error(new Throwable("同步操作失败，请重试"));
                            default:
                                scanXL.manifest = "-";
                                scanXL.board = "-";
                                scanXL.boardNo = "-";
                                scanXL.total = "1";
                                scanXL.weight = "-";
                                allSubmit.setEnabled(false);
                                return Observable.error(new Throwable("同步操作失败，请重试"));
                        }
                    }
                })
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ManifestViewModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        //do nothing
                    }

                    @Override
                    public void onNext(@NonNull List<ManifestViewModel> m) {
                        // Only the first manifest's count and weight are shown, replacing the
                        // bag's own values. An empty list shows a toast and disables the
                        // whole-load button.
                        if (m.size() > 0) {
                            scanXL.total = Objects.toString(m.get(0).getReconfirmedCount(), "-");
                            scanXL.weight = Double.toString(m.get(0).getWeight());
                            allSubmit.setEnabled(true);
                        }else{
                            Toast.makeText(ApronLoadByHand.this, "获取舱单数据出错", Toast.LENGTH_SHORT).show();
                            allSubmit.setEnabled(false);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors raised by the flatMap above carry exactly this message and get no
                        // toast. Any other error, from the network or elsewhere, is shown through
                        // wordsToast.
                        if("同步操作失败，请重试".equals(e.getMessage())){
                            //do nothing
                        }else {
                            MyThrowableFunction.wordsToast(mcontext, e);
                        }
                        // Every error path leaves the whole-load button disabled. onComplete is
                        // then called by hand so the bag is still shown and the scan gate is
                        // released.
                        allSubmit.setEnabled(false);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Shown for success and error alike, with whatever fields were filled
                        // before the chain ended. The flag and overlay set in scanAnalysis are
                        // released only here.
                        showBag(scanXL, true);
                        hideFeedback();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    /**
     * true expands the header: the four compact tab-bar items are hidden, the full detail layout
     * is shown and the icon points up. false does the opposite. TopTabbarListener toggles by
     * calling this.
     */
    private void showFlightDetail(final Boolean _b) {
        if (_b) {
            if (tabbarFlight.getVisibility() != View.GONE) {
                tabbarFlight.setVisibility(View.GONE);
            }
            if (tabbarUnloadPlane.getVisibility() != View.GONE) {
                tabbarUnloadPlane.setVisibility(View.GONE);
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
            if (tabbarUnloadPlane.getVisibility() != View.VISIBLE) {
                tabbarUnloadPlane.setVisibility(View.VISIBLE);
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
     * true expands the manifest picker and hides its count badge; false collapses the picker and
     * shows the count. The icon flips to match.
     */
    private void showManifestDetail(final Boolean _b) {
        if (_b) {
            if (manifestTabbarCount.getVisibility() != View.GONE) {
                manifestTabbarCount.setVisibility(View.GONE);
            }
            if (manifestDetailLayout.getVisibility() != View.VISIBLE) {
                manifestDetailLayout.setVisibility(View.VISIBLE);
            }
            manifestTabbarIcon.setBackground(getResources().getDrawable(R.drawable.select_up));
        } else {
            if (manifestTabbarCount.getVisibility() != View.VISIBLE) {
                manifestTabbarCount.setVisibility(View.VISIBLE);
            }
            if (manifestDetailLayout.getVisibility() != View.GONE) {
                manifestDetailLayout.setVisibility(View.GONE);
            }
            manifestTabbarIcon.setBackground(getResources().getDrawable(R.drawable.select_down));
        }
    }

    /**
     * Green banner labelled correctTxt, used when a load is reported as correct.
     */
    private void showCorrectFeedback() {
        if (feedback.getVisibility() != View.VISIBLE) {
            feedback.setVisibility(View.VISIBLE);
        }
        feedback.setText(correctTxt);
        feedback.setBackgroundColor(getResources().getColor(R.color.correct_green));
    }

    /**
     * Red banner labelled errorTxt, used when the server reports a wrong load.
     */
    private void showErrorFeedback() {
        if (feedback.getVisibility() != View.VISIBLE) {
            feedback.setVisibility(View.VISIBLE);
        }
        feedback.setText(errorTxt);
        feedback.setBackgroundColor(getResources().getColor(R.color.error_red));
    }

    /**
     * Grey banner labelled invalidTxt, used for unexpected server statuses and for every submit or
     * cancel failure.
     */
    private void showInvalidFeedback() {
        if (feedback.getVisibility() != View.VISIBLE) {
            feedback.setVisibility(View.VISIBLE);
        }
        feedback.setText(invalidTxt);
        feedback.setBackgroundColor(getResources().getColor(R.color.tips_grey));
    }

    private void hideFeedback() {
        if (feedback.getVisibility() != View.GONE) {
            feedback.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the detail panel and all three submit buttons, leaving nothing that could submit stale
     * codes.
     */
    private void hideScanDetail() {
        if (showDetail.getVisibility() != View.GONE) {
            showDetail.setVisibility(View.GONE);
        }
        if (singleSubmit.getVisibility() != View.GONE) {
            singleSubmit.setVisibility(View.GONE);
        }
        if (allSubmit.getVisibility() != View.GONE) {
            allSubmit.setVisibility(View.GONE);
        }
        if (cancelSubmit.getVisibility() != View.GONE) {
            cancelSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Display holder for a bag scan; it is also the only holder with a bag code. Each field is
     * written straight into its TextView, so a null field shows as empty text.
     */
    private class ShowBag {
        public String bag;
        public String manifest;
        public String board;
        public String boardNo;
        public String total;
        public String weight;
    }

    /**
     * Display holder for a manifest scan, filled by analysisCD.
     */
    private class ShowManifest {
        public String manifest;
        public String board;
        public String boardNo;
        public String total;
        public String weight;
    }

    /**
     * Display holder for a board scan or a picker row, filled by analysisBX and by the manifest
     * item click handler.
     */
    private class ShowBoard {
        public String manifest;
        public String board;
        public String boardNo;
        public String total;
        public String weight;
    }

    /**
     * Shows all three sections (bag, manifest, board) with the holder's values. With _b true all
     * three buttons appear, including single submit, which sends the scanBag text written here.
     */
    private void showBag(ShowBag _m, final Boolean _b) {
        if (showDetail.getVisibility() != View.VISIBLE) {
            showDetail.setVisibility(View.VISIBLE);
        }
        if (showBag.getVisibility() != View.VISIBLE) {
            showBag.setVisibility(View.VISIBLE);
        }
        if (showManifest.getVisibility() != View.VISIBLE) {
            showManifest.setVisibility(View.VISIBLE);
        }
        if (showBoard.getVisibility() != View.VISIBLE) {
            showBoard.setVisibility(View.VISIBLE);
        }

        scanBag.setText(_m.bag);
        scanManifest.setText(_m.manifest);
        scanBoard.setText(_m.board);
        scanBoardNo.setText(_m.boardNo);
        thisTotal.setText(_m.total);
        weight.setText(_m.weight);

        // Buttons appear together with the data they act on. With false the values are shown
        // read-only.
        if (_b) {
            if (singleSubmit.getVisibility() != View.VISIBLE) {
                singleSubmit.setVisibility(View.VISIBLE);
            }
            if (allSubmit.getVisibility() != View.VISIBLE) {
                allSubmit.setVisibility(View.VISIBLE);
            }
            if (cancelSubmit.getVisibility() != View.VISIBLE) {
                cancelSubmit.setVisibility(View.VISIBLE);
            }
        } else {
            if (singleSubmit.getVisibility() != View.GONE) {
                singleSubmit.setVisibility(View.GONE);
            }
            if (allSubmit.getVisibility() != View.GONE) {
                allSubmit.setVisibility(View.GONE);
            }
            if (cancelSubmit.getVisibility() != View.GONE) {
                cancelSubmit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same as showBag without the bag section. scanBag is not written here, so it keeps any
     * earlier bag code.
     */
    private void showManifest(ShowManifest _m, final Boolean _b) {
        if (showDetail.getVisibility() != View.VISIBLE) {
            showDetail.setVisibility(View.VISIBLE);
        }
        if (showBag.getVisibility() != View.GONE) {
            showBag.setVisibility(View.GONE);
        }
        if (showManifest.getVisibility() != View.VISIBLE) {
            showManifest.setVisibility(View.VISIBLE);
        }
        if (showBoard.getVisibility() != View.VISIBLE) {
            showBoard.setVisibility(View.VISIBLE);
        }

        scanManifest.setText(_m.manifest);
        scanBoard.setText(_m.board);
        scanBoardNo.setText(_m.boardNo);
        thisTotal.setText(_m.total);
        weight.setText(_m.weight);

        // Single submit stays hidden for manifests, because it sends the bag number from scanBag,
        // which may still hold an earlier bag.
        if (_b) {
            if (singleSubmit.getVisibility() != View.GONE) {
                singleSubmit.setVisibility(View.GONE);
            }
            if (allSubmit.getVisibility() != View.VISIBLE) {
                allSubmit.setVisibility(View.VISIBLE);
            }
            if (cancelSubmit.getVisibility() != View.VISIBLE) {
                cancelSubmit.setVisibility(View.VISIBLE);
            }
        } else {
            if (singleSubmit.getVisibility() != View.GONE) {
                singleSubmit.setVisibility(View.GONE);
            }
            if (allSubmit.getVisibility() != View.GONE) {
                allSubmit.setVisibility(View.GONE);
            }
            if (cancelSubmit.getVisibility() != View.GONE) {
                cancelSubmit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same layout and button rules as showManifest, taking a ShowBoard holder instead.
     */
    private void showBoard(ShowBoard _m, final Boolean _b) {
        if (showDetail.getVisibility() != View.VISIBLE) {
            showDetail.setVisibility(View.VISIBLE);
        }
        if (showBag.getVisibility() != View.GONE) {
            showBag.setVisibility(View.GONE);
        }
        if (showManifest.getVisibility() != View.VISIBLE) {
            showManifest.setVisibility(View.VISIBLE);
        }
        if (showBoard.getVisibility() != View.VISIBLE) {
            showBoard.setVisibility(View.VISIBLE);
        }
        scanManifest.setText(_m.manifest);
        scanBoard.setText(_m.board);
        scanBoardNo.setText(_m.boardNo);
        thisTotal.setText(_m.total);
        weight.setText(_m.weight);

        if (_b) {
            if (singleSubmit.getVisibility() != View.GONE) {
                singleSubmit.setVisibility(View.GONE);
            }
            if (allSubmit.getVisibility() != View.VISIBLE) {
                allSubmit.setVisibility(View.VISIBLE);
            }
            if (cancelSubmit.getVisibility() != View.VISIBLE) {
                cancelSubmit.setVisibility(View.VISIBLE);
            }
        } else {
            if (singleSubmit.getVisibility() != View.GONE) {
                singleSubmit.setVisibility(View.GONE);
            }
            if (allSubmit.getVisibility() != View.GONE) {
                allSubmit.setVisibility(View.GONE);
            }
            if (cancelSubmit.getVisibility() != View.GONE) {
                cancelSubmit.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the general list in Important mode for the current flight. MarkCountListener and
     * goJumpDeletedList open the same activity in the Mark and Deleted modes.
     */
    class ImportantListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ApronLoadByHand.this, BaggageGeneralList.class);
            intent.putExtra("flight", ApronLoadWhole.data.get("flight").toString());
            intent.putExtra("flightDate",ApronLoadWhole.data.get("flightDate").toString());
            intent.putExtra("bagType", BaggageGeneralList.GeneralType.Important.name());
            startActivity(intent);
        }
    }

    class MarkCountListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ApronLoadByHand.this, BaggageGeneralList.class);
            intent.putExtra("flight", ApronLoadWhole.data.get("flight").toString());
            intent.putExtra("flightDate",ApronLoadWhole.data.get("flightDate").toString());
            intent.putExtra("bagType", BaggageGeneralList.GeneralType.Mark.name());
            startActivity(intent);
        }
    }

    /**
     * Opens the additional-bag list for the current flight; this one passes no type extra.
     */
    class ExtraListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ApronLoadByHand.this, AdditionalBagList.class);
            intent.putExtra("flight", ApronLoadWhole.data.get("flight").toString());
            intent.putExtra("flightDate",ApronLoadWhole.data.get("flightDate").toString());
            startActivity(intent);
        }
    }

    /**
     * "BX", "CD" and "XL" cancel the code that the panel shows for that type, via goCancelSubmit.
     * An empty type, left by a slot or unknown scan, only toasts that nothing can be cancelled.
     */
    private class CancelSubmitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            hideKeyboard();
            switch (allSubmitType) {
                case "BX":
                case "CD":
                case "XL":
                    goCancelSubmit(allSubmitType, v);
                    break;
                case "":
                default:
                    hideFeedback();
                    Toast.makeText(ApronLoadByHand.this, "无法取消装机！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Every value this field is given in this class ("", "CD", "XL") is submitted as "CD", meaning
     * the manifest code in scanManifest is loaded. For example, after a bag scan the bag's whole
     * manifest is loaded. The default branch only runs for any other value.
     */
    private class AllSubmitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            hideKeyboard();
            switch (allSubmitType) {
                case "CD":
                case "XL":
                case "BX":
                case "":
                    goAllSubmit("CD", v);
                    break;
                default:
                    hideFeedback();
                    Toast.makeText(ApronLoadByHand.this, "无法整体装机！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Loads just the scanned bag. It sends one BagScanModel with the scanBag text and the current
     * time, then shows the result banner and refreshes the counters once.
     */
    private class SingleSubmitListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            hideKeyboard();
            if (v != null) {
                MyProgressBar.getInstance().showProgressBar(v, true);
            }
            Http_AircraftLoad httpAircraftLoad = new MyRetrofitUtils().GetRetrofitAircraftLoad().create(Http_AircraftLoad.class);
            List<BagScanModel> list = new ArrayList<>();
            list.add(new BagScanModel(scanBag.getText().toString(), Calculation.getNowTime()));
            // The boolean argument is always false from this screen, and the operator is the one
            // read when the activity was created.
            AircraftLoadWithCodeListModel model = new AircraftLoadWithCodeListModel(list, ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString(), false, com_staff);
            httpAircraftLoad.AircraftLoadWithCodeList(model)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<AirCraftLoadWithRfidResult>() {
                        @Override
                        public void onNext(@NonNull AirCraftLoadWithRfidResult _m) {
                            //根据返回结果显示装机结果,并刷新页面数据
                            if (_m.getResultObj().getRightBagList().size() > 0) {
                                //正确装机
                                showCorrectFeedback();
                            } else if (_m.getResultObj().getWrongBagList().size() > 0) {
                                //错装
                                showErrorFeedback();
                            } else {
                                showInvalidFeedback();
                                Toast.makeText(ApronLoadByHand.this, "服务器返回有误", Toast.LENGTH_SHORT).show();
                            }

                            // A one-shot refresh, so the counters reflect this load without
                            // starting a second polling timer.
                            setPageData(false, ApronLoadWhole.data.get("flight").toString(), ApronLoadWhole.data.get("flightDate").toString());
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            MyThrowableFunction.wordsLog(mcontext, e);
                            showInvalidFeedback();
                            Toast.makeText(ApronLoadByHand.this, "提交失败！", Toast.LENGTH_SHORT).show();
                            // As in goAllSubmit, onComplete is called by hand so the progress
                            // overlay leaves the button after a failure.
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (v != null) {
                                MyProgressBar.getInstance().showProgressBar(v, false);
                            }
                        }
                    });
        }
    }

    /**
     * Opens BaggageList with the "已装机" type for the current flight. NotLoadPlaneListener and
     * LoadCarListener below do the same with "未装机" and "已装车".
     */
    private class LoadPlaneListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //1.已装机--LoadPlane
            Intent intent = new Intent(ApronLoadByHand.this, BaggageList.class);
            intent.putExtra("flight", ApronLoadWhole.data.get("flight").toString());
            intent.putExtra("flightDate", ApronLoadWhole.data.get("flightDate").toString());
            intent.putExtra("bagType", "已装机");
            startActivity(intent);
        }
    }

    private class NotLoadPlaneListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //2.未装机--NotLoadPlane
            Intent intent = new Intent(ApronLoadByHand.this, BaggageList.class);
            intent.putExtra("flight", ApronLoadWhole.data.get("flight").toString());
            intent.putExtra("flightDate", ApronLoadWhole.data.get("flightDate").toString());
            intent.putExtra("bagType", "未装机");
            startActivity(intent);
        }
    }

    private class LoadCarListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            //3.已装车--LoadCar
            Intent intent = new Intent(ApronLoadByHand.this, BaggageList.class);
            intent.putExtra("flight", ApronLoadWhole.data.get("flight").toString());
            intent.putExtra("flightDate", ApronLoadWhole.data.get("flightDate").toString());
            intent.putExtra("bagType", "已装车");
            startActivity(intent);
        }
    }

    /**
     * Toggles the manifest picker by its current visibility: collapsed when gone, so it expands;
     * otherwise it collapses.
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
     * Toggles the flight header by the visibility of flightDetailLayout. It is wired to both the
     * tab bar and its icon, so either one expands or collapses the header.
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

}
