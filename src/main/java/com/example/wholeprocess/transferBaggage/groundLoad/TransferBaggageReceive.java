/*
 * Receives transfer baggage on one screen. A bag tag comes in from the scanner helper or from the
 * "searchBag" intent extra, and setPageDataViaBag asks the server for that bag's arrival and
 * departure flights. The answer fills the banner, the detail panel and the editable flight and
 * date inputs. The handlingScan flag is shared by the scan callback and the network callbacks, so
 * a second scan is turned away until the lookup finishes. Choosing one of three radio buttons
 * calls goSubmit, which logs the bag with the message-based request when a departure flight was
 * found and with the manual request built from the typed flights otherwise; each successful log
 * locks the inputs and raises the on-screen counter.
 */
package com.example.wholeprocess.transferBaggage.groundLoad;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.LogTransferBagManualRequestModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.LogTransferBagWithBsmRequestModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.TransferFlightModel;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableEnum;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.component.MyThrowableHelper;
import com.example.wholeprocess.net.Http_AircraftUnload;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.UppercaseEdittext;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Keeps every view reference and page state in fields because the scanner, network and picker
 * callbacks all reach them after onCreate has run.
 */
public class TransferBaggageReceive extends AppCompatActivity {
    /**
     * Read once when the activity object is built and sent as the staff value of every log
     * request, so a later change of user in UserRepository is not seen by a page that is already
     * open.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    /**
     * Number of successful submissions since the page opened or since clearCounting was last
     * called; mirrored in scanCount.
     */
    private int counting = 0;
    //插入扫描仪
    private MyScannerHelper myScannerHelper;
    private Context mcontext;
    /**
     * Busy flag. It is set when a scan or the searchBag extra starts being handled, and cleared
     * either at once after an invalid or unwanted scan or in the onComplete of the flight lookup.
     */
    private boolean handlingScan = false;
    /**
     * cScan and cEnable are only handed to myScannerHelper.initView; this class does not read them
     * again.
     */
    private Button cScan = null;
    private Button cEnable=null;

    //以下是view
    private TextView scanCount;
    private EditText comeFlt;
    private Button comeDate;
    private EditText goFlt;
    private Button goDate;

    private TextView infoComeFlt;
    private TextView infoGoFlt;
    private TextView infoGoTime;
    private TextView infoGoDiff;
    private TextView infoGoSeat;
    private TextView infoGoChute;
    private TextView infoGoDest;
    private TextView bag;
    private LinearLayout bagType;
    private TextView isTransferBag;
    private TextView haveBSM;

    private RelativeLayout showDetail;
    private RadioButton toApron;
    private RadioButton toBasement;
    private RadioButton toTurntable;
    private RadioGroup submitChoice;

    /**
     * Both pickers are built in initTimePicker and opened by TimeListener; each writes its pick
     * back to its own date button.
     */
    private TimePickerView comeDatePicker;
    private TimePickerView goDatePicker;


