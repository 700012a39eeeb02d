/*
 * Edits the remark and photo set saved for one flight, which is identified by a flight number and
 * date passed in the launching Intent. On create it fetches the saved remark records from the
 * server and shows the last one. It then downloads that record's comma-separated photo ids on one
 * worker thread each, and each image comes back to the main thread through mHandler. The user can
 * edit the text, pick a new photo set from the gallery, or remove shown photos, and checkEditValid
 * compares the form with the loaded originals. Submitting either uploads the new files and then
 * sends the update with the returned file ids, or sends the update straight away with the kept
 * original ids.
 */
package com.example.wholeprocess.apronLoadUnload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightCommentMsgDbModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.UpdateFlightMsgRequestModel;
import com.example.wholeprocess.beanHttp.beanResult.HttpResultObjWords;
import com.example.wholeprocess.beanHttp.beanResult.JSONTOBean;
import com.example.wholeprocess.component.MyProgressBar;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.Http_BaseFunction;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.google.gson.Gson;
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
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class ApronUpdateFlightMsg extends AppCompatActivity {
    private Context mcontext;
    /**
     * User name read when the activity object is built; it is sent as the staff value with every
     * update request.
     */
    private String com_staff = UserRepository.getInstance().getUserName();

    private String r_flight = ""; // 原航班号
    private String r_flightDate = ""; // 原航班日期
    private String o_remark = ""; // 原备注
    /**
     * Starts empty and is grown by the download threads, one id at a time, into a comma-joined
     * list. checkEditValid later splits it to map the grid positions still shown back to photo
     * ids.
     */
    private String o_picId = ""; // 原照片

    private TextView flight;
    private TextView flightDate;
    private EditText remark;
    private Button goSubmit;
    private TextView action_bar_title;
    //照片
    RecyclerView recycler_picture;
    TwoWayGridImageAdapter gridImageAdapter; // 图片显示列表
    /**
     * Filled only from a gallery result; these are the files uploaded when newPic is set, numbered
     * in this order.
     */
    private List<String> picLinkedList = new LinkedList<String>(); //新选择的图片路径列表
    /**
     * Record of the photos loaded from the server, appended by mHandler in step with selectList.
     * checkEditValid compares a new gallery pick against it position by position.
     */
    private List<LocalMedia> r_selectList = new ArrayList<>(); // 原图片
    private List<LocalMedia> selectList = new ArrayList<>(); //当前显示的图片
    private Boolean selectAlbum = false; // 是否选择了新图片
    /**
     * Incremented each time a download batch starts, and each batch keeps its own number. Threads
     * whose number no longer matches stop before posting images, so only the latest batch fills
     * the grid.
     */
    private int picIndex = 0; // 照片加载批次

    private boolean handlingScan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apron_update_flight_msg);
        mcontext = ApronUpdateFlightMsg.this;
        // The progress bar is bound to the content frame here, before SubmitListener shows it on a
        // click.
        MyProgressBar.getInstance().init(ApronUpdateFlightMsg.this, (FrameLayout) findViewById(android.R.id.content));
        initThisView();
        initPicturePickView();
        // openAll uses the adapter created by initPicturePickView, so these two calls must run in
        // this order.
        openAll();
        Intent intent = getIntent();
        r_flight = intent.getStringExtra("flight");
        r_flightDate = intent.getStringExtra("flightDate");
        // r_flight and r_flightDate are kept for the submit requests as well as for this first
        // load; missing extras leave them null.
        setPageInfo(r_flight, r_flightDate);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //先判断返回码是否处理
        if (resultCode == Activity.RESULT_OK) {
            // 188 is the request code passed to forResult in the add-picture listener, so only
            // gallery results are handled here.
            if (requestCode == 188) {
                picLinkedList.clear();
                selectList.clear();
                // 图片选择结果回调
                selectList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia localMedia : selectList) {
                    String path;
                    // Below Android 10 getPath is used, and from Android 10 on getRealPath; these
                    // paths are later opened as File objects for the multipart upload.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        path = localMedia.getPath();
                    } else {
                        path = localMedia.getRealPath();
                    }
                    picLinkedList.add(path);
                }
                gridImageAdapter.setList(selectList);
                gridImageAdapter.notifyDataSetChanged();
                // Marks the photos as reselected, which makes checkEditValid compare paths instead
                // of checking for removed photos.
                selectAlbum = true;
            }
        }
    }

    /**
     * 初始化
     */
    private void initThisView() {
        flight = (TextView)findViewById(R.id.flight);
        flightDate = (TextView)findViewById(R.id.flightDate);
        remark = (EditText)findViewById(R.id.remark);
        goSubmit = (Button)findViewById(R.id.goSubmit);
        SubmitListener submitListener = new SubmitListener();
        goSubmit.setOnClickListener(submitListener);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.action_bar_for_no_certain_parent); // 加载自定义视图
            View v = actionBar.getCustomView();
            Button backArrow = (Button)v.findViewById(R.id.back_arrow);
            action_bar_title = (TextView)findViewById(R.id.action_bar_title);
            action_bar_title.setText("航班备注信息");
            backArrow.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    actionBarBack();
                }
            });
        }
        else{
            Log.e("actionbar", "is null");
        }
    }

    private void actionBarBack(){
        finish();
    }

    /**
     * Shows the flight fields and loads the saved remark asynchronously. The date is formatted for
     * display, but the raw value is sent in the query. The request runs on the io scheduler with
     * RetryWithDelay applied through retryWhen, and results arrive on the main thread.
     */
    private void setPageInfo(String flight0, String flightDate0){
        flight.setText(flight0);
        flightDate.setText(StringHelper.getTimeString(flightDate0, "yyyy-MM-dd"));
        MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
        Http_BaseFunction http_baseFunction = myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("flight", flight0);
        params.put("flightDate", flightDate0);
        http_baseFunction.GetFlightCommentMsg(params)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<FlightCommentMsgDbModel>>() {
                    @Override
                    public void onNext(List<FlightCommentMsgDbModel> value) {
                        if (value.size()>0){
                            // The loop leaves i0j at the last index, so with three records it ends
                            // at 2 and the third record's comment and photo ids are used.
                            int i0j=0;
                            //航班备注信息可能有多条，取最后一条
                            for (int i=0; i<value.size(); i++) {
                                if (i>i0j){
                                    i0j=i;
                                }
                            }
                            remark.setText(value.get(i0j).getComment());
                            // Kept so checkEditValid can tell whether the user changed the text.
                            o_remark = value.get(i0j).getComment();
                            if (value.get(i0j).getPicId()!=null && !value.get(i0j).getPicId().equals("")){
                                // Bumping picIndex before the call gives this batch a fresh
                                // number, so threads from any earlier batch discard their results.
                                picIndex++;
                                getUploadFile(value.get(i0j).getPicId(), picIndex); // 获取照片
                            }
                        }
                        else {
                            if (value.size()>0){}
                            else {
                                Log.i("ajax", "航班备注和照片为空");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors that reach here after the retry step are shown as a toast by the
                        // shared helper.
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    //检查可修改的部分，remark为null表示不变
    private EditModel checkEditValid(){
        // valid comes out false only when neither the text nor the photos changed, which
        // SubmitListener reports as no modification. picList is filled only on the no-new-pick
        // branch.
        EditModel m = new EditModel();
        // 检测注释部分是否有变化
        if (remark.getText().toString().equals(o_remark)){
            m.remark=null;
        }
        else{
            m.remark=remark.getText().toString();
        }
        //检测照片部分是否有变化
        m.newPic=false;
        Boolean picChangeBool=false;
        if (selectAlbum){
            if (selectList!=null && selectList.size()>0){
                if (r_selectList!=null && r_selectList.size()!=0){

                    // Pairs photos by position. For example, originals [p1,p2] and a new pick
                    // [p1,p3] set newPic at index 1, and a pick of three photos sets it at index 2
                    // because the originals run out. Pairs where either path is null are skipped
                    // and count as equal.
                    for (int i=0;i<selectList.size();i++){ // 如果有一个不相等说明有更换照片
                        if (i>=r_selectList.size()){ // 新选的照片比原照片多
                            m.newPic=true;
                            break;
                        }
                        if (selectList.get(i).getPath()==null || r_selectList.get(i).getPath()==null){
                            continue;
                        }
                        if (!selectList.get(i).getPath().equals(r_selectList.get(i).getPath())){
                            m.newPic=true;
                            break;
                        }
                    }
                }
                else {
                    // With no loaded originals, any non-empty pick counts as new.
                    m.newPic=true;
                }
            }
        }
        else { //判断照片是否有删除
            // Without a new pick, the adapter's remainList holds the original positions still
            // shown, and each one indexes the split o_picId list. Example: ids a,b,c with
            // remainList [0,2]: at i=1 the entry 2 differs from 1, marking a change, and picList
            // becomes [a,c].
            List<String>list = new ArrayList<>();
            String[] strlist = o_picId.split(",");
            for (int i=0;i<strlist.length;i++){
                list.add(strlist[i]);
            }
            List<String>tmp = new ArrayList<>();
            for (int i=0; i<TwoWayGridImageAdapter.remainList.size();i++){ // 如果有一个不相等说明有删除照片
                if (i!=TwoWayGridImageAdapter.remainList.get(i)){
                    picChangeBool = true;
                }
                tmp.add(list.get(TwoWayGridImageAdapter.remainList.get(i)));
            }
            // Catches removals at the end of the list: remainList [0,1] out of three ids keeps
            // every entry equal to its index, so only this size test sees the change.
            if (TwoWayGridImageAdapter.remainList.size()<list.size()){
                picChangeBool=true;
            }
            m.picList = tmp;
        }

        if (m.remark==null && !m.newPic && !picChangeBool){
            m.valid=false;
        }
        else {
            m.valid=true;
        }
        return m;
    }

    /**
     * Downloads the image at the address into Glide's cache at original size and returns the
     * cached file's absolute path. future.get() blocks, so this is only called from the worker
     * threads in getUploadFile. On an ExecutionException or InterruptedException the trace is
     * printed and null is returned.
     */
    private String getImgPath(String path){ // Glide通过path解析出图片
        FutureTarget<File> future = Glide.with(mcontext)
                .load(path)
                .error(R.drawable.ic_baseline_error_pic)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        String path0 = null;
        try {
            File cacheFile = future.get();
            path0 = cacheFile.getAbsolutePath();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        return path0;
    }

    /**
     * Splits the comma-joined id string and starts one thread per id. The first pass posts
     * MSG_PICTURE_REFRESH_START before any thread starts. Because the handler runs messages in the
     * order they are sent, the handler clears both image lists before any image from this batch
     * arrives.
     */
    private void getUploadFile(String guid, int index){
        String[] strlist = guid.split(",");
        final List<String> guidList = new ArrayList<>();
        for (int i=0;i<strlist.length;i++){
            guidList.add(strlist[i]);
        }
        for (int i=0; i<guidList.size(); i++){
            if (i==0){
                Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);//创建Message实例
                mHandler.sendMessage(message);
            }
            // Stops launching threads once a newer batch has begun.
            if (picIndex != index){ // 有新照片重新获取
                break;
            }
            final int j=i;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String address ="";
                    String path ="";
                    //判断从哪个节点获取
                    if (NetEnvironmentHandler.mode.equals("internal")){
                        address = new String(HttpDns.getPictureDns("http://bps.wholeprocess.example:5000/api/basefunction/") +
                                "api/CommonFile/GetUploadFile?guid=" + guidList.get(j));
                    }
                    else {
                        //internet
                        address = new String("http://203.0.113.10:5555/api/basefunction/" +
                                "api/CommonFile/GetUploadFile?guid=" + guidList.get(j));
                    }
                    path = getImgPath(address);
                    // Locking on the activity keeps concurrent download threads from interleaving
                    // their read-modify-write of o_picId.
                    synchronized (ApronUpdateFlightMsg.this) {
                    // 将图片id存入o_picId
                    if (o_picId.equals("")){
                        o_picId = guidList.get(j);
                    }
                    else {
                        o_picId = o_picId + "," + guidList.get(j);
                    }

                    LocalMedia media = new LocalMedia();
                    media.setRealPath(path);
                    media.setPath(path);
                    media.setChooseModel(1);
                    // The file name is set to the id's position in the split list.
                    media.setFileName(String.valueOf(j));
                    media.setMimeType("image/jpeg");
                    // 更新图片列表
                    if (picIndex != index){ // 有新照片重新获取
                        return;
                    }
                    // The lists and the adapter are changed only on the main thread, so the media
                    // is handed to mHandler rather than added here.
                    Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH);//创建Message实例
                    message.obj = media;
                    mHandler.sendMessage(message);
                    }
                }
            });
            thread.start();
        }
    }
    // 显示和隐藏
    private void blockAll(){
        // Called after a successful save; it disables the remark box and the submit button so the
        // saved form is not sent again. openAll, run from onCreate, enables them.
        gridImageAdapter.setR();
        remark.setEnabled(false);
        goSubmit.setEnabled(false);
    }

    private void openAll(){
        gridImageAdapter.setWR();
        remark.setEnabled(true);
        goSubmit.setEnabled(true);
    }

    /**
     * Result of checkEditValid used by SubmitListener: remark is null when the text is unchanged,
     * and picList holds the kept original ids only when no new gallery pick was made.
     */
    private class EditModel{
        public boolean newPic;
        public List<String> picList;
        public String remark;
        public Boolean valid;
    }

    private void initPicturePickView() {
        recycler_picture = (RecyclerView) findViewById(R.id.recycler_picture_select);
        // Four columns, matching the span given to the spacing decoration below.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        // The 188 request code used here must match the one checked in onActivityResult.
        gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // 进入相册选择
                PictureSelector.create(ApronUpdateFlightMsg.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
            }
        }, false);
        //选择模式
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Reads the adapter's own list, so the preview shows exactly what the grid
                // displays, whether downloaded or newly picked.
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    // Downloaded images are tagged image/jpeg, so they fall through to the default
                    // image preview.
                    int mimeType = PictureMimeType.getMimeType(media.getMimeType());
                    switch (mimeType) {
                        case PictureConfig.TYPE_AUDIO: // 查看音频文件
                            PictureSelector.create(ApronUpdateFlightMsg.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        case PictureConfig.TYPE_VIDEO: // 查看视频文件
                            PictureSelector.create(ApronUpdateFlightMsg.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        default:
                            // 预览图片
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(ApronUpdateFlightMsg.this).themeStyle(R.style.picture_default_style).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).isNotPreviewDownload(true).imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(position, selectList);
                            break;
                    }
                }
            }
        });
    }

    private final int MSG_PICTURE_REFRESH_START = 5; // 重置
    private final int MSG_PICTURE_REFRESH = 6; // 刷新图片
    /**
     * The Handler is created during construction on the main thread, so handleMessage runs there
     * and every list and adapter update happens on that one thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PICTURE_REFRESH_START:
                    // Clearing both lists at the start of a batch keeps images from an earlier
                    // load from mixing with the new ones.
                    r_selectList.clear();
                    selectList.clear();
                    break;
                case MSG_PICTURE_REFRESH:
                    LocalMedia media = (LocalMedia) msg.obj;
                    // 更新图片列表
                    r_selectList.add(media);
                    selectList.add(media);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Acts only when a view has focus, because the window token is taken from it.
     */
    private void hideKeyboard(){
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows the progress bar on the clicked view, runs checkEditValid, and picks one of two
     * request paths. Every outcome, including an unchanged form, hides the bar again.
     */
    class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            hideKeyboard();

            if (v!=null){
                MyProgressBar.getInstance().showProgressBar(v,true);
            }
            final EditModel e = checkEditValid();
            if (e.valid){

                MyRetrofitUtils myRetrofitUtils = new MyRetrofitUtils();
                Http_BaseFunction http_baseFunction = myRetrofitUtils.GetRetrofitBaseFunction().create(Http_BaseFunction.class);

                // The new files are uploaded first, and the flight update is sent only from the
                // flatMap with the ids the server returns, so no update goes out if the upload
                // fails.
                if (e.newPic){ // 如果有新图片批量上传文件，然后提交航班备注
                    List<MultipartBody.Part> data = new ArrayList<>();
                    // 航班信息
                    data.add(MultipartBody.Part.createFormData("BagCode", r_flight));
                    data.add(MultipartBody.Part.createFormData("FlightDate", r_flightDate));
                    // 批量上传
                    int index = 1;
                    for (String path: picLinkedList) {
                        File file = new File(path);
                        data.add(MultipartBody.Part.createFormData("uploadFlightApron"+(index++), file.getName(), RequestBody.create(file, MediaType.parse("multipart/form-data"))));
                    }

                    //发起请求
                    http_baseFunction.Upload(data)
                            .retryWhen(new RetryWithDelay())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(new Function<MyFileResult, Observable<ResponseBody>>() {
                                @Override
                                public Observable<ResponseBody> apply(MyFileResult myFileResult) throws Exception {
                                    // The returned ids, in the order the server lists them,
                                    // replace the original photo set. e.remark may be null here
                                    // when only the photos changed.
                                    List<String> file_Ids = new ArrayList<>();
                                    for (int i=0; i<myFileResult.getResultObj().size(); i++){
                                        file_Ids.add(myFileResult.getResultObj().get(i).getFileId());
                                    }
                                    UpdateFlightMsgRequestModel updateFlightMsgRequestModel = new UpdateFlightMsgRequestModel(r_flight, r_flightDate, e.remark, file_Ids, com_staff);
                                    return http_baseFunction.UpdateFlightCommentMsg(updateFlightMsgRequestModel);
                                }
                            })
                            .retryWhen(new RetryWithDelay())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<ResponseBody>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(ResponseBody value) {
                                    blockAll();
                                    Toast.makeText(ApronUpdateFlightMsg.this, "修改信息成功！", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    MyThrowableFunction.wordsToast(mcontext, e);
                                    // onComplete is called by hand because RxJava delivers only
                                    // one terminal event; without this call the bar would stay
                                    // visible after a failure.
                                    onComplete();
                                }

                                @Override
                                public void onComplete() {
                                    if (v!=null){
                                        MyProgressBar.getInstance().showProgressBar(v,false);
                                    }
                                }
                            });
                }
                else { //如果没有新图片直接提交航班备注
                    // Without a new pick, the kept original ids from checkEditValid are sent, so
                    // photos removed from the grid are dropped from the record.
                    UpdateFlightMsgRequestModel model = new UpdateFlightMsgRequestModel(r_flight, r_flightDate, e.remark, e.picList, com_staff);
                    http_baseFunction.UpdateFlightCommentMsg(model)
                            .retryWhen(new RetryWithDelay())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<ResponseBody>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(ResponseBody value) {
                                    blockAll();
                                    Toast.makeText(ApronUpdateFlightMsg.this, "修改信息成功！", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.d("ajax", String.valueOf(e.getMessage()));
                                    // Codes 500 and 503 get fixed messages. Code 400 parses the
                                    // error body into HttpResultObjWords and shows its remark, or
                                    // a fixed message when it serialises to an empty JSON object.
                                    // Any other code shows the code and the message.
                                    if (e instanceof HttpException) {
                                        HttpException he = (HttpException)e;
                                        if (he.code()==500){
                                            Toast.makeText(ApronUpdateFlightMsg.this, "服务器出错", Toast.LENGTH_SHORT).show();
                                        }
                                        else if (he.code()==503){
                                            Toast.makeText(ApronUpdateFlightMsg.this, "服务器维护或过载，请稍候", Toast.LENGTH_SHORT).show();
                                        }
                                        else if (he.code()==400){
                                            ResponseBody errorBody = he.response().errorBody();
                                            HttpResultObjWords result = JSONTOBean.getInstance().JSONTOBean(errorBody, HttpResultObjWords.class);
                                            String str = new Gson().toJson(result, HttpResultObjWords.class);
                                            if (str.equals("{}")){
                                                Toast.makeText(ApronUpdateFlightMsg.this, "客户端解析为空", Toast.LENGTH_SHORT).show();
                                            }
                                            else {
                                                Toast.makeText(ApronUpdateFlightMsg.this, result.getRemark(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        else {
                                            Toast.makeText(mcontext, he.code()+"||"+e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else if (e instanceof ConnectException) {
                                        Toast.makeText(mcontext, "网络不可用", Toast.LENGTH_SHORT).show();
                                    }
                                    else if (e instanceof SocketTimeoutException) {
                                        Toast.makeText(mcontext, "服务器响应超时", Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        Toast.makeText(ApronUpdateFlightMsg.this, "客户端解析为空", Toast.LENGTH_SHORT).show();
                                    }
                                    // Hides the progress bar after an error, as in the upload
                                    // path.
                                    onComplete();
                                }

                                @Override
                                public void onComplete() {
                                    if (v!=null){
                                        MyProgressBar.getInstance().showProgressBar(v,false);
                                    }
                                }
                            });
                }
            }
            else {
                // Nothing changed, so no request is made and the bar shown at the start of onClick
                // is hidden here.
                if (v!=null){
                    MyProgressBar.getInstance().showProgressBar(v,false);
                }
                Toast.makeText(ApronUpdateFlightMsg.this, "无任何修改", Toast.LENGTH_LONG).show();
            }
        }
    }

}
