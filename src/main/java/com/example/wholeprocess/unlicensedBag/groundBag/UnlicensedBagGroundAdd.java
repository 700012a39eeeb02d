/*
 * Records or edits a baggage item that has lost its tag, together with its photos, on a screen
 * driven by a hardware scanner. On start, and again after each accepted "TP" scan, setTagInfo asks
 * the loss-tag service about the tag. Exactly one match switches the screen to edit mode and
 * downloads the stored photos on worker threads, which hand them to mHandler. Any other count
 * switches it to add mode. SubmitListener uploads picked photos as multipart data and then posts
 * MarkLossTagBag with the returned file ids, or in edit mode resends only the ids that were kept.
 * The action bar title set by showTitle is the mode flag that SubmitListener reads.
 */
package com.example.wholeprocess.unlicensedBag.groundBag;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.beanHttp.beanLossTag.LossTagNodeDbModel;
import com.example.wholeprocess.beanHttp.beanLossTag.MarkLossTagRequestModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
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
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.widget.KeyboardStateObserver;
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
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class UnlicensedBagGroundAdd extends AppCompatActivity {

    private static final String TAG = "MY-TAG";
    private TextView tag;
    private Button goSubmit;
    private Context mcontext;

    /**
     * Read once, when the activity object is built; every MarkLossTagRequestModel sent from this
     * screen carries this value as its staff field.
     */
    private String com_staff =  UserRepository.getInstance().getUserName();

    private MyScannerHelper myScannerHelper;
    private Button cScan = null, cEnable = null;
    /**
     * Guard against overlapping scans: it is set when a scan is accepted and cleared when that
     * scan is rejected or when setTagInfo's lookup completes or fails; while it is set, new scans
     * only trigger HandlingHelper.
     */
    private boolean handlingScan = false;

    RecyclerView recycler_picture;//显示图片
    TwoWayGridImageAdapter gridImageAdapter;
    /**
     * Generation counter for photo downloads. Each single-match lookup in setTagInfo increments
     * it, and getUploadFile captures the value; for example, threads started with tempIndex 1 post
     * nothing if a later scan has raised picIndex to 2 before they finish.
     */
    private int picIndex = 0;

    /**
     * Local file paths of photos picked in the gallery, in selection order. Only onActivityResult
     * fills it, and only these files are uploaded; downloaded server photos never enter it.
     */
    private List<String> picLinkedList = new LinkedList<String>();
    /**
     * Photos downloaded from the server for the current tag, in download completion order;
     * checkEditValid compares the gallery selection against it position by position.
     */
    private List<LocalMedia> r_selectList = new ArrayList<>();
    /**
     * List shown in the grid. The downloader appends to it, and the picker result replaces it with
     * a new list object, so after a pick it no longer shares entries with r_selectList.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Set once the gallery returns a result; checkEditValid then judges changes by comparing paths
     * instead of by which server photos remain.
     */
    private Boolean selectAlbum = false;
    /**
     * Comma-joined server file ids of the downloaded photos, appended in the same order in which
     * their grid messages are posted, so grid position i matches id i here.
     */
    private String o_picId = "";

    private String r_tag = "";

    private final int MSG_PICTURE_REFRESH_START = 5;
    private final int MSG_PICTURE_REFRESH = 6;
    /**
     * Created while the activity is constructed on the main thread, so it handles messages there;
     * the download threads post through it so that the lists and the adapter are only touched on
     * the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_PICTURE_REFRESH_START:
                    // START is posted before any download thread is started, so it is queued ahead
                    // of every REFRESH message of the same batch and empties both lists before
                    // they are refilled.
                    r_selectList.clear();
                    selectList.clear();
                    break;

                case MSG_PICTURE_REFRESH:
                    LocalMedia localMedia = (LocalMedia) msg.obj;

                    // Each downloaded photo goes into both lists, so right after loading they hold
                    // the same entries in the same order; the grid is re-bound after every single
                    // arrival.
                    r_selectList.add(localMedia);
                    selectList.add(localMedia);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlicensed_bag_ground_add);
        mcontext = this;
        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);

        // The worded progress overlay must be ready before the scanner helper is created, because
        // scanAnalysis shows and hides it.
        MyProgressBarWithWords.getInstance().init(this,findViewById(android.R.id.content));
        myScannerHelper = new  MyScannerHelper(this,getWindow()){
            @Override
            public void scanAnalysis(String scanResult, String scanType) {
                // A scan that arrives while the previous one is still being looked up is rejected
                // with HandlingHelper and does not touch the guard.
                if(handlingScan){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                MyProgressBarWithWords.getInstance().showProgressBar(true,scanResult);

                MyErrorHelper.getInstance(mcontext).BeepHelper();
                handlingScan = true;

                // Starts from a failed result, so a scanType other than "scan", "uhf" or
                // "analysed" falls through to the invalid-content branch.
                ScanResult scan = new ScanResult(false);
                if(scanType.equals("scan")){
                    scan = ScanAnalysis.analyseScan(scanResult);
                }
                else if(scanType.equals("uhf")){
                    scan = ScanAnalysis.analyseUHF(scanResult);
                }
                else if(scanType.equals("analysed")){
                    scan = ScanAnalysis.analyseScan(scanResult);
                }

                // Only a valid result of type "TP" goes on to a server lookup; every other type,
                // and any invalid result, shows a message, clears the guard and hides the overlay
                // right away.
                if(scan.getCode()){
                    switch (scan.getScanDetail().getType()){
                        case "BX":// 板箱
                            Toast.makeText(UnlicensedBagGroundAdd.this,"该页无需扫描板箱",Toast.LENGTH_LONG).show();

                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "CK":// 槽口
                            Toast.makeText(UnlicensedBagGroundAdd.this,"该页无需扫描槽口",Toast.LENGTH_LONG).show();

                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "CD": //舱单
                            Toast.makeText(UnlicensedBagGroundAdd.this,"该页无需扫描舱单",Toast.LENGTH_LONG).show();

                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "XL": //行李号
                            Toast.makeText(UnlicensedBagGroundAdd.this,"该页无需扫描行李号",Toast.LENGTH_LONG).show();

                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "TP": //脱牌行李
                            // The lookup window for a scan runs from today to tomorrow;
                            // handlingScan stays set until setTagInfo's onComplete or onError
                            // clears it.
                            setTagInfo(scan.getScanDetail().getResult(),
                                    Calculation.getNowTimeFormat("yyyy-MM-dd"),
                                    Calculation.getTomorrowTimeFormat("yyyy-MM-dd"));
                            break;
                        case "AKE": //AKE
                            Toast.makeText(UnlicensedBagGroundAdd.this,"该页无需扫描AKE",Toast.LENGTH_LONG).show();

                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        default:
                            Toast.makeText(UnlicensedBagGroundAdd.this,"扫描内容无效",Toast.LENGTH_LONG).show();

                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                    }
                }
                else{
                    Toast.makeText(UnlicensedBagGroundAdd.this,"扫描内容无效",Toast.LENGTH_LONG).show();

                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };
        // The initial title here is neither the add nor the edit text; showTitle replaces it once
        // the first lookup returns, and until then SubmitListener rejects a submit.
        myScannerHelper.initView(cScan,cEnable,getSupportActionBar(),"脱牌行李");
        // Tells the scanner helper whether the soft keyboard is open; on hide, the flag is cleared
        // only after a 500 ms delay rather than at once.
        KeyboardStateObserver.getKeyboardStateObserver(UnlicensedBagGroundAdd.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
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
        // Separate progress bar used by SubmitListener on the submit button, apart from the worded
        // overlay used for scans and lookups.
        MyProgressBar.getInstance().init(UnlicensedBagGroundAdd.this,findViewById(android.R.id.content));

        // initThisView binds tag and goSubmit, and initPicturePickView creates gridImageAdapter;
        // clearInput, openAll and setTagInfo below use all three, so these two calls must come
        // first.
        initThisView();
        initPicturePickView();

        // Starts with an empty grid and with editing and submit enabled before the first lookup
        // result arrives.
        clearInput();
        openAll();

        // The launching screen supplies the tag text and its own start and end times; this first
        // lookup uses that range, whereas later scans use today to tomorrow.
        Intent intent = getIntent();
        tag.setText(intent.getStringExtra("scanResult"));
        r_tag = intent.getStringExtra("scanResult");
        setTagInfo(r_tag, intent.getStringExtra("startTime"), intent.getStringExtra("endTime"));
    }

    /**
     * The scanner helper is started on resume and stopped on pause, before the superclass pause
     * runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
    }
    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is passed to the scanner helper and then dispatched normally, so the
        // helper sees keys without consuming them.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void initThisView(){
        tag = findViewById(R.id.tag);
        goSubmit = findViewById(R.id.goSubmit);

        SubmitListener submitListener = new SubmitListener();
        goSubmit.setOnClickListener(submitListener);

    }

    /**
     * Submit handler with four outcomes: no tag, edit mode, add mode, or an unknown title. Every
     * path that does not start a request hides the button progress itself, and each request hides
     * it in onComplete.
     */
    class SubmitListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (v != null)
                MyProgressBar.getInstance().showProgressBar(v, true);

            // An empty tag field means no lost-tag label has been loaded yet, so nothing is sent.
            if(!tag.getText().toString().equals("")){
                // The mode is taken from the action bar title text that showTitle set, so these
                // strings must match showTitle exactly.
                if(myScannerHelper.getActionBarTitle().equals("修改脱牌行李")){
                    EditModel editModel = checkEditValid();
                    if(editModel.valid) {
                        Http_BaseFunction baseFunctionInterface = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
                        Http_LossTag callInterface = new MyRetrofitUtils().GetRetrofitLossTag().create(Http_LossTag.class);

                        // In edit mode with a changed gallery selection, every picked file is
                        // uploaded again and the record is rewritten with the new ids only.
                        if (editModel.newPic == true) {
                            if (picLinkedList.size() > 0) {
                                List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
                                // BagCode and FlightDate are sent as empty form fields next to the
                                // files.
                                parts.add(MultipartBody.Part.createFormData("BagCode", new String(""))); // 添加文件之外的额外参数
                                parts.add(MultipartBody.Part.createFormData("FlightDate", new String(""))); // 添加文件之外的额外参数

                                // Form names are numbered from 1 in picLinkedList order; for
                                // example, two picks give uploadLossTag1 and uploadLossTag2.
                                int index = 1;
                                for (String path : picLinkedList) {
                                    File file = new File(path); // 创建文件
                                    // 添加文件参数
                                    parts.add(MultipartBody.Part
                                            .createFormData("uploadLossTag" + (index++), file.getName(),
                                                    RequestBody.create(file, MediaType.parse("multipart/form-data"))));
                                }
                                // Upload returns file records; flatMap turns their ids into a
                                // MarkLossTagBag request, so the record is written only after the
                                // upload succeeds.
                                baseFunctionInterface.Upload(parts)
                                        .retryWhen(new RetryWithDelay())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                                            @Override
                                            public Observable<ResponseBody> apply(MyFileResult myFileResult) throws Exception {
                                                // Ids are taken in the order the upload result lists
                                                // them, and that order becomes the photo order of
                                                // the record.
                                                List<String> guids = new ArrayList<String>();
                                                for (int i = 0; i < myFileResult.getResultObj().size(); i++) {
                                                    guids.add(myFileResult.getResultObj().get(i).getFileId());
                                                }
                                                // The record is stamped with the current time at the
                                                // moment the upload result arrives, not when the
                                                // button was pressed.
                                                MarkLossTagRequestModel model = new MarkLossTagRequestModel(
                                                        tag.getText().toString(),
                                                        Calculation.getNowTimeFormat("yyyy-MM-dd HH:mm:ss"),
                                                        guids,
                                                        com_staff);
                                                return callInterface.MarkLossTagBag(model);
                                            }
                                        })
                                        .retryWhen(new RetryWithDelay())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<ResponseBody>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {}
                                            @Override
                                            public void onNext(ResponseBody responseBody) {
                                                // After a successful write, the grid and the submit
                                                // button are locked, so the same record cannot be
                                                // sent again from this screen.
                                                blockAll();
                                                Toast.makeText(UnlicensedBagGroundAdd.this, "记录脱牌行李成功！", Toast.LENGTH_LONG).show();
                                            }
                                            @Override
                                            public void onError(Throwable e) {
                                                // RxJava does not call onComplete after onError, so
                                                // it is called here to hide the button progress.
                                                MyThrowableFunction.wordsToast(mcontext, e);
                                                onComplete();
                                            }
                                            @Override
                                            public void onComplete() {
                                                if (v != null)
                                                    MyProgressBar.getInstance().showProgressBar(v, false);
                                            }
                                        });
                            } else {
                                Toast.makeText(UnlicensedBagGroundAdd.this, "请上传脱牌行李图片", Toast.LENGTH_SHORT).show();
                                if (v != null)
                                    MyProgressBar.getInstance().showProgressBar(v, false);
                            }
                        } else {
                            // No new photos: the record is rewritten with the kept server ids from
                            // checkEditValid, and nothing is uploaded.
                            callInterface.MarkLossTagBag(
                                    new MarkLossTagRequestModel(
                                            tag.getText().toString(),
                                            Calculation.getNowTimeFormat("yyyy-MM-dd HH:mm:ss"),
                                            editModel.picList,
                                            com_staff
                                    ))
                                    .retryWhen(new RetryWithDelay())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<ResponseBody>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(ResponseBody responseBody) {
                                            blockAll();
                                            Toast.makeText(UnlicensedBagGroundAdd.this, "记录脱牌行李成功！", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            MyThrowableFunction.wordsToast(mcontext, e);
                                            onComplete();
                                        }

                                        @Override
                                        public void onComplete() {
                                            if (v != null)
                                                MyProgressBar.getInstance().showProgressBar(v, false);
                                        }
                                    });
                        }
                    }
                    else{
                        // Nothing was added, removed or reordered, so no request is made.
                        Toast.makeText(UnlicensedBagGroundAdd.this,"无任何修改",Toast.LENGTH_LONG).show();

                        if (v != null)
                            MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                }
                else if(myScannerHelper.getActionBarTitle().equals("添加脱牌行李")){
                    // Add mode always needs at least one picked photo, since the record is created
                    // from the ids the upload returns.
                    if(picLinkedList.size()>0){
                        Http_BaseFunction baseFunctionInterface = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
                        Http_LossTag callInterface = new MyRetrofitUtils().GetRetrofitLossTag().create(Http_LossTag.class);

                        List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
                        parts.add(MultipartBody.Part.createFormData("BagCode", new String("")
                        )); // 添加文件之外的额外参数
                        parts.add(MultipartBody.Part.createFormData("FlightDate", new String("")
                        )); // 添加文件之外的额外参数

                        int index = 1;
                        for (String path : picLinkedList) {
                            File file = new File(path); // 创建文件
                            // 添加文件参数
                            parts.add(MultipartBody.Part
                                    .createFormData("uploadLossTag" + (index++), file.getName(),
                                            RequestBody.create(file, MediaType.parse("multipart/form-data"))));
                        }
                        baseFunctionInterface.Upload(parts)
                                .retryWhen(new RetryWithDelay())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                                    @Override
                                    public Observable<ResponseBody> apply(MyFileResult myFileResult) throws Exception {
                                        List<String> guids = new ArrayList<String>();
                                        for(int i=0;i<myFileResult.getResultObj().size();i++){
                                            guids.add(myFileResult.getResultObj().get(i).getFileId());
                                        }
                                        MarkLossTagRequestModel model = new MarkLossTagRequestModel(
                                                tag.getText().toString(),
                                                Calculation.getNowTimeFormat("yyyy-MM-dd HH:mm:ss"),
                                                guids,
                                                com_staff);
                                        return callInterface.MarkLossTagBag(model);
                                    }
                                })
                                .retryWhen(new RetryWithDelay())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<ResponseBody>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {}
                                    @Override
                                    public void onNext(ResponseBody responseBody) {
                                        blockAll();
                                        Toast.makeText(UnlicensedBagGroundAdd.this, "记录脱牌行李成功！", Toast.LENGTH_LONG).show();
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                        MyThrowableFunction.wordsToast(mcontext, e);
                                        onComplete();
                                    }
                                    @Override
                                    public void onComplete() {
                                        if (v != null)
                                            MyProgressBar.getInstance().showProgressBar(v, false);
                                    }
                                });
                    }
                    else{
                        Toast.makeText(UnlicensedBagGroundAdd.this,"请上传脱牌行李图片", Toast.LENGTH_SHORT).show();

                        if (v != null)
                            MyProgressBar.getInstance().showProgressBar(v, false);
                    }
                }
                else{
                    // The title is neither the add text nor the edit text, which happens before
                    // the first lookup has set the mode.
                    if (v != null)
                        MyProgressBar.getInstance().showProgressBar(v, false);

                    Toast.makeText(UnlicensedBagGroundAdd.this,"提交类型有误", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(UnlicensedBagGroundAdd.this,"请扫描脱牌标签", Toast.LENGTH_SHORT).show();
                if (v != null)
                    MyProgressBar.getInstance().showProgressBar(v, false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful gallery pick is handled; a cancelled pick leaves the current selection
        // as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 图片选择、视频选择结果回调
                case PictureConfig.CHOOSE_REQUEST:
                    // A new pick replaces the whole previous selection, both the paths and the
                    // grid, rather than adding to it.
                    picLinkedList.clear();
                    selectList.clear();

                    selectList = PictureSelector.obtainMultipleResult(data);
                    for(LocalMedia localMedia:selectList){
                        // Below Android Q the plain path is used, and from Q on the real path is
                        // used, so that each entry can be opened with new File(path) at upload
                        // time.
                        String path = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? localMedia.getPath() : localMedia.getRealPath();
                        picLinkedList.add(path);
                    }
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();

                    selectAlbum = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Empties the picked paths and shows an empty grid. selectList, r_selectList and o_picId are
     * left as they are; callers reset those where needed.
     */
    private void clearInput(){
        picLinkedList.clear();

        ArrayList<LocalMedia> tempList = new ArrayList<>();
        gridImageAdapter.setList(tempList);
        gridImageAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the tag, resets the downloaded-id string and asks the service for records of this tag
     * within the given time range; the result picks add or edit mode and loads any stored photos.
     */
    private void setTagInfo(String lossTag, String startTime, String endTime){
        tag.setText(lossTag);
        o_picId = "";

        Http_LossTag callInterface = new MyRetrofitUtils().GetRetrofitLossTag().create(Http_LossTag.class);
        HashMap<String, Object> map = new HashMap<>();
        map.put("lossTag", lossTag);
        map.put("startTime", startTime);
        map.put("endTime", endTime);

        callInterface.GetLossTagBag(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<LossTagNodeDbModel>>() {
                    @Override
                    public void onNext(List<LossTagNodeDbModel> result) {
                        // Every successful lookup re-enables the grid and the submit button,
                        // undoing a blockAll from an earlier submit.
                        openAll();
                        // Only exactly one match counts as an existing record; zero matches, or
                        // several, lead to add mode.
                        if(result.size() == 1){
                            showTitle("edit");
                            if(result.get(0).getPicId()!=null && !result.get(0).getPicId().equals("")){
                                // Raising the counter before the download makes threads still
                                // running from an earlier lookup drop their results.
                                picIndex++;
                                getUploadFile(result.get(0).getPicId(), picIndex);
                            }
                            else{
                                // The matched record has no photos: the counter is still raised so
                                // that older downloads are ignored, and the grid is emptied
                                // directly.
                                picIndex++;
                                r_selectList.clear();
                                selectList.clear();
                                gridImageAdapter.setList(selectList);
                                gridImageAdapter.notifyDataSetChanged();
                            }
                        }
                        else{
                            showTitle("add");
                            clearInput();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // RxJava does not call onComplete after onError, so it is called here to
                        // clear the scan guard and hide the overlay.
                        MyThrowableFunction.objToast(mcontext,e);
                        onComplete();
                    }
                    @Override
                    public void onComplete() {
                        // This is where handlingScan is released for every lookup, including the
                        // first one made from onCreate.
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }

                });
    }

    /**
     * Downloads each comma-separated stored file id on its own thread and shows them in the grid
     * through mHandler; for example, "a,b,c" starts three threads after one START message.
     */
    private void getUploadFile(String picId, final int tempIndex){
        String[] temps = picId.split(",");
        List<String> guids = new ArrayList<String>();
        for (int i = 0; i < temps.length; i++) {
            guids.add(temps[i]);
        }

        for(int i=0;i<guids.size();i++){
            // START is sent only before the first id, so the lists are emptied once per batch.
            if(i == 0){
                Message msg= mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(msg);
            }

            // Stops starting threads once the generation has changed; threads already started
            // check again before posting.
            if(picIndex == tempIndex){
                int finalI = i;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String imgUrl;
                        // The download host depends on NetEnvironmentHandler.mode: "internal"
                        // resolves the host through HttpDns, and any other mode uses a fixed host.
                        if (NetEnvironmentHandler.mode.equals("internal")) {
                            imgUrl = HttpDns.getPictureDns("http://files.example:5000/api/basefunction/") + "api/CommonFile/GetUploadFile?guid=";
                        } else {
                            imgUrl = "http://203.0.113.10:5555/api/basefunction/" + "api/CommonFile/GetUploadFile?guid=";
                        }

                        String getMemoir = new String(
                                imgUrl
                                        + guids.get(finalI));

                        // Blocks this worker thread until the file is in Glide's cache; a failed
                        // download returns null, and that null becomes the photo's path.
                        String imgPath = getImgPath(getMemoir);

                        // Threads finish in any order; locking on the activity keeps each id
                        // append and its grid message together, so o_picId and the grid share one
                        // order.
                        synchronized (UnlicensedBagGroundAdd.this) {
                        if(o_picId.equals("")) {
                            o_picId = guids.get(finalI);
                        }
                        else {
                            o_picId += ("," + guids.get(finalI));
                        }

                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setRealPath(imgPath);
                        localMedia.setPath(imgPath);
                        localMedia.setChooseModel(1);
                        // The file name is the photo's position in the id string, not its position
                        // in the grid.
                        localMedia.setFileName(String.valueOf(finalI));
                        localMedia.setMimeType("image/jpeg");

                        // A stale thread still appends its id above but posts no grid message.
                        if(picIndex == tempIndex) {
                            Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                            message.obj = localMedia;
                            mHandler.sendMessage(message);
                        }
                        }
                    }
                }).start();
            }
            else{
                break;
            }
        }
    }

    /**
     * Decides whether an edit changed the photos. After a gallery pick, any path that differs from
     * the loaded photo at the same position means new photos. Without a pick, it compares the kept
     * positions against the loaded ids.
     */
    private EditModel checkEditValid(){
        EditModel resultModel =  new EditModel();

        boolean flag = false;
        resultModel.newPic = false;
        if(selectAlbum){
            if(selectList!=null&&selectList.size()>0){
                // No loaded photos at all means any non-empty pick counts as new.
                if(r_selectList!=null&&r_selectList.size()!=0){
                    for(int i=0;i<selectList.size();i++){
                        // For example, two loaded photos replaced by two picked files differ at
                        // position 0, so newPic becomes true and the loop stops.
                        if(selectList.get(i).getPath()!=null && r_selectList.get(i).getPath()!=null){
                            if(!selectList.get(i).getPath().equals(r_selectList.get(i).getPath())){
                                resultModel.newPic=true;
                                break;
                            }
                        }
                    }
                }
                else{
                    resultModel.newPic=true;
                }
            }
        }
        else{
            // Splits the loaded ids back into the grid order that getUploadFile recorded.
            List<String> o_list = new ArrayList<String>();
            String[] temp = o_picId.split(",");
            for (int i = 0; i < temp.length; i++) {
                o_list.add(temp[i]);
            }
            List<String> picList = new ArrayList<String>();
            // remainList holds the original positions still shown in the grid. For example, with
            // ids "a,b,c" and remainList [0,2], position 1 holds 2, so flag is set and picList
            // becomes [a,c].
            for(int i=0;i<TwoWayGridImageAdapter.remainList.size();i++){
                if(i != TwoWayGridImageAdapter.remainList.get(i)){
                    flag = true;
                }
                picList.add(o_list.get(TwoWayGridImageAdapter.remainList.get(i)));
            }
            // With ids "a,b,c" and remainList [0,1], no position differs, but one fewer photo
            // remains, so the record still counts as changed.
            if(TwoWayGridImageAdapter.remainList.size()<o_list.size()) {
                flag = true;
            }
            resultModel.picList = picList;
        }

        // After a gallery pick, flag stays false and picList stays null, so the edit is valid only
        // when newPic is set.
        if(!(resultModel.newPic == true || flag == true)){
            resultModel.valid = false;
        }
        else{
            resultModel.valid = true;
        }

        return resultModel;
    }

    /**
     * Result of checkEditValid. picList is filled only when no gallery pick has happened, and it
     * holds the ids to resend.
     */
    private class EditModel{
        public Boolean valid;
        public boolean newPic;
        public List<String> picList;
    }

    /**
     * Glide's future is awaited on the calling thread, so this is only called from the download
     * worker threads; the returned path points into Glide's cache.
     */
    private String getImgPath(String imgUrl) {
        FutureTarget<File> future = Glide.with(mcontext)
                .load(imgUrl)
                .error(R.drawable.ic_baseline_error_pic)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        try {
            File cacheFile = future.get();
            String path = cacheFile.getAbsolutePath();
            return path;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached when the download fails or the wait is interrupted.
        return null;
    }

    /**
     * Formats a date as year-month-day, the same pattern used for scan lookup ranges.
     */
    private String getTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * The title text set here is what SubmitListener compares; the default case logs and sets the
     * neutral title, which SubmitListener rejects.
     */
    private void showTitle(String type){
        switch (type){
            case "add":
                myScannerHelper.changeActionBarTitle("添加脱牌行李");
                goSubmit.setText("提    交");
                break;

            case "edit":
                myScannerHelper.changeActionBarTitle("修改脱牌行李");
                goSubmit.setText("修    改");
                break;

            default:
                Log.i("ajax","页面type有误");
                myScannerHelper.changeActionBarTitle("脱牌行李");
                goSubmit.setText("提    交");
                break;
        }
    }

    /**
     * Locks the screen after a successful submit: the adapter is switched with setR and the submit
     * button is disabled.
     */
    private void blockAll(){
        gridImageAdapter.setR();
        goSubmit.setEnabled(false);
    }

    /**
     * The opposite of blockAll: setWR on the adapter and the submit button enabled; each
     * successful lookup calls it.
     */
    private void openAll(){
        gridImageAdapter.setWR();
        goSubmit.setEnabled(true);
    }

    /**
     * Builds the four-column photo grid with 8 dp spacing. Its add tile opens the image gallery,
     * whose result returns to onActivityResult under CHOOSE_REQUEST.
     */
    private void initPicturePickView() {
        recycler_picture = findViewById(R.id.recycler_picture_select);
        FullyGridLayoutManager manager2 = new FullyGridLayoutManager(UnlicensedBagGroundAdd.this, 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager2);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(UnlicensedBagGroundAdd.this, 8), false));

        gridImageAdapter = new TwoWayGridImageAdapter(UnlicensedBagGroundAdd.this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                PictureSelector.create(UnlicensedBagGroundAdd.this)
                        .openGallery(PictureMimeType.ofImage())//全部 .PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                        .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
            }
        },false);

        // The grid accepts at most nine photos.
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //预览图片、视频、音频
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    int mimeType = PictureMimeType.getMimeType(media.getMimeType());
                    // Video and audio open in the external players; any other type, including the
                    // downloaded image/jpeg entries, opens the image preview at the tapped
                    // position.
                    switch (mimeType) {
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(UnlicensedBagGroundAdd.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(UnlicensedBagGroundAdd.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 预览图片
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;

                            PictureSelector.create(UnlicensedBagGroundAdd.this)
                                    .themeStyle(R.style.picture_default_style) // xml设置主题
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向
                                    .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
    }

}
