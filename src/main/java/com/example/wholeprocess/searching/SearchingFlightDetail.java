/*
 * Shows the bag-handling statistics of one flight as either a departure panel or an arrival panel,
 * and refreshes them from the server every 20 seconds while the screen is in the foreground.
 * onCreate reads the flight, date and direction from the first map of the "detail" extra. onResume
 * starts a timer and onPause disposes it, and each tick runs one query whose result is written
 * straight into the views. Scanning a bag tag looks that bag up and opens its detail screen, and
 * handlingScan blocks new scans until the lookup ends. Comment pictures are downloaded on worker
 * threads and reach the grid only through mHandler on the main thread, while picIndex discards
 * downloads started by older refreshes.
 */
package com.example.wholeprocess.searching;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.example.wholeprocess.R;
import com.example.wholeprocess.baggageList.BaggageGeneralList;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.ArrivalInterliningTransferMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightArrivalBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.ScreenUtils;
import com.readystatesoftware.viewbadger.BadgeView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Every query result is observed on the main thread and is written to the views there. The only
 * work done elsewhere is the picture download in getUploadFile, which reads picIndex and passes
 * its result to mHandler instead of touching views itself.
 */
public class SearchingFlightDetail extends AppCompatActivity {
    private Context mcontext;
    private PopupMenu popupMenu;
    private Menu menu;
    /**
     * Direction labels that the flio button cycles through, filled by getOptionData in onCreate.
     * Their order (departure first, then arrival) sets the cycle order in ShowPickerListener.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    private OptionsPickerView pvOptions;

    /**
     * The r_ fields start as empty strings and are filled from the first map of the "detail"
     * extra. r_flight and r_flightDate are the query keys for every poll and for the deleted-bag
     * list. r_flio picks which query runs; any value other than the two direction labels makes
     * initData query nothing.
     */
    private String r_flight = "";
    private String r_fsdtd = "";
    private String r_flightDate = "";
    private String r_seat = "";
    private String r_flio = "";
    /**
     * Holds the 20-second polling timer. onPause clears it, which disposes the timer, so
     * disposable1.isDisposed() becomes true and the next onResume starts a fresh timer.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Handle to the timer currently running. pollingFunction checks it so that a second onResume
     * cannot stack a second timer on top of a live one.
     */
    private Disposable disposable1 = null;

    /**
     * Both buttons come from the layout and are handed to myScannerHelper.initView, which drives
     * them.
     */
    private Button cScan = null;
    private Button cEnable = null;
    /**
     * Set to true once a scan is accepted. It returns to false when the scan is rejected
     * synchronously, or when the bag lookup completes or fails. While it is true, further scans
     * only trigger the "busy" helper.
     */
    private boolean handlingScan = false;

    /**
     * Created in onCreate as an anonymous subclass. onResume, onPause and dispatchKeyEvent forward
     * to it, so it must exist before the first resume.
     */
    private MyScannerHelper myScannerHelper;

    //图片锁
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Shows selectList, the list just above. That list is changed only on the main thread, either
     * by mHandler or by the empty-picture branches of the query callbacks, and is passed to the
     * adapter again after each change.
     */
    private TwoWayGridImageAdapter gridImageAdapter;
    private RecyclerView recycler_picture;
    /**
     * Generation counter for comment pictures. Each response that carries pictures increments it
     * and passes the new value to getUploadFile, whose threads post their image only if the
     * counter still equals that value. Example: poll one sets it to 1, poll two sets it to 2
     * before poll one's download returns; the old thread then sees 2 != 1 and drops its picture.
     */
    private int picIndex = 0;
    /**
     * Message codes for mHandler: 5 empties the list before a new set of pictures, and 6 appends
     * one downloaded picture and redraws the grid.
     */
    private final int MSG_PICTURE_REFRESH_START = 5;
    private final int MSG_PICTURE_REFRESH = 6;


    /**
     * Views ending in D belong to the departure panel and views ending in A to the arrival panel.
     * showDepartView and showArriveView keep exactly one of the two layouts visible.
     */
    private LinearLayout departLayout;
    private TextView flightD;
    private TextView flightDateD;
    private TextView chuteOrCarouselD;
    private TextView flightPlanTimeD;
    private TextView flightRealTimeD;
    private TextView flightType;
    private TextView destD;
    /**
     * Shown only when the departure has more than one destination; pressing it opens popupMenu,
     * which lists those destinations.
     */
    private Button joint;

    private TextView flightA;
    private TextView flightDateA;
    private TextView flightPlanTimeA;
    private TextView flightRealTimeA;
    private TextView arrivalFromA;
    private TextView chuteOrCarouselA;

    private TextView transferCountA;
    private TextView bagToCarouselCountA;
    private TextView bagCountA;
    private TextView bagTakeCountA;
    private TextView bagTakeCountRateA;
    private TextView transferBsmCountA;
    private TextView aircraftUnloadBagCountA;
    private TextView beltScanCountA;

    private TextView aircraftUnloadBoxCountA;
    private TextView damagedCountA;
    private TextView unexpectedOverCountA;
    private TextView unexpectedShortCountA;

    private TextView standD;
    private TextView manifestCountD;

    private TextView checkInCountD;
    private TextView securityCheckCountD;
    private TextView transferCountD;
    private TextView bagCountD;
    private TextView notReconfirmCountD;

    private TextView commentA;
    private TextView bagMarkCountD;
    private TextView sortCompleteCountD;
    private TextView reconfirmCountD;
    private TextView aircraftLoadCountD;
    private TextView allBagWeightD;
    private TextView standA;

    private TextView unloadTimeStartA;
    private TextView unloadTimeEndA;
    private TextView transitTimeStartA;
    private TextView transitTimeEndA;
    private TextView bagToCarouselTimeStartA;
    private TextView bagToCarouselTimeEndA;

    private TextView checkInTimeStartD;
    private TextView checkInTimeEndD;
    private TextView sortTimeStartD;
    private TextView sortTimeEndD;
    private TextView outChuteTimeStartD;
    private TextView outChuteTimeEndD;
    private TextView reconfirmTimeStartD;
    private TextView reconfirmTimeEndD;
    private TextView transitTimeStartD;
    private TextView transitTimeEndD;
    private TextView aircraftLoadTimeStartD;
    private TextView aircraftLoadTimeEndD;

