/*
 * Shows one delayed-baggage record passed in through the launching Intent and lets the user submit
 * it to the delay-bag service. onCreate copies the first map of the "detail" extra into the views
 * and the r_ fields and starts a 20-second timer that refreshes the departure countdown. When the
 * launch extra "from" is "air", onCreate also asks the server whether the bag is already recorded
 * as delayed. The submit button then sends either a mark request (ground) or a mark-if-needed
 * followed by a receive request (air), all built as RxJava chains on the Http_DelayBag Retrofit
 * service. A photo grid uses PictureSelector, and worker threads hand downloaded images to
 * mHandler, which adds them on the main thread.
 */
package com.example.wholeprocess.delayBaggage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanDelayBag.DelayBagDbModel;
import com.example.wholeprocess.beanHttp.beanDelayBag.MarkDelayRequestModel;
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
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.ScreenUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class DelayBaggageDetail extends AppCompatActivity {

    private TextView bag,etd,flight,timeDiff,seat,time,port,weight,source,position;
    private EditText remark;
    private TextView sort,tips,status;
    private Button goSubmit;
    /**
     * Read once when the activity object is built; this staff name goes into every mark and
     * receive request.
     */
    private String com_staff= UserRepository.getInstance().getUserName();
    /**
     * Copies of the bag code, scheduled departure time and flight from the intent; r_fsdtd also
     * drives the countdown and supplies the yyyy-MM-dd date sent to the server.
     */
    private String r_bag="",r_fsdtd="",r_flight="";
    /**
     * Chooses the submit branch: stays "ground" unless the intent extra "from" equals "air".
     */
    private String r_from="ground";
    /**
     * Becomes true when the server already lists the bag as delayed, or after a mark succeeds on
     * the air path, so that path can skip the mark call.
     */
    private Boolean r_already=false;
    private Context mcontext;
    /**
     * Holds the countdown timer; onPause clears it and onResume adds a new timer.
     */
    private CompositeDisposable mCompositeDisposable=new CompositeDisposable();
    /**
     * The current countdown subscription; the null or disposed check means only one timer is
     * ticking at a time.
     */
    private Disposable disposable2=null;
    /**
     * Generation number compared with localPicIndex in getUploadFile; a load whose number no
     * longer matches stops starting threads and drops its results.
     */
    private int picIndex=0;
    RecyclerView recycler_picture;
    TwoWayGridImageAdapter gridImageAdapter;
    /**
     * Images shown in the grid, filled only by mHandler on the main thread.
     */
    private List<LocalMedia> selectList=new ArrayList<>();
    /**
     * Message codes for mHandler: 5 empties the grid list, 6 adds one image.
     */
    private final int MSG_PICTURE_REFRESH_START=5;
    private final int MSG_PICTURE_REFRESH=6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initThisView and initPicturePickView call findViewById, or
        // every view lookup returns null.
        setContentView(R.layout.activity_delay_baggage_detail);
        initThisView();
        initPicturePickView();
        // Assigned after the init calls; it is used later by toasts and by Glide in callbacks.
        mcontext=this;
        // Binds the shared progress bar to this activity's content view so SubmitListener can show
        // and hide it.
        MyProgressBar.getInstance().init(DelayBaggageDetail.this,findViewById(android.R.id.content));
        Intent get=getIntent();
        List<Map<String,Object>> delayDetail=new ArrayList<>();
        Bundle bundle = get.getExtras();
        // With no extras nothing is filled and no timer starts; r_fsdtd stays "" so onResume also
        // skips the timer.
        if(bundle!=null){
            // Only the first map of the list is read, so an empty list throws at get(0); each
            // value is cast to String.
            delayDetail = (List<Map<String,Object>>)bundle.getSerializable("detail");
            flight.setText((CharSequence) delayDetail.get(0).get("flight"));
            r_flight= (String) delayDetail.get(0).get("flight");
            time.setText(StringHelper.getTimeString((String) delayDetail.get(0).get("fsdtd"),"HH:mm"));
            r_fsdtd= (String) delayDetail.get(0).get("fsdtd");
            // Countdown text comes from Calculation.calDateDifferent between the departure time
            // and now; a null time shows empty text.
            timeDiff.setText(delayDetail.get(0).get("fsdtd")==null?"":Calculation.calDateDifferent((String) delayDetail.get(0).get("fsdtd"),Calculation.getNowTime()).diff);
            // Green when isPositive, red otherwise, and black when there is no departure time; the
            // difference is computed a second time just for the colour.
            timeDiff.setTextColor(delayDetail.get(0).get("fsdtd")==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent((String) delayDetail.get(0).get("fsdtd"),Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
            if(disposable2==null||disposable2.isDisposed()){
                // interval fires its first tick only after 20 s, which is why the text is set once
                // above; ticks run on the main thread so the views can be updated directly.
                disposable2= Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                timeDiff.setText(r_fsdtd==null?"":Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).diff);
                                timeDiff.setTextColor(r_fsdtd==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
                            }
                        });
                mCompositeDisposable.add(disposable2);
            }
            bag.setText((CharSequence) delayDetail.get(0).get("baggage"));
            r_bag= (String) delayDetail.get(0).get("baggage");
            // An "air" launch relabels the button and starts the server check; that answer arrives
            // asynchronously, so an early submit may still run the mark step.
            if(get.getStringExtra("from")!=null && get.getStringExtra("from").equals("air")){
                goSubmit.setText("确认滞留");
                r_from="air";
                checkIsOrNotDelayBag((String) delayDetail.get(0).get("baggage"),(String) delayDetail.get(0).get("flight"));
            }
            setBaggageData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears the composite, which disposes disposable2, so a new timer is built here;
        // on the first resume after onCreate the timer is still live and the check prevents a
        // second one.
        if(r_fsdtd!=null&&!r_fsdtd.equals("")){
            if(disposable2==null||disposable2.isDisposed()){
                // Refreshed at once because the new interval waits 20 s before its first tick.
                timeDiff.setText(r_fsdtd!=null?Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).diff:"");
                timeDiff.setTextColor(r_fsdtd==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
                disposable2= Observable.interval(20, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                timeDiff.setText(r_fsdtd==null?"":Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).diff);
                                timeDiff.setTextColor(r_fsdtd==null?getResources().getColor(R.color.black):(Calculation.calDateDifferent(r_fsdtd,Calculation.getNowTime()).isPositive?getResources().getColor(R.color.correct_green):getResources().getColor(R.color.error_red)));
                            }
                        });
                mCompositeDisposable.add(disposable2);
            }
        }
    }

    @Override
    protected void onPause() {
        // clear() disposes the timer but leaves the composite usable, so the add in onResume still
        // takes effect.
        if(!mCompositeDisposable.isDisposed()) mCompositeDisposable.clear();
        super.onPause();
    }

    private void initThisView(){
        bag=this.findViewById(R.id.bag);
        etd=this.findViewById(R.id.etd);
        flight=this.findViewById(R.id.flight);
        seat=this.findViewById(R.id.seat);
        time=this.findViewById(R.id.time);
        timeDiff=this.findViewById(R.id.timeDiff);
        port=this.findViewById(R.id.port);
        weight=this.findViewById(R.id.weight);
        source=this.findViewById(R.id.source);
        position=this.findViewById(R.id.position);
        remark=this.findViewById(R.id.remark);
        status=this.findViewById(R.id.status);
        sort=this.findViewById(R.id.sort);
        tips=this.findViewById(R.id.tips);
        goSubmit=this.findViewById(R.id.goSubmit);

        // One listener instance handles every press of the submit button.
        SubmitListener goSubmitListener = new SubmitListener();
        goSubmit.setOnClickListener(goSubmitListener);
    }

    private void setBaggageData(){

    }

    class SubmitListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Hides the keyboard so the remark the user was typing is finished before it is read.
            hideKeyboard();
            // Shown here and hidden in each branch, through onComplete on success or error, or
            // directly in the else branch.
            if(v!=null) MyProgressBar.getInstance().showProgressBar(v,true);
            // A fresh Retrofit service is built for every press.
            Http_DelayBag request = new MyRetrofitUtils().GetRetrofitDelayBag().create(Http_DelayBag.class);
            // Ground path: a single MarkDelayBag request for this one bag, carrying the date,
            // flight, remark and staff name.
            if(r_from.equals("ground")) {
                List<String> bagList = new ArrayList<>();
                bagList.add(bag.getText().toString());
                // Errors resubscribe according to RetryWithDelay; the network call runs on the io
                // scheduler and the results arrive on the main thread for the UI.
                request.MarkDelayBag(new MarkDelayRequestModel(bagList, StringHelper.getTimeString(r_fsdtd, "yyyy-MM-dd"), flight.getText().toString(), remark.getText().toString(), com_staff))
                        .retryWhen(new RetryWithDelay())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DisposableObserver<ResponseBody>() {
                            @Override
                            public void onNext(@NonNull ResponseBody delayBagDbModels) {
                                Toast.makeText(DelayBaggageDetail.this, "已将该行李标记为滞留行李", Toast.LENGTH_SHORT).show();
                                sort.setText("滞留");
                                goSubmit.setEnabled(false);
                                remark.setEnabled(false);
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                // onComplete is called by hand because Rx sends no onComplete
                                // after onError, and the progress bar must still be hidden.
                                MyThrowableFunction.wordsToast(mcontext, e);
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if(v!=null) MyProgressBar.getInstance().showProgressBar(v,false);
                            }
                        });
            }else if(r_from.equals("air")){
                // Mark the bag as delayed first unless it already is, then receive it
                Observable.fromCallable(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return r_already;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(new Function<Boolean, ObservableSource<ResponseBody>>() {
                            @Override
                            public ObservableSource<ResponseBody> apply(Boolean bool) throws Throwable {
                                // The mark request here carries a null remark; the remark goes
                                // only with the receive request.
                                if(!bool){
                                    List<String> bagList = new ArrayList<>();
                                    bagList.add(bag.getText().toString());
                                    MarkDelayRequestModel model=new MarkDelayRequestModel(bagList, StringHelper.getTimeString(r_fsdtd, "yyyy-MM-dd"), flight.getText().toString(), null, com_staff);
                                    return request.MarkDelayBag(model).doOnNext(new Consumer<ResponseBody>() {
                                        @Override
                                        public void accept(ResponseBody body) throws Exception {
                                            // Set in doOnNext so that any later resubscription of
                                            // this chain sees the bag as already marked.
                                            r_already=true;
                                        }
                                    });
                                }else{
                                    // An empty body that only lets the chain move on to the
                                    // receive step; the next flatMap ignores its content.
                                    return Observable.just(new ResponseBody() {
                                        @Nullable
                                        @Override
                                        public MediaType contentType() {
                                            return null;
                                        }

                                        @Override
                                        public long contentLength() {
                                            return 0L;
                                        }

                                        @NonNull
                                        @Override
                                        public BufferedSource source() {
                                            return null;
                                        }
                                    });
                                }
                            }
                        })
                        .flatMap(new Function<ResponseBody, ObservableSource<ResponseBody>>() {
                            @Override
                            public ObservableSource<ResponseBody> apply(ResponseBody responseBody) throws Throwable {
                                // Runs after the mark response or the empty body; the receive
                                // request sends the bag, date, remark and staff name, but no
                                // flight.
                                List<String> bagList = new ArrayList<>();
                                bagList.add(bag.getText().toString());
                                return request.RecvDelayBag(new RecvDelayBagRequestModel(bagList, StringHelper.getTimeString(r_fsdtd, "yyyy-MM-dd"), remark.getText().toString(), com_staff));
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
                                // Reports that the delayed bag was received and locks the form the
                                // same way as the ground path.
                                Toast.makeText(DelayBaggageDetail.this, "已接收该滞留行李", Toast.LENGTH_SHORT).show();
                                sort.setText("滞留");
                                goSubmit.setEnabled(false);
                                remark.setEnabled(false);
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                MyThrowableFunction.wordsToast(mcontext, e);
                                onComplete();
                            }

                            @Override
                            public void onComplete() {
                                if(v!=null) MyProgressBar.getInstance().showProgressBar(v,false);
                            }
                        });
            }else{
                // Reached only if r_from is neither "ground" nor "air"; it hides the progress bar
                // and shows a submit-failed toast.
                if(v!=null) MyProgressBar.getInstance().showProgressBar(v,false);
                Toast.makeText(DelayBaggageDetail.this, "提交失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Nothing is done when no view has focus, since there is no window token to hide from.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //InputMethodManager:意思就是键盘的管理类
        //隐藏软键盘
        //判断当先是否有焦点
        if (getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            //第一个参数：要隐藏的窗口的令牌
            //第二个参数：控制要显示/隐藏时附加输入法标志
        }
    }

    private void checkIsOrNotDelayBag(String bagCode,String flight){
        // Asks the server for delay records matching this bag code and flight.
        Http_DelayBag request = new MyRetrofitUtils().GetRetrofitDelayBag().create(Http_DelayBag.class);
        HashMap<String,String> hashMap=new HashMap<>();
        hashMap.put("bagCode",bagCode);
        hashMap.put("flight",flight);
        request.GetDelayBagMsg(hashMap)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<DelayBagDbModel>>() {
                    @Override
                    public void onNext(@NonNull List<DelayBagDbModel> delayBagDbModels) {
                        // Any non-empty list means the bag is already delayed; an empty list
                        // leaves r_already as it was.
                        if(delayBagDbModels.size()>=1) r_already=true;
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On error only a toast is shown; r_already stays false, so a later air
                        // submit will send the mark first.
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initPicturePickView(){
        //picture select area -- begin
        recycler_picture = findViewById(R.id.recycler_picture_select);
        // Four columns with 8 dp spacing, matching the span count given to the decoration.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));

        // The adapter's add tile opens the image gallery with request code 188; at most 9 pictures
        // can be shown.
        gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                PictureSelector.create(DelayBaggageDetail.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
            }
        },true);
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        ((TwoWayGridImageAdapter)gridImageAdapter).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // This local list shadows the field and reads whatever the adapter currently
                // holds.
                List<LocalMedia> selectList = ((TwoWayGridImageAdapter)gridImageAdapter).getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    // Videos and audio go to external players; any other type opens the image
                    // preview at the tapped position.
                    int mimeType = PictureMimeType.getMimeType(media.getMimeType());
                    switch (mimeType) {
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(DelayBaggageDetail.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(DelayBaggageDetail.this)
                                    .externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 预览图片 可自定长按保存路径
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(DelayBaggageDetail.this)
                                    .themeStyle(R.style.picture_default_style) // xml设置主题
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向，不设置默认使用系统
                                    .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
        //picture select area -- end
    }
    //获取上传的图片文件
    private void getUploadFile(String guid,int localPicIndex){
        // guid is a comma-separated list; for example "g1,g2" yields two guids, so two threads
        // start with index 0 and 1.
        String[] guids=guid.split(",");
        List<String> fileguids=new ArrayList<>();
        for(int i=0;i<guids.length;i++){
            fileguids.add(guids[i]);
        }
        for(int i=0;i<fileguids.size();i++){
            // The clear message is queued before any thread starts, so the main-thread handler
            // empties the list before the first add arrives.
            if(i==0){
                Message message=mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(message);
            }
            // Stops starting threads once picIndex differs from the number this load was started
            // with.
            if(picIndex!=localPicIndex) break;
            final int index=i;
            // One thread per guid, because getImgPath blocks until Glide has downloaded the file.
            Thread thread=new Thread(new Runnable() {
                @Override
                public void run() {
                    String picAddress="";
                    // NetEnvironmentHandler.mode "internal" builds the address from the HttpDns
                    // picture host; any other mode uses a fixed host, and both append the
                    // GetUploadFile path with the guid.
                    if(NetEnvironmentHandler.mode.equals("internal")){
                        picAddress = new String(HttpDns.getPictureDns("http://files.example:5000/api/basefunction/")+"api/CommonFile/GetUploadFile?guid="+fileguids.get(index));
                        picAddress =getImgPath(picAddress);
                    }else{
                        picAddress = new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid="+fileguids.get(index));
                        picAddress =getImgPath(picAddress);
                    }
                    LocalMedia localMedia= new LocalMedia();
                    localMedia.setRealPath(picAddress);
                    localMedia.setPath(picAddress);
                    localMedia.setChooseModel(1);
                    // Threads finish in any order, so the grid follows download completion rather
                    // than guid order; the index is kept as the file name.
                    localMedia.setFileName(String.valueOf(index));
                    localMedia.setMimeType("image/jpeg");//必须要设置，还要注意视频是否要传mp4或其它格式。注意：添加图片用图片MimeType，添加视频用视频MimeType，如果图片或者视频与MimeType没有对应关系，则不显示图标
                    // Checked again after the download so that results from an outdated load are
                    // dropped.
                    if(picIndex==localPicIndex){
                        Message message=mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        message.obj = localMedia;
                        mHandler.sendMessage(message);
                    }
                }
            });
            thread.start();
        }
    }
    private String getImgPath(String imgUrl) {
        String result = null;
        // downloadOnly at original size returns a FutureTarget for Glide's cached copy of the
        // image.
        FutureTarget<File> target = Glide.with(mcontext).load(imgUrl).error(R.drawable.ic_baseline_error_pic).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        File file = null;
        try {
            // get() blocks until the download ends; a failure or interrupt is printed and the
            // method returns null.
            file = target.get();
            result = file.getAbsolutePath();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Created on the main thread, so its messages are handled on the main thread, where the grid
     * may be changed.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_PICTURE_REFRESH_START:
                    //开始刷新图片
                    selectList.clear();
                    break;
                case MSG_PICTURE_REFRESH:
                    //刷新界面上的图片
                    LocalMedia localMedia=(LocalMedia) msg.obj;
                    // Each arriving image is added to the shared list, which is handed to the
                    // adapter again before the whole grid is redrawn.
                    selectList.add(localMedia);
                    ((TwoWayGridImageAdapter)gridImageAdapter).setList(selectList);
                    ((TwoWayGridImageAdapter)gridImageAdapter).notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

}
