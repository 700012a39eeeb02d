/*
 * Shows the detail of one piece of baggage, for either a departure or an arrival. The identifying
 * values arrive in the "detail" extra and are kept in the r_* fields. Every onResume, and every
 * successful scan lookup, uses them to call the departure or arrival detail endpoint. The response
 * fills the text views and the node list, and picks the latest status location. Up to three
 * 5-second timers keep the countdown, the not-today banner and the near-departure warning current.
 * They live in one CompositeDisposable, which is cleared on pause and before each reload. Picture
 * ids are fetched separately and downloaded on worker threads. A generation counter guards each
 * download, and mHandler passes the results to the image grid.
 */
package com.example.wholeprocess.searching;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.wholeprocess.R;
import com.example.wholeprocess.baggageList.BaggageBhsDetail;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagNodeDetailMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagPicMsgModel;
import com.example.wholeprocess.beanHttp.beanNodeView.NodeListItem;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.BagNodeAnalysis;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.AlreadyListView;
import com.example.wholeprocess.widget.KeyboardStateObserver;
import com.example.wholeprocess.widget.MyBaseAdapter;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.google.gson.JsonObject;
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
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * All callbacks write to the views on the main thread, either through
 * observeOn(AndroidSchedulers.mainThread()) or through mHandler. Any new asynchronous path should
 * do the same.
 */
public class SearchingBaggageDetail extends AppCompatActivity {
    /**
     * Set in onCreate before any view or helper that needs a Context is built. Network callbacks
     * also use it for toasts.
     */
    private Context mcontext = null;
    private TextView bag;
    private TextView board;
    private TextView boardNo;
    private TextView diff;
    private TextView RF;//无用
    private TextView etd;//默认为空
    private TextView time;//预计时间
    private TextView flight;//航班
    private TextView sort;//属性
    private TextView type;//进出港状态
    private TextView seat;//停机位
    private TextView port;//槽口
    private TextView visibleD;//出港时显示
    private LinearLayout visibleA;//进港时显示
    private LinearLayout deletedWarning;//行李的DELETED状态
    private TextView weight;//行李重量
    private TextView position;//行李位置
    private TextView arrivalFrom;//到达出发点
    private TextView bagFrom;//行李起点
    private TextView status;//行李状态
    /**
     * Holds the bag's node history. Rows are added newest-first by reading the server list
     * backwards in both detail loaders.
     */
    private AlreadyListView nodeListView;//节点集合
    private LinearLayout warning;//临近起飞预警
    private LinearLayout isNotTodayWarning;//非本日
    private TextView warningMinutes;
    private Button jumpToOperation;
    private Button flio;
    private EditText remark;

    /**
     * Built at field initialisation with the activity itself. It is cleared and refilled on every
     * detail response, then notifyDataSetChanged redraws nodeListView.
     */
    private MyBaseAdapter adapter = new MyBaseAdapter(SearchingBaggageDetail.this);
    private OptionsPickerView pvOptions;
    /**
     * Holds the two direction labels in a fixed order, departure then arrival. ShowPickerListener
     * cycles through this order, so index 0 is the fallback label.
     */
    private ArrayList<String> options1Items = new ArrayList<>();

    /**
     * Created in initPicturePickView. setBaggagePicture, mHandler and the item click listener all
     * depend on it, so that method must run before any picture request returns.
     */
    private TwoWayGridImageAdapter gridImageAdapter;

    private Button cScan,cEnable;
    /**
     * Owns scan handling and the activity-lifecycle hooks. Its keyboardShowUp flag is switched by
     * the keyboard observer registered in onCreate.
     */
    private MyScannerHelper myScannerHelper;

    /**
     * The r_* fields are the single source for every request on this page. They are filled from
     * the first map of the "detail" list, and replaced after a scan or a returning operation
     * screen.
     */
    private String r_flight = "";//从上一页面传入的信息
    /**
     * Read by the 5-second timers instead of the plan time in the server response. A null or empty
     * value makes each timer tick do nothing.
     */
    private String r_fsdtd = "";
    private String r_flightDate = "";
    private String r_baggage = "";//展示的行李号
    private String r_flio = "";
    private String r_status = "";

    /**
     * Collects the timer subscriptions. clear() disposes them but keeps the container usable, so
     * the next detail load can add new timers.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();//创建可拒绝处理集合,管理多个Observer

    /**
     * disposable1 drives the not-today check, disposable2 the near-departure warning and
     * disposable3 the countdown. Each is re-created only when it is null or already disposed, so a
     * reload does not stack two timers of the same kind.
     */
    private Disposable disposable2 = null;
    private Disposable disposable1 = null;
    private Disposable disposable3 = null;

