/*
 * Shows one loss-tag bag record passed in as the first map of the "detail" extra, then chooses a
 * layout from its status: an editable form with a candidate search area for "未匹配", or a read-only
 * panel for "已匹配". In the editable flow, initData stores the original values in the o_ fields.
 * Stored pictures are downloaded on worker threads and posted through mHandler into the picture
 * grid. checkEditValid compares the form against those originals. submitMatchingInfo uploads any
 * new pictures, then saves the edits, switches the button to search mode and calls loadRecycleView
 * to list candidate bags in the chosen time window. Tapping a candidate opens the detail page for
 * result, and a matching result code closes this page too.
 */
package com.example.wholeprocess.unlicensedBag.airService;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FileInfoModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.beanHttp.beanLossTag.EditLossTagBagRequestModel;
import com.example.wholeprocess.beanHttp.beanLossTag.MatchChoiceBagModel;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_LossTag;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.MultiLineRadioGroup;
import com.example.wholeprocess.widget.RecyclerViewAdapter;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.ScreenUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Every path in the editable flow needs initView to have run first, because initData, the pickers
 * and the network callbacks all write into the views bound there.
 */
public class UnlicensedBagAirMatching extends AppCompatActivity {

    private Context mcontext;

    /**
     * Each of the two groups has a first "custom" radio that is tied to an EditText (diyColor or
     * diySort) and preset radios whose label text is itself the stored value.
     */
    private MultiLineRadioGroup radioGroupColor;//颜色选项
    private MultiLineRadioGroup radioGroupSort;//箱子种类选项

    private LinearLayout bottom;//底部
    private RadioButton radioColor1;//输入颜色选项
    private RadioButton radioColor2;//深色选项
    private RadioButton radioColor3;//浅色选项

    private RadioButton radioSort1;//输入箱子种类选项
    private RadioButton radioSort2;//箱子选项
    private RadioButton radioSort3;//背包选项
    private RadioButton radioSort4;//手提包选项

    private EditText description;//备注
    private EditText diyColor;//自定义颜色
    private EditText diySort;//自定义种类
    private Button matching;
    private LinearLayout recyclerPicker;

    private TextView time;//挂失时间
    private TextView diff;//时差
    private TextView bagTag;//行李牌
    private ScrollView inputBox;//未匹配时的输入框

    private RelativeLayout matchLayout;//已匹配选项列表
    private RecyclerViewAdapter adapter;//引入一个适配器
    private RecyclerView recyclerView;//R中的组件
    /**
     * This is the list handed to RecyclerViewAdapter in initView; loadRecycleView refreshes it
     * only through the adapter's removeAll and replaceAll.
     */
    List<MatchChoiceBagModel> matchingList=new ArrayList<>();

    /**
     * The button label also records the page mode: MatchingListener compares the current text with
     * these two constants to choose between saving edits and searching.
     */
    private static final String startMatchText="匹配";
    private static final String searchMatchText="搜索时间内的行李";
    private Button planTimeStart;//计划开始时间
    private Button planTimeEnd;//计划结束时间

    /**
     * Read once when the activity is constructed and sent as the editing staff member in every
     * EditLossTagBagRequestModel.
     */
    private String com_staff= UserRepository.getInstance().getUserName();

    /**
     * Used both as the request code for the detail page and as the result code that detail page
     * must return for this page to finish as well.
     */
    private static final int REQUEST_CODE_DETAIL = 10;//详情页的请求码

    /**
     * Keys read from this map are tag, picId, status, t, colorType, bagType, description and the
     * four match fields; status must be present, because initData calls equals on it.
     */
    private Map<String, String> data=null;//传入值

    private TextView showTime;
    private TextView showColor;
    private TextView showSort;
    private TextView showDesc;

    private TextView showMatchBagCode;
    private TextView showMatchTime;
    private TextView showMatchFlt;
    private TextView showMatchFsdtd;


    private ScrollView showBox;//已匹配时的展示框

    //时间选择框
    private TimePickerView startDatePicker;
    private TimePickerView endDatePicker;

    //网络请求
    private CompositeDisposable mCompositeDisposable=new CompositeDisposable();
    /**
     * The 5-second ticker that refreshes the time difference; the null/isDisposed guard keeps it
     * to one instance, and it sits in mCompositeDisposable so onPause stops it.
     */
    private Disposable disposable2=null;
    /**
     * r_time keeps the raw loss time ("yyyy-MM-dd HH:mm:ss", the format initData parses), which is
     * reformatted later for the upload's FlightDate.
     */
    private String r_time="";//原来接收到的挂失时间
    /**
     * Download threads build this list by appending each id as their image finishes, so its order
     * follows download completion, not the order in picId.
     */
    private String o_picId="";//原来接受到的图片id（以，为分隔符）
    /**
     * o_color, o_bagType and o_description hold the values first received; checkEditValid treats a
     * field as unchanged when the form value equals them.
     */
    private String o_color="";//原来接收到的箱子颜色
    private String o_bagType="";//原来接受到的箱子种类
    private String o_description="";//原来接受到的描述
    /**
     * Batch counter for picture downloads; getUploadFile receives the value at call time, and its
     * threads post results only while it is still unchanged, so raising it silences older batches.
     */
    private int picIndex=0;//图片加载批次

