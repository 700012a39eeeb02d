/*
 * Shows one load-planning record, fetched by the integer key passed in the launching intent, and
 * offers confirm or cancel-request actions based on the current user's claims. The flow runs from
 * onCreate through initView, which wires views and click handlers, to initData, which starts
 * getDataFromNet and observes the ViewModel's picture list. A successful fetch goes to
 * setViewData, which fills the fields, sets button labels and visibility from the record's "1"
 * flags, and passes up to three image paths to getImage. getImage downloads each file and
 * publishes the results through the ViewModel, and the observer then refreshes the grid. A button
 * click reads the same flags from the stored pzMsgModel and sends one of four action requests
 * through getParam and requestInner.
 */
package com.example.wholeprocess.bagpick.pz;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.BagPickRetrofit;
import com.example.wholeprocess.bagpick.HttpRequest_bagpick_interface;
import com.example.wholeprocess.bagpick.models.BagPickResponseBean;
import com.example.wholeprocess.bagpick.models.BagPickResponseWithoutDataBean;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FileInfoModel;
import com.example.wholeprocess.bagpick.models.PzMsgModel;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.example.wholeprocess.photopicker.GridImageAdapterOnlyDisplay;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;
import com.luck.picture.lib.tools.ScreenUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class BagPickPeiZaiDetailActivity extends AppCompatActivity {
    /**
     * Intent extra name for the record key. It is read with getIntExtra, so callers must put an
     * int. A missing extra gives 0, which is then requested as "0".
     */
    public static final String KEY_ID = "BAGPICK_PEIZAI_NUMBER";
    private static final String TAG = "PeiZai";
    public static ArrayList<String> list_imageUrls = new ArrayList<>();
    // 当前展示的配载信息编号
    private String key_id;

    /**
     * Display fields, all filled by setViewData from the fetched record.
     */
    private EditText etarvcd;
    private EditText etfltnr;
    private EditText etetd;
    private EditText etfstime;
    private EditText etendtime;
    private EditText etstatus;
    /**
     * Its label and visibility are decided in setViewData, and its click handler checks the flags
     * in the same order so the action matches the label.
     */
    private Button btn_action;
    private Button btn_cancel;
    private TextView tvendtime;

    /**
     * Holds the picture list LiveData. It is scoped to this activity by ViewModelProvider, and
     * getImage writes to it while the observer set up in initData reads from it.
     */
    BagPickPZViewModel viewModel;


    //定义一个展示图片的适配器
    GridImageAdapterOnlyDisplay gridImageAdapter;
    RecyclerView imageRecyclerView;


    private  String pzid;
    private String txtfltnr;
    private String txtdepttm;
    private  String citystr;
    private  String trastr;
    private  String pristr;
    private  String curuser;
    private String strfltdt;
    private String right;
    private String status;
    private String itemid;
    private String imgadd1;
    private String imgadd2;
    private String imgadd3;
    private String sysflag;

    private String editflag;
    Cursor tempcursor;

    /**
     * Starts as a fresh model and is replaced by setViewData. Both click handlers read their flags
     * from whichever record was stored last.
     */
    private PzMsgModel pzMsgModel = new PzMsgModel();

    /**
     * Captured once when the activity is built, then sent as "account" with every action request
     * in getParam.
     */
    private String account = UserRepository.getInstance().getUserName();

    /**
     * Captured once, then sent as "username" in getParam.
     */
    private String username = UserRepository.getInstance().getNickName();


    private String popmessage;

    Dialog dialog;

    ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_pick_pei_zai_detail);

        // Obtained before initData runs, because initData observes this ViewModel's LiveData.
        viewModel = new ViewModelProvider(this).get(BagPickPZViewModel.class);

        // initView must run first, since the fetch callback and the LiveData observer write to the
        // views and the adapter created there.
        initView();
        initData();
    }




    private void initView(){

        this.setTitle("明细信息");

        //绑定到控件上
        etarvcd = (EditText) this.findViewById(R.id.editText_arvcd);
        etfltnr = (EditText) this.findViewById(R.id.editText_fltnr);
        etetd = (EditText) this.findViewById(R.id.editText_etd);
        etfstime = (EditText) this.findViewById(R.id.editText_fstime);
        etendtime = (EditText) this.findViewById(R.id.editText_endtime);
        etstatus = (EditText) this.findViewById(R.id.editText_status);
        tvendtime = this.findViewById(R.id.textView_endtime);
        btn_action = (Button)this.findViewById(R.id.btn_action);


        btn_action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Claims are tested in order, so a user holding BagPick_ZX always takes this
                // branch even if they hold other claims too. The other two branches do nothing for
                // this button.
                if( UserRepository.getInstance().getClaim("BagPick_ZX")){
                    //配载执行确认
                    if (pzMsgModel.getConfirmcancelreqflag().equals("1")){//确认撤销请求，同 setViewData 的按钮文字
                        comfirmcancelpzmsgreq();
                    }else if (pzMsgModel.getConfirmflag().equals("1")){//确认配载信息
                        comfirmpzmsg();
                    }
                }
                else if( UserRepository.getInstance().getClaim("BagPick_PZHF")){
                }else if( UserRepository.getInstance().getClaim("BagPick_Leader")){


                }


            }
        });


        btn_cancel = this.findViewById(R.id.btn_cancel);
        // Stays hidden unless setViewData shows it for a BagPick_PZHF holder whose record has the
        // send or back flag set to "1".
        btn_cancel.setVisibility(View.GONE);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This branch is only reached if a BagPick_ZX holder can see the button, since
                // setViewData never shows btn_cancel for that claim.
                if( UserRepository.getInstance().getClaim("BagPick_ZX")){
                    if (pzMsgModel.getConfirmcancelreqflag().equals("1")){//确认撤销请求
                        comfirmcancelpzmsgreq();
                    }
                }
                else if( UserRepository.getInstance().getClaim("BagPick_PZHF")){
                    // The send flag wins over the back flag, matching the label order in
                    // setViewData: "发出撤销请求" leads here and "退回撤销请求" leads to backcancelpzmsgreq.
                    if (pzMsgModel.getSendcancelreqflag().equals("1")){//发出撤销请求
                        sendcancelpzmsgreq();
                    }else if (pzMsgModel.getBackcancelreqflag().equals("1")){//拒绝撤销请求
                        backcancelpzmsgreq();
                    }
                }else if( UserRepository.getInstance().getClaim("BagPick_Leader")){


                }
            }
        });


        //绑定到控件上
        imageRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerview_image_list);

        // Four columns, laid out vertically, with 8dp spacing added by the item decoration below.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this,
                4, GridLayoutManager.VERTICAL, false);

        //设定layoutManager
        imageRecyclerView.setLayoutManager(manager);
        //设定间隔
        imageRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));


        // Display-only grid, so the add-picture callback is left empty.
        gridImageAdapter = new GridImageAdapterOnlyDisplay(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {

            }
        });


        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Preview opens at the clicked position over the adapter's whole list, so the user
                // can swipe through every loaded image.
                List<LocalMedia> selectList = gridImageAdapter.getData();

                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    PictureMimeType.getMimeType(pictureType);
                    PictureSelector.create(BagPickPeiZaiDetailActivity.this)
                            .themeStyle(R.style.picture_default_style)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .isNotPreviewDownload(true)
                            .imageEngine(GlideEngine.createGlideEngine())
                            //打开外部图片的预览
                            .openExternalPreview(position, selectList);


                }

            }
        });

        //设置对recyclerview的适配
        imageRecyclerView.setAdapter(gridImageAdapter);


    }


    private void initData(){
        //取得键值
        Intent intent = getIntent();
        if(intent!=null){
            // The int key becomes a string and is kept in key_id. The same value is sent both by
            // the fetch and by every action request.
            key_id = String.valueOf( intent.getIntExtra(KEY_ID,0));
            //提取详情数据
            getDataFromNet(key_id);
        }

        //绑定到图片列表的变化观察者
        viewModel.getPicMutableLiveData().observe(this, new Observer<List<LocalMedia>>() {
            @Override
            public void onChanged(List<LocalMedia> localMedia) {
                // Reads the LiveData's current value and skips null, then replaces the adapter's
                // list and redraws the whole grid.
                List<LocalMedia> temp = viewModel.getPicMutableLiveData().getValue();
                if (temp != null) {
                    gridImageAdapter.setList(temp);
                    gridImageAdapter.notifyDataSetChanged();

                }
            }
        });

    }


    private void setViewData(PzMsgModel pzMsgModel){
        // Stored so the click handlers can read the flags that chose the button labels here.
        this.pzMsgModel = pzMsgModel;
        etfltnr.setText(pzMsgModel.getFlt());
        etetd.setText(pzMsgModel.getF_etd());
        etstatus.setText(pzMsgModel.getStatus_flag());
        etarvcd.setText(pzMsgModel.getPassenger_destination());
        etfstime.setText(pzMsgModel.getMsg_send_time());

        etendtime.setText(pzMsgModel.getMsg_confirm_time());



        // For example, a BagPick_ZX holder whose record has confirmcancelreqflag "0" and
        // confirmflag "1" sees "确认配载信息", and a click then calls comfirmpzmsg. If neither flag is
        // "1", the action button is hidden.
        if (UserRepository.getInstance().getClaim("BagPick_ZX")){//配载执行人
            if (pzMsgModel.getConfirmcancelreqflag().equals("1")){//撤销确认
                btn_action.setText("确认撤销请求");
            }else if (pzMsgModel.getConfirmflag().equals("1")){//配载信息需要确认
                btn_action.setText("确认配载信息");
            }else{
                btn_action.setVisibility(View.INVISIBLE);
            }
        }

        else if (UserRepository.getInstance().getClaim("BagPick_PZHF")){//配载回复人
            // For a BagPick_PZHF holder, only btn_cancel is used for actions. The action button is
            // hidden only when neither cancel flag is "1".
            if (pzMsgModel.getSendcancelreqflag().equals("1")){//提交撤销申请
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setText("发出撤销请求");
            }else if (pzMsgModel.getBackcancelreqflag().equals("1")){// 退回撤销申请
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setText("退回撤销请求");
            }else{
                btn_action.setVisibility(View.INVISIBLE);
            }
        }else{
            // Users holding none of the three claims get neither button, since btn_cancel stays
            // GONE from initView.
            btn_action.setVisibility(View.INVISIBLE);
        }

        // Null or empty paths are skipped and order is kept. For example, with path1 empty and
        // path2 and path3 set, two images are requested in that order.
        List<String> images = new ArrayList<>();
        if(!TextUtils.isEmpty( pzMsgModel.getPath1()) ){
            images.add(pzMsgModel.getPath1());
        }
        if(!TextUtils.isEmpty( pzMsgModel.getPath2()) ){
            images.add(pzMsgModel.getPath2());
        }
        if(!TextUtils.isEmpty( pzMsgModel.getPath3()) ){
            images.add(pzMsgModel.getPath3());
        }

        getImage(images);


    }


    /**
     * 获取图片
     * @param urls
     */
    private void getImage(List<String> urls) {

            // With no paths, no request is made and the LiveData is left untouched, so the grid
            // stays as it was.
            if (urls.size() <=0 ){
                return;
            }


        // The file downloads use the base Retrofit instance, while the record fetch and the
        // actions use GetBagPickRetrofit.
        HttpRequest_bagpick_interface request = new BagPickRetrofit().GetBaseRetrofit().create(HttpRequest_bagpick_interface.class);





           List<LocalMedia> localMediaList= new ArrayList<>();
            // concatMap runs one request at a time in url order. This keeps the nth file body
            // lined up with the nth file-info response in the zip below.
            Observable<ResponseBody> responseBodyOb = Observable.fromIterable(urls)
                    .subscribeOn(Schedulers.io())
                    .concatMap(new Function<String, ObservableSource<ResponseBody>>(){
                        @Override
                        public ObservableSource<ResponseBody> apply(String s) throws Throwable {
                            return request.GetUploadFile(s);
                        }
                    });

            Observable<FileInfoModel> fileModelOb = Observable.fromIterable(urls)
                    .subscribeOn(Schedulers.io())
                    .concatMap(new Function<String, ObservableSource<FileInfoModel>>(){
                        @Override
                        public ObservableSource<FileInfoModel> apply(String s) throws Throwable {
                            return request.GetUploadFileMsg(s);
                        }
                    });

            Observable<String> stringOb = Observable.fromIterable(urls)
                    .subscribeOn(Schedulers.io());


            // 合并图片内容与文件信息，生成LocalMedia
            Observable<LocalMedia> imageBitmapOb =  Observable.zip(responseBodyOb, fileModelOb,
                new BiFunction<ResponseBody, FileInfoModel, LocalMedia>() {
                    @Override
                    public LocalMedia apply(ResponseBody responseBody, FileInfoModel fileModel) throws Throwable {


                        // 使用glide加载网络图片时，使用downloadOnly方法，以便在不在重要线程加载图片导致的卡顿现象
                        String localpath;
                        try {
                            // Glide's get() blocks until the bytes are written to a cached file.
                            // This is done here because the zip function runs on an io scheduler
                            // thread, not the main thread. The response body is read only once,
                            // here.
                            File file = Glide.with(BagPickPeiZaiDetailActivity.this)
                                    .load(responseBody.bytes())
                                    .downloadOnly(500,500).get();
                            localpath = file.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a failed save the item is still built, with an empty path, but it
                            // keeps its file name and mime type.
                            localpath = "";
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            localpath = "";
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                            localpath = "";
                        }

                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setRealPath(localpath);
                        localMedia.setPath(localpath);
                        localMedia.setChooseModel(PictureMimeType.ofImage());

                        // The display name and content type come from the file-info call paired
                        // with this body.
                        localMedia.setFileName(fileModel.getDisplayName());

                        localMedia.setMimeType(fileModel.getContentType());
                        return localMedia;

                    }
                });

            imageBitmapOb.observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<LocalMedia>() {
                        @Override
                        public void onNext(LocalMedia value) {
                            if (value != null) {
                                // Items are collected on the main thread, and the list is only
                                // touched there, in onNext and onComplete.
                                localMediaList.add(value);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only HTTP errors are logged. The error body is read once, because
                            // its bytes come from a stream that cannot be read again.
                            if (e instanceof HttpException) {
                                HttpException exception = (HttpException) e;
                                //这部分是处理返回的Json串
                                ResponseBody responseBody = exception.response().errorBody();

                                // 值取一次，bytes方法是基于stream的方法，读取过后就不能再次读取。
                                try {
                                    try {
                                        String message = new String(responseBody.bytes());
                                        Log.d(TAG, message);
                                    } catch (IOException ioException) {
                                        ioException.printStackTrace();
                                    }
                                } finally {
                                }


                            }




                        }

                        @Override
                        public void onComplete() {
                            // The whole list is published at once, which triggers the observer
                            // registered in initData.
                            viewModel.setPicMutableLiveData(localMediaList);
                        }
                    });



    }




    /**
     * 从网络获取数据
     * */
    private void getDataFromNet(String key_id){
        // The record is requested with a single key_id entry.
        Map<String, String> maps = new HashMap<>();
        maps.put("key_id", key_id);

        BagPickRetrofit baseBagPickRetrofit = new BagPickRetrofit();
        HttpRequest_bagpick_interface request = baseBagPickRetrofit.GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);


        Observable<BagPickResponseBean> observer = request.getpzmsgdatabykeyid(maps);


        observer.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseBean>() {


                    @Override
                    public void onNext(BagPickResponseBean value) {
                        //在主线程工作所以能直接更新ui
                        if (value.getResultcode().equals("200")) {
                            //然后进行一个成功状态会返回的数据进行处理

                            List<JsonObject> data = value.getData();
                            // Each JsonObject in data is parsed with Gson into a PzMsgModel. Only
                            // the first one is shown, and an empty data list leaves the screen
                            // unchanged.
                            List<PzMsgModel> list = new ArrayList<>();
                            Gson gson = new Gson();
                            for (JsonObject jsonObject : data) {
                                PzMsgModel selectObj = gson.fromJson(jsonObject, PzMsgModel.class);
                                list.add(selectObj);
                            }
                            if (list.size() >0){
                                setViewData(list.get(0));
                            }
                        } else {
                            // A result code other than "200" logs the code joined with the message
                            // and shows the server message as a toast.
                            Log.i(TAG, value.getResultcode() + value.getMessage());
                            Toast.makeText(BagPickPeiZaiDetailActivity.this, value.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }


                });

    }

    //生成基本参数
    private RequestBody getParam(){
     // Builds a JSON object of three strings, for example account, username and key_id "42" for an
     // intent extra of 42. Field order follows HashMap iteration, so it is not fixed.
     Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("username", username);
        map.put("key_id", key_id);

        // 创建RequestBody并添加参数
        return RequestBody.create(
                new Gson().toJson(map),
                MediaType.parse("application/json; charset=utf-8")
        );



    }


    //公共请求调用
    private void requestInner(Observable<BagPickResponseWithoutDataBean> observer) {

        // The server message is shown as a toast on both outcomes, and only non-"200" results are
        // also logged. Both buttons are disabled only in onComplete, so after an error they stay
        // enabled.
        observer.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseWithoutDataBean>() {

                    @Override
                    public void onNext(BagPickResponseWithoutDataBean value) {
                        //在主线程工作所以能直接更新ui
                        if (value.getResultcode().equals("200")) {
                            Toast.makeText(BagPickPeiZaiDetailActivity.this, value.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Log.i(TAG, value.getResultcode() + value.getMessage());
                            Toast.makeText(BagPickPeiZaiDetailActivity.this, value.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                        // Once a request completes, the buttons stay disabled even though their
                        // labels still show the old flags, because the record is not fetched
                        // again.
                        btn_action.setEnabled(false);
                        btn_cancel.setEnabled(false);

                    }


                });

    }


    //配载发出撤销请求
    private void sendcancelpzmsgreq(){

        // Sends the standard parameters to the send-cancel-request endpoint. It is reached from
        // btn_cancel when the sendcancelreqflag is "1".
        RequestBody requestBody = getParam();

        BagPickRetrofit baseBagPickRetrofit = new BagPickRetrofit();

        HttpRequest_bagpick_interface request = baseBagPickRetrofit.GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);
        Observable<BagPickResponseWithoutDataBean> observer =  request.sendcancelpzmsgreq(requestBody);

        requestInner(observer);


    }



    //配载拒绝撤销请求
    private void backcancelpzmsgreq(){

        // Sends the standard parameters to the back-cancel-request endpoint. It is reached from
        // btn_cancel when the backcancelreqflag is "1" and the sendcancelreqflag is not.
        RequestBody requestBody = getParam();

        BagPickRetrofit baseBagPickRetrofit = new BagPickRetrofit();

        HttpRequest_bagpick_interface request = baseBagPickRetrofit.GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);
        Observable<BagPickResponseWithoutDataBean> observer =  request.backcancelpzmsgreq(requestBody);

        requestInner(observer);


    }


    //配载确认撤销请求
    private void comfirmcancelpzmsgreq(){

        // Sends the standard parameters to the confirm-cancel-request endpoint. It is reached from
        // either button for a BagPick_ZX holder when the confirmcancelreqflag is "1".
        RequestBody requestBody = getParam();

        BagPickRetrofit baseBagPickRetrofit = new BagPickRetrofit();

        HttpRequest_bagpick_interface request = baseBagPickRetrofit.GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);
        Observable<BagPickResponseWithoutDataBean> observer =  request.comfirmcancelpzmsgreq(requestBody);

        requestInner(observer);


    }


    //配载确认配载
    private void comfirmpzmsg(){

        // Sends the standard parameters to the confirm endpoint. It is reached from btn_action
        // when the confirmflag is "1" and the confirmcancelreqflag is not.
        RequestBody requestBody = getParam();

        BagPickRetrofit baseBagPickRetrofit = new BagPickRetrofit();

        HttpRequest_bagpick_interface request = baseBagPickRetrofit.GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);
        Observable<BagPickResponseWithoutDataBean> observer =  request.comfirmpzmsg(requestBody);

        requestInner(observer);


    }

}
