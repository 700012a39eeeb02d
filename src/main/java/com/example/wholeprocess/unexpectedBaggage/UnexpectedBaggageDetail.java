/*
 * Runs the detail screen for one baggage record of either the "多收" or the "少收" kind: it shows the
 * record, lets the user edit it and submits it. A bag code arrives from the launching intent or
 * from a scan, and setBagInfo or getBagBasicMsg fill the form from the server. r_type decides
 * whether a submit adds a record or edits one. The o_ fields and r_selectList hold the values as
 * loaded, and checkEditValid compares the form against them to find what changed. Stored photos
 * are downloaded on worker threads and handed to the main thread through mHandler. picIndex makes
 * a newer photo load win over an older one still running.
 */
package com.example.wholeprocess.unexpectedBaggage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bean.ScanResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.beanHttp.beanUnexpectedBag.MarkUnexpectedBagRequestModel;
import com.example.wholeprocess.beanHttp.beanUnexpectedBag.UnexpectedDbModel;
import com.example.wholeprocess.component.MyErrorHelper;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyProgressBarWithWords;
import com.example.wholeprocess.component.MyScannerHelper;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.Http_UnexpectedBag;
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
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class UnexpectedBaggageDetail extends AppCompatActivity {
    private static final String TAG = "MY-TAG";

    /**
     * Read once, when the activity is built, and sent as the staff value on every add or mark
     * request.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    private Context mcontext;
    private LinearLayout showT;
    private Button cScan,cEnable;
    private MyScannerHelper myScannerHelper;
    /**
     * Blocks scans while one is being handled. It is set before analysis and cleared when a scan
     * is rejected here or when setBagInfo's request ends, so a second scan in between only
     * triggers HandlingHelper.
     */
    private boolean handlingScan = false;

    /**
     * Generation counter for photo loads. Each load increments it and passes the new value to
     * getUploadFile, whose threads post results only while the counter still equals that value.
     * Example: a load with index 1 that is still running is ignored once a new scan starts index
     * 2.
     */
    private int picIndex = 0;
    /**
     * File paths of the photos picked from the gallery, in picker order; only these files are
     * uploaded when newPic is set.
     */
    private List<String> picLinkedList = new LinkedList<>();

    /**
     * Photos as loaded from the server. Serves as the baseline that checkEditValid compares
     * selectList against position by position.
     */
    private List<LocalMedia> r_selectList = new ArrayList<>();
    /**
     * Photos currently shown in the grid. It starts with the same items as r_selectList, and
     * onActivityResult replaces it with the gallery selection.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * True once the gallery returned a selection. From then on photo changes are judged by
     * comparing picked paths rather than by which stored photos remain.
     */
    private Boolean selectAlbum = false;

    /**
     * "edit" or "add", set by the intent or by setBagInfo; SubmitListener routes on it, and any
     * other value only logs.
     */
    private String r_type = "";
    private String o_flight = "";
    /**
     * Comma-separated ids of the stored photos, rebuilt by getUploadFile as each download
     * finishes, so the order follows completion order. checkEditValid splits it to map kept grid
     * positions back to ids.
     */
    private String o_picId = "";
    private String o_type = "";
    private String o_comment = "";

    private TextView baggage;
    private TextView t;
    private EditText flight;
    private Button flightDate;
    RecyclerView recycler_picture;

    private MultiLineRadioGroup radioGroup;
    private RadioButton radio1;
    private RadioButton radio2;

    private EditText enterRemark;
    private Button   goSubmit;

    private TimePickerView flightDatePicker;

    /**
     * what codes for mHandler: START resets both photo lists and REFRESH appends one downloaded
     * photo.
     */
    private final int           MSG_PICTURE_REFRESH_START = 5;
    private final int           MSG_PICTURE_REFRESH       = 6;

    TwoWayGridImageAdapter gridImageAdapter;

    /**
     * Runs on the thread that creates the activity, so list and adapter changes coming from the
     * download threads happen on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent before any download thread of a load starts, so the lists are empty before
                // that load's photos arrive.
                case MSG_PICTURE_REFRESH_START:
                    r_selectList.clear();
                    selectList.clear();
                    break;
                // Adds the same item to both lists, so a loaded photo counts as unchanged in
                // checkEditValid; the grid is refreshed once per photo.
                case MSG_PICTURE_REFRESH:
                    LocalMedia media = (LocalMedia) msg.obj;
                    r_selectList.add(media);
                    selectList.add(media);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * Setup order matters: the views must exist before clearAll and enableAll touch them, and the
     * picture adapter must be built before enableAll calls setWR. After that the intent extra
     * "type" selects loading an existing record ("exist") or starting a new one ("new").
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unexpected_baggage_detail);
        mcontext = this;

        cScan = (Button) findViewById(R.id.my_scan_open);
        cEnable = (Button)findViewById(R.id.my_scan_switch);
        MyProgressBarWithWords.getInstance().init(mcontext,(FrameLayout)findViewById(android.R.id.content));
        // Scanner callback. "scan" and "analysed" codes go through analyseScan, "uhf" through
        // analyseUHF, and any other source becomes a failed result. Only bag-type results (XL, TP)
        // continue on to setBagInfo.
        myScannerHelper = new MyScannerHelper(UnexpectedBaggageDetail.this,UnexpectedBaggageDetail.this.getWindow()) {
            @Override
            public void scanAnalysis(String code, String from) {
                // While a scan is still being handled, a new one only produces the helper's busy
                // signal and is dropped; otherwise the progress overlay shows the code and a beep
                // confirms the read.
                if(handlingScan){
                    MyErrorHelper.getInstance(mcontext).HandlingHelper();
                    return;
                } else {
                    MyProgressBarWithWords.getInstance().showProgressBar(true,code);
                    MyErrorHelper.getInstance(mcontext).BeepHelper();
                }

                ScanResult result;
                // Set before the branches below. Every rejecting branch clears it itself, while
                // the bag branch leaves that to setBagInfo's onComplete.
                handlingScan = true;
                if(from.equals("scan")){
                    result = ScanAnalysis.analyseScan(code);
                }else if(from.equals("uhf")){
                    result = ScanAnalysis.analyseUHF(code);
                }else if (from.equals("analysed")){
                    result = ScanAnalysis.analyseScan(code);
                }
                else{
                    result = new ScanResult(false);
                }

                // Board-box, slot, manifest and AKE codes are recognised but rejected with a toast
                // on this screen, and unknown types are reported as invalid; each rejection
                // releases the scan lock and hides the overlay.
                if (result.getCode()) {
                    //扫描到行李则加载该行李的信息，其余类型提示本页无需扫描
                    switch (result.getScanDetail().getType()){
                        case "XL":
                        case "TP":
                            setBagInfo(result.getScanDetail().getResult());
                            break;
                        case "BX":
                            Toast.makeText(UnexpectedBaggageDetail.this,"该页无需扫描板箱",Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "CK":
                            Toast.makeText(UnexpectedBaggageDetail.this,"该页无需扫描槽口",Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "CD":
                            Toast.makeText(UnexpectedBaggageDetail.this,"该页无需扫描舱单",Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        case "AKE":
                            Toast.makeText(UnexpectedBaggageDetail.this,"该页无需扫描AKE",Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                        default:
                            Toast.makeText(UnexpectedBaggageDetail.this,"扫描内容无效",Toast.LENGTH_LONG).show();
                            handlingScan = false;
                            MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                            break;
                    }
                } else {
                    Toast.makeText(UnexpectedBaggageDetail.this,"扫描内容无效",Toast.LENGTH_LONG).show();
                    handlingScan = false;
                    MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                }
            }

            @Override
            public void actionBarBack() {
                UnexpectedBaggageDetail.this.finish();
            }
        };
        myScannerHelper.initView(cScan,cEnable,getSupportActionBar(),"多收少收行李");

        // Tells the scanner helper whether the soft keyboard is up. Clearing the flag waits 500 ms
        // after the keyboard hides, so input arriving just as it closes still counts as keyboard
        // input.
        KeyboardStateObserver.getKeyboardStateObserver(this).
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
                        },500);
                    }
                });
        MyProgressBar.getInstance().init(UnexpectedBaggageDetail.this,(FrameLayout)findViewById(android.R.id.content));
        //初始化view+监听器
        initThisView();
        //初始化时间选择器，多选图片
        initTimePicker();
        initPicturePickView();
        //清空所有显示，启用所有编辑框的输入
        clearAll();
        // clearAll resets every field, and enableAll then unlocks them; both run before the intent
        // fills anything, so loaded values are not wiped.
        enableAll();

        // Expects the "type" extra to be present. "exist" also needs a serializable "detail" list
        // whose first map holds the record, and "new" needs a "bagCode" extra.
        Intent intent = getIntent();
        if(intent.getStringExtra("type").equals("exist")){
            flightDate.setEnabled(false);
            r_type = "edit";
            myScannerHelper.changeActionBarTitle("行李详情");
            goSubmit.setText("修    改");

            // Only the first map of the list is read. Its keys bagCode, t, flt, flightDate, type,
            // comment and picId mirror the UnexpectedDbModel getters used in setBagInfo.
            List<Map<String,String>> list = new ArrayList<>();
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                list = (List<Map<String,String>>)bundle.getSerializable("detail");
                baggage.setText(list.get(0).get("bagCode"));

                if(showT.getVisibility()!=View.VISIBLE) showT.setVisibility(View.VISIBLE);
                t.setText(list.get(0).get("t"));
                flight.setText(list.get(0).get("flt"));
                o_flight = list.get(0).get("flt");

                // A record that already has a flight keeps flight and date locked; with no flight,
                // only the date stays locked, since it was disabled above.
                if(!(o_flight==null||o_flight.equals(""))){
                    flight.setEnabled(false);
                    flightDate.setEnabled(false);
                }
                // Example: a stored date string is reduced by StringHelper to the "yyyy-MM-dd"
                // form that the picker also produces, such as 2021-03-05.
                flightDate.setText(StringHelper.getTimeString(list.get(0).get("flightDate"),"yyyy-MM-dd"));
                if(list.get(0).get("type")!=null)
                {
                    switch (list.get(0).get("type")){
                        case "多收":
                            radio1.setChecked(true);
                            break;
                        case "少收":
                            radio2.setChecked(true);
                            break;
                        default:
                            radioGroup.clearCheck();
                            break;
                    }
                }
                // The o_ values stored here are the baseline for checkEditValid, so an unchanged
                // field is sent as null on edit.
                o_type = list.get(0).get("type");

                enterRemark.setText(list.get(0).get("comment"));
                o_comment = list.get(0).get("comment");

                // Cleared before getUploadFile rebuilds it from the ids that actually download.
                o_picId = "";
                if(list.get(0).get("picId") != null && !list.get(0).get("picId").equals("")) {
                    picIndex++;
                    getUploadFile(list.get(0).get("picId"),picIndex);
                    Toast.makeText(mcontext,"正在获取图片中",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mcontext,"没有图片",Toast.LENGTH_SHORT).show();
                }
            }
        }else if(intent.getStringExtra("type").equals("new")){
            // Add mode: the T row is hidden and the flight data comes from the manifest lookup in
            // getBagBasicMsg rather than from the intent.
            flightDate.setEnabled(true);
            r_type = "add";
            myScannerHelper.changeActionBarTitle("添加多收少收");
            goSubmit.setText("提    交");

            if(showT.getVisibility()!=View.GONE) showT.setVisibility(View.GONE);
            baggage.setText(intent.getStringExtra("bagCode"));
            getBagBasicMsg(intent.getStringExtra("bagCode"));  //调用接口，如果有舱单信息，在航班/日期中显示，且禁止输入
        }else{
            Log.i(TAG, "intent-type:null.");
        }
    }

    /**
     * checkIsExternal runs on every resume, so a change to the preference is applied when the user
     * comes back to the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        myScannerHelper.addToOnResume();
        checkIsExternal();
    }
    private void checkIsExternal(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default true means the submit button is hidden unless the preference has been set to
        // false. This method only hides the button; nothing here shows it again.
        boolean IS_EXTERNAL = prefs.getBoolean("IS_EXTERNAL",true);
        if(IS_EXTERNAL){
            Button confirm_save = (Button) findViewById(R.id.goSubmit);
            if(confirm_save.getVisibility() != View.GONE){
                confirm_save.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Scanner hooks are paused before the superclass call and resumed after it in onResume, in
     * line with the activity lifecycle.
     */
    @Override
    protected void onPause() {
        myScannerHelper.addToOnPause();
        super.onPause();
    }
    /**
     * Every key event goes to the scanner helper first and is then dispatched normally, so
     * hardware scan keys still reach the views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        myScannerHelper.addToDispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Finds the form views and attaches the date and submit listeners. The radio-group listener
     * computes a local value and does nothing else.
     */
    private void initThisView(){
        baggage = findViewById(R.id.baggage);
        showT = findViewById(R.id.showT);
        t = findViewById(R.id.t);

        flight = findViewById(R.id.flight);
        // Shows the flight in upper case; the stored text keeps the typed case, which is why
        // callers apply toUpperCase before comparing or sending.
        flight.setTransformationMethod(new UppercaseEdittext());

        TimeListener          timeListener = new TimeListener();
        // Bounds must be set by hand because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, does not size the drawable.
        Drawable drawable  = getResources().getDrawable(R.drawable.picker_up_down);
        drawable.setBounds(0,0,50,50);
        flightDate = findViewById(R.id.flightDate);
        flightDate.setCompoundDrawables(null,null,drawable,null);
        flightDate.setOnClickListener(timeListener);

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new MultiLineRadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(MultiLineRadioGroup radioGroup, int checkId) {
                View radioButton = UnexpectedBaggageDetail.this.radioGroup.findViewById(checkId);
                boolean isChecked = radioButton != null && radioButton.isPressed();

            }
        });
        radio1 = findViewById(R.id.radio1);
        radio2 = findViewById(R.id.radio2);

        enterRemark = findViewById(R.id.enterRemark);

        goSubmit = findViewById(R.id.goSubmit);
        SubmitListener submitListener = new SubmitListener();
        goSubmit.setOnClickListener(submitListener);

    }
    private void initPicturePickView(){
        recycler_picture = findViewById(R.id.recycler_picture_select);
        //选择相册时的列表初始化
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        // Four-column grid with 8 dp spacing. The add tile opens the gallery for images only,
        // under request code 188, which onActivityResult listens for.
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                PictureSelector.create(UnexpectedBaggageDetail.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
            }
        },false);
        // At most 9 photos can be shown or picked through the adapter.
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);

        // A tap previews the item by its MIME type: video and audio use the external players, and
        // anything else opens the image preview at the tapped position over the whole adapter
        // list.
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    int mimeType = PictureMimeType.getMimeType(media.getMimeType());
                    switch (mimeType) {
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(UnexpectedBaggageDetail.this).themeStyle(R.style.picture_default_style).externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(UnexpectedBaggageDetail.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 预览图片
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(UnexpectedBaggageDetail.this).themeStyle(R.style.picture_default_style)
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
    /**
     * Only a successful result for request 188 is handled. The gallery selection replaces both the
     * shown list and the upload path list, so earlier picks are dropped, not merged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if(requestCode == 188){
                picLinkedList.clear();
                selectList.clear();
                selectList = PictureSelector.obtainMultipleResult(data);
                for(LocalMedia media : selectList){
                    // Below API 29 the picker's plain path is a file path; on 29 and above
                    // getRealPath supplies the file path that File needs for the upload.
                    String imgPath = Build.VERSION.SDK_INT < 29 ? media.getPath() : media.getRealPath();
                    picLinkedList.add(imgPath);
                }
                gridImageAdapter.setList(selectList);
                gridImageAdapter.notifyDataSetChanged();
                // From this point on checkEditValid compares picked paths instead of using the
                // adapter's remainList.
                selectAlbum = true;
            }
        }
    }
    /**
     * Picker shows year, month and day only (the last three flags hide hour, minute and second),
     * seven rows with cyclic wheels; a choice is written into flightDate as yyyy-MM-dd.
     */
    private void initTimePicker(){
        //通过TimePickerBuilder构建日期选择器，build（）一定要在末尾调用
        flightDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                flightDate.setText(getTime(date));
            }
        })
                .setTitleText("航班日期")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isCyclic(true)
                .build();

    }
    /**
     * Looks up existing records for a scanned bag code. Exactly one match switches the screen to
     * edit mode filled from that record; zero or several matches switch to add mode and ask for
     * manifest data. The scan lock and overlay are released in onComplete.
     */
    private void setBagInfo(String code){
        Http_UnexpectedBag http_unexpectedBag = new MyRetrofitUtils().GetRetrofitUnexpectedBag().create(Http_UnexpectedBag.class);
        Map<String,String> map = new HashMap<>();
        map.put("bagCode",code);
        http_unexpectedBag.GetUnexpectedBag(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<UnexpectedDbModel>>() {
                    @Override
                    public void onNext(@NonNull List<UnexpectedDbModel> unexpectedDbModels) {
                        // Unlocks everything first, since a previous successful submit leaves the
                        // form disabled; fields are then locked again as the record requires.
                        enableAll();
                        if(unexpectedDbModels.size()==1){
                            flightDate.setEnabled(false);
                            r_type = "edit";
                            myScannerHelper.changeActionBarTitle("行李详情");
                            goSubmit.setText("修    改");

                            baggage.setText(unexpectedDbModels.get(0).getBagCode());

                            if(showT.getVisibility()!=View.VISIBLE) showT.setVisibility(View.VISIBLE);
                            t.setText(unexpectedDbModels.get(0).getT());

                            flight.setText(unexpectedDbModels.get(0).getFlt());
                            o_flight = unexpectedDbModels.get(0).getFlt();
                            if(!(o_flight==null||o_flight.equals(""))){
                                flight.setEnabled(false);
                                flightDate.setEnabled(false);
                            }

                            flightDate.setText(StringHelper.getTimeString( unexpectedDbModels.get(0).getFlightDate(),"yyyy-MM-dd"));
                            // A null type is mapped to "" so the switch does not fail and the
                            // radio group is cleared instead.
                            switch (unexpectedDbModels.get(0).getType() == null ? "" : unexpectedDbModels.get(0).getType()){
                                case "多收":
                                    radio1.setChecked(true);
                                    break;
                                case "少收":
                                    radio2.setChecked(true);
                                    break;
                                default:
                                    radioGroup.clearCheck();
                                    break;
                            }
                            o_type = unexpectedDbModels.get(0).getType();

                            enterRemark.setText(unexpectedDbModels.get(0).getComment());
                            o_comment = unexpectedDbModels.get(0).getComment();

                            // Stored photos are reloaded under a new picIndex, which cancels the
                            // posting of any download still running for an earlier bag.
                            o_picId = "";
                            if(unexpectedDbModels.get(0).getPicId() != null && !unexpectedDbModels.get(0).getPicId().equals("")) {
                                picIndex++;
                                getUploadFile(unexpectedDbModels.get(0).getPicId(),picIndex);
                                Toast.makeText(mcontext,"正在获取图片中",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mcontext,"没有图片",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Add mode for the scanned code: the date becomes editable and the
                            // manifest lookup may fill and lock flight and date.
                            flightDate.setEnabled(true);
                            r_type = "add";
                            myScannerHelper.changeActionBarTitle("添加多收少收");
                            goSubmit.setText("提    交");

                            if(showT.getVisibility()!=View.GONE) showT.setVisibility(View.GONE);
                            baggage.setText(code);
                            getBagBasicMsg(code);  //调用接口，如果有舱单信息，在航班/日期中显示，且禁止输入
                        }
                    }

                    // RxJava calls onError instead of onComplete, so onComplete is called by hand
                    // to release the scan lock and the overlay.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext,e);
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        handlingScan = false;
                        MyProgressBarWithWords.getInstance().showProgressBar(false,null);
                    }
                });
    }
    /**
     * Does nothing when no view has focus, because a window token is needed to hide the keyboard.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Asks the base service for the manifest entry closest to this bag within the time window from
     * calPeriodNowBefore2After1. A 200 fills flight and date and locks them if a flight came back;
     * a 204 means there is no message, and the user types the flight.
     */
    private void getBagBasicMsg(String code){
        //1.1从HTTP拿对应行李的航班号/FlightDate
        Http_BaseFunction http_BaseFunction =  new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        Map<String,String> map = new HashMap<>();
        map.put("code",code);
        Calculation.TwoTimeModel twoTimeModel = Calculation.calPeriodNowBefore2After1();
        map.put("startTime",twoTimeModel.start);
        map.put("endTime",twoTimeModel.end);
        http_BaseFunction.GetClosestBagBaseMsg(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Response<BagBaseQueryModel>>() {
                    @Override
                    public void onNext(@NonNull Response<BagBaseQueryModel> response) {
                        // The local code shadows the method's parameter; from here on it is the
                        // HTTP status.
                        int code = response.code();
                        if(code==200){
                            BagBaseQueryModel model = response.body();
                            //1.2获取到舱单信息之后在航班/日期中显示，并禁止输入
                            flight.setText(model.getFlight());
                            // A missing flight date falls back to today in the same yyyy-MM-dd
                            // format.
                            flightDate.setText(model.getFlightDate()==null?Calculation.getNowTimeFormat("yyyy-MM-dd"):StringHelper.getTimeString(model.getFlightDate(),"yyyy-MM-dd"));
                            // Locks only when a flight was actually returned; an empty flight
                            // leaves both fields editable even on a 200.
                            if(!flight.getText().toString().equals("")){
                                flight.setEnabled(false);
                                flightDate.setEnabled(false);
                            }

                        } else if (code == 204){
                            Toast.makeText(UnexpectedBaggageDetail.this,"无报文，请自行输入航班信息",Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mcontext,"HTTP状态码有误("+code+")",Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A NullPointerException is reported with the same "no message" text as a
                        // 204; other errors go through the shared toast helper.
                        if(e instanceof NullPointerException){
                            Toast.makeText(UnexpectedBaggageDetail.this,"无报文，请自行输入航班信息",Toast.LENGTH_SHORT).show();
                        } else{
                            MyThrowableFunction.wordsToast(mcontext,e);
                        }
                        // Nothing is waiting on completion here, so calling onComplete has no
                        // effect beyond matching the other observers.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /** 提交数据 **/
    class SubmitListener implements View.OnClickListener {
        /**
         * Hides the keyboard first so the result toast is visible, then submits according to
         * r_type.
         */
        @Override
        public void onClick(View view) {
            hideKeyboard();

            if(r_type.equals("edit")){
                editUnexpectedBag(view);
            } else if (r_type.equals("add")){
                addUnexpectedBag(view);
            } else {
                Log.i("ajax", "提交: type出错");
            }
        }

    }
    /**
     * Submits a new record with the full form values, not the per-field diff. checkEditValid is
     * still used to decide whether anything was entered and whether photos must be uploaded first.
     * On success the form is locked.
     */
    private void addUnexpectedBag(View view){
        if(view != null){
            MyProgressBar.getInstance().showProgressBar(view,true);
        }

        //1.获取多收/少收
        String type = "";
        // The label of the checked radio button becomes the type; with none checked the type stays
        // "".
        switch(radioGroup.getCheckedRadioButtonId()){
            case R.id.radio1:
                type = radio1.getText().toString();
                break;
            case R.id.radio2:
                type = radio2.getText().toString();
                break;
            default:
        }
        // In add mode the o_ fields are still "" unless a record was loaded earlier, so any typed
        // flight, chosen type, remark or picked photo makes the model valid.
        EditModel model = checkEditValid();
        if(model.valid){
            // With new photos the upload runs first, and its returned file ids feed the mark
            // request through flatMap; otherwise the mark request is sent with an empty photo
            // list.
            if(model.newPic){
            //2.上传图片 => (id,id,id,...)
                Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
                Http_UnexpectedBag http_unexpectedBag = new MyRetrofitUtils().GetRetrofitUnexpectedBag().create(Http_UnexpectedBag.class);

                // Multipart body: BagCode and FlightDate form fields, then one file part per
                // picked path named uploadEditUnexpectedBag1, uploadEditUnexpectedBag2 and so on.
                List<MultipartBody.Part> parts = new ArrayList<>();
                parts.add(MultipartBody.Part.createFormData("BagCode",baggage.getText().toString()));
                parts.add(MultipartBody.Part.createFormData("FlightDate",flightDate.getText().toString()));
                int index = 1;
                for(String name : picLinkedList){
                    File file = new File(name);
                    RequestBody requestBody = RequestBody.create(file,MediaType.parse("multipart/form-data"));
                    parts.add(MultipartBody.Part.createFormData("uploadEditUnexpectedBag"+index,file.getName(),requestBody));
                    index ++;
                }

                // Copied into an effectively final local because the anonymous classes below
                // capture it.
                String finalType = type;
                http_baseFunction.Upload(parts)
                        .retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                            // Collects the file ids in the order the upload response lists them
                            // and sends them with the current form values.
                            @Override
                            public Observable<ResponseBody> apply(@NonNull MyFileResult response) throws Exception {
                                List<String> picfiles = new ArrayList<>();
                                for(int i=0;i<response.getResultObj().size();i++){
                                    picfiles.add(response.getResultObj().get(i).getFileId());
                                }
                                MarkUnexpectedBagRequestModel requestModel = new MarkUnexpectedBagRequestModel(
                                        baggage.getText().toString(),flightDate.getText().toString(),flight.getText().toString().toUpperCase(),
                                        picfiles,finalType,enterRemark.getText().toString(),com_staff
                                );
                                return http_unexpectedBag.MarkUnexpectedBag(requestModel);

                            }
                        })
                        .retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            // Locks the form after success so the same record is not submitted
                            // twice from this screen.
                            @Override
                            public void onNext(@NonNull ResponseBody response) {
                                disableAll();
                                Toast.makeText(UnexpectedBaggageDetail.this,"添加"+finalType+"行李成功！",Toast.LENGTH_LONG).show();
                            }

                            // onComplete is called by hand here too, because after onError RxJava
                            // does not call it, and the progress bar would otherwise stay visible.
                            @Override
                            public void onError(@NonNull Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext,e);
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if (view != null)
                                    MyProgressBar.getInstance().showProgressBar(view,false);
                            }
                        });

            } else {
                // No new photos: the mark request carries an empty id list.
                Http_UnexpectedBag http = new MyRetrofitUtils().GetRetrofitUnexpectedBag().create(Http_UnexpectedBag.class);
                ArrayList<String> noPics = new ArrayList<>();
                String finalType1 = type;
                http.MarkUnexpectedBag(new MarkUnexpectedBagRequestModel(baggage.getText().toString(),flightDate.getText().toString(),flight.getText().toString().toUpperCase(),
                        noPics,type,enterRemark.getText().toString(),com_staff))
                        .retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull ResponseBody response) {

                                disableAll();
                                Toast.makeText(UnexpectedBaggageDetail.this,"添加"+finalType1+"行李成功！",Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext,e);
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if (view != null)
                                    MyProgressBar.getInstance().showProgressBar(view,false);

                            }
                        });
            }
        } else {
            // Nothing to send: the progress bar is hidden at once and the user is told nothing was
            // changed.
            if(view != null)
                MyProgressBar.getInstance().showProgressBar(view, false);
            Toast.makeText(UnexpectedBaggageDetail.this,"未进行任何修改",Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Submits an edit as a diff. flight, type and comment are null where unchanged (from
     * checkEditValid). Photos are either freshly uploaded ids or the stored ids that remain in the
     * grid.
     */
    private void editUnexpectedBag(View view){
        if(view != null){
            MyProgressBar.getInstance().showProgressBar(view,true);
        }

        EditModel editModel = checkEditValid();
        if(editModel.valid){
            // Picked photos replace the stored set: only the new upload's ids are sent, not the
            // remaining stored ones.
            if(editModel.newPic){
                //2.上传图片 => (id,id,id,...)
                Http_BaseFunction http_baseFunction = new MyRetrofitUtils().GetRetrofitBaseFunction().create(Http_BaseFunction.class);
                Http_UnexpectedBag http_unexpectedBag = new MyRetrofitUtils().GetRetrofitUnexpectedBag().create(Http_UnexpectedBag.class);

                List<MultipartBody.Part> parts = new ArrayList<>();
                parts.add(MultipartBody.Part.createFormData("BagCode",baggage.getText().toString()));
                parts.add(MultipartBody.Part.createFormData("FlightDate",flightDate.getText().toString()));
                int index = 1;
                for(String name : picLinkedList){
                    File file = new File(name);
                    RequestBody requestBody = RequestBody.create(file,MediaType.parse("multipart/form-data"));
                    parts.add(MultipartBody.Part.createFormData("uploadEditUnexpectedBag"+index,file.getName(),requestBody));
                    index ++;
                }
                http_baseFunction.Upload(parts)
                        .retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                            @Override
                            public Observable<ResponseBody> apply(@NonNull MyFileResult response) throws Exception {
                                List<String> picfiles = new ArrayList<>();
                                for(int i=0;i<response.getResultObj().size();i++){
                                    picfiles.add(response.getResultObj().get(i).getFileId());
                                }
                                // Uses the diff values from editModel rather than the raw form, so
                                // unchanged fields stay null.
                                MarkUnexpectedBagRequestModel requestModel = new MarkUnexpectedBagRequestModel(
                                        baggage.getText().toString(),flightDate.getText().toString(),editModel.flight,
                                        picfiles,editModel.type,editModel.comment,com_staff
                                );
                                return http_unexpectedBag.MarkUnexpectedBag(requestModel);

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

                                disableAll();
                                Toast.makeText(UnexpectedBaggageDetail.this,"修改信息成功！",Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext,e);
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if (view != null)
                                    MyProgressBar.getInstance().showProgressBar(view,false);

                            }
                        });
            } else{
                // picList holds the stored ids still shown in the grid, in remainList order.
                Http_UnexpectedBag http_unexpectedBag = new MyRetrofitUtils().GetRetrofitUnexpectedBag().create(Http_UnexpectedBag.class);
                //将编辑后的数据（未修改的项为null）放入request中提交
                http_unexpectedBag.MarkUnexpectedBag(new MarkUnexpectedBagRequestModel(baggage.getText().toString(),flightDate.getText().toString(),editModel.flight,
                        editModel.picList,editModel.type,editModel.comment,com_staff))
                        .retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ResponseBody>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }

                            @Override
                            public void onNext(@NonNull ResponseBody response) {

                                disableAll();
                                Toast.makeText(UnexpectedBaggageDetail.this,"修改信息成功！",Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext,e);
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if (view != null)
                                    MyProgressBar.getInstance().showProgressBar(view,false);

                            }
                        });
            }

        }else{//若没有任何修改，仅提示未修改
            if(view != null)
                MyProgressBar.getInstance().showProgressBar(view, false);
            Toast.makeText(UnexpectedBaggageDetail.this,"未进行任何修改",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Result of checkEditValid. The three strings are null when unchanged, valid says anything
     * changed, newPic says picked photos must be uploaded, and picList is set only when no gallery
     * selection was made.
     */
    private class EditModel{
        public String flight;
        public String type;
        public String comment;
        public Boolean valid;
        public List<String> picList;
        public boolean newPic;
    }
    /**
     * Compares the form with the loaded o_ values and the photo state to decide what to send.
     * Photos count as changed when newly picked ones differ from the loaded ones, or when stored
     * ones were removed or reordered in the grid.
     */
    private EditModel checkEditValid() {
        EditModel model = new EditModel();
        //获取选中的多收/少收
        String type = "";
        switch(radioGroup.getCheckedRadioButtonId()){
            case R.id.radio1:
                type = radio1.getText().toString();
                break;
            case R.id.radio2:
                type = radio2.getText().toString();
                break;
            default:
        }
        // Example: a record loaded as "多收" with radio1 still checked gives null, while switching
        // to radio2 gives its label.
        if(type.equals(o_type)){
            model.type = null;
        } else {
            model.type = type;
        }

        if(enterRemark.getText().toString().equals(o_comment)){
            model.comment = null;
        } else {
            model.comment = enterRemark.getText().toString();
        }

        // Compared in upper case, because the field only displays upper case; "ab123" typed
        // against a stored "AB123" counts as unchanged.
        if(flight.getText().toString().toUpperCase().equals(o_flight)){
            model.flight = null;
        } else{
            model.flight = flight.getText().toString().toUpperCase();
        }

        model.newPic = false;
        Boolean delePic = false;
        if(selectAlbum){//选择了相册
            // An empty selection does not count as new photos; in that case the branch also leaves
            // picList unset.
            if(selectList == null || selectList.size()<=0){
                //未选取图片，不算新图片
            } else if(r_selectList == null || r_selectList.size()==0){
                // Any selection counts as new when no photos were loaded from the server.
                model.newPic = true;
            } else {
                // Compares paths position by position. A longer selection or any differing pair
                // sets newPic; a pair with a null path is skipped. A shorter selection whose paths
                // all match leaves newPic false.
                for(int i=0;i<selectList.size();i++){
                    if(i >= r_selectList.size()){//比原有图片多
                        model.newPic = true;
                        break;
                    }
                    String a = selectList.get(i).getPath();
                    String b = r_selectList.get(i).getPath();
                    if(a != null && b != null && !selectList.get(i).getPath().equals(r_selectList.get(i).getPath())){//和第 "i" 张图不一样
                        model.newPic = true;
                        break;
                    }
                }
            }
        } else {//没有选择相册
            // Maps the adapter's static remainList (kept positions in the loaded grid) back to
            // stored ids. Example: o_picId "a,b,c" and remainList [0,2] give picList [a,c], and
            // delePic is set both because position 1 holds 2 and because 2 is fewer than 3.
            List<String> pics = new ArrayList<>();
            // An empty o_picId splits into one empty element, so pics has size 1 even when no
            // photos exist.
            String[] piclist = o_picId.split(",");
            for(int i = 0;i<piclist.length;i++){
                pics.add(piclist[i]);
            }
            List<String> picList = new ArrayList<>();
            for(int i = 0;i<TwoWayGridImageAdapter.remainList.size();i++){
                if(i != TwoWayGridImageAdapter.remainList.get(i)) delePic = true;
                picList.add(pics.get(TwoWayGridImageAdapter.remainList.get(i)));
            }
            if(TwoWayGridImageAdapter.remainList.size() < pics.size()) delePic = true;
            model.picList = picList;
        }

        // Nothing changed at all: the caller shows "未进行任何修改" instead of sending.
        if(model.flight == null && model.type == null && model.comment == null && !model.newPic && !delePic)
            model.valid = false;
        else model.valid = true;

        return model;
    }

    /**时间选择器中用到的 监听器**/
    public class TimeListener implements View.OnClickListener {
        /**
         * Opens the date picker; its selection listener writes the result back into flightDate.
         */
        @Override
        public void onClick(View view) {

            flightDatePicker.show();
        }
    }
    /**
     * A new formatter for each call, since SimpleDateFormat is not thread-safe; output is like
     * 2021-03-05.
     */
    private String getTime(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }


    /**
     * Downloads the stored photos for a comma-separated id list. The START message goes first,
     * then one thread per id builds the download URL for the current network mode, fetches the
     * file through Glide, appends the id to o_picId and posts the photo. index is the picIndex
     * value for this load.
     */
    private void getUploadFile(String picIds, final int index) {
        String[] piclist = picIds.split(",");
        final List<String> picIdList = new ArrayList<>();
        for(int i=0;i<piclist.length;i++){
            picIdList.add(piclist[i]);
        }
        for (int i = 0; i < picIdList.size(); i++) {
            if(i==0){
                Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(message);
            }
            // Checked before each thread starts, so a newer load stops an older one from starting
            // further downloads.
            if(picIndex != index) {
                return;
            }
            final int finalI = i;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The download URL depends on NetEnvironmentHandler.mode: "internal" resolves
                    // the host through HttpDns, and any other mode uses a fixed address. The guid
                    // query holds the photo id.
                    String imgPath1;
                    //根据内外网环境，区分图片地址
                    if(NetEnvironmentHandler.mode.equals("internal")){
                        imgPath1= new String(HttpDns.getPictureDns("http://files.internal.example:5000/api/basefunction/") + "api/CommonFile/GetUploadFile?guid=" + picIdList.get(finalI));
                    } else {
                        imgPath1= new String("http://203.0.113.10:5555/api/basefunction/" + "api/CommonFile/GetUploadFile?guid=" + picIdList.get(finalI));
                    }
                    // Blocks this worker thread until Glide has the file or fails.
                    String imgPath = getImgPath(imgPath1);

                    // Locks on mHandler so concurrent threads do not interleave their
                    // read-modify-write of o_picId.
                    synchronized (mHandler) {
                    if(o_picId.equals("")) o_picId = picIdList.get(finalI);
                    else o_picId = o_picId + "," + picIdList.get(finalI);

                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setRealPath(imgPath);
                    localMedia.setPath(imgPath);
                    localMedia.setChooseModel(1);
                    // The file name holds the id's position in the request list, while list order
                    // follows completion order.
                    localMedia.setFileName(String.valueOf(finalI));
                    localMedia.setMimeType("image/jpeg");
                    // Checked again after the download, so a photo from a superseded load is not
                    // posted into a newer bag's grid.
                    if(picIndex == index) {
                        Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        message.obj = localMedia;
                        mHandler.sendMessage(message);
                    }
                    }
                }
            }).start();
        }
    }

    /**
     * Unlocks every input and the submit button and puts the photo adapter into its setWR mode;
     * disableAll reverses each step with setR.
     */
    private void enableAll(){
        flight.setEnabled(true);
        flightDate.setEnabled(true);

        radio1.setEnabled(true);
        radio2.setEnabled(true);
        enterRemark.setEnabled(true);
        goSubmit.setEnabled(true);

        gridImageAdapter.setWR();
    }
    private void disableAll(){
        flight.setEnabled(false);
        flightDate.setEnabled(false);

        radio1.setEnabled(false);
        radio2.setEnabled(false);
        enterRemark.setEnabled(false);
        goSubmit.setEnabled(false);

        gridImageAdapter.setR();
    }
    /**
     * Resets the displayed values only; the o_ baseline fields and the photo lists are left as
     * they are.
     */
    private void clearAll() {
        /**清空所有显示**/
        //标签
        t.setText("");

        //航班
        flight.setText("");
        // A new record starts with today's date rather than an empty field.
        flightDate.setText(Calculation.getNowTimeFormat("yyyy-MM-dd"));

        //多收少收
        radioGroup.clearCheck();

        //备注
        enterRemark.setText("");

        //上传图片
        List<LocalMedia> list = new ArrayList<>();
        // The adapter gets a new empty list and its setWR mode, so the add tile starts empty.
        gridImageAdapter.setWR();
        gridImageAdapter.setList(list);
        gridImageAdapter.notifyDataSetChanged();
    }
    /**
     * Downloads the image at its original size (Integer.MIN_VALUE is Glide's SIZE_ORIGINAL) and
     * returns the local cache file path. It blocks on future.get, so it must run off the main
     * thread, as getUploadFile does.
     */
    private String getImgPath(String imgPath) {
        //待返回的path
        FutureTarget<File> future = Glide.with(mcontext).load(imgPath).error(R.drawable.ic_baseline_error_pic).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
        try {
            File file = future.get();
            String path = file.getAbsolutePath();
            return path;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached when the download fails or is interrupted; callers then store a null path in the
        // LocalMedia.
        return null;
    }
}
