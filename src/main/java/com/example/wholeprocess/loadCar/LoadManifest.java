/*
 * Shows one loading manifest of a departing flight, keeps its baggage counters current, and lets
 * staff switch manifests by scanning and request transport for one or several manifests. The
 * caller passes flight, fsdtd, flight date and manifest code in a "detail" bundle, and these are
 * held in the r_* fields. onResume loads a checklist of the flight's manifests and starts a
 * 20-second poll; each poll zips three server requests into a PageData, which then updates the
 * views and is saved to the local database through an AsyncTask. Scan handlers replace the r_*
 * fields, stop the running poll and start a new one, so the poll's fixed arguments follow the new
 * manifest. The handlingScan flag lets only one scan lookup run at a time, and each finishing path
 * of that lookup resets it.
 */
package com.example.wholeprocess.loadCar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.example.wholeprocess.R;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.additionalBag.AdditionalBagList;
import com.example.wholeprocess.baggageList.BaggageGeneralList;
import com.example.wholeprocess.baggageList.BaggageList;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBagTransport.TransportTaskDbModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.WrongBagModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.CancelReconfirmWithManifestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestViewModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.RequireToTransportModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.RequireToTransportResult;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.RequireToTransportWithManifestsModel;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.localData.database.DBHelper;
import com.example.wholeprocess.localData.model.Flightdata;
import com.example.wholeprocess.net.Http_BagTransport;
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
import com.google.gson.Gson;
import com.readystatesoftware.viewbadger.BadgeView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Function3;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Activity whose state sits in the r_* fields; scan lookups, page refreshes and returning child
 * screens overwrite those fields, and every navigation reads them at the moment of the click.
 */
public class LoadManifest extends AppCompatActivity {

    private Context mcontext;

    //扫描
    private MyScannerHelper myScannerHelper;
    private Button cScan = null;
    private Button cEnable = null;
    /**
     * True from the moment a scan is accepted until the request it started finishes or fails;
     * while it is true, a new scan only triggers MyErrorHelper's HandlingHelper and starts no
     * lookup.
     */
    private boolean handlingScan = false;

    //联程菜单
    private PopupMenu popupMenu;
    /**
     * Menu of popupMenu, cleared and refilled with the flight's destinations on each page refresh
     * that returns more than one destination.
     */
    private Menu menu;

    private String newManifest;

    private Button checkAll;
    private Button noCheckAll;
    private TextView selectedCount;
    private TextView sumCount;

    private MyListView checkList;
    private CheckBoxListViewAdapter checkListAdapter;
    /**
     * The same list instance is handed to CheckBoxListViewAdapter, so clearing or adding here and
     * then calling notifyDataSetChanged is enough to redraw the checklist.
     */
    private ArrayList<CheckBoxItem> manifestList = new ArrayList<>();


    /*
     * 航班静态数据
     */
    //整页刷新
    private TextView manifest; // 当前舱单号
    private TextView mTextView;

    //须刷新
    private Button joint;   //联程
    private TextView etd;   //起飞
    private TextView diff;  //航班剩余时间
    private TextView destination;   //目的地
    private TextView flight;    //航班号
    private TextView seat;  //机位号
    private TextView thisDestType;  //国内国际
    private TextView thisBoardNo;   //板箱号
    private TextView boardText; //板箱号
    private TextView boardPositionText; //板箱类型及机位
    private TextView cftp;  //转盤
    private TextView chute; //滑槽

    private TextView thisTotal; //本航程总量
    private TextView thisQuick; //急转行李
    private TextView thisVip; //贵宾行李
    private TextView thisError; //本航单错装行李
    private TextView thisFind; //在场寻回行李


    private TextView total; //总体行李
    private TextView loadedCar; //整体已装
    private TextView notLoadCar; //整体未装
    private TextView extraCount; //额外行李
    private TextView flightError; //航班错装
    private TextView importantCount; //重要旅客行李
    private TextView markCount; //标记行李


    /*
     * 静态数据
     */
    private String r_flight = "";
    private String r_fsdtd = "";
    private String r_flightDate = "";
    private String r_manifestCode = "";

    /**
     * Holds the polling subscription; onPause clears it, which disposes the poll while leaving the
     * container usable for the next onResume.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Handle of the 20-second polling subscription; null or disposed means no poll is running, and
     * pollingFunction1 uses exactly that test before starting a new one.
     */
    private Disposable disposable1 = null;
    /**
     * Created the first time a positive deleted-bag count arrives and reused on later refreshes.
     */
    private BadgeView deleteBadge = null;

    /**
     * Read once when the activity is constructed and sent as the staff value with both transport
     * requests.
     */
    private String com_staff = UserRepository.getInstance().getUserName();


