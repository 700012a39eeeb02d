/*
 * Shows one damaged-baggage record and lets the user edit and submit its response remark. The
 * record arrives either from the launching intent's "detail" list or from a scan: the scan is
 * parsed, and for TP or XL results it is looked up on the server by bag code. The matching record
 * fills the text views, and its comma-separated picture ids are downloaded on worker threads into
 * a photo grid. picIndex orders the picture loads: each new load raises it, and mHandler drops any
 * picture whose load number no longer matches, so pictures from an older record never mix into the
 * grid. Submitting sends r_id, the remark text and com_staff, with the inputs disabled until the
 * request ends.
 */
package com.example.wholeprocess.brokenBaggage.airService;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanDamageBag.DamageNodeDbModel;
import com.example.wholeprocess.beanHttp.beanDamageBag.UpdateDamageRequestModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_DamagedBag;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.ScanAnalysis;
import com.example.wholeprocess.util.StringHelper;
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
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.ResponseBody;

public class BrokenBaggageAirDetail extends AppCompatActivity {
    private MyScannerHelper myScannerHelper;
    private TextView baggage, flight, flightDate, type, location, remark;
    private EditText enterRemark;
    /**
     * Read once, when the activity instance is created, and sent as the staff name with every
     * remark update.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    private Context mcontext;
    private Button goSubmit;
    /**
     * Id of the record on screen, set from the intent extras or from a single-match lookup and
     * sent with each update; it stays "" until one of those runs.
     */
    private String r_id = "";
    /**
     * Load number for picture sets: raised before each getUploadFile call and compared with the
     * number each worker thread and message carries.
     */
    private int picIndex = 0;
    RecyclerView recycler_picture;
    TwoWayGridImageAdapter gridImageAdapter;
    /**
     * Pictures shown in the grid; changed only inside mHandler, so it is only touched on the main
     * thread.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * START empties the grid list before a new set of pictures; REFRESH appends one downloaded
     * picture.
     */
    private final int MSG_PICTURE_REFRESH_START = 5;
    private final int MSG_PICTURE_REFRESH = 6;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so worker threads hand pictures here instead of touching the adapter themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PICTURE_REFRESH_START:
                    // START is sent from getUploadFile before any worker thread starts, so it
                    // always reaches the queue ahead of that set's REFRESH messages.
                    selectList.clear();
                    break;
                case MSG_PICTURE_REFRESH:
                    // arg1 holds the load number the picture was fetched for; for example, a
                    // picture from load 1 arriving after a scan raised picIndex to 2 is dropped.
                    if (msg.arg1 != picIndex) {
                        break;
                    }
                    LocalMedia localMedia = (LocalMedia) msg.obj;
                    selectList.add(localMedia);
                    // The whole list is handed to the adapter again for each picture, so the grid
                    // fills in download-finish order rather than id order.
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    private Button cScan = null, cEnable = null;
    /**
     * True from the start of a scan until it is rejected or the lookup completes or fails; while
     * true, further scans only trigger HandlingHelper and return.
     */
    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_baggage_air_detail);
        mcontext = this;

        cScan = findViewById(R.id.my_scan_open);
        cEnable = findViewById(R.id.my_scan_switch);
        //处理UI
        MyProgressBarWithWords.getInstance().init(mcontext, findViewById(android.R.id.content));
        // The helper passes each raw code together with the source it came from ("scan", "uhf" or
        // "analysed").
        myScannerHelper = new MyScannerHelper(BrokenBaggageAirDetail.this, getWindow()) {
            @Override
            public void scanAnalysis(String wayBilNumberStr, String type) {
                if (handlingScan) {  //标识扫描中
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                }
                //显示扫描提示框
                MyProgressBarWithWords.getInstance().showProgressBar(true, wayBilNumberStr);
                //扫描提示
                MyErrorHelper.getInstance(mcontext).BeepHelper();

                handlingScan = true;
                ScanResult scanResult;
                // "analysed" goes through analyseScan just like "scan"; any other source becomes a
                // failed ScanResult, so it ends in the invalid-content branch.
                if (type.equals("scan")) {
                    scanResult = ScanAnalysis.analyseScan(wayBilNumberStr);
                } else if (type.equals("uhf")) {
                    scanResult = ScanAnalysis.analyseUHF(wayBilNumberStr);
                } else if (type.equals("analysed")) {
                    scanResult = ScanAnalysis.analyseScan(wayBilNumberStr);
                } else {
                    ScanResult r = new ScanResult(false);
                    scanResult = r;
                }

                // On rejected or invalid scans the flag and progress bar are reset here; on TP or
                // XL they stay set until the lookup's observer completes or fails.
                if (scanResult.getCode()) {
                    //是否符合 业务所需
                    switch (scanResult.getScanDetail().getType()) {
                        case "CK"://槽口
                        case "CD"://舱单
                        case "BX"://板箱
                        case "AKE"://AKE
                            //提示不符合业务需要
                            if (scanResult.getScanDetail().getType().equals("CK")) {
                                Toast.makeText(BrokenBaggageAirDetail.this, "该页无需扫描槽口", Toast.LENGTH_LONG).show();
                            } else if (scanResult.getScanDetail().getType().equals("CD")) {
                                Toast.makeText(BrokenBaggageAirDetail.this, "该页无需扫描舱单", Toast.LENGTH_LONG).show();
                            } else if (scanResult.getScanDetail().getType().equals("BX")) {
                                Toast.makeText(BrokenBaggageAirDetail.this, "该页无需扫描板箱", Toast.LENGTH_LONG).show();
                            } else if (scanResult.getScanDetail().getType().equals("AKE")) {
                                Toast.makeText(BrokenBaggageAirDetail.this, "该页无需扫描AKE", Toast.LENGTH_LONG).show();
                            }
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            break;
                        case "TP":
                        case "XL":
                            // handlingScan stays true here; setBagInfo's onComplete clears it.
                            setBagInfo(scanResult.getScanDetail().getResult());
                            break;
                        default://错误的保底处理
                            Toast.makeText(BrokenBaggageAirDetail.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                            return;
                    }
                } else {
                    //不存在情况弹出
                    Toast.makeText(BrokenBaggageAirDetail.this, "扫描内容无效", Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                }
            }

            @Override
            public void actionBarBack() {
                finish();
            }
        };

        myScannerHelper.initView(cScan, cEnable, getSupportActionBar(), "破损行李详情");
        //软键盘监测 防止在键盘拉起时误操作
        KeyboardStateObserver.getKeyboardStateObserver(BrokenBaggageAirDetail.this).
                setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
                    @Override
                    public void onKeyboardShow() {
                        // While the keyboard is up the helper is told so, keeping typing in the
                        // remark box from being taken as scan input.
                        myScannerHelper.keyboardShowUp = true;
                    }

                    @Override
                    public void onKeyboardHide() {
                        //延迟关闭键盘监测，防止软键盘问题导致的输入问题
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myScannerHelper.keyboardShowUp = false;
                            }
                        }, 500);
                    }
                });

        //初始化菊花弹出框
        MyProgressBar.getInstance().init(this, findViewById(android.R.id.content));

        // Order matters: initThisView must find the views before the extras fill them, and
        // initPicturePickView must create gridImageAdapter before setR or any picture message uses
        // it.
        initThisView();
        initPicturePickView();
        gridImageAdapter.setR();
        List<Map<String, String>> detail = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the first map in the "detail" list is read; its keys name the record fields
            // shown below.
            detail = (List<Map<String, String>>) bundle.getSerializable("detail");
            r_id = detail.get(0).get("id");
            baggage.setText(detail.get(0).get("baggage"));
            flight.setText(detail.get(0).get("flight"));
            // The raw fsdtd value is reformatted to a yyyy-MM-dd date by StringHelper.
            flightDate.setText(StringHelper.getTimeString(detail.get(0).get("fsdtd"), "yyyy-MM-dd"));
            type.setText(detail.get(0).get("type"));
            location.setText(detail.get(0).get("loc"));
            remark.setText(detail.get(0).get("comment"));
            enterRemark.setText(detail.get(0).get("responComment"));
            // The load number is raised only when the record has picture ids; an empty or missing
            // picId leaves the grid empty.
            if (detail.get(0).get("picId") != null && !detail.get(0).get("picId").isEmpty()) {
                picIndex++;
                getUploadFile(detail.get(0).get("picId"), picIndex);
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lifecycle is forwarded to the scanner helper; on pause the helper runs before
        // super.onPause.
        myScannerHelper.addToOnResume();
    }

    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the scanner helper first, then through normal dispatch, whose
        // result is returned unchanged.
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    private void initThisView() {
        baggage = findViewById(R.id.baggage);
        flight = findViewById(R.id.flight);
        flightDate = findViewById(R.id.flightDate);
        type = findViewById(R.id.type);
        location = findViewById(R.id.location);
        remark = findViewById(R.id.remark);
        enterRemark = findViewById(R.id.enterRemark);
        goSubmit = findViewById(R.id.goSubmit);

        SubmitListener goBindListener = new SubmitListener();
        goSubmit.setOnClickListener(goBindListener);
    }




    /**
     * Blanks the fields that setBagInfo fills next; baggage and flight are not blanked because
     * they are overwritten right after. The adapter gets a new empty list while selectList is left
     * for the START message to empty.
     */
    private void clearResult(){
        flightDate.setText("");
        type.setText("");
        location.setText("");
        remark.setText("");
        enterRemark.setText("");
        List<LocalMedia> data = new ArrayList<>();
        gridImageAdapter.setList(data);
        gridImageAdapter.notifyDataSetChanged();
    }

    //按扫描到的行李条号查找破损行李
    private void setBagInfo(String result) {
        // A new Retrofit service is built for each lookup.
        Http_DamagedBag G_getBagInfo = new MyRetrofitUtils().GetRetrofitDamagedBag().create(Http_DamagedBag.class);
        Map<String, String> params = new HashMap<>();
        params.put("bagCode", result);

        // RetryWithDelay decides when a failed request is retried; the call runs on the io
        // scheduler and the callbacks on the main thread so they can update views.
        G_getBagInfo.GetDamagedBag(params)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<DamageNodeDbModel>>() {
                    @Override
                    public void onNext(@NonNull List<DamageNodeDbModel> damageNodeDbModels) {
                        // Exactly one match is shown; zero or several matches only show a toast
                        // and leave the current record on screen, e.g. two records with the same
                        // bag code.
                        if (damageNodeDbModels.size() == 1) {
                            clearResult();
                            // The numeric id is stored as text so it matches the string form taken
                            // from the intent extras.
                            r_id = Integer.toString(damageNodeDbModels.get(0).getId());
                            baggage.setText(damageNodeDbModels.get(0).getBagCode());
                            flight.setText(damageNodeDbModels.get(0).getFlt());
                            flightDate.setText(StringHelper.getTimeString(damageNodeDbModels.get(0).getFsdtd(),
                                    "yyyy-MM-dd"));
                            type.setText(damageNodeDbModels.get(0).getType());
                            location.setText(damageNodeDbModels.get(0).getLoc());
                            remark.setText(damageNodeDbModels.get(0).getComment());
                            enterRemark.setText(damageNodeDbModels.get(0).getResponseComment());
                            // Raised even when the new record has no pictures, so any download
                            // still running for the previous record is dropped.
                            picIndex++;
                            if (damageNodeDbModels.get(0).getPicId() != null && !damageNodeDbModels.get(0).getPicId().isEmpty()) {
                                getUploadFile(damageNodeDbModels.get(0).getPicId(), picIndex);
                            }

                        } else if (damageNodeDbModels.size() == 0) {
                            Toast.makeText(BrokenBaggageAirDetail.this, "今天不存在该破损行李", Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(BrokenBaggageAirDetail.this, "存在重复行李号，请在列表点击查看", Toast.LENGTH_LONG).show();

                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.objToast(mcontext, e);
                        // RxJava never calls onComplete after onError, so it is called here to
                        // clear handlingScan and the progress bar on failure too.
                        this.onComplete();
                    }

                    @Override
                    public void onComplete() {
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false, null);
                    }
                });
    }

    /**
     * Splits picId on commas and fetches each picture on its own thread; for example, "a,b,c"
     * sends one START, then starts three threads whose pictures are named "0", "1" and "2".
     */
    private void getUploadFile(String picId, int index) {
        List<String> imgList = new ArrayList<>();
        String[] temp = picId.split(",");
        for (String p : temp) {
            imgList.add(p);
        }
        for (int i = 0; i < imgList.size(); i++) {
            // A copy of the loop index is kept so the Runnable can capture it.
            int a = i;
            if (i == 0) {
                Message picMsg = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(picMsg);
            }
            // a newer request has started; stop loading this set
            if (picIndex != index) {
                break;
            }

            // Each picture gets its own thread because getImgPath blocks until the download ends.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String imgPath;
                    // In "internal" mode the picture server's base address is resolved through
                    // HttpDns; otherwise a fixed base address is used, with the same guid query
                    // appended in both cases.
                    if (NetEnvironmentHandler.mode.equals("internal")) {
                        imgPath = new String(HttpDns.getPictureDns("http://pictures.example:5000/api/basefunction/") + "api/CommonFile/GetUploadFile?guid=" + imgList.get(a));
                        // getImgPath returns the local cache path of the downloaded file, or null
                        // if the download failed.
                        imgPath = getImgPath(imgPath);
                    } else {
                        imgPath = new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid=" + imgList.get(a));
                        imgPath = getImgPath(imgPath);
                    }
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setRealPath(imgPath);
                    localMedia.setPath(imgPath);
                    // Every loaded picture is marked as a JPEG image, whatever the server actually
                    // returned.
                    localMedia.setChooseModel(1);
                    localMedia.setFileName(String.valueOf(a));
                    localMedia.setMimeType("image/jpeg");
                    // Checked again after the download because a newer load may have begun
                    // meanwhile; the handler checks the number once more on arrival.
                    if (picIndex == index) {
                        Message picMsg = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        picMsg.obj = localMedia;
                        picMsg.arg1 = index;
                        mHandler.sendMessage(picMsg);
                    }
                }
            }).start();

        }

    }

    /**
     * Hides the soft keyboard only when some view has focus, since the window token comes from
     * that view.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Sends the edited remark for the current record, with the remark box and submit button locked
     * until the request ends.
     */
    class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            if (v != null) {
                MyProgressBar.getInstance().showProgressBar(v, true);
            }

            // Locking both controls keeps the remark from being changed mid-request and stops
            // repeat submits.
            enterRemark.setEnabled(false);
            goSubmit.setEnabled(false);

            Http_DamagedBag http_DamagedBag = new MyRetrofitUtils().GetRetrofitDamagedBag().create(Http_DamagedBag.class);
            // The request carries the record id, the remark as currently typed and the staff name.
            UpdateDamageRequestModel request = new UpdateDamageRequestModel(
                    r_id,
                    enterRemark.getText().toString(),
                    com_staff);

            http_DamagedBag.UpdateDamagedBag(request)
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull ResponseBody s) {
                            // Any response body counts as success; its content is not read.
                            Toast.makeText(BrokenBaggageAirDetail.this, "修改备注成功！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            // Called by hand so the progress bar and controls are restored after a
                            // failure as well.
                            this.onComplete();
                        }

                        @Override
                        public void onComplete() {
                            if (v != null) {
                                MyProgressBar.getInstance().showProgressBar(v, false);
                            }
                            enterRemark.setEnabled(true);
                            goSubmit.setEnabled(true);
                        }
                    });

        }
    }

    /**
     * Formats a date as yyyy-MM-dd with a new SimpleDateFormat on each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    /**
     * Sets up a 4-column picture grid with 8 dp spacing, holding at most 9 items; tapping an item
     * opens a preview, and the add button opens the gallery.
     */
    private void initPicturePickView() {
        recycler_picture = findViewById(R.id.recycler_picture_select);
        //设置网格布局
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        //设置网格间距
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));
        //设置适配器
        gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // Opens the gallery for images only, loaded through Glide, with request code 188.
                PictureSelector.create(BrokenBaggageAirDetail.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);

            }
        }, false);
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);

        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //预览所点击的媒体
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    // Chooses the preview by the item's media type; pictures loaded by this screen
                    // are marked JPEG and so take the image branch.
                    switch (PictureMimeType.getMimeType(media.getMimeType())) {
                        case PictureConfig.TYPE_VIDEO:
                            //预览视频
                            PictureSelector.create(BrokenBaggageAirDetail.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath():media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            //预览音频
                            PictureSelector.create(BrokenBaggageAirDetail.this).externalPictureAudio(
                                    PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            //预览图片
                            PictureWindowAnimationStyle pictureWindowAnimationStyle = new PictureWindowAnimationStyle();
                            pictureWindowAnimationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            pictureWindowAnimationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(BrokenBaggageAirDetail.this)
                                    .themeStyle(R.style.picture_default_style) // 主题样式设置 具体参考 values/styles
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) // 不限定屏幕方向
                                    .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())// 图片加载引擎
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }

            }
        });


    }

    // downloads the image synchronously and returns the local cache file path
    private String getImgPath(String info) {
        // get() below blocks until Glide finishes the download at original size, so this method
        // must run off the main thread, as the worker threads in getUploadFile do.
        FutureTarget<File> futureTarget =
                Glide
                        .with(mcontext)
                        .load(info)
                        .error(R.drawable.ic_baseline_error_pic)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        String str = null;
        // On failure or interruption the stack trace is printed and null is returned.
        try {
            str = futureTarget.get().getAbsolutePath();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return str;
    }
}