    private TextView reconfirmWrongCountD;
    private TextView aircraftLoadBagWrongCountD;
    private TextView wrongChuteCountD;
    private TextView vipCountD;
    private TextView importantPassengerCountD;
    private TextView urgentCountD;
    private TextView urgentLoadAircraftCountD;
    private TextView expressCountD;
    private TextView pickUpCountD;
    private TextView pickUpFinishCountD;
    private TextView overSizeCountD;
    private TextView delayCountD;
    private TextView extraLoadAircraftCountD;
    private TextView commentD;

    private TextView returnBagRequireTimeD;
    private TextView returnBagFinishTimeD;

    private TextView transferBsmDetailA;

    private LinearLayout arrivalLayout;
    /**
     * Its text decides the flio parameter sent by jumpToBaggageDetail. It is hidden unless the
     * IS_EXTERNAL preference is stored as false.
     */
    private Button flio;
    /**
     * Becomes true on the first tap of flio. From then on initData stops overwriting the button
     * text, so the user's choice survives every poll.
     */
    private boolean flioChosen = false;
    /**
     * Created lazily on the first departure result with deleted bags, then reused and shown or
     * hidden on each poll, so only one badge is ever attached to the anchor view.
     */
    private BadgeView deleteBadge = null;

    /**
     * Built during field initialisation on the main thread, so its messages run there. Download
     * threads use it to hand pictures to the grid without touching views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // START is sent before any download thread of the same batch starts, and the queue is
            // first in, first out, so the list is cleared before that batch's pictures are
            // appended.
            switch (msg.what) {
                case MSG_PICTURE_REFRESH_START:
                    // Only clears the list. The adapter is not notified here, so the grid keeps
                    // its old pictures until the first picture of the new batch arrives.
                    selectList.clear();
                    break;
                case MSG_PICTURE_REFRESH:
                    // Pictures are appended in the order their downloads finish, not in the order
                    // of their ids.
                    LocalMedia media = (LocalMedia) msg.obj;
                    selectList.add(media);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Order matters here: the views and the scanner must exist before onResume starts polling and
     * forwarding events, and r_flio must be read from the extras before the first initData
     * switches on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_flight_detail);
        mcontext =this;

        cScan = (Button)findViewById(R.id.my_scan_open);
        cEnable = (Button)findViewById(R.id.my_scan_switch);
        // Attaches the shared progress overlay to the activity's content frame. The scan handler
        // shows it and the lookup's completion hides it.
        MyProgressBarWithWords.getInstance().init(mcontext,(FrameLayout) findViewById(android.R.id.content));
        // scanAnalysis is called once for each scanned code, with scanMode naming the source of
        // the content.
        myScannerHelper = new MyScannerHelper(SearchingFlightDetail.this, getWindow()) {
            @Override
            public void scanAnalysis(String scannedContent, String scanMode) {
                // Busy guard: a scan that arrives while a lookup is still running is refused with
                // the helper's feedback and does not start a second request.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true, scannedContent);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan = true;
                    ScanResult scanResult;
                    // "scan" and "analysed" content both go through analyseScan, and "uhf" content
                    // goes through analyseUHF. Any other mode becomes a failed result, which falls
                    // into the invalid-content branch below.
                    if (scanMode.equals("scan")) {
                        scanResult = ScanAnalysis.analyseScan(scannedContent);
                    } else if (scanMode.equals("uhf")) {
                        scanResult = ScanAnalysis.analyseUHF(scannedContent);
                    } else if (scanMode.equals("analysed")) {
                        scanResult = ScanAnalysis.analyseScan(scannedContent);
                    } else {
                        scanResult = new ScanResult(false);
                    }

                    // Only the TP and XL types start a network lookup. Every other outcome shows a
                    // toast and releases handlingScan and the progress bar right away, because no
                    // asynchronous completion will come to do it.
                    if (scanResult.getCode()) {
                        switch (scanResult.getScanDetail().getType()) {
                            case "TP":
                            case "XL":
                                // handlingScan stays true here; onComplete of the lookup resets
                                // it, and onError reaches it as well.
                                jumpToBaggageDetail(scanResult.getScanDetail().getResult());
                                break;
                            case "BX":
                                // The BX, CD, CK and AKE types are recognised scan types that this
                                // screen does not handle; each shows its own message and ends the
                                // scan.
                                Toast.makeText(SearchingFlightDetail.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CD":
                                Toast.makeText(SearchingFlightDetail.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CK":
                                Toast.makeText(SearchingFlightDetail.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "AKE":
                                Toast.makeText(SearchingFlightDetail.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            default:
                                Toast.makeText(SearchingFlightDetail.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        }
                    } else {
                        Toast.makeText(SearchingFlightDetail.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }

            @Override
            public void actionBarBack() {
                // The action bar back control simply closes this screen.
                finish();
            }
        };
        // The button label reads "query baggage"; the title passed next reads "flight query".
        myScannerHelper.initButtonText("查询行李",null);
        myScannerHelper.initView(cScan, cEnable,getSupportActionBar(),"航班查询");

        // keyboardShowUp turns on as soon as the soft keyboard appears, and turns off only 500 ms
        // after it hides, so it stays true briefly after the keyboard closes.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp = true;
                    }
                    @Override
                    public void onKeyboardHide() {
                        // A new Handler is created on each hide; the delayed reset runs on the
                        // main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });

        // Must run before the extras are read and before initPicturePickView, because both the
        // pickers and the polling callbacks use the views bound here.
        initThisView();
        // Only the first map of the list is read; any further maps in the extra are ignored.
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> objectList = new ArrayList<>();
        Bundle bundleSearchingFlight = this.getIntent().getExtras();
        if (bundleSearchingFlight != null) {
            objectList = (List<Map<String, Object>>) bundleSearchingFlight.getSerializable("detail");
            // Each value is cast to String, so the sender must put strings under these keys. A
            // missing key leaves null in the field instead of the empty default.
            r_flight = (String) objectList.get(0).get("flight");
            r_fsdtd = (String) objectList.get(0).get("flightPlanTime");
            r_flightDate = (String) objectList.get(0).get("flightDate");
            r_seat = (String) objectList.get(0).get("seat");
            r_flio = (String) objectList.get(0).get("flio");
            Log.i("zxc", r_flio);
        }
        // The grid adapter must exist before onResume, because the first poll result may clear or
        // fill it.
        initPicturePickView();
        getOptionData();
    }

    //监听启动扫描、失去焦点
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the scanner first; the polling call then runs the first query immediately and
        // schedules the rest.
        myScannerHelper.addToOnResume();
        // Passing true starts the repeating timer and lets every failed poll show its error toast.
        pollingFunction(true);
    }

    /**
     * The scanner stops before the timer is disposed. After this, no new polls start until
     * onResume.
     */
    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    //监听分发事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first, so hardware scan keys can be handled.
        // The super result is still returned, so normal key handling continues.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Binds every view of both panels, the destination popup and the direction button. Each field
     * is assigned once here and reused by every poll.
     */
    private void initThisView(){
        // 出港视图
        departLayout = findViewById(R.id.departLayout);
        flightType = findViewById(R.id.flightType);
        flightD = (TextView)findViewById(R.id.flightD);
        flightDateD = (TextView)findViewById(R.id.flightDateD);
        chuteOrCarouselD = (TextView)findViewById(R.id.chuteOrCarouselD);
        flightPlanTimeD = (TextView)findViewById(R.id.flightPlanTimeD);
        flightRealTimeD = (TextView)findViewById(R.id.flightRealTimeD);
        destD = (TextView)findViewById(R.id.destD);
        // The popup is anchored to the joint button and starts from an empty menu resource.
        // searchDepartFlt fills it when a flight has several destinations.
        popupMenu = new PopupMenu(SearchingFlightDetail.this,findViewById(R.id.joint));
        menu = popupMenu.getMenu();
        getMenuInflater().inflate(R.menu.popup_menu_empty, menu);
        joint = (Button)findViewById(R.id.joint);
        standD = (TextView)findViewById(R.id.standD);
        checkInTimeStartD = (TextView)findViewById(R.id.checkInTimeStartD);
        checkInTimeEndD = (TextView)findViewById(R.id.checkInTimeEndD);
        sortTimeStartD = (TextView)findViewById(R.id.sortTimeStartD);
        sortTimeEndD = (TextView)findViewById(R.id.sortTimeEndD);
        outChuteTimeStartD = (TextView)findViewById(R.id.outChuteTimeStartD);
        outChuteTimeEndD = (TextView)findViewById(R.id.outChuteTimeEndD);
        reconfirmTimeStartD = (TextView)findViewById(R.id.reconfirmTimeStartD);
        reconfirmTimeEndD = (TextView)findViewById(R.id.reconfirmTimeEndD);
        transitTimeStartD = (TextView)findViewById(R.id.transitTimeStartD);
        transitTimeEndD = (TextView)findViewById(R.id.transitTimeEndD);
        aircraftLoadTimeStartD = (TextView)findViewById(R.id.aircraftLoadTimeStartD);
        aircraftLoadTimeEndD = (TextView)findViewById(R.id.aircraftLoadTimeEndD);
        returnBagRequireTimeD = (TextView)findViewById(R.id.returnBagRequireTimeD);
        returnBagFinishTimeD = (TextView)findViewById(R.id.returnBagFinishTimeD);
        manifestCountD = (TextView)findViewById(R.id.manifestCountD);
        bagCountD = (TextView)findViewById(R.id.bagCountD);
        notReconfirmCountD = (TextView)findViewById(R.id.notReconfirmCountD);
        allBagWeightD = (TextView)findViewById(R.id.allBagWeightD);
        transferCountD = (TextView)findViewById(R.id.transferCountD);
        checkInCountD = (TextView)findViewById(R.id.checkInCountD);
        securityCheckCountD = (TextView)findViewById(R.id.securityCheckCountD);
        bagMarkCountD = (TextView)findViewById(R.id.bagMarkCountD);
        sortCompleteCountD = (TextView)findViewById(R.id.sortCompleteCountD);
        reconfirmCountD = (TextView)findViewById(R.id.reconfirmCountD);
        aircraftLoadCountD = (TextView)findViewById(R.id.aircraftLoadCountD);
        reconfirmWrongCountD = (TextView)findViewById(R.id.reconfirmWrongCountD);
        aircraftLoadBagWrongCountD = (TextView)findViewById(R.id.aircraftLoadBagWrongCountD);
        wrongChuteCountD = (TextView)findViewById(R.id.wrongChuteCountD);
        vipCountD = (TextView)findViewById(R.id.vipCountD);
        importantPassengerCountD = (TextView)findViewById(R.id.importantPassengerCountD);
        urgentCountD = (TextView)findViewById(R.id.urgentCountD);
        urgentLoadAircraftCountD = (TextView)findViewById(R.id.urgentLoadAircraftCountD);
        expressCountD = (TextView)findViewById(R.id.expressCountD);
        pickUpCountD = (TextView)findViewById(R.id.pickUpCountD);
        pickUpFinishCountD = (TextView)findViewById(R.id.pickUpFinishCountD);
        overSizeCountD = (TextView)findViewById(R.id.overSizeCountD);
        delayCountD = (TextView)findViewById(R.id.delayCountD);
        extraLoadAircraftCountD = (TextView)findViewById(R.id.extraLoadAircraftCountD);
        commentD = (TextView)findViewById(R.id.commentD);

        // 进港视图
        arrivalLayout = findViewById(R.id.arrivalLayout);
        flightA = (TextView)findViewById(R.id.flightA);
        flightDateA = (TextView)findViewById(R.id.flightDateA);
        flightPlanTimeA = (TextView)findViewById(R.id.flightPlanTimeA);
        flightRealTimeA = (TextView)findViewById(R.id.flightRealTimeA);
        arrivalFromA = (TextView)findViewById(R.id.arrivalFromA);
        standA = (TextView)findViewById(R.id.standA);
        chuteOrCarouselA = (TextView)findViewById(R.id.chuteOrCarouselA);
        unloadTimeStartA = (TextView)findViewById(R.id.unloadTimeStartA);
        unloadTimeEndA = (TextView)findViewById(R.id.unloadTimeEndA);
        transitTimeStartA = (TextView)findViewById(R.id.transitTimeStartA);
        transitTimeEndA = (TextView)findViewById(R.id.transitTimeEndA);
        bagToCarouselTimeStartA = (TextView)findViewById(R.id.bagToCarouselTimeStartA);
        bagToCarouselTimeEndA = (TextView)findViewById(R.id.bagToCarouselTimeEndA);
        bagCountA = (TextView)findViewById(R.id.bagCountA);
        bagTakeCountA = (TextView)findViewById(R.id.bagTakeCountA);
        bagTakeCountRateA = (TextView) findViewById(R.id.bagTakeCountRateA);
        transferCountA = (TextView)findViewById(R.id.transferCountA);
        transferBsmCountA = (TextView)findViewById(R.id.transferBsmCountA);
        transferBsmDetailA = (TextView)findViewById(R.id.transferBsmDetailA);
        aircraftUnloadBagCountA = (TextView)findViewById(R.id.aircraftUnloadBagCountA);
        beltScanCountA = (TextView)findViewById(R.id.beltScanCountA);
        aircraftUnloadBoxCountA = (TextView)findViewById(R.id.aircraftUnloadBoxCountA);
        damagedCountA = (TextView)findViewById(R.id.damagedCountA);
        bagToCarouselCountA = (TextView)findViewById(R.id.bagToCarouselCountA);
        unexpectedOverCountA = (TextView)findViewById(R.id.unexpectedOverCountA);
        unexpectedShortCountA = (TextView)findViewById(R.id.unexpectedShortCountA);
        commentA = (TextView)findViewById(R.id.commentA);

        // setCompoundDrawables draws the drawable with the bounds it is given, so the 50 by 50
        // bounds must be set first or the icon would have no size.
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50, 50); // Adjust the size as desired
        flio = findViewById(R.id.flio);
        flio.setCompoundDrawables(null, null, drawable, null); // Set the drawable to the right side of the button
        ShowPickerListener showPickerListener = new ShowPickerListener();
        flio.setOnClickListener(showPickerListener);
        // The preference defaults to true, so the direction button is hidden unless IS_EXTERNAL
        // has been stored as false. Even while hidden, its text is still used by the bag lookup.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mcontext);
        if(sp.getBoolean("IS_EXTERNAL", true) && flio.getVisibility()!=View.GONE){
            flio.setVisibility(View.GONE);
        }
    }

    /**
     * Public and taking a View, which is the signature a layout onClick attribute needs. It shows
     * the destination popup that searchDepartFlt filled.
     */
    public void popupJointJourney(View view) {
        popupMenu.show();
    }

    /**
     * With true: if no timer is live, it queries once now and then again every 20 seconds on the
     * main thread, giving ticks at 0, 20, 40 s and so on until onPause. If a timer is already
     * live, it does nothing. With false: it runs a single query and schedules nothing.
     */
    private void pollingFunction(Boolean everyTimeToast){
        if(everyTimeToast){
            if(disposable1 == null ||  disposable1.isDisposed()){
                initData(everyTimeToast);
                // Ticks are emitted on the main thread because initData writes to views before it
                // subscribes the query.
                Disposable disposable = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                initData(everyTimeToast);
                            }
                        });
                // Added to the composite so that onPause's clear stops it, and kept in disposable1
                // so the next resume can tell whether it is still live.
                mCompositeDisposable.add(disposable);
                disposable1 = disposable;
            }
        }
        else{
            initData(everyTimeToast);
        }
    }

    //定时拉取航班信息
    private void initData(Boolean everyTimeToast){
        // The query follows r_flio from the extras, not the flio button text. Tapping the button
        // therefore changes only the lookup direction, never which panel is polled.
        switch (r_flio) {
            case "出港":
                // The button text is written only until the user taps it, so a manual choice is
                // never overwritten by the next poll.
                if (!flioChosen) flio.setText("出港");
                searchDepartFlt(everyTimeToast);
                break;
            case "进港":
                if (!flioChosen) flio.setText("进港");
                searchArriveFlt(everyTimeToast);
                break;
            // An unknown direction shows the departure label but sends no query, so both panels
            // keep their layout state and no data is filled in.
            default:
                if (!flioChosen) flio.setText("出港");
                break;
        }
    }
    private void initOptionPicker() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String options = options1Items.get(options1);
                flio.setText(options);
            }
        })
                .setTitleText("进出港类型")//标题文字
                .setContentTextSize(22)//设置滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.gap_1px))//设置分割线的颜色
                .setSelectOptions(0, 1)
                .setSubmitColor(getResources().getColor(R.color.topic_blue))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.tips_grey))//取消按钮文字颜色
                .isRestoreItem(false)// 切换时是否还原，设置默认选中第一项。
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(getResources().getColor(R.color.cover_black))
                .build();
        pvOptions.setPicker(options1Items);
    }

    /**
     * Called once from onCreate. The two labels must match the case values in initData and
     * jumpToBaggageDetail exactly.
     */
    private void getOptionData() {
        options1Items.add("出港");
        options1Items.add("进港");
    }

    // 出港航班
    private void searchDepartFlt(Boolean everyTimeToast){
        // Switches to the departure panel before the request, so the panel is visible even while
        // the result is still pending.
        showDepartView();
        flightType.setText("出港");
        // A new Retrofit service is built on every poll; nothing is cached between calls.
        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Http_BaseFunction retrofitData = myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String,String> map = new HashMap<String,String>();
        map.put("flight",r_flight);
        // The stored date is formatted as yyyy-MM-dd for the server, the same format
        // goJumpDeletedList sends.
        map.put("flightDate", StringHelper.getTimeString(r_flightDate,"yyyy-MM-dd"));
        Observable<FlightDepartBagCountStatisticsModel> call = retrofitData.GetDepartFlightBagCountStatistics(map);
        // RetryWithDelay decides whether and when a failed request is retried. The request runs on
        // the io scheduler and the callbacks on the main thread.
        call.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FlightDepartBagCountStatisticsModel>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull FlightDepartBagCountStatisticsModel model) {
                        flightD.setText(model.getFlight());
                        // A null date shows as blank instead of being passed to the formatter.
                        flightDateD.setText(model.getFlightDate()==null?"":StringHelper.getTimeString(model.getFlightDate(), "yyyy-MM-dd"));
                        flightPlanTimeD.setText(model.getFlightPlanTime());
                        flightRealTimeD.setText(model.getFlightRealTime());
                        chuteOrCarouselD.setText(model.getChuteOrCarousel());
                        destD.setText(model.getDest());
                        // With two or more destinations the popup is rebuilt from scratch on every
                        // poll and the joint button is shown. With one or none the button is
                        // hidden and the old menu items stay until a later rebuild.
                        if(model.getDestList().size()>1){
                            menu.clear();
                            for(int i = 0; i<model.getDestList().size();i++){
                                // Item ids start at 1 and the order follows the list. For example,
                                // destinations [X, Y] give id 1 "X" and id 2 "Y".
                                menu.add(0,i+1,i,model.getDestList().get(i));
                            }
                            if(joint.getVisibility()!=View.VISIBLE){
                                joint.setVisibility(View.VISIBLE);
                            }
                        }else{
                            if(joint.getVisibility()!=View.GONE){
                                joint.setVisibility(View.GONE);
                            }
                        }

                        standD.setText(model.getStand());
                        // Each time pair is read from a list: element 0 is the start and element 1
                        // is the end, both formatted MM-dd HH:mm:ss. A null list shows blank and a
                        // list that is too short shows "-". For example, a list with one entry
                        // shows a start time and "-" as the end; the same rule applies to every
                        // pair below.
                        checkInTimeStartD.setText(model.getCheckInTime()==null?"":
                                (model.getCheckInTime().size()<1?"-":StringHelper.getTimeString(model.getCheckInTime().get(0),"MM-dd HH:mm:ss")));
                        checkInTimeEndD.setText(model.getCheckInTime()==null?"":
                                (model.getCheckInTime().size()<2?"-":StringHelper.getTimeString(model.getCheckInTime().get(1),"MM-dd HH:mm:ss")));
                        sortTimeStartD.setText(model.getSortTime()==null?"":
                                (model.getSortTime().size()<1?"-":StringHelper.getTimeString(model.getSortTime().get(0),"MM-dd HH:mm:ss")));
                        sortTimeEndD.setText(model.getSortTime()==null?"":
                                (model.getSortTime().size()<2?"-":StringHelper.getTimeString(model.getSortTime().get(1),"MM-dd HH:mm:ss")));
                        outChuteTimeStartD.setText(model.getOutChuteTime()==null?"":
                                (model.getOutChuteTime().size()<1?"-":StringHelper.getTimeString(model.getOutChuteTime().get(0),"MM-dd HH:mm:ss")));
                        outChuteTimeEndD.setText(model.getOutChuteTime()==null?"":
                                (model.getOutChuteTime().size()<2?"-":StringHelper.getTimeString(model.getOutChuteTime().get(1),"MM-dd HH:mm:ss")));
                        reconfirmTimeStartD.setText(model.getReconfirmTime()==null?"":
                                (model.getReconfirmTime().size()<1?"-":StringHelper.getTimeString(model.getReconfirmTime().get(0),"MM-dd HH:mm:ss")));
                        reconfirmTimeEndD.setText(model.getReconfirmTime()==null?"":
                                (model.getReconfirmTime().size()<2?"-":StringHelper.getTimeString(model.getReconfirmTime().get(1),"MM-dd HH:mm:ss")));
                        transitTimeStartD.setText(model.getTransitTime()==null?"":
                                (model.getTransitTime().size()<1?"-":StringHelper.getTimeString(model.getTransitTime().get(0),"MM-dd HH:mm:ss")));
                        transitTimeEndD.setText(model.getTransitTime()==null?"":
                                (model.getTransitTime().size()<2?"-":StringHelper.getTimeString(model.getTransitTime().get(1),"MM-dd HH:mm:ss")));
                        aircraftLoadTimeStartD.setText(model.getAircraftLoadTime()==null?"":
                                (model.getAircraftLoadTime().size()<1?"-":StringHelper.getTimeString(model.getAircraftLoadTime().get(0),"MM-dd HH:mm:ss")));
                        aircraftLoadTimeEndD.setText(model.getAircraftLoadTime()==null?"":
                                (model.getAircraftLoadTime().size()<2?"-":StringHelper.getTimeString(model.getAircraftLoadTime().get(1),"MM-dd HH:mm:ss")));
                        // A null required date shows blank; otherwise it is shown as yyyy-MM-dd.
                        returnBagRequireTimeD.setText(model.getReturnBagRequireTime()==null?"":(model.getReturnBagRequireTime()==null?"-":StringHelper.getTimeString(model.getReturnBagRequireTime(),"yyyy-MM-dd")));
                        // Both branches test the required date. The finish field is blank whenever
                        // the required date is null; otherwise it shows the finish date, or "-"
                        // when that is null.
                        returnBagFinishTimeD.setText(model.getReturnBagRequireTime()==null?"":(model.getReturnBagFinishTime()==null?"-":StringHelper.getTimeString(model.getReturnBagFinishTime(),"yyyy-MM-dd")));
                        // Counts are ints written with Integer.toString, so zero shows as "0", not
                        // "-".
                        manifestCountD.setText(Integer.toString(model.getManifestCount()));
                        bagCountD.setText(Integer.toString(model.getBagCount()));
                        // A positive deleted-bag count makes the anchor text view visible and puts
                        // the count on a badge over it. Zero or less hides both the badge and the
                        // anchor.
                        if(model.getDeleteBagCount()>0){
                            TextView textview = (TextView)findViewById(R.id.deleteBadger);
                            if(textview.getVisibility()!=View.VISIBLE){
                                textview.setVisibility(View.VISIBLE);
                            }
                            // The badge and its click handler are set up once; later polls only
                            // update its text and call show again.
                            if (deleteBadge == null) {
                                deleteBadge = new BadgeView(mcontext, textview);
                                deleteBadge.setTextColor(Color.WHITE);
                                deleteBadge.setBadgeBackgroundColor(getColor(R.color.error_red));
                                deleteBadge.setPadding(20, 0, 20, 0);
                                // Moves the badge 10 pixels up from its position on the anchor.
                                deleteBadge.setY(-10);
                                deleteBadge.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Tapping the badge opens the list of deleted bags for
                                        // this flight.
                                        goJumpDeletedList();
                                    }
                                });
                            }
                            deleteBadge.setText(Integer.toString(model.getDeleteBagCount()));
                            deleteBadge.show();
                        }else{
                            if (deleteBadge != null) {
                                deleteBadge.hide();
                            }
                            TextView textview = (TextView)findViewById(R.id.deleteBadger);
                            if(textview.getVisibility()!=View.GONE){
                                textview.setVisibility(View.GONE);
                            }
                        }

                        notReconfirmCountD.setText(Integer.toString(model.getNotReconfirmCount()));
                        // The weight is a double, so a value such as 120 shows as "120.0".
                        allBagWeightD.setText(Double.toString(model.getAllBagWeight()));
                        transferCountD.setText(Integer.toString(model.getTransferCount()));
                        checkInCountD.setText(Integer.toString(model.getCheckInCount()));
                        securityCheckCountD.setText(Integer.toString(model.getSecurityCheckCount()));
                        bagMarkCountD.setText(Integer.toString(model.getBagMarkCount()));
                        sortCompleteCountD.setText(Integer.toString(model.getSortCompleteCount()));
                        reconfirmCountD.setText(Integer.toString(model.getReconfirmCountWithAll()));
                        aircraftLoadCountD.setText(Integer.toString(model.getAircraftLoadCount()));
                        reconfirmWrongCountD.setText(Integer.toString(model.getReconfirmWrongCount()));
                        aircraftLoadBagWrongCountD.setText(Integer.toString(model.getAircraftLoadBagWrongCount()));
                        wrongChuteCountD.setText(Integer.toString(model.getWrongChuteCount()));
                        vipCountD.setText(Integer.toString(model.getVipCount()));
                        importantPassengerCountD.setText(Integer.toString(model.getImportantPassengerCount()));
                        urgentCountD.setText(Integer.toString(model.getUrgentCount()));
                        urgentLoadAircraftCountD.setText(Integer.toString(model.getUrgentLoadAircraftCount()));
                        expressCountD.setText(Integer.toString(model.getExpressCount()));
                        pickUpCountD.setText(Integer.toString(model.getPickUpCount()));
                        pickUpFinishCountD.setText(Integer.toString(model.getPickUpFinishCount()));
                        overSizeCountD.setText(Integer.toString(model.getOverSizeCount()));
                        delayCountD.setText(Integer.toString(model.getDelayCount()));
                        extraLoadAircraftCountD.setText(Integer.toString(model.getExtraLoadAircraftCount()));
                        // The departure panel shows "-" when there is no comment object, while the
                        // arrival panel shows blank in the same case.
                        commentD.setText(model.getFlightComment()!=null?model.getFlightComment().getComment():"-");

                        // The picture ids are joined with commas, for example ["g1","g2"] gives
                        // "g1,g2", and getUploadFile splits them again. With no ids the grid is
                        // emptied right away and no download starts.
                        if (model.getFlightComment()!=null && model.getFlightComment().getPicId()!=null) {
                            if (model.getFlightComment().getPicId().size()>0) {
                                String picString = "";
                                for (int i=0; i < model.getFlightComment().getPicId().size(); i++) {
                                    if (picString.equals("")) {
                                        picString = model.getFlightComment().getPicId().get(i);
                                    } else {
                                        picString = picString + "," + model.getFlightComment().getPicId().get(i);
                                    }
                                }
                                // The counter is raised before getUploadFile runs, so any download
                                // still running from an earlier poll sees a newer value and drops
                                // its result.
                                picIndex = picIndex + 1;
                                getUploadFile(picString, picIndex);
                            } else {
                                // Clearing and notifying happen together here, unlike the START
                                // message, so the old pictures disappear at once.
                                selectList.clear();
                                gridImageAdapter.setList(selectList);
                                gridImageAdapter.notifyDataSetChanged();
                            }
                        } else {
                            selectList.clear();
                            gridImageAdapter.setList(selectList);
                            gridImageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // wordsPollingToast receives the flag that decides whether every polling
                        // failure is shown as a toast. The next timer tick simply tries again.
                        MyThrowableFunction.wordsPollingToast(mcontext, e, everyTimeToast);
                        // Calls the empty onComplete directly, since an Observer never receives
                        // onComplete after onError.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Opens the general bag list in its Deleted mode for this flight. The date is formatted as
     * yyyy-MM-dd, the same as the statistics query.
     */
    private void goJumpDeletedList(){
        Intent intent = new Intent(SearchingFlightDetail.this, BaggageGeneralList.class);
        intent.putExtra("flight",r_flight);
        intent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate,"yyyy-MM-dd"));
        intent.putExtra("bagType", BaggageGeneralList.GeneralType.Deleted.name());
        startActivity(intent);
    }

    // 进港航班
    private void searchArriveFlt(Boolean everyTimeToast){
        // Mirrors searchDepartFlt for arrivals: it switches panels, queries the single-arrival
        // statistics with the same flight and date keys, and writes the result into the A views.
        showArriveView();
        flightType.setText("进港");
        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Http_BaseFunction retrofitData = myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String,String> map = new HashMap<String,String>();
        map.put("flight",r_flight);
        map.put("flightDate", StringHelper.getTimeString(r_flightDate,"yyyy-MM-dd"));
        Observable<FlightArrivalBagCountStatisticsModel> call = retrofitData.GetOneArrivalFlightBagCountStatistics(map);
        call.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FlightArrivalBagCountStatisticsModel>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull FlightArrivalBagCountStatisticsModel model) {
                        flightA.setText(model.getFlight());
                        chuteOrCarouselA.setText(model.getChuteOrCarousel());
                        // A null date shows as blank, the same as on the departure panel.
                        flightDateA.setText(model.getFlightDate()==null?"":StringHelper.getTimeString(model.getFlightDate(), "yyyy-MM-dd"));
                        flightPlanTimeA.setText(model.getFlightPlanTime());
                        flightRealTimeA.setText(model.getFlightRealTime());
                        arrivalFromA.setText(model.getArrivalFrom());
                        standA.setText(model.getStand());
                        unloadTimeStartA.setText(model.getUnloadTime()==null?"":
                                (model.getUnloadTime().size()<1?"-":StringHelper.getTimeString(model.getUnloadTime().get(0),"MM-dd HH:mm:ss")));
                        unloadTimeEndA.setText(model.getUnloadTime()==null?"":
                                (model.getUnloadTime().size()<2?"-":StringHelper.getTimeString(model.getUnloadTime().get(1),"MM-dd HH:mm:ss")));
                        transitTimeStartA.setText(model.getTransitTime()==null?"":
                                (model.getTransitTime().size()<1?"-":StringHelper.getTimeString(model.getTransitTime().get(0),"MM-dd HH:mm:ss")));
                        transitTimeEndA.setText(model.getTransitTime()==null?"":
                                (model.getTransitTime().size()<2?"-":StringHelper.getTimeString(model.getTransitTime().get(1),"MM-dd HH:mm:ss")));
                        bagToCarouselTimeStartA.setText(model.getBagToCarouselTime()==null?"":
                                (model.getBagToCarouselTime().size()<1?"-":StringHelper.getTimeString(model.getBagToCarouselTime().get(0),"MM-dd HH:mm:ss")));
                        bagToCarouselTimeEndA.setText(model.getBagToCarouselTime()==null?"":
                                (model.getBagToCarouselTime().size()<2?"-":StringHelper.getTimeString(model.getBagToCarouselTime().get(1),"MM-dd HH:mm:ss")));
                        bagCountA.setText(Integer.toString(model.getBagCount()));
                        bagTakeCountA.setText(Integer.toString(model.getBagTakeCount()));
                        // The take rate is a plain double ratio, for example 30 taken of 40 shows
                        // "0.75". Without this check, a count of zero would print NaN or Infinity,
                        // so "-" is shown instead.
                        if (model.getBagCount() > 0) {
                            bagTakeCountRateA.setText(Double.toString((double) model.getBagTakeCount()/model.getBagCount()));
                        } else {
                            bagTakeCountRateA.setText("-");
                        }
                        transferCountA.setText(Integer.toString(model.getTransferCount()));
                        if(model.getArrivalInterliningTransferMsg().size()>0){
                            if(transferBsmDetailA.getVisibility()!=View.VISIBLE){
                                transferBsmDetailA.setVisibility(View.VISIBLE);
                            }
                            Integer bagCount = 0;
                            String transferDetail = "";
                            for (int i = 0; i < model.getArrivalInterliningTransferMsg().size(); i++) {
                                bagCount = bagCount + model.getArrivalInterliningTransferMsg().get(i).getCount();
                                if (i == 0) {
                                    transferDetail = model.getArrivalInterliningTransferMsg().get(i).getDest() + "-" +
                                            Integer.toString(model.getArrivalInterliningTransferMsg().get(i).getCount());
                                } else {
                                    transferDetail = transferDetail + "\u3000\u3000" + model.getArrivalInterliningTransferMsg().get(i).getDest() +
                                            "-" + Integer.toString(model.getArrivalInterliningTransferMsg().get(i).getCount());
                                }
                            }

                            transferBsmCountA.setText(Integer.toString(bagCount));
                            transferBsmDetailA.setText(transferDetail);
                        }else{
                            transferBsmCountA.setText("0");
                            if(transferBsmDetailA.getVisibility()!=View.GONE){
                                transferBsmDetailA.setVisibility(View.GONE);
                            }
                        }
                        aircraftUnloadBagCountA.setText(Integer.toString(model.getAircraftUnloadBagCount()));
                        aircraftUnloadBoxCountA.setText(Integer.toString(model.getAircraftUnloadBoxCount()));
                        beltScanCountA.setText(Integer.toString(model.getBeltScanCount()));
                        damagedCountA.setText(Integer.toString(model.getDamagedCount()));
                        bagToCarouselCountA.setText(Integer.toString(model.getBagToCarouselCount()));
                        unexpectedOverCountA.setText(Integer.toString(model.getUnexpectedOverCount()));
                        unexpectedShortCountA.setText(Integer.toString(model.getUnexpectedShortCount()));
                        // Blank when there is no comment object, whereas the departure panel uses
                        // "-".
                        commentA.setText(model.getFlightComment()!=null? model.getFlightComment().getComment() : "");
                        // The same picture handling as the departure result: join the ids, bump
                        // picIndex and download, or else empty the grid.
                        if (model.getFlightComment()!=null && model.getFlightComment().getPicId()!=null) {
                            if (model.getFlightComment().getPicId().size() > 0) {
                                String picString = "";
                                for (int i = 0; i < model.getFlightComment().getPicId().size(); i++) {
                                    if (picString.equals("")) {
                                        picString = model.getFlightComment().getPicId().get(i);
                                    } else {
                                        picString = picString + "," + model.getFlightComment().getPicId().get(i);
                                    }
                                }
                                picIndex = picIndex + 1;
                                getUploadFile(picString, picIndex);
                            } else {
                                selectList.clear();
                                gridImageAdapter.setList(selectList);
                                gridImageAdapter.notifyDataSetChanged();
                            }
                        } else {
                            selectList.clear();
                            gridImageAdapter.setList(selectList);
                            gridImageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsPollingToast(mcontext, e, everyTimeToast);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Looks up the scanned bag tag and opens its detail screen in place of this one. The result's
     * HTTP code is read from the wrapped Response, and every path ends in onComplete, which
     * releases the scan guard.
     */
    public void jumpToBaggageDetail(String code) {
        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Http_BaseFunction retrofitData = myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String,String> map = new HashMap<String,String>();
        map.put("code",code);
        // The direction is taken from the button text: departure sends "D" and arrival sends "A".
        // Any other text leaves flio out of the request.
        switch (flio.getText().toString()) {
            case "出港":
                map.put("flio", "D");
                break;
            case "进港":
                map.put("flio", "A");
                break;
        }
        Observable<Response<BagBaseQueryModel>> call = retrofitData.GetClosestBagBaseMsg(map);
        call.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull Response<BagBaseQueryModel> response) {
                        // 200 carries a bag, 204 means no bag matched, and any other code is shown
                        // to the user.
                        int code = response.code();
                        if(code == 200){
                            BagBaseQueryModel model = response.body();
                            // A bag without a flight date cannot open the detail screen, so it
                            // ends with a toast and this screen stays open.
                            if (model.getFlightDate() == null) {
                                Toast.makeText(SearchingFlightDetail.this, "查询失败，该行李无航班时间！", Toast.LENGTH_LONG).show();
                            } else {
                                // Builds the same "detail" shape this activity reads in onCreate:
                                // a one-element list holding a map with string values.
                                Intent intent = new Intent(SearchingFlightDetail.this, SearchingBaggageDetail.class);
                                List<Map<String, Object>> returnList = new ArrayList<>();
                                Map<String, Object> map = new HashMap<>();
                                map.put("flight", model.getFlight());
                                map.put("fsdtd", model.getFsdtd());
                                map.put("flightDate", model.getFlightDate());
                                map.put("baggage", model.getBagCode());
                                map.put("status", "");
                                // A null direction is treated as an empty string; "A" maps to the
                                // arrival label, "D" to the departure label, and anything else to
                                // a label meaning "erroneous".
                                switch (model.getFlio() == null ? "" : model.getFlio()) {
                                    case "A":
                                        map.put("flio", "进港");
                                        break;
                                    case "D":
                                        map.put("flio", "出港");
                                        break;
                                    default:
                                        map.put("flio", "有误");
                                        break;
                                }
                                returnList.add(map);
                                Bundle bundle = new Bundle();
                                // The list is passed as Serializable; the ArrayList and HashMap
                                // built above both implement it.
                                bundle.putSerializable("detail", (Serializable) returnList);
                                intent.putExtras(bundle);

                                startActivity(intent);
                                // This screen closes after starting the bag detail, so going back
                                // from there skips it.
                                finish();
                            }
                        }else if(code==204){
                            Toast.makeText(SearchingFlightDetail.this, "无匹配行李信息", Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(mcontext, "HTTP状态码有误(" + code + ")", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A NullPointerException raised anywhere in the chain is reported as "no
                        // matching bag"; every other error is shown through wordsToast.
                        if(e instanceof NullPointerException)
                            Toast.makeText(SearchingFlightDetail.this, "无匹配行李信息", Toast.LENGTH_SHORT).show();
                        else
                            MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after success, after a non-200 code and, through onError, after
                        // failures, so the scan guard and the progress overlay are always reset
                        // once the lookup ends.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    // 出港航班视图
    private void showDepartView() {
        // Visibility is changed only when it differs, so repeated polls do not request layout
        // again for an unchanged panel.
        if(departLayout.getVisibility() != View.VISIBLE){
            departLayout.setVisibility(View.VISIBLE);
        }
        if(arrivalLayout.getVisibility()!=View.GONE){
            arrivalLayout.setVisibility(View.GONE);
        }
    }

    // 进港航班视图
    private void showArriveView() {
        // Mirror of showDepartView: hides departures and shows arrivals, changing each one only
        // when needed.
        if(departLayout.getVisibility()!=View.GONE){
            departLayout.setVisibility(View.GONE);
        }
        if(arrivalLayout.getVisibility()!=View.VISIBLE){
            arrivalLayout.setVisibility(View.VISIBLE);
        }
    }

    // 点击切换到下一个进出港类型，末项之后回到第一项
    class ShowPickerListener implements View.OnClickListener {
        /**
         * Example: with the text "出港" the match is at index 0, so index 1 sets "进港". With "进港" the
         * match is the last item, the loop ends, and the text wraps to index 0. Text not found in
         * the list also falls back to index 0.
         */
        @Override
        public void onClick(View v) {

            // Set first, so the next poll's initData leaves the new text alone.
            flioChosen = true;
            boolean equalFlag = false;
            for (int i = 0; i < options1Items.size(); i++) {
                if (equalFlag) {
                    flio.setText(options1Items.get(i));
                    return;
                }
                if (options1Items.get(i).equals(flio.getText().toString())) {
                    equalFlag = true;
                }
            }
            flio.setText(options1Items.get(0));
        }
    }

    // 加载航班备注图片
    private void getUploadFile (final String picIdString, final int currentImgIndex) {
        // Example: "g1,g2" gives two ids. Position 0 also queues the START message that clears the
        // list. Each id then gets its own download thread, provided no newer refresh has raised
        // picIndex yet.
        final String[] picIdList = picIdString.split(",");
        final List<String> currentPicList = new ArrayList<>();
        for (int i = 0 ; i < picIdList.length; i++) {
            currentPicList.add(picIdList[i]);
        }

        for (int i = 0; i <  currentPicList.size(); i++){
            final int finalK = i;
            if (i == 0) {
                Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(message);
            }

            // This check happens before the thread starts; the same comparison is made again after
            // the download, because a newer poll may have started in the meantime.
            if (picIndex == currentImgIndex) {
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String uploadFile;
                        // In "internal" mode the base address is resolved through
                        // HttpDns.getPictureDns; otherwise a fixed base is used. Either way the
                        // file guid is appended as a query parameter.
                        if (NetEnvironmentHandler.mode.equals("internal")) {
                            uploadFile = getImgPath(new String(HttpDns.getPictureDns("http://bps.example:5000/api/basefunction/")+ "api/CommonFile/GetUploadFile?guid="+currentPicList.get(finalK)));
                        } else {
                            uploadFile = getImgPath(new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid="+currentPicList.get(finalK)));
                        }
                        // Builds a gallery item pointing at Glide's cached file. The path and the
                        // real path are the same local file, and the file name is the item's
                        // position in the id list.
                        LocalMedia media = new LocalMedia();
                        media.setRealPath(uploadFile);
                        media.setPath(uploadFile);
                        media.setChooseModel(1);
                        media.setFileName(String.valueOf(finalK));
                        media.setMimeType("image/jpeg");
                        // A picture whose download finished after a newer refresh began is dropped
                        // here instead of being mixed into the newer set.
                        if (picIndex == currentImgIndex) {
                            Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                            message.obj = media;
                            mHandler.sendMessage(message);
                        }
                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();
            }
        }
    }

    /**
     * Blocks the calling thread until Glide has the file in its disk cache, so it may only run off
     * the main thread, as getUploadFile's worker threads do. It returns the absolute path of the
     * cached file, or null if the download fails or is interrupted.
     */
    private String getImgPath(String url) {
        // Integer.MIN_VALUE for both sizes is Glide's SIZE_ORIGINAL, so the file is fetched at its
        // original size.
        FutureTarget<File> future = Glide.with(mcontext)
                .load(url) // 图片地址
                .error(R.drawable.ic_baseline_error_pic)
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
        try {// 需要放在 try-catch 内操作
            // get waits for the download; a failed load surfaces as ExecutionException.
            File cacheFile = future.get();
            String path = cacheFile.getAbsolutePath();
            return path; // 拿到图片后就可以进行其他业务逻辑操作，比如展示图片。
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only after an exception. The caller still builds a LocalMedia, with a null path.
        return null;
    }

    /**
     * Sets up the comment-picture grid: four columns with 8 dp spacing, at most nine items, a
     * gallery picker for adding pictures and a preview chosen by media type when a picture is
     * tapped.
     */
    private void initPicturePickView(){

        recycler_picture = findViewById(R.id.recycler_picture_select);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));
        // The add button opens the image-only gallery with the Glide engine, and the picked result
        // comes back under request code 188.
        gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                PictureSelector.create(SearchingFlightDetail.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
            }
        }, true);
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);

        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // This local list hides the field of the same name; it reads whatever the adapter
                // currently holds, so the preview matches what is on screen.
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    // Type 2 plays the item as a video and type 3 as audio; every other value,
                    // including the image/jpeg items built in getUploadFile, opens the image
                    // preview.
                    switch (PictureMimeType.getMimeType(pictureType)) {
                        case 2:
                            // 视频
                            PictureSelector.create(SearchingFlightDetail.this).themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case 3:
                            // 音频
                            PictureSelector.create(SearchingFlightDetail.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 图片
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(SearchingFlightDetail.this)
                                    .themeStyle(R.style.picture_default_style) // xml设置主题
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设备方向
                                    .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
    }
}