    /**
     * Order matters here: the scanner helper needs the window, and initThisView must run before
     * initTimePicker, initInput and hideAllThings because those touch the views it finds. The
     * intent extra is handled last so the lookup writes into a fully set up page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_baggage_receive);
        mcontext = this;
        cScan = findViewById(R.id.my_scan_open);
        cEnable=findViewById(R.id.my_scan_switch);
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        myScannerHelper = new MyScannerHelper(this, this.getWindow()) {
            @Override
            public void scanAnalysis(String read, String type) {
                // A scan that arrives while another is still being handled is rejected with the
                // helper's busy notice and does not touch the page.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                } else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true, read);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    // Set before parsing so that any scan arriving while the lookup below runs is
                    // rejected.
                    handlingScan = true;

                    ScanResult scanRst;
                    // "scan" and "analysed" both go through analyseScan and "uhf" goes through
                    // analyseUHF; any other type yields a failed ScanResult and ends in the
                    // invalid-content branch.
                    if (type.equals("scan")) {
                        scanRst = ScanAnalysis.analyseScan(read);
                    } else if (type.equals("uhf")) {
                        scanRst = ScanAnalysis.analyseUHF(read);
                    } else if (type.equals("analysed")) {
                        scanRst = ScanAnalysis.analyseScan(read);
                    } else {
                        scanRst = new ScanResult(false);
                    }

                    if (scanRst.getCode() == true) {
                        // Only TP and XL codes are bag tags for this page. Every other type shows
                        // a message, clears the page and releases handlingScan at once, while for
                        // TP and XL the flag and progress bar stay up until setPageDataViaBag's
                        // request completes.
                        switch (scanRst.getScanDetail().getType()) {
                            case "AKE":
                                Toast.makeText(TransferBaggageReceive.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                                hideAllThings();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "BX":
                                Toast.makeText(TransferBaggageReceive.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                                hideAllThings();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "TP":
                            case "XL":
                                setPageDataViaBag(scanRst.getScanDetail().getResult());
                                break;
                            case "CD":
                                Toast.makeText(TransferBaggageReceive.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                                hideAllThings();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            case "CK":
                                Toast.makeText(TransferBaggageReceive.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                                hideAllThings();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                            default:
                                Toast.makeText(TransferBaggageReceive.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                                hideAllThings();
                                handlingScan = false;
                                MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                                break;
                        }
                    } else {
                        Toast.makeText(TransferBaggageReceive.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                        hideAllThings();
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

        myScannerHelper.initView(cScan,cEnable, getSupportActionBar(), "中转行李");
        // keyboardShowUp is raised as soon as the soft keyboard appears but lowered only 500 ms
        // after it hides, so for half a second after hiding the helper still sees the keyboard as
        // up.
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(
                new KeyboardStateObserver.OnKeyboardVisibilityListener() {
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

        initThisView();
        initTimePicker();
        //键盘弹出时不调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        //loading静默
        MyProgressBar.getInstance().init(this, findViewById(android.R.id.content));
        //input初始化
        initInput();
        hideAllThings();
        //处理扫描内容
        Intent intent = getIntent();
        // A bag code passed in by another screen takes the same path as a scanned TP or XL tag.
        // The busy flag and progress bar are set here because scanAnalysis, which normally sets
        // them, is not involved.
        if (intent.getStringExtra("searchBag") != null) {
            handlingScan = true;
            MyProgressBarWithWords.getInstance().showProgressBar(true, intent.getStringExtra("searchBag"));
            setPageDataViaBag(intent.getStringExtra("searchBag"));
        }
    }

    //扫描仪定义方法不能删哦1/3
    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
    }

    //扫描仪定义方法不能删哦2/3
    @Override
    protected void onPause() {
        // The helper is paused before super.onPause, the reverse of onResume, where it is resumed
        // after super.onResume.
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    //扫描仪定义方法不能删哦3/3
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first and then on to the normal dispatch, so
        // key input still reaches the focused view.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Resets both flight fields to empty and both date buttons to today in yyyy-MM-dd, the same
     * pattern getTime writes from the pickers, so the date text has one format whichever source
     * set it.
     */
    private void initInput() {
        comeDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        comeFlt.setText("");
        goDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        goFlt.setText("");
    }

