/*
 * Lets an operator record transfer bags. A scanned bag tag, or a bag code passed in the launching
 * intent under "searchBag", is looked up on the server; the answer fills the arrival and departure
 * flight fields, and the bag becomes the single entry of the list. MyScannerHelper delivers scans
 * to scanAnalysis, which uses the handlingScan flag to turn away new scans until the lookup in
 * addBagToList finishes. The submit button sends the listed bags with the flight, date and
 * location fields in one request: success resets everything, and failure flags the rejected bags
 * with "error" = "true" in their rows. mSets and mLists are changed together and share the bag
 * code as key.
 */
package com.example.wholeprocess.transferBaggage.airService;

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
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.LogTransferBagManualRequestModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.TransferFlightModel;
import com.example.wholeprocess.beanHttp.beanResult.ErrorObjAircraftUnloadLogManualModel;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObj;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableEnum;
import com.example.wholeprocess.component.MyThrowableHelper;
import com.example.wholeprocess.net.Http_AircraftUnload;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.AircraftUnloadAskingAdapter;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class TransferBaggageAsking extends AppCompatActivity {
    private Context mcontext;
    /**
     * Staff name read once when the activity object is created; it is sent as the operator of the
     * submit request.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    private Button comeDate, goDate, goSubmit;
    private TimePickerView comeDatePicker, goDatePicker;
    private EditText comeFlt, goFlt, location;
    private ListView lv1;
    /**
     * Bag codes currently listed; it is the source of the submitted bag list and mirrors the "bag"
     * values held in mLists.
     */
    private HashSet<String> mSets = new HashSet<>();  //行李去重
    /**
     * Rows for the ListView, each a map with "bag" holding the code and "error" holding "true" or
     * "false" as text; it is created in initThisView.
     */
    private List<Map<String, String>> mLists = null;
    private SimpleAdapter adapter = null;
    private MyScannerHelper myScannerHelper;

    private Button cScan = null;
    private Button cEnable = null;
    /**
     * True from the moment a scan or the intent's bag starts a lookup until that lookup ends or
     * the scan is rejected; while it is true, further scans only trigger MyErrorHelper's
     * HandlingHelper.
     */
    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_baggage_asking);
        mcontext = this;

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);

        // The scan callback shows and hides this overlay, so it is initialised before the scanner
        // helper is created.
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        myScannerHelper = new MyScannerHelper(this, getWindow()) {
            // Receives each decoded scan with the way it was read: "scan" and "analysed" are
            // parsed by analyseScan, "uhf" by analyseUHF, and anything else counts as invalid.
            // Only TP and XL results go on to the server lookup, which later clears handlingScan;
            // every other outcome clears the flag and hides the overlay right here.
            @Override
            public void scanAnalysis(String code, String way) {
                //判断重复
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                //读秒
                MyProgressBarWithWords.getInstance().showProgressBar(true, code);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                // Set before parsing, so a second scan that arrives during the lookup is turned
                // away by the check above.
                handlingScan = true;
                //扫描分析

                ScanResult mResult;
                switch (way) {
                    case "scan":
                        mResult = ScanAnalysis.analyseScan(code);
                        break;
                    case "uhf":
                        mResult = ScanAnalysis.analyseUHF(code);
                        break;
                    case "analysed":
                        mResult = ScanAnalysis.analyseScan(code);
                        break;
                    default:
                        mResult = new ScanResult(false);
                        break;
                }
                //行李牌扫描结果处理
                if (mResult.getCode()) {
                    // Example: a result of type BX shows the board-box toast and frees the scanner
                    // at once, without calling the server.
                    switch (mResult.getScanDetail().getType()) {
                        case "TP":
                        case "XL":
                            addBagToList(mResult.getScanDetail().getResult());
                            break;
                        case "BX":
                            Toast.makeText(TransferBaggageAsking.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "AKE":
                            Toast.makeText(TransferBaggageAsking.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "CD":
                            Toast.makeText(TransferBaggageAsking.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "CK":
                            Toast.makeText(TransferBaggageAsking.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        default:
                            Toast.makeText(TransferBaggageAsking.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                    }
                } else {
                    Toast.makeText(TransferBaggageAsking.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }
            }

            @Override
            public void actionBarBack() {
                TransferBaggageAsking.this.finish();
            }
        };
        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "中转行李");
        // Tracks the soft keyboard in myScannerHelper.keyboardShowUp; the flag goes true as soon
        // as the keyboard shows but is cleared only 500 ms after it hides.
        KeyboardStateObserver.getKeyboardStateObserver(TransferBaggageAsking.this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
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

        // initThisView must run before initInput, which writes to the views it looks up;
        // MyProgressBar must be ready before the submit button can be pressed.
        initThisView();
        initTimePicker();
        MyProgressBar.getInstance().init(this, findViewById(android.R.id.content));
        initInput();

        // With a "searchBag" extra, that code is looked up as if it had been scanned, and
        // handlingScan is set the same way so scans wait for it.
        Intent transIntent = getIntent();
        if (transIntent.getStringExtra("searchBag") != null) {
            handlingScan = true;
            MyProgressBarWithWords.getInstance().showProgressBar(true, transIntent.getStringExtra("searchBag"));
            addBagToList(transIntent.getStringExtra("searchBag"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is started after the activity resumes and stopped before it pauses.
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is shown to the scanner helper first; its result is ignored, so normal
        // dispatch still runs for each key.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Binds the list to mLists through AircraftUnloadAskingAdapter, mapping the "bag" key to the
     * row's bag view, then wires the submit button, the upper-case flight and location fields and
     * the two date buttons.
     */
    private void initThisView() {
        lv1 = this.findViewById(R.id.sim_list);
        mLists = new ArrayList<>();
        adapter = new AircraftUnloadAskingAdapter(this, mLists,
                R.layout.listview_transfer_baggage_asking,
                new String[]{"bag"},
                new int[]{R.id.bag});
        lv1.setAdapter(adapter);
        // Tapping a row removes that bag: the code leaves mSets, every row with the same code is
        // dropped from mLists, and the list redraws.
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
                mSets.remove(map.get("bag"));
                // Removal goes through the iterator, so the list can shrink while it is being
                // walked.
                Iterator iterator = mLists.iterator();
                while (iterator.hasNext()) {
                    Map<String, String> entry = (Map<String, String>) iterator.next();
                    if (map.get("bag").equals(entry.get("bag"))) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        goSubmit = findViewById(R.id.goSubmit);
        GoSubmitClickListener goSubmitListener = new GoSubmitClickListener();
        goSubmit.setOnClickListener(goSubmitListener);
        location = findViewById(R.id.location);
        location.setTransformationMethod(new UppercaseEdittext());
        TimeListener timeListener = new TimeListener();
        comeFlt = findViewById(R.id.comeFlt);
        comeFlt.setTransformationMethod(new UppercaseEdittext());
        comeDate = findViewById(R.id.comeDate);
        // One drawable serves both date buttons; setCompoundDrawables draws it at its own bounds,
        // so those are set to 50 by 50 first.
        Drawable drawable = getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50, 50);
        comeDate.setCompoundDrawables( null, null, drawable, null);
        // Tags 1 and 2 tell TimeListener which picker to open.
        comeDate.setTag(1);
        comeDate.setOnClickListener(timeListener);
        goFlt = findViewById(R.id.goFlt);
        goFlt.setTransformationMethod(new UppercaseEdittext());
        goDate = findViewById(R.id.goDate);
        goDate.setCompoundDrawables( null, null, drawable, null);
        goDate.setTag(2);
        goDate.setOnClickListener(timeListener);
    }

    /**
     * Both pickers show only year, month and day and write the chosen date back to their button as
     * yyyy-MM-dd, the same format that initInput and the lookup use, so submit can send the button
     * text unchanged.
     */
    private void initTimePicker() {
        comeDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                comeDate.setText(getTime(date));
            }
        }).setTitleText("进港日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();
        goDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                goDate.setText(getTime(date));
            }
        }).setTitleText("出港日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();
    }

    /**
     * Resets the form: both dates go to today as yyyy-MM-dd, and the flight numbers and location
     * are emptied. It is called at start-up, after a successful submit and after a failed lookup.
     */
    private void initInput() {
        comeDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        comeFlt.setText("");
        goDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        goFlt.setText("");
        location.setText("");
    }

    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tags are set only on the two date buttons, as 1 and 2; any other value falls through
            // the switch and opens nothing.
            int tag = (int) v.getTag();
            switch (tag) {
                case 1:
                    comeDatePicker.show();
                    break;
                case 2:
                    goDatePicker.show();
                    break;
            }
        }
    }

    /**
     * Hides the soft keyboard only when some view has focus, because the window token comes from
     * that view.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sends every bag in mSets, with both flights, their dates and the location, as one manual
     * transfer record. The progress indicator on the button is shown first and is hidden in
     * onComplete, which onError also calls, or hidden at once when the list is empty.
     */
    private class GoSubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            hideKeyboard();
            if (v != null) {
                MyProgressBar.getInstance().showProgressBar(v, true);
            }
            if (mSets.size() > 0) {
                Http_AircraftUnload serviceApi = new MyRetrofitUtils().GetRetrofitAircraftUnload().create(Http_AircraftUnload.class);
                // Bag order in the request follows HashSet iteration order, not the order shown on
                // screen.
                ArrayList<String> list = new ArrayList<>(mSets);
                // A transformation method changes only what is displayed, so the flight numbers
                // and the trimmed location are upper-cased here; the dates are sent as the button
                // text.
                Observable<ResponseBody> responseBodyObservable = serviceApi.LoadTransferBagManual(
                        new LogTransferBagManualRequestModel(comeFlt.getText().toString().toUpperCase(),
                                comeDate.getText().toString(),
                                list,
                                goFlt.getText().toString().toUpperCase(),
                                goDate.getText().toString(),
                                location.getText().toString().trim().toUpperCase(),
                                "航服中转",
                                com_staff)
                );
                // retryWhen hands errors to RetryWithDelay to decide on resubscribing; the request
                // runs on the io scheduler and its results come back on the main thread, where the
                // views are changed.
                responseBodyObservable.retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<ResponseBody>() {
                            @Override
                            public void onNext(ResponseBody value) {
                                // Success clears both bag collections and the form together, so
                                // mSets and mLists stay in step.
                                Toast.makeText(TransferBaggageAsking.this, "提交成功", Toast.LENGTH_SHORT).show();
                                mLists.clear();
                                mSets.clear();
                                initInput();
                                adapter.notifyDataSetChanged();

                            }

                            @Override
                            public void onError(Throwable e) {
                                new MyThrowableHelper() {
                                    @Override
                                    public void handleJsonCall(ResponseBody value) {
                                        // Parses the error body as HttpResultObj. Serialising it
                                        // back with Gson gives "null" when parsing produced
                                        // nothing and "{}" when every field was null, since Gson
                                        // skips null fields by default; both count as an empty
                                        // reply.
                                        try {
                                            HttpResultObj httpResultObj = (HttpResultObj) JSONTOBean.getInstance().JSONTOBean(value, HttpResultObj.class);
                                            Gson gson = new Gson();
                                            String checkStr = gson.toJson(httpResultObj, HttpResultObj.class);
                                            if (checkStr == null || checkStr.equals("null") || checkStr.equals("{}")) {
                                                handleMode("客户端解析为空");
                                            } else {
                                                // Each entry of resultObj is read as one rejected
                                                // bag, and every row with its bag code gets "error"
                                                // set to "true". Example: with two bags listed and
                                                // only code X rejected, only X's row is marked, and
                                                // the toast asks the user to delete or change it.
                                                for (int i = 0; i < httpResultObj.getResultObj().size(); i++) {
                                                    ErrorObjAircraftUnloadLogManualModel errorObjOne = gson.fromJson((JsonElement) httpResultObj.getResultObj().get(i), ErrorObjAircraftUnloadLogManualModel.class);
                                                    for (Map<String, String> m : mLists) {
                                                        if (errorObjOne.getBagCode().equals(m.get("bag"))) {
                                                            m.put("error", String.valueOf(true));
                                                        }
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
                                                Toast.makeText(TransferBaggageAsking.this, httpResultObj.getRemark() + "，请删除或修改", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Throwable throwable) {
                                            catchJsonException(throwable);
                                        }
                                    }
                                }.initHandler(mcontext, e, MyThrowableEnum.Mode.TOAST, false);
                                // onError ends the stream, so onComplete is called by hand to hide
                                // the progress indicator.
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if (v != null) {
                                    MyProgressBar.getInstance().showProgressBar(v, false);
                                }
                            }
                        });
            } else {
                Toast.makeText(TransferBaggageAsking.this, "行李列表为空", Toast.LENGTH_SHORT).show();
                if (v != null) {
                    MyProgressBar.getInstance().showProgressBar(v, false);
                }
            }

        }
    }

    /**
     * Asks the server for the transfer flights of one bag code and fills the form from the answer.
     * Whatever the outcome, onComplete frees the scanner, hides the overlay and replaces the list
     * with this single bag, so the list holds at most the last looked-up bag.
     */
    private void addBagToList(String code) {
        Http_AircraftUnload serviceApi = new MyRetrofitUtils().GetRetrofitAircraftUnload().create(Http_AircraftUnload.class);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("bagCode", code);
        Observable<TransferFlightModel> transferFlightModelObservable = serviceApi.GetTransferFlight(paramsMap);
        transferFlightModelObservable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<TransferFlightModel>() {
                    @Override
                    public void onNext(TransferFlightModel transferFlightModel) {
                        // Only the sides the server returned are filled; a missing arrival or
                        // departure keeps the current field text, while the location is always
                        // emptied.
                        if (transferFlightModel.getDepartFlight() != null) {
                            goFlt.setText(transferFlightModel.getDepartFlight().getFlight());
                            goDate.setText(StringHelper.getTimeString(transferFlightModel.getDepartFlight().getFlightDate(), "yyyy-MM-dd"));
                        }
                        if (transferFlightModel.getArrivalFlight() != null) {
                            comeFlt.setText(transferFlightModel.getArrivalFlight().getFlight());
                            comeDate.setText(StringHelper.getTimeString(transferFlightModel.getArrivalFlight().getFlightDate(), "yyyy-MM-dd"));
                        }
                        location.setText("");
                    }

                    @Override
                    public void onError(Throwable e) {
                        new MyThrowableHelper() {
                            @Override
                            public void handleJsonCall(ResponseBody value) {
                                try {
                                    // Applies the same empty-reply test as the submit handler,
                                    // using HttpResultObjWords. A remark of "没报文", and any remark
                                    // other than "不是中转行李", is passed to handleMode with its own
                                    // message; a remark equal to "不是中转行李" is not passed on here.
                                    HttpResultObjWords httpResultObjWords = (HttpResultObjWords) JSONTOBean.getInstance().JSONTOBean(value, HttpResultObjWords.class);
                                    Gson gson = new Gson();
                                    String checkStr = gson.toJson(httpResultObjWords, HttpResultObjWords.class);
                                    if (checkStr == null || checkStr.equals("null") || checkStr.equals("{}")) {
                                        handleMode("客户端解析为空");
                                    } else {
                                        if (httpResultObjWords.getRemark().equals("没报文")) {
                                            handleMode("无报文中转行李");
                                        } else if (!httpResultObjWords.getRemark().equals("不是中转行李")) {
                                            handleMode("不是中转行李|异常");
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    catchJsonException(throwable);
                                }
                            }
                        }.initHandler(mcontext, e, MyThrowableEnum.Mode.TOAST, false);

                        // A failed lookup clears the form and then runs onComplete by hand, so the
                        // bag is still listed even though no flight was found.
                        initInput();
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Reached when the stream ends after onNext, and from onError. Clearing
                        // both collections before adding code keeps them in step and leaves
                        // exactly one row, with error "false".
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                        mSets.clear();
                        mLists.clear();
                        mSets.add(code);
                        Map<String, String> m = new HashMap<>();
                        m.put("bag", code);
                        m.put("error", String.valueOf(false));
                        mLists.add(m);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Formats a picker date as yyyy-MM-dd in the device's default time zone.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

}
