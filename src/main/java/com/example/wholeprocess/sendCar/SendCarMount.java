/*
 * Shows one bag or one manifest, chosen by the pattern of the code it is opened or rescanned with,
 * and lets the user load it onto the vehicle passed in the intent or cancel an existing load.
 * changeView picks the layout, binds its views and starts the Retrofit/RxJava lookups that fill
 * them. Once data arrives, checkCanBeUnloadedWhole asks which items are already on the vehicle and
 * shows or hides the unload buttons. Scans arrive through the MyScannerHelper callback, which may
 * resolve a board to a manifest, then searches open transport tasks, falls back to a message
 * lookup, and finally rebuilds the screen through changeView. The r_ fields are the shared state:
 * the intent, scan lookups and the vehicle check write them, and the four click listeners read
 * them to choose between loading an existing task, creating a task first, or cancelling one.
 */
package com.example.wholeprocess.sendCar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.baggageList.BaggageBhsDetail;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBagTransport.CancelLoadToTrailerModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.LoadToTrailerModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.TransportLoadedMsgResultModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.TransportTaskDbModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagMsgNodeViewModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagNodeDetailMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagPicMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestControllerResult;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestViewModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.RequireToTransportModel;
import com.example.wholeprocess.beanHttp.beanNodeView.NodeListItem;
import com.example.wholeprocess.beanHttp.beanNodeView.ReconfirmNodeViewModel;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableEnum;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.component.MyThrowableHelper;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BagTransport;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_Reconfirm;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.BagNodeAnalysis;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.AlreadyListView;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.MyBaseAdapter;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class SendCarMount extends AppCompatActivity {

    /**
     * Staff name read once when the activity object is built; it is sent with every load,
     * create-task and cancel request below.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    /**
     * Code of the bag or manifest on screen. It comes from the intent and is replaced when a scan
     * resolves; changeView dispatches on it and the item load paths send it.
     */
    private String r_uniqueCode = "";
    /**
     * Task id of an existing transport task for r_uniqueCode. It is filled by checkCanBeLoaded or
     * by the vehicle check, and emptied when the vehicle check does not find the code. The
     * existing-task load path and UnloadOnListener refuse to run while it is empty.
     */
    private String r_id = "";
    /**
     * Task id for the manifest the shown bag belongs to. Only checkCanBeUnloadedWhole fills it,
     * when that manifest code is found among the vehicle's loaded items.
     */
    private String r_whole_manifest_id = "";
    /**
     * Vehicle number from the intent. It stays empty when the extra is missing, empty or exactly
     * "G". With it empty, every load path stops with a toast and the unload buttons are kept
     * hidden.
     */
    private String r_vehicle = "";
    private String r_flight = "";
    private String r_flightdate = "";
    /**
     * Chooses the branch in LoadOnListener: true means a task already exists and r_id is loaded
     * directly; false means a task is first created through RequireToTransportSync.
     */
    private Boolean r_exist = false;
    /**
     * Same role as r_exist, but for LoadOnWholeListener and the manifest shown in belongManifest.
     */
    private Boolean r_whole_manifest_exist = false;
    /**
     * Source type sent when a task has to be created. changeView sets it to 其他 for bag codes and
     * to 舱单 for manifest codes.
     */
    private RequireToTransportModel.SourceType r_type;

    /**
     * Views of the bag layout, bound only by initViewBag, so they stay unbound while only the
     * manifest layout has been shown.
     */
    private TextView Bbag;
    private TextView Btime;
    private TextView BtimeDiff;
    private TextView Bflight;
    private TextView Bcfno;
    private TextView Bseat;
    private TextView Bsource;
    private TextView Bsort;
    private TextView Betd;
    private TextView Bstatus;
    private TextView Bport;
    private TextView Bposition;
    private TextView Bweight;
    private TextView Btips;
    private Button BloadOn;
    private Button BUnloadOn;
    /**
     * Node history list. The adapter instance lives for the whole activity and is cleared and
     * refilled by each setBagData result, so rebuilding the layout reattaches the same adapter.
     */
    private AlreadyListView nodeListView;
    private MyBaseAdapter adapter = new MyBaseAdapter(this);

    /**
     * Views of the manifest layout, bound only by initViewManifest after setContentView has
     * installed that layout.
     */
    private TextView Cflight;
    private TextView Cseat;
    private TextView Ccfno;
    private TextView Cetd;
    private TextView Cdiff;
    private TextView Cdestination;
    private TextView Cmanifest;
    private TextView Ctotal;
    private TextView CloadedCar;
    private TextView CnotLoadCar;
    private TextView CakeCaseNumber;
    private TextView CakeCaseAke;
    private TextView CakeNumber;
    private TextView CakeWrongNumber;
    private TextView CakeWeight;
    private Button CloadOn;
    private Button CUnloadOn;

    /**
     * Bag-layout section that shows the manifest, board and board number taken from the bag's JD04
     * node, with buttons that load or unload that whole manifest.
     */
    private LinearLayout wholeLayout;
    private TextView belongManifest;
    private TextView belongBoard;
    private TextView belongBoardNo;
    private Button unloadOnWhole;
    private Button loadOnWhole;

    private Context mcontext;

    /**
     * Scanner buttons handed to MyScannerHelper.initView in onCreate.
     */
    private Button cScan = null;
    private Button cEnable = null;
    /**
     * True from the moment a scan is accepted until its lookup chain ends. While it is true, new
     * scans are rejected, so only one lookup chain can rewrite the r_ fields at a time.
     */
    private boolean handlingScan = false;

    private MyScannerHelper myScannerHelper;
    RecyclerView recycler_picture;
    TwoWayGridImageAdapter gridImageAdapter;
    /**
     * Generation counter for picture loads. Each non-empty setBaggagePicture result increments it
     * and passes the new value to getUploadFile. Worker threads holding an older value drop their
     * result, so a slow download from a previous bag never reaches the grid.
     */
    private int picIndex = 0;
    /**
     * Backing list of gridImageAdapter. Worker threads never touch it directly; additions go
     * through mHandler on the main thread.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Message codes for mHandler. START empties the grid list, and REFRESH appends one downloaded
     * picture.
     */
    private final int MSG_PICTURE_REFRESH_START = 5;
    private final int MSG_PICTURE_REFRESH = 6;
    /**
     * Created with no Looper argument while the activity is constructed on the main thread, so
     * handleMessage runs on the main thread. This is how download threads hand LocalMedia objects
     * to the adapter safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent once per batch before any download thread starts. It is queued ahead of
                // their REFRESH messages, so the old pictures are removed before new ones are
                // added.
                case MSG_PICTURE_REFRESH_START:
                    selectList.clear();
                    break;
                case MSG_PICTURE_REFRESH:
                    // msg.obj carries the LocalMedia built by a download thread. Each arrival
                    // re-sets the whole list and redraws the grid, so pictures appear one by one
                    // in completion order.
                    LocalMedia localMedia1 = (LocalMedia) msg.obj;
                    selectList.add(localMedia1);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the countdown interval timers. It is cleared in onPause and whenever checkCanBeLoaded
     * gets a task list; clear() disposes the timers but keeps the container usable for the timers
     * that a later changeView adds.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Countdown timers for the manifest departure time and the bag's planned flight time. A new
     * timer is made only when the field is null or already disposed, so at most one of each runs
     * at a time.
     */
    private Disposable disposable1 = null;
    private Disposable disposable2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the button progress overlay to the activity's root content frame. This happens
        // before changeView, whose requests may end with overlay calls.
        MyProgressBar.getInstance().init(this,(FrameLayout) findViewById(android.R.id.content));
        ArrayList<String> ret = new ArrayList<String>();
        Intent intent = getIntent();
        // Each extra overrides its default only when present, so a missing extra leaves the
        // empty-string or false default in place.
        if (intent.getStringExtra("uniqueCode") != null) {
            r_uniqueCode = intent.getStringExtra("uniqueCode");
        }
        if (intent.getStringExtra("id") != null) {
            r_id = intent.getStringExtra("id");
        }
        // A vehicle of "G" is treated like a missing one: r_vehicle stays empty, which later
        // blocks loading and hides the unload buttons.
        if (intent.getStringExtra("vehicle") != null && !intent.getStringExtra("vehicle").equals("G") && !intent.getStringExtra("vehicle").equals("")){
            r_vehicle = intent.getStringExtra("vehicle");
        }
        if (intent.getBooleanExtra("exist", false) == true) {
            r_exist = true;
        }
        if (intent.getStringExtra("flightDate") != null) {
            r_flightdate = intent.getStringExtra("flightDate");
        }
        if (intent.getStringExtra("flight") != null) {
            r_flight = intent.getStringExtra("flight");
        }

        // changeView sets the content view, binds views and starts the network lookups, or
        // finishes the activity for an unknown code. Their callbacks are observed on the main
        // thread, so they run only after onCreate returns and mcontext is set. The returned flag
        // picks the action bar title at the end of onCreate.
        Boolean flag = changeView(r_uniqueCode);

        mcontext = this;
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);

        // Word-carrying overlay used while a scan is handled; each finished scan hides it with
        // showProgressBar(false, null).
        MyProgressBarWithWords.getInstance().init(mcontext,(FrameLayout) findViewById(android.R.id.content));
        // MyScannerHelper delivers decoded input through scanAnalysis, with scanSource telling how
        // the text was read.
        myScannerHelper = new MyScannerHelper(SendCarMount.this, this.getWindow()) {
            @Override
            public void scanAnalysis(String contents, String scanSource) {
                // A scan that arrives while another is still being resolved is dropped, and
                // HandlingHelper is called instead of starting a second chain.
                if(handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }

                // The overlay shows the scanned text. handlingScan is set before any request
                // starts, so a quick second scan is caught by the check above.
                MyProgressBarWithWords.getInstance().showProgressBar(true, contents);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                handlingScan = true;

                Boolean bNeedPopUpWindow = false;
                // The default result has code false. A scanSource other than the three handled
                // here therefore falls through to the "invalid content" branch.
                ScanResult result = new ScanResult(false);
                if (scanSource.equals("scan")) {
                    result = ScanAnalysis.analyseScan(contents);
                } else if(scanSource.equals("uhf")) {
                    result = ScanAnalysis.analyseUHF(contents);
                } else if(scanSource.equals("analysed")) {
                    result = ScanAnalysis.analyseScan(contents);
                }

                // Routing by parsed type. TP and XL go to checkCanBeLoaded as bags (isBag true).
                // CD goes as a manifest. BX and AKE are board codes that must first be resolved to
                // a manifest. CK is refused with a toast.
                if (result.getCode() == true) {
                    switch (result.getScanDetail().getType()) {
                        case "TP":
                        case "XL":
                            // The parsed result string, not the raw scan, becomes the code that is
                            // looked up. Later it is passed to changeView, which finishes the
                            // activity if it matches neither bag nor manifest patterns.
                            checkCanBeLoaded(result.getScanDetail().getResult(), true);
                            break;
                        case "CD":
                            checkCanBeLoaded(result.getScanDetail().getResult(), false);
                            break;
                        case "BX":
                        case "AKE":
                            getManifestByBoard(result.getScanDetail().getResult());
                            break;
                        case "CK":
                            bNeedPopUpWindow = true;
                            break;
                        default:
                            break;
                    }
                    // The CK case makes no request, so the busy flag and overlay are reset here
                    // instead of in a network callback.
                    if (bNeedPopUpWindow){
                        Toast.makeText(SendCarMount.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                } else {
                    //解析错误

                    Toast.makeText(SendCarMount.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                    // An unparseable scan ends here with a toast and releases the busy state at
                    // once.
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }
            }

            @Override
            public void actionBarBack() {
                // The helper's action-bar back action closes the activity.
                finish();
            }
        };
        // Wires the scan buttons and action bar into the helper with an initial title. That title
        // is replaced at the end of onCreate by the bag or manifest title.
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "挂载");

        // keyboardShowUp on the helper tracks the soft keyboard. Setting it is immediate, but
        // clearing it waits 500 ms after the hide event, so key events that arrive just after the
        // keyboard closes are still seen with the flag set.
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                myScannerHelper.keyboardShowUp = true;
            }

            @Override
            public void onKeyboardHide() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myScannerHelper.keyboardShowUp = false;
                    }
                }, 500);
            }
        });

        // flag comes from changeView: true for a manifest code, false for a bag code or for a code
        // that made the activity finish.
        myScannerHelper.changeActionBarTitle(flag?"待挂载舱单":"待挂载散件");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the scanner helper start listening again whenever the activity returns to the
        // foreground.
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {
        // Scanner input is paused first, then the countdown timers are stopped. They are only
        // recreated when setManifestData or setBagData run again, so a resumed screen shows a
        // frozen countdown until the next lookup.
        myScannerHelper.addToOnPause();
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Every key event reaches the scanner helper before normal dispatch, so hardware scan keys
        // are seen even when a view has focus; the event is never consumed here.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void initViewManifest() {
        // Must run after setContentView has installed the manifest layout. Several ids, such as
        // flight, etd, seat, loadOn and unloadOn, also exist in the bag layout, so binding here
        // only makes sense for the current layout.
        Cflight = (TextView) findViewById(R.id.flight);
        Cmanifest = (TextView) findViewById(R.id.manifest);
        Ccfno = (TextView) findViewById(R.id.Ccfno);
        Cdestination = (TextView) findViewById(R.id.destination);
        Cetd = (TextView) findViewById(R.id.etd);
        Cdiff = (TextView) findViewById(R.id.diff);
        Cseat = (TextView) findViewById(R.id.seat);
        Ctotal = (TextView) findViewById(R.id.total);
        CloadedCar = (TextView) findViewById(R.id.loadedCar);
        CnotLoadCar = (TextView) findViewById(R.id.notLoadCar);
        CakeCaseNumber = (TextView) findViewById(R.id.akeCaseNumber);
        CakeCaseAke = (TextView) findViewById(R.id.akeCaseBoardNo);
        CakeNumber = (TextView) findViewById(R.id.akeNumber);
        CakeWrongNumber = (TextView) findViewById(R.id.akeWrongNumber);
        CakeWeight = (TextView) findViewById(R.id.akeWeight);

        // CloadOn and BloadOn share the same listener class. The listener works only from the r_
        // fields, not from which layout is shown.
        CloadOn = (Button) findViewById(R.id.loadOn);
        CloadOn.setOnClickListener(new LoadOnListener());
        CUnloadOn = (Button) findViewById(R.id.unloadOn);
        CUnloadOn.setOnClickListener(new UnloadOnListener());
        // The manifest unload button starts hidden. setManifestData's vehicle check shows it only
        // when this manifest is already on r_vehicle.
        if (CUnloadOn.getVisibility() != View.GONE){
            CUnloadOn.setVisibility(View.GONE);
        }

        // IS_EXTERNAL defaults to true, so the browse section is hidden unless the preference has
        // been explicitly stored as false.
        SharedPreferences dt =  PreferenceManager.getDefaultSharedPreferences(this);
        Boolean flag = dt.getBoolean("IS_EXTERNAL",true);
        if(flag){
            LinearLayout linearLayout = findViewById(R.id.browseLayout);
            if (linearLayout.getVisibility() != View.GONE){
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initViewBag() {
        // Must run after setContentView has installed the bag layout. The ids bound here are
        // resolved against that layout only.
        Bbag = (TextView) findViewById(R.id.bag);
        Betd = (TextView) findViewById(R.id.etd);
        Bflight = (TextView) findViewById(R.id.flight);
        Bcfno = (TextView) findViewById(R.id.Bcfno);
        Bseat = (TextView) findViewById(R.id.seat);
        Btime = (TextView) findViewById(R.id.time);
        BtimeDiff = (TextView) findViewById(R.id.timeDiff);
        Bposition = (TextView) findViewById(R.id.position);
        Bport = (TextView) findViewById(R.id.port);
        Bweight = (TextView) findViewById(R.id.weight);
        Bsource = (TextView) findViewById(R.id.source);
        Bstatus = (TextView) findViewById(R.id.status);
        Bsort = (TextView) findViewById(R.id.sort);
        Btips = (TextView) findViewById(R.id.tips);

        belongManifest = (TextView) findViewById(R.id.belongManifest);
        belongBoard = (TextView) findViewById(R.id.belongBoard);
        belongBoardNo = (TextView) findViewById(R.id.belongBoardNo);
        wholeLayout = findViewById(R.id.wholeLayout);
        // unloadOnWhole starts hidden and is shown only when the vehicle check finds the bag's
        // manifest loaded on r_vehicle. loadOnWhole stays visible, but it lives inside
        // wholeLayout, which setBagData shows only when a JD04 node exists.
        unloadOnWhole = (Button) findViewById(R.id.unloadOnWhole);
        unloadOnWhole.setOnClickListener(new UnloadOnWholeListener());
        if (unloadOnWhole.getVisibility() != View.GONE){
            unloadOnWhole.setVisibility(View.GONE);
        }
        loadOnWhole = (Button) findViewById(R.id.loadOnWhole);
        loadOnWhole.setOnClickListener(new LoadOnWholeListener());

        BloadOn = (Button) findViewById(R.id.loadOn);
        BloadOn.setOnClickListener(new LoadOnListener());
        BUnloadOn = (Button) findViewById(R.id.unloadOn);
        BUnloadOn.setOnClickListener(new UnloadOnListener());
        if (BUnloadOn.getVisibility() != View.GONE){
            BUnloadOn.setVisibility(View.GONE);
        }

        // The picture grid must exist before the lookups in changeView return, because
        // setBaggagePicture's callbacks and mHandler write to gridImageAdapter.
        initPicturePickView();

        nodeListView = (AlreadyListView) findViewById(R.id.nodeListView);
        nodeListView.setAdapter(adapter);

        // Same preference rule as the manifest layout: unless IS_EXTERNAL is stored as false, both
        // browse sections are hidden.
        SharedPreferences dt =  PreferenceManager.getDefaultSharedPreferences(this);
        Boolean flag = dt.getBoolean("IS_EXTERNAL",true);
        if(flag){
            LinearLayout linearLayout = findViewById(R.id.browseLayout1);
            if (linearLayout.getVisibility() != View.GONE){
                linearLayout.setVisibility(View.GONE);
            }
            LinearLayout linearLayout2 = findViewById(R.id.browseLayout2);
            if (linearLayout2.getVisibility() != View.GONE){
                linearLayout2.setVisibility(View.GONE);
            }
        }
    }

    private Boolean changeView(String code) {
        // Classifies the code case-insensitively. Exactly ten digits, or TP followed by four
        // digits, count as a bag; CD followed by letters, digits (or the '|' character inside the
        // class) counts as a manifest. Examples: "0123456789" and "tp0042" give "bag", "CDAB12"
        // gives "manifest", and "" or "XL12" gives neither. No string can satisfy both a bag
        // pattern and the manifest pattern.
        Pattern bag = Pattern.compile("^[0-9]{10}$", Pattern.CASE_INSENSITIVE);
        Matcher bagOj = bag.matcher(code);

        Pattern bagBMS = Pattern.compile("^TP[0-9]{4}$", Pattern.CASE_INSENSITIVE);
        Matcher bagBmsOj = bagBMS.matcher(code);

        Pattern manifest = Pattern.compile("^CD[a-z|A-Z|0-9]+$", Pattern.CASE_INSENSITIVE);
        Matcher manifestOj = manifest.matcher(code);

        String type = "";
        if (bagOj.find()) {
            type = "bag";
        }

        if (bagBmsOj.find()){
            type = "bag";
        }

        if (manifestOj.find()) {
            type = "manifest";
        }

        // Calling setContentView again on a rescan replaces the whole view tree. Every view field
        // of the chosen layout is rebound and reloaded, while fields of the other layout keep
        // references to views no longer shown.
        Boolean isManifest = false;
        if (type.equals("bag")) {
            setContentView(R.layout.activity_send_car_mount_bag);
            initViewBag();
            // Text data and pictures are fetched independently. Either request can finish first,
            // and neither waits for the other.
            setBagData(code);
            setBaggagePicture(code);
            r_type = RequireToTransportModel.SourceType.其他;
        } else if (type.equals("manifest")) {
            setContentView(R.layout.activity_send_car_mount_manifest);
            initViewManifest();
            setManifestData(code);
            isManifest = true;
            r_type = RequireToTransportModel.SourceType.舱单;
        } else {
            // An unrecognised code closes the screen. The toast is still shown because it is not
            // tied to the activity's window, and false is returned, so callers set the bag title
            // on a finishing activity.
            finish();
            Toast.makeText(this, "页面输入有误", Toast.LENGTH_LONG).show();
        }

        return isManifest;
    }

    /**
     * Fallback loader, called when a load attempt fails with the same message text that
     * setManifestData raises. It needs a vehicle and a code, looks up transport tasks for
     * r_uniqueCode, and loads the task only if exactly one exists. view may be null, and every
     * exit hides its overlay when it is not.
     */
    private void goRobTask(View view) {
        if (r_vehicle == null || r_vehicle.equals("")) {
            Toast.makeText(this, "请输入车号后再挂载", Toast.LENGTH_LONG).show();
            if (view!=null){
                MyProgressBar.getInstance().showProgressBar(view, false);
            }
            return;
        }
        if (r_uniqueCode == null || r_uniqueCode.equals("")) {
            Toast.makeText(this, "挂载信息为空", Toast.LENGTH_LONG).show();
            if (view!=null){
                MyProgressBar.getInstance().showProgressBar(view, false);
            }
            return;
        }
        // Unlike most requests in this class, this lookup has no retryWhen, so one failure goes
        // straight to onError.
        Http_BagTransport http_bagTransport = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
        Map<String, String> q = new HashMap<>();
        q.put("code", r_uniqueCode);
        http_bagTransport.GetTransportTask(q)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TransportTaskDbModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull List<TransportTaskDbModel> models) {
                        // Zero tasks and more than one task both stop with a toast. Only a single
                        // match gives an unambiguous id to load.
                        if (models.size() <= 0) {
                            Toast.makeText(SendCarMount.this, "该舱单不存在抢占任务", Toast.LENGTH_SHORT).show();
                            if (view!=null){
                                MyProgressBar.getInstance().showProgressBar(view, false);
                            }
                        } else if (models.size() > 1) {
                            Toast.makeText(SendCarMount.this, "该舱单存在多个任务", Toast.LENGTH_SHORT).show();
                            if (view!=null){
                                MyProgressBar.getInstance().showProgressBar(view, false);
                            }
                        } else {
                            Http_BagTransport http_bagTransport = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
                            // Arguments follow the order used in every load path of this class:
                            // task id, vehicle, staff name, unique code. The task id comes from
                            // the model's int id, converted to a string.
                            LoadToTrailerModel loadToTrailerModel = new LoadToTrailerModel(Integer.toString(models.get(0).getId()), r_vehicle, com_staff, r_uniqueCode);
                            http_bagTransport.LoadToTrailer(loadToTrailerModel)
                                    .retryWhen(new RetryWithDelay())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new DisposableObserver<ResponseBody>() {
                                        @Override
                                        public void onNext(@NonNull ResponseBody responseBody) {
                                            // On success the main thread pauses for 500 ms before
                                            // finish(), so the toast is on screen when the
                                            // activity closes.
                                            Toast.makeText(SendCarMount.this, "挂载成功！", Toast.LENGTH_LONG).show();
                                            SystemClock.sleep(500);
                                            finish();
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            MyThrowableFunction.wordsToast(mcontext, e);
                                            // RxJava does not call onComplete after onError, so
                                            // the error path calls it by hand to hide the overlay.
                                            onComplete();
                                        }

                                        @Override
                                        public void onComplete() {
                                            if (view!=null){
                                                MyProgressBar.getInstance().showProgressBar(view, false);
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Error bodies are read by MyThrowableHelper. handleJsonCall converts the
                        // body into HttpResultObjWords and serialises it back with Gson. An empty
                        // result ("null" or "{}") is passed to handleMode; any other content
                        // produces the "no baggage on this manifest" toast.
                        MyThrowableHelper myThrowableHelper = new MyThrowableHelper(){
                            @Override
                            public void handleJsonCall(ResponseBody responseBody) {
                                try {
                                    HttpResultObjWords httpResultObjWords = (HttpResultObjWords) JSONTOBean.getInstance().JSONTOBean(responseBody, HttpResultObjWords.class);
                                    String s = new Gson().toJson(httpResultObjWords, HttpResultObjWords.class);
                                    if (s == null || s.equals("null") || s.equals("{}")) {
                                        handleMode("客户端解析为空");
                                    } else {
                                        Toast.makeText(SendCarMount.this, "该舱单无行李，无法挂载！", Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Throwable err) {
                                    catchJsonException(err);
                                }
                            }
                        };
                        myThrowableHelper.initHandler(mcontext, e, MyThrowableEnum.Mode.TOAST, false);

                        // The overlay is hidden right after the error handler is set up, whatever
                        // the handler decides.
                        if (view!=null){
                            MyProgressBar.getInstance().showProgressBar(view, false);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches picture records for the bag on r_flightdate. The date can still be empty here if
     * neither the intent nor a scan lookup supplied it.
     */
    private void setBaggagePicture(String bagCode) {
        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Map<String, String> q3 = new HashMap<>();
        q3.put("bagCode", bagCode);
        q3.put("flightDate", r_flightdate);
        http_baseFunction.GetBagPicMsg(q3)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BagPicMsgModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull List<BagPicMsgModel> bagPicMsgModels) {
                        if (bagPicMsgModels != null && bagPicMsgModels.size() > 0) {
                            String guids = "";
                            // The loop bound is 1, so only the first record's file id is used. For
                            // records [A, B] the result is "A", which makes getUploadFile download
                            // one picture.
                            for (int i = 0; i < 1; i++) {
                                if (guids.equals("")) {
                                    guids = bagPicMsgModels.get(i).getFileInfo().getFileId();
                                } else {
                                    guids = guids + "," + bagPicMsgModels.get(i).getFileInfo().getFileId();
                                }
                            }
                            // Starting a new generation before the download means any
                            // still-running threads from an earlier call will see a mismatch and
                            // discard their pictures.
                            picIndex++;
                            getUploadFile(guids, picIndex);
                        } else {
                            // No records clears the grid directly. This callback already runs on
                            // the main thread, so mHandler is not needed.
                            selectList.clear();
                            gridImageAdapter.setList(selectList);
                            gridImageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed picture lookup only toasts; the grid keeps whatever it showed
                        // before.
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Two-step chain: GetManifest by code, then flight bag statistics for the manifest's flight.
     * The flatMap comes after observeOn(mainThread), so it runs on the main thread and can fill
     * the manifest views directly before returning the statistics request.
     */
    private void setManifestData(String manifestCode) {
        Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        Map<String, String> q = new HashMap<>();
        q.put("manifestCode", manifestCode);
        http_reconfirm.GetManifest(q)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<List<ManifestViewModel>, Observable<FlightDepartBagCountStatisticsModel>>() {
                    @Override
                    public Observable<FlightDepartBagCountStatisticsModel> apply(List<ManifestViewModel> manifestViewModels) throws Exception {
                        // Exactly one manifest is required. Zero or several become an error whose
                        // message is the same text the load listeners compare against. The
                        // retryWhen after the flatMap resubscribes the whole chain, GetManifest
                        // included, under RetryWithDelay's policy.
                        if (manifestViewModels.size() == 1) {
                            Cmanifest.setText(manifestViewModels.get(0).getManifestCode());
                            Cflight.setText(manifestViewModels.get(0).getFlt());
                            Cdestination.setText(manifestViewModels.get(0).getDest());
                            Cetd.setText(StringHelper.getTimeString(manifestViewModels.get(0).getFsdtd(), "HH:mm"));
                            // calDateDifferent compares the scheduled departure with now. Its diff
                            // text is shown, colored green when isPositive and red otherwise; a
                            // null departure time gives empty text in black.
                            Cdiff.setText(manifestViewModels.get(0).getFsdtd() == null ? "" : Calculation.calDateDifferent(manifestViewModels.get(0).getFsdtd(), Calculation.getNowTime()).diff);
                            Cdiff.setTextColor(manifestViewModels.get(0).getFsdtd() == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(manifestViewModels.get(0).getFsdtd(), Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));
                            // Starts a 5-second main-thread timer that recomputes the same text
                            // and color. It captures this fetch's model list, so it keeps counting
                            // toward the departure time read here until it is cleared.
                            if (disposable1==null || disposable1.isDisposed()){
                                disposable1 = Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        Cdiff.setText(manifestViewModels.get(0).getFsdtd() == null ? "" : Calculation.calDateDifferent(manifestViewModels.get(0).getFsdtd(), Calculation.getNowTime()).diff);
                                        Cdiff.setTextColor(manifestViewModels.get(0).getFsdtd() == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(manifestViewModels.get(0).getFsdtd(), Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));
                                    }
                                });
                                mCompositeDisposable.add(disposable1);
                            }
                            Cseat.setText(manifestViewModels.get(0).getStand());
                            // The reconfirmed count is nullable and shows as empty when absent.
                            // The force count and weight are primitives printed directly.
                            CakeNumber.setText(manifestViewModels.get(0).getReconfirmedCount() != null ? Integer.toString(manifestViewModels.get(0).getReconfirmedCount()) : "");
                            CakeWrongNumber.setText(Integer.toString(manifestViewModels.get(0).getForceCount()));
                            CakeWeight.setText(Double.toString(manifestViewModels.get(0).getWeight()));
                            CakeCaseNumber.setText(manifestViewModels.get(0).getBoard());
                            CakeCaseAke.setText(manifestViewModels.get(0).getBoardNo());
                            Ccfno.setText(manifestViewModels.get(0).getCfno());

                            Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
                            Map<String, String> q2 = new HashMap<>();
                            // Statistics are keyed by the manifest's flight and flight date, so
                            // the totals describe the whole flight, not only this manifest.
                            q2.put("flight", manifestViewModels.get(0).getFlt());
                            q2.put("flightDate", manifestViewModels.get(0).getFlightDate());
                            return http_baseFunction.GetDepartFlightBagCountStatistics(q2);
                        } else {
                            return Observable.error(new Throwable("同步操作失败，请重试"));
                        }
                    }
                })
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FlightDepartBagCountStatisticsModel>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull FlightDepartBagCountStatisticsModel flightDepartBagCountStatisticsModel) {
                        Ctotal.setText(Integer.toString(flightDepartBagCountStatisticsModel.getBagCount()));
                        CloadedCar.setText(Integer.toString(flightDepartBagCountStatisticsModel.getReconfirmCountWithAll()));
                        CnotLoadCar.setText(Integer.toString(flightDepartBagCountStatisticsModel.getNotReconfirmCount()));

                        // With a vehicle, the manifest code is passed in the bag-code slot and no
                        // whole-manifest button is given, so only CUnloadOn and r_id/r_exist are
                        // affected. Without a vehicle, the unload button stays hidden.
                        if (!r_vehicle.equals("")){
                            checkCanBeUnloadedWhole(r_vehicle,manifestCode, CUnloadOn, null, null);
                        }else {
                            if (CUnloadOn.getVisibility()!=View.GONE){
                                CUnloadOn.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches the bag's nodes, flight data and special-handling records, and fills the bag layout
     * in one pass. The last step runs the vehicle check that decides which unload buttons show.
     */
    private void setBagData(String bagCode) {
        Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Map<String, String> q1 = new HashMap<>();
        q1.put("code", bagCode);
        q1.put("flightDate", r_flightdate);
        http_baseFunction.GetDepartBagDetailMsg(q1)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BagNodeDetailMsgModel>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull BagNodeDetailMsgModel result) {
                        // These three fields are blanked first because nothing below writes them.
                        // A rescan therefore does not show values left from the previous bag.
                        Betd.setText("");
                        Bsource.setText("");
                        Btips.setText("");
                        Bbag.setText(result.getBagCode());
                        String manifestCode = null;
                        Boolean finish = false;
                        // First pass, from the last node to the first, looking only for JD04
                        // nodes. Each match overwrites the belong fields, so the match with the
                        // lowest index wins. For example, with JD04 at indexes 5 and 2, index 5 is
                        // read first and index 2 overwrites it.
                        if (result.getNodeMsg().getNodeDataList() != null) {
                            for (int i = result.getNodeMsg().getNodeDataList().size() - 1; i >= 0; i--) {
                                Gson gson = new Gson();
                                // Each list entry is treated as a Gson JsonElement and parsed
                                // twice: once generically to read its node code, and again as
                                // ReconfirmNodeViewModel when the code is JD04.
                                BagMsgNodeViewModel bagMsgNodeViewModel = gson.fromJson((JsonElement) result.getNodeMsg().getNodeDataList().get(i), BagMsgNodeViewModel.class);
                                switch (bagMsgNodeViewModel.getNode()) {
                                    case "JD04":
                                        ReconfirmNodeViewModel reconfirmNodeViewModel = gson.fromJson((JsonElement) result.getNodeMsg().getNodeDataList().get(i), ReconfirmNodeViewModel.class);
                                        belongManifest.setText(reconfirmNodeViewModel.getManifestCode());
                                        manifestCode = reconfirmNodeViewModel.getManifestCode();
                                        belongBoard.setText(reconfirmNodeViewModel.getBoard());
                                        belongBoardNo.setText(reconfirmNodeViewModel.getBoardNo());
                                        finish = true;
                                        if (wholeLayout.getVisibility() != View.VISIBLE) {
                                            wholeLayout.setVisibility(View.VISIBLE);
                                        }
                                }
                            }
                        }
                        // Without a JD04 node the whole-manifest section is hidden. manifestCode
                        // stays null, which later keeps the whole-manifest unload button hidden.
                        if (!finish) {
                            if (wholeLayout.getVisibility() != View.GONE) {
                                wholeLayout.setVisibility(View.GONE);
                            }
                        }

                        if (result.getFlightMsg().getFlightData() != null) {
                            Bcfno.setText(result.getFlightMsg().getFlightData().getCfno());
                            // The planned time is shown as month-day and time. The difference and
                            // its color follow the same rule as the manifest countdown, but the
                            // refresh timer here ticks every 20 seconds.
                            Btime.setText(StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(), "MM-dd HH:mm"));
                            BtimeDiff.setText(result.getFlightMsg().getFlightData().getFlightPlanTime() == null ? "" : Calculation.calDateDifferent(result.getFlightMsg().getFlightData().getFlightPlanTime(), Calculation.getNowTime()).diff);
                            BtimeDiff.setTextColor(result.getFlightMsg().getFlightData().getFlightPlanTime() == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(result.getFlightMsg().getFlightData().getFlightPlanTime(), Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));
                            if (disposable2==null || disposable2.isDisposed()){
                                disposable2 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        BtimeDiff.setText(result.getFlightMsg().getFlightData().getFlightPlanTime() == null ? "" : Calculation.calDateDifferent(result.getFlightMsg().getFlightData().getFlightPlanTime(), Calculation.getNowTime()).diff);
                                        BtimeDiff.setTextColor(result.getFlightMsg().getFlightData().getFlightPlanTime() == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(result.getFlightMsg().getFlightData().getFlightPlanTime(), Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));
                                    }
                                });
                                mCompositeDisposable.add(disposable2);
                            }
                            Bflight.setText(result.getFlightMsg().getFlightData().getFlight());
                            Bseat.setText(StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand()));
                            String position = "";
                            // Chutes are joined with commas. For example, ["A1", "A2"] gives
                            // "A1,A2", and an empty array leaves the port text empty.
                            for (int i = 0; i < result.getFlightMsg().getFlightData().getChute().length; i++) {
                                if (i == 0) {
                                    position = result.getFlightMsg().getFlightData().getChute()[i];
                                } else {
                                    position = position + "," + result.getFlightMsg().getFlightData().getChute()[i];
                                }
                            }
                            Bport.setText(position);
                        }

                        // Builds two results: a tag list joined with full-width commas, and the
                        // location of the latest timed event. timeCompare holds the latest
                        // timestamp seen so far as "yyyy-MM-dd HH:mm:ss", and positionCompare
                        // holds the location tied to it. A later record replaces both only when
                        // compTimeStr1bigger2NotEqual(candidate, current) returns true.
                        String sort = "";
                        String timeCompare = "";
                        String positionCompare = "";
                        if (result.getOtherMsg() != null) {
                            // The weight is nullable and printed empty when absent.
                            Bweight.setText(result.getOtherMsg().getWeight() == null ? "" : Double.toString(result.getOtherMsg().getWeight()));
                            // getTime becomes true once a specific-receive record exists. Only the
                            // specific-place check reads it, so when both records exist,
                            // specific-place adds neither its tag nor its time.
                            Boolean getTime = false;
                            if (result.getOtherMsg().getSpecificReceive() != null) {
                                sort = sort + "特殊";
                                getTime = true;
                                // The first timed record seeds timeCompare directly, with no
                                // comparison.
                                if (result.getOtherMsg().getSpecificReceive().getT() != null) {
                                    timeCompare = StringHelper.getTimeString(result.getOtherMsg().getSpecificReceive().getT(), "yyyy-MM-dd HH:mm:ss");
                                    positionCompare = result.getOtherMsg().getSpecificReceive().getLoc();
                                }
                            }
                            // Specific-place is considered only without a specific-receive record.
                            // Its tag is appended with a separator only if some tag already
                            // exists.
                            if (result.getOtherMsg().getSpecificPlaceViewModel() != null && !getTime) {
                                if (sort.equals("")) {
                                    sort = sort + "特殊";
                                } else {
                                    sort = sort + "，特殊";
                                }
                                if (result.getOtherMsg().getSpecificPlaceViewModel().getT() != null) {
                                    if (!timeCompare.equals("")) {
                                        // Replaces the stored time and location only when this
                                        // record is strictly later. For example, receive at 10:00
                                        // at loc X and place at 10:05 at chute Y leaves Y as the
                                        // position.
                                        if (Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getSpecificPlaceViewModel().getT(), timeCompare)) {
                                            timeCompare = StringHelper.getTimeString(result.getOtherMsg().getSpecificPlaceViewModel().getT(), "yyyy-MM-dd HH:mm:ss");
                                            positionCompare = result.getOtherMsg().getSpecificPlaceViewModel().getPlaceChute();
                                        }
                                    } else {
                                        getTime = true;
                                        timeCompare = StringHelper.getTimeString(result.getOtherMsg().getSpecificPlaceViewModel().getT(), "yyyy-MM-dd HH:mm:ss");
                                        positionCompare = result.getOtherMsg().getSpecificPlaceViewModel().getPlaceChute();
                                    }
                                }
                            }
                            // Urgent records follow the same pattern: add the tag, then compete on
                            // time with their chute as the location.
                            if (result.getOtherMsg().getUrgentMsg() != null) {
                                if (sort.equals("")) {
                                    sort = sort + "加急";
                                } else {
                                    sort = sort + "，加急";
                                }
                                if (result.getOtherMsg().getUrgentMsg().getT() != null) {
                                    if (!timeCompare.equals("")) {
                                        if (Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getUrgentMsg().getT(), timeCompare)) {
                                            timeCompare = StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            positionCompare = result.getOtherMsg().getUrgentMsg().getPlaceChute();
                                        }
                                    } else {
                                        getTime = true;
                                        timeCompare = StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        positionCompare = result.getOtherMsg().getUrgentMsg().getPlaceChute();
                                    }
                                }
                            }
                            // For a picked bag, the location becomes a fixed label instead of a
                            // place read from the record.
                            if (result.getOtherMsg().getBagPickMsg() != null) {
                                if (sort.equals("")) {
                                    sort = sort + "挑行李";
                                } else {
                                    sort = sort + "，挑行李";
                                }
                                if (result.getOtherMsg().getBagPickMsg().getT() != null) {
                                    if (!timeCompare.equals("")) {
                                        if (Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getBagPickMsg().getT(), timeCompare)) {
                                            timeCompare = StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            positionCompare = "已被挑出";
                                        }
                                    } else {
                                        getTime = true;
                                        timeCompare = StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        positionCompare = "已被挑出";
                                    }
                                }
                            }
                            // Damage records compete on time with their own loc field.
                            if (result.getOtherMsg().getDamagedMsg() != null) {
                                if (sort.equals("")) {
                                    sort = sort + "破损";
                                } else {
                                    sort = sort + "，破损";
                                }
                                if (result.getOtherMsg().getDamagedMsg().getT() != null) {
                                    if (!timeCompare.equals("")) {
                                        if (Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getDamagedMsg().getT(), timeCompare)) {
                                            timeCompare = StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            positionCompare = result.getOtherMsg().getDamagedMsg().getLoc();
                                        }
                                    } else {
                                        getTime = true;
                                        timeCompare = StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        positionCompare = result.getOtherMsg().getDamagedMsg().getLoc();
                                    }
                                }
                            }
                            // For lost-tag records, the winning location is a fixed label.
                            if (result.getOtherMsg().getLossTagMsg() != null) {
                                if (sort.equals("")) {
                                    sort = sort + "脱牌";
                                } else {
                                    sort = sort + "，脱牌";
                                }
                                if (result.getOtherMsg().getLossTagMsg().getT() != null) {
                                    if (!timeCompare.equals("")) {
                                        if (Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getLossTagMsg().getT(), timeCompare)) {
                                            timeCompare = StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            positionCompare = "脱牌匹配";
                                        }
                                    } else {
                                        getTime = true;
                                        timeCompare = StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        positionCompare = "脱牌匹配";
                                    }
                                }
                            }
                            // Express records also use a fixed label as the location when their
                            // time wins.
                            if (result.getOtherMsg().getExpressMsg() != null) {
                                if (sort.equals("")) {
                                    sort = sort + "速运";
                                } else {
                                    sort = sort + "，速运";
                                }
                                if (result.getOtherMsg().getExpressMsg().getT() != null) {
                                    if (!timeCompare.equals("")) {
                                        if (Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getExpressMsg().getT(), timeCompare)) {
                                            timeCompare = StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            positionCompare = "速运中";
                                        }
                                    } else {
                                        getTime = true;
                                        timeCompare = StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        positionCompare = "速运中";
                                    }
                                }
                            }
                            // The tag text is written only when other-message data exists.
                            // Otherwise the view keeps whatever the freshly inflated layout holds.
                            Bsort.setText(sort);
                        }

                        // Second pass, again from the last node to the first. BagNodeAnalysis
                        // turns each node into a list item, and unrecognised nodes (null) are
                        // skipped. The first item kept sets the status text, and every item is
                        // added, so the list shows the newest entries first if the server lists
                        // nodes oldest first.
                        adapter.clearData();
                        if (result.getNodeMsg().getNodeDataList() != null) {
                            Boolean isFirst = false;
                            for (int i = result.getNodeMsg().getNodeDataList().size() - 1; i >= 0; i--) {
                                NodeListItem nodeListItem = BagNodeAnalysis.nodeAnalysis((JsonObject) result.getNodeMsg().getNodeDataList().get(i));
                                if (nodeListItem != null) {
                                    if (isFirst == false) {
                                        Bstatus.setText(nodeListItem.getNodeStatus());
                                        isFirst = true;
                                    }
                                    adapter.addData(nodeListItem);
                                    // Only nodes with both a date and a time compete with the
                                    // special records for the position, using "date time" joined
                                    // by a space as the timestamp.
                                    if (nodeListItem.getNodeTime() != null && nodeListItem.getNodeDate() != null && !nodeListItem.getNodeTime().equals("") && !nodeListItem.getNodeDate().equals("")) {
                                        if (!timeCompare.equals("")) {
                                            if (Calculation.compTimeStr1bigger2NotEqual(nodeListItem.getNodeDate() + " " + nodeListItem.getNodeTime(), timeCompare)) {
                                                timeCompare = nodeListItem.getNodeDate() + " " + nodeListItem.getNodeTime();
                                                // A node located at the flight's stand is shown as
                                                // the actual stand from the flight data. If that
                                                // data is missing, the previous positionCompare
                                                // stays, even though the time was updated.
                                                if (nodeListItem.getNodeLoc().equals("航班机位处")) {
                                                    if (result.getFlightMsg().getFlightData() != null) {
                                                        if (result.getFlightMsg().getFlightData().getStand() != null) {
                                                            positionCompare = StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand());
                                                        }
                                                    }
                                                } else {
                                                    positionCompare = nodeListItem.getNodeLoc();
                                                }
                                            }
                                        } else {
                                            timeCompare = nodeListItem.getNodeDate() + " " + nodeListItem.getNodeTime();
                                            if (nodeListItem.getNodeLoc().equals("航班机位处")) {
                                                if (result.getFlightMsg().getFlightData() != null) {
                                                    if (result.getFlightMsg().getFlightData().getStand() != null) {
                                                        positionCompare = StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand());
                                                    }
                                                }
                                            } else {
                                                positionCompare = nodeListItem.getNodeLoc();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The position shown is the location of the latest event among the special
                        // records and the timed nodes, or empty when none had a time.
                        Bposition.setText(positionCompare);

                        // The bag code and the JD04 manifest code are checked together. A null
                        // manifestCode never equals a unique code, so the whole-manifest button
                        // stays hidden in that case.
                        if (!r_vehicle.equals("")){
                            checkCanBeUnloadedWhole(r_vehicle,bagCode, BUnloadOn, manifestCode, unloadOnWhole);
                        }else {
                            if (BUnloadOn.getVisibility()!=View.GONE){
                                BUnloadOn.setVisibility(View.GONE);
                            }
                            if (unloadOnWhole.getVisibility()!=View.GONE){
                                unloadOnWhole.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        if (BUnloadOn.getVisibility()!=View.GONE){
                            BUnloadOn.setVisibility(View.GONE);
                        }
                        if (unloadOnWhole.getVisibility()!=View.GONE){
                            unloadOnWhole.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Asks which items are loaded on the vehicle and syncs two pairs of state: the item (r_id,
     * r_exist, button1) and the whole manifest (r_whole_manifest_id, r_whole_manifest_exist,
     * button2). Despite its name, bagCode can hold a manifest code, and either button may be null
     * to skip that part.
     */
    private void checkCanBeUnloadedWhole(String vehicle, String bagCode, Button button1, String manifestCode, Button button2){
        Http_BagTransport http_bagTransport = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
        // With no vehicle nothing can be on it, so both pairs are reset without a request.
        if (vehicle.equals("")){
            //行李状态检查
            r_id = "";
            r_exist = false;
            if (button1!=null && button1.getVisibility()!=View.GONE){
                button1.setVisibility(View.GONE);
            }

            //舱单状态检查
            r_whole_manifest_id = "";
            r_whole_manifest_exist = false;
            if (button2!=null && button2.getVisibility()!=View.GONE){
                button2.setVisibility(View.GONE);
            }
            return;
        }
        http_bagTransport.GetTransportingData(vehicle)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<TransportLoadedMsgResultModel>>() {
                    @Override
                    public void onNext(List<TransportLoadedMsgResultModel> transportLoadedMsgResultModels) {
                        // Exactly one vehicle record is required; any other count resets both
                        // pairs below. Items are matched by unique code, and if the code appears
                        // more than once, the last match's task id is kept.
                        if(transportLoadedMsgResultModels.size()==1){
                            Boolean exist1 = false;
                            Boolean exist2 = false;
                            for(int i=0; i<transportLoadedMsgResultModels.get(0).getTransportData().size(); i++){
                                if (transportLoadedMsgResultModels.get(0).getTransportData().get(i).getUniqueCode().equals(bagCode)){
                                    r_id = transportLoadedMsgResultModels.get(0).getTransportData().get(i).getTaskId();
                                    exist1 = true;
                                }else if (transportLoadedMsgResultModels.get(0).getTransportData().get(i).getUniqueCode().equals(manifestCode)){
                                    r_whole_manifest_id = transportLoadedMsgResultModels.get(0).getTransportData().get(i).getTaskId();
                                    exist2 = true;
                                }
                            }
                            //行李按钮状态刷新
                            if(exist1){
                                r_exist = true;
                                if (button1!=null && button1.getVisibility()!=View.VISIBLE){
                                    button1.setVisibility(View.VISIBLE);
                                }
                            }else {
                                r_id = "";
                                r_exist = false;
                                if (button1!=null && button1.getVisibility()!=View.GONE){
                                    button1.setVisibility(View.GONE);
                                }
                            }

                            //舱单按钮状态刷新
                            if(exist2){
                                r_whole_manifest_exist = true;
                                if (button2!=null && button2.getVisibility()!=View.VISIBLE){
                                    button2.setVisibility(View.VISIBLE);
                                }
                            }else {
                                r_whole_manifest_id = "";
                                r_whole_manifest_exist = false;
                                if (button2!=null && button2.getVisibility()!=View.GONE){
                                    button2.setVisibility(View.GONE);
                                }
                            }
                        }else {
                            //行李状态检查
                            r_id = "";
                            r_exist = false;
                            if (button1!=null && button1.getVisibility()!=View.GONE){
                                button1.setVisibility(View.GONE);
                            }

                            //舱单状态检查
                            r_whole_manifest_id = "";
                            r_whole_manifest_exist = false;
                            if (button2!=null && button2.getVisibility()!=View.GONE){
                                button2.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed vehicle query resets both pairs and hides both buttons, so the
                        // user can no longer cancel from this screen until a later check succeeds.
                        MyThrowableFunction.wordsToast(mcontext, e);
                        //行李状态检查
                        r_id = "";
                        r_exist = false;
                        if (button1!=null && button1.getVisibility()!=View.GONE){
                            button1.setVisibility(View.GONE);
                        }

                        //舱单状态检查
                        r_whole_manifest_id = "";
                        r_whole_manifest_exist = false;
                        if (button2!=null && button2.getVisibility()!=View.GONE){
                            button2.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Public and taking a View so it can serve as a click handler. It opens BaggageBhsDetail for
     * the current code and flight date.
     */
    public void jumpToBhs(View v) {
        Intent intent = new Intent(this, BaggageBhsDetail.class);
        intent.putExtra("code", r_uniqueCode);
        intent.putExtra("flightDate", r_flightdate);
        startActivity(intent);
    }

    /**
     * Resolves a scanned board or container to its manifest. The first manifest returned is handed
     * to checkCanBeLoaded as a manifest code, keeping the scan busy until that chain ends; an
     * empty result or an error ends the scan here.
     */
    private void getManifestByBoard(String boardCode){
        Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        Map<String, String> q = new HashMap<>();
        q.put("board", boardCode);
        http_reconfirm.GetManifest(q)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ManifestViewModel>>() {
                    @Override
                    public void onNext(List<ManifestViewModel> manifestViewModels) {
                        if (manifestViewModels.size()>0){
                            checkCanBeLoaded(manifestViewModels.get(0).getManifestCode(), false);
                        } else {
                            Toast.makeText(SendCarMount.this, "该板箱无舱单！", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetches all pending transport tasks (empty filter) and searches them for the scanned code. A
     * match switches the screen to that task with r_exist true; otherwise checkHaveBsm checks
     * whether the code is known at all.
     */
    private void checkCanBeLoaded(String code, Boolean isBag){
        Http_BagTransport http_bagTransport = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
        http_bagTransport.GetNeedTransportTask("")
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<TransportTaskDbModel>>() {
                    @Override
                    public void onNext(List<TransportTaskDbModel> transportTaskDbModels) {
                        // Stopping the countdown timers here lets the changeView that follows
                        // start new ones. Both timer fields become disposed, so the
                        // null-or-disposed checks recreate them.
                        mCompositeDisposable.clear();
                        if (transportTaskDbModels.size()>0){
                            int position = -1;
                            String uniqueCode = "";
                            String flight = "";
                            String flightDate = "";
                            String id = "";
                            Boolean have = false;
                            // Linear search that stops at the first task whose unique code equals
                            // the scanned code. position stays -1 only when have stays false, and
                            // it is read only when have is true.
                            for (int i=0; i<transportTaskDbModels.size(); i++){
                                if (transportTaskDbModels.get(i).getUniqueCode().equals(code)){
                                    position = i;
                                    have = true;
                                    break;
                                }
                            }

                            if (have){
                                uniqueCode = transportTaskDbModels.get(position).getUniqueCode();
                                flight = transportTaskDbModels.get(position).getFlt();
                                flightDate = StringHelper.getTimeString(transportTaskDbModels.get(position).getFlightDate(), "yyyy-MM-dd");
                                id = Integer.toString(transportTaskDbModels.get(position).getId());

                                // All r_ fields switch to the found task before changeView,
                                // because changeView and its lookups read r_uniqueCode and
                                // r_flightdate. r_vehicle is not changed by a scan.
                                r_uniqueCode = uniqueCode;
                                r_id = id;
                                r_flight = flight;
                                r_flightdate = flightDate;
                                r_exist = true;

                                if (SendCarMount.this.changeView(r_uniqueCode)){
                                    myScannerHelper.changeActionBarTitle("待挂载舱单");
                                }else {
                                    myScannerHelper.changeActionBarTitle("待挂载散件");
                                }

                                // This branch ends the scan immediately. The data lookups started
                                // by changeView run on their own and do not hold the busy flag.
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            }else {
                                // No pending task for the code: the screen changes only if
                                // checkHaveBsm confirms the code.
                                checkHaveBsm(code, isBag);
                            }
                        } else {
                            checkHaveBsm(code, isBag);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Validates a code that has no pending task. Bags need a departure message near the current
     * time, and manifests need exactly one manifest record. On success the screen switches with
     * r_exist false, so loading will first create a task.
     */
    private void checkHaveBsm(String code, Boolean isBag){
        if(isBag){//行李情况
            Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
            Map<String, String> q = new HashMap<>();
            q.put("code", code);
            // Departure bags only, inside the window given by calPeriodNowBefore2After1 around the
            // current time.
            q.put("flio", "D");
            Calculation.TwoTimeModel twoTimeModel = Calculation.calPeriodNowBefore2After1();
            q.put("startTime", twoTimeModel.start);
            q.put("endTime", twoTimeModel.end);
            http_baseFunction.GetClosestBagBaseMsg(q)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                        @Override
                        public void onNext(Response<BagBaseQueryModel> bagBaseQueryModelResponse) {
                            // The raw Response is kept so the status can be read. 200 carries the
                            // bag's flight, 204 means no message exists for the bag, and any other
                            // status is shown in a toast.
                            int code1 = bagBaseQueryModelResponse.code();
                            if (code1 == 200) {
                                BagBaseQueryModel bagBaseQueryModel = bagBaseQueryModelResponse.body();
                                r_uniqueCode = code;
                                r_flight = bagBaseQueryModel.getFlight();
                                r_flightdate = StringHelper.getTimeString(bagBaseQueryModel.getFlightDate(), "yyyy-MM-dd");
                                // r_id keeps its old value here. The vehicle check that setBagData
                                // runs afterwards overwrites or empties it.
                                r_exist = false;

                                if (SendCarMount.this.changeView(r_uniqueCode)) {
                                    myScannerHelper.changeActionBarTitle("待挂载舱单");
                                } else {
                                    myScannerHelper.changeActionBarTitle("待挂载散件");
                                }
                            } else if (code1 == 204) {
                                Toast.makeText(SendCarMount.this, "无报文行李不可挂载！", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mcontext, "HTTP状态码有误(" + code1 + ")", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A NullPointerException gets the same "no message" toast as a 204
                            // response; all other errors go through the shared error toast.
                            if (e instanceof NullPointerException) {
                                Toast.makeText(SendCarMount.this, "无报文行李不可挂载！", Toast.LENGTH_SHORT).show();
                            } else {
                                MyThrowableFunction.wordsToast(mcontext, e);
                            }
                            // onError calls onComplete by hand so the busy flag and overlay are
                            // released on both outcomes.
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        }
                    });
        } else { //舱单情况
            Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
            Map<String, String> q = new HashMap<>();
            q.put("manifestCode", code);
            http_reconfirm.GetManifest(q)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<List<ManifestViewModel>>() {
                        @Override
                        public void onNext(List<ManifestViewModel> manifestViewModels) {
                            // Exactly one manifest switches the screen. Duplicates and a missing
                            // manifest each stop with their own toast, and onComplete still
                            // releases the scan.
                            if (manifestViewModels.size()==1) {
                                r_uniqueCode = code;
                                r_flight = manifestViewModels.get(0).getFlt();
                                r_flightdate = StringHelper.getTimeString(manifestViewModels.get(0).getFlightDate(), "yyyy-MM-dd");
                                r_exist = false;

                                if (SendCarMount.this.changeView(r_uniqueCode)) {
                                    myScannerHelper.changeActionBarTitle("待挂载舱单");
                                } else {
                                    myScannerHelper.changeActionBarTitle("待挂载散件");
                                }
                            } else if(manifestViewModels.size()>1){
                                Toast.makeText(SendCarMount.this, "该舱单存在重复，不可用！", Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(SendCarMount.this, "不存在该舱单信息！", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        }
                    });
        }
    }

    /**
     * Loads the shown item onto r_vehicle. r_exist chooses between loading the known task r_id and
     * first creating a task from r_uniqueCode, r_flight, r_flightdate and r_type. The clicked
     * view's overlay is shown at the start and hidden on every exit.
     */
    private class LoadOnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //showProgressBar
            if (v!=null){
                MyProgressBar.getInstance().showProgressBar(v, true);
            }

            // The existing-task path needs all three of vehicle, code and task id; each missing
            // value stops with its own toast.
            if (r_exist) {
                if (r_vehicle == null || r_vehicle.equals("")) {
                    Toast.makeText(SendCarMount.this, "请输入车号后再挂载", Toast.LENGTH_LONG).show();
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                    return;
                }
                if (r_uniqueCode == null || r_uniqueCode.equals("")) {
                    Toast.makeText(SendCarMount.this, "挂载信息为空", Toast.LENGTH_LONG).show();
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                    return;
                }
                if (r_id == null || r_id.equals("")) {
                    Toast.makeText(SendCarMount.this, "挂载信息有误", Toast.LENGTH_LONG).show();
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                    return;
                }

                Http_BagTransport http_bagTransport = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
                LoadToTrailerModel loadToTrailerModel = new LoadToTrailerModel(r_id, r_vehicle, com_staff, r_uniqueCode);
                http_bagTransport.LoadToTrailer(loadToTrailerModel)
                        .retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<ResponseBody>() {
                            @Override
                            public void onNext(@NonNull ResponseBody responseBody) {
                                Toast.makeText(SendCarMount.this, "挂载成功！", Toast.LENGTH_LONG).show();
                                SystemClock.sleep(500);
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext, e);
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if (v!=null){
                                    MyProgressBar.getInstance().showProgressBar(v, false);
                                }
                            }
                        });
            } else {
                // The create-task path needs only vehicle and code, because the task id comes back
                // from RequireToTransportSync.
                if (r_vehicle == null || r_vehicle.equals("")) {
                    Toast.makeText(SendCarMount.this, "请输入车号后再挂载", Toast.LENGTH_LONG).show();
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                    return;
                }
                if (r_uniqueCode == null || r_uniqueCode.equals("")) {
                    Toast.makeText(SendCarMount.this, "挂载信息为空", Toast.LENGTH_LONG).show();
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                    return;
                }

                Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
                // The two nulls and the order of arguments match the whole-manifest call below;
                // only the code and type differ.
                RequireToTransportModel requireToTransportModel = new RequireToTransportModel(r_uniqueCode, r_flight, r_flightdate, null, null, r_type, com_staff);
                http_reconfirm.RequireToTransportSync(requireToTransportModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ManifestControllerResult>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                            }

                            @Override
                            public void onNext(@NonNull ManifestControllerResult manifestControllerResult) {
                                Http_BagTransport http_bagTransport = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
                                // getResultObj of the create call is used as the task id for
                                // loading. Neither request in this path has retryWhen, so one
                                // failure ends it.
                                LoadToTrailerModel loadToTrailerModel = new LoadToTrailerModel(manifestControllerResult.getResultObj(), r_vehicle, com_staff, r_uniqueCode);
                                http_bagTransport.LoadToTrailer(loadToTrailerModel)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<ResponseBody>() {
                                            @Override
                                            public void onSubscribe(@NonNull Disposable d) {
                                            }

                                            @Override
                                            public void onNext(@NonNull ResponseBody responseBody) {
                                                Toast.makeText(SendCarMount.this, "挂载成功", Toast.LENGTH_LONG).show();
                                                SystemClock.sleep(500);
                                                finish();
                                            }

                                            @Override
                                            public void onError(@NonNull Throwable e) {
                                                // A failure carrying the same text that
                                                // setManifestData raises switches to goRobTask,
                                                // which looks up the task again and hides the
                                                // overlay itself. Any other failure toasts and hides
                                                // it here.
                                                if ("同步操作失败，请重试".equals(e.getMessage())) {
                                                    goRobTask(v);
                                                } else {
                                                    MyThrowableFunction.wordsToast(mcontext, e);
                                                    onComplete();
                                                }
                                            }

                                            @Override
                                            public void onComplete() {
                                                if (v!=null){
                                                    MyProgressBar.getInstance().showProgressBar(v, false);
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext, e);
                                if (v!=null){
                                    MyProgressBar.getInstance().showProgressBar(v, false);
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
     * Cancels the load of task r_id. That id is filled only when the vehicle check or
     * checkCanBeLoaded found the task, so an empty id stops with a toast.
     */
    private class UnloadOnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //showProgressBar
            if (v!=null){
                MyProgressBar.getInstance().showProgressBar(v, true);
            }

            if (r_id==null || r_id.equals("")){
                Toast.makeText(SendCarMount.this, "挂载信息有误", Toast.LENGTH_LONG).show();
                if (v!=null){
                    MyProgressBar.getInstance().showProgressBar(v, false);
                }
                return;
            }

            // Uses the GetRetrofitBagTransportWithConnectTime variant of the transport client,
            // unlike the load requests.
            Http_BagTransport http_bagTransport = new MyRetrofitUtils().GetRetrofitBagTransportWithConnectTime().create(Http_BagTransport.class);
            CancelLoadToTrailerModel cancelLoadToTrailerModel = new CancelLoadToTrailerModel(r_id, com_staff);
            http_bagTransport.CancelLoadToTrailer(cancelLoadToTrailerModel)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(@NonNull ResponseBody responseBody) {
                            Toast.makeText(SendCarMount.this, "取消挂载成功！", Toast.LENGTH_LONG).show();
                            // The finish is posted 500 ms later on the main looper, so the success
                            // toast shows while the screen stays responsive.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    //execute the task
                                    finish();
                                }
                            }, 500);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (v!=null){
                                MyProgressBar.getInstance().showProgressBar(v, false);
                            }
                        }
                    });
        }
    }

    /**
     * Loads the manifest shown in belongManifest (upper-cased) from the bag screen.
     * r_whole_manifest_exist chooses between reusing r_whole_manifest_id and creating a 舱单-type
     * task first. The flight and date sent are the bag's r_flight and r_flightdate.
     */
    private class LoadOnWholeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //showProgressBar
            if (v!=null){
                MyProgressBar.getInstance().showProgressBar(v, true);
            }

            if (r_whole_manifest_exist) {
                if (r_vehicle == null || r_vehicle.equals("")) {
                    Toast.makeText(SendCarMount.this, "请输入车号后再挂载", Toast.LENGTH_LONG).show();
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                    return;
                }
                // belongManifest is filled only from a JD04 node, so an empty text means the bag
                // has no known manifest.
                if (belongManifest.getText().toString().toUpperCase() == null || belongManifest.getText().toString().toUpperCase().equals("")) {
                    Toast.makeText(SendCarMount.this, "挂载信息为空", Toast.LENGTH_LONG).show();
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                    return;
                }
                if (r_whole_manifest_id == null || r_whole_manifest_id.equals("")) {
                    Toast.makeText(SendCarMount.this, "挂载信息有误", Toast.LENGTH_LONG).show();
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                    return;
                }

                Http_BagTransport http_bagTransport = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
                LoadToTrailerModel loadToTrailerModel = new LoadToTrailerModel(r_whole_manifest_id, r_vehicle, com_staff, belongManifest.getText().toString().toUpperCase());
                http_bagTransport.LoadToTrailer(loadToTrailerModel)
                        .retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<ResponseBody>() {
                            @Override
                            public void onNext(@NonNull ResponseBody responseBody) {
                                Toast.makeText(SendCarMount.this, "挂载成功！", Toast.LENGTH_LONG).show();
                                SystemClock.sleep(500);
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext, e);
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if (v!=null){
                                    MyProgressBar.getInstance().showProgressBar(v, false);
                                }
                            }
                        });
            } else {
                if (r_vehicle == null || r_vehicle.equals("")) {
                    Toast.makeText(SendCarMount.this, "请输入车号后再挂载", Toast.LENGTH_LONG).show();
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                    return;
                }
                if (belongManifest.getText().toString().toUpperCase() == null || belongManifest.getText().toString().toUpperCase().equals("")) {
                    Toast.makeText(SendCarMount.this, "挂载信息为空", Toast.LENGTH_LONG).show();
                    if (v!=null){
                        MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                    return;
                }

                Http_Reconfirm http_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
                // The source type is fixed to 舱单 here, regardless of r_type, because the code sent
                // is the belonging manifest rather than the shown bag.
                RequireToTransportModel requireToTransportModel = new RequireToTransportModel(belongManifest.getText().toString().toUpperCase(), r_flight, r_flightdate, null, null, RequireToTransportModel.SourceType.舱单, com_staff);
                http_reconfirm.RequireToTransportSync(requireToTransportModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ManifestControllerResult>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                            }

                            @Override
                            public void onNext(@NonNull ManifestControllerResult manifestControllerResult) {
                                Http_BagTransport http_bagTransport = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
                                LoadToTrailerModel loadToTrailerModel = new LoadToTrailerModel(manifestControllerResult.getResultObj(), r_vehicle, com_staff, belongManifest.getText().toString().toUpperCase());
                                http_bagTransport.LoadToTrailer(loadToTrailerModel)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<ResponseBody>() {
                                            @Override
                                            public void onSubscribe(@NonNull Disposable d) {
                                            }

                                            @Override
                                            public void onNext(@NonNull ResponseBody responseBody) {
                                                Toast.makeText(SendCarMount.this, "挂载成功", Toast.LENGTH_LONG).show();
                                                SystemClock.sleep(500);
                                                finish();
                                            }

                                            @Override
                                            public void onError(@NonNull Throwable e) {
                                                // The fallback calls goRobTask, which loads by
                                                // r_uniqueCode (the bag) rather than by the
                                                // belonging manifest code sent here.
                                                if ("同步操作失败，请重试".equals(e.getMessage())){
                                                    goRobTask(v);
                                                }else{
                                                    MyThrowableFunction.wordsToast(mcontext, e);
                                                    onComplete();
                                                }
                                            }

                                            @Override
                                            public void onComplete() {
                                                if (v!=null){
                                                    MyProgressBar.getInstance().showProgressBar(v, false);
                                                }
                                            }
                                        });
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext, e);
                                if (v!=null){
                                    MyProgressBar.getInstance().showProgressBar(v, false);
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
     * Cancels the whole-manifest task found by the vehicle check. Without that id it stops with a
     * toast, and on success it finishes 500 ms later like the item cancel.
     */
    private class UnloadOnWholeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //showProgressBar
            if (v!=null){
                MyProgressBar.getInstance().showProgressBar(v, true);
            }

            if (r_whole_manifest_id==null || r_whole_manifest_id.equals("")){
                Toast.makeText(SendCarMount.this, "挂载信息有误", Toast.LENGTH_LONG).show();
                if (v!=null){
                    MyProgressBar.getInstance().showProgressBar(v, false);
                }
                return;
            }

            Http_BagTransport http_bagTransport = new MyRetrofitUtils().GetRetrofitBagTransportWithConnectTime().create(Http_BagTransport.class);
            CancelLoadToTrailerModel cancelLoadToTrailerModel = new CancelLoadToTrailerModel(r_whole_manifest_id, com_staff);
            http_bagTransport.CancelLoadToTrailer(cancelLoadToTrailerModel)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(@NonNull ResponseBody responseBody) {
                            Toast.makeText(SendCarMount.this, "取消挂载成功！", Toast.LENGTH_LONG).show();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    //execute the task
                                    finish();
                                }
                            }, 500);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (v!=null){
                                MyProgressBar.getInstance().showProgressBar(v, false);
                            }
                        }
                    });
        }
    }

    /**
     * Downloads each comma-separated file id on its own thread and feeds the results to mHandler.
     * For example, "A,B" starts two threads, and the grid fills in whichever order they finish.
     * index is the generation this call belongs to.
     */
    private void getUploadFile(String value, int index) {
        String[] guid = value.split(",");
        List<String> url = new ArrayList<>();
        for (int i = 0; i < guid.length; i++) {
            url.add(guid[i]);
        }
        for (int i = 0; i < url.size(); i++) {
            // The clear message is queued once, before the first thread starts, so it is handled
            // ahead of every picture from this batch.
            if (i == 0) {
                Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(message);
            }
            // Stops starting threads once a newer setBaggagePicture call has moved picIndex on.
            if (picIndex != index) {
                break;
            }

            // The loop variable is copied into an effectively final local so the Runnable can
            // capture it.
            int finalI = i;
            //开启子线程对远程图片进行本地保存
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String path;
                    // The base address depends on NetEnvironmentHandler.mode. "internal" resolves
                    // it through HttpDns.getPictureDns, other modes use a fixed base, and the file
                    // id is appended as the guid query value.
                    if (NetEnvironmentHandler.mode.equals("internal")) {
                        String url1 = HttpDns.getPictureDns("http://bps.example:5000/api/basefunction/") + "api/CommonFile/GetUploadFile?guid=";
                        String url2 = new String(url1 + url.get(finalI));
                        // getImgPath blocks until Glide finishes, which is why it runs on this
                        // worker thread. It returns null when the download fails, and that null is
                        // still wrapped below.
                        path = getImgPath(url2);
                    } else {
                        String url1 = "http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid=";
                        String url2 = new String(url1 + url.get(finalI));
                        path = getImgPath(url2);
                    }
                    LocalMedia localMedia1 = new LocalMedia();
                    localMedia1.setRealPath(path);
                    localMedia1.setPath(path);
                    localMedia1.setChooseModel(1);
                    // The entry is named by its position in the id list and marked as image/jpeg
                    // whatever the server actually returned.
                    localMedia1.setFileName(String.valueOf(finalI));
                    localMedia1.setMimeType("image/jpeg");
                    // Checked again after the download, because a new picture load may have
                    // started while this thread was blocked; stale results are dropped.
                    if (picIndex == index) {
                        Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        message.obj = localMedia1;
                        mHandler.sendMessage(message);
                    }
                }
            }).start();

        }
    }

    /**
     * Downloads the image through Glide and returns the local cached file path.
     *
     * @param path image url
     * @return absolute path of the cached file, or null if the download failed
     */
    private String getImgPath(String path) {
        // downloadOnly at original size fetches the raw file into Glide's cache, and future.get()
        // waits for it. The error drawable configured here does not change what this method
        // returns.
        FutureTarget<File> future = Glide.with(mcontext)
                .load(path)
                .error(R.drawable.ic_baseline_error_pic)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        String url = null;
        try {
            File file = future.get();
            url = file.getAbsolutePath();
            return url;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return url;
    }

    private void initPicturePickView(){
        recycler_picture = findViewById(R.id.recycler_picture_select);
        // Four-column vertical grid with 8 dp spacing, matching the span count passed to the item
        // decoration.
        FullyGridLayoutManager  manager = new FullyGridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        // The add-picture tile opens an image-only gallery through PictureSelector, with Glide as
        // the image engine and CHOOSE_REQUEST as the request code.
        gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                PictureSelector.create(SendCarMount.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        }, true);
        // 单独控制显示条数
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Tapping a tile previews it according to its MIME type: video and audio open
                // external players, and everything else, including the downloaded pictures, opens
                // the image preview at the tapped position over the full list.
                List<LocalMedia> data = gridImageAdapter.getData();
                if (data.size() > 0) {
                    LocalMedia media = data.get(position);
                    int mimeType = PictureMimeType.getMimeType(media.getMimeType());
                    switch (mimeType) {
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(SendCarMount.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(SendCarMount.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 预览图片 自定义样式
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(SendCarMount.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .isNotPreviewDownload(true)
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, data);
                            break;
                    }
                }
            }
        });
    }
}