    TwoWayGridImageAdapter gridImageAdapter;
    /**
     * Filled only from an album selection in onActivityResult; it lists the local files that
     * submitMatchingInfo attaches when new pictures are uploaded.
     */
    private List<String> picLinkedList=new LinkedList<>();//存储下载到本地的图片文件的path列表
    /**
     * Downloaded pictures are added to both lists, so they match until an album pick replaces
     * selectList; r_selectList stays as the baseline that checkEditValid compares against.
     */
    private List<LocalMedia> r_selectList=new ArrayList<>();//表示最初获取的图片对象列表
    private List<LocalMedia> selectList=new ArrayList<>();//表示当前参与显示的图片对象列表

    /**
     * Chooses which picture check checkEditValid runs: comparing paths when the album was used, or
     * comparing kept id positions when the original pictures were only removed or reordered.
     */
    private Boolean selectAlbum=false;//当前图片列表是否由相册选择获得

    RecyclerView recycler_picture;

    //搜寻时间
    private String hiddenYear=Integer.toString(Calendar.getInstance().get(Calendar.YEAR));//隐藏数据，供搜索时间作基准

    /**
     * START clears both picture lists before a download batch, and REFRESH adds one downloaded
     * picture; getUploadFile sends START before it starts any thread, so START is always handled
     * before that batch's pictures arrive.
     */
    private final int MSG_PICTURE_REFRESH_START=5;//显示刷新图片全过程的开始
    private final int MSG_PICTURE_REFRESH=6;//显示刷新图片中的下载一张过程
    /**
     * Created during field setup on the main thread, so handleMessage runs there; this moves every
     * change to the picture lists and the grid adapter off the download threads and onto the UI
     * thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_PICTURE_REFRESH:
                    //信息：（图片地址）
                    LocalMedia media=(LocalMedia) msg.obj;
                    r_selectList.add(media);
                    selectList.add(media);
                    // The grid shows selectList, so it is set again and refreshed after each
                    // picture arrives, and the grid fills in one image at a time.
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
                case MSG_PICTURE_REFRESH_START:
                    r_selectList.clear();
                    selectList.clear();
                    break;
            }
        }
    };

    /**
     * clear disposes the held subscriptions, the time-difference ticker among them, but keeps the
     * container usable; the ticker is created only in initData, so a resume does not start it
     * again.
     */
    @Override
    protected void onPause(){
        //解除订阅
        if(!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.clear();
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: the views and picker adapter must exist before initData fills them,
        // and mcontext must be set before initData starts download threads, which pass it to
        // Glide.
        setContentView(R.layout.activity_unlicensed_bag_air_matching);
        //初始化控件与事件监听
        initView();
        //初始化时间选择框
        initTimePicker();
        //初始化图片选择框
        initPicturePickView();
        mcontext=this;
        List<MatchChoiceBagModel> matchingList=new ArrayList<>();

        //解析传入参数，填入对应层次中
        Intent nextIntent = getIntent();
        Bundle nextBundle = nextIntent.getExtras();

        // An extra with an empty "detail" list would fail at get(0); a missing extras bundle is
        // logged and the page closes.
        if(nextBundle!=null) {
            List<Map<String, String>> api_data = (List<Map<String, String>>) nextBundle.getSerializable("detail");
            this.data = api_data.get(0);
            //初始化数据，依据传入的信息来判断待匹配信息界面或已匹配信息界面
            initData(data);}
        else{//异常
            Log.i("ajax","没有正确传值，页面无法初始化");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail page can open further pages; when it returns REQUEST_CODE_DETAIL as the
        // result code, this page closes as well, so the whole chain unwinds.
        if(requestCode==REQUEST_CODE_DETAIL && resultCode==REQUEST_CODE_DETAIL){//详情页可以多次跳转
            finish();
        }

        if (resultCode == RESULT_OK) {
            // 图片选择结果回调
            if(requestCode==188) {
                // An album pick replaces the whole selection: both the path list used for upload
                // and the displayed list are rebuilt from the picker result, and r_selectList is
                // left as it was.
                picLinkedList.clear();
                selectList.clear();
                selectList=PictureSelector.obtainMultipleResult(data);
                for (LocalMedia media : selectList) {
                    String path;
                    // The upload wraps each path in java.io.File, so a file-system path is taken:
                    // getPath before Android 10 and getRealPath from Android 10 on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // 旧版本
                        path = media.getPath();
                    } else {
                        // Android 10 .启用分区存储
                        path = media.getRealPath();
                    }

                    picLinkedList.add(path);
                }
                gridImageAdapter.setList(selectList);
                gridImageAdapter.notifyDataSetChanged();
                // From this point checkEditValid judges pictures by path comparison against
                // r_selectList instead of by kept original ids.
                selectAlbum=true;
            }
        }
    }

    private void initView(){
        //控件总览
        bagTag=(TextView) findViewById(R.id.bagTag);
        inputBox=(ScrollView) findViewById(R.id.inputBox);
        diff=(TextView) findViewById(R.id.diff);
        time=(TextView) findViewById(R.id.time);

        //颜色
        radioGroupColor=findViewById(R.id.radioGroupColor);
        radioGroupColor.setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MultiLineRadioGroup group, @IdRes int checkedId) {
                View radioButton = radioGroupColor.findViewById(checkedId);
                if(radioButton!=null && !radioButton.isPressed()) {
                }

            }
        });
        radioColor1=(RadioButton) findViewById(R.id.radioColor1);
        diyColor=(EditText) findViewById(R.id.diyColor);
        diyColor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a custom colour selects the custom radio, so checkEditValid reads
                // diyColor; clearCheck comes first so the multi-line group never holds two checked
                // radios. When initData fills diyColor, radioColor1 is already checked, so nothing
                // changes.
                if(!radioColor1.isChecked()){
                    //不可用
                    radioGroupColor.clearCheck();
                    radioColor1.setChecked(true);
                }
            }
        });
        radioColor2=(RadioButton) findViewById(R.id.radioColor2);
        radioColor3=(RadioButton) findViewById(R.id.radioColor3);

        //种类
        radioGroupSort=findViewById(R.id.radioGroupSort);
        radioGroupSort.setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MultiLineRadioGroup group, @IdRes int checkedId) {
                View radioButton = radioGroupSort.findViewById(checkedId);
                if(radioButton!=null && !radioButton.isPressed()) {
                }
            }
        });
        radioSort1=(RadioButton) findViewById(R.id.radioSort1);
        diySort=(EditText) findViewById(R.id.diySort);
        diySort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for bag type: any text typed into diySort makes radioSort1 the checked
                // option, after the group is cleared.
                if(!radioSort1.isChecked()){
                    //不可用
                    radioGroupSort.clearCheck();
                    radioSort1.setChecked(true);
                }
            }
        });
        radioSort2=(RadioButton) findViewById(R.id.radioSort2);
        radioSort3=(RadioButton) findViewById(R.id.radioSort3);
        radioSort4=(RadioButton) findViewById(R.id.radioSort4);

        description=(EditText) findViewById(R.id.description);

        //底部
        bottom=(LinearLayout) findViewById(R.id.bottom);
        recyclerPicker=(LinearLayout) findViewById(R.id.recyclerPicker);
        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
        // The adapter reads the matchingList field, so the list must exist before this line, which
        // its field initializer ensures.
        adapter = new RecyclerViewAdapter(this, matchingList);//new数据适配器,参数：this（上下文）,matchingList（数据源）
        // Candidates are shown in three vertical staggered columns.
        recyclerView.setLayoutManager((new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)));//前面是列数，后面是竖着排（VERTICAL）还是横着（HORIZONTAL）
        recyclerView.setAdapter(adapter);//setAdapter
        adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                // The click position is an index into the adapter's current data, which
                // jumpToDetail reads through getCertain.
                jumpToDetail(position);
            }
        });

        //匹配项
        showBox=(ScrollView) findViewById(R.id.showBox);
        showTime=(TextView) findViewById(R.id.showTime);
        showColor=(TextView) findViewById(R.id.showColor);
        showSort=(TextView) findViewById(R.id.showSort);
        showDesc=(TextView) findViewById(R.id.showDesc);

        showMatchBagCode=(TextView) findViewById(R.id.showMatchBagCode);
        showMatchTime=(TextView) findViewById(R.id.showMatchTime);
        showMatchFlt=(TextView) findViewById(R.id.showMatchFlt);
        showMatchFsdtd=(TextView) findViewById(R.id.showMatchFsdtd);

        //matching按钮
        matching=(Button) findViewById(R.id.matching);
        MatchingListener matchingListener=new MatchingListener();
        matching.setOnClickListener(matchingListener);

        //计划时间（此处区别于按钮）
        matchLayout=(RelativeLayout) findViewById(R.id.matchLayout);
        TimeListener timeListener=new TimeListener();
        planTimeStart=(Button) findViewById(R.id.planTimeStart);
        // setCompoundDrawables draws a drawable at its own bounds, so a 50×50 box is set first;
        // both time buttons share this one drawable.
        Drawable drawableStart = getResources().getDrawable(R.drawable.picker_up_down);
        drawableStart.setBounds(0, 0, 50, 50);
        planTimeStart.setCompoundDrawables(null,null,drawableStart,null);
        // Tags 1 and 2 are how TimeListener tells the start button from the end button.
        planTimeStart.setTag(1);
        planTimeStart.setOnClickListener(timeListener);

        planTimeEnd=(Button) findViewById(R.id.planTimeEnd);
        planTimeEnd.setCompoundDrawables(null,null,drawableStart,null);
        planTimeEnd.setTag(2);
        planTimeEnd.setOnClickListener(timeListener);
    }

    /**
     * Both pickers show year, month, day, hour and minute (no seconds). Choosing either end fills
     * the other end from Calculation.calPeriodTimeByMinutes with 5 minutes, and it also records
     * the chosen year in hiddenYear, since the labels drop the year.
     */
    private void initTimePicker(){
        //启动时间选择器
        startDatePicker=new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                planTimeStart.setText(getTime(date));
                //同时计算结束时间
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy");
                hiddenYear=simpleDateFormat.format(date);
                planTimeEnd.setText(Calculation.calPeriodTimeByMinutes(date,5,"MM-dd HH:mm").end);
            }
        }).setTitleText("计划时间开始")
                .setType(new boolean[]{true, true, true, true, true, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();
        //结束时间选择器
        endDatePicker=new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                planTimeEnd.setText(getTime(date));
                //同时计算起始时间
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy");
                hiddenYear=simpleDateFormat.format(date);
                planTimeStart.setText(Calculation.calPeriodTimeByMinutes(date,5,"MM-dd HH:mm").start);
            }
        }).setTitleText("计划时间结束")
                .setType(new boolean[]{true, true, true, true, true, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();
    }

    /**
     * Fills the page from the record map; the status value picks either the editable layout with
     * search, the read-only matched layout, or closing the page for any other status.
     */
    private void initData(Map<String,String> data){
        //主体展示
        bagTag.setText(data.get("tag"));//行李牌

        // Non-empty picture ids start a new download batch: raising picIndex first makes any
        // earlier batch stop posting its pictures.
        if(data.get("picId")!=null && !data.get("picId").equals("")){
            picIndex++;
            getUploadFile(data.get("picId"),picIndex);
        }

        //主体
        if(data.get("status").equals("未匹配")){//未匹配时按钮显示的是Matching
            if (inputBox.getVisibility() != View.VISIBLE)//允许编辑
            {
                inputBox.setVisibility(View.VISIBLE);
            }

            if (bottom.getVisibility() != View.VISIBLE)//底部search按钮与列表
            {
                bottom.setVisibility(View.VISIBLE);
            }
            matching.setText(startMatchText);//匹配

            if (showBox.getVisibility() != View.GONE)//完全屏蔽展示框
            {
                showBox.setVisibility(View.GONE);
            }

            if (recyclerPicker.getVisibility() != View.VISIBLE)//保证查询到的matchingList展示匹配列表(不用写)
            {
                recyclerPicker.setVisibility(View.VISIBLE);
            }

            //试图
            time.setText(StringHelper.getTimeString(data.get("t"),"MM-dd HH:mm:ss"));//挂失时间（需要格式化）
            r_time=data.get("t");

            //底部
            //计划开始和结束时间的显示（默认分钟为5min）
            planTimeEnd.setText(StringHelper.getTimeString(data.get("t"),"MM-dd HH:mm"));
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date=null;
            try{
                date=simpleDateFormat.parse(data.get("t"));
            }catch(ParseException e){
                e.printStackTrace();
            }
            planTimeStart.setText(Calculation.calPeriodTimeByMinutes(date,5,"MM-dd HH:mm").start);

            //同时设置隐藏属性时间（当前操作年份）
            simpleDateFormat=new SimpleDateFormat("yyyy");
            hiddenYear=simpleDateFormat.format(date);

            //diff时间差距(动态时间线需要单开线程上传数据)(等待确定)
            diff.setText((data.get("t") == null ? "" :
                    Calculation.calDateDifferent(data.get("t"), Calculation.getNowTime()).diff));
            diff.setTextColor((data.get("t") == null ? getResources().getColor(R.color.black) :
                    (Calculation.calDateDifferent(data.get("t"), Calculation.getNowTime()).isPositive ?
                            getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red))));

            //每5秒更新一次差异时间(仅针对未匹配时)(该计算不准确，应使用分钟差值提前生成date的方法)
            if(disposable2==null || disposable2.isDisposed()) {
                disposable2= Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                diff.setText((data.get("t") == null ? "" :
                                        Calculation.calDateDifferent(data.get("t"), Calculation.getNowTime()).diff));
                                diff.setTextColor((data.get("t") == null ? getResources().getColor(R.color.black) :
                                        (Calculation.calDateDifferent(data.get("t"), Calculation.getNowTime()).isPositive ?
                                                getResources().getColor(R.color.correct_dark_green) : getResources().getColor(R.color.error_red))));
                            }
                        });
                mCompositeDisposable.add(disposable2);
            }

            //颜色选择
            radioGroupColor.clearCheck();
            switch(data.get("colorType")!=null?data.get("colorType"):""){
                default:
                    radioColor1.setChecked(true);
                    diyColor.setText(data.get("colorType"));
                    break;
                case "深色":
                    radioColor2.setChecked(true);
                    break;
                case "浅色":
                    radioColor3.setChecked(true);
                    break;
            }
            // Stored as received, possibly null, to serve as the baseline for change detection.
            o_color=data.get("colorType");

            //箱子种类选择
            radioGroupSort.clearCheck();
            // Same mapping for bag type: "箱子", "背包" and "手提包" select their preset radios, and any
            // other value, empty included, goes into diySort.
            switch (data.get("bagType")!=null?data.get("bagType"):""){
                default:
                    radioSort1.setChecked(true);
                    diySort.setText(data.get("bagType"));
                    break;
                case "箱子":
                    radioSort2.setChecked(true);
                    break;
                case "背包":
                    radioSort3.setChecked(true);
                    break;
                case "手提包":
                    radioSort4.setChecked(true);
                    break;
            }
            o_bagType=data.get("bagType");

            //备注
            description.setText(data.get("description"));
            o_description=data.get("description");
        }else if(data.get("status").equals("已匹配")){
            if(inputBox.getVisibility() != View.GONE)//禁止编辑
            {
                inputBox.setVisibility(View.GONE);
            }

            if (bottom.getVisibility() != View.GONE)//底部search按钮与列表
            {
                bottom.setVisibility(View.GONE);
            }

            if(showBox.getVisibility() != View.VISIBLE)//开始展示详细信息
            {
                showBox.setVisibility(View.VISIBLE);
            }

            if (recyclerPicker.getVisibility() != View.GONE)//保证查询到的matchingList展示匹配列表(不用写)
            {
                recyclerPicker.setVisibility(View.GONE);
            }

            //原详细信息（原挂失信息）
            showTime.setText(data.get("t"));//挂失时间
            showColor.setText(data.get("colorType"));//颜色
            showSort.setText(data.get("bagType"));//种类
            showDesc.setText(data.get("description"));//其他描述

            //匹配信息
            showMatchBagCode.setText(data.get("matchBagCode"));
            showMatchTime.setText(data.get("matchTime"));
            showMatchFlt.setText(data.get("matchFlt"));
            showMatchFsdtd.setText(data.get("matchFsdtd"));
        }else{//其他特殊情况
            Log.i("ajax","没有正确传值，页面无法初始化(status"+data.get("status")+")");
            finish();
        }
    }

    /**
     * Builds an EditModel in which a null text field means "unchanged", and marks it valid when at
     * least one field or the pictures changed.
     */
    private EditModel checkEditValid(){//判断输入的编辑参数是否可用
        EditModel model=new EditModel();
        String editColor;
        // The custom option reads its EditText and a preset reads its own label text. Labels must
        // therefore equal the stored values (such as "深色") for an untouched preset to count as
        // unchanged. With no radio checked, the colour is treated as unchanged.
        switch (radioGroupColor.getCheckedRadioButtonId()){
            case R.id.radioColor1:
                editColor=diyColor.getText().toString();
                break;
            case R.id.radioColor2:
                editColor=radioColor2.getText().toString();
                break;
            case R.id.radioColor3:
                editColor=radioColor3.getText().toString();
                break;
            default:
                editColor=null;
                break;
        }
        if(editColor==null || editColor.equals(o_color)){//无变化
            model.color=null;
        }else{
            model.color=editColor;
        }

        String editBagType;
        switch (radioGroupSort.getCheckedRadioButtonId()){
            case R.id.radioSort1:
                editBagType=diySort.getText().toString();
                break;
            case R.id.radioSort2:
                editBagType=radioSort2.getText().toString();
                break;
            case R.id.radioSort3:
                editBagType=radioSort3.getText().toString();
                break;
            case R.id.radioSort4:
                editBagType=radioSort4.getText().toString();
                break;
            default:
                editBagType=null;
                break;
        }
        if(editBagType==null || editBagType.equals(o_bagType)){//无变化
            model.bagType=null;
        }else{
            model.bagType=editBagType;
        }

        //原图片被删除或改变了顺序时记为有变化（不产生新图）
        Boolean changed=false;
        //说明判定标准：若（1）有图片，且全部匹配，改变了顺序也赋予true
        if(selectAlbum) {//相册选择的图片
            if (selectList == null || selectList.size() <= 0) {//无图片
                model.newPic = false;
            } else {//有图片
                if (r_selectList == null || r_selectList.size() == 0) {//原来无图片，现在有图片
                    model.newPic = true;
                } else {
                    model.newPic = false;
                    for (int i = 0; i < selectList.size(); i++) {//逐项比对
                        if (selectList.get(i).getPath() == null || r_selectList.get(i).getPath() == null) {
                            continue;
                        }
                        if (!selectList.get(i).getPath().equals(r_selectList.get(i).getPath())) {
                            model.newPic = true;
                            break;
                        }
                    }
                }
            }
        }else{//原来的图片
            // Original-picture mode: remainList holds the original index of each picture still
            // shown, in display order. Any index out of place or a shorter list sets changed.
            // picList maps the indices back to ids. Example: o_picId "a,b,c" and remainList [2,0]
            // give changed=true and picList [c,a].
            List<String> o_picIdList=new ArrayList<>();
            List<String> editPicIdList=new ArrayList<>();
            String[] o_array=o_picId.split(",");
            for(int i=0;i<o_array.length;i++){
                o_picIdList.add(o_array[i]);
            }
            for(int i=0;i<TwoWayGridImageAdapter.remainList.size();i++){
                if(i!=TwoWayGridImageAdapter.remainList.get(i)){
                    changed=true;
                }
                editPicIdList.add(o_picIdList.get(TwoWayGridImageAdapter.remainList.get(i)));
            }
            if(TwoWayGridImageAdapter.remainList.size()<o_picIdList.size()){//删除了部分图片
                changed=true;
            }
            model.picList=editPicIdList;
        }

        // Compared as raw text, so even a whitespace edit counts as a changed description.
        if(description.getText().toString().equals(o_description)){//无变化
            model.description=null;
        }else{
            model.description=description.getText().toString();
        }

        //计算是否有任意项可用
        if(model.color==null && model.bagType==null && model.description==null && model.newPic==false && !changed){//全不可用
            model.valid=false;
        }else{
            model.valid=true;
        }
        return model;
    }

    /**
     * Hides the soft keyboard first, then acts on the current button label: the match label saves
     * edits, and the search label re-runs the candidate search with the current window.
     */
    public class MatchingListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            //隐藏软键盘
            hideKeyboard();
            Button button=(Button)v;
            String buttonText=(String) button.getText();
            if(buttonText==startMatchText){
                //匹配
                submitMatchingInfo();
            }else if(buttonText==searchMatchText){
                loadRecycleView();
            }
        }
    }

    public class TimeListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in initView; any tag other than 1 or 2 does nothing.
            int tag=(int) v.getTag();
            switch(tag){
                case 1:
                    startDatePicker.show();
                    break;
                case 2:
                    endDatePicker.show();
                    break;
            }
        }
    }

    /**
     * hideSoftInputFromWindow needs a window token, so nothing is hidden when no view has focus.
     */
    private void hideKeyboard(){
        InputMethodManager inputMethodManager  = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Packs the tapped candidate into the same one-map "detail" list shape this page receives,
     * adds this bag's tag, and starts the detail page for result so its return code can close this
     * page.
     */
    private void jumpToDetail(int index){//跳转到对应项的详情页面
        MatchChoiceBagModel modelForDetail=adapter.getCertain(index);

        List<Map<String,String>> api_data=new ArrayList<>();
        Map<String,String> theObject=new HashMap<>();

        theObject.put("bagCode",modelForDetail.getBagCode());
        theObject.put("flight",modelForDetail.getFlight());

        theObject.put("flightDate",modelForDetail.getFlightDate());
        theObject.put("fsdtd",modelForDetail.getFsdtd());

        theObject.put("rsTime",modelForDetail.getRsTime());
        theObject.put("picId",modelForDetail.getPicId());

        theObject.put("tag",this.bagTag.getText().toString());

        api_data.add(theObject);

        Intent intent=new Intent(UnlicensedBagAirMatching.this,UnlicensedBagAirDetail.class);
        Bundle intentBundle=new Bundle();
        intentBundle.putSerializable("detail",(Serializable) api_data);
        intent.putExtras(intentBundle);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);

    }

    /**
     * Edits are saved only when checkEditValid finds a change. Every outcome, whether it changes
     * nothing or succeeds, ends in search mode with the edit form hidden, the match layout shown
     * and loadRecycleView run. A failed request shows a toast and leaves the form as it was.
     */
    private void submitMatchingInfo(){//编辑箱子
        //判断是否有合法输入
        EditModel model=checkEditValid();

        if(model.valid==true) {
            Http_BaseFunction httpBaseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
            Http_LossTag httpLossTag = new MyRetrofitUtils().GetRetrofitLossTag().create(Http_LossTag.class);

            // The multipart form carries BagCode, FlightDate (the loss date as "yyyy-MM-dd") and
            // one file part per album path. Parts are named uploadUnlicensedBag1,
            // uploadUnlicensedBag2 and so on, so two files give names ending in 1 and 2.
            if(model.newPic==true){//有新图
                List<MultipartBody.Part> parts = new ArrayList<>();
                parts.add(MultipartBody.Part.createFormData("BagCode", bagTag.getText().toString()));
                //调整日期格式（例如2020-09-24 16:10:00）
                parts.add(MultipartBody.Part.createFormData("FlightDate", StringHelper.getTimeString(r_time,"yyyy-MM-dd")));
                int i = 1;
                for (String path : picLinkedList) {
                    File file = new File(path);
                    parts.add(MultipartBody.Part.createFormData("uploadUnlicensedBag" + i, file.getName(), RequestBody.create(file, MediaType.parse("multipart/form-data"))));
                    i++;
                }

                //上传图片后再保存编辑信息
                httpBaseFunction.Upload(parts)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> apply(MyFileResult myFileResult) throws Exception {
                        List<String> picIdList = new ArrayList<>();
                        for (int j = 0; j < myFileResult.getResultObj().size(); j++) {
                            picIdList.add(((FileInfoModel) myFileResult.getResultObj().get(j)).getFileId());
                        }
                        EditLossTagBagRequestModel httpModel = new EditLossTagBagRequestModel(bagTag.getText().toString(),model.color,model.bagType,model.description,com_staff,picIdList);
                        return httpLossTag.EditLossTagBag(httpModel);
                    }
                }).retryWhen(new RetryWithDelay()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        //改变状态至未检索（编辑带状态）
                        matching.setText(searchMatchText);
                        if(inputBox.getVisibility() != View.GONE)//隐藏输入框
                        {
                            inputBox.setVisibility(View.GONE);
                        }
                        if(matchLayout.getVisibility() != View.VISIBLE)//显示匹配框
                        {
                            matchLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {
                        // The search runs in onComplete, so it follows a successful save only;
                        // onError shows a toast and the page stays in edit mode.
                        gridImageAdapter.setR();
                        loadRecycleView();
                    }
                });
            }else{//无新图
                // No new pictures: the edit is sent straight away, carrying the picture id list
                // that checkEditValid put in model.picList.
                httpLossTag.EditLossTagBag(new EditLossTagBagRequestModel(bagTag.getText().toString(),model.color,model.bagType,model.description,com_staff,model.picList))
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        //改变状态至未检索（编辑带状态）
                        matching.setText(searchMatchText);

                        if(inputBox.getVisibility() != View.GONE)//隐藏输入框
                        {
                            inputBox.setVisibility(View.GONE);
                        }

                        if (matchLayout.getVisibility() != View.VISIBLE)//显示匹配框
                        {
                            matchLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {
                        gridImageAdapter.setR();
                        loadRecycleView();
                    }
                });
            }
        }else{//改变状态至未检索（编辑带状态）
            // Nothing changed: a toast is shown, and the page still moves to search mode and runs
            // the search, as a successful save would.
            Toast.makeText(this,"无任何修改",Toast.LENGTH_LONG).show();
            matching.setText(searchMatchText);

            if(inputBox.getVisibility() != View.GONE)//隐藏输入框
            {
                inputBox.setVisibility(View.GONE);
            }

            if (matchLayout.getVisibility() != View.VISIBLE)//显示匹配框
            {
                matchLayout.setVisibility(View.VISIBLE);
            }
            gridImageAdapter.setR();
            loadRecycleView();
        }
    }

    /**
     * Asks the server for candidate bags in the time window: each button label has hiddenYear put
     * in front and ":00" added, so a year Y and "MM-dd HH:mm" become "Y-MM-dd HH:mm:00".
     */
    private void loadRecycleView(){//展示匹配列表
        Http_LossTag httpLossTag=new MyRetrofitUtils().GetRetrofitLossTag().create(Http_LossTag.class);
        //数据处理：根据选择的匹配项拼接初始化的搜索时间
        Map<String,String> postData=new HashMap<>();
        postData.put("planTimeStart",this.hiddenYear+"-"+planTimeStart.getText().toString()+":00");
        postData.put("planTimeEnd",this.hiddenYear+"-"+planTimeEnd.getText().toString()+":00");

        httpLossTag.GetLossTagBagMatchChoice(postData)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<MatchChoiceBagModel>>() {
                    @Override
                    public void onNext(List<MatchChoiceBagModel> MatchChoiceBagModels) {
                        //刷新适配器
                        adapter.removeAll();
                        if(MatchChoiceBagModels.size()>0) {
                            adapter.replaceAll(MatchChoiceBagModels);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Must produce the same "MM-dd HH:mm" form that loadRecycleView extends with the year and
     * seconds.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示（For当前时间选择器）
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Starts one worker thread per comma-separated id, after posting a single START message. The
     * batch value is checked before each thread is started and again inside the thread before it
     * posts, so a newer batch cuts an older one short. The caller supplies a non-empty id string.
     */
    private void getUploadFile(String picId,int current) {//获取下载文件
        String[] array=picId.split(",");
        List<String> arr = new ArrayList<String>();//arr是一个List集合
        for(int j=0;j<array.length;j++){
            arr.add(array[j]);
        }
        for(int i = 0; i<arr.size(); i++){
            if(i==0){
                //显示进度条（图片动态刷新开始）
                Message m = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(m);
            }
            // picIndex may have been raised by a later initData call, and then the rest of this
            // batch is skipped.
            if(picIndex!=current){//已有新的加载批次，立即退出
                break;
            }
            // The loop index is copied into a final local so the thread's Runnable can capture it;
            // it names the id to fetch and the LocalMedia file name.
            int finalI = i;
            new Thread(new Runnable(){
                @Override
                public void run(){
                    String picPath="";
                    // The download base depends on NetEnvironmentHandler.mode: "internal" resolves
                    // the base through HttpDns, and any other mode uses a fixed base. Either way
                    // the picture id goes in as the guid query parameter.
                    if (NetEnvironmentHandler.mode.equals("internal")){
                        picPath = getImgPath(new String(HttpDns.getPictureDns("http://picture-server.example:5000/api/basefunction/") + "api/CommonFile/GetUploadFile?guid=" + arr.get(finalI)));

                    }else{
                        picPath = getImgPath(new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid=" + arr.get(finalI)));
                    }

                    // Threads for the same batch append to o_picId at the same time; locking on
                    // the activity keeps each read-and-append of the id string whole.
                    synchronized (UnlicensedBagAirMatching.this) {
                    if(o_picId.equals("")){
                        o_picId=arr.get(finalI);
                    }else{
                        o_picId=o_picId+","+arr.get(finalI);
                    }
                    // Path and real path both point to Glide's cached file, and the mime type is
                    // set as JPEG so the grid's click handler opens it in the image preview
                    // branch.
                    LocalMedia temp = new LocalMedia();
                    temp.setRealPath(picPath);//路径会存储于本地内存一份，返回该地址
                    temp.setPath(picPath);
                    temp.setChooseModel(1);
                    temp.setFileName(String.valueOf(finalI));
                    temp.setMimeType("image/jpeg");

                    // Checked again after the slow download, since a newer batch may have started
                    // while this thread was waiting.
                    if(picIndex==current){
                        //显示图片（图片动态下载）
                        Message m=mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        m.obj=temp;
                        mHandler.sendMessage(m);
                    }
                    }
                }
            }).start();
        }
    }

    /**
     * Blocks on future.get until Glide has downloaded the original-size file, so it must run off
     * the main thread; it is called only from getUploadFile's worker threads. It returns the
     * cached file's absolute path, or null if the download fails or is interrupted.
     */
    private String getImgPath(String url) {//根据url地址获取下载文件在手机内的路径
        //with（上下文）.load（下载路径）.downloadonly（长，宽）
        FutureTarget<File> future =
                Glide.with(mcontext)
                        .load(url)//url为网络图片的路径
                        .error(R.drawable.ic_baseline_error_pic)
                        .downloadOnly(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL);
        try {
            File cacheFile = future.get();
            return cacheFile.getAbsolutePath();//返回图片的绝对路径（当然可以利用此路径再将图片转换为Bitmap或者再构建uri）
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets up the picture grid with four columns, 8dp spacing and at most nine images. The add
     * button opens the gallery for images only, and that result comes back through
     * onActivityResult.
     */
    private void initPicturePickView(){
        this.recycler_picture=(RecyclerView) findViewById(R.id.recycler_picture_select);
        //分为四列
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4,
                GridLayoutManager.VERTICAL, false);
        this.recycler_picture.setLayoutManager(manager);
        this.recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));

        //创建图片加载适配器
        this.gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            //添加图片按钮
            @Override
            public void onAddPicClick() {
                PictureSelector.create(UnlicensedBagAirMatching.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        },false);//管理图片选择列表的对象

        //设置图片最大数量
        this.gridImageAdapter.setSelectMax(9);
        this.recycler_picture.setAdapter(this.gridImageAdapter);
        //创建管理具体图片的适配器
        this.gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The preview uses the adapter's own data rather than the selectList field, so it
                // shows exactly what is on screen; video and audio items open external players,
                // and anything else opens the image preview at the tapped position.
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    switch (mediaType) {
                        case PictureConfig.TYPE_VIDEO://视频
                            PictureSelector.create(UnlicensedBagAirMatching.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO://音频
                            PictureSelector.create(UnlicensedBagAirMatching.this).externalPictureAudio(
                                    PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default://图片
                            PictureWindowAnimationStyle mWindowAnimationStyle = new PictureWindowAnimationStyle();
                            mWindowAnimationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            mWindowAnimationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(UnlicensedBagAirMatching.this)
                                    .themeStyle(R.style.picture_default_style) // xml设置主题
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置屏幕方向
                                    .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Output of checkEditValid: a null colour, bag type or description means "leave unchanged".
     * newPic asks submitMatchingInfo to upload first. picList is filled only when the album was
     * not used, and valid tells whether anything is to be saved.
     */
    private class EditModel{//存储编辑后输入的相关值
        public String color;//颜色
        public String bagType;//箱子种类
        public String description;//备注
        public boolean newPic;
        public Boolean valid;//是否输入合法
        public List<String> picList;
    }
}