    /**
     * Shared by both date buttons, which it tells apart by the integer tag set in initThisView: 1
     * for the arrival date and 2 for the departure date.
     */
    public class TimeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The cast unboxes the tag, so attaching this listener to a view without an Integer
            // tag would throw; a tag other than 1 or 2 does nothing.
            switch ((int) v.getTag()) {

                case 1:
                    comeDatePicker.show();
                    break;
                case 2:
                    goDatePicker.show();
                    break;
            }
        }
    }

    public void initThisView() {
        bag = findViewById(R.id.bag);
        bagType = findViewById(R.id.bagType);
        isTransferBag = findViewById(R.id.isTransferBag);
        haveBSM = findViewById(R.id.haveBSM);
        showDetail = findViewById(R.id.showDetail);

        TimeListener timeListener = new TimeListener();
        comeFlt = findViewById(R.id.comeFlt);
        // UppercaseEdittext only changes how the text is displayed, which is why goSubmit still
        // upper-cases the flight text itself before sending it.
        comeFlt.setTransformationMethod(new UppercaseEdittext());
        comeDate = findViewById(R.id.comeDate);
        // One drawable with 50 by 50 pixel bounds is shared by both date buttons;
        // setCompoundDrawables uses the bounds already set on the drawable, so they must be set
        // first.
        Drawable drawableDown = getResources().getDrawable(R.drawable.picker_up_down);
        drawableDown.setBounds(0, 0, 50, 50);
        comeDate.setCompoundDrawables(null, null, drawableDown, null);
        comeDate.setTag(1);
        comeDate.setOnClickListener(timeListener);

        goFlt = findViewById(R.id.goFlt);
        goFlt.setTransformationMethod(new UppercaseEdittext());
        goDate = findViewById(R.id.goDate);
        goDate.setCompoundDrawables(null, null, drawableDown, null);
        goDate.setTag(2);
        goDate.setOnClickListener(timeListener);

        infoComeFlt = findViewById(R.id.infoComeFlt);
        infoGoFlt = findViewById(R.id.infoGoFlt);
        infoGoTime = findViewById(R.id.infoGoTime);
        infoGoDiff = findViewById(R.id.infoGoDiff);
        infoGoSeat = findViewById(R.id.infoGoSeat);
        infoGoChute = findViewById(R.id.infoGoChute);
        infoGoDest = findViewById(R.id.infoGoDest);

        scanCount = findViewById(R.id.scanCount);
        toApron = findViewById(R.id.toApron);
        toBasement = findViewById(R.id.toBasement);
        toTurntable = findViewById(R.id.toTurntable);
        submitChoice = findViewById(R.id.submitChoice);

        // Submission is driven by the radio group rather than a button: checking a transfer mode
        // sends the bag at once.
        submitChoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                final View radioButton = submitChoice.findViewById(checkedId);
                // clearCheck fires this listener with checkedId -1, for which findViewById returns
                // null, and a check set from code leaves the button unpressed, so only a user's
                // tap reaches goSubmit.
                if (radioButton != null && radioButton.isPressed()) {
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.toApron:
                            goSubmit("机坪中转", radioButton);
                            break;
                        case R.id.toBasement:
                            goSubmit("地库中转", radioButton);
                            break;
                        case R.id.toTurntable:
                            goSubmit("转盘中转", radioButton);
                            break;
                    }
                }
            }
        });

    }

    /**
     * Both pickers show only year, month and day (the first three flags of setType), cycle their
     * wheels and show seven rows.
     */
    private void initTimePicker() {
        comeDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                comeDate.setText(getTime(date));
            }
        }).setTitleText("进港日期").setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true).build();

        goDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                goDate.setText(getTime(date));
            }
        }).setTitleText("出港日期").setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true).build();
    }

    /**
     * Resets the submission counter and its display to 0; the View argument is not used.
     */
    public void clearCounting(View view) {
        hideKeyboard();
        counting = 0;
        scanCount.setText(String.valueOf(0));
    }

    /**
     * Looks up the transfer flights for one bag code and fills the page from the answer. Callers
     * must already have set handlingScan and shown the progress bar, since onComplete clears both.
     */
    private void setPageDataViaBag(String bagCode) {
        bag.setText(bagCode);
        // Unchecks the mode so a choice left over from the previous bag is not carried to this
        // one.
        submitChoice.clearCheck();

        final Http_AircraftUnload service = new MyRetrofitUtils()
                .GetRetrofitAircraftUnload()
                .create(Http_AircraftUnload.class);
        // The body is a single-entry map from "bagCode" to the scanned code. Failures are retried
        // as RetryWithDelay decides before onError is reached.
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("bagCode", bagCode);
        service.GetTransferFlight(bodyMap)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<TransferFlightModel>() {
                    @Override
                    public void onNext(TransferFlightModel model) {
                        // A successful answer means a transfer bag with a message, so the banner
                        // shows the with-message text before the flight fields are filled.
                        showTransferBag(true);

                        //出港航班类
                        if (model.getDepartFlight() != null) {
                            infoGoFlt.setText(model.getDepartFlight().getFlight());
                            // The departure flight and date are copied both into the info panel
                            // and into the editable inputs; infoGoFlt being non-empty later tells
                            // goSubmit to use the message-based request.
                            goFlt.setText(model.getDepartFlight().getFlight());
                            infoGoTime.setText(StringHelper.getTimeString(model.getDepartFlight().getFlightPlanTime(), "MM-dd HH:mm"));
                            goDate.setText(StringHelper.getTimeString(model.getDepartFlight().getFlightDate(), "yyyy-MM-dd"));
                            // infoGoDiff shows the gap between the planned departure time and now.
                            // With no planned time it is blank and black; otherwise it is green
                            // when calDateDifferent reports a positive difference and red when
                            // not.
                            infoGoDiff.setText((model.getDepartFlight().getFlightPlanTime() == null)
                                    ? "" :
                                    Calculation.calDateDifferent(model.getDepartFlight().getFlightPlanTime(),
                                            Calculation.getNowTime()).diff);
                            // The difference is computed a second time here just to pick the
                            // colour.
                            infoGoDiff.setTextColor(model.getDepartFlight().getFlightPlanTime() == null ? getResources().getColor(R.color.black) : (Calculation.calDateDifferent(model.getDepartFlight().getFlightPlanTime(), Calculation.getNowTime()).isPositive ?
                                    getResources().getColor(R.color.correct_green) :
                                    getResources().getColor(R.color.error_red)));
                            infoGoSeat.setText(StringHelper.getNumberInStringArr(model.getDepartFlight().getStand()));
                            infoGoChute.setText(StringHelper.getNumberInStringArr(model.getDepartFlight().getChute()));
                            infoGoDest.setText(model.getDepartFlight().getDest());
                        }

                        //进港航班类
                        if (model.getArrivalFlight() != null) {
                            infoComeFlt.setText(model.getArrivalFlight().getFlight());
                            comeFlt.setText(model.getArrivalFlight().getFlight());
                            comeDate.setText(StringHelper.getTimeString(model.getArrivalFlight().getFlightDate(), "yyyy-MM-dd"));
                        }
                        // Re-enables the inputs that a previous successful submission locked, then
                        // clears any mode that was checked while the request ran.
                        openAllInput();
                        submitChoice.clearCheck();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Local subclass of MyThrowableHelper whose handleJsonCall turns the error
                        // body into one of two page states.
                        class Mythrow extends MyThrowableHelper {
                            @Override
                            public void handleJsonCall(ResponseBody responseBody) {
                                try {
                                    final HttpResultObjWords rst = (HttpResultObjWords) JSONTOBean.getInstance().JSONTOBean(responseBody, HttpResultObjWords.class);
                                    // The parsed object is serialised back with Gson; a result of
                                    // "null" or "{}" means nothing usable was parsed, and that is
                                    // reported as an empty result.
                                    Gson gson = new Gson();
                                    String json = gson.toJson(rst, HttpResultObjWords.class);
                                    if (json != null && !json.equals("null") && !json.equals("{}")) {
                                        // The remark "没报文" means a transfer bag without a message.
                                        // The banner shows the no-message text and the inputs are
                                        // reset to blank flights and today's date so the user can
                                        // type the departure flight; because infoGoFlt is cleared,
                                        // goSubmit then takes the manual path. A null remark
                                        // throws here and ends in catchJsonException.
                                        if (rst.getRemark().equals("没报文")) {
                                            initInput();
                                            showTransferBag(false);
                                            infoComeFlt.setText("");
                                            infoGoFlt.setText("");
                                            infoGoTime.setText("");
                                            infoGoDiff.setText("");
                                            infoGoSeat.setText("");
                                            infoGoChute.setText("");
                                            infoGoDest.setText("");

                                            openAllInput();
                                            submitChoice.clearCheck();
                                        } else {
                                            // Any other remark marks the bag as not a transfer
                                            // bag; handleMode is also called with the combined
                                            // text only when the remark is not exactly "不是中转行李".
                                            if (!rst.getRemark().equals("不是中转行李")) {
                                                handleMode("不是中转行李|异常");
                                            }
                                            initInput();
                                            infoComeFlt.setText("");
                                            infoGoFlt.setText("");
                                            infoGoTime.setText("");
                                            infoGoDiff.setText("");
                                            infoGoSeat.setText("");
                                            infoGoChute.setText("");
                                            infoGoDest.setText("");

                                            openAllInput();
                                            submitChoice.clearCheck();
                                            // The non-transfer banner is shown but the inputs stay
                                            // open, so a submission is still possible and goes the
                                            // manual way because infoGoFlt is blank.
                                            showNotTransferBag();
                                        }
                                    } else {
                                        handleMode("客户端解析为空");
                                    }
                                } catch (Throwable throwable) {
                                    catchJsonException(throwable);
                                }
                            }
                        }
                        // Hands the error to MyThrowableHelper in toast mode with the override
                        // above.
                        new Mythrow().initHandler(mcontext, e, MyThrowableEnum.Mode.TOAST, false);
                        // RxJava does not call onComplete after onError, so it is called by hand
                        // to clear handlingScan and hide the progress bar; without it every later
                        // scan would be rejected as busy.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    private void hideKeyboard() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) TransferBaggageReceive.this.getSystemService(
                TransferBaggageReceive.this.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when some view has focus, since the window token is taken from
        // that view.
        if (TransferBaggageReceive.this.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(TransferBaggageReceive.this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Picks the request by whether infoGoFlt holds a departure flight, which only a successful
     * lookup sets. With a flight, only the arrival flight, date and bag are sent; without one, the
     * typed departure flight and date are sent too. Each switch passes type through unchanged, and
     * a type other than the three mode strings sends nothing.
     */
    private void goSubmit(final String type, final View radioButton) {
        hideKeyboard();
        //有报文?
        if (!infoGoFlt.getText().toString().equals("")) {
            switch (type) {
                case "机坪中转":
                    logTransferWithBSM(comeFlt.getText().toString().toUpperCase(), comeDate.getText().toString(),
                            bag.getText().toString(), "机坪中转", radioButton);
                    break;
                case "地库中转":
                    logTransferWithBSM(comeFlt.getText().toString().toUpperCase(), comeDate.getText().toString(),
                            bag.getText().toString(), "地库中转", radioButton);
                    break;
                case "转盘中转":
                    logTransferWithBSM(comeFlt.getText().toString().toUpperCase(), comeDate.getText().toString(),
                            bag.getText().toString(), "转盘中转", radioButton);
                    break;
            }
        } else {
            switch (type) {
                case "机坪中转":
                    logTransferWithManual(comeFlt.getText().toString().toUpperCase(), comeDate.getText().toString(),
                            bag.getText().toString(),
                            goFlt.getText().toString().toUpperCase(), goDate.getText().toString(),
                            "机坪中转", radioButton);
                    break;
                case "地库中转":
                    logTransferWithManual(comeFlt.getText().toString().toUpperCase(), comeDate.getText().toString(),
                            bag.getText().toString(),
                            goFlt.getText().toString().toUpperCase(), goDate.getText().toString(),
                            "地库中转", radioButton);
                    break;
                case "转盘中转":
                    logTransferWithManual(comeFlt.getText().toString().toUpperCase(), comeDate.getText().toString(),
                            bag.getText().toString(),
                            goFlt.getText().toString().toUpperCase(), goDate.getText().toString(),
                            "转盘中转", radioButton);
                    break;
            }
        }
    }

    /**
     * Sends one bag as a message-based transfer log. The tapped radio button shows a progress
     * state while the request runs, and onComplete restores it.
     */
    private void logTransferWithBSM(String inboundFlight, String inboundDate, String bagcode,
                                    final String type, final View radioButton) {
        if (radioButton != null)
            MyProgressBar.getInstance().showProgressBar(radioButton, true);
        final Http_AircraftUnload service = new MyRetrofitUtils()
                .GetRetrofitAircraftUnload()
                .create(Http_AircraftUnload.class);
        LogTransferBagWithBsmRequestModel scan = new LogTransferBagWithBsmRequestModel(inboundFlight, inboundDate,
                bagcode, type, com_staff);
        service.LogTransferBagWithBsm(scan)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // On success the inputs and radio buttons are locked, so the same bag
                        // cannot be logged again until the next lookup calls openAllInput. The
                        // banner also turns green and the counter rises by one, for example from 2
                        // to 3.
                        blockAllInput();
                        bagType.setBackgroundColor(getResources().getColor(R.color.correct_green));

                        Toast.makeText(TransferBaggageReceive.this, type + "完成", Toast.LENGTH_LONG).show();
                        counting++;
                        scanCount.setText(String.valueOf(counting));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the mode is unchecked so the user can pick again. onComplete
                        // is called by hand because RxJava skips it after onError; otherwise the
                        // button's progress state would stay.
                        MyThrowableFunction.wordsToast(mcontext, e);
                        submitChoice.clearCheck();
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (radioButton != null)
                            MyProgressBar.getInstance().showProgressBar(radioButton, false);
                    }
                });
    }

    /**
     * Same flow as logTransferWithBSM, but the request also carries the outbound flight and date
     * typed by the user. The bag code goes in as a one-element list, and the sixth constructor
     * argument is passed as null.
     */
    private void logTransferWithManual(String inboundFlight, String inboundDate, String bagCode,
                                       String outboundFlight, String outboundDate,
                                       final String type, final View radioButton) {
        if (radioButton != null)
            MyProgressBar.getInstance().showProgressBar(radioButton, true);
        final Http_AircraftUnload service = new MyRetrofitUtils()
                .GetRetrofitAircraftUnload()
                .create(Http_AircraftUnload.class);
        List<String> bagCode_list = new ArrayList<>();
        bagCode_list.add(bagCode);

        LogTransferBagManualRequestModel scan = new LogTransferBagManualRequestModel(inboundFlight, inboundDate,
                bagCode_list, outboundFlight, outboundDate,
                null, type, com_staff);
        service.LoadTransferBagManual(scan)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        blockAllInput();
                        bagType.setBackgroundColor(getResources().getColor(R.color.correct_green));
                        Toast.makeText(TransferBaggageReceive.this, type + "完成", Toast.LENGTH_LONG).show();
                        counting++;
                        scanCount.setText(String.valueOf(counting));
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        submitChoice.clearCheck();
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (radioButton != null)
                            MyProgressBar.getInstance().showProgressBar(radioButton, false);
                    }
                });
    }

    /**
     * Formats picker dates as yyyy-MM-dd, matching initInput; a new SimpleDateFormat is made on
     * each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Clears the bag code and hides the banner and detail panel after any scan that is not a bag
     * tag. Visibility is checked first so views that are already gone are not set again.
     */
    private void hideAllThings() {
        bag.setText("");
        if (bagType.getVisibility() != View.GONE)
            bagType.setVisibility(View.GONE);
        if (showDetail.getVisibility() != View.GONE)
            showDetail.setVisibility(View.GONE);
    }

    /**
     * Light-red banner with the not-transfer text, with the detail panel made visible.
     */
    private void showNotTransferBag() {
        if (bagType.getVisibility() != View.VISIBLE)
            bagType.setVisibility(View.VISIBLE);
        bagType.setBackgroundColor(getResources().getColor(R.color.error_light_red));
        isTransferBag.setText("非中转行李");
        haveBSM.setText("  误  ");
        if (showDetail.getVisibility() != View.VISIBLE)
            showDetail.setVisibility(View.VISIBLE);
    }

    /**
     * Light-green banner; isBSM picks the with-message or no-message label. It is called with true
     * from a successful lookup and false for the no-message remark, and the Boolean is unboxed, so
     * null would throw.
     */
    private void showTransferBag(Boolean isBSM) {
        if (bagType.getVisibility() != View.VISIBLE)
            bagType.setVisibility(View.VISIBLE);
        bagType.setBackgroundColor(getResources().getColor(R.color.correct_light_green_good_for_white));
        isTransferBag.setText("中转行李");
        if (isBSM) {
            haveBSM.setText("有报文");
        } else {
            haveBSM.setText("无报文");
        }
        if (showDetail.getVisibility() != View.VISIBLE)
            showDetail.setVisibility(View.VISIBLE);
    }

    /**
     * blockAllInput and openAllInput toggle the same seven controls. The radio group itself stays
     * enabled and only its three buttons change.
     */
    private void blockAllInput() {
        comeDate.setEnabled(false);
        comeFlt.setEnabled(false);
        goDate.setEnabled(false);
        goFlt.setEnabled(false);
        toApron.setEnabled(false);
        toBasement.setEnabled(false);
        toTurntable.setEnabled(false);
    }

    private void openAllInput() {
        comeDate.setEnabled(true);
        comeFlt.setEnabled(true);
        goDate.setEnabled(true);
        goFlt.setEnabled(true);
        toApron.setEnabled(true);
        toBasement.setEnabled(true);
        toTurntable.setEnabled(true);
    }
}
