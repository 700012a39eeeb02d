/*
 * Shows a list of unexpected-baggage records for one flight date and an optional "多收"/"少收" filter,
 * and opens UnexpectedBaggageDetail for a chosen bag. Records come from Http_UnexpectedBag via
 * setListData, which runs once on each filter change and every 20 seconds while the activity is
 * resumed. A bag code can come from a tapped row, a hardware scan, the typed field or the
 * "searchBag" intent extra. All but the row tap go through jumpScan, which decides between an
 * existing record, a new one or a duplicate. The handlingScan flag is shared by the scanner
 * callback and jumpScan so only one lookup runs at a time; jumpScan's onComplete clears it.
 */
package com.example.wholeprocess.unexpectedBaggage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanUnexpectedBag.UnexpectedDbModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_UnexpectedBag;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UnexpectedBaggageList extends AppCompatActivity {


    /**
     * The activity itself, kept so anonymous callbacks can pass a Context to the helpers and error
     * toasts.
     */
    private Context mcontext;

    private TimePickerView datePicker;
    private OptionsPickerView pvOptions;

    /**
     * Labels for the type picker. They are added by getOptionData after initOptionPicker has
     * passed this list to setPicker. onOptionsSelect indexes into it by the chosen position.
     */
    private ArrayList<String> options1Items = new ArrayList<>();

    /**
     * Backing list of the SimpleAdapter. Each map holds the raw record fields plus the display
     * keys "baggage", "time" and "type". The list is cleared and refilled on every successful
     * response.
     */
    private List<Map<String, String>> mLists = new ArrayList<>();
    private SimpleAdapter mAdapter = null;

    private Button flightDate;
    private EditText enterBaggage;
    private Button type;
    private Button goAdd;
    private ListView sim_list;

    private MyScannerHelper myScannerHelper;


    private Button cScan = null;
    private Button cEnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unexpected_baggage_list);

        mcontext = this;

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);

        MyProgressBarWithWords.getInstance().init(mcontext, (FrameLayout) findViewById(android.R.id.content));

        // Scanner callback. It rejects a scan while a lookup is pending, otherwise decodes the
        // data and routes it by the decoded type.
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            @Override
            public void scanAnalysis(String scanData, String scanYype) {

                // A scan arriving during a pending lookup is dropped, not queued. The helper only
                // signals that work is in progress.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }

                MyProgressBarWithWords.getInstance().showProgressBar(true, scanData);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                // Set before any lookup starts. It is reset either in the rejection branches below
                // or in jumpScan's onComplete.
                handlingScan = true;

                ScanResult s;

                // "scan" and "analysed" both use analyseScan and "uhf" uses analyseUHF. Any other
                // type gives a failed ScanResult, which leads to the "invalid content" toast.
                if (scanYype.equals("scan")) {
                    s = ScanAnalysis.analyseScan(scanData);
                } else if (scanYype.equals("uhf")) {
                    s = ScanAnalysis.analyseUHF(scanData);
                } else if (scanYype.equals("analysed")) {
                    s = ScanAnalysis.analyseScan(scanData);
                } else {
                    s = new ScanResult(false);
                }

                if (s.getCode()) {
                    // Only TP and XL results are treated as bag codes and looked up. CD, CK, AKE
                    // and BX each show a "not needed on this page" toast and undo the flag and
                    // progress bar themselves.
                    switch (s.getScanDetail().getType()) {
                        case "TP":
                        case "XL":
                            // The view is null, so jumpScan's onComplete hides the worded progress
                            // bar shown above rather than a button progress bar.
                            jumpScan(s.getScanDetail().getResult(), null);
                            break;
                        case "CD":
                            Toast.makeText(UnexpectedBaggageList.this, "该页不需要扫描舱单", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "CK":
                            Toast.makeText(UnexpectedBaggageList.this, "该页不需要扫描槽口", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "AKE":
                            Toast.makeText(UnexpectedBaggageList.this, "该页不需要扫描AKE", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "BX":
                            Toast.makeText(UnexpectedBaggageList.this, "该页不需要扫描板箱", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                    }
                } else {
                    Toast.makeText(UnexpectedBaggageList.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }

            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };

        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "多收少收行李");

        // Mirrors soft keyboard visibility into the scanner helper's keyboardShowUp field.
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // On hide, the flag is cleared only after 500 ms, so for that window the
                        // helper still treats the keyboard as shown.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);

                    }
                });

        // Must be initialised before jumpScan can show the button-bound progress bar from
        // GoAddListener. The init calls that follow set up the views first, because the pickers
        // and initInput write into flightDate and type.
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));

        //初始化基本View
        initThisView();
        //弹出的时间选择器
        initTimePicker();
        //弹出的下拉框
        initOptionPicker();
        //设置下拉框内容
        getOptionData();

        //初始化输入信息
        initInput();

        Intent intent = getIntent();

        // An external "searchBag" code is handled like a scan: the flag is set, the code is shown
        // in the progress bar, and the lookup runs with a null view so onComplete hides that bar.
        if (intent.getStringExtra("searchBag") != null) {
            handlingScan = true;
            MyProgressBarWithWords.getInstance().showProgressBar(true, intent.getStringExtra("searchBag"));
            jumpScan(intent.getStringExtra("searchBag"), null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        myScannerHelper.addToOnResume();


        // Starts the immediate load plus the 20-second timer. The guard inside pollingFunction
        // keeps repeated resumes from starting a second timer while one is alive.
        pollingFunction(true);


        checkIsExternal();
    }


    /**
     * Hides the bottom entry bar when the IS_EXTERNAL preference is true. Since the default is
     * true, a missing preference also hides it.
     */
    private void checkIsExternal() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean is_external = sp.getBoolean("IS_EXTERNAL", true);
        if (is_external) {
            LinearLayout bottomEdit = findViewById(R.id.bottom_edit);
            if (bottomEdit.getVisibility() != View.GONE) {
                bottomEdit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        // clear disposes the polling timer, so disposable1 reports disposed and the next onResume
        // restarts polling. Request observers created in setListData and jumpScan are not in this
        // composite.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first and is then dispatched normally. The
        // result comes only from the normal dispatch.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void initThisView() {
        TimeListener listener = new TimeListener();

        Drawable rightDrawable = getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables draws with the bounds already set on the drawable, so bounds are
        // fixed at 50 by 50. One drawable instance is shared by both picker buttons.
        rightDrawable.setBounds(0, 0, 50, 50);

        flightDate = findViewById(R.id.flightDate);
        flightDate.setCompoundDrawables(null, null, rightDrawable, null);
        flightDate.setOnClickListener(listener);

        type = findViewById(R.id.type);
        type.setCompoundDrawables(null, null, rightDrawable, null);
        ShowPickerListener listener1 = new ShowPickerListener();
        type.setOnClickListener(listener1);

        enterBaggage = findViewById(R.id.enterBaggage);

        goAdd = findViewById(R.id.goAdd);
        GoAddListener listener2 = new GoAddListener();
        goAdd.setOnClickListener(listener2);

        sim_list = findViewById(R.id.sim_list);

        // Binds map keys "baggage", "time" and "type" to the three row views. The other keys in
        // each map ride along for the click handler.
        mAdapter = new SimpleAdapter(this, mLists,
                R.layout.listview_unexpected_baggage_list,
                new String[]{"baggage", "time", "type"},
                new int[]{R.id.baggage, R.id.time, R.id.type});
        sim_list.setAdapter(mAdapter);

        sim_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the eight record fields into a one-element list. This is the same
                // "detail" shape jumpScan sends for a single match, so the detail screen gets one
                // format from both paths.
                Map<String, String> item = (Map<String, String>) ((ListView) parent).getItemAtPosition(position);

                List<Map<String, String>> result = new ArrayList<>();
                Map<String, String> temp = new HashMap<>();
                temp.put("bagCode", item.get("bagCode"));
                temp.put("t", item.get("t"));
                temp.put("flt", item.get("flt"));
                temp.put("flightDate", item.get("flightDate"));
                temp.put("fsdtd", item.get("fsdtd"));
                temp.put("type", item.get("type"));
                temp.put("picId", item.get("picId"));
                temp.put("comment", item.get("comment"));
                result.add(temp);

                Intent intent = new Intent(UnexpectedBaggageList.this, UnexpectedBaggageDetail.class);
                Bundle bundle = new Bundle();

                // The cast holds because the list is an ArrayList of HashMaps, both Serializable.
                bundle.putSerializable("detail", (Serializable) result);
                intent.putExtras(bundle);
                intent.putExtra("type", "exist");
                startActivity(intent);
            }
        });
    }

    private void initTimePicker() {
        // Year, month and day only. A selection writes the date as yyyy-MM-dd into the button and
        // triggers one non-polling reload with the new date.
        datePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) { // 选中事件回调

                flightDate.setText(getTime(date));
                pollingFunction(false);

            }
        })
                .setTitleText("航班日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2f)
                .isCyclic(true)
                .build();
    }

    private void initOptionPicker() {
        // A selection puts the chosen label into the type button, whose text setListData reads as
        // the filter, then reloads once.
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                String posi = options1Items.get(options1);
                type.setText(posi);
                pollingFunction(false);
            }
        })
                .setTitleText("位置选择")
                .setContentTextSize(22)
                .setDividerColor(getResources().getColor(R.color.gap_1px))
                .setSelectOptions(0, 1)
                .setSubmitColor(getResources().getColor(R.color.topic_blue))
                .setCancelColor(getResources().getColor(R.color.tips_grey))
                .isRestoreItem(false)
                .isCenterLabel(true)
                .setOutSideColor(getResources().getColor(R.color.cover_black))
                .build();
        pvOptions.setPicker(options1Items);
    }

    /**
     * "全部" means no filter: setListData adds the type argument only for the other two labels.
     */
    private void getOptionData() {

        options1Items.add("全部");
        options1Items.add("多收");
        options1Items.add("少收");

    }


    /**
     * Holds only the polling timer subscription, so onPause can stop polling by clearing it.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Handle to the current timer, checked to see whether polling is already running.
     */
    private Disposable disposable1 = null;

    /**
     * With true, it loads now and then every 20 seconds on the main thread, if no timer is alive.
     * With false, it does a single load. Example: resume at 0 s loads at 0, 20, 40 s and so on
     * until onPause.
     */
    private void pollingFunction(Boolean isPolling) {
        if (isPolling) {

            if (disposable1 == null || disposable1.isDisposed()) {

                setListData(isPolling);

                // interval emits its first tick only after 20 seconds, so the setListData call
                // just before it covers the initial load.
                disposable1 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {

                                // Ticks pass true, so failures are reported through the polling
                                // variant of the error toast.
                                setListData(isPolling);

                            }
                        });
                mCompositeDisposable.add(disposable1);
            }
        } else {

            setListData(isPolling);
        }

    }

    /**
     * Builds the query from the current button texts. Example: date "2023-05-01" with "全部" sends
     * only flightDate. With "少收" it sends flightDate and type "少收".
     */
    private void setListData(Boolean isPolling) {

        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Http_UnexpectedBag MyHttpRequest = myRetrofitUtils.GetRetrofitUnexpectedBag().create(Http_UnexpectedBag.class);

        Map<String, String> reqArgs = new HashMap<>();
        reqArgs.put("flightDate", flightDate.getText().toString());


        switch (type.getText().toString()) {
            case "多收":
            case "少收":
                reqArgs.put("type", type.getText().toString());
        }


        // Failed requests are retried by RetryWithDelay. The call runs on the io scheduler and
        // results are delivered on the main thread so the adapter can be touched.
        MyHttpRequest.GetUnexpectedBag(reqArgs)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<UnexpectedDbModel>>() {

                    @Override
                    public void onNext(@NonNull List<UnexpectedDbModel> data) {
                        // Clearing first makes the list mirror the latest response. An empty
                        // response leaves an empty list after the refresh below.
                        mLists.clear();

                        if (data.size() > 0) {
                            for (int i = 0; i < data.size(); i++) {

                                Map<String, String> listItems = new HashMap<>();
                                listItems.put("bagCode", data.get(i).getBagCode());
                                listItems.put("t", data.get(i).getT());
                                listItems.put("flt", data.get(i).getFlt());
                                listItems.put("fsdtd", data.get(i).getFsdtd());
                                listItems.put("flightDate", data.get(i).getFlightDate());
                                listItems.put("type", data.get(i).getType());
                                listItems.put("picId", data.get(i).getPicId());
                                listItems.put("comment", data.get(i).getComment());

                                listItems.put("baggage", data.get(i).getBagCode());
                                // The time column shows only hours and minutes of t, formatted by
                                // StringHelper with "HH:mm".
                                listItems.put("time", StringHelper.getTimeString(data.get(i).getT(), "HH:mm"));

                                mLists.add(listItems);
                            }
                        }

                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // onComplete is called by hand because an observer receives either onError
                        // or onComplete, not both. Here it does nothing.
                        MyThrowableFunction.wordsPollingToast(mcontext, e, isPolling);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {

                    }

                });

    }

    /**
     * Shared busy flag between scanner input and jumpScan. True from the start of a scan-driven
     * lookup until its onComplete, or until a rejection branch resets it.
     */
    private boolean handlingScan = false;

    /**
     * Hides the keyboard and rejects an empty field with a toast. Otherwise it looks up the typed
     * code, passing the button so jumpScan shows and hides a progress bar on it.
     */
    private class GoAddListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            hideKeyboard();

            if (enterBaggage.getText().toString().equals("")) {
                Toast.makeText(UnexpectedBaggageList.this, "请输入要查询的行李号", Toast.LENGTH_LONG).show();
                return;
            }


            jumpScan(enterBaggage.getText().toString(), v);
        }
    }

    /**
     * The window token comes from the focused view, so with no focus there is nothing to hide and
     * the call is skipped.
     */
    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Queries by bagCode. Exactly one record opens the detail screen with type "exist" and that
     * record. No record opens it with type "new" and the code. More than one shows a duplicate
     * toast. mView picks which progress bar is used: the button-bound one when non-null, the
     * worded one when null.
     */
    private void jumpScan(String _bag, View mView) {

        if (mView != null) {
            MyProgressBar.getInstance().showProgressBar(mView, true);
        }

        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Http_UnexpectedBag MyHttpRequest = myRetrofitUtils.GetRetrofitUnexpectedBag().create(Http_UnexpectedBag.class);

        Map<String, String> reqArgs = new HashMap<>();
        reqArgs.put("bagCode", _bag);

        MyHttpRequest.GetUnexpectedBag(reqArgs)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<UnexpectedDbModel>>() {

                    @Override
                    public void onNext(@NonNull List<UnexpectedDbModel> Data) {

                        if (Data.size() == 1) {

                            // The size check above makes this loop run exactly once, for index 0.
                            for (int i = 0; i < Data.size(); i++) {

                                List<Map<String, String>> result = new ArrayList<>();
                                Map<String, String> temp = new HashMap<>();
                                temp.put("bagCode", Data.get(i).getBagCode());
                                temp.put("t", Data.get(i).getT());
                                temp.put("flt", Data.get(i).getFlt());
                                temp.put("fsdtd", Data.get(i).getFsdtd());
                                temp.put("flightDate", Data.get(i).getFlightDate());
                                temp.put("type", Data.get(i).getType());
                                temp.put("picId", Data.get(i).getPicId());
                                temp.put("comment", Data.get(i).getComment());
                                result.add(temp);

                                Intent intent = new Intent(UnexpectedBaggageList.this, UnexpectedBaggageDetail.class);
                                Bundle bundle = new Bundle();

                                bundle.putSerializable("detail", (Serializable) result);
                                intent.putExtras(bundle);
                                intent.putExtra("type", "exist");
                                startActivity(intent);
                            }

                        } else if (Data.size() <= 0) {
                            Intent intent = new Intent(UnexpectedBaggageList.this, UnexpectedBaggageDetail.class);
                            intent.putExtra("type", "new");
                            intent.putExtra("bagCode", _bag);
                            startActivity(intent);

                        } else {
                            // With two or more matches no screen is opened. The user only sees the
                            // duplicate code in the toast.
                            Toast.makeText(UnexpectedBaggageList.this, "存在重复该类型行李(" + _bag + ")", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        // Routed to onComplete so the busy flag and progress bar are reset on
                        // failure too, not only on success.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Reset on every finished lookup, so scans are accepted again whether it
                        // came from a scan, the typed field or the intent extra.
                        handlingScan = false;

                        if (mView != null) {
                            MyProgressBar.getInstance().showProgressBar(mView, false);
                        } else {
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        }
                    }

                });


    }


    class ShowPickerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //条件选择器
            pvOptions.show();
        }

    }

    /**
     * Defaults the date to today as yyyy-MM-dd and the filter to "全部". This runs in onCreate,
     * before onResume's first load reads both texts.
     */
    private void initInput() {
        flightDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        type.setText("全部");
    }

    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            datePicker.show();
        }
    }

    /**
     * Uses the same yyyy-MM-dd pattern as initInput, so picked and default dates reach the server
     * in one format. A new formatter is built on each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


}