    /**
     * Stays true from the moment a scan is accepted until its handling ends. Scans that arrive
     * while it is set are rejected through HandlingHelper, so only one lookup runs at a time.
     */
    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching_baggage_detail);
        mcontext = this;
        cScan = (Button) findViewById(R.id.my_scan_open);
        cEnable = (Button) findViewById(R.id.my_scan_switch);

        // Binds the shared progress overlay to this activity's content frame. It must happen
        // before the scanner callback can call showProgressBar.
        MyProgressBarWithWords.getInstance().init(mcontext,(FrameLayout) findViewById(android.R.id.content));
        
        // scanAnalysis is called by the helper with the raw text and the source type.
        // actionBarBack closes the page.
        myScannerHelper = new MyScannerHelper(this,getWindow()) {
            @Override
            public void scanAnalysis(String code, String scanType) {
                // Guard against overlapping scans. The earlier scan keeps the overlay and the flag
                // until it finishes.
                if(handlingScan) {
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                MyProgressBarWithWords.getInstance().showProgressBar(true,code);
                MyErrorHelper.getInstance(mcontext).BeepHelper();
                // Set before any branch runs. Every branch below except TP and XL clears it at
                // once; TP and XL clear it in jumpToBaggageDetail's onComplete.
                handlingScan = true;

                ScanResult scanResult;
                // "scan" and "analysed" both go through analyseScan, and "uhf" uses analyseUHF.
                // Any other type is treated as a failed parse.
                if(scanType.equals("scan")){
                    scanResult = ScanAnalysis.analyseScan(code);
                }
                else if(scanType.equals("uhf")){
                    scanResult = ScanAnalysis.analyseUHF(code);
                }
                else if(scanType.equals("analysed")){
                    // 如果已经被解析好了
                    scanResult = ScanAnalysis.analyseScan(code);
                }
                else{
                    // A result built with false makes getCode() return false, so it takes the
                    // invalid-content branch below.
                    scanResult = new ScanResult(false);
                }
                if(scanResult.getCode()){
                    // The detail type decides what happens. Only tag types TP and XL lead to a
                    // lookup; board, chute, manifest and AKE codes are told they are not needed on
                    // this page.
                    switch (scanResult.getScanDetail().getType()){
                        case "TP":
                        case "XL":
                            // The parsed result string is sent to the closest-bag query. The
                            // overlay and handlingScan stay active until that request completes or
                            // fails.
                            jumpToBaggageDetail(scanResult.getScanDetail().getResult());
                            break;
                        // Each non-baggage type shows its own message, then resets the flag and
                        // hides the overlay, so the next scan is accepted.
                        case "BX":
                            Toast.makeText(SearchingBaggageDetail.this,"该页无需扫描板箱",Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "CK":
                            Toast.makeText(SearchingBaggageDetail.this,"该页无需扫描槽口",Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "CD":
                            Toast.makeText(SearchingBaggageDetail.this,"该页无需扫描舱单",Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "AKE":
                            Toast.makeText(SearchingBaggageDetail.this,"该页无需扫描AKE",Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        default:
                            Toast.makeText(SearchingBaggageDetail.this,"扫描内容无效",Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                    }
                }
                else{
                    // A failed parse gets the same reset as the non-baggage types, so the scanner
                    // never stays locked.
                    Toast.makeText(SearchingBaggageDetail.this,"扫描内容无效",Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };
        // Sets the scan button label; the second argument is left null.
        myScannerHelper.initButtonText("查询行李",null);
        // Wires the scan buttons and the action bar into the helper and sets the bar title.
        myScannerHelper.initView(cScan,cEnable,getSupportActionBar(),"行李查询");
        // Tells the scanner helper whether the soft keyboard is up, so it can treat key events
        // differently while the user types in a field.
        KeyboardStateObserver.getKeyboardStateObserver(SearchingBaggageDetail.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        // The flag is cleared 500 ms after the keyboard hides, so key events that
                        // arrive during the hide still count as keyboard input.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        },500);
                    }
                });

        // Views must be bound before initPicturePickView and before onResume reads flio.
        // getOptionData fills the labels that ShowPickerListener cycles through.
        this.initThisView();
        this.initPicturePickView();
        this.getOptionData();
        // 获得参数，这里获取的是展示用的行李
        Intent thisIntent = getIntent();
        // If the activity starts without extras, the r_* fields keep their empty defaults.
        // onResume then takes the default branch and shows the wrong-direction toast.
        List<Map<String,String>> data_list = new ArrayList<>();
        Bundle this_bundle = thisIntent.getExtras();
        if(this_bundle != null){
            data_list=(List<Map<String,String>>)this_bundle.getSerializable("detail");
            // Only the first map of the list is read; its keys are the same ones JumpListener
            // writes when it opens the operation screen.
            this.r_flight = data_list.get(0).get("flight");
            this.r_fsdtd = data_list.get(0).get("fsdtd");
            this.r_flightDate = data_list.get(0).get("flightDate");
            this.r_baggage = data_list.get(0).get("baggage");
            this.r_flio=data_list.get(0).get("flio");
            this.r_status=data_list.get(0).get("status");
        }
    }
    /**
     * Reloads everything on every resume, so returning from any other screen shows fresh data and
     * restarts the timers that onPause cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        // r_flio holds the Chinese direction label ("出港" for departure, "进港" for arrival) and
        // selects both the toggle text and the endpoint.
        switch(this.r_flio){
            case "出港":
                flio.setText("出港");
                this.setBaggageDataDepart();
                break;
            case "进港":
                flio.setText("进港");
                this.setBaggageDataArrive();
                break;
            // An unknown direction leaves the detail views untouched. The toggle is set to the
            // departure label, so a later scan queries as departure.
            default:
                flio.setText("出港");
                Toast.makeText(this, "进出港类型有误，无法查询信息", Toast.LENGTH_SHORT).show();
                break;
        }
        // Pictures are requested whatever the direction, because the picture endpoint only needs
        // the bag code and flight date.
        this.setBaggagePicture();
    }
    /**
     * The helper's pause hook runs first. Then every running timer is disposed, so no 5-second
     * tick touches the views while the page is hidden.
     */
    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();

        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        super.onPause();
    }
    /**
     * Each key event is passed to the scanner helper first, so hardware scan keys are seen, and
     * then handled normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        myScannerHelper.addToDispatchKeyEvent(event);

        return super.dispatchKeyEvent(event);
    }


    /**
     * Request code 1 is the one JumpListener uses for the operation screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Result code 1 means the operation screen sent back updated details. They replace the r_*
        // fields and the page reloads with them.
        if(requestCode == 1 && resultCode == 1){
            List<Map<String,String>> data_list = new ArrayList<>();
            Bundle this_bundle = data.getExtras();
            if(this_bundle != null){
                data_list=(List<Map<String,String>>)this_bundle.getSerializable("detail");
                this.r_flight = data_list.get(0).get("flight");
                this.r_fsdtd = data_list.get(0).get("fsdtd");
                this.r_flightDate = data_list.get(0).get("flightDate");
                this.r_baggage = data_list.get(0).get("baggage");
                this.r_flio=data_list.get(0).get("flio");
                this.r_status=data_list.get(0).get("status");
            }
            //返回重新初始化
            switch(this.r_flio){
                // Unlike onResume, there is no default branch here, so an unknown direction
                // silently skips the detail reload.
                case "出港":
                    flio.setText("出港");
                    this.setBaggageDataDepart();
                    break;
                case "进港":
                    flio.setText("进港");
                    this.setBaggageDataArrive();
                    break;
            }
            // The picture request is sent again even when the direction was unknown.
            this.setBaggagePicture();
        }
        else if(requestCode ==1 && resultCode == 2){
            // Result code 2 is passed up unchanged with the same intent data, and this page
            // closes, so the caller receives the operation screen's answer directly.
            this.setResult(2,data);
            finish();
        }

    }

    /*
     * initThisView() 对象绑定
     * */
    private void initThisView(){
        // Binds every view field once. The detail loaders assume these references are non-null.
        this.bag = findViewById(R.id.bag);
        this.board = findViewById(R.id.board);
        this.boardNo = findViewById(R.id.boardNo);
        this.diff = findViewById(R.id.diff);
        this.RF  = findViewById(R.id.RF);
        this.etd  = findViewById(R.id.etd);
        this.flight  = findViewById(R.id.flight);
        this.seat  = findViewById(R.id.seat);
        this.type  = findViewById(R.id.type);
        this.time = findViewById(R.id.time);
        this.port = findViewById(R.id.port);
        this.visibleD = findViewById(R.id.visibleD);
        this.visibleA = findViewById(R.id.visibleA);
        this.deletedWarning = findViewById(R.id.deletedWarning);
        this.weight = findViewById(R.id.weight);
        this.position = findViewById(R.id.position);
        this.arrivalFrom = findViewById(R.id.arrivalFrom);
        this.bagFrom = findViewById(R.id.bagFrom);
        this.status = findViewById(R.id.status);
        this.sort=findViewById(R.id.sort);
        this.warning = findViewById(R.id.warning);
        this.isNotTodayWarning = findViewById(R.id.isNotTodayWarning);
        this.warningMinutes = this.findViewById(R.id.warningMinutes);

        // The operation button opens SearchingBaggageOperation with the current r_* values.
        this.jumpToOperation = this.findViewById(R.id.jumpToOperation);
        JumpListener l = new JumpListener();
        this.jumpToOperation.setOnClickListener(l);

        // setCompoundDrawables uses the drawable's own bounds, so they must be set (here to 50 by
        // 50 pixels) or the icon is drawn with zero size.
        Drawable drawable= getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0, 0, 50, 50);//第一0是距左边距离，第二0是距上边距离，50分别是长宽
        this.flio=findViewById(R.id.flio);
        this.flio.setCompoundDrawables(null,null,drawable,null);//只放右边
        ShowPickerListener listener=new ShowPickerListener();
        this.flio.setOnClickListener(listener);
        //在外网模式下隐藏
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mcontext);
        // A missing IS_EXTERNAL preference counts as true, so the direction toggle is hidden
        // unless the preference is explicitly false.
        boolean isExternal = sharedPreferences.getBoolean("IS_EXTERNAL",true);
        // Only the toggle's visibility changes. Its text is still set and still read by
        // jumpToBaggageDetail, so hidden mode keeps whatever direction was loaded last.
        if(isExternal&&flio.getVisibility()!=View.GONE){
            flio.setVisibility(View.GONE);
        }

        // 结点动态展示
        this.nodeListView = (AlreadyListView) findViewById(R.id.nodeListView);
        // AlreadyListView is bound to the shared adapter here, and the adapter's contents are
        // replaced per response.
        this.nodeListView.setAdapter(this.adapter);
    }
    private void initOptionPicker(){
        pvOptions = new OptionsPickerBuilder(this, (OnOptionsSelectListener) (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            String tx = options1Items.get(options1);
            flio.setText(tx);
        })
                .setTitleText("进出港类型")
                .setContentTextSize(22)
                .setDividerColor(getResources().getColor(R.color.gap_1px))//设置分割线
                .setSelectOptions(0,1)//默认选中项
                .setSubmitColor(getResources().getColor(R.color.topic_blue))//确定按钮文字颜色
                .setCancelColor(getResources().getColor(R.color.tips_grey))//取消按钮文字颜色
                .isRestoreItem(false)//切换后，是否记住你上次的选项
                .isCenterLabel(true)
                .setOutSideColor(getResources().getColor(R.color.cover_black))
                .build();
        pvOptions.setPicker(options1Items);//一级选择器
    }
    /**
     * Called once in onCreate. Calling it again would append duplicate labels, and the cycling
     * listener would then see repeated entries.
     */
    private void getOptionData(){
        // 选项1
        options1Items.add("出港");
        options1Items.add("进港");
    }

    /**
     * Packs the r_* values into a one-element list of maps under "detail", in the same layout that
     * onCreate and onActivityResult read. The receiver can then send it back with result code 1.
     */
    private class JumpListener implements View.OnClickListener {
        public void onClick(View view) {
            List<Map<String,String>> data_list = new ArrayList<>();
            Map<String,String> data = new HashMap<>();
            data.put("flight", r_flight);
            data.put("fsdtd", r_fsdtd);
            data.put("flightDate", r_flightDate);
            data.put("baggage", r_baggage);
            data.put("status", r_status);
            data.put("flio",r_flio);
            data_list.add(data);
            Intent in = new Intent(SearchingBaggageDetail.this, SearchingBaggageOperation.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("detail",(Serializable) data_list);
            in.putExtras(bundle);
            // Started for result with request code 1, so its answer arrives in onActivityResult.
            startActivityForResult(in,1);
        }
    }
    //点击时切换到下一个进出港选项，找不到下一个时回到第一个
    class ShowPickerListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // flag becomes true on the entry that matches the current text, and the next entry is
            // shown. For example, "出港" matches at index 0 and index 1 gives "进港".
            boolean flag=false;
            for(int i=0;i<options1Items.size();i++){
                if(flag){
                    flio.setText(options1Items.get(i));
                    return;
                }
                if(options1Items.get(i).equals(flio.getText().toString())){
                    flag=true;
                }
            }
            // Reached when the current text is the last label or matches none. For example, "进港"
            // matches at index 1 and there is no next entry, so the text wraps back to "出港".
            flio.setText(options1Items.get(0));
        }
    }

    /**
     * Opens the BHS detail screen for the current bag, passing the flight date in the yyyy-MM-dd
     * pattern.
     */
    public void jumpToBhs(View view){
        Intent in = new Intent(this, BaggageBhsDetail.class);
        in.putExtra("code",r_baggage);
        // The same yyyy-MM-dd conversion is applied to r_flightDate in every request this page
        // makes.
        in.putExtra("flightDate", StringHelper.getTimeString(r_flightDate,"yyyy-MM-dd"));
        startActivity(in);
    }

    /**
     * Asks for the bag's picture records. The first record's file id is then handed to
     * getUploadFile under a new picIndex generation, and an empty or failed reply clears the grid.
     */
    private void setBaggagePicture(){
        Retrofit retrofit = new MyRetrofitUtils().GetRetrofitBaseFunction();
        Http_BaseFunction service = retrofit.create(Http_BaseFunction.class);
        // The key is bagCode here, while the detail requests use code.
        HashMap<String, String> data = new HashMap<>();
        data.put("bagCode",r_baggage);
        data.put("flightDate",StringHelper.getTimeString(r_flightDate,"yyyy-MM-dd"));
        service.GetBagPicMsg(data)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BagPicMsgModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<BagPicMsgModel> result) {
                        // A null or empty list falls through to the else branch and clears any
                        // pictures left from the previous bag.
                        if(result!=null&&result.size()>0){

                            String guidString = "";
                            // The loop bound is 1, so only result index 0 contributes a file id,
                            // and guidString ends up as that single id without commas.
                            for(int j=0;j<1;j++){
                                Log.i("zxc", result.get(j).getFileInfo().getFileId());
                                if(guidString.equals("")){
                                    guidString = result.get(j).getFileInfo().getFileId();
                                }
                                else{
                                    guidString = guidString + ","+result.get(j).getFileInfo().getFileId();
                                }
                            }
                            // Raising picIndex invalidates worker threads started for earlier
                            // responses. They compare their captured index with this field before
                            // posting a picture.
                            picIndex++;
                            getUploadFile(guidString,picIndex);
                        }
                        else{
                            // The grid is emptied on the main thread directly. Any late worker
                            // from an older generation cannot refill it, because picIndex no
                            // longer matches.
                            selectList.clear();
                            gridImageAdapter.setList(selectList);
                            gridImageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is shown and the grid is emptied, so no pictures
                        // from a previous bag stay on screen.
                        MyThrowableFunction.wordsToast(mcontext, e);
                        selectList.clear();
                        gridImageAdapter.setList(selectList);
                        gridImageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    //展示出港行李信息详情
    private void setBaggageDataDepart(){
        // 重置所有计时器
        if (!mCompositeDisposable.isDisposed()) {
            // Disposes the countdown, not-today and warning timers of any earlier bag before the
            // new request, so old ticks stop updating the shared views.
            mCompositeDisposable.clear();
        }
        // The departure layout shows the departure-only text and the chute, and hides the
        // arrival-only block.
        if(visibleD.getVisibility()!= View.VISIBLE){
            visibleD.setVisibility(View.VISIBLE);
        }
        if(visibleA.getVisibility()!=View.GONE){
            visibleA.setVisibility(View.GONE);
        }
        if(port.getVisibility()!=View.VISIBLE){
            port.setVisibility(View.VISIBLE);
        }
        // The direction label is set before the request returns, so it is correct even if the
        // request fails.
        type.setText("出港");
        Retrofit retrofit = new MyRetrofitUtils().GetRetrofitBaseFunction();
        Http_BaseFunction service = retrofit.create(Http_BaseFunction.class);
        HashMap<String, String> data = new HashMap<>();
        data.put("code", r_baggage);
        // The departure request sends the bag code and date only; the arrival request also sends
        // the flight number.
        data.put("flightDate", StringHelper.getTimeString(r_flightDate,"yyyy-MM-dd"));
        service.GetDepartBagDetailMsg(data)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BagNodeDetailMsgModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BagNodeDetailMsgModel result) {
                        // The estimated time view is always blanked; nothing on this page fills
                        // it.
                        etd.setText("");// 默认无预计使用时间
                        bag.setText(result.getBagCode());
                        // With flight data present, the plan time drives the time, countdown,
                        // not-today banner and warning. Otherwise everything flight-related is
                        // blanked in the else branch.
                        if(result.getFlightMsg().getFlightData() != null){
                            time.setText(StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(),"MM-dd HH:mm"));
                            // An empty plan time blanks the countdown, hides both banners and
                            // disposes the warning timer. disposable1 and disposable3 are left
                            // running.
                            if(result.getFlightMsg().getFlightData().getFlightPlanTime()==null||result.getFlightMsg().getFlightData().getFlightPlanTime().equals("")){
                                diff.setText("");
                                if(warning.getVisibility()!=View.GONE){
                                    warning.setVisibility(View.GONE);
                                }
                                // remove disposes the subscription as it leaves the composite,
                                // which stops the timer. Its isDisposed then becomes true, so a
                                // later load may start a new one.
                                if(disposable2 != null && !disposable2.isDisposed()) {
                                    mCompositeDisposable.remove(disposable2);
                                }
                                if(isNotTodayWarning.getVisibility()!=View.GONE){
                                    isNotTodayWarning.setVisibility(View.GONE);
                                }
                            }
                            else{
                                // The first countdown value comes from the server plan time. Green
                                // means isPositive is true, red means false.
                                diff.setText(result.getFlightMsg().getFlightData().getFlightPlanTime()==null?"":Calculation.calDateDifferent(result.getFlightMsg().getFlightData().getFlightPlanTime(), Calculation.getNowTime()).diff);
                                diff.setTextColor(result.getFlightMsg().getFlightData().getFlightPlanTime()==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(result.getFlightMsg().getFlightData().getFlightPlanTime(), Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
                                //开启每5秒执行的计时器
                                if(disposable3 == null || disposable3.isDisposed()){
                                    // The countdown timer is created only when none is active. On
                                    // each 5-second main-thread tick it redraws diff from r_fsdtd,
                                    // so the text keeps moving without another request.
                                    disposable3 = Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<Long>() {
                                                @Override
                                                public void accept(Long aLong) throws Exception {
                                                    // 从传来的数据获得fsdtd，而不是result.getFlightMsg().getFlightData().getFlightPlanTime()
                                                    if(r_fsdtd != null && !r_fsdtd.equals("")){
                                                        // The null test inside the ternary cannot be true
                                                        // here, because the enclosing if already requires
                                                        // r_fsdtd to be non-null and non-empty.
                                                        diff.setText(r_fsdtd ==null?"":Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                                                        diff.setTextColor(r_fsdtd ==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
                                                    }
                                                }
                                            });
                                    // Added to the composite so that onPause and the next reload
                                    // dispose it.
                                    mCompositeDisposable.add(disposable3);
                                }
                                // 不是本日展示、每5秒查询判断是否变为本日
                                if(!StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(),"yyyyMMdd").equals(Calculation.getNowTimeFormat("yyyyMMdd"))){
                                    // The banner shows when the plan time's yyyyMMdd date differs
                                    // from today's. For example, a plan time on 20240102 while
                                    // today is 20240101 shows it.
                                    if(isNotTodayWarning.getVisibility()!=View.VISIBLE){
                                        isNotTodayWarning.setVisibility(View.VISIBLE);
                                    }
                                    //开启每5秒执行的计时器
                                    if(disposable1 == null || disposable1.isDisposed()){
                                        // Re-checks the date every 5 seconds, using the plan time
                                        // captured from this response, so the banner disappears
                                        // once the device date reaches the flight date.
                                        disposable1 = Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<Long>() {
                                                    @Override
                                                    public void accept(Long aLong) throws Exception {
                                                        // The tick only checks the date when r_fsdtd is
                                                        // non-empty, although the comparison itself uses the
                                                        // captured plan time.
                                                        if(r_fsdtd != null && !r_fsdtd.equals("")){
                                                            if(!StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(),"yyyyMMdd").equals(Calculation.getNowTimeFormat("yyyyMMdd"))){
                                                                if(isNotTodayWarning.getVisibility()!=View.VISIBLE){
                                                                    isNotTodayWarning.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                            else {
                                                                if(isNotTodayWarning.getVisibility()!=View.GONE){
                                                                    isNotTodayWarning.setVisibility(View.GONE);
                                                                }
                                                                // 停止此计时器
                                                                if(disposable1 != null && !disposable1.isDisposed()) {
                                                                    // When the dates match, the timer removes itself
                                                                    // from the composite, which disposes it, so no
                                                                    // further ticks run.
                                                                    mCompositeDisposable.remove(disposable1);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                        // Tracked in the composite so a pause or reload stops it
                                        // even if the date never matches.
                                        mCompositeDisposable.add(disposable1);
                                    }
                                }
                                else{
                                    if(isNotTodayWarning.getVisibility()!=View.GONE){
                                        isNotTodayWarning.setVisibility(View.GONE);
                                    }
                                }
                                //判断是否临近起飞
                                Calculation.DiffModel model =Calculation.calDateDifferentMin(result.getFlightMsg().getFlightData().getFlightPlanTime(),Calculation.getNowTime());
                                // The warning is considered only when isPositive is true and the
                                // difference string is non-empty. Otherwise the else branch at the
                                // end hides it.
                                if(model.isPositive&&!model.diff.equals("")){
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SearchingBaggageDetail.this);
                                    // The threshold is the WARNING_MINUTE preference, 40 when
                                    // unset. It is read again on every tick, so a changed setting
                                    // applies without reloading.
                                    int warningNum = sharedPreferences.getInt("WARNING_MINUTE",40);
                                    // The difference string is parsed as an integer. For example,
                                    // a diff of "30" with the default 40 shows the warning with
                                    // 30; a diff of "55" hides it.
                                    if(Integer.valueOf(model.diff)<=warningNum){
                                        if(warning.getVisibility()!=View.VISIBLE){
                                            warning.setVisibility(View.VISIBLE);
                                        }
                                        warningMinutes.setText(model.diff);
                                        //开启每5秒执行的计时器
                                        if(disposable2 == null || disposable2.isDisposed()){
                                            // Keeps the warning figure current from r_fsdtd every
                                            // 5 seconds. Once the difference exceeds the threshold
                                            // or isPositive turns false, the timer hides the
                                            // warning and disposes itself.
                                            disposable2 = Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                                    .subscribe(new Consumer<Long>() {
                                                        @Override
                                                        public void accept(Long aLong) throws Exception {
                                                            // 从传来的数据获得fsdtd，而不是result.getFlightMsg().getFlightData().getFlightPlanTime()
                                                            if(r_fsdtd != null && !r_fsdtd.equals("")){
                                                                // This local model shadows the outer one, so each
                                                                // tick uses a fresh value based on r_fsdtd.
                                                                Calculation.DiffModel model =Calculation.calDateDifferentMin(r_fsdtd,Calculation.getNowTime());
                                                                if(model.isPositive&&!model.diff.equals("")){
                                                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SearchingBaggageDetail.this);
                                                                    int warningNum = sharedPreferences.getInt("WARNING_MINUTE",40);
                                                                    if(Integer.valueOf(model.diff)<=warningNum){
                                                                        if(warning.getVisibility()!=View.VISIBLE){
                                                                            warning.setVisibility(View.VISIBLE);
                                                                        }
                                                                        warningMinutes.setText(model.diff);
                                                                    }
                                                                    else{
                                                                        // Crossing back above the threshold both hides the
                                                                        // warning and removes this timer from the composite.
                                                                        if(warning.getVisibility()!=View.GONE){
                                                                            warning.setVisibility(View.GONE);
                                                                        }
                                                                        if(disposable2 != null && !disposable2.isDisposed()) {
                                                                            mCompositeDisposable.remove(disposable2);
                                                                        }
                                                                    }
                                                                }
                                                                else{
                                                                    if(warning.getVisibility()!=View.GONE){
                                                                        warning.setVisibility(View.GONE);
                                                                    }
                                                                    if(disposable2 != null && !disposable2.isDisposed()) {
                                                                        mCompositeDisposable.remove(disposable2);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                            mCompositeDisposable.add(disposable2);
                                        }
                                    }
                                    else{
                                        // Outside the threshold on first load, the warning is
                                        // hidden and any warning timer from before is disposed.
                                        if(warning.getVisibility()!=View.GONE){
                                            warning.setVisibility(View.GONE);
                                        }
                                        if(disposable2 != null && !disposable2.isDisposed()) {
                                            mCompositeDisposable.remove(disposable2);
                                        }
                                    }
                                }
                                else{
                                    // A zero, empty or non-positive difference also hides the
                                    // warning and stops its timer.
                                    if(warning.getVisibility()!=View.GONE){
                                        warning.setVisibility(View.GONE);
                                    }
                                    if(disposable2 != null && !disposable2.isDisposed()) {
                                        mCompositeDisposable.remove(disposable2);
                                    }
                                }
                            }
                            // These lines run only inside the non-null flight data branch.
                            flight.setText(result.getFlightMsg().getFlightData().getFlight());
                            // Departure shows only the last entry of the stand array, chosen by
                            // getStringArrLast.
                            seat.setText(StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand()));
                            // Joins the chute array with commas. For example, ["A1","A2"] becomes
                            // "A1,A2", and an empty array gives "".
                            String chute="";
                            for(int i=0;i<result.getFlightMsg().getFlightData().getChute().length;i++){
                                if(i==0){
                                    chute=result.getFlightMsg().getFlightData().getChute()[i];
                                }
                                else{
                                    chute=chute+","+result.getFlightMsg().getFlightData().getChute()[i];
                                }
                            }
                            port.setText(chute);
                        }
                        else{
                            // Without flight data, every flight-related field is blanked, both
                            // banners are hidden and the warning timer is disposed.
                            time.setText("");
                            diff.setText("");
                            flight.setText("");
                            seat.setText("");
                            port.setText("");
                            if(warning.getVisibility()!=View.GONE){
                                warning.setVisibility(View.GONE);
                            }
                            if(isNotTodayWarning.getVisibility()!=View.GONE){
                                isNotTodayWarning.setVisibility(View.GONE);
                            }
                            // The countdown and not-today timers are not touched here, and they
                            // start only in the flight-data branch.
                            if(disposable2 != null && !disposable2.isDisposed()) {
                                mCompositeDisposable.remove(disposable2);
                            }
                        }
                        // status1 holds the time of the latest event seen so far, status2 its
                        // location. Only status2 is shown, at the end of onNext.
                        String status1;// 状态时间
                        String status2;// 状态地点
                        if (result.getOtherMsg()!=null){
                            // Only the exact operation string "DELETED" shows the deleted banner;
                            // null or any other value hides it.
                            if(result.getOtherMsg().getOperation()!=null&&result.getOtherMsg().getOperation().equals("DELETED")){
                                if(deletedWarning.getVisibility()!=View.VISIBLE){
                                    deletedWarning.setVisibility(View.VISIBLE);
                                }
                            }
                            else{
                                if(deletedWarning.getVisibility()!=View.GONE){
                                    deletedWarning.setVisibility(View.GONE);
                                }
                            }
                            // A null weight is shown as empty text, not as zero.
                            weight.setText(result.getOtherMsg().getWeight()==null?"":Double.toString(result.getOtherMsg().getWeight()));
                            board.setText(result.getOtherMsg().getBoard()==null?"":result.getOtherMsg().getBoard());
                            boardNo.setText(result.getOtherMsg().getBoardNo()==null?"":result.getOtherMsg().getBoardNo());
                            // Both start empty, so the first message that has a time is taken
                            // without comparison.
                            status1 = "";
                            status2 = "";
                            // Each later block applies the same rule. If status1 is empty, its
                            // time and location are taken. Otherwise they are taken only when
                            // compTimeStr1bigger2NotEqual reports its time as strictly greater
                            // than status1.
                            if(result.getOtherMsg().getImportantPassengerMsg()!=null&&result.getOtherMsg().getImportantPassengerMsg().getT()!=null){
                                status1 = StringHelper.getTimeString(result.getOtherMsg().getImportantPassengerMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                status2 = result.getOtherMsg().getImportantPassengerMsg().getLoc();
                            }
                            // Equal times keep the earlier block's location, because the
                            // comparison is strict. For example, an oversize event at the same
                            // second as a passenger event leaves the passenger location.
                            if(result.getOtherMsg().getOverSizeMsg()!=null&&result.getOtherMsg().getOverSizeMsg().getT()!=null){
                                if(!status1.equals("")){
                                    // status1 has already been reformatted to yyyy-MM-dd HH:mm:ss,
                                    // while the candidate is the raw server time string.
                                    // compTimeStr1bigger2NotEqual receives both forms.
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getOverSizeMsg().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getOverSizeMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = result.getOtherMsg().getOverSizeMsg().getLoc();
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getOverSizeMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = result.getOtherMsg().getOverSizeMsg().getLoc();
                                }
                            }
                            if(result.getOtherMsg().getVipMsg()!=null&&result.getOtherMsg().getVipMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getVipMsg().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getVipMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = result.getOtherMsg().getVipMsg().getLoc();
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getVipMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = result.getOtherMsg().getVipMsg().getLoc();
                                }
                            }
                            if(result.getOtherMsg().getSpecificReceive()!=null&&result.getOtherMsg().getSpecificReceive().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getSpecificReceive().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getSpecificReceive().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = result.getOtherMsg().getSpecificReceive().getLoc();
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getSpecificReceive().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = result.getOtherMsg().getSpecificReceive().getLoc();
                                }
                            }
                            if(result.getOtherMsg().getSpecificPlaceViewModel()!=null&&result.getOtherMsg().getSpecificPlaceViewModel().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getSpecificPlaceViewModel().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getSpecificPlaceViewModel().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = result.getOtherMsg().getSpecificPlaceViewModel().getPlaceChute();
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getSpecificPlaceViewModel().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = result.getOtherMsg().getSpecificPlaceViewModel().getPlaceChute();
                                }
                            }
                            if(result.getOtherMsg().getUrgentMsg()!=null&&result.getOtherMsg().getUrgentMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getUrgentMsg().getT(), status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = result.getOtherMsg().getUrgentMsg().getPlaceChute();
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = result.getOtherMsg().getUrgentMsg().getPlaceChute();
                                }
                            }

                            if(result.getOtherMsg().getBagPickMsg()!=null&&result.getOtherMsg().getBagPickMsg().getT()!=null){
                                if(!status1.equals("")){
                                    // For a pick event, the block first compares its own start
                                    // time with its found time. The later of the two decides the
                                    // label: "正在挑出" (being picked out) for the start time, "已被挑出"
                                    // (picked out) for the found time.
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getBagPickMsg().getT(),result.getOtherMsg().getBagPickMsg().getFoundTime())){
                                        if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getBagPickMsg().getT(),status1)){
                                            status1 = StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                            // The start-time label replaces the status only when
                                            // the start time is also later than the current
                                            // status1.
                                            status2 = "正在挑出";
                                        }
                                    }
                                    else{
                                        if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getBagPickMsg().getFoundTime(),status1)){
                                            status1 = StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getFoundTime(), "yyyy-MM-dd HH:mm:ss");
                                            status2 = "已被挑出";
                                        }
                                    }
                                }
                                else{
                                    // When no earlier event exists, the start time is used, but
                                    // with the "已被挑出" label and without comparing it to the found
                                    // time.
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = "已被挑出";
                                }
                            }
                            if(result.getOtherMsg().getDamagedMsg()!=null&&result.getOtherMsg().getDamagedMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getDamagedMsg().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = result.getOtherMsg().getDamagedMsg().getLoc();
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = result.getOtherMsg().getDamagedMsg().getLoc();
                                }
                            }

                            // A lost-tag event uses a fixed label ("脱牌匹配") instead of a location.
                            if(result.getOtherMsg().getLossTagMsg()!=null&&result.getOtherMsg().getLossTagMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getLossTagMsg().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 ="脱牌匹配";
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = "脱牌匹配";
                                }
                            }
                            // An express event also uses a fixed label ("速运中").
                            if(result.getOtherMsg().getExpressMsg()!=null&&result.getOtherMsg().getExpressMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getExpressMsg().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = "速运中";
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = "速运中";
                                }
                            }
                            // Collects the mark types, if any, as a bracketed prefix for the
                            // property text.
                            String sortMess="";
                            if(result.getOtherMsg().getMarkMsg()!=null&&result.getOtherMsg().getMarkMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getMarkMsg().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getMarkMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = result.getOtherMsg().getMarkMsg().getLoc();
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getMarkMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = result.getOtherMsg().getMarkMsg().getLoc();
                                }
                                if(result.getOtherMsg().getMarkMsg().getMarkType()!=null&&result.getOtherMsg().getMarkMsg().getMarkType().size()>0){
                                    // For example, mark types ["X","Y"] give a prefix of "[" plus
                                    // the comma-joined list plus "]", placed before the bag
                                    // properties.
                                    sortMess = "["+StringHelper.getListWithComma(result.getOtherMsg().getMarkMsg().getMarkType())+"]";
                                }
                            }
                            // The sort view is written only when other data exists. Without it,
                            // the previous bag's properties stay on screen.
                            sort.setText(sortMess+StringHelper.getListWithComma(result.getOtherMsg().getBagProps()));//属性
                        }
                        else{
                            status1 = "";// 状态时间
                            status2 = "";//状态地点
                        }

                        // The node list is emptied before the check for a null list, so a bag
                        // without nodes shows an empty history.
                        adapter.clearData();
                        if (result.getNodeMsg().getNodeDataList() != null) {
                            // isFirst makes sure only the first parsed node sets the status text.
                            // Because the loop runs backwards, that is the last parseable entry in
                            // the server list.
                            Boolean isFirst = false;
                            // Walks from the end of the server list to index 0, so adapter rows
                            // appear in reverse server order.
                            for (int j = result.getNodeMsg().getNodeDataList().size() - 1; j >= 0; j--) {
                                // Each raw entry is cast to JsonObject and parsed. Entries that
                                // BagNodeAnalysis returns as null are skipped entirely.
                                NodeListItem nodeListItem_temp = BagNodeAnalysis.nodeAnalysis((JsonObject) result.getNodeMsg().getNodeDataList().get(j));
                                if (nodeListItem_temp != null) {
                                    // The status view is set once per response. A bag with no
                                    // parseable nodes keeps the previous bag's status text.
                                    if(!isFirst){
                                        status.setText(nodeListItem_temp.getNodeStatus());
                                        isFirst = true;
                                    }
                                    adapter.addData(nodeListItem_temp);

                                    // Only nodes that have both a date and a time take part in the
                                    // latest-location contest.
                                    if (nodeListItem_temp.getNodeTime()!=null&&nodeListItem_temp.getNodeDate()!=null&&!nodeListItem_temp.getNodeTime().equals("")&&!nodeListItem_temp.getNodeDate().equals("")) {
                                        if(!status1.equals("")){
                                            // The node time is built as date, space, time. It
                                            // takes over status1 under the same strictly-later
                                            // rule as the message blocks.
                                            if(Calculation.compTimeStr1bigger2NotEqual(nodeListItem_temp.getNodeDate() +" "+nodeListItem_temp.getNodeTime(),status1)){
                                                status1 = nodeListItem_temp.getNodeDate() +" "+nodeListItem_temp.getNodeTime();
                                                // The stand placeholder location ("航班机位处") is
                                                // replaced by the last stand of the flight, and only
                                                // when stand data exists. Otherwise status2 keeps
                                                // its earlier value.
                                                if(nodeListItem_temp.getNodeLoc().equals("航班机位处")){
                                                    if(result.getFlightMsg().getFlightData()!=null&&result.getFlightMsg().getFlightData().getStand()!=null){
                                                        status2 = StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand());
                                                    }
                                                }
                                                else{
                                                    status2 = nodeListItem_temp.getNodeLoc();
                                                }
                                            }
                                        }
                                        else{
                                            status1 = nodeListItem_temp.getNodeDate() +" "+nodeListItem_temp.getNodeTime();
                                            if(nodeListItem_temp.getNodeLoc().equals("航班机位处")){
                                                if(result.getFlightMsg().getFlightData()!=null&&result.getFlightMsg().getFlightData().getStand()!=null){
                                                    status2 = StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand());
                                                }
                                            }
                                            else{
                                                status2 = nodeListItem_temp.getNodeLoc();
                                            }
                                        }
                                    }//时间判定赋值汇出港位置
                                }
                            }
                        }
                        // One notify after all rows are added redraws the list once.
                        adapter.notifyDataSetChanged();//更新数据

                        // Shows the location of the latest event found among the messages and
                        // nodes; it is empty when none had a time.
                        position.setText(status2);//当前状态位置
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the views keep the previous bag's content.
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    //展示进港行李信息详情
    private void setBaggageDataArrive(){
        // Disposes all timers first, so a departure warning timer cannot keep running after the
        // page switches to arrival.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
        if(visibleA.getVisibility()!=View.VISIBLE){
            visibleA.setVisibility(View.VISIBLE);
        }
        if(visibleD.getVisibility()!=View.GONE){
            visibleD.setVisibility(View.GONE);
        }
        // The arrival layout shows arrivalFrom and bagFrom through visibleA, and hides the
        // departure-only text and the chute.
        if(port.getVisibility()!=View.GONE){
            port.setVisibility(View.GONE);
        }
        type.setText("进港");
        Retrofit retrofit = new MyRetrofitUtils().GetRetrofitBaseFunction();
        Http_BaseFunction service = retrofit.create(Http_BaseFunction.class);
        HashMap<String, String> data = new HashMap<>();

        data.put("code", r_baggage);
        data.put("flightDate", StringHelper.getTimeString(r_flightDate,"yyyy-MM-dd"));
        // Arrival queries include the flight number in addition to code and date.
        data.put("flight", r_flight);

        service.GetArrivalBagDetailMsg(data)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BagNodeDetailMsgModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BagNodeDetailMsgModel result) {
                        etd.setText("");// 默认无预计使用时间
                        bag.setText(result.getBagCode());
                        // The countdown and not-today logic match the departure version. When the
                        // plan time is empty, nothing here changes, so stale banners can stay
                        // visible.
                        if(result.getFlightMsg().getFlightData() != null){
                            time.setText(StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(),"MM-dd HH:mm"));
                            // Unlike departure, the empty-plan-time case is skipped entirely.
                            if(result.getFlightMsg().getFlightData().getFlightPlanTime()!=null&&!result.getFlightMsg().getFlightData().getFlightPlanTime().equals("")){
                                diff.setText(result.getFlightMsg().getFlightData().getFlightPlanTime()==null?"":Calculation.calDateDifferent(result.getFlightMsg().getFlightData().getFlightPlanTime(), Calculation.getNowTime()).diff);
                                diff.setTextColor(result.getFlightMsg().getFlightData().getFlightPlanTime()==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(result.getFlightMsg().getFlightData().getFlightPlanTime(), Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
                                //开启每5秒执行的计时器
                                if(disposable3 == null || disposable3.isDisposed()){
                                    disposable3 = Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                            .subscribe(new Consumer<Long>() {
                                                @Override
                                                public void accept(Long aLong) throws Exception {
                                                    // 从传来的数据获得fsdtd，而不是result.getFlightMsg().getFlightData().getFlightPlanTime()
                                                    if(r_fsdtd != null && !r_fsdtd.equals("")){
                                                        diff.setText(r_fsdtd ==null?"":Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                                                        diff.setTextColor(r_fsdtd ==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
                                                    }
                                                }
                                            });
                                    mCompositeDisposable.add(disposable3);
                                }
                                // 不是本日展示、每5秒查询判断是否变为本日
                                if(!StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(),"yyyyMMdd").equals(Calculation.getNowTimeFormat("yyyyMMdd"))){
                                    if(isNotTodayWarning.getVisibility()!=View.VISIBLE){
                                        isNotTodayWarning.setVisibility(View.VISIBLE);
                                    }
                                    //开启每5秒执行的计时器
                                    if(disposable1 == null || disposable1.isDisposed()){
                                        disposable1 = Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                                .subscribe(new Consumer<Long>() {
                                                    @Override
                                                    public void accept(Long aLong) throws Exception {
                                                        if(r_fsdtd != null && !r_fsdtd.equals("")){
                                                            if(!StringHelper.getTimeString(result.getFlightMsg().getFlightData().getFlightPlanTime(),"yyyyMMdd").equals(Calculation.getNowTimeFormat("yyyyMMdd"))){
                                                                if(isNotTodayWarning.getVisibility()!=View.VISIBLE){
                                                                    isNotTodayWarning.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                            else {
                                                                if(isNotTodayWarning.getVisibility()!=View.GONE){
                                                                    isNotTodayWarning.setVisibility(View.GONE);
                                                                }
                                                                // 停止此计时器
                                                                if(disposable1 != null && !disposable1.isDisposed()) {
                                                                    mCompositeDisposable.remove(disposable1);
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                        mCompositeDisposable.add(disposable1);
                                    }
                                }
                                else{
                                    if(isNotTodayWarning.getVisibility()!=View.GONE){
                                        isNotTodayWarning.setVisibility(View.GONE);
                                    }
                                }
                                // Arrivals never show the near-departure warning. It is hidden and
                                // its timer stopped on every load that has a plan time.
                                if(warning.getVisibility()!=View.GONE){
                                    warning.setVisibility(View.GONE);
                                }
                                if(disposable2 != null && !disposable2.isDisposed()) {
                                    mCompositeDisposable.remove(disposable2);
                                }
                            }
                        }
                        // Flight fields are filled in a separate null check after the timer logic.
                        if(result.getFlightMsg().getFlightData()!=null){
                            flight.setText(result.getFlightMsg().getFlightData().getFlight());
                            arrivalFrom.setText(result.getFlightMsg().getFlightData().getArrivalFrom());
                            // Arrival lists every stand, comma-joined. Departure shows only the
                            // last one.
                            String stand="";
                            for(int i=0;i<result.getFlightMsg().getFlightData().getStand().length;i++){
                                if(i==0){
                                    stand=result.getFlightMsg().getFlightData().getStand()[i];
                                }
                                else{
                                    stand=stand+","+result.getFlightMsg().getFlightData().getStand()[i];
                                }
                            }
                            seat.setText(stand);
                            String chute="";
                            for(int i=0;i<result.getFlightMsg().getFlightData().getChute().length;i++){
                                if(i==0){
                                    chute=result.getFlightMsg().getFlightData().getChute()[i];
                                }
                                else{
                                    chute=chute+","+result.getFlightMsg().getFlightData().getChute()[i];
                                }
                            }
                            port.setText(chute);
                        }
                        else{
                            // Without flight data, the arrival fields are blanked, but the banners
                            // and timers are left as they are.
                            time.setText("");
                            diff.setText("");
                            flight.setText("");
                            arrivalFrom.setText("");
                            seat.setText("");
                            port.setText("");
                        }
                        String status1;// 状态时间
                        String status2;// 状态地点
                        if (result.getOtherMsg()!=null){
                            if(result.getOtherMsg().getOperation()!=null&&result.getOtherMsg().getOperation().equals("DELETED")){
                                if(deletedWarning.getVisibility()!=View.VISIBLE){
                                    deletedWarning.setVisibility(View.VISIBLE);
                                }
                            }
                            else{
                                if(deletedWarning.getVisibility()!=View.GONE){
                                    deletedWarning.setVisibility(View.GONE);
                                }
                            }
                            weight.setText(result.getOtherMsg().getWeight()==null?"":Double.toString(result.getOtherMsg().getWeight()));
                            board.setText(result.getOtherMsg().getBoard()==null?"":result.getOtherMsg().getBoard());
                            boardNo.setText(result.getOtherMsg().getBoardNo()==null?"":result.getOtherMsg().getBoardNo());
                            // bagFrom is filled only for arrivals.
                            bagFrom.setText(result.getOtherMsg().getBagFrom()==null?"":result.getOtherMsg().getBagFrom());
                            status1 = "";
                            status2 = "";
                            // Arrival considers fewer message kinds than departure: passenger,
                            // oversize, VIP and mark events are not checked, and the first
                            // candidate here is the specific-receive event.
                            if(result.getOtherMsg().getSpecificReceive()!=null&&result.getOtherMsg().getSpecificReceive().getT()!=null){
                                status1 = StringHelper.getTimeString(result.getOtherMsg().getSpecificReceive().getT(), "yyyy-MM-dd HH:mm:ss");
                                status2 = result.getOtherMsg().getSpecificReceive().getLoc();
                            }
                            if(result.getOtherMsg().getSpecificPlaceViewModel()!=null&&result.getOtherMsg().getSpecificPlaceViewModel().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getSpecificPlaceViewModel().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getSpecificPlaceViewModel().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = result.getOtherMsg().getSpecificPlaceViewModel().getPlaceChute();
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getSpecificPlaceViewModel().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = result.getOtherMsg().getSpecificPlaceViewModel().getPlaceChute();
                                }
                            }
                            if(result.getOtherMsg().getUrgentMsg()!=null&&result.getOtherMsg().getUrgentMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getUrgentMsg().getT(), status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = result.getOtherMsg().getUrgentMsg().getPlaceChute();
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getUrgentMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = result.getOtherMsg().getUrgentMsg().getPlaceChute();
                                }
                            }

                            // Arrival pick events always use the "已被挑出" label with the start time.
                            // The found-time comparison that departure does is absent.
                            if(result.getOtherMsg().getBagPickMsg()!=null&&result.getOtherMsg().getBagPickMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getBagPickMsg().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = "已被挑出";
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getBagPickMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = "已被挑出";
                                }
                            }
                            if(result.getOtherMsg().getDamagedMsg()!=null&&result.getOtherMsg().getDamagedMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getDamagedMsg().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = result.getOtherMsg().getDamagedMsg().getLoc();
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getDamagedMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = result.getOtherMsg().getDamagedMsg().getLoc();
                                }
                            }

                            if(result.getOtherMsg().getLossTagMsg()!=null&&result.getOtherMsg().getLossTagMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getLossTagMsg().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 ="脱牌匹配";
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getLossTagMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = "脱牌匹配";
                                }
                            }
                            if(result.getOtherMsg().getExpressMsg()!=null&&result.getOtherMsg().getExpressMsg().getT()!=null){
                                if(!status1.equals("")){
                                    if(Calculation.compTimeStr1bigger2NotEqual(result.getOtherMsg().getExpressMsg().getT(),status1)){
                                        status1 = StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                        status2 = "速运中";
                                    }
                                }
                                else{
                                    status1 = StringHelper.getTimeString(result.getOtherMsg().getExpressMsg().getT(), "yyyy-MM-dd HH:mm:ss");
                                    status2 = "速运中";
                                }
                            }
                            // The property text has no mark-type prefix on arrival.
                            sort.setText(StringHelper.getListWithComma(result.getOtherMsg().getBagProps()));//属性
                        }
                        else{
                            status1 = "";// 状态时间
                            status2 = "";//状态地点
                        }
                        // The node handling is the same as in departure, with the reversed order,
                        // the first-status rule and the strictly-later location rule.
                        adapter.clearData();
                        if (result.getNodeMsg().getNodeDataList() != null) {
                            Boolean isFirst = false;
                            for (int j = result.getNodeMsg().getNodeDataList().size() - 1; j >= 0; j--) {
                                NodeListItem nodeListItem_temp = BagNodeAnalysis.nodeAnalysis((JsonObject) result.getNodeMsg().getNodeDataList().get(j));
                                if (nodeListItem_temp != null) {
                                    if(!isFirst){
                                        status.setText(nodeListItem_temp.getNodeStatus());
                                        isFirst = true;
                                    }
                                    adapter.addData(nodeListItem_temp);

                                    if (nodeListItem_temp.getNodeTime()!=null&&nodeListItem_temp.getNodeDate()!=null&&!nodeListItem_temp.getNodeTime().equals("")&&!nodeListItem_temp.getNodeDate().equals("")) {
                                        if(!status1.equals("")){
                                            if(Calculation.compTimeStr1bigger2NotEqual(nodeListItem_temp.getNodeDate() +" "+nodeListItem_temp.getNodeTime(),status1)){
                                                status1 = nodeListItem_temp.getNodeDate() +" "+nodeListItem_temp.getNodeTime();
                                                // Here a null node location is checked before the
                                                // comparison, and is then stored as a null status2.
                                                if(nodeListItem_temp.getNodeLoc()!=null&&nodeListItem_temp.getNodeLoc().equals("航班机位处")){
                                                    if(result.getFlightMsg().getFlightData()!=null&&result.getFlightMsg().getFlightData().getStand()!=null){
                                                        status2 = StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand());
                                                    }
                                                }
                                                else{
                                                    status2 = nodeListItem_temp.getNodeLoc();
                                                }
                                            }
                                        }
                                        else{
                                            status1 = nodeListItem_temp.getNodeDate() +" "+nodeListItem_temp.getNodeTime();
                                            if(nodeListItem_temp.getNodeLoc()!=null&&nodeListItem_temp.getNodeLoc().equals("航班机位处")){
                                                if(result.getFlightMsg().getFlightData()!=null&&result.getFlightMsg().getFlightData().getStand()!=null){
                                                    status2 = StringHelper.getStringArrLast(result.getFlightMsg().getFlightData().getStand());
                                                }
                                            }
                                            else{
                                                status2 = nodeListItem_temp.getNodeLoc();
                                            }
                                        }
                                    }//时间判定赋值汇出港位置
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();//更新数据

                        position.setText(status2);//当前状态位置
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
     * Looks up the bag closest to a scanned code, in the direction the toggle currently shows. On
     * success it replaces the r_* fields and reloads the detail and the pictures.
     */
    public void jumpToBaggageDetail(String code){
        Retrofit retrofit = new MyRetrofitUtils().GetRetrofitBaseFunction();
        Http_BaseFunction service = retrofit.create(Http_BaseFunction.class);
        // flio is sent as "D" for the departure label and "A" for the arrival label. Any other
        // toggle text leaves it out of the request.
        HashMap<String, String> data = new HashMap<>();
        data.put("code", code);
        switch (flio.getText().toString()){
            case "出港":
                data.put("flio", "D");
                break;
            case "进港":
                data.put("flio", "A");
                break;
            default:
                break;
        }
        service.GetClosestBagBaseMsg(data)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BagBaseQueryModel>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<BagBaseQueryModel> result) {
                        // The raw HTTP code is checked because the call returns a Response
                        // wrapper. A 204 or other status still arrives in onNext, not in onError.
                        int code1 = result.code();
                        if (code1 == 200){
                            BagBaseQueryModel bagBaseQueryModel = result.body();
                            // A match without a flight date is rejected before any field is
                            // overwritten, so the page keeps showing the previous bag.
                            if(bagBaseQueryModel.getFlightDate() == null){
                                Toast.makeText(SearchingBaggageDetail.this, "查询失败，该行李无航班时间！",Toast.LENGTH_LONG).show();
                                return;
                            }
                            // All four identifiers are replaced together, so the next detail and
                            // picture requests describe the new bag.
                            r_baggage = bagBaseQueryModel.getBagCode();
                            r_fsdtd = bagBaseQueryModel.getFsdtd();
                            r_flightDate = bagBaseQueryModel.getFlightDate();
                            r_flight = bagBaseQueryModel.getFlight();
                            // The returned direction decides which loader runs. A null or unknown
                            // value only shows a toast, and the views still show the old bag.
                            if(bagBaseQueryModel.getFlio()!=null){
                                if(bagBaseQueryModel.getFlio().equals("D")){
                                    flio.setText("出港");
                                    setBaggageDataDepart();
                                }
                                else if(bagBaseQueryModel.getFlio().equals("A")){
                                    flio.setText("进港");
                                    setBaggageDataArrive();
                                }
                                else{
                                    Toast.makeText(SearchingBaggageDetail.this, "行李进出港类型有误！",Toast.LENGTH_LONG).show();
                                }
                            }
                            else{
                                Toast.makeText(SearchingBaggageDetail.this, "行李进出港类型缺失！",Toast.LENGTH_LONG).show();
                            }
                            // r_flio follows the toggle text. If the direction was missing or
                            // unknown, it keeps the previous direction while r_baggage already
                            // names the new bag.
                            r_flio = flio.getText().toString();
                            // Pictures reload in every 200 case that passes the flight-date check,
                            // whatever the direction result.
                            setBaggagePicture();
                        }
                        else if(code1 == 204) {
                            // A 204 reply means the server found no matching bag; only a message
                            // is shown.
                            Toast.makeText(SearchingBaggageDetail.this, "无匹配行李信息", Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(mcontext,"HTTP状态码有误("+ code1 +")", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // After a failure, the error is shown and then onComplete is called by
                        // hand, so the scan lock and the overlay are released in this case too.
                        MyThrowableFunction.wordsToast(mcontext, e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        // Releases the lock set in scanAnalysis and hides the overlay. This is the
                        // only place a TP or XL scan is finished.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                });
    }

    /* 添加照片*/

    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Holds the grid of pictures for the current bag. The pictures shown are the downloaded files
     * kept in selectList.
     */
    private RecyclerView recycler_picture;

    /**
     * Generation counter for picture loads. Each picture response takes a new value, and workers
     * deliver only while the field still equals the value they captured.
     */
    private int picIndex = 0;

    /**
     * Message codes for mHandler: START clears the picture list and REFRESH adds one picture and
     * redraws.
     */
    private final int MSG_PICTURE_REFRESH_START = 5;
    private final int MSG_PICTURE_REFRESH = 6;
    /**
     * Created during field initialisation on the main thread, so its messages are handled there.
     * That lets worker threads change selectList and the adapter safely through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Handled before any REFRESH message from the same load, because getUploadFile
                // sends it from the main thread before starting any worker.
                case MSG_PICTURE_REFRESH_START:
                    selectList.clear();
                    break;
                // Each downloaded picture is appended, then the whole list is handed to the
                // adapter again and redrawn.
                case MSG_PICTURE_REFRESH:
                    LocalMedia photo1 = (LocalMedia) msg.obj;
                    selectList.add(photo1);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Splits a comma-separated id list and starts one worker thread per id. Each worker downloads
     * its file and posts it as a LocalMedia, unless a newer load has started in the meantime.
     */
    private void getUploadFile(String guidList, int concurrencyPicIndex){

        // An empty string still yields one element, so one worker runs with an empty id.
        String[] guidArray = guidList.split(",");
        List<String> guids = new ArrayList<String>();
        for(int j=0;j<guidArray.length;j++){
            guids.add(guidArray[j]);
        }
        int k;
        // The loop stops starting workers as soon as picIndex changes, which means a newer
        // response has arrived.
        for(k = 0;k<guids.size();k++){
            if(k==0){
                // Sent once, at k == 0, to clear the list for this generation.
                Message m = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(m);
            }
            // Checked before each worker starts. On the main thread the field cannot change
            // mid-loop, so in practice this only stops later calls of the loop.
            if(picIndex!=concurrencyPicIndex){
                break;
            }
            // The loop index is copied into an effectively final local so the worker can read it.
            int finalK = k;
            // Each download runs on its own plain thread, because getImgPath blocks until Glide
            // has the file.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String originPath;
                    // The picture base address depends on NetEnvironmentHandler.mode. For
                    // "internal" it is resolved through HttpDns; any other mode uses the fixed
                    // external address.
                    if (NetEnvironmentHandler.mode.equals("internal")) {
                        //内网环境
                        originPath = new String(HttpDns.getPictureDns("http://files.example:5000/api/basefunction/")+"api/CommonFile/GetUploadFile?guid=" + guids.get(finalK));
                    }
                    else{
                        //外网环境
                        originPath = new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid=" + guids.get(finalK));
                    }
                    // getImgPath returns null if the download fails, and the LocalMedia is then
                    // built with a null path.
                    String path = getImgPath(originPath);
                    LocalMedia photo = new LocalMedia();
                    photo.setRealPath(path);
                    photo.setPath(path);
                    photo.setChooseModel(PictureConfig.TYPE_IMAGE);
                    // The file name is the id's position in the list, for example "0" for the
                    // first id.
                    photo.setFileName(String.valueOf(finalK));
                    photo.setMimeType("image/jpeg");
                    // Checked again after the slow download, so a picture from an older bag is
                    // never added to the new bag's list.
                    if(picIndex == concurrencyPicIndex){
                        Message m = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        m.obj = photo;
                        mHandler.sendMessage(m);
                    }
                }
            }).start();
        }
    }


    /**
     * Blocks the calling thread until Glide has downloaded the URL to its cache at original size,
     * then returns that file's absolute path. It must not run on the main thread.
     */
    private String getImgPath(String url) {
        FutureTarget<File> fTarget = Glide.with(mcontext)
                .load(url)
                .error(R.drawable.ic_baseline_error_pic)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        File dFile = null;
        try {
            // get() waits for the download. An execution failure or an interruption is printed and
            // then leads to null.
            dFile = fTarget.get();
            String path = dFile.getAbsolutePath();
            return path;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The null return reaches the caller, which still posts a picture entry with that null
        // path.
        return null;
    }

    /**
     * Sets up a four-column grid with 8 dp spacing. Tapping the add cell opens the gallery, and
     * tapping a picture previews it.
     */
    private void initPicturePickView(){
        this.recycler_picture = (RecyclerView) findViewById(R.id.recycler_picture_select);
        // Four columns in vertical orientation; the last argument false keeps the layout from
        // being reversed.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        // The add callback opens PictureSelector for images with the CHOOSE_REQUEST code. The
        // final true is passed through to TwoWayGridImageAdapter.
        gridImageAdapter = new TwoWayGridImageAdapter(this,(TwoWayGridImageAdapter.onAddPicClickListener) () -> {
            //点击RecyclerView+号的方法，打开相册
            PictureSelector.create(SearchingBaggageDetail.this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        },true);
        // The grid accepts at most nine pictures.
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        // The preview chosen depends on the tapped item's MIME type. Pictures loaded here are
        // marked image/jpeg, so they take the image preview branch.
        gridImageAdapter.setOnItemClickListener((OnItemClickListener) (v, position) -> {
            // This local list shadows the field and is taken from the adapter, so the preview
            // matches what the grid currently shows.
            List<LocalMedia> selectList = gridImageAdapter.getData();
            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);
                String pictureType = media.getMimeType();
                int mediaType = PictureMimeType.getMimeType(pictureType);
                // Video and audio items are opened with the external players. The path chosen
                // depends on whether an Android Q copy path or a content path exists.
                switch (mediaType) {
                    case PictureConfig.TYPE_VIDEO:
                        PictureSelector.create(SearchingBaggageDetail.this).themeStyle(R.style.picture_default_style)
                                .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                        break;
                    case PictureConfig.TYPE_AUDIO:
                        PictureSelector.create(SearchingBaggageDetail.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                        break;
                    // Images open a swipeable preview at the tapped position, with slide-up and
                    // slide-down animations and downloading from the preview turned off.
                    default:
                        PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                        animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                        animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                        PictureSelector.create(SearchingBaggageDetail.this)
                                .themeStyle(R.style.picture_default_style)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, selectList);
                        break;
                }
            }
        });
    }

}
