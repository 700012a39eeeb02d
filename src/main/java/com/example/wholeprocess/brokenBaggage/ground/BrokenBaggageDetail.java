/*
 * Runs the screen for recording a damaged-bag report for one bag code, which comes from the
 * launching intent, the typed entry or a scan. setBagInfo asks the damaged-bag service about the
 * code: exactly one record switches the form to edit mode, filled from that record with its
 * pictures downloaded. Any other count switches to add mode, with a cleared form and the flight
 * taken from the closest bag message. Submitting goes through SubmitListener, where r_type picks
 * addDamagedBag (upload local pictures, then claim) or editDamagedBag (send only the fields that
 * differ from the o_ snapshot). The handlingScan flag lets one scan run at a time, and picIndex
 * acts as a generation counter so that pictures from an earlier lookup never reach the grid.
 */
package com.example.wholeprocess.brokenBaggage.ground;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.beanHttp.beanDamageBag.ClaimDamageRequestModel;
import com.example.wholeprocess.beanHttp.beanDamageBag.DamageNodeDbModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_DamagedBag;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.MultiLineRadioGroup;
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
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Holds all form state in fields shared by the network callbacks, the picture download threads and
 * mHandler, all of which run their UI updates on the main thread.
 */
public class BrokenBaggageDetail extends AppCompatActivity {
    private Context mcontext;
    /**
     * Anonymous subclass created in onCreate; its scanAnalysis receives every scan, and its
     * keyboardShowUp flag is driven by the keyboard observer.
     */
    private MyScannerHelper myScannerHelper;
    private static final String TAG = "MY-TAG";
    private EditText enterBaggage,flight,diyLoc,enterRemark;
    private TextView baggage;
    private Button goAdd,flightDate,goSubmit;
    private TimePickerView flightDatePicker;
    private RadioButton radioType1,radioType2,radioType3,radioType4,radioType5;
    private MultiLineRadioGroup radioGroupType;
    /**
     * Generation counter raised by each setBagInfo result; getUploadFile passes the current value
     * along, and downloads whose value no longer matches are dropped.
     */
    private int picIndex=0;
    /**
     * File-system paths of the gallery pictures, filled only in onActivityResult; these paths, not
     * the grid items, are what addDamagedBag and editDamagedBag upload.
     */
    private List<String> picLinkedList = new LinkedList<>();
    /**
     * Pictures downloaded from the server for the loaded record, kept apart from selectList so
     * checkEditValid can compare them index by index with the current selection.
     */
    private List<LocalMedia> r_selectList = new ArrayList<>();
    /**
     * Items the grid shows: either the downloaded pictures appended by mHandler or the list
     * returned by the gallery picker.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Set to true only when a gallery result arrives; checkEditValid then judges pictures by paths
     * instead of by the adapter's remaining server pictures.
     */
    private Boolean selectAlbum=false;
    private String r_bag="";//动态存储baggage
    /**
     * Either "add" or "edit", chosen by setBagInfo and the date picker; SubmitListener only logs
     * if a submit happens while it is still empty, before the first lookup has answered.
     */
    private String r_type="";//动态存储类型:add edit.如果add就是添加 edit就是显示详情
    /**
     * The o_ fields snapshot the loaded record in edit mode; checkEditValid compares the form
     * against them, and the date picker compares its choice with o_flightdate.
     */
    private String o_flight="";//记录初始飞机信息,用于修改破损行李单提交修改的时候获取修改的数据
    private String o_flightdate="";
    private String o_type="";
    private String o_loc="";
    private String o_remark="";
    /**
     * Comma-separated picture ids of the loaded record, split again in checkEditValid to map the
     * adapter's remaining indices back to ids.
     */
    private String o_picId="";
    RecyclerView recycler_picture;
    TwoWayGridImageAdapter gridImageAdapter;
    /**
     * Read once when the activity is constructed and sent as the staff member in every claim
     * request.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    private Button cScan=null;
    private Button cEnable=null;
    /**
     * True from the moment a scan is accepted until a lookup callback or a rejected scan clears
     * it; scans arriving meanwhile only trigger the busy helper.
     */
    private boolean handlingScan=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before the helpers and listeners below look them up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_baggage_detail);
        this.mcontext=this;
        cScan=(Button)findViewById(R.id.my_scan_open);//初始化scan
        cEnable=(Button)findViewById(R.id.my_scan_switch);//初始化enable
        // Overlay with text attached to the content frame; scan handling shows it and the lookup
        // callbacks hide it.
        MyProgressBarWithWords.getInstance().init(mcontext,(FrameLayout) findViewById(android.R.id.content));//插入全局变量
        myScannerHelper=new MyScannerHelper(this, this.getWindow()) {
            @Override
            public void scanAnalysis(String scanString,String from) {
                // Rejects a new scan while the previous one is still being looked up, so two
                // lookups never race to fill the form.
                if (handlingScan==true){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                else {
                    // Shows the scanned text in the overlay and beeps before any parsing, so even
                    // an invalid scan gives feedback.
                    MyProgressBarWithWords.getInstance().showProgressBar(true,scanString);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                    handlingScan=true;
                }
                // Starts with a failing result so an unknown source is treated as invalid content.
                ScanResult scanResult=new ScanResult(false);
                if (from.equals("scan")){
                    scanResult=ScanAnalysis.analyseScan(scanString);
                }
                else if(from.equals("uhf")){
                    scanResult=ScanAnalysis.analyseUHF(scanString);
                }
                else if (from.equals("analysed")){
                    scanResult=ScanAnalysis.analyseScan(scanString);
                }
                if (scanResult.getCode()==true){
                    switch (scanResult.getScanDetail().getType()){
                        // TP and XL are treated as bag tags; setBagInfo's onComplete clears
                        // handlingScan and the overlay, so this branch does not.
                        case "TP":
                        case "XL":
                            setBagInfo(scanResult.getScanDetail().getResult());
                            break;
                        // Manifest, slot, AKE and box scans are refused on this page; since no
                        // request follows, each branch clears the flag and the overlay itself.
                        case "CD":
                            Toast.makeText(BrokenBaggageDetail.this,"该页无需扫描舱单",Toast.LENGTH_LONG).show();
                            handlingScan=false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "CK":
                            Toast.makeText(BrokenBaggageDetail.this,"该页无需扫描槽口",Toast.LENGTH_LONG).show();
                            handlingScan=false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "AKE":
                            Toast.makeText(BrokenBaggageDetail.this,"该页无需扫描AKE",Toast.LENGTH_LONG).show();
                            handlingScan=false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "BX":
                            Toast.makeText(BrokenBaggageDetail.this,"该页无需扫描板箱",Toast.LENGTH_LONG).show();
                            handlingScan=false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        default:
                            Toast.makeText(BrokenBaggageDetail.this,"扫描内容无效",Toast.LENGTH_LONG).show();
                            handlingScan=false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                    }
                }
                else {
                    Toast.makeText(BrokenBaggageDetail.this,"扫描内容无效",Toast.LENGTH_LONG).show();
                    handlingScan=false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                }

            }

            @Override
            public void actionBarBack() {
                BrokenBaggageDetail.this.finish();
            }
        };
        // Connects the helper to the scan and switch buttons and the action bar, with the default
        // title that showTitle later replaces.
        myScannerHelper.initView(cScan,cEnable,this.getSupportActionBar(),"破损行李");
        KeyboardStateObserver.getKeyboardStateObserver(this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // 键盘显示
                        myScannerHelper.keyboardShowUp=true;
                    }
                    @Override
                    public void onKeyboardHide() {
                        // 键盘隐藏
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp=false;
                            }
                        },500);
                    }
                });
        // Second progress helper, used as a spinner on the submit button by addDamagedBag and
        // editDamagedBag.
        MyProgressBar.getInstance().init(this,(FrameLayout) findViewById(android.R.id.content));//插入全局变量
        // Order matters: initThisView binds the inputs and initPicturePickView creates
        // gridImageAdapter, and clearInput and openAll below use both.
        initThisView();
        initTimePicker();
        initPicturePickView();
        clearInput();
        openAll();
        Intent intent2 = getIntent();
        // Shows the passed bag code at once, then looks it up to decide between add and edit mode
        // and to fill the missing flight data.
        baggage.setText(intent2.getStringExtra("baggage"));//数据传送过来之后再通过setbagInfo获取几个缺少的信息，比如f/date/flight
        setBagInfo(intent2.getStringExtra("baggage"));
        r_bag=intent2.getStringExtra("baggage");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the scanner helper can resume and pause with the activity.
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events go to the scanner helper first and are still handled normally afterwards.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Binds the form views and attaches the date, add and submit listeners.
     */
    private void initThisView() {
        enterBaggage=(EditText)findViewById(R.id.enterBaggage);
        goAdd=(Button) findViewById(R.id.goAdd);
        goAdd.setOnClickListener(new GoAddListener());
        baggage=(TextView) findViewById(R.id.baggage);
        flightDate=(Button) findViewById(R.id.flightDate);
        TimeListener t=new TimeListener();
        Drawable d=getResources().getDrawable(R.drawable.picker_up_down);
        // setCompoundDrawables draws nothing unless bounds are set, so the arrow icon is given a
        // 50 by 50 box.
        d.setBounds(0, 0, 50, 50);
        flightDate.setCompoundDrawables(null, null, d, null);
        flightDate.setOnClickListener(t);
        radioGroupType=(MultiLineRadioGroup) findViewById(R.id.radioGroupType);
        radioGroupType.setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MultiLineRadioGroup group, int checkedId) {
                View view=radioGroupType.findViewById(checkedId);
                if(view!=null && !view.isPressed()){
                }
            }
        });
        radioType1=(RadioButton)findViewById(R.id.radioType1);
        radioType2=(RadioButton)findViewById(R.id.radioType2);
        radioType3=(RadioButton)findViewById(R.id.radioType3);
        radioType4=(RadioButton)findViewById(R.id.radioType4);
        radioType5=(RadioButton)findViewById(R.id.radioType5);
        diyLoc=(EditText) findViewById(R.id.diyLoc);
        enterRemark=(EditText) findViewById(R.id.enterRemark);
        flight=(EditText) findViewById(R.id.flight);
        // A transformation method changes only how the text is shown, which is why the flight text
        // is upper-cased again with toUpperCase before it is compared and sent.
        flight.setTransformationMethod(new UppercaseEdittext());
        goSubmit=(Button)findViewById(R.id.goSubmit);
        goSubmit.setOnClickListener(new SubmitListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        // The pick replaces the whole selection, so downloaded pictures leave the
                        // grid, while r_selectList still holds them for checkEditValid.
                        picLinkedList.clear();
                        selectList.clear();
                        List<LocalMedia> local_list = PictureSelector.obtainMultipleResult(data);
                        selectList=local_list;
                        for (LocalMedia localMedia : selectList) {
                            String path;
                            // The upload builds File objects from these strings, so a real path is
                            // needed: getRealPath from Android Q on, getPath before it.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                path = localMedia.getPath();
                            } else {
                                path = localMedia.getRealPath();
                            }
                            picLinkedList.add(path);
                        }
                        gridImageAdapter.setList(selectList);
                        gridImageAdapter.notifyDataSetChanged();
                        // Switches checkEditValid to comparing paths instead of remaining server
                        // pictures.
                        selectAlbum=true;
                        break;
                }
                break;
            default:
                break;
        }
    }
    /**
     * Builds a year-month-day picker with seven visible rows and cyclic scrolling; a selection is
     * handled in onTimeSelect below.
     */
    private void initTimePicker(){
        flightDatePicker=new TimePickerBuilder(BrokenBaggageDetail.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                flightDate.setText(getTime(date));
                // getTime and o_flightdate both use yyyy-MM-dd, so the strings compare equal
                // exactly when the same day is picked again; a different day turns the screen into
                // a new report for that bag.
                if (!o_flightdate.equals(getTime(date))){//已经在编辑中,切换了日期,则需要查询对应航班 而不是查询其他flightdate航班
                    r_type="add";//这里设置是为了保证后面提交的是添加而不是修改。
                    showTitle(r_type);
                    clearInput();//切换日期就把相关界面输入全部清除，因为涉及到查询航班，切换日期对应的航班可能会与原先填写的一部分航班信息有重叠。
                    // Passes false so the message lookup fills only the flight number and leaves
                    // the date field alone.
                    getBsmInfo(baggage.getText().toString(),false);
                }
            }
        })
                .setTitleText("航班日期")
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setItemVisibleCount(7)//最多显示个数
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)//是否循环滚动
                .build();
    }
    /**
     * Resets the form to its add-mode defaults: empty flight, today's date, the first type, empty
     * location and remark, no picture paths.
     */
    private void clearInput(){
        flight.setText("");
        flightDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));
        // Clears the group before checking the first button so only one type ends up selected.
        radioGroupType.clearCheck();
        radioType1.setChecked(true);
        diyLoc.setText("");
        enterRemark.setText("");
        picLinkedList.clear();
        // This local list shadows the field: the grid gets a fresh empty list, while the
        // selectList and r_selectList fields keep their contents.
        List<LocalMedia> selectList=new ArrayList<>();
        gridImageAdapter.setList(selectList);
        gridImageAdapter.notifyDataSetChanged();
    }
    @SuppressLint("CheckResult")
    private void setBagInfo(String _bag){//这个函数会判定数据是修改还是添加，行李状态默认为查询(add)

        MyRetrofitUtils myRet = new MyRetrofitUtils();
        Http_DamagedBag damageRet = myRet.GetRetrofitDamagedBag().
                create(Http_DamagedBag.class);
        HashMap<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("bagCode", _bag);
        damageRet.GetDamagedBag(queryMap)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<DamageNodeDbModel>>() {
                    @Override
                    public void onNext(List<DamageNodeDbModel> damageNodeDbModels) {
                        // Re-enables the inputs, which blockAll may have locked after an earlier
                        // successful submit.
                        openAll();
                        if (damageNodeDbModels.size()==1){//表示已经有了这个破损行李单,页面切换到编辑状态
                            flightDate.setEnabled(false);//切换编辑模式后不能修改日期
                            showTitle("edit");
                            r_type="edit";
                            r_bag=_bag;
                            baggage.setText(_bag);
                            flight.setText(damageNodeDbModels.get(0).getFlt());
                            o_flight=damageNodeDbModels.get(0).getFlt();
                            // The date is formatted as yyyy-MM-dd for both the field and the
                            // snapshot so the date picker's string comparison works.
                            flightDate.setText(StringHelper.getTimeString(damageNodeDbModels.get(0).getFlightDate(),"yyyy-MM-dd"));
                            o_flightdate=StringHelper.getTimeString(damageNodeDbModels.get(0).getFlightDate(),"yyyy-MM-dd");
                            radioGroupType.clearCheck();
                            o_type=damageNodeDbModels.get(0).getType();
                            // A null type becomes an empty string so the switch cannot throw; an
                            // unknown or null type leaves no radio checked, which checkEditValid
                            // reads as an empty type.
                            switch (damageNodeDbModels.get(0).getType()!=null?
                                    damageNodeDbModels.get(0).getType():
                                    ""){
                                case "机舱":radioType1.setChecked(true);
                                    break;
                                case "机坪":radioType2.setChecked(true);
                                    break;
                                case "地库":radioType3.setChecked(true);
                                    break;
                                case "转盘":radioType4.setChecked(true);
                                    break;
                                case "其他":radioType5.setChecked(true);
                                    break;
                                default:
                                    break;
                            }
                            o_loc=damageNodeDbModels.get(0).getLoc();
                            diyLoc.setText(damageNodeDbModels.get(0).getLoc());
                            o_remark=damageNodeDbModels.get(0).getComment();
                            enterRemark.setText(damageNodeDbModels.get(0).getComment());

                            // Starts a new picture generation before any download, so downloads
                            // still running for an earlier record are dropped.
                            picIndex++;
                            // A record without picture ids empties both picture lists and the
                            // grid, so no pictures from a previous record remain.
                            if (damageNodeDbModels.get(0).getPicId()==null|| damageNodeDbModels.get(0).getPicId().equals("")) {
                                o_picId="";
                                r_selectList.clear();
                                selectList.clear();
                                gridImageAdapter.setList(selectList);
                                gridImageAdapter.notifyDataSetChanged();
                                Toast.makeText(BrokenBaggageDetail.this,"没有图片",Toast.LENGTH_SHORT).show();
                            }
                            else{
                                o_picId=damageNodeDbModels.get(0).getPicId();
                                Toast.makeText(BrokenBaggageDetail.this,"正在获取图片中",Toast.LENGTH_SHORT).show();
                                getUploadFile(damageNodeDbModels.get(0).getPicId(),picIndex);
                            }
                        }
                        else {//表示没有这个破损行李单,页面切换到添加模式
                            // Add mode enables the date again, because edit mode disabled it.
                            flightDate.setEnabled(true);//添加模式可以修改日期信息
                            r_bag=_bag;
                            r_type="add";
                            baggage.setText(_bag);
                            showTitle("add");
                            // Raises the generation even without downloads, so pictures still
                            // arriving from a previous edit-mode record are ignored.
                            picIndex++;
                            clearInput();
                            // true lets the bag message also set the flight date, since nothing
                            // has been entered yet in add mode.
                            getBsmInfo(_bag,true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.objToast(mcontext,e);
                        // RxJava does not call onComplete after onError, so it is called by hand
                        // to clear handlingScan and hide the overlay.
                        this.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                });
    }
    /**
     * Asks the base service for the bag message closest in time within the window from
     * Calculation; _changeDate decides whether that message's date replaces the form's date.
     */
    private void getBsmInfo(String bagCode, Boolean _changeDate){
        MyRetrofitUtils myRet2 = new MyRetrofitUtils();
        Http_BaseFunction baseFunctionRet = myRet2.GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> queryMap2 = new HashMap<String, String>();
        queryMap2.put("code", bagCode);
        // 计算时间
        Calculation.TwoTimeModel timeModel = Calculation.calPeriodNowBefore2After1();
        queryMap2.put("startTime", timeModel.start);
        queryMap2.put("endTime", timeModel.end);
        // The Response wrapper is kept so the HTTP code can tell a found message (200) apart from
        // no message (204).
        baseFunctionRet.GetClosestBagBaseMsg(queryMap2)//获取最近的行李舱单
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())// 请求在新的io线程
                .observeOn(AndroidSchedulers.mainThread())// 最后回调在主线程(用于更新页面)
                .subscribe(new DisposableObserver<retrofit2.Response<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(Response<BagBaseQueryModel> bagBaseQueryModelResponse) {
                        switch (bagBaseQueryModelResponse.code()){
                            case 200:
                                // A 200 answer is taken to carry a body; its flight number always
                                // replaces the field's content.
                                BagBaseQueryModel data=bagBaseQueryModelResponse.body();
                                flight.setText(data.getFlight());
                                if(_changeDate){//切换日期之后补充数据不应该修改航班日期
                                    flightDate.setText(StringHelper.getTimeString(data.getFsdtd(),"yyyy-MM-dd"));
                                }
                                break;
                            case 204:
                                Toast.makeText(mcontext,"该行李无报文",Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(mcontext,"HTTP状态码有误("+bagBaseQueryModelResponse.code()+")",Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                       MyThrowableFunction.wordsToast(mcontext,e);
                        // Called by hand so the scan flag and overlay are released on failure as
                        // well.
                        this.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        handlingScan=false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                });
    }
    /**
     * Splits the comma-separated ids and downloads each picture on its own thread; for example
     * "a,b,c" starts three threads whose items are tagged 0, 1 and 2 and appended in the order
     * their downloads finish.
     */
    private void getUploadFile(String guids,int _current){
        String[] arrGuid=guids.split(",");
        final List<String> arr=new ArrayList<>();
        for (int i=0;i<arrGuid.length;i++)
            arr.add(arrGuid[i]);
        for (int i=0;i<arr.size();i++){
            // START is sent before any thread starts, so on the main looper it is always handled
            // before any picture of this batch.
            if (i==0){
                Message msg = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(msg);
            }
            // Stops starting downloads once a newer lookup has raised picIndex.
            if (picIndex!=_current)
                break;//阻止快速切换页面的时候 获取下图片显示到另一个页面上
            int finalI = i;
            // getImgPath blocks until the file is downloaded, so it runs here and not on the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String picUrl="";
                    // In "internal" mode the picture host comes from HttpDns; otherwise a fixed
                    // base address is used.
                    if (NetEnvironmentHandler.mode.equals("internal")){
                        picUrl=new String(HttpDns.getPictureDns("http://bps.server.example:5000/api/basefunction/") + "api/CommonFile/GetUploadFile?guid="+arr.get(finalI));
                    }else{
                        picUrl=new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid="+arr.get(finalI));
                    }

                    String path=getImgPath(picUrl);
                    LocalMedia item = new LocalMedia();
                    item.setRealPath(path);
                    item.setPath(path);
                    item.setChooseModel(PictureMimeType.ofImage());
                    // The file name is the picture's position in the id list.
                    item.setFileName(String.valueOf(finalI));
                    item.setMimeType("image/jpeg");
                    // Checked again after the download, because a new lookup may have started
                    // while it ran; mHandler checks a third time with arg1.
                    if (picIndex==_current){
                        Message msg = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        msg.obj=item;
                        msg.arg1=_current;
                        mHandler.sendMessage(msg);
                    }

                }
            }).start();
        }
    }
    private final int MSG_PICTURE_REFRESH_START=5;
    private final int MSG_PICTURE_REFRESH=6;
    /**
     * Created during activity construction on the main thread, so handleMessage runs there; it is
     * the only path by which the download threads touch the picture lists and the grid.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PICTURE_REFRESH_START:
                    r_selectList.clear();//之前进入的有图片，现在进入的没图片，必须在此时进行清除工作，要不然就会出现混乱图片。
                    selectList.clear();
                    break;
                case MSG_PICTURE_REFRESH:
                    // Drops a picture whose generation is older than the current lookup.
                    if (msg.arg1!=picIndex) {
                        break;
                    }
                    LocalMedia lm_temp=(LocalMedia)msg.obj;
                    // r_selectList 与 selectList 共用同一个新建的对象
                    r_selectList.add(lm_temp);
                    selectList.add(lm_temp);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Hides the soft keyboard of the focused view; without a focused view there is no window
     * token, so nothing is done.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * btnId is the pressed button, used for the spinner and allowed to be null; validation
     * failures hide the spinner again before returning.
     */
    private void addDamagedBag(View btnId) {
        if (btnId!=null)
            MyProgressBar.getInstance().showProgressBar(btnId,true);
        String type="";
        // The type sent is the label of the checked radio button; with none checked it stays empty
        // and the report is refused.
        switch(radioGroupType.getCheckedRadioButtonId()){
            case R.id.radioType1:
                type=radioType1.getText().toString();
                break;
            case R.id.radioType2:
                type=radioType2.getText().toString();
                break;
            case R.id.radioType3:
                type=radioType3.getText().toString();
                break;
            case R.id.radioType4:
                type=radioType4.getText().toString();
                break;
            case R.id.radioType5:
                type=radioType5.getText().toString();
                break;
            default:break;
        }
        if (type.equals("")){
            if (btnId!=null)
                MyProgressBar.getInstance().showProgressBar(btnId,false);
            Toast.makeText(BrokenBaggageDetail.this,"类型不能为空",Toast.LENGTH_LONG).show();
            return;
        }
        if (flightDate.getText().toString().equals("")){
            Toast.makeText(BrokenBaggageDetail.this,"航班日期不能为空",Toast.LENGTH_LONG).show();
            if (btnId!=null)
                MyProgressBar.getInstance().showProgressBar(btnId,false);
            return;
        }
        if (baggage.getText().toString().equals("")){
            Toast.makeText(BrokenBaggageDetail.this,"行李号不能为空",Toast.LENGTH_LONG).show();
            if (btnId!=null)
                MyProgressBar.getInstance().showProgressBar(btnId,false);
            return;
        }
        MyRetrofitUtils myRet6 = new MyRetrofitUtils();
        Http_BaseFunction baseFunctionRet6 = myRet6.GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        MyRetrofitUtils myRet7 = new MyRetrofitUtils();
        Http_DamagedBag damaged = myRet7.GetRetrofitDamagedBag().create(Http_DamagedBag.class);
        // Copied to a variable that is never reassigned so the anonymous Function below can
        // capture it.
        String finalType = type;
        // Starts on an io thread with the current picture paths; with no paths the chain skips the
        // upload and goes straight to the claim with an empty picture list.
        Observable.just(picLinkedList)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(new Function<List<String>, ObservableSource<MyFileResult>>() {
                    @Override
                    public ObservableSource<MyFileResult> apply(List<String> strings) throws Throwable {
                        if (strings.size()>0){//如果有图片,则先把图片转化为Mypart,然后post上去进行上传
                            List<MultipartBody.Part> parts = new ArrayList<>();
                            // Example with two paths: the parts are BagCode, FlightDate,
                            // uploadDamagedBag1 and uploadDamagedBag2, each file sent under its
                            // own name.
                            parts.add(MultipartBody.Part.createFormData("BagCode",baggage.getText().toString()));
                            parts.add(MultipartBody.Part.createFormData("FlightDate",flightDate.getText().toString()));
                            int i=1;
                            for (String str:strings){
                                File file = new File(str);
                                MultipartBody.Part part =
                                        MultipartBody.Part.createFormData("uploadDamagedBag" + i, file.getName(),
                                        RequestBody.create(file, MediaType.parse("multipart/form-data")));
                                parts.add(part);
                                i++;
                            }
                            Observable<MyFileResult> submitMyFile=baseFunctionRet6.Upload(parts);
                            return submitMyFile;
                        }else{//没有图片,则直接执行claimdamaged函数,mypart为空
                            return Observable.just(new MyFileResult());
                        }
                    }
                })
                .flatMap(new Function<MyFileResult, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(MyFileResult responseBody) throws Throwable {
                        List<String> pic=new ArrayList<>();
                        // Without an upload the result object is empty, so pic stays an empty
                        // list; otherwise it holds the returned file ids in order.
                        if(responseBody.getResultObj()!=null && responseBody.getResultObj().size()>0)//如果有图片，则pic不再为空
                            for (int i=0;i<responseBody.getResultObj().size();i++){
                                pic.add(responseBody.getResultObj().get(i).getFileId());
                            }
                        ClaimDamageRequestModel damagedBagRequest=new ClaimDamageRequestModel(
                                baggage.getText().toString(),
                                flight.getText().toString().toUpperCase(),
                                flightDate.getText().toString(),
                                finalType,
                                diyLoc.getText().toString(),
                                pic,
                                enterRemark.getText().toString(),
                                com_staff);
                        return damaged.ClaimDamagedBag(damagedBagRequest);
                    }
                })
                .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {
                        // Locks the form after success; it is unlocked by the next setBagInfo
                        // result through openAll.
                        blockAll();
                        Toast.makeText(BrokenBaggageDetail.this,"添加破损行李成功！",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        // Called by hand because onComplete does not follow onError, and it is
                        // what hides the button spinner.
                        this.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (btnId!=null)
                            MyProgressBar.getInstance().showProgressBar(btnId,false);
                    }
                });
    }
    // 将uri对应的文件复制到外部缓存目录,返回复制后的文件
    public static File uriToFileApiQ(Context context, Uri uri) {
        File file = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)){
            file = new File(uri.getPath());
        }else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)){
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, null, null, null, null);
            // Nothing is copied when the query returns no row, and the method then returns null.
            if (cursor.moveToFirst()){
                @SuppressLint("Range") String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
//1.分别获取输入流和输出流
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = contentResolver.openInputStream(uri);
                    File cacheFile = new File(context.getExternalCacheDir().getAbsolutePath(),
                            Math.round((Math.random() + 1) * 1000) + displayName);
                    os = new FileOutputStream(cacheFile);
                    // FileUtils.copy exists only from Android Q on, which matches the method's use
                    // for that API level.
                    FileUtils.copy(is, os);
                    file = cacheFile;
                    os.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Finds an image in external media whose display name equals the last segment of path, for
     * example "img.jpg" for "/x/img.jpg", and returns its content Uri, or null with no match.
     */
    public static Uri getMediaUriFromPath(Context context, String path) {
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(mediaUri,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                new String[] {path.substring(path.lastIndexOf("/") + 1)},
                null);

        Uri uri = null;
        if(cursor.moveToFirst()) {
            uri = ContentUris.withAppendedId(mediaUri,
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        }
        cursor.close();
        return uri;
    }


    /**
     * Unchanged text fields are sent as null while the bag code and flight date are always sent;
     * the picture list is either new upload ids or the remaining server ids from checkEditValid.
     */
    private void editDamagedBag(View btnId) {
        //修改和添加不一样的地方是日期不能改变,图片需要单独判断(有单独的文件接口)
        //baggage不变,按照接口的格式打包就是
        if (btnId!=null)
            MyProgressBar.getInstance().showProgressBar(btnId,true);
        EditModel editModel=checkEditValid();
        if (editModel.valid){//测试是否有变化
            // With new gallery pictures, all picked paths are uploaded under the keys
            // uploadEditDamagedBag1 to N and the returned ids become the record's full picture
            // list.
            if (editModel.newPic){//有新图片,先上传图片
                Log.i("ajax", "111");

                MyRetrofitUtils myRet6 = new MyRetrofitUtils();
                Http_BaseFunction baseFunctionRet6 = myRet6.GetRetrofitBaseFunction().create(Http_BaseFunction.class);
                MyRetrofitUtils myRet7 = new MyRetrofitUtils();
                Http_DamagedBag damaged = myRet7.GetRetrofitDamagedBag().create(Http_DamagedBag.class);

                List<MultipartBody.Part> parts = new ArrayList<>();
                parts.add(MultipartBody.Part.createFormData("BagCode",baggage.getText().toString()));
                parts.add(MultipartBody.Part.createFormData("FlightDate",flightDate.getText().toString()));
                int i=1;
                for (String str:picLinkedList){
                    Log.i("ajax", str);
                    File file = new File(str);
                    Log.i("ajax", file.toString());
                    MultipartBody.Part part =
                            MultipartBody.Part.createFormData("uploadEditDamagedBag" + i, file.getName(),
                                    RequestBody.create(file, MediaType.parse("multipart/form-data")));
                    parts.add(part);
                    i++;
                }

                // The first retryWhen repeats only the upload; the second one, after the flatMap,
                // subscribes the whole chain again.
                baseFunctionRet6.Upload(parts)
                        .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                            @Override
                            public Observable<ResponseBody> apply(MyFileResult myFileResult) throws Exception {
                                // The claim carries exactly the ids the upload returned, in their
                                // returned order.
                                List<String> pic=new ArrayList<>();
                                for (int i=0;i<myFileResult.getResultObj().size();i++){
                                    pic.add(myFileResult.getResultObj().get(i).getFileId());
                                }
                                ClaimDamageRequestModel damagedBagRequest=new ClaimDamageRequestModel(
                                        baggage.getText().toString(),
                                        editModel.flight,
                                        flightDate.getText().toString(),
                                        editModel.type,
                                        editModel.loc,
                                        pic,
                                        editModel.remark,
                                        com_staff);
                                Log.i("ajax", damagedBagRequest.toString());
                                return damaged.ClaimDamagedBag(damagedBagRequest);
                            }
                        })

                        .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull ResponseBody responseBody) {
                                blockAll();
                                Toast.makeText(BrokenBaggageDetail.this,"修改信息成功！",Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext,e);
                                this.onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if (btnId!=null)
                                    MyProgressBar.getInstance().showProgressBar(btnId,false);
                            }
                        });


            }else{//没有新图片,直接提交修改
                // Without new pictures, editModel.picList is sent as is: the remaining server ids,
                // or null when a gallery pick matched the old pictures path by path.
                MyRetrofitUtils myRet6 = new MyRetrofitUtils();
                Http_DamagedBag damagedBagRet = myRet6.GetRetrofitDamagedBag().create(Http_DamagedBag.class);
                ClaimDamageRequestModel damagedBagRequest=new ClaimDamageRequestModel(
                        baggage.getText().toString(),
                        editModel.flight,
                        flightDate.getText().toString(),
                        editModel.type,
                        editModel.loc,
                        editModel.picList,
                        editModel.remark,
                        com_staff);
                damagedBagRet.ClaimDamagedBag(damagedBagRequest)//返回结果只用于告知修改成功或失败
                        .retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull ResponseBody responseBody) {
                                // Same lock as after adding; the next lookup reopens the form.
                                blockAll();
                                Toast.makeText(BrokenBaggageDetail.this,"修改信息成功！",Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext,e);
                                this.onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if (btnId!=null)
                                    MyProgressBar.getInstance().showProgressBar(btnId,false);
                            }
                        });
            }

        }else{//没有变化
            // Nothing differs from the loaded record, so no request is made and only the spinner
            // is hidden.
            if (btnId!=null)
                MyProgressBar.getInstance().showProgressBar(btnId,false);
             Toast.makeText(BrokenBaggageDetail.this,"未进行任何修改",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Each text field is null when it matches its o_ snapshot and carries the new value otherwise;
     * pictures count as changed through newPic (gallery route) or imgDiff (deleted server
     * pictures).
     */
    private EditModel checkEditValid(){//用来判断修改破损行李单是否真的有变化,初始数据以o_开头
        //picList为删除后剩余的网络图片id列表

        EditModel editValid=new EditModel();
        String ntype="";
        switch(radioGroupType.getCheckedRadioButtonId()){
            case R.id.radioType1:
                ntype=radioType1.getText().toString();
                break;
            case R.id.radioType2:
                ntype=radioType2.getText().toString();
                break;
            case R.id.radioType3:
                ntype=radioType3.getText().toString();
                break;
            case R.id.radioType4:
                ntype=radioType4.getText().toString();
                break;
            case R.id.radioType5:
                ntype=radioType5.getText().toString();
                break;
            default:break;
        }
        // Example: a record loaded with a type equal to the first button's label and that button
        // still checked gives type null, meaning unchanged.
        if (ntype.equals(o_type))
            editValid.type=null;
        else
            editValid.type=ntype;

        if (diyLoc.getText().toString().equals(o_loc))
            editValid.loc=null;
        else
            editValid.loc=diyLoc.getText().toString();

        // Both sides are upper-cased so a difference only in letter case is not treated as an
        // edit.
        if (flight.getText().toString().toUpperCase().equals(o_flight))
            editValid.flight=null;
        else
            editValid.flight=flight.getText().toString().toUpperCase();

        if (enterRemark.getText().toString().equals(o_remark))
            editValid.remark=null;
        else
            editValid.remark=enterRemark.getText().toString();
        editValid.newPic=false;
        Boolean imgDiff=false;
        // After a gallery pick with server pictures present, pictures count as new as soon as a
        // path at the same index differs.
        if (selectAlbum && (selectList!=null) && selectList.size()>0 && r_selectList!=null && r_selectList.size()!=0){//有选择相册/选择图片状态为true
            //对比图片是否一致
            for (int i=0;i<selectList.size();i++){
                if (selectList.get(i).getPath()!=null && r_selectList.get(i).getPath()!=null &&
                        !selectList.get(i).getPath().equals(r_selectList.get(i).getPath())){
                    editValid.newPic=true;//标志图片变化了 用于区分是旧接口修改还是新接口修改
                    break;
                }
            }
        }
        else if (selectAlbum && (selectList!=null) && selectList.size()>0 && ( (r_selectList==null) || r_selectList.size()==0))//初始没有网路图片,只有相册图片
            editValid.newPic=true;
        else
            editValid.newPic=false;

        // Without a gallery pick, remainList holds the original positions of the server pictures
        // still in the adapter.
        if (!selectAlbum){//没有选择相册图片,根据剩余的网络图片判断图片是否变化
            List<String> s_picIdList=new ArrayList();
            String[] spic=o_picId.split(",");
            for (int i=0;i<spic.length;i++)
                s_picIdList.add(spic[i]);
            List<String> np_picIdList=new ArrayList();
            for (int i=0;i<TwoWayGridImageAdapter.remainList.size();i++){
                // Example: ids "a,b,c" with the second deleted gives remainList [0,2]; at index 1
                // the value is 2, so imgDiff is set and picList becomes [a,c].
                if ((i!=TwoWayGridImageAdapter.remainList.get(i)))
                    imgDiff=true;
                np_picIdList.add(s_picIdList.get(TwoWayGridImageAdapter.remainList.get(i)));
            }
            // Catches a deletion at the end, for example [0,1] against three ids, where every
            // index still equals its value.
            if (TwoWayGridImageAdapter.remainList.size()<s_picIdList.size())
                imgDiff = true;
            editValid.picList=np_picIdList;//删除后的最新图片列表
        }
        // Valid means at least one field, the new-picture flag or the server picture set changed.
        if ((editValid.type==null)&&(editValid.loc==null)&&(editValid.flight==null)&&(editValid.remark==null) && !editValid.newPic && !imgDiff){
            editValid.valid=false;//没有修改
        }else{
            editValid.valid=true;//有修改
        }
        return editValid;
    }
    /**
     * Result of checkEditValid: null text fields mean unchanged, picList is filled only when no
     * gallery pick was made, and valid says whether submitting is worth a request.
     */
    private class EditModel{
        public String type;
        public String loc;
        public String flight;
        public String remark;
        public boolean newPic;
        public List<String> picList;
        public Boolean valid;
    }
    /**
     * Blocks on Glide's download future and returns the absolute path of the cached original-size
     * file, or null when the download fails or is interrupted; it is only called from the worker
     * threads in getUploadFile.
     */
    private String getImgPath(String path) {
        String fileRoot=null;
        FutureTarget<File> target = Glide.with(mcontext)
                .load(path)
                .error(R.drawable.ic_baseline_error_pic)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        try {
            File imageFile = target.get();
            fileRoot = imageFile.getAbsolutePath();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return fileRoot;
    }
    /**
     * Submit dispatches on r_type; any other value just logs and sends nothing.
     */
    class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            if (r_type.equals("edit")){
                editDamagedBag(v);
            }else if(r_type.equals("add")){
                addDamagedBag(v);
            }else {
                Log.i("ajax","提交: type出错");
            }
        }
    }
    /**
     * Looks up the typed bag code, which switches the form to add or edit mode, then clears the
     * entry field for the next code.
     */
    private class GoAddListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            if(enterBaggage.getText().toString().equals("")){
                Toast.makeText(mcontext,"请输入要查询的行李号",Toast.LENGTH_LONG).show();
                return;
            }
            setBagInfo(enterBaggage.getText().toString());
            enterBaggage.setText("");
        }
    }
    public class TimeListener implements View.OnClickListener {//时间监听类
        @Override
        public void onClick(View v) {
            flightDatePicker.show();
        }
    }
    /**
     * Same yyyy-MM-dd pattern as o_flightdate, so the date picker's comparison lines up.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
    /**
     * Sets the title and submit label for the mode; only "edit" disables the date, and add mode
     * re-enables it in setBagInfo.
     */
    private void showTitle(String t){
        switch (t){
            case "edit":
                myScannerHelper.changeActionBarTitle("破损行李详情");
                goSubmit.setText("修    改");
                flightDate.setEnabled(false);//切换编辑模式后不能修改日期
                break;
            case "add":
                myScannerHelper.changeActionBarTitle("添加破损行李");
                goSubmit.setText("提    交");
                break;
            default:
                myScannerHelper.changeActionBarTitle("破损行李");
                Log.i("ajax","页面type有误");
                goSubmit.setText("提    交");
        }
    }
    /**
     * Puts the picture grid in read-only mode and disables date, type, location, remark and
     * submit; the flight field and the bag entry are not touched.
     */
    private void blockAll(){
        gridImageAdapter.setR();
        flightDate.setEnabled(false);
        radioType1.setEnabled(false);
        radioType2.setEnabled(false);
        radioType3.setEnabled(false);
        radioType4.setEnabled(false);
        radioType5.setEnabled(false);
        diyLoc.setEnabled(false);
        enterRemark.setEnabled(false);
        goSubmit.setEnabled(false);
    }
    /**
     * Reverse of blockAll, giving the grid back write access and re-enabling every control
     * blockAll disabled.
     */
    private void openAll(){
        gridImageAdapter.setWR();
        flightDate.setEnabled(true);
        radioType1.setEnabled(true);
        radioType2.setEnabled(true);
        radioType3.setEnabled(true);
        radioType4.setEnabled(true);
        radioType5.setEnabled(true);
        diyLoc.setEnabled(true);
        enterRemark.setEnabled(true);
        goSubmit.setEnabled(true);
    }
    /**
     * Builds a four-column picture grid with 8 dp spacing and at most nine pictures; its add tile
     * opens the gallery for images, and the result comes back through onActivityResult.
     */
    private void initPicturePickView(){
        recycler_picture = (RecyclerView) findViewById(R.id.recycler_picture_select);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));
        gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                PictureSelector.create(BrokenBaggageDetail.this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        }, false);
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //查看大图
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    // Videos and audio open in external players; everything else, including the
                    // downloaded images, opens the image preview at the tapped position.
                    int mimeType = PictureMimeType.getMimeType(media.getMimeType());
                    switch (mimeType) {
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(BrokenBaggageDetail.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(BrokenBaggageDetail.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 预览图片
                            PictureWindowAnimationStyle mWindowAnimationStyle = new PictureWindowAnimationStyle();
                            mWindowAnimationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            mWindowAnimationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(BrokenBaggageDetail.this)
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

    }
}
