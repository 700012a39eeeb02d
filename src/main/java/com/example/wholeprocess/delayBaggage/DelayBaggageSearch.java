/*
 * Screen for finding delayed baggage, either by typing a flight, bag code, chute or stand and
 * listing the matches, or by scanning a bag tag that opens its detail directly. Scans reach the
 * scanner helper's scanAnalysis: TP and XL codes go to scanJump, CK codes fill the chute field,
 * and other types only show a toast. Typed searches go through goSearchBaggage, then
 * checkEdittext, then setBaggageListData. A tapped row, or a scanJump query that returns exactly
 * one bag, starts DelayBaggageDetail with the same one-element "detail" list and the r_from value.
 * The handlingScan flag is shared by the scan path, onCreate and scanJump, and it makes new scans
 * wait until the current one has finished.
 */
package com.example.wholeprocess.delayBaggage;

import android.content.Context;
import android.content.Intent;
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

import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelayBaggageSearch extends AppCompatActivity {

    /**
     * Shows the rows of baggageLists through baggageAdapter, and a tapped row opens the detail
     * screen.
     */
    private ListView sim_list;
    //航班号、行李编号、滑槽、接机位
    private EditText searchFlight, searchBaggage, searchPort, searchSeat;
    //是否是航司扫描
    private String r_from = "ground";
    //显示结果list
    private List<Map<String, String>> baggageLists = new ArrayList<>();
    /**
     * Built on baggageLists itself, so setBaggageListData must clear and refill that same list and
     * then call notifyDataSetChanged; assigning a new list to the field would leave the adapter
     * showing the old one.
     */
    private SimpleAdapter baggageAdapter = null;

    private Context mcontext;
    private Button cScan = null;
    private Button cEnable = null;
    private MyScannerHelper myScannerHelper;
    /**
     * True from the moment a scan or a "searchBag" lookup starts until its handling ends, either
     * in a branch of scanAnalysis or in scanJump's onComplete; a scan that arrives meanwhile only
     * triggers HandlingHelper.
     */
    private boolean handlingScan = false;


    /**
     * Two progress indicators are set up on the content view: the one with words shows the scanned
     * code during scans, and the plain one is tied to the pressed button during typed searches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay_baggage_search);

        mcontext = this;
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        this.myScannerHelper = new MyScannerHelper(this, this.getWindow()) {
            @Override
            public void scanAnalysis(String scanResult, String scanType) {
                // Rejecting scans while one is in progress keeps two scanJump requests from each
                // opening a detail screen.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }

                MyProgressBarWithWords.getInstance().showProgressBar(true, scanResult);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                handlingScan = true;

                ScanResult scanDetail;
                // "scan" and "analysed" input both go through analyseScan, and UHF reads go
                // through analyseUHF; any other source becomes a failed ScanResult and takes the
                // "invalid scan" branch below.
                switch (scanType) {
                    case "scan":
                        scanDetail = ScanAnalysis.analyseScan(scanResult);
                        break;
                    case "uhf":
                        scanDetail = ScanAnalysis.analyseUHF(scanResult);
                        break;
                    case "analysed":
                        scanDetail = ScanAnalysis.analyseScan(scanResult);
                        break;
                    default:
                        scanDetail = new ScanResult(false);
                }

                if (scanDetail.getCode()) {
                    switch (scanDetail.getScanDetail().getType()) {
                        case "BX":
                            Toast.makeText(DelayBaggageSearch.this, "该页不需要扫描板箱", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "CD":
                            Toast.makeText(DelayBaggageSearch.this, "该页不需要扫描舱单", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "CK":
                            // A chute code is only put into the search field; no query runs until
                            // the user presses search.
                            searchPort.setText(scanDetail.getScanDetail().getResult());
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "TP":
                        case "XL":
                            // handlingScan and the progress bar are not reset here, because
                            // scanJump resets both when its request completes or fails.
                            scanJump(scanDetail.getScanDetail().getResult());
                            break;
                        case "AKE":
                            Toast.makeText(DelayBaggageSearch.this, "该页无需扫描AKE", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                    }
                } else {
                    Toast.makeText(DelayBaggageSearch.this, "扫描内容无效", Toast.LENGTH_SHORT).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };
        this.myScannerHelper.initView(cScan, cEnable, this.getSupportActionBar(), "滞留行李");

        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // keyboardShowUp stays true for 500 ms after the keyboard hides, and only
                        // then is it cleared.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });

        MyProgressBar.getInstance().init(this, (FrameLayout) this.findViewById(android.R.id.content));

        initThisView();

        Intent intent = getIntent();
        // r_from stays "ground" unless the caller passed "from" = "air"; the value is forwarded to
        // DelayBaggageDetail on every jump.
        if (intent.getStringExtra("from") != null && intent.getStringExtra("from").equals("air")) {
            r_from = "air";
        }
        if (intent.getStringExtra("searchBag") != null) {
            // The flag is set before the request starts, so scans made while this lookup is still
            // loading are rejected.
            handlingScan = true;
            MyProgressBarWithWords.getInstance().showProgressBar(true, intent.getStringExtra("searchBag"));
            scanJump(intent.getStringExtra("searchBag"));
        }
    }

    /**
     * Re-runs the last search on return from the detail screen so the list stays current; with all
     * four fields empty, checkEdittext shows its prompt toast and no query runs. Passing a null
     * view means no progress bar is shown.
     */
    protected void onResume() {
        super.onResume();
        this.myScannerHelper.addToOnResume();
        if (checkEdittext()) {
            setBaggageListData(
                    searchFlight.getText().toString().toUpperCase(),
                    searchBaggage.getText().toString(),
                    searchPort.getText().toString().toUpperCase(),
                    searchSeat.getText().toString(),
                    null);
        }
    }
    /**
     * The scanner helper is paused before super.onPause, and resumed after super.onResume.
     */
    protected void onPause() {
        this.myScannerHelper.addToOnPause();
        super.onPause();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event reaches the scanner helper first, and the normal result is still
        // returned, so the views also receive it.
        this.myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void initThisView() {
        searchFlight = findViewById(R.id.searchFlight);
        // UppercaseEdittext is a TransformationMethod, which only changes how the text is
        // displayed; the stored text stays as typed. This is why the flight and chute values are
        // upper-cased again when they are read for a query.
        searchFlight.setTransformationMethod(new UppercaseEdittext());
        searchPort = findViewById(R.id.searchPort);
        searchPort.setTransformationMethod(new UppercaseEdittext());
        searchBaggage = findViewById(R.id.searchBaggage);
        searchSeat = findViewById(R.id.searchSeat);

        sim_list = findViewById(R.id.sim_list);
        // Only baggage, flight and etd are bound to views; the fsdtd and dest entries in each row
        // map are kept so that a click can pass them on.
        baggageAdapter = new SimpleAdapter(this,
                baggageLists,
                R.layout.listview_delay_baggage_ground_search,
                new String[]{"baggage", "flight", "etd"},
                new int[]{R.id.baggage, R.id.flight, R.id.etd});
        sim_list.setAdapter(baggageAdapter);

        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取点击的数据
                Map<String, String> chooseMap = (Map<String, String>) ((ListView) parent).getItemAtPosition(position);
                //传数据
                List<Map<String, String>> detailList = new ArrayList<>();
                // Copies the four fields into a new map and a one-element list, the same shape
                // scanJump sends, so DelayBaggageDetail gets one "detail" format from both paths.
                // ArrayList and HashMap are Serializable, so the cast holds.
                Map<String, String> chooseData = new HashMap<>();
                chooseData.put("flight", chooseMap.get("flight"));
                chooseData.put("fsdtd", chooseMap.get("fsdtd"));
                chooseData.put("baggage", chooseMap.get("baggage"));
                chooseData.put("dest", chooseMap.get("dest"));

                detailList.add(chooseData);
                //跳转
                Intent intent = new Intent(DelayBaggageSearch.this, DelayBaggageDetail.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("detail", (Serializable) detailList);
                intent.putExtra("from", r_from);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Queries the bag-base service with whichever fields were given; empty fields are sent as
     * empty strings. A non-null view gets a progress bar that onComplete removes.
     */
    private void setBaggageListData(String flight, String bagCode, String chute, String stand, View view) {
        if (view != null) {
            MyProgressBar.getInstance().showProgressBar(view, true);
        }
        MyRetrofitUtils retrofitUtils = new MyRetrofitUtils();
        Http_BaseFunction getBagBaseMsg = retrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("flight", flight);
        parameter.put("bagCode", bagCode);
        parameter.put("chute", chute);
        parameter.put("stand", stand);
        parameter.put("page", "1");
        // Page 1 with a page size of 65535 asks for all matches in one response, limited to the
        // time window from calPeriodNowBefore2After1.
        parameter.put("pageSize", Integer.toString(65535));
        Calculation.TwoTimeModel twoTimeModel = Calculation.calPeriodNowBefore2After1();
        parameter.put("startTime", twoTimeModel.start);
        parameter.put("endTime", twoTimeModel.end);

        // Errors pass through RetryWithDelay before they reach onError. The request runs on the IO
        // scheduler, and the results are delivered on the main thread, where the list and toasts
        // are updated.
        getBagBaseMsg.GetBagBaseMsg(parameter).retryWhen(new RetryWithDelay()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new DisposableObserver<List<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(List<BagBaseQueryModel> queryModelList) {
                        // The old rows are cleared even when the result is empty, so an empty
                        // reply leaves an empty list plus the "not today" toast.
                        baggageLists.clear();
                        if (queryModelList.size() > 0) {
                            for(int i = 0; i < queryModelList.size(); i++) {
                                Map<String, String> one = new HashMap<>();
                                one.put("baggage", queryModelList.get(i).getBagCode());
                                one.put("flight", queryModelList.get(i).getFlight());
                                // etd is fsdtd formatted as HH:mm for the row; the raw fsdtd is
                                // stored beside it for the detail screen.
                                one.put("etd", StringHelper.getTimeString(queryModelList.get(i).getFsdtd(), "HH:mm"));
                                one.put("fsdtd", queryModelList.get(i).getFsdtd());
                                one.put("dest", queryModelList.get(i).getDest());
                                baggageLists.add(one);
                            }
                        } else {
                            Toast.makeText(DelayBaggageSearch.this, "该行李非当天", Toast.LENGTH_LONG).show();
                        }
                        baggageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // RxJava does not call onComplete after onError, so it is called here to
                        // remove the progress bar on failure as well.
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

    /**
     * Looks up one bag code in the same time window and opens its detail only when exactly one
     * record matches; two or more give a duplicate toast, and zero gives a "no such bag" toast,
     * each showing the code.
     */
    private void scanJump(String _bag) {
        MyRetrofitUtils retrofitUtils = new MyRetrofitUtils();
        Http_BaseFunction getBagBaseMsg = retrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);

        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("bagCode", _bag);
        parameter.put("page", "1");
        parameter.put("pageSize", Integer.toString(65535));
        Calculation.TwoTimeModel twoTimeModel = Calculation.calPeriodNowBefore2After1();
        parameter.put("startTime", twoTimeModel.start);
        parameter.put("endTime", twoTimeModel.end);

        getBagBaseMsg.GetBagBaseMsg(parameter).retryWhen(new RetryWithDelay()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new DisposableObserver<List<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(List<BagBaseQueryModel> queryModelList) {
                        if (queryModelList.size() == 1) {
                            List<Map<String, String>> toPassList = new ArrayList<>();
                            Map<String, String> passData = new HashMap<>();
                            passData.put("flight", queryModelList.get(0).getFlight());
                            passData.put("fsdtd", queryModelList.get(0).getFsdtd());
                            passData.put("baggage", queryModelList.get(0).getBagCode());
                            passData.put("dest", queryModelList.get(0).getDest());
                            toPassList.add(passData);
                            //跳转
                            Intent intent = new Intent(DelayBaggageSearch.this, DelayBaggageDetail.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("detail", (Serializable) toPassList);
                            intent.putExtra("from", r_from);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (queryModelList.size() > 1) {
                            Toast.makeText(DelayBaggageSearch.this, "该行李条存在重复("+_bag+")", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(DelayBaggageSearch.this, "无该行李信息("+_bag+")", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // Calling onComplete after an error still clears handlingScan and hides
                        // the scan progress bar; otherwise every later scan would be rejected.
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
     * Has the public void (View) form that a layout onClick attribute needs, and nothing in this
     * class calls it. It clears all four fields but keeps the current result list.
     */
    public void clearEdittext(View view) {
        hideKeyboard();
        searchFlight.setText("");
        searchPort.setText("");
        searchBaggage.setText("");
        searchSeat.setText("");
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to hide the keyboard from, so the keyboard
        // is left as it is.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Passes the pressed view to setBaggageListData so the progress bar is shown on that view
     * while the query runs.
     */
    public void goSearchBaggage(View view) {
        hideKeyboard();

        if (!checkEdittext()) {
            return;
        }
        setBaggageListData(
                searchFlight.getText().toString().toUpperCase(),
                searchBaggage.getText().toString(),
                searchPort.getText().toString().toUpperCase(),
                searchSeat.getText().toString(),
                view);
    }
    private boolean checkEdittext() {
        // Checks for at least one non-empty field, in any of the four.
        if (searchFlight.length() == 0 && searchPort.length() == 0 &&
                searchBaggage.length() == 0 && searchSeat.length() == 0) {
            Toast.makeText(this, "请至少输入一个条件", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
