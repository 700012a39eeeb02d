/*
 * Shows one bag record handed in through the "detail" intent extra, then lets the user submit a
 * match for it and returns to the caller. onCreate builds the views and the picture grid, then
 * initData fills the text fields from the first map in the extra. If the record has picture ids,
 * one worker thread per id downloads the image through Glide and posts it to a main-thread Handler
 * that rebuilds the grid. goSubmit sends the match request with RxJava; on success it sets
 * r_matching, so the next onPause returns result 10 and closes the screen.
 */
package com.example.wholeprocess.unlicensedBag.airService;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.example.wholeprocess.beanHttp.beanLossTag.MatchLossTagBagRequestModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_LossTag;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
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
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

/**
 * The order in onCreate matters: initData writes into the views and may start picture loading that
 * feeds gridImageAdapter, so both must be built first.
 */
public class UnlicensedBagAirDetail extends AppCompatActivity {
    private Context mcontext;
    private TextView bag,flight,seat,etd,time,timeDiff,port,weight,source,position,status,sort;
    private Button submit;
    /**
     * Read once when the activity object is created; it is sent as the staff field of the match
     * request.
     */
    private String com_staff = UserRepository.getInstance().getUserName();
    /**
     * Acts as a batch counter. Each initData call that has pictures increments it, and
     * getUploadFile compares it against the value it was given so that a superseded batch stops
     * posting pictures.
     */
    private int picIndex=0;
    /**
     * Touched only inside handleMessage on the main thread; the same list object is handed to the
     * adapter on every refresh.
     */
    private List<LocalMedia> selectList=new ArrayList<>();
    private final int MSG_PICTURE_REFRESH_START = 5;
    private final int MSG_PICTURE_REFRESH = 6;
    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to the
     * main thread's looper. START clears the list, and REFRESH appends one downloaded picture and
     * redraws the grid. START is queued before any worker thread starts, so the clear always comes
     * before that batch's appends.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what==MSG_PICTURE_REFRESH_START){
                selectList.clear();
            }else if(msg.what==MSG_PICTURE_REFRESH){
                LocalMedia localMedia = (LocalMedia) msg.obj;
                selectList.add(localMedia);
                // The whole grid is redrawn after each single picture arrives, so with three ids
                // the grid refreshes three times.
                gridImageAdapter.setList(selectList);
                gridImageAdapter.notifyDataSetChanged();
            }
        }
    };
    RecyclerView recycler_picture;
    TwoWayGridImageAdapter gridImageAdapter;

    /**
     * The r_ fields keep the tag, bag code and flight date from the record so goSubmit can build
     * its request. r_matching turns true only after a successful match.
     */
    private String r_tag="";
    private String r_bag="";
    private String r_flightDate="";
    private Boolean r_matching=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlicensed_bag_air_detail);
        initThisView();
        initPicturePickView();
        // Set after the views are built but before initData, which needs it indirectly through
        // getImgPath's Glide.with(mcontext).
        mcontext=this;
        MyProgressBar.getInstance().init(this,(FrameLayout)findViewById(android.R.id.content));//注册进度条
        List<Map<String, String>> info = new ArrayList<>();
        Bundle extras = getIntent().getExtras();//接收传入的值
        if(extras != null) {
            @SuppressWarnings("unchecked")//抑制警告
            List<Map<String, String>> cfg = (List) extras.getSerializable("detail");
            initData(cfg.get(0));
        }else{//没有正确传值的情况
            // With no extras there is nothing to show, so the screen logs the problem and closes.
            Log.i("ajax","没有正确传值，页面无法初始化");
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        // After a successful match, any pause (leaving, or covering the screen) sets result code
        // 10 and finishes, which tells the calling screen that the bag was matched.
        if(r_matching==true){
            setResult(10,new Intent(this,UnlicensedBagAirMatching.class));
            this.finish();
        }
        super.onPause();
    }

    /**
     * Missing keys come back as null and are shown as-is. timeDiff stays empty and black when
     * fsdtd is null. Otherwise it shows the gap between fsdtd and now, green when isPositive and
     * red otherwise; calDateDifferent is computed twice, once for the text and once for the
     * colour.
     */
    private void initData(Map<String, String> cfg){
        r_tag = cfg.get("tag");
        r_bag = cfg.get("bagCode");
        r_flightDate = cfg.get("flightDate");
        bag.setText(cfg.get("bagCode"));
        flight.setText(cfg.get("flight"));
        etd.setText(StringHelper.getTimeString(cfg.get("rsTime"),"HH:mm"));
        time.setText(StringHelper.getTimeString(cfg.get("fsdtd"),"HH:mm"));
        timeDiff.setText(cfg.get("fsdtd")==null?"":Calculation.calDateDifferent(cfg.get("fsdtd"),Calculation.getNowTime()).diff);
        timeDiff.setTextColor(cfg.get("fsdtd")==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(cfg.get("fsdtd"),Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
        //带出图片
        if(cfg.get("picId")!=null&&!"".equals(cfg.get("picId"))) {
            picIndex++;
            getUploadFile(cfg.get("picId"),picIndex);
        }
    }

    private void initThisView(){
        bag=(TextView)this.findViewById(R.id.bag);
        etd=(TextView)this.findViewById(R.id.etd);
        flight=(TextView)this.findViewById(R.id.flight);
        seat=(TextView)this.findViewById(R.id.seat);
        time=(TextView)this.findViewById(R.id.time);
        timeDiff=(TextView)this.findViewById(R.id.timeDiff);
        port=(TextView)this.findViewById(R.id.port);
        weight=(TextView)this.findViewById(R.id.weight);
        source=(TextView)this.findViewById(R.id.source);
        position=(TextView)this.findViewById(R.id.position);
        status=(TextView)this.findViewById(R.id.status);
        sort=(TextView)this.findViewById(R.id.sort);
        submit=(Button)this.findViewById(R.id.submit);
    }

    //带出图片
    private void getUploadFile(String picIds, final int index_frontOut){
        // Splits the ids on commas: "a,b" gives two guids, and each is downloaded separately.
        // Copying them into a final list lets the worker threads capture them.
        String[] attrId = picIds.split(",");
        final List<String> guids = new ArrayList<>();
        for (int i = 0; i < attrId.length; i++) {
            guids.add(attrId[i]);
        }
        for (int i = 0; i < guids.size(); i++) {
            // Posted only for the first id, so each batch clears the grid exactly once.
            if(i==0){
                Message msg=mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(msg);
            }
            // If a newer batch has started, the loop stops launching downloads for this one.
            if(picIndex==index_frontOut){
                final int index_frontIn=i;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String imgPath="";
                        // The "internal" network mode builds the address from HttpDns's picture
                        // base; any other mode uses a fixed host. Both append the guid as a query
                        // parameter.
                        if(NetEnvironmentHandler.mode.equals("internal")){
                            imgPath = getImgPath(new String(HttpDns.getPictureDns("http://files.example:5000/api/basefunction/")+"api/CommonFile/GetUploadFile?guid="+guids.get(index_frontIn)));
                        }else{
                            imgPath = getImgPath(new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid="+guids.get(index_frontIn)));
                        }
                        // Wraps the cached file as a JPEG image. fileName is the id's position in
                        // the list. The threads run concurrently, so pictures may reach the grid
                        // in a different order than the ids.
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setRealPath(imgPath);
                        localMedia.setPath(imgPath);
                        localMedia.setChooseModel(PictureConfig.TYPE_IMAGE);
                        localMedia.setFileName(String.valueOf(index_frontIn));
                        localMedia.setMimeType("image/jpeg");
                        // Checked again after the download, because a new batch may have started
                        // while this thread was blocked in getImgPath.
                        if(picIndex==index_frontOut){
                            Message msg=mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                            msg.obj=localMedia;
                            mHandler.sendMessage(msg);
                        }
                    }
                }).start();
            }else {
                break;
            }
        }
    }

    /**
     * The request is built from the saved record fields plus com_staff. A null view just skips the
     * progress bar. RetryWithDelay resubscribes after errors according to its own rules. The
     * network call runs on the io scheduler, and the callbacks run on the main thread.
     */
    public void goSubmit(final View view){
        if (view!=null) {
            MyProgressBar.getInstance().showProgressBar(view,true);
        }
        MatchLossTagBagRequestModel matchLossTagBagRequestModel = new MatchLossTagBagRequestModel(r_tag,r_bag,r_flightDate,com_staff);
        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Retrofit retrofitLossTag = myRetrofitUtils.GetRetrofitLossTag();
        Http_LossTag http_LossTag = retrofitLossTag.create(Http_LossTag.class);
        http_LossTag.MatchLossTagBag(matchLossTagBagRequestModel)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Any emitted body counts as success; its content is not read. Disabling
                        // submit blocks a second match.
                        Toast.makeText(UnlicensedBagAirDetail.this, "匹配成功！", Toast.LENGTH_LONG).show();
                        submit.setEnabled(false);
                        r_matching=true;
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyThrowableFunction.objToast(mcontext,e);
                        // RxJava delivers either onError or onComplete, never both, so onComplete
                        // is called by hand here to hide the progress bar.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (view!=null) {
                            MyProgressBar.getInstance().showProgressBar(view,false);
                        }
                    }
                });
    }

    /**
     * Blocks the calling thread until Glide has downloaded the file at full size into its cache,
     * which is why getUploadFile calls it from worker threads. If the download fails or is
     * interrupted, it returns null, and that null becomes the picture's path.
     */
    private String getImgPath(String url){
        String imgPath=null;
        FutureTarget<File> submit = Glide.with(mcontext)
                .load(url)
                .error(R.drawable.ic_baseline_error_pic)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        try {
            imgPath= submit.get().getAbsolutePath();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return imgPath;
    }

    private void initPicturePickView(){
        recycler_picture = findViewById(R.id.recycler_picture_select);
        // A four-column vertical grid with 8dp spacing between cells.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));
        // The add button opens the gallery for images only, using request code 188.
        gridImageAdapter = new TwoWayGridImageAdapter(UnlicensedBagAirDetail.this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                PictureSelector.create(UnlicensedBagAirDetail.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
            }
        },true);
        // Caps the grid at nine pictures.
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Reads the adapter's current list, which shadows the field; position indexes into
                // it.
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    // Chooses the preview by media type. Pictures loaded by getUploadFile are
                    // marked image/jpeg, so they use the default image preview.
                    int mediaType = PictureMimeType.getMimeType(media.getMimeType());
                    switch (mediaType) {
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(UnlicensedBagAirDetail.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(UnlicensedBagAirDetail.this)
                                    .externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 预览图片
                            PictureWindowAnimationStyle mWindowAnimationStyle=new PictureWindowAnimationStyle();
                            mWindowAnimationStyle.activityPreviewEnterAnimation=R.anim.picture_anim_up_in;
                            mWindowAnimationStyle.activityPreviewExitAnimation=R.anim.picture_anim_down_out;
                            // Opens the full-screen image preview at the tapped position over the
                            // whole list, with slide-up and slide-down animations.
                            PictureSelector.create(UnlicensedBagAirDetail.this)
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
