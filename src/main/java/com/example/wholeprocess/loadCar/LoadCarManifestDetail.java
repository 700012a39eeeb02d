/*
 * Activity that loads one manifest's loading details for a departing flight, lets the user edit
 * them, and saves the changes. onCreate reads the flight, fsdtd, date, manifest code and source
 * page from the intent. setPageData then fetches the manifest, the flight record and the bag
 * statistics in parallel, fills the form, builds destination radio rows and starts a 20-second
 * countdown from fsdtd. In edit mode a board scan fills the board field, and SubmitListener sends
 * only the fields that differ from the loaded pageData. In copy mode each board scan runs
 * addManifest and then editManifest, creating a new manifest and writing the form into it. The
 * handlingScan gate and the scanBXtoOld mode flag are shared by the scanner callback, the network
 * callbacks and showSubmitMode.
 */
package com.example.wholeprocess.loadCar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BoardMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.AddManifestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.EditManifestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestViewModel;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_Reconfirm;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.MultiLineRadioGroup;
import com.example.wholeprocess.widget.UppercaseEdittext;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Function3;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class LoadCarManifestDetail extends AppCompatActivity {

    private Context mcontext;
    private Menu menu;

    /**
     * Scanner buttons from the layout. They are only handed to MyScannerHelper.initView, which
     * wires them, and are not used anywhere else in this class.
     */
    private Button cScan = null;
    private Button cEnable = null;

    private PopupMenu popupMenu;
    private Button joint;
    /**
     * Read-only header views filled by setPageData. diff is also refreshed on each tick of the
     * timer held in disposable2.
     */
    private TextView flight, destination, flightChute, cftp, etd, diff, seat,
            total, loadedCar;

    /**
     * Editable manifest fields. UppercaseEdittext on chute and board only changes how the text is
     * displayed, so the request builders upper-case the text again themselves.
     */
    private EditText chute, loadArea, board;
    /**
     * Five fixed storage-location choices. The label text of the checked button, not its id, is
     * what editManifest and SubmitListener send, and an empty string is sent when nothing is
     * checked.
     */
    private MultiLineRadioGroup radioGroupStoreLoc;
    private RadioButton radioStoreLoc1, radioStoreLoc2, radioStoreLoc3, radioStoreLoc4, radioStoreLoc5;
    /**
     * Destination choices are built at run time in setPageData, three per row, and the checked
     * label is mirrored into selectedRadioDestType.
     */
    private MultiLineRadioGroup radioGroupDescType;
    private Button goSubmit;

    /**
     * Swapped by showSubmitMode. oldBoardLayout is visible only in edit mode. manifestLayout and
     * boardScanLayout are visible only in copy mode, where newManifest and newBoard report the
     * code of the created manifest and the scanned board.
     */
    private LinearLayout boardScanLayout, manifestLayout, oldBoardLayout;
    private TextView newManifest, newBoard;
    private Button changeMode;

    /**
     * Labels for goSubmit. The first is used in edit mode, where the button submits. The second is
     * used in copy mode, where the button is disabled and scanning drives the work.
     */
    private final String goSubmitTrue = "提    交";
    private final String goSubmitFalse = "扫板复制";

    /**
     * Labels for changeMode. ModeListener compares the current label with changeModeTrue to decide
     * which mode to switch to, so the label also serves as the mode state.
     */
    private final String changeModeTrue = "取消";
    private final String changeModeFalse = "复制";

    /**
     * Context taken from the launching intent. setPageData overwrites r_fsdtd and r_flightDate
     * with server values. addManifest replaces r_manifestCode with the code of a newly created
     * manifest, so a later submit and the returned result both target that new manifest.
     */
    private String r_flight = "", r_fsdtd = "", r_flightDate = "", r_manifestCode = "";

    /**
     * Holds the countdown timer. onPause clears it, which disposes the timer and lets onResume
     * start a fresh one. The network subscriptions in this class are not added to it.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Handle to the 20-second countdown. onResume and setPageData check isDisposed before starting
     * one, so two timers never run at once.
     */
    private Disposable disposable2 = null;

    private ProgressBar mProgressBar;

    /**
     * True when launched from LoadManifest, in which case a successful submit just finishes.
     * Otherwise the screen finishes with result code 1 and the manifest code, addressed to
     * LoadCarPickManifest.
     */
    private boolean jumpFromLoadManifest = false;

    private MyScannerHelper myScannerHelper;

    /**
     * Order matters here. initThisView must bind the views before showSubmitMode touches them, and
     * the extras must be read before setPageData uses r_flight, r_flightDate and r_manifestCode.
     * Without extras those fields stay empty strings and the requests are sent with them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_car_manifest_detail);
        mcontext = this;

        cScan = (Button) this.findViewById(R.id.my_scan_open);
        cEnable = (Button) this.findViewById(R.id.my_scan_switch);

        MyProgressBarWithWords.getInstance().init(mcontext, (FrameLayout) findViewById(android.R.id.content));

        // Scanner callback. handlingScan admits one scan at a time: a scan that arrives while
        // another is still being handled only triggers the busy signal and is otherwise dropped.
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String result, String type) {
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true, result);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    // Set before any analysis, so repeated scans are refused until a branch below
                    // clears the flag along with the overlay. In copy mode the callbacks of
                    // addManifest or editManifest clear it instead.
                    handlingScan = true;
                    ScanResult r;
                    // The scan and analysed inputs share the barcode parser and uhf has its own.
                    // Any other type becomes a failed result and ends in the invalid-content
                    // toast.
                    if (type.equals("scan")) {
                        r = ScanAnalysis.analyseScan(result);
                    } else if (type.equals("uhf")) {
                        r = ScanAnalysis.analyseUHF(result);
                    } else if (type.equals("analysed")) {
                        r = ScanAnalysis.analyseScan(result);
                    } else {
                        r = new ScanResult(false);
                    }
                    // Only a successfully parsed result is dispatched by its type. A failed parse
                    // shows the invalid-content toast, reopens the gate and hides the overlay.
                    if (r.getCode()) {
                        switch (r.getScanDetail().getType()) {
                            case "BX":
                            case "AKE":
                                // In edit mode the board field is only filled, to be submitted
                                // later by hand. In copy mode the create-then-edit chain starts,
                                // and the gate stays closed until editManifest completes or fails.
                                if (scanBXtoOld) {
                                    board.setText(r.getScanDetail().getResult());
                                    handlingScan = false;
                                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                } else {
                                    newBoard.setText(r.getScanDetail().getResult());
                                    addManifest(r.getScanDetail().getResult());
                                }
                                break;
                            case "CK":
                                chute.setText(r.getScanDetail().getResult());
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            // CD, TP and XL results are recognised but refused on this page with a
                            // toast, and the gate is reopened.
                            case "CD":
                                Toast.makeText(LoadCarManifestDetail.this, "该页不需要扫描舱单", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "TP":
                            case "XL":
                                Toast.makeText(LoadCarManifestDetail.this, "该页不需要扫描行李", Toast.LENGTH_LONG).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                        }
                    } else {
                        Toast.makeText(LoadCarManifestDetail.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };
        // Sets the scan button label and the action bar title. actionBarBack above finishes the
        // activity.
        myScannerHelper.initButtonText("扫板箱", null);
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "舱单详情");

        KeyboardStateObserver
                .getKeyboardStateObserver(this)
                .setKeyboardVisibilityListener(
                        new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                            @Override
                            public void onKeyboardShow() {
                                myScannerHelper.keyboardShowUp = true;
                            }

                            // keyboardShowUp is set as soon as the keyboard appears but cleared
                            // only 500 ms after it hides. During that half second MyScannerHelper
                            // still sees the keyboard as up.
                            @Override
                            public void onKeyboardHide() {
                                final Handler handler = new Handler();
                                Runnable myRunnable = new Runnable() {
                                    public void run() {
                                        myScannerHelper.keyboardShowUp = false;
                                    }
                                };
                                handler.postDelayed(myRunnable, 500);
                            }
                        });

        // Two overlays are in use. MyProgressBarWithWords covers scan handling, and MyProgressBar
        // is shown on the submit button while SubmitListener's request runs.
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));

        createProgressBar();

        initThisView();
        // The screen starts in edit mode, where board scans fill the board field.
        showSubmitMode(true);

        List<Map<String, String>> extraData = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is a list of string maps, and only its first map is read. That map
            // supplies flight, fsdtd, flightDate, manifestCode and fromPage.
            extraData = (List<Map<String, String>>) extras.getSerializable("detail");
            r_flight = extraData.get(0).get("flight").toString();
            r_fsdtd = extraData.get(0).get("fsdtd").toString();
            r_flightDate = extraData.get(0).get("flightDate").toString();
            r_manifestCode = extraData.get(0).get("manifestCode").toString();

            // Any fromPage value other than these two leaves jumpFromLoadManifest false, which
            // selects the result-returning path on submit.
            if (extraData.get(0).get("fromPage").toString().equals("LoadCarPickManifest")) {
                jumpFromLoadManifest = false;
            } else if (extraData.get(0).get("fromPage").toString().equals("LoadManifest")) {
                jumpFromLoadManifest = true;
            }
        }

        setPageData(r_flight, r_flightDate, r_manifestCode);

    }

    /**
     * Restarts the countdown when an fsdtd is known and no live timer exists. On the first resume
     * after onCreate the fsdtd comes from the intent. setPageData later swaps in the server value,
     * and the timer picks it up because it reads r_fsdtd on each tick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (r_fsdtd != null && !r_fsdtd.equals("")) {
            if (disposable2 == null || disposable2.isDisposed()) {
                // The text and colour come from Calculation.calDateDifferent(fsdtd, now): green
                // when its isPositive flag is set, red otherwise. The first update is done here so
                // the view is current before the first tick, 20 seconds later.
                diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));
                // Ticks are delivered on the main thread, so the tick handler can update the views
                // directly.
                disposable2 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                                diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));
                            }
                        });
                mCompositeDisposable.add(disposable2);
            }
        }

        myScannerHelper.addToOnResume();
    }

    /**
     * Clearing the CompositeDisposable disposes disposable2, so isDisposed becomes true and
     * onResume starts a new timer. Unlike dispose, clear leaves the container usable for that next
     * timer.
     */
    @Override
    protected void onPause() {
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }

        myScannerHelper.addToOnPause();
        super.onPause();
    }

    /**
     * Key events go to MyScannerHelper first and then continue through the normal dispatch, so
     * ordinary key handling still happens.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Adds a hidden spinner, centred on top of the activity's content frame.
     */
    private void createProgressBar() {
        FrameLayout layout = findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(mcontext);
        mProgressBar.setLayoutParams(params);
        mProgressBar.setVisibility(View.GONE);
        layout.addView(mProgressBar);
    }

    /**
     * The popup is anchored to the joint button and starts from an empty menu resource.
     * setPageData later fills it with destinations once there is more than one.
     */
    private void initThisView() {
        popupMenu = new PopupMenu(this, findViewById(R.id.joint));
        menu = popupMenu.getMenu();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu_empty, menu);

        joint = (Button) findViewById(R.id.joint);
        flight = (TextView) findViewById(R.id.flight);
        destination = (TextView) findViewById(R.id.destination);
        flightChute = (TextView) findViewById(R.id.flightChute);
        cftp = (TextView) findViewById(R.id.cftp);
        etd = (TextView) findViewById(R.id.etd);
        diff = (TextView) findViewById(R.id.diff);
        seat = (TextView) findViewById(R.id.seat);
        total = (TextView) findViewById(R.id.total);
        loadedCar = (TextView) findViewById(R.id.loadedCar);
        chute = (EditText) findViewById(R.id.chute);
        chute.setTransformationMethod(new UppercaseEdittext());
        loadArea = (EditText) findViewById(R.id.loadArea);
        board = (EditText) findViewById(R.id.board);
        board.setTransformationMethod(new UppercaseEdittext());
        radioGroupStoreLoc = findViewById(R.id.radioGroupStoreLoc);
        radioStoreLoc1 = findViewById(R.id.radioStoreLoc1);
        radioStoreLoc2 = findViewById(R.id.radioStoreLoc2);
        radioStoreLoc3 = findViewById(R.id.radioStoreLoc3);
        radioStoreLoc4 = findViewById(R.id.radioStoreLoc4);
        radioStoreLoc5 = findViewById(R.id.radioStoreLoc5);
        radioGroupDescType = (MultiLineRadioGroup) findViewById(R.id.radioGroupDescType);
        goSubmit = findViewById(R.id.goSubmit);
        // Only goSubmit and changeMode get click listeners here. Scanning is wired separately
        // through MyScannerHelper.
        SubmitListener submitListener = new SubmitListener();
        goSubmit.setOnClickListener(submitListener);

        manifestLayout = findViewById(R.id.manifestLayout);
        boardScanLayout = findViewById(R.id.boardScanLayout);
        oldBoardLayout = findViewById(R.id.oldBoardLayout);
        newManifest = findViewById(R.id.newManifest);
        newBoard = findViewById(R.id.newBoard);
        changeMode = findViewById(R.id.changeMode);
        changeMode.setText(changeModeFalse);
        ModeListener modeListener = new ModeListener();
        changeMode.setOnClickListener(modeListener);
    }

    //从网络获取页面数据（API）
    private class PageData {
        /**
         * Holds the values merged from the three requests in setPageData. The manifest fields also
         * act as the baseline that SubmitListener compares against, so only changed values are
         * sent.
         */
        private String chute, loadArea, board, destType, storeLoc, seat,
                etd, destination, flightChute, cftp, flight, total,
                loadedCar;

        /**
         * fsdtd is the raw planned time used for the countdown. etd holds the same time
         * reformatted as dd-HH:mm for display.
         */
        private String fsdtd, flightDate;

        /**
         * destList drives both the destination radio rows and the popup menu entries.
         */
        private List<String> destList;
    }

    /**
     * Assigned inside the zip combiner, before the UI update runs. It stays null until the first
     * load succeeds, and while it is null SubmitListener sends every field as entered.
     */
    PageData pageData = null;

    //从网络获取页面数据
    private void setPageData(String flight, String date, String manifest) {
        // Three requests run in parallel on the io scheduler: the manifest by flight and code, the
        // departing flight by flight and date with flio set to D, and the flight's bag statistics.
        // zip waits for one result from each before combining them.
        Http_Reconfirm request_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        Http_BaseFunction request_bf = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        Map<String, String> param1 = new HashMap<>();
        param1.put("flight", flight);
        param1.put("manifestCode", manifest);
        Observable<List<ManifestViewModel>> Observable1 = request_reconfirm.GetManifest(param1).subscribeOn(Schedulers.io());

        Map<String, String> param2 = new HashMap<>();
        param2.put("flight", flight);
        // Both flight-level queries take the date reformatted as yyyy-MM-dd.
        param2.put("flightDate", StringHelper.getTimeString(date, "yyyy-MM-dd"));
        param2.put("flio", "D");
        Observable<List<FlightModel>> Observable2 = request_bf.GetFlight(param2).subscribeOn(Schedulers.io());

        Map<String, String> param3 = new HashMap<>();
        param3.put("flight", flight);
        param3.put("flightDate", StringHelper.getTimeString(date, "yyyy-MM-dd"));
        Observable<FlightDepartBagCountStatisticsModel> Observable3 = request_bf.GetDepartFlightBagCountStatistics(param3).subscribeOn(Schedulers.io());

        // If any of the three requests fails, RetryWithDelay decides whether the whole zip is
        // resubscribed, which repeats all three calls. Only a final failure reaches the error
        // consumer.
        Observable
                .zip(Observable1, Observable2, Observable3, new Function3<List<ManifestViewModel>, List<FlightModel>, FlightDepartBagCountStatisticsModel, PageData>() {
                    @Override
                    public PageData apply(List<ManifestViewModel> i1, List<FlightModel> i2, FlightDepartBagCountStatisticsModel i3) throws Exception {
                        pageData = new PageData();

                        // Only the first manifest row is used. An empty list leaves these fields
                        // null, so the form shows blanks and SubmitListener treats them as having
                        // no baseline.
                        if (i1.size() >= 1) {
                            pageData.chute = i1.get(0).getChute();
                            pageData.loadArea = i1.get(0).getLoadArea();
                            pageData.board = i1.get(0).getBoard();
                            pageData.destType = i1.get(0).getDestType();
                            pageData.storeLoc = i1.get(0).getStoreLoc();
                            pageData.seat = i1.get(0).getStand();
                        }

                        // The last entry of the flight list is used. For example, with two flight
                        // records the second one supplies the times, destination, chutes and cftp.
                        if (i2.size() >= 1) {
                            pageData.etd = StringHelper.getTimeString(i2.get(i2.size() - 1).getFlightPlanTime(),"dd-HH:mm");
                            pageData.fsdtd = i2.get(i2.size() - 1).getFlightPlanTime();
                            pageData.flightDate = i2.get(i2.size() - 1).getFlightDate();
                            pageData.destination = i2.get(i2.size() - 1).getDest();
                            pageData.flightChute = StringHelper.getStringArrByComma(i2.get(i2.size() - 1).getChute());
                            pageData.cftp = i2.get(i2.size() - 1).getCftp();
                        }

                        // The statistics response supplies the flight, and its bag count and
                        // reconfirm count are turned into text for the total and loadedCar views.
                        pageData.flight = i3.getFlight();
                        pageData.total = Integer.toString(i3.getBagCount());
                        pageData.loadedCar = Integer.toString(i3.getReconfirmCountWithAll());
                        pageData.destList = i3.getDestList();

                        return pageData;
                    }
                })
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageData>() {
                               @Override
                               public void accept(PageData data) throws Exception {
                                   chute.setText(data.chute == null ? "" : data.chute);
                                   loadArea.setText(data.loadArea == null ? "" : data.loadArea);
                                   board.setText(data.board == null ? "" : data.board);
                                   seat.setText(data.seat == null ? "" : data.seat);
                                   // Preloading the server destination here means that, if the
                                   // user leaves the selection untouched, SubmitListener finds it
                                   // equal to the baseline and sends null.
                                   selectedRadioDestType = data.destType;
                                   // Server storage values map onto the five fixed buttons, with
                                   // 混合 and mix both selecting the first. An unknown value leaves
                                   // the group unchecked, and an empty string is then submitted.
                                   if (data.storeLoc != null) {
                                       switch (data.storeLoc) {
                                           case "混合":
                                           case "mix":
                                               radioStoreLoc1.setChecked(true);
                                               break;
                                           case "Y":
                                               radioStoreLoc2.setChecked(true);
                                               break;
                                           case "C":
                                               radioStoreLoc3.setChecked(true);
                                               break;
                                           case "F":
                                               radioStoreLoc4.setChecked(true);
                                               break;
                                           case "VIP":
                                               radioStoreLoc5.setChecked(true);
                                               break;
                                       }
                                   }

                                   // 创建第一行的LinearLayout来容纳RadioButton
                                   LinearLayout linearLayoutParent = new LinearLayout(mcontext);
                                   // The first row always starts with a fixed 混合 button, so it
                                   // only has room for two destinations.
                                   LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                                           ViewGroup.LayoutParams.MATCH_PARENT,
                                           ViewGroup.LayoutParams.WRAP_CONTENT);
                                   linearLayoutParent.setLayoutParams(linearLayoutParams);
                                   linearLayoutParent.setOrientation(LinearLayout.HORIZONTAL);

                                   // 创建一个RadioButton并添加到创建的LinearLayout中
                                   RadioButton radioButton = new RadioButton(mcontext);
                                   radioButton.setId(View.generateViewId());
                                   // All buttons share one params object with width 0 and weight
                                   // 1, so each row splits its width by weight.
                                   RadioGroup.LayoutParams radioButtonParams = new RadioGroup.LayoutParams(
                                           0,
                                           ViewGroup.LayoutParams.WRAP_CONTENT,
                                           1.0f);
                                   radioButton.setText("混合");
                                   radioButton.setMinHeight(getResources().getDimensionPixelSize(R.dimen.dynamic_radio_min_height));
                                   radioButton.setTextSize(20);
                                   radioButton.setEnabled(true);
                                   linearLayoutParent.addView(radioButton, radioButtonParams);

                                   if ("混合".equals(data.destType)) {
                                       radioButton.setChecked(true);
                                   }

                                   // Rows are packed as follows. The first row holds 混合 plus
                                   // destinations 0 and 1. A new row starts at each k with k % 3
                                   // == 2 and holds k, k+1 and k+2. For example, with five
                                   // destinations the rows are [混合,0,1] and [2,3,4].
                                   LinearLayout l = linearLayoutParent;
                                   // 循环添加目的地，根据子项位置，每3个RadioButton需要生成新的LinearLayout容器
                                   for (int k = 0; k < data.destList.size(); k++) {
                                       if (k % 3 == 2) {
                                           l = new LinearLayout(mcontext);
                                           l.setLayoutParams(linearLayoutParams);
                                           l.setOrientation(LinearLayout.HORIZONTAL);
                                       }

                                       radioButton = new RadioButton(mcontext);
                                       radioButton.setId(View.generateViewId());  // 使用generateViewId()生成唯一id
                                       radioButton.setText(data.destList.get(k));
                                       radioButton.setMinHeight(getResources().getDimensionPixelSize(R.dimen.dynamic_radio_min_height));
                                       radioButton.setTextSize(20);
                                       radioButton.setEnabled(true);
                                       l.addView(radioButton, radioButtonParams);

                                       if (data.destType != null && data.destType.equals(data.destList.get(k))) {
                                           radioButton.setChecked(true);
                                       }

                                       // On the last destination the open row is padded with an
                                       // empty TextView so each row totals weight 3. A row ending
                                       // at k % 3 == 2 holds one button and gets padding of weight
                                       // 2. A row ending at k % 3 == 0 holds two buttons and gets
                                       // weight 1. At k % 3 == 1 the row is already full. For
                                       // example, four destinations end at k = 3, giving a row
                                       // [2,3] plus padding of weight 1.
                                       if (k == data.destList.size() - 1) {
                                           if (k % 3 == 2) {
                                               TextView textView = new TextView(mcontext);
                                               LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                                                       0,
                                                       ViewGroup.LayoutParams.WRAP_CONTENT,
                                                       2.0f);
                                               textView.setLayoutParams(textViewParams);
                                               l.addView(textView);
                                           } else if (k % 3 == 0) {
                                               TextView textView = new TextView(mcontext);
                                               LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                                                       0,
                                                       ViewGroup.LayoutParams.WRAP_CONTENT,
                                                       1.0f);
                                               textView.setLayoutParams(textViewParams);
                                               l.addView(textView);
                                           }
                                           // A row is attached only when it is full (k % 3 == 1)
                                           // or on the last item. With an empty destList the loop
                                           // never runs, so no row is attached, not even the one
                                           // holding 混合.
                                           radioGroupDescType.addView(l);
                                       } else {
                                           if (k % 3 == 1) {
                                               radioGroupDescType.addView(l);
                                           }
                                       }
                                   }

                                   // The listener is set after the initial setChecked calls, so
                                   // the preselection does not fire it. After that, each change
                                   // copies the checked label into selectedRadioDestType.
                                   radioGroupDescType.setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener() {
                                       @Override
                                       public void onCheckedChanged(MultiLineRadioGroup group, int checkedId) {
                                           selectRadioBtn();
                                       }
                                   });

                                   etd.setText(data.etd == null ? "" : data.etd);

                                   // Server values replace the intent's values here. The countdown
                                   // reads r_fsdtd on every tick, so it follows this change.
                                   r_fsdtd = data.fsdtd;
                                   r_flightDate = data.flightDate;
                                   diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(data.fsdtd, Calculation.getNowTime()).diff);
                                   diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(data.fsdtd, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));

                                   // Starts a timer only if onResume has not already started one
                                   // that is still live.
                                   if (disposable2 == null || disposable2.isDisposed()) {
                                       disposable2 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                               .subscribe(new Consumer<Long>() {
                                                   @Override
                                                   public void accept(Long aLong) throws Exception {
                                                       diff.setText(r_fsdtd == null ? "" : Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                                                       diff.setTextColor(r_fsdtd == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red)));
                                                   }
                                               });
                                       mCompositeDisposable.add(disposable2);
                                   }

                                   destination.setText(data.destination == null ? "" : data.destination);
                                   flightChute.setText(data.flightChute == null ? "" : data.flightChute);
                                   cftp.setText(data.cftp == null ? "" : data.cftp);
                                   LoadCarManifestDetail.this.flight.setText(data.flight == null ? "" : data.flight);
                                   total.setText(data.total == null ? "" : data.total);
                                   loadedCar.setText(data.loadedCar == null ? "" : data.loadedCar);

                                   // The joint button and its popup are shown only when there is
                                   // more than one destination. Menu item ids are the 1-based
                                   // position, and the order follows destList.
                                   if (data.destList.size() > 1) {
                                       menu.clear();
                                       for (int i = 0; i < data.destList.size(); i++) {
                                           menu.add(0, i + 1, i, data.destList.get(i));
                                       }
                                       if (joint.getVisibility() != View.VISIBLE)
                                           joint.setVisibility(View.VISIBLE);
                                   } else {
                                       if (joint.getVisibility() != View.GONE)
                                           joint.setVisibility(View.GONE);
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(Throwable throwable) throws Exception {
                                   // Errors are reported by kind. HTTP 500 and 503 get fixed
                                   // messages, 400 shows the remark parsed from the error body,
                                   // and other codes show the code and message. Non-HTTP errors
                                   // are matched first by message text, then by connection and
                                   // timeout exception types.
                                   Log.d("ajax", String.valueOf(throwable.getMessage()));
                                   if (throwable instanceof HttpException) {
                                       HttpException httpException = (HttpException) throwable;
                                       if (httpException.code() == 500) {
                                           Toast.makeText(LoadCarManifestDetail.this, "服务器出错", Toast.LENGTH_SHORT).show();
                                       } else if (httpException.code() == 503) {
                                           Toast.makeText(LoadCarManifestDetail.this, "服务器维护或过载，请稍候", Toast.LENGTH_SHORT).show();
                                       } else if (httpException.code() == 400) {
                                           ResponseBody body = httpException.response().errorBody();
                                           HttpResultObjWords bean = (HttpResultObjWords) JSONTOBean.getInstance().JSONTOBean(body, HttpResultObjWords.class);
                                           Gson gson = new Gson();
                                           String s = gson.toJson(bean, HttpResultObjWords.class);
                                           // The parsed bean is serialised again. An empty JSON
                                           // object means nothing was read from the body, so a
                                           // generic message is shown instead of the remark.
                                           if (s.equals("{}")) {
                                               Toast.makeText(LoadCarManifestDetail.this, "客户端解析为空", Toast.LENGTH_SHORT).show();
                                           } else {
                                               Toast.makeText(LoadCarManifestDetail.this, bean.getRemark(), Toast.LENGTH_SHORT).show();
                                           }
                                       } else {
                                           Toast.makeText(mcontext, httpException.code() + "||" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                                       }
                                   } else if ("同步操作失败，请重试".equals(throwable.getMessage())) {
                                       Toast.makeText(LoadCarManifestDetail.this, "同步操作失败，请重试", Toast.LENGTH_SHORT).show();
                                   } else if (throwable instanceof ConnectException) {
                                       Toast.makeText(mcontext, "网络不可用", Toast.LENGTH_SHORT).show();
                                   } else if (throwable instanceof SocketTimeoutException) {
                                       Toast.makeText(mcontext, "服务器响应超时", Toast.LENGTH_SHORT).show();
                                   } else {
                                       Toast.makeText(LoadCarManifestDetail.this, "非HTTP及连接问题，请排查！", Toast.LENGTH_SHORT).show();
                                   }
                               }
                           }
                );
    }

    /**
     * A public method taking a View, the form that layout onClick attributes call. It opens the
     * destination popup that setPageData fills.
     */
    public void popupJointJourney(View v) {
        popupMenu.show();
    }

    /**
     * Hides the soft keyboard only when some view holds focus, because the window token is taken
     * from that view.
     */
    private void hideKeyboard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Admits one scan at a time. It is set in scanAnalysis and cleared when handling of that scan
     * ends, including from the network callbacks of addManifest and editManifest.
     */
    private boolean handlingScan = false;

    /**
     * Changed only by showSubmitMode. It decides whether a scanned board fills the board field or
     * starts a manifest copy.
     */
    private boolean scanBXtoOld = true;//true=不复制舱单  false=复制舱单

    /**
     * First step of the copy. It asks the server to add a manifest for the current flight and
     * r_fsdtd, with 1 as the third argument. The first returned code becomes the new manifest,
     * which is passed to editManifest together with the scanned board.
     */
    private void addManifest(final String _board) {
        Http_Reconfirm request = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        request.AddManifest(new AddManifestModel(r_flight, r_fsdtd, 1))
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<String[]>() {
                    @Override
                    public void onNext(String[] strings) {
                        // An empty response ends the copy without an edit, reopens the scan gate
                        // and hides the overlay.
                        if (strings.length > 0) {
                            newManifest.setText(strings[0]);
                            // From here on r_manifestCode names the new manifest, so a later
                            // submit and the result returned to LoadCarPickManifest both use it.
                            r_manifestCode = strings[0];

                            // Pauses one second before the edit request. Because of observeOn,
                            // this sleep runs on the main thread.
                            SystemClock.sleep(1000);
                            editManifest(strings[0], _board);
                        } else {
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
     * Second step of the copy. It writes the current form values and the scanned board into the
     * new manifest. Unlike SubmitListener, it sends every field as entered, without comparing
     * against pageData.
     */
    private void editManifest(final String manifestCode, final String _board) {
        int radioID = radioGroupStoreLoc.getCheckedRadioButtonId();
        String selectedStoreLoc = "";
        // Sends the checked button's own label. With no button checked the id matches no case, and
        // the empty string is sent.
        switch (radioID) {
            case R.id.radioStoreLoc1:
                RadioButton rb1 = findViewById(R.id.radioStoreLoc1);
                selectedStoreLoc = rb1.getText().toString();
                break;
            case R.id.radioStoreLoc2:
                RadioButton rb2 = findViewById(R.id.radioStoreLoc2);
                selectedStoreLoc = rb2.getText().toString();
                break;
            case R.id.radioStoreLoc3:
                RadioButton rb3 = findViewById(R.id.radioStoreLoc3);
                selectedStoreLoc = rb3.getText().toString();
                break;
            case R.id.radioStoreLoc4:
                RadioButton rb4 = findViewById(R.id.radioStoreLoc4);
                selectedStoreLoc = rb4.getText().toString();
                break;
            case R.id.radioStoreLoc5:
                RadioButton rb5 = findViewById(R.id.radioStoreLoc5);
                selectedStoreLoc = rb5.getText().toString();
                break;
        }

        // Sent with the new manifest code and the scanned board. loadArea goes as typed, chute in
        // upper case, and the destination is the current selectedRadioDestType.
        Http_Reconfirm request = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        request.EditManifest(new EditManifestModel(manifestCode, _board, loadArea.getText().toString(), chute.getText().toString().toUpperCase(), selectedStoreLoc, selectedRadioDestType, null))
                .retryWhen(new RetryWithDelay())
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Toast.makeText(LoadCarManifestDetail.this, "成功复制舱单！", Toast.LENGTH_LONG).show();
                    }

                    // On failure the scanned board is placed in the edit field and the screen
                    // returns to edit mode, so the board can still be submitted there. Rx never
                    // calls onComplete after onError, so it is called here by hand to reopen the
                    // gate.
                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        board.setText(_board);
                        showSubmitMode(true);
                        onComplete();
                    }

                    // Runs after onNext on success and from onError on failure, so both paths end
                    // the scan handling and hide the overlay.
                    @Override
                    public void onComplete() {
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    //    ----------界面显示逻辑相关----------
    private String selectedRadioDestType = "";//存储选中的航班目的地

    /**
     * Reads the label of the checked destination button. The fixed 混合 button is treated like any
     * destination.
     */
    private void selectRadioBtn() {
        RadioButton rb = findViewById(radioGroupDescType.getCheckedRadioButtonId());
        selectedRadioDestType = rb.getText().toString();
    }

    /**
     * true selects edit mode, where scanned boards fill the board field and goSubmit submits.
     * false selects copy mode, which clears the display of the previous copy, disables goSubmit
     * and lets each board scan create and fill a new manifest.
     */
    private void showSubmitMode(boolean b) {
        if (b) {
//            扫描录入板箱模式
            scanBXtoOld = true;

            if (oldBoardLayout.getVisibility() != View.VISIBLE)
                oldBoardLayout.setVisibility(View.VISIBLE);
            if (manifestLayout.getVisibility() != View.GONE)
                manifestLayout.setVisibility(View.GONE);
            if (boardScanLayout.getVisibility() != View.GONE)
                boardScanLayout.setVisibility(View.GONE);

            goSubmit.setText(goSubmitTrue);
            goSubmit.setEnabled(true);
            changeMode.setText(changeModeFalse);
        } else {
//            扫描复制板箱模式
            scanBXtoOld = false;

            if (manifestLayout.getVisibility() != View.VISIBLE)
                manifestLayout.setVisibility(View.VISIBLE);
            if (boardScanLayout.getVisibility() != View.VISIBLE)
                boardScanLayout.setVisibility(View.VISIBLE);
            if (oldBoardLayout.getVisibility() != View.GONE)
                oldBoardLayout.setVisibility(View.GONE);

            newManifest.setText("");
            newBoard.setText("");

            goSubmit.setText(goSubmitFalse);
            goSubmit.setEnabled(false);
            changeMode.setText(changeModeTrue);
        }
    }

    /**
     * The submit chain resolves the board text, builds an edit request holding only changed
     * fields, sends it, and leaves the screen on success. The button spinner stays until
     * onComplete, which onError also calls.
     */
    private class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            if (v != null) {
                MyProgressBar.getInstance().showProgressBar(v, true);
            }

            String selectedStoreLoc = "";
            switch (radioGroupStoreLoc.getCheckedRadioButtonId()) {
                case R.id.radioStoreLoc1:
                    RadioButton rb1 = findViewById(R.id.radioStoreLoc1);
                    selectedStoreLoc = rb1.getText().toString();
                    break;
                case R.id.radioStoreLoc2:
                    RadioButton rb2 = findViewById(R.id.radioStoreLoc2);
                    selectedStoreLoc = rb2.getText().toString();
                    break;
                case R.id.radioStoreLoc3:
                    RadioButton rb3 = findViewById(R.id.radioStoreLoc3);
                    selectedStoreLoc = rb3.getText().toString();
                    break;
                case R.id.radioStoreLoc4:
                    RadioButton rb4 = findViewById(R.id.radioStoreLoc4);
                    selectedStoreLoc = rb4.getText().toString();
                    break;
                case R.id.radioStoreLoc5:
                    RadioButton rb5 = findViewById(R.id.radioStoreLoc5);
                    selectedStoreLoc = rb5.getText().toString();
                    break;
            }
            Http_Reconfirm request = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
            Http_BaseFunction request_bf = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);

            final String finalSelectedStoreLoc = selectedStoreLoc;
            // The board text is upper-cased, and the lookup and edit request both run on the io
            // scheduler.
            Observable.just(board.getText().toString().toUpperCase())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<String, ObservableSource<List<BoardMsgModel>>>() {
                        @Override
                        public ObservableSource<List<BoardMsgModel>> apply(String s) throws Throwable {
                            // If the scan parser recognises the text as BX or AKE, the text is
                            // used as typed. Anything else is looked up with GetBoardMsg, and its
                            // first result supplies the QR code to store.
                            ScanResult r = ScanAnalysis.analyseScan(s);
                            if (r.getCode()) {
                                switch (r.getScanDetail().getType()) {
                                    case "BX":
                                    case "AKE":
                                        return Observable.just(new ArrayList<>());
                                }
                            }
                            return request_bf.GetBoardMsg(null, s);
                        }
                    })
                    .flatMap(new Function<List<BoardMsgModel>, ObservableSource<ResponseBody>>() {
                        @Override
                        public ObservableSource<ResponseBody> apply(List<BoardMsgModel> list) throws Throwable {
                            EditManifestModel p;
                            // Every field follows the same rule against the loaded baseline. With
                            // no baseline the current value is sent, a value equal to the baseline
                            // is sent as null, and a different value is sent as is. For example,
                            // loadArea loaded as A1 and left as A1 gives null, while A2 gives A2.
                            // board and chute are compared in upper case, so a lower-case baseline
                            // always counts as changed. The two branches differ only in the board
                            // source: the typed text when the list is empty, otherwise the first
                            // result's QR code.
                            if (list.size() <= 0)
                                p = new EditManifestModel(
                                        r_manifestCode,
                                        (pageData == null || pageData.board == null)
                                                ? board.getText().toString().toUpperCase()
                                                : (board.getText().toString().toUpperCase().equals(pageData.board) ? null : board.getText().toString().toUpperCase()),
                                        (pageData == null || pageData.loadArea == null)
                                                ? loadArea.getText().toString()
                                                : (loadArea.getText().toString().equals(pageData.loadArea) ? null : loadArea.getText().toString()),
                                        (pageData == null || pageData.chute == null)
                                                ? chute.getText().toString().toUpperCase()
                                                : (chute.getText().toString().toUpperCase().equals(pageData.chute) ? null : chute.getText().toString().toUpperCase()),
                                        (pageData == null || pageData.storeLoc == null)
                                                ? finalSelectedStoreLoc
                                                : (finalSelectedStoreLoc.equals(pageData.storeLoc) ? null : finalSelectedStoreLoc),
                                        (pageData == null || pageData.destType == null)
                                                ? selectedRadioDestType
                                                : (selectedRadioDestType.equals(pageData.destType) ? null : selectedRadioDestType)
                                        , null
                                );
                            else
                                p = new EditManifestModel(
                                        r_manifestCode,
                                        (pageData == null || pageData.board == null)
                                                ? list.get(0).getQrCode()
                                                : (list.get(0).getQrCode().equals(pageData.board) ? null : list.get(0).getQrCode()),
                                        (pageData == null || pageData.loadArea == null)
                                                ? loadArea.getText().toString()
                                                : (loadArea.getText().toString().equals(pageData.loadArea) ? null : loadArea.getText().toString()),
                                        (pageData == null || pageData.chute == null)
                                                ? chute.getText().toString().toUpperCase()
                                                : (chute.getText().toString().toUpperCase().equals(pageData.chute) ? null : chute.getText().toString().toUpperCase()),
                                        (pageData == null || pageData.storeLoc == null)
                                                ? finalSelectedStoreLoc
                                                : (finalSelectedStoreLoc.equals(pageData.storeLoc) ? null : finalSelectedStoreLoc),
                                        (pageData == null || pageData.destType == null)
                                                ? selectedRadioDestType
                                                : (selectedRadioDestType.equals(pageData.destType) ? null : selectedRadioDestType)
                                        , null
                                );
                            Log.i("zxc", "edit param: " + p.toString());
                            return request.EditManifest(p);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Toast.makeText(LoadCarManifestDetail.this, "已更新舱单详情！", Toast.LENGTH_LONG).show();
                            // When launched from LoadManifest the screen simply closes. Otherwise
                            // it returns result code 1 with the manifest code, which after a copy
                            // is the code of the new manifest.
                            if (jumpFromLoadManifest) {
                                finish();
                            } else {
                                Intent resultIntent = new Intent(LoadCarManifestDetail.this, LoadCarPickManifest.class);
                                resultIntent.putExtra("manifest", r_manifestCode);
                                setResult(1, resultIntent);
                                finish();
                            }
                        }

                        // Rx does not follow onError with onComplete, so onComplete is called here
                        // to remove the button spinner.
                        @Override
                        public void onError(Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);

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
     * Uses the changeMode label as state. The changeModeTrue label means copy mode is active, so a
     * click returns to edit mode. Any other label switches to copy mode.
     */
    private class ModeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (changeMode.getText().toString().equals(changeModeTrue)) {
                showSubmitMode(true);
            } else {
                showSubmitMode(false);
            }
        }
    }
}