    /**
     * Wires views, scanner callbacks and the keyboard listener, and reads the "detail" extras; no
     * data is requested here, because onResume does the loading.
     */
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_manifest);
        mcontext = this;

        //扫描器
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);

        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));

        // Anonymous scanner helper: actionBarBack hands the current selection back to the caller,
        // and scanAnalysis turns each scan into a manifest lookup.
        myScannerHelper = new MyScannerHelper(LoadManifest.this, getWindow()) {
            @Override
            public void actionBarBack() {
                // Returns the current r_* values with result code 1, packed in the same one-map
                // "detail" list this screen receives, so the picker can show the manifest that was
                // last viewed here.
                Intent intent = new Intent(LoadManifest.this, LoadCarPickManifest.class);

                List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("flight", r_flight);
                map1.put("fsdtd", r_fsdtd);
                map1.put("flightDate", r_flightDate);
                map1.put("manifest", r_manifestCode);

                mapList.add(map1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", (Serializable) mapList);
                intent.putExtras(bundle);

                setResult(1, intent);
                finish();
            }

            @Override
            public void scanAnalysis(String preGetResult, String scanType) {
                // A scan arriving while an earlier lookup is still running is refused here rather
                // than queued.
                if(handlingScan){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                }
                else {
                    // The flag is set before any request starts, so a second scan during the
                    // network call takes the branch above.
                    MyProgressBarWithWords.getInstance().showProgressBar(true, preGetResult);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan = true;
                    ScanResult sResult;

                    // Both "scan" and "analysed" go through analyseScan and "uhf" goes through
                    // analyseUHF; any other type yields a failed ScanResult, which ends in the
                    // invalid-scan branch below.
                    switch (scanType) {
                        case "scan":
                            sResult = ScanAnalysis.analyseScan(preGetResult);
                            break;
                        case "uhf":
                            sResult = ScanAnalysis.analyseUHF(preGetResult);
                            break;
                        case "analysed":
                            sResult = ScanAnalysis.analyseScan(preGetResult);
                            break;
                        default:
                            sResult = new ScanResult(false);
                            break;
                    }


                    if (sResult.getCode()) {
                        // BX and AKE look up the manifest by board code, CD by manifest code, and
                        // TP and XL through the bag code; CK, BB, BP and any other type start no
                        // request, so those branches must clear handlingScan and the progress bar
                        // themselves, or every later scan would be refused.
                        switch (sResult.getScanDetail().getType()) {
                            case "BX":
                                getManifestByBoard(sResult.getScanDetail().getResult());
                                break;
                            case "AKE":
                                getManifestByBoard(sResult.getScanDetail().getResult());
                                break;
                            case "CD":
                                searchManifest(sResult.getScanDetail().getResult());
                                break;
                            case "CK":
                                Toast.makeText(LoadManifest.this, "该页不需要扫描槽口", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "TP":
                                searchManifestByBagcode(sResult.getScanDetail().getResult());
                                break;
                            case "XL":
                                searchManifestByBagcode(sResult.getScanDetail().getResult());
                                break;
                            case "BB":
                            case "BP":
                            default:
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                        }
                    } else {
                        // Invalid content starts no request, so the flag and the progress bar are
                        // reset here.
                        Toast.makeText(LoadManifest.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }
        };

        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "装车");

        final MyScrollView scrollView = (MyScrollView) findViewById(R.id.layout1);

        //监听键盘打开的状态
        KeyboardStateObserver.getKeyboardStateObserver(LoadManifest.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                myScannerHelper.keyboardShowUp = true;
            }

            @Override
            public void onKeyboardHide() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myScannerHelper.keyboardShowUp = false;
                    }
                }, 500);
            }
        });

        // Starts the page scrolled to the top.
        scrollView.smoothScrollTo(0, 0);
        // Two progress singletons are in use: MyProgressBarWithWords shows the scanned text during
        // scan lookups, and MyProgressBar covers the button-driven requests that receive a View.
        MyProgressBar.getInstance().init(LoadManifest.this, findViewById(android.R.id.content));

        this.initThisView();
        final List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The bundle is expected to carry a "detail" list whose first map holds flight, fsdtd,
        // flightDate and manifest; each value is turned into a string with toString.
        if (bundle != null) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) bundle.getSerializable("detail");

            r_flight = list.get(0).get("flight").toString();
            r_fsdtd = list.get(0).get("fsdtd").toString();
            r_flightDate = list.get(0).get("flightDate").toString();
            r_manifestCode = list.get(0).get("manifest").toString();
        }

        // Receives the result of the local flight-data insert; an id above 1 is logged as a new
        // row, and any other value, including 1 and the -1 returned when the context is gone, is
        // logged as an update count.
        mListener = new IGenerateFdUpdateListener() {
            @Override
            public void gInsertFlightdata(long id) {
                if (id > 1) {
                    Log.i("zxc", "插入航班数据id：" + Long.toString(id));
                } else {
                    Log.i("zxc", "更新航班数据：" + Long.toString(id) + "条");
                }
            }
        };
    }

    /**
     * Runs on first start and on every return to this screen: the checklist is reloaded, and
     * polling starts again because onPause disposed the previous interval.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        setCheckListData(r_flight, r_fsdtd, r_flightDate);
        pollingFunction1(true, r_flight, r_flightDate, r_manifestCode);

        checkIsExternal();
    }

    /**
     * The IS_EXTERNAL preference defaults to true, so the edit, send-selected and cancel-load
     * buttons and the equip layout stay hidden unless the preference is explicitly false; nothing
     * here shows them again once they are hidden.
     */
    private void checkIsExternal() {
        boolean isExternal = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("IS_EXTERNAL", true);
        if (isExternal) {
            Button editBtn = findViewById(R.id.editBtn);
            if (editBtn.getVisibility() != View.GONE) {
                editBtn.setVisibility(View.GONE);
            }

            Button sendSelectedBtn = findViewById(R.id.sendSelectedBtn);
            if (sendSelectedBtn.getVisibility() != View.GONE) {
                sendSelectedBtn.setVisibility(View.GONE);
            }

            Button cancelLoadBtn = findViewById(R.id.cancelLoadBtn);
            if (cancelLoadBtn.getVisibility() != View.GONE) {
                cancelLoadBtn.setVisibility(View.GONE);
            }

            LinearLayout equipLayout = findViewById(R.id.equipLayout);
            if (equipLayout.getVisibility() != View.GONE) {
                equipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * clear() disposes the polling subscription, so no refresh is requested while the screen is in
     * the background; the isDisposed check concerns the composite itself, which this class never
     * disposes.
     */
    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Request code 1 comes from jumpEquip; the child's result is passed on to this screen's
     * caller, and the returned selection replaces the r_* fields before onResume runs and
     * refreshes with them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == 1){
            setResult(1, data);
            Bundle bundle = data.getExtras();
            if(bundle != null){
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                list = (List<Map<String, Object>>) bundle.getSerializable("detail");
                r_flight = list.get(0).get("flight").toString();
                r_fsdtd = list.get(0).get("fsdtd").toString();
                r_flightDate = list.get(0).get("flightDate").toString();
                // This result bundle carries the manifest under the key "manifestCode", not
                // "manifest".
                r_manifestCode = list.get(0).get("manifestCode").toString();
            }
        }
    }

    /**
     * Looks up every view once, underlines the counters that open detail lists, and wires the
     * select-all and clear-all buttons to the shared adapter.
     */
    private void initThisView() {
        /**
         * 联程设置
         */
        popupMenu = new PopupMenu(this, findViewById(R.id.joint));
        menu = popupMenu.getMenu();
        getMenuInflater().inflate(R.menu.popup_menu_empty, menu);


        joint = findViewById(R.id.joint);
        flight = findViewById(R.id.flight);
        destination = findViewById(R.id.destination);
        etd = findViewById(R.id.etd);
        diff = findViewById(R.id.diff);
        seat = findViewById(R.id.seat);
        total = findViewById(R.id.total);
        loadedCar = findViewById(R.id.loadedCar);
        // The underline marks a counter as tappable; each tap opens a list screen for the current
        // r_flight and r_flightDate.
        loadedCar.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loadedCar.setOnClickListener(new LoadCarListener());

        notLoadCar = findViewById(R.id.notLoadCar);
        notLoadCar.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        notLoadCar.setOnClickListener(new NotLoadCarListener());

        extraCount = findViewById(R.id.extraCount);
        extraCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        extraCount.setOnClickListener(new ExtraCountListener());

        importantCount = findViewById(R.id.importantCount);
        importantCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        importantCount.setOnClickListener(new ImportantCountListener());

        markCount = findViewById(R.id.markCount);
        markCount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        markCount.setOnClickListener(new MarkCountListener());

        flightError = findViewById(R.id.flightError);
        flightError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        flightError.setOnClickListener(new FlightErrorListener());

        chute = findViewById(R.id.chute);
        cftp = findViewById(R.id.cftp);
        manifest = findViewById(R.id.manifest);
        thisDestType = findViewById(R.id.thisDestType);
        thisBoardNo = findViewById(R.id.thisBoardNo);
        thisTotal = findViewById(R.id.thisTotal);
        thisTotal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        thisTotal.setOnClickListener(new ThisTotalListener());

        thisQuick = findViewById(R.id.thisQuick);
        thisVip = findViewById(R.id.thisVip);
        thisError = findViewById(R.id.thisError);
        thisError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        thisError.setOnClickListener(new ThisErrorListener());

        thisFind = findViewById(R.id.thisFind);
        boardText = findViewById(R.id.boardText);
        boardPositionText = findViewById(R.id.boardPositionText);
        selectedCount = findViewById(R.id.selectedCount);
        sumCount = findViewById(R.id.sumCount);

        checkList = findViewById(R.id.checkList);

        checkAll = findViewById(R.id.chooseAll);
        noCheckAll = findViewById(R.id.cancelAll);

        // The adapter receives manifestList itself, not a copy, so later changes to the list are
        // visible to it.
        checkListAdapter = new CheckBoxListViewAdapter(manifestList);
        checkList.setAdapter(checkListAdapter);

        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedCount's text doubles as the running count of checked rows; row clicks
                // parse it and add or subtract one, so it must always hold a number.
                selectedCount.setText(Integer.toString(manifestList.size()));
                checkListAdapter.checkAll();
            }
        });

        noCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCount.setText("0");
                checkListAdapter.noCheckAll();
            }
        });
    }

    /**
     * Bound from the layout, which is why it takes a View; unloads every bag of the current
     * manifest and, on success, runs one immediate page refresh and reloads the checklist.
     */
    public void cancelLoadAllBag(final View view) {
        if(view != null){
            MyProgressBar.getInstance().showProgressBar(view, true);
        }

        Http_Reconfirm reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

        // retryWhen resubscribes to the request according to RetryWithDelay before an error
        // reaches onError.
        reconfirm.CancelReconfirmWithManifest(new CancelReconfirmWithManifestModel(r_manifestCode))
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        Toast.makeText(LoadManifest.this, "已卸载该舱单所有行李", Toast.LENGTH_SHORT).show();
                        pollingFunction1(false, r_flight, r_flightDate, r_manifestCode);
                        setCheckListData(r_flight, r_fsdtd, r_flightDate);

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // RxJava calls no onComplete after onError, so it is called by hand here
                        // to hide the progress bar.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if(view != null){
                            MyProgressBar.getInstance().showProgressBar(view, false);
                        }

                    }
                });

    }

    /**
     * With on=true, fetches at once and then every 20 seconds, because interval first fires only
     * after 20 seconds (at 20 s, 40 s, …); it starts nothing while a live poll exists. With
     * on=false it performs a single fetch and leaves any running poll untouched.
     */
    private void pollingFunction1(Boolean on, final String flight, final String flightDate, final String manifest) {
        if(on){
            if (disposable1 == null || disposable1.isDisposed()) {
                setPageData(flight, flightDate, manifest);

                // The interval captures these arguments for its whole life, so switching manifest
                // means disposing disposable1 first, as the scan handlers do.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS,
                        AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        setPageData(flight, flightDate, manifest);
                    }
                });
                mCompositeDisposable.add(disposable1);
            }
        }else{
            setPageData(flight, flightDate, manifest);
        }

    }

    /**
     * Fires three requests on the io scheduler (flight statistics, the manifest, and the flight's
     * wrong-load bags) and zips them into one PageData that is applied on the main thread; any
     * failure fails the whole zip.
     */
    private void setPageData(final String flight, final String flightDate, final String manifest) {
        Http_BaseFunction baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Http_Reconfirm reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

        /**
         * 航班数据
         */
        Map<String, String> param1 = new HashMap<>();
        param1.put("flight", flight);
        // The statistics service takes only the date part, formatted as yyyy-MM-dd.
        param1.put("flightDate", StringHelper.getTimeString(flightDate, "yyyy-MM-dd"));
        final Observable<FlightDepartBagCountStatisticsModel> model1 = baseFunction.GetDepartFlightBagCountStatistics(param1)
                .subscribeOn(Schedulers.io());

        Map<String, String> param2 = new HashMap<>();
        param2.put("flight", flight);
        param2.put("manifestCode", manifest);
        // Asks for the manifest by flight plus manifest code; only an answer with exactly one
        // entry fills the manifest fields of PageData.
        final Observable<List<ManifestViewModel>> model2 = reconfirm.GetManifest(param2)
                .subscribeOn(Schedulers.io());

        /**
         * 航班错装
         */
        Map<String, String> param3 = new HashMap<>();
        param3.put("flight", flight);
        param3.put("flightDate", StringHelper.getTimeString(flightDate, "yyyy-MM-dd"));
        param3.put("bagType", "装车错装");
        // The bagType value selects the wrong-load list whose size becomes the flight error count.
        final Observable<ResponseBody> model3 = baseFunction.GetWrongBagList(param3)
                .subscribeOn(Schedulers.io());

        // zip emits only once all three sources have emitted, and retryWhen on the zipped stream
        // resubscribes all three requests together.
        Observable.zip(model1, model2, model3, new Function3<FlightDepartBagCountStatisticsModel, List<ManifestViewModel>,
                ResponseBody, PageData>() {

            @Override
            public PageData apply(
                    @NonNull FlightDepartBagCountStatisticsModel flightDepartBagCountStatisticsModel,
                    @NonNull List<ManifestViewModel> listManifest,
                    @NonNull ResponseBody wrongBag) throws Throwable {
                PageData pageData = new PageData();

                pageData.total = Integer.toString(flightDepartBagCountStatisticsModel.getBagCount());
                pageData.destList = flightDepartBagCountStatisticsModel.getDestList();
                pageData.loadedCar = Integer.toString(flightDepartBagCountStatisticsModel.getReconfirmCountWithAll());
                pageData.extraCount = Integer.toString(flightDepartBagCountStatisticsModel.getExtraCount());
                pageData.markCount = Integer.toString(flightDepartBagCountStatisticsModel.getBagMarkCount());
                pageData.importantCount = Integer.toString(flightDepartBagCountStatisticsModel.getImportantPassengerCount());
                pageData.deleteBagCount = flightDepartBagCountStatisticsModel.getDeleteBagCount();
                pageData.notLoadCar = Integer.toString(flightDepartBagCountStatisticsModel.getNotReconfirmCount());
                pageData.chute = flightDepartBagCountStatisticsModel.getChuteOrCarousel();
                pageData.seat = flightDepartBagCountStatisticsModel.getStand();

                // With zero or several matches these fields stay null: the views then show empty
                // text, and r_fsdtd and r_flightDate become null in the subscriber.
                if (listManifest.size() == 1) {
                    pageData.etd = StringHelper.getTimeString(listManifest.get(0).getFsdtd(), "dd-HH:mm");
                    pageData.fsdtd = listManifest.get(0).getFsdtd();
                    pageData.flightDate = listManifest.get(0).getFlightDate();
                    pageData.destination = listManifest.get(0).getDest();
                    pageData.flight = listManifest.get(0).getFlt();
                    pageData.boardText = listManifest.get(0).getBoard();
                    pageData.boardPositionText = listManifest.get(0).getLoadArea();
                    if(listManifest.get(0).getCftp()!=null){
                        pageData.cftp = listManifest.get(0).getCftp();
                    }
                    pageData.thisDestType = listManifest.get(0).getDestType();
                    pageData.thisBoardNo = listManifest.get(0).getBoardNo();
                    // A missing reconfirmed count is shown as empty text instead of a number.
                    pageData.thisTotal = listManifest.get(0).getReconfirmedCount() != null ? Integer.toString(listManifest.get(0).getReconfirmedCount()) : "";
                    pageData.thisError = Integer.toString(listManifest.get(0).getForceCount());
                }
                // The raw wrong-bag body is parsed with JSONTOBean, and the error count is the
                // length of its bag code list, for example 3 codes give "3".
                WrongBagModel wModel = (WrongBagModel) JSONTOBean.getInstance().JSONTOBean(wrongBag, WrongBagModel.class);
                pageData.flightError = Integer.toString(wModel.getReconfirmWrongBagData().getBagCodeList().size());
                return pageData;
            }
        }).retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageData>() {
                    @Override
                    public void accept(PageData pageData) throws Exception {

                        // The manifest label shows r_manifestCode, not any value from the
                        // response.
                        LoadManifest.this.manifest.setText(r_manifestCode);

                        total.setText(pageData.total == null ? "" : pageData.total);
                        loadedCar.setText(pageData.loadedCar == null ? "" : pageData.loadedCar);
                        notLoadCar.setText(pageData.notLoadCar == null ? "" : pageData.notLoadCar);
                        extraCount.setText(pageData.extraCount == null ? "" : pageData.extraCount);

                        //删除行李数右上角带提示
                        if (pageData.deleteBagCount > 0) {
                            TextView tv = (TextView) findViewById(R.id.deleteBadger);
                            if (tv.getVisibility() != View.VISIBLE) {
                                tv.setVisibility(View.VISIBLE);
                            }
                            // The badge is built once and then reused; its text, colours and click
                            // listener are set again on every refresh.
                            if (deleteBadge == null) {
                                deleteBadge = new BadgeView(mcontext, tv);
                            }
                            deleteBadge.setText(Integer.toString(pageData.deleteBagCount));
                            deleteBadge.setTextColor(Color.WHITE);
                            deleteBadge.setBadgeBackgroundColor(getColor(R.color.error_red));
                            deleteBadge.setPadding(20, 0, 20, 0);
                            deleteBadge.setY(-10);
                            deleteBadge.show();

                            deleteBadge.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goJumpDeletedList();
                                }
                            });
                        } else {
                            if (deleteBadge != null) {
                                deleteBadge.hide();
                            }
                            TextView tv = (TextView) findViewById(R.id.deleteBadger);
                            if (tv.getVisibility() != View.GONE) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        markCount.setText(pageData.markCount == null ? "" : pageData.markCount);
                        importantCount.setText(pageData.importantCount == null ? "" : pageData.importantCount);

                        //航班数据
                        etd.setText(pageData.etd == null ? "" : pageData.etd);
                        // Server values replace the fields that later navigation, the checklist
                        // and the equip screen read.
                        r_fsdtd = pageData.fsdtd;
                        r_flightDate = pageData.flightDate;
                        // calDateDifferent compares departure with now; its isPositive flag
                        // colours the text green when true and red when false, and black is used
                        // when there is no departure time.
                        diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(pageData.fsdtd, Calculation.getNowTime()).diff);
                        diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) :
                                (Calculation.calDateDifferent(pageData.fsdtd, Calculation.getNowTime()).isPositive ?
                                        getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red))
                        );
                        seat.setText(pageData.seat == null ? "" : pageData.seat);
                        destination.setText(pageData.destination == null ? "" : pageData.destination);
                        LoadManifest.this.flight.setText(pageData.flight == null ? "" : pageData.flight);

                        boardText.setText(pageData.boardText == null ? "" : pageData.boardText);
                        boardPositionText.setText(pageData.boardPositionText == null ? "" : pageData.boardPositionText);

                        chute.setText(pageData.chute == null ? "" : pageData.chute);
                        cftp.setText(pageData.cftp == null ? "" : pageData.cftp);


                        thisTotal.setText(pageData.thisTotal == null ? "" : pageData.thisTotal);
                        thisDestType.setText(pageData.thisDestType == null ? "" : pageData.thisDestType);
                        thisBoardNo.setText(pageData.thisBoardNo == null ? "" : pageData.thisBoardNo);
                        thisError.setText(pageData.thisError == null ? "" : pageData.thisError);

                        flightError.setText(pageData.flightError == null ? "" : pageData.flightError);


                        //设置联程菜单（单航班）
                        if (pageData.destList.size() > 1) {
                            menu.clear();
                            for (int w = 0; w < pageData.destList.size(); w++) {
                                int groupId = 0;
                                int itemId = w + 1;
                                int order = w;
                                menu.add(groupId, itemId, order, pageData.destList.get(w));
                            }
                            if (joint.getVisibility() != View.VISIBLE) {
                                joint.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (joint.getVisibility() != View.GONE) {
                                joint.setVisibility(View.GONE);
                            }
                        }

                        //更新本地数据
                        updateFlightdataInLocalData(pageData);
                    }
                }, new Consumer<Throwable>() {
                    // Receives only errors that come out of retryWhen; this ends the current zip,
                    // but the separate interval keeps firing, so polling continues with new
                    // requests.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("ajax", String.valueOf(throwable.getMessage()));

                        //捕获服务器返回错误
                        if (throwable instanceof HttpException) {
                            HttpException error = (HttpException) throwable;
                            if (error.code() == 500) {
                                Toast.makeText(LoadManifest.this, "服务器出错", Toast.LENGTH_SHORT).show();
                            } else if (error.code() == 503) {
                                Toast.makeText(LoadManifest.this, "服务器维护或过载，请稍候", Toast.LENGTH_SHORT).show();
                            } else if (error.code() == 400) {
                                // A 400 body is parsed into HttpResultObjWords; if serialising it
                                // back gives "{}", no field was parsed and a generic message is
                                // shown instead of its remark.
                                ResponseBody errorResultJson = error.response().errorBody();
                                HttpResultObjWords objWords =
                                        (HttpResultObjWords) JSONTOBean.getInstance().JSONTOBean(errorResultJson, HttpResultObjWords.class);
                                if (new Gson().toJson(objWords, HttpResultObjWords.class).equals("{}")) {
                                    Toast.makeText(LoadManifest.this, "客户端解析为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(LoadManifest.this, objWords.getRemark(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mcontext, error.code() + "||" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Errors that are not HTTP errors are first matched by their exact
                            // message text, then by exception type.
                            if ("同步操作失败，请重试".equals(throwable.getMessage())) {
                                Toast.makeText(LoadManifest.this, "同步操作失败，请重试", Toast.LENGTH_SHORT).show();
                            } else if (throwable instanceof ConnectException) {
                                Toast.makeText(mcontext, "网络不可用", Toast.LENGTH_SHORT).show();
                            } else if (throwable instanceof SocketTimeoutException) {
                                Toast.makeText(mcontext, "服务器响应超时", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LoadManifest.this, "非HTTP及连接问题，请排查！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Bound from the layout; shows the destination menu that setPageData built.
     */
    public void popupJointJourney(View view) {
        popupMenu.show();
    }

    /**
     * Display-ready values of one refresh: counts are numeric strings from Integer.toString,
     * deleteBagCount stays an Integer for the badge test, and fsdtd and flightDate keep their raw
     * server form.
     */
    private class PageData {
        private String total;
        private List<String> destList;
        private String loadedCar;
        private String notLoadCar;
        private String extraCount;
        private String importantCount;
        private String markCount;
        private String flightError;
        private Integer deleteBagCount;
        private String etd;
        private String seat;
        private String destination;
        private String flight;
        private String boardText;
        private String boardPositionText;
        private String chute;
        private String cftp;
        private String thisTotal;
        private String thisDestType;
        private String thisBoardNo;
        private String thisError;

        private String fsdtd;
        private String flightDate;
    }

    private IGenerateFdUpdateListener mListener;

    /**
     * Converts one refresh into a Flightdata row and inserts it off the main thread; destinations
     * are joined with commas, so ["A","B","C"] gives "A,B,C", and the numeric strings are parsed
     * back with Integer.valueOf in the constructor's argument order.
     */
    private void updateFlightdataInLocalData(PageData aData) {

        InsertFlightAsyncTask asyncTask = new InsertFlightAsyncTask(mcontext, mListener);

        String sDest = "";
        for (String item : aData.destList) {
            if (sDest.length() == 0) {
                sDest = item;
            } else {
                sDest = sDest + "," + item;
            }
        }

        Flightdata fdata = new Flightdata(
                aData.flight,
                aData.destination,
                sDest,
                aData.fsdtd,
                aData.seat,
                Integer.valueOf(aData.total),
                aData.deleteBagCount,
                aData.cftp,
                aData.chute,
                Integer.valueOf(aData.loadedCar),
                Integer.valueOf(aData.notLoadCar),
                Integer.valueOf(aData.flightError),
                Integer.valueOf(aData.extraCount),
                Integer.valueOf(aData.markCount),
                Integer.valueOf(aData.importantCount)
        );
        asyncTask.execute(fdata);
    }

    /**
     * Static, and holds the context only through a WeakReference, so a running task does not keep
     * the activity reachable; the DB call runs in doInBackground.
     */
    private static class InsertFlightAsyncTask extends AsyncTask<Flightdata, Void, Long> {

        private WeakReference<Context> contextWeakReference;

        private IGenerateFdUpdateListener iGenerateFdUpdateListener;

        InsertFlightAsyncTask(Context context, IGenerateFdUpdateListener aUpdateListener) {
            contextWeakReference = new WeakReference<>(context);
            iGenerateFdUpdateListener = aUpdateListener;
        }


        @Override
        protected Long doInBackground(Flightdata... params) {
            // -1 is returned when the context is already gone and nothing was inserted.
            long id = -1;
            Flightdata flightdata = params[0];
            if (contextWeakReference.get() != null) {
                id = new DBHelper(contextWeakReference.get()).insertFlightdata(flightdata);
            }
            return id;
        }

        @Override
        protected void onPostExecute(Long id) {
            super.onPostExecute(id);
            // The listener is called only while the context still exists.
            if (contextWeakReference.get() != null) {
                iGenerateFdUpdateListener.gInsertFlightdata(id);
            }
        }
    }


    /**
     * Opens the deleted-bags list; the general list screens receive the date as yyyy-MM-dd, while
     * BaggageList and LoadCarWrongBagList below receive it as yyyy-MM-dd 00:00:00.
     */
    private void goJumpDeletedList() {
        Intent intent = new Intent(this, BaggageGeneralList.class);

        intent.putExtra("flight", r_flight);
        intent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"));
        intent.putExtra("bagType", BaggageGeneralList.GeneralType.Deleted.name());
        startActivity(intent);
    }

    /**
     * Opens BaggageList filtered to bags already loaded on the flight.
     */
    private class LoadCarListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(LoadManifest.this, BaggageList.class);
            intent.putExtra("flight", r_flight);
            intent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));
            intent.putExtra("bagType", "已装车");
            startActivity(intent);

        }
    }

    /**
     * Same as LoadCarListener but filtered to bags not yet loaded.
     */
    private class NotLoadCarListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(LoadManifest.this, BaggageList.class);
            intent.putExtra("flight", r_flight);
            intent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));
            intent.putExtra("bagType", "未装车");
            startActivity(intent);
        }
    }

    /**
     * Opens the additional-bag list for the flight; no bagType is passed.
     */
    private class ExtraCountListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(LoadManifest.this, AdditionalBagList.class);
            intent.putExtra("flight", r_flight);
            intent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));

            startActivity(intent);
        }
    }

    private class ImportantCountListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(LoadManifest.this, BaggageGeneralList.class);
            intent.putExtra("flight", r_flight);
            intent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"));
            intent.putExtra("bagType", BaggageGeneralList.GeneralType.Important.name());
            startActivity(intent);
        }
    }

    private class MarkCountListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(LoadManifest.this, BaggageGeneralList.class);
            intent.putExtra("flight", r_flight);
            intent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"));
            intent.putExtra("bagType", BaggageGeneralList.GeneralType.Mark.name());
            startActivity(intent);
        }
    }

    /**
     * Flight-wide wrong-load list: range "flight" and no manifest extra.
     */
    private class FlightErrorListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoadManifest.this, LoadCarWrongBagList.class);
            intent.putExtra("flight", r_flight);
            intent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));
            intent.putExtra("bagType", "装车错装");
            intent.putExtra("range", "flight");
            startActivity(intent);

        }
    }

    /**
     * Opens the loaded bags of the current manifest only, by passing the manifest code with range
     * "manifest_whole".
     */
    private class ThisTotalListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoadManifest.this, LoadCarWrongBagList.class);
            intent.putExtra("flight", r_flight);
            intent.putExtra("manifest", r_manifestCode);
            intent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));
            intent.putExtra("bagType", "舱单已装");
            intent.putExtra("range", "manifest_whole");
            startActivity(intent);

        }
    }

    /**
     * Wrong-load list narrowed to the current manifest through the manifest extra and range
     * "manifest".
     */
    private class ThisErrorListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoadManifest.this, LoadCarWrongBagList.class);
            intent.putExtra("flight", r_flight);
            intent.putExtra("manifest", r_manifestCode);
            intent.putExtra("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd 00:00:00"));
            intent.putExtra("bagType", "装车错装");
            intent.putExtra("range", "manifest");
            startActivity(intent);

        }
    }


    /**
     * 开始装联
     */
    public void startEquip(View view) {

        // The board and position texts are filled by a refresh or a scan lookup, so until one of
        // them has succeeded they are empty and the equip screen cannot be opened.
        if (boardText.getText().toString().equals("") || boardPositionText.getText().toString().equals("")) {
            Toast.makeText(this, "请先编辑板箱码和车位！", Toast.LENGTH_LONG).show();
        } else {
            jumpEquip();
        }

    }

    /**
     * Passes the current selection to LoadBag in the shared "detail" format; request code 1 is
     * what onActivityResult checks for.
     */
    private void jumpEquip() {
        Intent intent = new Intent(this, LoadBag.class);

        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("flight", r_flight);
        map1.put("fsdtd", r_fsdtd);
        map1.put("flightDate", r_flightDate);
        map1.put("manifest", r_manifestCode);

        mapList.add(map1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", (Serializable) mapList);
        intent.putExtras(bundle);

        startActivityForResult(intent, 1);
    }

    /**
     * 编辑舱单
     */
    public void editManifest(View view) {
        Intent intent = new Intent(this, LoadCarManifestDetail.class);

        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("manifestCode", r_manifestCode);
        map1.put("flight", r_flight);
        map1.put("fsdtd", r_fsdtd);
        map1.put("flightDate", r_flightDate);
        map1.put("fromPage", "LoadManifest");

        mapList.add(map1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("detail", (Serializable) mapList);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * 舱单级别发出单个请求
     */
    public void requireToTransport(final View view) {
        if(view != null){
            MyProgressBar.getInstance().showProgressBar(view, true);
        }

        Http_Reconfirm reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

        reconfirm.RequireToTransport(
                new RequireToTransportModel(r_manifestCode, r_flight, StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"),
                        null, null, RequireToTransportModel.SourceType.舱单,com_staff))
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(@io.reactivex.rxjava3.annotations.NonNull ResponseBody responseBody) {
                        Toast.makeText(LoadManifest.this, "成功请求发车！", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(@io.reactivex.rxjava3.annotations.NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // Called by hand after onError, because RxJava does not follow onError
                        // with onComplete, so the progress bar still hides.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if(view != null){
                            MyProgressBar.getInstance().showProgressBar(view, false);
                        }

                    }
                });
    }


    /**
     * Handles BX and AKE scans: the first manifest bound to the board becomes current, the
     * checklist and the poll restart for its flight, the labels are filled from the response, and
     * the totals refresh at once.
     */
    private void getManifestByBoard(String boardCode){

        Http_Reconfirm reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);

        Map<String, String> map=new HashMap<>();
        map.put("board", boardCode);
        reconfirm.GetManifest(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ManifestViewModel>>() {
                    @Override
                    public void onNext(@NonNull List<ManifestViewModel> listModel) {
                        // Only the first entry is used when the board maps to several manifests.
                        if(listModel.size()>0){
                            manifest.setText(listModel.get(0).getManifestCode());
                            r_manifestCode = listModel.get(0).getManifestCode();
                            etd.setText(StringHelper.getTimeString(listModel.get(0).getFsdtd(), "dd-HH:mm"));
                            r_fsdtd = listModel.get(0).getFsdtd();
                            r_flightDate = listModel.get(0).getFlightDate();
                            diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                            diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) :
                                    (Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive ?
                                            getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red))
                            );

                            // r_flight must be updated before the poll restarts, because
                            // pollingFunction1 captures its arguments.
                            r_flight = listModel.get(0).getFlt();
                            //舱单级别自动轮询
                            if((disposable1 != null)&&(!disposable1.isDisposed())){
                                mCompositeDisposable.remove(disposable1);
                            }
                            setCheckListData(r_flight, r_fsdtd, r_flightDate);
                            pollingFunction1(true, r_flight, r_flightDate, r_manifestCode);

                            seat.setText(listModel.get(0).getStand());
                            destination.setText(listModel.get(0).getDest());
                            flight.setText(listModel.get(0).getFlt());
                            r_flight = listModel.get(0).getFlt();

                            boardText.setText(listModel.get(0).getBoard());
                            boardPositionText.setText(listModel.get(0).getLoadArea());
                            if(listModel.get(0).getChute() != null){
                                chute.setText(listModel.get(0).getChute());
                            }else {
                                chute.setText("");
                            }
                            if(listModel.get(0).getCftp() != null){
                                cftp.setText(listModel.get(0).getCftp());
                            }else {
                                cftp.setText("");
                            }

                            // Statistics are fetched straight away instead of waiting for the
                            // poll; that request also clears handlingScan when it ends.
                            refreshStatictisOnly();

                        }else{
                            Toast.makeText(LoadManifest.this, "该板箱码无舱单！", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Runs after onNext and, by hand, after onError, so the scan flag is
                        // always released once this lookup ends.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    /**
     * Switches to the manifest with this code only when exactly one manifest matches; duplicates
     * and no match leave the current manifest and the poll unchanged. It is also reached from
     * searchManifestByBagcode with a code from the server, and unlike the board lookup it does not
     * reload the checklist.
     */
    private void searchManifest(final String barcode) {

        Http_Reconfirm reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        Map<String, String> map = new HashMap<>();
        map.put("manifestCode", barcode);
        reconfirm.GetManifest(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ManifestViewModel>>() {
                    @Override
                    public void onNext(@NonNull List<ManifestViewModel> listModel) {

                        if (listModel.size() == 1) {
                            manifest.setText(listModel.get(0).getManifestCode());
                            r_manifestCode = listModel.get(0).getManifestCode();
                            etd.setText(StringHelper.getTimeString(listModel.get(0).getFsdtd(), "dd-HH:mm"));
                            r_fsdtd = listModel.get(0).getFsdtd();
                            r_flightDate = listModel.get(0).getFlightDate();
                            diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                            diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) :
                                    (Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive ?
                                            getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red))
                            );

                            r_flight = listModel.get(0).getFlt();
                            //舱单级别自动轮询
                            if ((disposable1 != null) && (!disposable1.isDisposed())) {
                                mCompositeDisposable.remove(disposable1);
                            }
                            pollingFunction1(true, r_flight, r_flightDate, r_manifestCode);

                            seat.setText(listModel.get(0).getStand());
                            destination.setText(listModel.get(0).getDest());
                            flight.setText(listModel.get(0).getFlt());
                            r_flight = listModel.get(0).getFlt();

                            boardText.setText(listModel.get(0).getBoard());
                            boardPositionText.setText(listModel.get(0).getLoadArea());
                            if (listModel.get(0).getChute() != null) {
                                chute.setText(listModel.get(0).getChute());
                            } else {
                                chute.setText("");
                            }
                            if (listModel.get(0).getCftp() != null) {
                                cftp.setText(listModel.get(0).getCftp());
                            } else {
                                cftp.setText("");
                            }

                            refreshStatictisOnly();

                            Toast.makeText(LoadManifest.this, "切换舱单", Toast.LENGTH_SHORT).show();
                        } else if (listModel.size() > 0) {
                            Toast.makeText(LoadManifest.this, "舱单存在重复，无法切换", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LoadManifest.this, "没有相符的舱单", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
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

    /**
     * Refreshes only the three flight totals without waiting for the next poll, and releases the
     * scan flag whether it succeeds or fails.
     */
    private void refreshStatictisOnly() {
        Http_BaseFunction baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Map<String, String> map = new HashMap<>();
        map.put("flight", r_flight);
        map.put("flightDate", StringHelper.getTimeString(r_flightDate, "yyyy-MM-dd"));
        baseFunction.GetDepartFlightBagCountStatistics(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<FlightDepartBagCountStatisticsModel>() {
                    @Override
                    public void onNext(@NonNull FlightDepartBagCountStatisticsModel departBagCountStatisticsModel) {
                        // A null model only logs a message and leaves the old totals on screen.
                        if (departBagCountStatisticsModel != null) {
                            total.setText(Integer.toString(departBagCountStatisticsModel.getBagCount()));
                            loadedCar.setText(Integer.toString(departBagCountStatisticsModel.getReconfirmCountWithAll()));
                            notLoadCar.setText(Integer.toString(departBagCountStatisticsModel.getNotReconfirmCount()));
                        } else {
                            Log.i("ajax", "航班静态数据获取失败");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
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

    /**
     * Resolves a bag tag to its manifest: the server is asked for the nearest departure record
     * (flio "D") inside the time window from calPeriodNowBefore2After1, and a found manifest code
     * is passed to searchManifest, which then releases the scan flag.
     */
    private void searchManifestByBagcode(String barcode) {
        Http_BaseFunction baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Map<String, String> map = new HashMap<>();

        map.put("code", barcode);
        map.put("flio", "D");

        Calculation.TwoTimeModel twoTimeModel = Calculation.calPeriodNowBefore2After1();

        map.put("startTime", twoTimeModel.start);
        map.put("endTime", twoTimeModel.end);

        // A Response wrapper is requested so the status code can be read: 200 carries a body, and
        // 204 means no message exists for the bag.
        baseFunction.GetClosestBagBaseMsg(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(@NonNull Response<BagBaseQueryModel> bagBaseQueryModelResponse) {
                        int errorCode = bagBaseQueryModelResponse.code();
                        if (errorCode == 200) {
                            BagBaseQueryModel responseModel = bagBaseQueryModelResponse.body();
                            // A null or empty manifest code means the bag has no board, so the
                            // lookup ends here.
                            if (responseModel.getManifestCode() != null && !responseModel.getManifestCode().equals("")) {
                                searchManifest(responseModel.getManifestCode());
                            } else {
                                Toast.makeText(LoadManifest.this, "该行李未绑定板箱码", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            }
                        } else if (errorCode == 204) {
                            Toast.makeText(LoadManifest.this, "该行李无报文！无法查询到板箱码", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        } else {
                            Toast.makeText(mcontext, "HTTP状态码有误(" + errorCode + ")", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A NullPointerException reaching onError gets the same no-message text as
                        // status 204.
                        if (e instanceof NullPointerException) {
                            Toast.makeText(LoadManifest.this, "该行李无报文！无法查询到板箱码", Toast.LENGTH_SHORT).show();
                        } else {
                            MyThrowableFunction.wordsToast(mcontext, e);
                        }
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }

                    // Left empty because each onNext and onError branch already clears the scan
                    // flag and the progress bar.
                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Rebuilds the checklist of the flight's manifests around the given departure time and marks
     * each one whose transport task already exists. The list is emptied first; with no flight or
     * fsdtd the method returns at that point, leaving the list empty and the counters unchanged.
     */
    private void setCheckListData(String flight, String fsdtd, String flightDate) {

        manifestList.clear();
        checkListAdapter.notifyDataSetChanged();
        ArrayList<CheckBoxItem> tempList = new ArrayList<>();

        Http_Reconfirm reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        Map<String, String> map = new HashMap<>();

        if (flight == null || flight.length() <= 0) {
            Log.i("ajax", "获取舱单时未传值航班号");
            return;
        }

        map.put("flight", flight);

        if (fsdtd == null || fsdtd.length() <= 0) {
            Log.i("ajax", "获取舱单时未传值航班日期");
            return;
        }
        // The query window comes from Calculation.getCertainDatePeriodFormat applied to fsdtd,
        // with start and end sent as separate parameters.
        map.put("fsdtdStart", Calculation.getCertainDatePeriodFormat(fsdtd, "yyyy-MM-dd HH:mm:ss").start);
        map.put("fsdtdEnd", Calculation.getCertainDatePeriodFormat(fsdtd, "yyyy-MM-dd HH:mm:ss").end);

        // The manifests arrive first; flatMap turns them into rows in tempList and then chains the
        // transport-task query for the same flight and date, so the rows are marked and shown only
        // after both requests return. No retry is applied to this chain.
        reconfirm.GetManifest(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<List<ManifestViewModel>, Observable<List<TransportTaskDbModel>>>() {
                    @Override
                    public Observable<List<TransportTaskDbModel>> apply(@NonNull List<ManifestViewModel> listModel)
                            throws Exception {

                        // Every row starts unchecked and not sent; a missing reconfirmed count
                        // becomes empty text.
                        for (int i = 0; i < listModel.size(); i++) {
                            tempList.add(new CheckBoxItem(false,
                                    listModel.get(i).getManifestCode(),
                                    listModel.get(i).getReconfirmedCount() != null ? Integer.toString(listModel.get(i).getReconfirmedCount()) : "",
                                    listModel.get(i).getBoard(),
                                    listModel.get(i).getBoardNo(),
                                    listModel.get(i).getDestType())
                            );
                        }

                        Http_BagTransport transportTask = new MyRetrofitUtils().GetRetrofitBagTransport().create(Http_BagTransport.class);
                        Map<String, String> map = new HashMap<>();
                        map.put("flt", flight);
                        map.put("flightDate", StringHelper.getTimeString(flightDate, "yyyy-MM-dd"));
                        return transportTask.GetTransportTask(map);

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TransportTaskDbModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<TransportTaskDbModel> transportTaskDbModels) {
                        // A row counts as sent when some task has type "舱单" and a unique code
                        // equal to the row's manifest code; the inner loop stops at the first
                        // match.
                        for (int i = 0; i < tempList.size(); i++) {
                            for (int j = 0; j < transportTaskDbModels.size(); j++) {
                                if (transportTaskDbModels.get(j).getType().equals("舱单") &&
                                        transportTaskDbModels.get(j).getUniqueCode().equals(tempList.get(i).manifest)) {
                                    tempList.get(i).beenSent = true;
                                    break;
                                }
                            }
                        }
                        manifestList.addAll(tempList);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // Routed to onComplete so the counters reset and the list redraws even
                        // after a failure.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // A reload drops every selection, so the selected count resets to "0" and
                        // the sum shows the new row count.
                        selectedCount.setText("0");
                        sumCount.setText(Integer.toString(manifestList.size()));
                        checkListAdapter.notifyDataSetChanged();
                    }

                });
    }

    /**
     * Bound from the layout; sends one batch transport request for every checked manifest, or just
     * shows a toast when none are checked.
     */
    public void requireToTransportMulti(final View view) {
        if(view != null){
            MyProgressBar.getInstance().showProgressBar(view, true);
        }

        Http_Reconfirm reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        List<String> manifests = new ArrayList<>();

        for (int i = 0; i < manifestList.size(); i++) {
            if (manifestList.get(i).isCheck) {
                manifests.add(manifestList.get(i).manifest);
            }
        }

        if (manifests.size() <= 0) {
            Toast.makeText(LoadManifest.this, "未勾选任何舱单", Toast.LENGTH_SHORT).show();
            if(view != null){
                MyProgressBar.getInstance().showProgressBar(view, false);
            }
        } else {
            reconfirm.RequireToTransportWithManifests(new RequireToTransportWithManifestsModel(manifests, com_staff))
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<RequireToTransportResult>() {
                        @Override
                        public void onNext(@NonNull RequireToTransportResult result) {
                            // After a partial failure, the failed manifests are checked again and
                            // the successful ones are unchecked and marked sent. For example, with
                            // A, B and C checked, failed [B] and successes [A, C], only B stays
                            // checked and the count becomes 1. Rows found in neither list keep
                            // their state.
                            if (result.getFailedList().size() > 0) {
                                Toast.makeText(LoadManifest.this, result.getFailedList().size() + "个舱单发送失败，已重新勾选！", Toast.LENGTH_LONG).show();
                                int checkCount = 0;
                                Boolean found = false;

                                for (int i = 0; i < manifestList.size(); i++) {
                                    found = false;
                                    for (int j = 0; j < result.getFailedList().size(); j++) {
                                        if (result.getFailedList().get(j).equals(manifestList.get(i).manifest)) {
                                            checkCount++;
                                            manifestList.get(i).isCheck = true;
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        for (int j = 0; j < result.getSuccessList().size(); j++) {
                                            if (result.getSuccessList().get(j).equals(manifestList.get(i).manifest)) {
                                                manifestList.get(i).isCheck = false;
                                                manifestList.get(i).beenSent = true;
                                                break;
                                            }
                                        }
                                    }
                                }

                                selectedCount.setText(Integer.toString(checkCount));
                                checkListAdapter.notifyDataSetChanged();

                            } else {
                                // With no failures, the whole checklist is reloaded from the
                                // server, which also resets the selection.
                                setCheckListData(r_flight, r_fsdtd, r_flightDate);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            onComplete();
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

    /**
     * One checklist row: isCheck is the user's selection, and beenSent reflects whether a
     * transport task exists or a batch request succeeded for the manifest.
     */
    public class CheckBoxItem {
        public Boolean isCheck = false;
        public String manifest;
        public String reconfirmedCount;
        public String board;
        public String boardNo;
        public String destType;
        public Boolean beenSent;

        public CheckBoxItem(Boolean beenSent, String manifest, String reconfirmedCount,
                            String board, String boardNo, String destType) {
            this.beenSent = beenSent;
            this.manifest = manifest;
            this.reconfirmedCount = reconfirmedCount;
            this.board = board;
            this.boardNo = boardNo;
            this.destType = destType;
        }
    }

    /**
     * Draws checklist rows from the list it was given; checkAll and noCheckAll change only the
     * items, so callers update selectedCount themselves.
     */
    private class CheckBoxListViewAdapter extends BaseAdapter {

        private ArrayList<CheckBoxItem> list = new ArrayList<>();

        public CheckBoxListViewAdapter(ArrayList<CheckBoxItem> itemList) {
            list = itemList;
        }

        public void checkAll() {
            for (CheckBoxItem item : list) {
                item.isCheck = true;
            }
            notifyDataSetChanged();
        }

        public void noCheckAll() {
            for (CheckBoxItem item : list) {
                item.isCheck = false;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the view tag, and sets the click
         * listener again on each bind so a recycled row toggles the item now at its position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(LoadManifest.this).inflate(R.layout.listview_load_car_manifest_check_item, null);
                holder = new ViewHolder();
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.manifest = (TextView) convertView.findViewById(R.id.manifest);
                holder.reconfirmedCount = (TextView) convertView.findViewById(R.id.reconfirmedCount);
                holder.board = (TextView) convertView.findViewById(R.id.board);
                holder.boardNo = (TextView) convertView.findViewById(R.id.boardNo);
                holder.destType = (TextView) convertView.findViewById(R.id.destType);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CheckBoxItem checkBoxItem = list.get(position);
            holder.checkbox.setChecked(checkBoxItem.isCheck);

            if (checkBoxItem.beenSent) {
                haveSent(holder, true, "已发车");
            } else {
                haveSent(holder, false, "未发车");
            }

            holder.manifest.setText(checkBoxItem.manifest);
            holder.reconfirmedCount.setText(checkBoxItem.reconfirmedCount);
            holder.board.setText(checkBoxItem.board);
            holder.boardNo.setText(checkBoxItem.boardNo);
            holder.destType.setText(checkBoxItem.destType);

            // An effectively final copy of holder, so the anonymous listener can use it.
            ViewHolder holderFinal = holder;
            // Tapping the row toggles the item and the checkbox, and moves selectedCount up or
            // down by one based on its current text; for example, "2" becomes "3" when an
            // unchecked row is tapped.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxItem.isCheck) {
                        selectedCount.setText(Integer.toString(Integer.parseInt(selectedCount.getText().toString()) - 1));
                        checkBoxItem.isCheck = false;
                        holderFinal.checkbox.setChecked(false);
                    } else {
                        selectedCount.setText(Integer.toString(Integer.parseInt(selectedCount.getText().toString()) + 1));
                        checkBoxItem.isCheck = true;
                        holderFinal.checkbox.setChecked(true);
                    }
                }
            });

            return convertView;
        }

        /**
         * Sets the status text, with a green background for sent rows and grey for unsent ones.
         */
        public void haveSent(ViewHolder holder, Boolean beenSent, String text) {
            holder.status.setText(text);
            if (beenSent) {
                holder.status.setBackgroundColor(getResources().getColor(R.color.correct_light_green_good_for_white));
            } else {
                holder.status.setBackgroundColor(getResources().getColor(R.color.tips_grey));
            }
        }

    }

    /**
     * Child views of one list row, looked up once when the row is inflated and stored in its tag.
     */
    private class ViewHolder {
        CheckBox checkbox;

        TextView status;
        TextView manifest;
        TextView reconfirmedCount;
        TextView board;
        TextView boardNo;
        TextView destType;

        LinearLayout itemLayout;
    }
}
