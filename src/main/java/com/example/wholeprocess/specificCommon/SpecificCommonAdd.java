/*
 * Runs one Android screen for sending out a single special bag, with its mode (late, oversized,
 * priority or VIP, given as Chinese strings) read from the "type" intent extra. A scan goes to the
 * MyScannerHelper subclass and is parsed by ScanAnalysis. For bag-tag types it starts a
 * base-service lookup that fills the bag code and flight date, and handlingScan blocks further
 * scans until that lookup or a rejection finishes. The user then sets the position, date, an
 * optional weight and up to nine photos. SubmitListener validates the input, stores the position
 * in shared preferences, and picks a submit method by mode and by whether picLinkedList holds
 * paths. Photo variants upload the files first and pass the returned file ids into the claim
 * request, and each success clears the bag, weight and photos through initInput.
 */
package com.example.wholeprocess.specificCommon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.SpecificLoc;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimImportantPassengerRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimOverSizeBagRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimUrgentBagRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimVipBagRequestModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_SpecificProcess;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.example.wholeprocess.widget.UppercaseEdittext;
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
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class SpecificCommonAdd extends AppCompatActivity {

    /**
     * Holds the activity itself, so anonymous callbacks can pass it to toasts and the error
     * helpers without qualifying the outer instance.
     */
    private Context mcontext;
    /**
     * Created in onCreate as an anonymous subclass; onResume, onPause, dispatchKeyEvent and the
     * keyboard observer all forward into it, so it must exist before any of those run.
     */
    private MyScannerHelper myScannerHelper;
    /**
     * Read once when the activity object is constructed and passed into every claim request model
     * built by the submit methods.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    /**
     * picTopic gets a per-mode caption in onCreate; bsmWeight is filled only from the "bsmWeight"
     * extra in oversized mode and is blanked after each successful scan lookup.
     */
    private TextView picTopic, bsmWeight;
    /**
     * position is sent upper-cased everywhere it is read; weight is required only in oversized
     * mode and is sent only in the oversized claim.
     */
    private EditText position,weight;
    private TimePickerView datePicker;
    private Button enterDate;
    private LinearLayout showWeight,showBsmWeight;
    private Button goSubmit;
    private ImageButton showPicker;
    private OptionsPickerView pvOptions;
    /**
     * Location names for the options picker, cleared and refilled asynchronously by getOptionData;
     * the picker's select callback indexes into it by the chosen row.
     */
    private ArrayList<String> options1Items = new ArrayList<>();
    /**
     * File paths of the currently picked photos, replaced as a whole on each gallery result and
     * cleared by initInput and by a successful lookup. A non-empty list routes submit to the photo
     * variants, and its order sets the 1-based suffix of each upload part name.
     */
    private List<String> picLinkedList = new LinkedList<>();
    /**
     * Grid of photo thumbnails plus an add-photo button, set up in initPicturePickView.
     */
    RecyclerView recycler_picture;
    /**
     * Holds the same LocalMedia selection that picLinkedList was built from, so the thumbnails
     * shown and the paths uploaded stay aligned.
     */
    TwoWayGridImageAdapter gridImageAdapter;
    /**
     * r_type stays "" when the "type" extra is absent, and then submit falls into the default
     * "上传类型出错" branch. r_bag is set from the "bag" extra or from a successful lookup.
     */
    private String r_type = "", r_bag = "";

    private TextView baggage;
    /**
     * Scan open and scan switch buttons, handed to MyScannerHelper.initView.
     */
    private Button cScan = null, cEnable = null;
    /**
     * Set true once a scan is accepted and reset only when the scan is rejected or the lookup's
     * onComplete runs; while true, new scans only trigger HandlingHelper and are dropped.
     */
    private boolean handlingScan = false;

    //region 初始化以及生命周期回调
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout must be set before any findViewById below, or those calls return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_common_add);
        mcontext = this;

        // Both buttons are looked up here because initView needs them before the rest of the views
        // are bound in initThisView.
        this.cScan = this.findViewById(R.id.my_scan_open);
        this.cEnable = this.findViewById(R.id.my_scan_switch);
        // The worded progress overlay must be bound to the content view before scanAnalysis can
        // show it with the scanned code.
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        // scanAnalysis is the single entry point for every scan; the source type tells it which
        // parser fits the raw string.
        this.myScannerHelper = new MyScannerHelper(this, this.getWindow()) {
            @Override
            public void scanAnalysis(String scanCode, String sourceType) {
                ScanResult result;
                // Re-entry guard: a second scan during a lookup is refused here rather than
                // starting a parallel request that would overwrite the bag fields.
                if (handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                // The overlay and beep come before the flag is set, so the user sees feedback even
                // for scans that are then rejected below.
                MyProgressBarWithWords.getInstance().showProgressBar(true, scanCode);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                handlingScan = true;

                // "scan" and "analysed" both go through analyseScan and "uhf" through analyseUHF;
                // any other source type becomes a failed ScanResult and reaches the invalid-scan
                // toast.
                if (sourceType.equals("scan")) {
                    result = ScanAnalysis.analyseScan(scanCode);
                } else if (sourceType.equals("uhf")) {
                    result = ScanAnalysis.analyseUHF(scanCode);
                } else if (sourceType.equals("analysed")) {
                    result = ScanAnalysis.analyseScan(scanCode);
                } else {
                    result = new ScanResult(false);
                }

                // CK, BX, CD and AKE codes are refused here, and the flag and overlay are reset on
                // the spot. XL and TP codes go to switchBagAndInit, whose observer resets them
                // once the lookup ends.
                if (result.getCode()) {
                    switch (result.getScanDetail().getType()) {
                        case "CK":
                            Toast.makeText(SpecificCommonAdd.this, "该页不需要扫描槽口号", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "BX":
                            Toast.makeText(SpecificCommonAdd.this, "该页不需要扫描板箱", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "CD":
                            Toast.makeText(SpecificCommonAdd.this, "该页不需要扫描舱单", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "AKE":
                            Toast.makeText(SpecificCommonAdd.this, "该页无需扫描AKE", Toast.LENGTH_SHORT).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "XL":
                        case "TP":
                            switchBagAndInit(result.getScanDetail().getResult());
                            break;
                    }
                } else {
                    Toast.makeText(SpecificCommonAdd.this, "扫描内容无效", Toast.LENGTH_SHORT).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                }
            }

            // The action-bar back button simply closes this screen.
            @Override
            public void actionBarBack() {
                finish();
            }
        };
        // Sets a generic title; onCreate replaces it with a mode title when a "type" extra is
        // present.
        this.myScannerHelper.initView(this.cScan, this.cEnable, getSupportActionBar(), "特殊行李发出");

        // Mirrors soft-keyboard visibility into the helper's keyboardShowUp flag, which the helper
        // reads on its own side.
        KeyboardStateObserver.getKeyboardStateObserver(this).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
                myScannerHelper.keyboardShowUp = true;
            }

            @Override
            public void onKeyboardHide() {
                // The flag is cleared 500 ms after the keyboard hides, so it still reads true for
                // half a second after the keyboard closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myScannerHelper.keyboardShowUp = false;
                    }
                }, 500);
            }
        });

        // The plain progress bar is shown on the submit button by SubmitListener and hidden by
        // each submit observer.
        MyProgressBar.getInstance().init(this, findViewById(android.R.id.content));

        // Order matters: initThisView binds picTopic, showWeight and the other views the mode
        // switch below touches. initPicturePickView creates gridImageAdapter, which initInput and
        // onActivityResult use. initTimePicker builds datePicker for TimeListener.
        initThisView();
        initPicturePickView();
        initTimePicker();

        Intent i = getIntent();

        // The mode fixes the title, caption, weight-row visibility and the location set to load.
        // Each branch checks visibility before setting it, so a view already in the wanted state
        // is left untouched.
        if (i.getStringExtra("type") != null) {
            r_type = i.getStringExtra("type");

            // Only oversized mode shows the two weight rows. Its locations are requested with "超规"
            // rather than "超大", while the other three modes pass their own label. Each picker is
            // built while the location request is still in flight, and options1Items is filled
            // later in onNext.
            switch (r_type) {
                case "晚到":
                    this.myScannerHelper.changeActionBarTitle("晚到行李发出");
                    picTopic.setText("晚到行李图片");
                    if (showWeight.getVisibility() != View.GONE) showWeight.setVisibility(View.GONE);
                    if (showBsmWeight.getVisibility() != View.GONE) showBsmWeight.setVisibility(View.GONE);
                    getOptionData("晚到");
                    initOptionPicker();
                    break;
                case "超大":
                    this.myScannerHelper.changeActionBarTitle("超大行李发出");
                    picTopic.setText("超大行李图片");
                    if (showWeight.getVisibility() != View.VISIBLE) showWeight.setVisibility(View.VISIBLE);
                    if (showBsmWeight.getVisibility() != View.VISIBLE) showBsmWeight.setVisibility(View.VISIBLE);
                    getOptionData("超规");
                    initOptionPicker();
                    // A BSM weight passed by the caller is shown only in oversized mode; the other
                    // modes ignore the extra.
                    if(i.getStringExtra("bsmWeight") != null){
                        bsmWeight.setText(i.getStringExtra("bsmWeight"));
                    }
                    break;
                case "优先":
                    this.myScannerHelper.changeActionBarTitle("优先行李发出");
                    picTopic.setText("优先行李图片");
                    if (showWeight.getVisibility() != View.GONE) showWeight.setVisibility(View.GONE);
                    if (showBsmWeight.getVisibility() != View.GONE) showBsmWeight.setVisibility(View.GONE);
                    getOptionData("优先");
                    initOptionPicker();
                    break;
                case "贵宾":
                    this.myScannerHelper.changeActionBarTitle("贵宾行李发出");
                    picTopic.setText("贵宾行李图片");
                    if (showWeight.getVisibility() != View.GONE) showWeight.setVisibility(View.GONE);
                    if (showBsmWeight.getVisibility() != View.GONE) showBsmWeight.setVisibility(View.GONE);
                    getOptionData("贵宾");
                    initOptionPicker();
                    break;

                // An unrecognised type builds no options picker, so pvOptions stays null and
                // ShowPickerListener does nothing.
                default:
                    this.myScannerHelper.changeActionBarTitle("特殊行李发出");
                    picTopic.setText("特殊行李图片");
                    if (showWeight.getVisibility() != View.GONE) showWeight.setVisibility(View.GONE);
                    if (showBsmWeight.getVisibility() != View.GONE) showBsmWeight.setVisibility(View.GONE);
                    break;
            }
        }
        // A bag code from the caller pre-fills the form, so submit can run without a scan.
        if (i.getStringExtra("bag") != null) {
            r_bag = i.getStringExtra("bag");
            baggage.setText(r_bag);
        }
        // A caller-supplied date overrides the today default that initThisView wrote.
        if(i.getStringExtra("enterDate") != null){
            enterDate.setText(i.getStringExtra("enterDate"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the scanner helper after the framework has resumed the activity.
        this.myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {
        // The helper is paused before super.onPause, the reverse of the order used in onResume.
        this.myScannerHelper.addToOnPause();
        super.onPause();
    }

    /**
     * Only the gallery request code is handled. A cancelled pick leaves the previous photos and
     * paths untouched, while an OK result replaces both wholesale with the new selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                if (resultCode == RESULT_OK) {
                    picLinkedList.clear();
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        String r_path;
                        // Below API 29 the media path is used directly; from API 29 on,
                        // getRealPath is taken so a java.io.File can be opened on it at upload
                        // time.
                        if (Build.VERSION.SDK_INT < 29) {
                            r_path = media.getPath();
                        } else {
                            r_path = media.getRealPath();
                        }
                        picLinkedList.add(r_path);
                    }
                    // The adapter receives the same list the paths were built from, so thumbnail
                    // order and upload order match.
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Every key event goes to the scanner helper first, then takes normal dispatch; the helper's
     * outcome does not change the returned value.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        this.myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    //endregion

    //region 组件初始化
    private void initThisView() {
        baggage = this.findViewById(R.id.baggage);
        picTopic = this.findViewById(R.id.picTopic);
        position = this.findViewById(R.id.position);
        // The transformation upper-cases only what is displayed; the stored text keeps the typed
        // case, which is why every read of position calls toUpperCase.
        position.setTransformationMethod(new UppercaseEdittext());
        // Restores the last position saved on submit under "SPECIALLOCATION"; an empty stored
        // value leaves the field blank.
        SharedPreferences saveInfo = PreferenceManager.getDefaultSharedPreferences(this);
        if (!saveInfo.getString("SPECIALLOCATION", "").equals("")) {
            position.setText(saveInfo.getString("SPECIALLOCATION", ""));
        }
        showBsmWeight = this.findViewById(R.id.showBsmWeight);
        bsmWeight = this.findViewById(R.id.bsmWeight);
        weight = this.findViewById(R.id.weight);
        TimeListener timeListener = new TimeListener();
        enterDate = this.findViewById(R.id.enterDate);
        // setCompoundDrawables uses the drawable's own bounds, so the 50x50 pixel bounds must be
        // set first or the arrow would not be drawn at a size.
        Drawable drawable = this.getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0,0,50,50);
        enterDate.setCompoundDrawables(null,null,drawable,null);
        enterDate.setOnClickListener(timeListener);
        // Defaults the flight date to today as yyyy-MM-dd; a scan lookup or the "enterDate" extra
        // can replace it.
        enterDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        showWeight = this.findViewById(R.id.showWeight);
        goSubmit = this.findViewById(R.id.goSubmit);
        SubmitListener submitListener = new SubmitListener();
        // The submit and picker listeners are inner classes, so they read the current field values
        // at click time rather than at bind time.
        goSubmit.setOnClickListener(submitListener);
        showPicker = this.findViewById(R.id.showPicker);
        ShowPickerListener showPickerListener = new ShowPickerListener();
        showPicker.setOnClickListener(showPickerListener);
    }

    /**
     * Shows year, month and day wheels only, hiding hour, minute and second. The chosen Date is
     * written back through getTime as yyyy-MM-dd, the same pattern the scan lookup uses.
     */
    private void initTimePicker() {
        datePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                enterDate.setText(getTime(date));
            }
        }).setTitleText("航班日期").setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2f)
                .isCyclic(true)
                .build();
    }

    /**
     * Builds a one-level picker; only options1 is used, and the chosen name is written into the
     * position field, replacing any typed value.
     */
    private void initOptionPicker() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String opt1tx = options1Items.get(options1);
                position.setText(opt1tx);
            }
        })
                .setTitleText("位置选择")//设置标题
                .setContentTextSize(22)//文字大小
                .setDividerColor(getResources().getColor(R.color.gap_1px))//分割线颜色
                .setSelectOptions(0, 1)//默认选中项
                .setSubmitColor(getResources().getColor(R.color.topic_blue))
                .setCancelColor(getResources().getColor(R.color.tips_grey))
                .isRestoreItem(false)//切换复位
                .isCenterLabel(true) //是否只显示中间的label文字，隐藏其他两个label
                .setOutSideColor(getResources().getColor(R.color.cover_black))
                .build();
        // Hands the picker the shared options1Items list; until getOptionData's onNext runs, that
        // list is still empty.
        pvOptions.setPicker(options1Items);//添加数据
    }

    /**
     * Clears the per-bag inputs after a successful submit, but keeps position and date so the next
     * bag at the same spot reuses them; r_bag and bsmWeight are not reset here.
     */
    private void initInput() {
        baggage.setText("");
        weight.setText("");
        picLinkedList.clear();
        ArrayList<LocalMedia> localMedia = new ArrayList<>();
        gridImageAdapter.setList(localMedia);
        gridImageAdapter.notifyDataSetChanged();
    }
    //endregion

    private void switchBagAndInit(String result) {
        Http_BaseFunction request = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("code", result);
        map.put("flio", "D");
        Calculation.TwoTimeModel twoTimeModel = Calculation.calPeriodNowBefore2After1();
        map.put("startTime", twoTimeModel.start);
        map.put("endTime", twoTimeModel.end);
        Observable<Response<BagBaseQueryModel>> observable = request.GetClosestBagBaseMsg(map);
        // RetryWithDelay resubscribes on errors according to its own policy. The request runs on
        // the io scheduler and the results arrive on the main thread, because the observer writes
        // to views.
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(@NonNull Response<BagBaseQueryModel> bagBaseQueryModelResponse) {
                        // For example, a 200 carrying flight date data sets enterDate to that day
                        // as yyyy-MM-dd, and the photos picked for the previous bag are discarded.
                        if (bagBaseQueryModelResponse.code() == 200) {
                            BagBaseQueryModel r_model = bagBaseQueryModelResponse.body();
                            enterDate.setText(StringHelper.getTimeString(r_model.getFlightDate(), "yyyy-MM-dd"));
                            bsmWeight.setText("");
                            r_bag = result;
                            weight.setText("");
                            baggage.setText(result);
                            picLinkedList.clear();
                            ArrayList<LocalMedia> localMedia = new ArrayList<>();
                            gridImageAdapter.setList(localMedia);
                            gridImageAdapter.notifyDataSetChanged();
                        } else if (bagBaseQueryModelResponse.code() == 204) {
                            Toast.makeText(SpecificCommonAdd.this, "该行李无报文", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mcontext, "HTTP状态码有误(" + bagBaseQueryModelResponse.code() + ")", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A NullPointerException is reported with the same "no message" text as a
                        // 204, and every other error goes through wordsToast.
                        if (e instanceof NullPointerException) {
                            Toast.makeText(SpecificCommonAdd.this, "该行李无报文", Toast.LENGTH_SHORT).show();
                        } else {
                            MyThrowableFunction.wordsToast(mcontext, e);
                        }
                        // RxJava does not call onComplete after onError, so it is called by hand
                        // to release handlingScan and hide the overlay; without it, every later
                        // scan would be refused.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                });
    }

    //region 显示时间时间约束
    private String getTime(Date date) {//可根据需要自行截取数据显示
        // Formats with the default locale, matching the "yyyy-MM-dd" strings used elsewhere for
        // the FlightDate fields.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Opens the date wheel; it relies on initTimePicker having run in onCreate before any click.
     */
    public class TimeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            datePicker.show();
        }
    } //endregion

    /**
     * Hides the soft keyboard only when some view holds focus, because the window token is taken
     * from that view.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken() , InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Loads location names for the given type key. onNext clears the list first, so a re-emission
     * replaces rather than appends. On error the list keeps its previous contents, which stay
     * empty on first load.
     */
    private void getOptionData(String type) {
        Http_BaseFunction request = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Observable<List<SpecificLoc>> observable = request.GetSpecificLoc(type);
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<SpecificLoc>>() {
                    @Override
                    public void onNext(@NonNull List<SpecificLoc> specificLocs) {
                        options1Items.clear();
                        if (specificLocs.size() > 0) {
                            for (int i = 0; i < specificLocs.size(); i++) {
                                options1Items.add(specificLocs.get(i).getLoc());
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

    //region  提交并发出

    class SubmitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The keyboard is hidden and the button's progress bar shown before validation, so
            // each early return below must hide the bar again.
            hideKeyboard();
            if (v != null) MyProgressBar.getInstance().showProgressBar(v, true);
            // Checks run in a fixed order (bag, position, date, then weight for oversized only),
            // and only the first failing one is reported.
            if (baggage.getText().toString().equals("")) {
                Toast.makeText(SpecificCommonAdd.this, "请扫描行李", Toast.LENGTH_SHORT).show();
                if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                return;
            }

            if (position.getText().toString().toUpperCase().equals("")) {
                Toast.makeText(SpecificCommonAdd.this, "请填写或选择行李位置", Toast.LENGTH_SHORT).show();
                if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                return;
            }

            if (enterDate.getText().toString().equals("")) {
                Toast.makeText(SpecificCommonAdd.this, "请选择航班日期", Toast.LENGTH_SHORT).show();
                if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                return;
            }

            if(r_type.equals("超大") && weight.getText().toString().equals("")){
                Toast.makeText(SpecificCommonAdd.this, "请填写输入行李重量", Toast.LENGTH_SHORT).show();
                if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                return;
            }

            // The upper-cased position is saved before the request is sent, so it persists even if
            // the claim later fails.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SpecificCommonAdd.this).edit();
            editor.putString("SPECIALLOCATION", position.getText().toString().toUpperCase());
            editor.apply();
            // For example, r_type "超大" with two picked photos reaches submitWithPicOversized,
            // while the same mode with no photos reaches submitOnlyWordsOversized. Priority maps
            // to the ImportantPassenger claim, VIP to the Vip claim and late to the Urgent claim.
            if (picLinkedList.size() > 0) {
                switch (r_type) {
                    case "优先":
                        submitWithPicVip(v);
                        break;
                    case "晚到":
                        submitWithPicLate(v);
                        break;
                    case "贵宾":
                        submitWithPicGuest(v);
                        break;
                    case "超大":
                        submitWithPicOversized(v);
                        break;
                    default:
                        Toast.makeText(SpecificCommonAdd.this, "上传类型出错", Toast.LENGTH_SHORT).show();
                        if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                        break;
                }
            }else{
                switch (r_type) {
                    case "优先":
                        submitOnlyWordsVip(v);
                        break;
                    case "晚到":
                        submitOnlyWordsLate(v);
                        break;
                    case "贵宾":
                        submitOnlyWordsGuest(v);
                        break;
                    case "超大":
                        submitOnlyWordsOversized(v);
                        break;
                    default:
                        Toast.makeText(SpecificCommonAdd.this, "上传类型出错", Toast.LENGTH_SHORT).show();
                        if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                        break;
                }
            }
        }
    }

    /**
     * Builds a multipart body with BagCode and FlightDate plus one file part per path, named
     * uploadOversizedBag1, uploadOversizedBag2 and so on. It uploads them, then turns the returned
     * file ids into an oversized claim that also carries the typed weight.
     */
    private void submitWithPicOversized(View v) {
        Http_BaseFunction request = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Http_SpecificProcess uploadRequest = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        List<MultipartBody.Part> prepareList = new ArrayList<>();
        prepareList.add(MultipartBody.Part.createFormData("BagCode", baggage.getText().toString()));
        prepareList.add(MultipartBody.Part.createFormData("FlightDate", enterDate.getText().toString()));
        int i = 1;
        for (String path : picLinkedList) {
            File file1 = new File(path);
            prepareList.add(MultipartBody.Part.createFormData("uploadOversizedBag" + i, file1.getName(), RequestBody.create(file1, MediaType.parse("multipart/form-data"))));
            i++;
        }
        // The second retryWhen sits below flatMap, so an error in the claim call resubscribes the
        // whole chain, and the photos are uploaded again before the claim is retried.
        request.Upload(prepareList)
                .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> apply(MyFileResult myFileResult) throws Exception {
                        // File ids are collected in the order the upload result lists them, and
                        // the form fields are read again here rather than captured before the
                        // upload.
                        List<String> picUrlList = new ArrayList<>();
                        for (int i = 0; i < myFileResult.getResultObj().size(); i++) {
                            picUrlList.add(myFileResult.getResultObj().get(i).getFileId());
                        }
                        ClaimOverSizeBagRequestModel requestModel = new ClaimOverSizeBagRequestModel(baggage.getText().toString(), enterDate.getText().toString(), position.getText().toString().toUpperCase(), weight.getText().toString(), picUrlList, com_staff, null);
                        return uploadRequest.ClaimOverSizeBag(requestModel);
                    }
                })
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        initInput();
                        Toast.makeText(SpecificCommonAdd.this, "发出成功！", Toast.LENGTH_LONG).show();
                    }

                    // onComplete is called by hand because RxJava skips it after an error, and the
                    // button's progress bar would otherwise stay visible.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                });
    }

    /**
     * Used for the priority mode: the parts are named uploadVipBag1, uploadVipBag2 and so on. The
     * claim is an ImportantPassenger model whose extra argument comes from
     * ScanAnalysis.analyseIsCounter on the upper-cased position.
     */
    private void submitWithPicVip(View v) {
        Http_BaseFunction request = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Http_SpecificProcess uploadRequest = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        List<MultipartBody.Part> prepareList = new ArrayList<>();
        prepareList.add(MultipartBody.Part.createFormData("BagCode", baggage.getText().toString()));
        prepareList.add(MultipartBody.Part.createFormData("FlightDate", enterDate.getText().toString()));
        int i = 1;
        for (String path : picLinkedList) {
            File file1 = new File(path);
            prepareList.add(MultipartBody.Part.createFormData("uploadVipBag" + i, file1.getName(), RequestBody.create(file1, MediaType.parse("multipart/form-data"))));
            i++;
        }
        request.Upload(prepareList)
                .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> apply(MyFileResult myFileResult) throws Exception {
                        List<String> picUrlList = new ArrayList<>();
                        for (int i = 0; i < myFileResult.getResultObj().size(); i++) {
                            picUrlList.add(myFileResult.getResultObj().get(i).getFileId());
                        }
                        ClaimImportantPassengerRequestModel requestModel = new ClaimImportantPassengerRequestModel(baggage.getText().toString(), enterDate.getText().toString(), position.getText().toString().toUpperCase(), picUrlList, com_staff, null, ScanAnalysis.analyseIsCounter(position.getText().toString().toUpperCase()));
                        return uploadRequest.ClaimImportantPassengerBag(requestModel);
                    }
                })
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        initInput();
                        Toast.makeText(SpecificCommonAdd.this, "发出成功！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                });
    }

    /**
     * Used for the late mode: the parts are named uploadLateBag1, uploadLateBag2 and so on, and
     * the file ids go into an Urgent claim without weight.
     */
    private void submitWithPicLate(View v) {
        Http_BaseFunction request = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Http_SpecificProcess uploadRequest = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        List<MultipartBody.Part> prepareList = new ArrayList<>();
        prepareList.add(MultipartBody.Part.createFormData("BagCode", baggage.getText().toString()));
        prepareList.add(MultipartBody.Part.createFormData("FlightDate", enterDate.getText().toString()));
        int i = 1;
        for (String path : picLinkedList) {
            File file1 = new File(path);
            prepareList.add(MultipartBody.Part.createFormData("uploadLateBag" + i, file1.getName(), RequestBody.create(file1, MediaType.parse("multipart/form-data"))));
            i++;
        }
        request.Upload(prepareList)
                .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> apply(MyFileResult myFileResult) throws Exception {
                        List<String> picUrlList = new ArrayList<>();
                        for (int i = 0; i < myFileResult.getResultObj().size(); i++) {
                            picUrlList.add(myFileResult.getResultObj().get(i).getFileId());
                        }
                        ClaimUrgentBagRequestModel requestModel = new ClaimUrgentBagRequestModel(baggage.getText().toString(), enterDate.getText().toString(), position.getText().toString().toUpperCase(), picUrlList, com_staff, null);
                        return uploadRequest.ClaimUrgentBag(requestModel);
                    }
                })
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        initInput();
                        Toast.makeText(SpecificCommonAdd.this, "发出成功！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                });
    }

    /**
     * Used for the VIP mode: the parts are named uploadGuestBag1, uploadGuestBag2 and so on, and
     * the file ids go into a Vip claim without weight.
     */
    private void submitWithPicGuest(View v) {
        Http_BaseFunction request = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Http_SpecificProcess uploadRequest = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        List<MultipartBody.Part> prepareList = new ArrayList<>();
        prepareList.add(MultipartBody.Part.createFormData("BagCode", baggage.getText().toString()));
        prepareList.add(MultipartBody.Part.createFormData("FlightDate", enterDate.getText().toString()));
        int i = 1;
        for (String path : picLinkedList) {
            File file1 = new File(path);
            prepareList.add(MultipartBody.Part.createFormData("uploadGuestBag" + i, file1.getName(), RequestBody.create(file1, MediaType.parse("multipart/form-data"))));
            i++;
        }
        request.Upload(prepareList)
                .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> apply(MyFileResult myFileResult) throws Exception {
                        List<String> picUrlList = new ArrayList<>();
                        for (int i = 0; i < myFileResult.getResultObj().size(); i++) {
                            picUrlList.add(myFileResult.getResultObj().get(i).getFileId());
                        }
                        ClaimVipBagRequestModel requestModel = new ClaimVipBagRequestModel(baggage.getText().toString(), enterDate.getText().toString(), position.getText().toString().toUpperCase(), picUrlList, com_staff, null);
                        return uploadRequest.ClaimVipBag(requestModel);
                    }
                })
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        initInput();
                        Toast.makeText(SpecificCommonAdd.this, "发出成功！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                });
    }

    /**
     * Photo-less oversized claim: it skips the upload step and sends an empty id list, with the
     * weight and the other fields read from the form at call time.
     */
    private void submitOnlyWordsOversized(View v) {
        Http_SpecificProcess uploadRequest = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        List<String> picUrlList = new ArrayList<>();
        ClaimOverSizeBagRequestModel requestModel = new ClaimOverSizeBagRequestModel(baggage.getText().toString(), enterDate.getText().toString(), position.getText().toString().toUpperCase(), weight.getText().toString(), picUrlList, com_staff, null);
        Observable<ResponseBody> observable = uploadRequest.ClaimOverSizeBag(requestModel);
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        initInput();
                        Toast.makeText(SpecificCommonAdd.this, "发出成功！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                });
    }

    /**
     * Photo-less priority claim, computing the same analyseIsCounter value from the position as
     * the photo variant.
     */
    private void submitOnlyWordsVip(View v) {
        Http_SpecificProcess uploadRequest = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        List<String> picUrlList = new ArrayList<>();
        ClaimImportantPassengerRequestModel requestModel = new ClaimImportantPassengerRequestModel(baggage.getText().toString(), enterDate.getText().toString(), position.getText().toString().toUpperCase(), picUrlList, com_staff, null, ScanAnalysis.analyseIsCounter(position.getText().toString().toUpperCase()));
        Observable<ResponseBody> observable = uploadRequest.ClaimImportantPassengerBag(requestModel);
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        initInput();
                        Toast.makeText(SpecificCommonAdd.this, "发出成功！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                });
    }

    /**
     * Photo-less late claim, sent as an Urgent model with an empty id list.
     */
    private void submitOnlyWordsLate(View v) {
        Http_SpecificProcess uploadRequest = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        List<String> picUrlList = new ArrayList<>();
        ClaimUrgentBagRequestModel requestModel = new ClaimUrgentBagRequestModel(baggage.getText().toString(), enterDate.getText().toString(), position.getText().toString().toUpperCase(), picUrlList, com_staff, null);
        Observable<ResponseBody> observable = uploadRequest.ClaimUrgentBag(requestModel);
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        initInput();
                        Toast.makeText(SpecificCommonAdd.this, "发出成功！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                });
    }

    /**
     * Photo-less VIP claim, sent as a Vip model with an empty id list.
     */
    private void submitOnlyWordsGuest(View v) {
        Http_SpecificProcess uploadRequest = new MyRetrofitUtils().GetRetrofitSpecificProcess().create(Http_SpecificProcess.class);
        List<String> picUrlList = new ArrayList<>();
        ClaimVipBagRequestModel requestModel = new ClaimVipBagRequestModel(baggage.getText().toString(), enterDate.getText().toString(), position.getText().toString().toUpperCase(), picUrlList, com_staff, null);
        Observable<ResponseBody> observable = uploadRequest.ClaimVipBag(requestModel);
        observable.retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        initInput();
                        Toast.makeText(SpecificCommonAdd.this, "发出成功！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (v != null) MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                });
    }

    /**
     * Opens the location wheel; the null check covers the default mode, where initOptionPicker
     * never ran.
     */
    class ShowPickerListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (pvOptions != null) pvOptions.show();
        }
    } //endregion

    //region 图片选择
    private void initPicturePickView() {
        // Sets a four-column grid with 8 dp gaps. The adapter's add tile opens the image gallery,
        // whose result comes back to onActivityResult under CHOOSE_REQUEST, and the adapter caps
        // the selection at nine.
        recycler_picture = findViewById(R.id.recycler_picture_select);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                PictureSelector.create(SpecificCommonAdd.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        }, false);
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);

        // Inside this callback, position is the tapped index and shadows the position EditText
        // field.
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    int pictureType = PictureMimeType.getMimeType(media.getMimeType());
                    // Videos and audio open in external players, and anything else opens the image
                    // preview at the tapped index over the whole selection.
                    switch (pictureType) {
                        case PictureConfig.TYPE_VIDEO:
                            // A video plays from its AndroidQToPath when that is non-empty, and
                            // otherwise from its plain path.
                            PictureSelector.create(SpecificCommonAdd.this).themeStyle(R.style.picture_default_style).externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // Audio with a content-scheme path is played from AndroidQToPath, and
                            // any other audio from its plain path.
                            PictureSelector.create(SpecificCommonAdd.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // The preview slides up on entry and down on exit, with saving from
                            // the preview turned off by isNotPreviewDownload(true).
                            PictureWindowAnimationStyle picStyle = new PictureWindowAnimationStyle();
                            picStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            picStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(SpecificCommonAdd.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .isNotPreviewDownload(true)
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
    } //endregion
}
