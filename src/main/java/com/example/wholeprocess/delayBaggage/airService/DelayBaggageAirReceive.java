/*
 * Shows one delayed-baggage record passed in through the launching Intent, lets the user enter a
 * receive remark, and posts a receive request for that bag number to the delay-baggage service.
 * onCreate fills the text views from the first map in the "detail" extra. It also starts a
 * 20-second main-thread timer that rewrites and recolors the time difference against r_fsdtd.
 * onPause clears the shared CompositeDisposable, and onResume restarts the timer. A photo grid is
 * filled by getUploadFile, which downloads each comma-separated file id on its own thread through
 * Glide and hands each result to mHandler on the main thread, dropping results whose index no
 * longer matches picIndex.
 */
package com.example.wholeprocess.delayBaggage.airService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.example.wholeprocess.beanHttp.beanDelayBag.RecvDelayBagRequestModel;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_DelayBag;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.Calculation;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.ScreenUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public class DelayBaggageAirReceive extends AppCompatActivity {

    private Context mcontext;
    private TextView bag;
    private TextView etd;
    private TextView flight;
    private TextView seat;
    private TextView time;
    private TextView timeDiff;
    private TextView port;

    private TextView weight;
    private TextView source;
    private TextView position;
    private EditText remark;
    private TextView status;
    private TextView sort;
    private TextView tips;

    private TextView recvTime;
    private TextView comment;

    private Button goSubmit;

    /**
     * Read once when the activity object is constructed, so every submit from this screen carries
     * the user name current at that moment.
     */
    private String com_staff = UserRepository.getInstance().getUserName();


    /**
     * Raw fsdtd string from the intent, read by both the timer and the submit request; it stays
     * empty when no extras arrive and becomes null if the map has no "fsdtd" entry, in which case
     * the timer shows empty black text.
     */
    private String r_fsdtd = "";


    /**
     * Holds the timer subscription so onPause can stop it; disposable2 is kept separately so
     * onResume can tell whether a live timer already exists.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private Disposable disposable2 = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay_baggage_air_receive);
        // Views must be bound before setBaggageData and the intent handling below write into them.
        initThisView();
        initPicturePickView();
        setBaggageData();

        mcontext = this;
        // Attaches the progress overlay to the content frame so SubmitListener can show and hide
        // it over the screen.
        MyProgressBar.getInstance().init(this, (FrameLayout) findViewById(android.R.id.content));


        Intent mintent = getIntent();
        List<Map<String, Object>> mdata_use = new ArrayList<Map<String, Object>>();
        Bundle mbundle_get = mintent.getExtras();
        if (mbundle_get != null) {
            // Only the first map of the list is read, so the list must hold at least one entry or
            // the get(0) calls throw.
            List<Map<String, Object>> detail = (List<Map<String, Object>>) mbundle_get.getSerializable("detail");
            flight.setText((String) detail.get(0).get("flight"));
            time.setText(StringHelper.getTimeString( (String) detail.get(0).get("fsdtd"), "HH:mm"));
            r_fsdtd = (String) detail.get(0).get("fsdtd");
            // calDateDifferent yields both the text (diff) and the sign (isPositive); the color is
            // green when positive, red otherwise, and black when no time is present.
            timeDiff.setText(detail.get(0).get("fsdtd")==null ? "": Calculation.calDateDifferent((String) detail.get(0).get("fsdtd"), Calculation.getNowTime()).diff);
            timeDiff.setTextColor(detail.get(0).get("fsdtd")==null ? getResources().getColor(R.color.black) :
                    (Calculation.calDateDifferent( (String) detail.get(0).get("fsdtd"), Calculation.getNowTime()).isPositive) ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red));

            //若20s后仍在页面上，则重启作用于timeDiff的线程
            if (disposable2 == null || disposable2.isDisposed()) {
                // interval first fires only after 20 seconds, which is why the text is set once
                // directly above.
                disposable2 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        timeDiff.setText(r_fsdtd==null ? "": Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                        timeDiff.setTextColor(r_fsdtd==null ? getResources().getColor(R.color.black) :
                                (Calculation.calDateDifferent( r_fsdtd, Calculation.getNowTime()).isPositive) ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red));
                    }
                });
                // Registered in the composite so that clearing it in onPause also stops this
                // timer.
                mCompositeDisposable.add(disposable2);
            }


            bag.setText((String) detail.get(0).get("baggage"));
            recvTime.setText((String) detail.get(0).get("t"));
            comment.setText((String) detail.get(0).get("comment"));
            remark.setText((String) detail.get(0).get("recvComment"));
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        //20s刷新timeDiff
        if (disposable2 == null || disposable2.isDisposed()) {
            timeDiff.setText(r_fsdtd==null ? "": Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
            timeDiff.setTextColor(r_fsdtd==null ? getResources().getColor(R.color.black) :
                    (Calculation.calDateDifferent( r_fsdtd, Calculation.getNowTime()).isPositive) ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red));


            disposable2 = Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    timeDiff.setText(r_fsdtd==null ? "": Calculation.calDateDifferent(r_fsdtd, Calculation.getNowTime()).diff);
                    timeDiff.setTextColor(r_fsdtd==null ? getResources().getColor(R.color.black) :
                            (Calculation.calDateDifferent( r_fsdtd, Calculation.getNowTime()).isPositive) ? getResources().getColor(R.color.correct_green) : getResources().getColor(R.color.error_red));

                }
            });
            mCompositeDisposable.add(disposable2);
        }
    }

    @Override
    protected void onPause() {
        // clear() rather than dispose() keeps the composite usable, because adding to a disposed
        // CompositeDisposable disposes the new item immediately and the restarted timer would
        // never tick.
        if(!mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();
        super.onPause();
    }

    private void initThisView(){
        bag = this.findViewById(R.id.bag);
        etd = this.findViewById(R.id.etd);
        flight = this.findViewById(R.id.flight);
        seat = this.findViewById(R.id.seat);
        time = this.findViewById(R.id.time);
        timeDiff = this.findViewById(R.id.timeDiff);
        port = this.findViewById(R.id.port);

        weight = this.findViewById(R.id.weight);
        source = this.findViewById(R.id.source);
        position = this.findViewById(R.id.position);
        remark = this.findViewById(R.id.remark);
        status = this.findViewById(R.id.status);
        sort = this.findViewById(R.id.sort);
        tips = this.findViewById(R.id.tips);

        recvTime = this.findViewById(R.id.recvTime);
        comment = this.findViewById(R.id.comment);
        goSubmit = this.findViewById(R.id.goSubmit);
        SubmitListener submitListener = new SubmitListener();
        goSubmit.setOnClickListener(submitListener);
    }

    private void setBaggageData(){
        // The category label is fixed for this screen rather than taken from the intent.
        sort.setText("滞留");
    }

    /**
     * Sends the receive request for the bag number shown in the bag field.
     */
    class SubmitListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Closes the keyboard first so the remark field does not cover the progress overlay.
            hideKeyboard();
            if (v != null) {
                MyProgressBar.getInstance().showProgressBar(v, true);
            }
            // A new Retrofit service instance is built on each click.
            Http_DelayBag req = new MyRetrofitUtils().GetRetrofitDelayBag().create(Http_DelayBag.class);

            // The API takes a list of bag numbers; this screen always sends a list of exactly one.
            List<String> baggageNumList = new ArrayList<>();
            baggageNumList.add(bag.getText().toString());
            // The request carries the bag number, the date part of fsdtd formatted as yyyy-MM-dd,
            // the remark text and the staff name; RetryWithDelay resubscribes after errors, the
            // call runs on the io scheduler and results arrive on the main thread.
            req.RecvDelayBag(new RecvDelayBagRequestModel(baggageNumList, StringHelper.getTimeString(r_fsdtd, "yyyy-MM-dd"), remark.getText().toString(), com_staff))
                    .retryWhen(new RetryWithDelay())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<ResponseBody>() {
                        @Override
                        public void onNext(@NonNull ResponseBody responseBody) {
                            Toast.makeText(DelayBaggageAirReceive.this, "已接收该滞留行李", Toast.LENGTH_SHORT).show();
                            // Disabling the button and the remark after success stops the same bag
                            // from being received twice from this screen.
                            goSubmit.setEnabled(false);
                            remark.setEnabled(false);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            MyThrowableFunction.wordsToast(mcontext, e);
                            // RxJava does not call onComplete after onError, so it is called here
                            // by hand to hide the progress overlay on failure too.
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            // Mirrors the null check on show, so the overlay is only hidden for
                            // the view it was shown on.
                            if (v != null) {
                                MyProgressBar.getInstance().showProgressBar(v, false);
                            }
                        }
                    });
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, and the keyboard is left alone.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    //以下为相片查看部分
    private int picIndex = 0;
    TwoWayGridImageAdapter gridImageAdapter;
    RecyclerView recycler_picture;
    private void getUploadFile(String guid, int index){//index用来看picIndex是否已更新
        // Example: "a,b,c" splits into three ids, starts three threads, and gives the pictures
        // file names "0", "1" and "2".
        String[] guidArr = guid.split(",");
        List<String> guidList = new ArrayList<>();
        for (int i= 0; i< guidArr.length;i++){
            guidList.add(guidArr[i]);
        }
        for(int k=0; k<guidList.size(); k++){
            // The clear message is queued before any thread starts, so on the main thread the old
            // pictures are removed before any new one is added.
            if(k==0){
                //给新的相片链接清掉旧的图片
                Message msg = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(msg);
            }
            // Stops starting further downloads once a newer load has taken over; threads already
            // running check again before posting.
            if(picIndex != index) break;//若picIndex不再等于index，则停止图片传输

            final int finalK = k;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String rootUrl;
                    // The host is chosen by the network mode: internal mode resolves it through
                    // HttpDns, any other mode uses a fixed host.
                    if(NetEnvironmentHandler.mode.equals("internal"))
                        rootUrl = new String(HttpDns.getPictureDns("http://files.example:5000/api/basefunction/") + "api/CommonFile/GetUploadFile?guid=" + guidList.get(finalK));
                    else
                        rootUrl = new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid=" + guidList.get(finalK));

                    // Blocks this worker thread until Glide has finished the download, which is
                    // why each file gets its own thread instead of running on the main thread.
                    String localUrl = getImgPath(rootUrl);

                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setRealPath(localUrl);
                    localMedia.setPath(localUrl);
                    localMedia.setChooseModel(1);   //1：图片；2：视频；3：音频
                    // Threads finish in any order and each picture is appended when it arrives, so
                    // the grid order follows completion order; the file name keeps the original
                    // position k.
                    localMedia.setFileName(String.valueOf(finalK));
                    // Marked as a JPEG image so the item click handler takes the image preview
                    // branch.
                    localMedia.setMimeType("image/jpeg");
                    if(picIndex == index){
                        //加载该图像
                        Message msg = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        msg.obj = localMedia;
                        mHandler.sendMessage(msg);
                    }
                }
            }).start();
        }

    }

    /**
     * Blocking download through Glide; it returns the cached file's absolute path, or null if the
     * download fails or the wait is interrupted.
     */
    private String getImgPath(String imgurl){
        String localUrl = null;

        FutureTarget<File> imgtarget = Glide.with(mcontext).load(imgurl).error(R.drawable.ic_baseline_error_pic).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        try {
            File orginFile = (File) imgtarget.get();
            localUrl = orginFile.getAbsolutePath();//这里是本地地址。
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return localUrl;
    }

    /**
     * Backing list for the grid, changed only inside mHandler and therefore only on the main
     * thread.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private final int MSG_PICTURE_REFRESH_START = 5;
    private final int MSG_PICTURE_REFRESH = 6;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so adapter updates here run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_PICTURE_REFRESH_START:
                    selectList.clear();
                    break;
                case MSG_PICTURE_REFRESH:
                    LocalMedia localMedia = (LocalMedia) msg.obj;
                    selectList.add(localMedia);
                    // The same list object is handed over each time and the whole grid is redrawn,
                    // so each arriving picture is shown as soon as it is added.
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    private void initPicturePickView(){
        recycler_picture = findViewById(R.id.recycler_picture_select);
        // Four columns with 8 dp spacing; the decoration's column count must match the layout
        // manager's.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));


        gridImageAdapter = new TwoWayGridImageAdapter(this
                , new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // Opens the image gallery with request code 188 when the add tile is tapped.
                PictureSelector.create(DelayBaggageAirReceive.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
            }
        }, true);
        // The grid accepts at most nine pictures.
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // This local list is the adapter's current data, not the selectList field, so the
                // preview shows exactly what the grid displays.
                List<LocalMedia> selectList = gridImageAdapter.getData();
                // Guards the get(position) below against a tap on an empty grid.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    // The media type code picks the previewer: 2 plays video, 3 plays audio, and
                    // anything else opens the image gallery preview.
                    switch (mediaType) {
                        case 2://选择的是视频
                            PictureSelector.create(DelayBaggageAirReceive.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case 3://选择的是音频
                            PictureSelector.create(DelayBaggageAirReceive.this)
                                    .externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // Image preview slides up on enter and down on exit, starts at the
                            // tapped position, and blocks long-press download.
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(DelayBaggageAirReceive.this)
                                    .themeStyle(R.style.picture_default_style) // xml设置主题
                                    .setRequestedOrientation(-1)
                                    .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, selectList);



                            break;
                    }
                }
            }
        });
    }

}
