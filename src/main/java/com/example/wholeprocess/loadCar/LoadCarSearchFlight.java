/*
 * Runs a search screen for departing flights and then opens LoadCarPickManifest with the flight or
 * manifest that was found. There are two ways in: typed flight and chute criteria, sent by the
 * search button, or a code from the scanner helper, which scanAnalysis sorts by type into a chute
 * fill, a board lookup, a baggage lookup or a manifest lookup. Each lookup is an RxJava Retrofit
 * request that is retried with delay, runs on the IO scheduler and is handled on the main thread.
 * The handlingScan flag and the two progress bars are shared by every path: a scan sets them, and
 * each request's terminal callback clears them. The visible month-day plus the separately kept
 * year make up the flight date sent to the server.
 */
package com.example.wholeprocess.loadCar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestViewModel;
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
import com.example.wholeprocess.widget.UppercaseEdittext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Activity with the search form, the result list and the scanner hookup; every network result that
 * identifies a target starts LoadCarPickManifest with a "detail" list and a "flag" extra.
 */
public class LoadCarSearchFlight extends AppCompatActivity {

    /**
     * Backs the result list and is passed directly to the SimpleAdapter, so clearing or refilling
     * it changes what an existing adapter shows once notifyDataSetChanged is called.
     */
    private List<Map<String, String>> flightLists = new ArrayList<>();
    /**
     * Stays null until the first search that returns at least one flight, and is replaced with a
     * new adapter each time results arrive.
     */
    private SimpleAdapter flightAdapter = null;
    private Button cScan = null;
    private Button cEnable = null;
    private Context mcontext;
    private Button flightTime;
    private TimePickerView flightTimePicker;
    private EditText searchFlight;
    private EditText searchPort;
    private ListView sim_list;
    /**
     * Busy flag for scans: set true when a scan is accepted and set back to false only by the
     * callbacks that end the request that scan started, so a second scan during a lookup just
     * triggers the "handling" helper.
     */
    private boolean handlingScan = false;
    private MyScannerHelper myScannerHelper;
    /**
     * Year of the selected flight date, kept apart because the date button shows only MM-dd; it is
     * joined in front of the button text when the flightDate query value is built.
     */
    private String hiddenYear=Integer.toString(Calendar.getInstance().get(Calendar.YEAR));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_car_search_flight);
        mcontext = this;
        //region 管理和scanner有关的View
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        //管理progress bar
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        //新建scanner helper
        myScannerHelper = new MyScannerHelper(LoadCarSearchFlight.this, getWindow()) {
            @Override
            public void scanAnalysis(String scanResult, String scanSource) {
                // A scan that arrives while an earlier one is still being resolved is rejected
                // here, with no parsing and no network call.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true, scanResult);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    // Set before any request starts, so a scan that arrives mid-request is caught
                    // by the check above; each branch below must lead to code that resets it, or
                    // scanning stays blocked.
                    handlingScan = true;
                    // The source string picks the parser: "scan" and "analysed" both go through
                    // analyseScan, "uhf" through analyseUHF, and any other source yields a failed
                    // ScanResult(false), which the code check below turns into the invalid-content
                    // toast.
                    ScanResult analyseResult;
                    //对收到的不同内容进行解析
                    if (scanSource.equals("scan"))
                    {
                        analyseResult = ScanAnalysis.analyseScan(scanResult);
                    } else if (scanSource.equals("uhf"))
                    {
                        analyseResult = ScanAnalysis.analyseUHF(scanResult);
                    } else if (scanSource.equals("analysed"))
                    {
                        analyseResult=ScanAnalysis.analyseScan(scanResult);
                    }
                    else {
                        analyseResult = new ScanResult(false);
                    }
                    //检查结果是否可用
                    if (analyseResult.getCode()) {
                        //判断码类别（根据类别）
                        switch (analyseResult.getScanDetail().getType()) {
                            // AKE and BX codes are both treated as board/container codes and
                            // resolved to a manifest on the server; the progress bar and busy flag
                            // are cleared by that request's callbacks.
                            case "AKE":
                            case "BX":
                                //通过板箱码搜索板箱对应的舱单
                                getManifestByBoard(analyseResult.getScanDetail().getResult());
                                break;
                            case "CK":
                                //赋予机位信息
                                searchPort.setText(analyseResult.getScanDetail().getResult());
                                // A chute scan replaces both criteria, with the chute filled and
                                // the flight cleared, then searches right away; passing a null
                                // view tells setFlightListData to close the worded progress bar
                                // instead of the button-bound one.
                                searchFlight.setText("");
                                setFlightListData(null);
                                break;
                            case "XL":
                            case "TP":
                                //通过行李条码搜索行李对应的舱单
                                searchManifestByBagcode(analyseResult.getScanDetail().getResult());
                                break;
                            case "CD":
                                //通过舱单条码跳转到对应的舱单
                                searchManifest(analyseResult.getScanDetail().getResult());
                                break;
                        }
                    } else {
                        // Invalid scans start no request, so the busy flag and the worded progress
                        // bar shown above must be reset here directly.
                        Toast.makeText(LoadCarSearchFlight.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                }
            }

            @Override
            public void actionBarBack() {
                LoadCarSearchFlight.this.finish();
            }
        };
        // Sets the scan button label and binds the two scanner buttons and the action bar titled
        // "选航班" to the helper; actionBarBack above closes this screen.
        myScannerHelper.initButtonText("扫描识别", null);
        myScannerHelper.initView(cScan,
                cEnable,
                getSupportActionBar(), "选航班");
        MyProgressBar.getInstance().init(this,findViewById(android.R.id.content));
        //endregion
        initThisView();
        initTimePicker();
        initInput();
        //设置键盘状态监听
        KeyboardStateObserver.getKeyboardStateObserver(LoadCarSearchFlight.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // The helper's keyboardShowUp field tracks the soft keyboard so the helper
                        // can tell typing apart from scanner input.
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // The flag is cleared only 500 ms after the keyboard hides, so for that
                        // interval the helper still sees the keyboard as up.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });
    }
    @Override
    protected void onResume() {
        // The helper is registered on each resume and released in onPause, so it is active only
        // while this screen is in the foreground.
        super.onResume();
        //添加到onResume中，自动识别扫描枪，将手机扫描枪键盘事件拦截
        myScannerHelper.addToOnResume();
    }
    @Override
    protected void onPause() {
        //添加到onPause中，自动识别扫描枪，将手机扫描枪键盘事件拦截
        myScannerHelper.addToOnPause();
        // The helper is released before super.onPause runs.
        super.onPause();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //添加到dispatchKeyEvent中，自动识别扫描枪，将手机扫描枪键盘事件拦截
        myScannerHelper.addToDispatchKeyEvent(event);
        // Every key event passes through the helper first, then normal dispatch continues, so
        // focused EditTexts still get their input.
        return super.dispatchKeyEvent(event);
    }

    private void initThisView() {
        TimeListener timeL = new TimeListener();
        //region flightTime展示日期选择和按钮drawableright
        flightTime = findViewById(R.id.flightTime);
        // setCompoundDrawables draws using the drawable's own bounds, so the 50x50 bounds set
        // below are what make the picker arrow show on the right of the button.
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        //代码设定Drawable的大小
        drawable.setBounds(0, 0, 50, 50);
        //设置按钮drawableRight
        flightTime.setCompoundDrawables(null, null, drawable, null);
        // Tag 1 marks this button for TimeListener, which opens the date picker only for views
        // tagged 1.
        flightTime.setTag(1);
        flightTime.setOnClickListener(timeL);
        //endregion
        //region 设定查询航班和机位的编辑框，设定大写EditText
        searchFlight = findViewById(R.id.searchFlight);
        // Both criteria fields show their text in upper case; the text sent to the server is also
        // upper-cased in setFlightListData, so the request matches what the user sees.
        searchFlight.setTransformationMethod(new UppercaseEdittext());
        searchPort = findViewById(R.id.searchPort);
        searchPort.setTransformationMethod(new UppercaseEdittext());
        //endregion
        //list view
        sim_list = findViewById(R.id.sim_list);
    }

    private void initTimePicker() {
        //设定航班日期的选择器
        flightTimePicker = new TimePickerBuilder(LoadCarSearchFlight.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The button shows only month and day, so the picked date's year is saved into
                // hiddenYear here; without it a date in another year would be sent with the wrong
                // year.
                flightTime.setText(getTime(date));
                SimpleDateFormat yearFormat=new SimpleDateFormat("yyyy");
                hiddenYear=yearFormat.format(date);
            }
        }).setTitleText("航班日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2f)
                .isCyclic(true)
                .build();
    }

    private void initInput() {
        //设定航班日期默认为当前日期
        flightTime.setText(Calculation.getNowTimeFormat("MM-dd"));
        // Resets both halves of the date together, today's MM-dd on the button and the current
        // year in hiddenYear, so they always describe the same day.
        hiddenYear= Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    }

    private void hideKeyboard() {
        //隐藏虚拟键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hand to the input method manager, so
        // nothing is hidden.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void goSearchFlight(View view) {
        hideKeyboard();
        // Button handler: the search runs only if at least one of flight or chute is filled; the
        // clicked view is passed on so the progress bar is tied to it.
        if (!checkEdittext()) return;
        setFlightListData(view);
    }

    private boolean checkEdittext() {
        //检查机位和航班输入情况
        hideKeyboard();
        // Empty means zero characters; only the other path, setFlightListData, trims, so a field
        // holding only spaces passes this check but is sent as an empty value.
        if (searchFlight.length() == 0 && searchPort.length() == 0) {
            Toast.makeText(LoadCarSearchFlight.this, "请至少输入一个条件", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void setFlightListData(View view) {
        // A non-null view means the search button started the search; a null view means a chute
        // scan did, and the worded progress bar from scanAnalysis is already showing.
        if (view != null) {
            //只有点击搜索按钮时使用
            MyProgressBar.getInstance().showProgressBar(view, true);
        }
        Http_BaseFunction api_base = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Map<String, String> input = new HashMap<>();
        // Only filled criteria are sent: flight and chute are trimmed and upper-cased, and an
        // empty field is left out of the query, not sent blank.
        if (searchFlight.length() > 0) {
            input.put("flight", searchFlight.getText().toString().trim().toUpperCase());
        }
        if (searchPort.length() > 0) {
            input.put("chute", searchPort.getText().toString().trim().toUpperCase());
        }
        // flio is always "D", the same value the baggage lookup sends, so this screen only
        // searches with that direction.
        input.put("flio", "D");
        // Builds yyyy-MM-dd from the saved year and the MM-dd button text; for example, year Y
        // with "03-07" on the button is sent as "Y-03-07".
        input.put("flightDate", hiddenYear +"-"+flightTime.getText().toString());
        api_base.GetFlight(input)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<FlightModel>>() {
                    @Override
                    public void onNext(@NonNull List<FlightModel> flightModels) {
                        // Records whether rows were showing before the list is cleared, so an
                        // empty result can still refresh the old adapter and remove the stale
                        // rows.
                        boolean listFilled=false;
                        if(flightLists.size()>0){
                            listFilled=true;
                        }
                        // The list is cleared in place, never replaced, because an existing
                        // adapter holds this same list object.
                        flightLists.clear();
                        // Each flight becomes one row map: flight, etd, seat and port are bound to
                        // the row layout, while fsdtd and flightDate are carried only for the
                        // click handler.
                        if (flightModels.size() > 0) {
                            for (int i = 0; i < flightModels.size(); i++) {
                                Map<String, String> map = new HashMap<>();
                                //以下值为可见值
                                map.put("flight", flightModels.get(i).getFlight());
                                //以下值为隐藏值
                                map.put("fsdtd", flightModels.get(i).getFlightPlanTime());
                                // The short etd text is the plan time reformatted to HH:mm by
                                // StringHelper; fsdtd keeps the raw plan time for the next screen.
                                map.put("flightDate",flightModels.get(i).getFlightDate());
                                //短时间
                                map.put("etd", StringHelper.getTimeString(flightModels.get(i).getFlightPlanTime(), "HH:mm"));
                                // A null or zero-length stand array gives a null seat; otherwise
                                // the seat is the array's last element, taken by
                                // StringHelper.getStringArrLast.
                                if (flightModels.get(i).getStand() != null && flightModels.get(i).getStand().length > 0) {
                                    map.put("seat", StringHelper.getStringArrLast(flightModels.get(i).getStand()));
                                } else {
                                    map.put("seat", null);
                                }
                                // The port column is built from the chute array by
                                // StringHelper.getNumberInStringArr, and a null or empty array
                                // gives a null port.
                                if (flightModels.get(i).getChute() != null && flightModels.get(i).getChute().length > 0) {
                                    map.put("port", StringHelper.getNumberInStringArr(flightModels.get(i).getChute()));
                                } else {
                                    map.put("port", null);
                                }
                                flightLists.add(map);
                            }
                            // A new adapter is built for each non-empty result; the arrays map the
                            // four keys, in order, to the four row view ids.
                            flightAdapter = new SimpleAdapter(LoadCarSearchFlight.this,
                                    flightLists,
                                    R.layout.listview_load_car_search_flight_list,
                                    new String[]{"flight", "etd", "seat", "port"},
                                    new int[]{R.id.flight, R.id.etd, R.id.seat, R.id.port});
                            sim_list.setAdapter(flightAdapter);
                            //设定点击事件将航班信息传给LoadCarPickManifest并跳转
                            sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The clicked row's map comes back from the adapter, so it
                                    // holds the fsdtd and flightDate values stored when the rows
                                    // were built.
                                    Map<String, String> tempDetail = (Map<String, String>) (parent).getItemAtPosition(position);
                                    List<Map<String, String>> flightDetail = new ArrayList<>();
                                    Map<String, String> flightDetailMap = new HashMap<>();
                                    // Navigation needs both a plan time and a flight date; a row
                                    // missing either one shows the no-plan-time toast and stays on
                                    // this screen.
                                    if (tempDetail.get("fsdtd") != null && tempDetail.get("flightDate") != null) {
                                        flightDetailMap.put("flight", tempDetail.get("flight"));
                                        flightDetailMap.put("fsdtd", tempDetail.get("fsdtd"));
                                        flightDetailMap.put("flightDate",tempDetail.get("flightDate"));
                                        flightDetail.add(flightDetailMap);
                                        Intent toPickManifest = new Intent(LoadCarSearchFlight.this, LoadCarPickManifest.class);
                                        Bundle mapBundle = new Bundle();
                                        mapBundle.putSerializable("detail", (Serializable) flightDetail);
                                        toPickManifest.putExtras(mapBundle);
                                        // Flag "stop" marks entry by flight only, with no
                                        // "manifest" key in the detail map; the scan lookups
                                        // instead send "jump" along with a manifest code.
                                        toPickManifest.putExtra("flag", "stop");
                                        startActivity(toPickManifest);
                                    } else {
                                        Toast.makeText(LoadCarSearchFlight.this, "该航班没有计划时间！", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(LoadCarSearchFlight.this, "没有相符的航班", Toast.LENGTH_LONG).show();
                            // When there are no results, the adapter is refreshed only if rows
                            // were showing before; otherwise flightAdapter may still be null and
                            // nothing needs redrawing.
                            if (listFilled) {
                                flightAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // RxJava does not call onComplete after onError, so it is called here to
                        // run the same cleanup of the busy flag and progress bar.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Each end of a flight search clears the busy flag, even when the search
                        // came from the button, and closes whichever progress bar the start path
                        // opened.
                        handlingScan = false;
                        if (view != null) {
                            MyProgressBar.getInstance().showProgressBar(view, false);
                        } else {
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        }
                    }
                });
    }

    public void clearEdittext(View view) {
        searchFlight.setText("");
        searchPort.setText("");
        // Clears both criteria and resets the date and year to today; the result list is left as
        // it is.
        initInput();
    }

    /**
     * Resolves a board/container code to its manifest; any non-empty answer opens the first
     * manifest, and extra entries are ignored.
     */
    private void getManifestByBoard(final String boardCode) {
        Http_Reconfirm api_reconfirm = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        Map<String, String> input = new HashMap<>();
        input.put("board", boardCode);
        api_reconfirm.GetManifest(input)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ManifestViewModel>>() {
                    @Override
                    public void onNext(@NonNull List<ManifestViewModel> manifestViewModels) {
                        // The detail map holds the manifest code plus flight, fsdtd and flightDate
                        // from that first entry, the same keys the other jump paths send.
                        if (manifestViewModels.size() > 0) {
                            List<Map<String, String>> manifestDetail = new ArrayList<>();
                            Map<String, String> manifestDetailMap = new HashMap<>();
                            manifestDetailMap.put("manifest", manifestViewModels.get(0).getManifestCode());
                            manifestDetailMap.put("flight", manifestViewModels.get(0).getFlt());
                            manifestDetailMap.put("fsdtd", manifestViewModels.get(0).getFsdtd());
                            manifestDetailMap.put("flightDate", manifestViewModels.get(0).getFlightDate());
                            manifestDetail.add(manifestDetailMap);
                            Intent toPickManifest = new Intent(LoadCarSearchFlight.this, LoadCarPickManifest.class);
                            Bundle mapBundle = new Bundle();
                            mapBundle.putSerializable("detail", (Serializable) manifestDetail);
                            toPickManifest.putExtras(mapBundle);
                            // "jump" tells LoadCarPickManifest that a specific manifest was
                            // identified, not just a flight.
                            toPickManifest.putExtra("flag", "jump");
                            startActivity(toPickManifest);
                        } else {
                            Toast.makeText(LoadCarSearchFlight.this, "该板箱码无舱单！", Toast.LENGTH_LONG).show();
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
     * Uses the same GetManifest endpoint as the board lookup but queries by manifestCode, and only
     * an exact single match opens the next screen.
     */
    private void searchManifest(String manifestCode) {
        Http_Reconfirm api_manifest = new MyRetrofitUtils().GetRetrofitReconfirm().create(Http_Reconfirm.class);
        Map<String, String> input = new HashMap<>();
        input.put("manifestCode", manifestCode);
        api_manifest.GetManifest(input)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<ManifestViewModel>>() {
                    @Override
                    public void onNext(@NonNull List<ManifestViewModel> manifestViewModels) {
                        // Exactly one result opens the manifest; two or more are reported as
                        // duplicates for manual search, and zero gets the no-match toast.
                        if (manifestViewModels.size() == 1) {
                            List<Map<String, String>> manifestDetail = new ArrayList<>();
                            Map<String, String> manifestDetailMap = new HashMap<>();
                            manifestDetailMap.put("manifest", manifestViewModels.get(0).getManifestCode());
                            manifestDetailMap.put("flight", manifestViewModels.get(0).getFlt());
                            manifestDetailMap.put("fsdtd", manifestViewModels.get(0).getFsdtd());
                            manifestDetailMap.put("flightDate",manifestViewModels.get(0).getFlightDate());
                            manifestDetail.add(manifestDetailMap);
                            Intent toPickManifest = new Intent(LoadCarSearchFlight.this, LoadCarPickManifest.class);
                            Bundle mapBundle = new Bundle();
                            mapBundle.putSerializable("detail", (Serializable) manifestDetail);
                            toPickManifest.putExtras(mapBundle);
                            toPickManifest.putExtra("flag", "jump");
                            startActivity(toPickManifest);
                        } else if (manifestViewModels.size() > 0) {
                            Toast.makeText(LoadCarSearchFlight.this, "舱单存在重复，请手动搜索", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(LoadCarSearchFlight.this, "没有相符的舱单", Toast.LENGTH_LONG).show();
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

    private void searchManifestByBagcode(String bagcode) {
        //region 新建api实例
        final Http_BaseFunction api_base = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        // Looks up the latest record for a baggage tag, limited to departure flio "D" and a time
        // window.
        Map<String, String> input = new HashMap<>();
        input.put("code", bagcode);
        input.put("flio", "D");
        // The start and end of the search window both come from
        // Calculation.calPeriodNowBefore2After1, worked out from the current time when the scan is
        // handled.
        Calculation.TwoTimeModel timeLines = Calculation.calPeriodNowBefore2After1();
        input.put("startTime", timeLines.start);
        input.put("endTime", timeLines.end);
        //endregion
        //region use retrofit RxJava get response
        api_base.GetClosestBagBaseMsg(input)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(@NonNull Response<BagBaseQueryModel> flightModels) {
                        // Only HTTP 200 reads the body; 204 means no message exists for the bag,
                        // and any other code is shown to the user with its number.
                        if (flightModels.code() == 200) {
                            BagBaseQueryModel bagBaseResult = flightModels.body();
                            // A null or empty manifest code means the bag is not tied to a board,
                            // and the scan ends here with the flag and progress bar cleared.
                            if (bagBaseResult.getManifestCode() != null && !bagBaseResult.getManifestCode().equals("")) {
                                // The code must be longer than 8 characters so that substring(2,
                                // 8) can be taken; for a 10-character code that is the six
                                // characters at index 2 through 7, compared with the bag's flight.
                                if (bagBaseResult.getManifestCode().length() > 8) {
                                    //判断舱单码中的航班号是否与行李所在航班一致
                                    if (bagBaseResult.getManifestCode().substring(2, 8).equals(bagBaseResult.getFlight())) {
                                        List<Map<String, String>> manifestDetail = new ArrayList<>();
                                        Map<String, String> manifestDetailMap = new HashMap<>();
                                        manifestDetailMap.put("manifest", bagBaseResult.getManifestCode());
                                        manifestDetailMap.put("flight", bagBaseResult.getFlight());
                                        manifestDetailMap.put("fsdtd", bagBaseResult.getFsdtd());
                                        manifestDetailMap.put("flightDate",bagBaseResult.getFlightDate());
                                        manifestDetail.add(manifestDetailMap);
                                        Intent toPickManifest = new Intent(LoadCarSearchFlight.this, LoadCarPickManifest.class);
                                        Bundle mapBundle = new Bundle();
                                        mapBundle.putSerializable("detail", (Serializable) manifestDetail);
                                        toPickManifest.putExtras(mapBundle);
                                        toPickManifest.putExtra("flag", "jump");
                                        startActivity(toPickManifest);
                                        // This path starts no further request, so the busy flag
                                        // and progress bar must be cleared right here; the outer
                                        // onComplete does nothing.
                                        handlingScan = false;
                                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                    } else {
                                        // The manifest points to a different flight than the bag
                                        // record, so that flight, the six characters taken from
                                        // the code, is looked up and its details are used instead.
                                        Map<String, String> input = new HashMap<>();
                                        input.put("flight", bagBaseResult.getManifestCode().substring(2, 8));
                                        input.put("flio", "D");
                                        // The busy flag stays set while this second request runs
                                        // and is cleared only by its own onComplete or onError.
                                        api_base.GetFlight(input)
                                                .retryWhen(new RetryWithDelay())
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(new DisposableObserver<List<FlightModel>>() {
                                                    @Override
                                                    public void onNext(@NonNull List<FlightModel> flightModels) {
                                                        // The first matching flight supplies flight, plan
                                                        // time and date, while the manifest code still comes
                                                        // from the bag record.
                                                        if (flightModels.size() > 0) {
                                                            List<Map<String, String>> manifestDetail = new ArrayList<>();
                                                            Map<String, String> manifestDetailMap = new HashMap<>();
                                                            manifestDetailMap.put("manifest", bagBaseResult.getManifestCode());
                                                            manifestDetailMap.put("flight", flightModels.get(0).getFlight());
                                                            manifestDetailMap.put("fsdtd", flightModels.get(0).getFlightPlanTime());
                                                            manifestDetailMap.put("flightDate",flightModels.get(0).getFlightDate());
                                                            manifestDetail.add(manifestDetailMap);
                                                            Intent toPickManifest = new Intent(LoadCarSearchFlight.this, LoadCarPickManifest.class);
                                                            Bundle mapBundle = new Bundle();
                                                            mapBundle.putSerializable("detail", (Serializable) manifestDetail);
                                                            toPickManifest.putExtras(mapBundle);
                                                            toPickManifest.putExtra("flag", "jump");
                                                            startActivity(toPickManifest);
                                                        } else {
                                                            Toast.makeText(LoadCarSearchFlight.this, "查询不到行李强装航班信息", Toast.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(@NonNull Throwable e) {
                                                        MyThrowableFunction.wordsToast(mcontext, e);
                                                        onComplete();
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                        // Ends the whole bag scan: this is the only point
                                                        // that clears the busy flag on the path that needs a
                                                        // second request.
                                                        handlingScan = false;
                                                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                                    }
                                                });
                                    }
                                } else {
                                    // A manifest code of 8 characters or fewer cannot hold the
                                    // six-character flight segment, so it is rejected as
                                    // malformed.
                                    Toast.makeText(LoadCarSearchFlight.this, "行李所在舱单码有误", Toast.LENGTH_SHORT).show();
                                    handlingScan = false;
                                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                }
                            } else {
                                Toast.makeText(LoadCarSearchFlight.this, "该行李未绑定板箱码", Toast.LENGTH_SHORT).show();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            }
                        } else if (flightModels.code() == 204) {
                            // 204 responses have no body to read, so the message is shown directly
                            // and the scan is released.
                            Toast.makeText(LoadCarSearchFlight.this, "该行李无报文！无法查询到板箱码", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        } else {
                            // Any other status is shown with its numeric code, and the scan is
                            // released so the user can try again.
                            Toast.makeText(mcontext, "HTTP状态码有误(" + flightModels.code() + ")", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A NullPointerException is reported with the same no-message toast as a
                        // 204 response; other errors go to the shared error formatter.
                        if (e instanceof NullPointerException) {
                            Toast.makeText(LoadCarSearchFlight.this, "该行李无报文！无法查询到板箱码", Toast.LENGTH_SHORT).show();
                        } else {
                            MyThrowableFunction.wordsToast(mcontext, e);
                        }
                        // Cleanup is done inline here, unlike the other observers, because this
                        // observer's onComplete is empty.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }

                    // Left empty because every branch of onNext and onError does its own cleanup,
                    // or hands it to the nested flight request.
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Returns the same MM-dd format as initInput, so picked and default dates give the same text
     * for the flightDate query.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(date);
    }

    /**
     * Click listener for the date button; the tag check lets the same listener type be attached to
     * other views without opening the picker.
     */
    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is unboxed from Integer, so a view with no tag would throw here; flightTime
            // always gets tag 1 in initThisView.
            if ((Integer) v.getTag() == 1) {
                flightTimePicker.show();
            }
        }
    }
}
