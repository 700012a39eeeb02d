/*
 * Shows one baggage pick record, fetched by the integer key in the launching intent, and lets the
 * signed-in user move it to the next step of its workflow. initData sends the key to the server.
 * The first record returned becomes bagPickMsgModel through setViewData, which fills the form,
 * picks which of the two buttons to show from the user's role claims and the record's "1" flags,
 * and then starts the photo and boarding-gate lookups. A button tap reads the same flags again and
 * sends one JSON request built from account, username and key_id. Network calls are subscribed on
 * io threads, and their results come back to the main thread before any view is touched.
 */
package com.example.wholeprocess.bagpick;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.models.BagPickMsgModel;
import com.example.wholeprocess.bagpick.models.BagPickResponseBean;
import com.example.wholeprocess.bagpick.models.BagPickResponseWithoutDataBean;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagPicMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FileInfoModel;
import com.example.wholeprocess.bagpick.zj.BaggageResponse;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.example.wholeprocess.photopicker.GridImageAdapterOnlyDisplay;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class BaggageInfoActivity extends AppCompatActivity {

    /**
     * Main role-dependent button. initView hides it and only setViewData shows it, so
     * bagPickMsgModel is always set before its click handler can run.
     */
    @BindView(R.id.btn_baggage_info_action)
    Button btn_action;
    /**
     * Cancel-request button. setViewData makes it visible only for the BagPick_ZJHF role, and it
     * is hidden until then just like btn_action.
     */
    @BindView(R.id.btn_baggage_info_cancel)
    Button btn_cancel;


    @BindView(R.id.scrollView_baggage_info)
    ScrollView scrollView;

    @BindView(R.id.textView_baggage_info_pic_title)
    TextView textView_pic_title;
    @BindView(R.id.textView_baggage_info_hftime)
    TextView textView_hf_time;
    @BindView(R.id.textView_baggage_info_gqcztime)
    TextView textView_gqcz_time;
    @BindView(R.id.textView_zx_remark)
    TextView textView_zx_remark;
    @BindView(R.id.textView_hf_remark)
    TextView textView_hf_remark;
    @BindView(R.id.editText_baggage_info_arvcd)
    EditText editText_arrival;
    @BindView(R.id.editText_baggage_info_fltnr)
    EditText editText_flight;
    @BindView(R.id.editText_board)
    EditText editText_board;
    @BindView(R.id.editText_psrname)
    EditText editText_passenger_name;
    @BindView(R.id.editText_status)
    EditText editText_status;
    @BindView(R.id.editText_baggage_info_etd)
    EditText editText_etd;
    @BindView(R.id.editText_baggage_info_msg_send_time)
    EditText editText_msg_send_time;
    @BindView(R.id.editText_baggage_first_rcv_time)
    EditText editText_first_rcv_time;
    @BindView(R.id.editText_baggage_info_bag_found_time)
    EditText editText_bag_found_time;
    @BindView(R.id.editText_baggage_info_job_done_time)
    EditText editText_job_done_time;
    @BindView(R.id.editText_baggage_info_cancel_job_req_send_time)
    EditText editText_cancel_job_req_send_time;
    @BindView(R.id.editText_baggage_info_cancel_job_req_process_time)
    EditText editText_cancel_job_req_process_time;

    @BindView(R.id.edit_text_hf_remark)
    EditText edit_text_hf_remark;
    @BindView(R.id.edit_text_zx_remark)
    EditText edit_text_zx_remark;

    /**
     * Grid of baggage photos. It is filled only after every photo of the record has been
     * downloaded by getImage.
     */
    RecyclerView imageRecyclerView;
    GridImageAdapterOnlyDisplay gridImageAdapter;

    /**
     * Record key as text, taken from the intent. getParam and Comfirmbagpickmsgout send it with
     * every request.
     */
    private String key_id;

    /**
     * Day-only format used to send the flight day to the photo lookup. Both branches of the date
     * fallback in setViewData share it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both values are read once, when the activity object is built, and reused for every request
     * this screen sends.
     */
    private String account = UserRepository.getInstance().getUserName();
    private String username = UserRepository.getInstance().getNickName();
    /**
     * Record currently on screen. It stays null until the first successful load.
     */
    private BagPickMsgModel bagPickMsgModel;

    /**
     * Name of the intent extra that holds the record key as an int.
     */
    public static final String KEY_ID = "key_id";

    private static final String TAG = "BaggageInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baggage_info);
        ButterKnife.bind(this);
        // initView must run after ButterKnife.bind because it touches the bound buttons. initData
        // comes last because its network reply writes into those views and the adapter.
        initView();
        initData();
    }

    private void initView(){
        // Both buttons start hidden, so no click can reach onClick before a record has been
        // loaded.
        btn_action.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);

        imageRecyclerView = findViewById(R.id.recyclerview_image_list);
        // Four columns, matching the column count given to the spacing decoration below.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        imageRecyclerView.setLayoutManager(manager);

        imageRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                ScreenUtils.dip2px(this, 8), false));
        gridImageAdapter = new GridImageAdapterOnlyDisplay(this, onAddPicClickListener);
        // Tapping a thumbnail opens the full-screen previewer at that index over the whole list.
        // The size check keeps an empty grid from indexing into nothing.
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    PictureMimeType.getMimeType(media.getMimeType());
                    PictureSelector.create(BaggageInfoActivity.this)
                            .themeStyle(R.style.picture_default_style)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .isNotPreviewDownload(true)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .openExternalPreview(position, selectList);
                }
            }
        });
        imageRecyclerView.setAdapter(gridImageAdapter);
    }

    private void initData(){
        Intent intent = getIntent();
        if (intent != null){
            // A missing extra gives 0, which is still sent to the server as key "0".
            int key_id_int = intent.getIntExtra(KEY_ID, 0);

            key_id = String.valueOf(key_id_int);

            getDataFromNet(key_id);

        }

    }


    /**
     * Opens the gallery in image-only mode using the Glide image engine.
     */
    TwoWayGridImageAdapter.onAddPicClickListener onAddPicClickListener = new TwoWayGridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(BaggageInfoActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine());
        }
    };

    @OnClick({R.id.btn_baggage_info_action, R.id.btn_baggage_info_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_baggage_info_action:
                // Disabled before the request so a second tap cannot send it twice. It is turned
                // back on only if the network request fails.
                btn_action.setEnabled(false);
                //用来判断按钮的含义，不同的角色显示不同的内容
                if (UserRepository.getInstance().getClaim("BagPick_ZJHF")){
                    if (bagPickMsgModel.getConfirmreceiveflag().equals("1")){
                        Comfirmbagpickmsgreceive();
                    }
                }else if (UserRepository.getInstance().getClaim("BagPick_ZX")){
                    // Flags are tested in the same priority used to choose the label in
                    // setViewData: cancel confirmation first, then pick-out, then reload.
                    if (bagPickMsgModel.getConfirmcancelreqflag().equals("1")){
                        Comfirmcancelbagpickmsgreq();
                    }else if (bagPickMsgModel.getConfirmoutflag().equals("1")){
                        // Pick-out needs a choice between two options and a note, so it goes
                        // through the dialog instead of straight to a request.
                        doPopConfirmDialog();
                    }else if (bagPickMsgModel.getConfirmreloadflag().equals("1")){
                        Comfirmbagpickmsgreload();
                    }
                }
                break;

            case R.id.btn_baggage_info_cancel:
                // There is no role check here. setViewData shows this button only for
                // BagPick_ZJHF, with send-cancel taking priority over back-cancel, which is the
                // order used below.
                btn_cancel.setEnabled(false);
                if (bagPickMsgModel.getSendcancelreqflag().equals("1")){
                    SendCancelRequest();
                }else if (bagPickMsgModel.getBackcancelreqflag().equals("1")){
                    SendBackstepCancelRequest();
                }
                break;

            default:
                break;
        }
    }

    private void setViewData(BagPickMsgModel model){
        // Stored first because onClick and the button rules below read this same instance.
        bagPickMsgModel = model;

        editText_flight.setText(bagPickMsgModel.getFlt());
        editText_etd.setText(bagPickMsgModel.getF_etd());
        editText_passenger_name.setText(bagPickMsgModel.getPassenger_name());
        editText_arrival.setText(bagPickMsgModel.getPassenger_destination());
        editText_status.setText(bagPickMsgModel.getBag_status());
        editText_msg_send_time.setText(bagPickMsgModel.getMsg_send_time());
        editText_first_rcv_time.setText(bagPickMsgModel.getFirst_rcv_time());
        editText_bag_found_time.setText(bagPickMsgModel.getBag_found_time());
        editText_job_done_time.setText(bagPickMsgModel.getJob_done_time());
        editText_cancel_job_req_send_time.setText(bagPickMsgModel.getCancel_job_req_send_time());
        editText_cancel_job_req_process_time.setText(bagPickMsgModel.getCancel_job_req_process_time());

        edit_text_hf_remark.setText(bagPickMsgModel.getReq_position_note());
        edit_text_zx_remark.setText(bagPickMsgModel.getPick_position_note());

        // Each button gets at most one label, taken from the first matching flag. A flag counts as
        // set only when it is exactly the string "1". For ZJHF, a record with both
        // sendcancelreqflag and confirmreceiveflag set shows only the cancel button.
        if (UserRepository.getInstance().getClaim("BagPick_ZJHF")){
            if (bagPickMsgModel.getSendcancelreqflag().equals("1")){
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setText("发出撤销请求");
            }else if (bagPickMsgModel.getBackcancelreqflag().equals("1")){
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setText("退回撤销请求");
            }else if (bagPickMsgModel.getConfirmreceiveflag().equals("1")){
                btn_action.setVisibility(View.VISIBLE);
                btn_action.setText("确认接收挑出行李");
            }else {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                btn_action.setVisibility(View.INVISIBLE);
            }
        }else if (UserRepository.getInstance().getClaim("BagPick_ZX")){
            if (bagPickMsgModel.getConfirmcancelreqflag().equals("1")){
                btn_action.setVisibility(View.VISIBLE);
                btn_action.setText("确认撤销请求");
            }else if (bagPickMsgModel.getConfirmoutflag().equals("1")){
                btn_action.setVisibility(View.VISIBLE);
                btn_action.setText("确认挑出行李");
            }else if (bagPickMsgModel.getConfirmreloadflag().equals("1")){
                btn_action.setVisibility(View.VISIBLE);
                btn_action.setText("确认挑出行李重装");
            }else {
                btn_action.setVisibility(View.INVISIBLE);
            }
        }else {
            btn_action.setVisibility(View.INVISIBLE);
        }





        //获取图片日期，如果etd无法解析，就使用发送时间
        try {
            // The photo lookup wants only the flight day. The etd is parsed at minute precision
            // and reformatted as yyyy-MM-dd, so a value written as day plus hh:mm keeps just its
            // day part. A null or differently shaped etd throws, and the code falls back to the
            // message send time, which carries seconds. If both fail, it gives up with a toast.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String date = sdf.format(sdf1.parse(bagPickMsgModel.getF_etd()));
            getImage(bagPickMsgModel.getBag_code(), date);
        }catch (Exception e){
            try{
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(sdf1.parse(bagPickMsgModel.getMsg_send_time()));
                getImage(bagPickMsgModel.getBag_code(), date);
            }catch (Exception e1){
                Toast.makeText(this, "航班日期错误，无法加载图片", Toast.LENGTH_SHORT).show();
                // Marks the photo section as empty so the grid's blank state is explained.
                textView_pic_title.setText("行李图片 无");
            }
        }


        //获取登机口
        getBoard(bagPickMsgModel.getFlt(), bagPickMsgModel.getBag_code());
    }

    /**
     * Builds the pick-out confirmation dialog from a custom layout. Only its confirm button is
     * used; the other two are hidden but keep their place.
     */
    void doPopConfirmDialog(){
        final Dialog dialog;
        LayoutInflater layoutInflater = LayoutInflater.from(BaggageInfoActivity.this);
        View me_custom_dialog = layoutInflater.inflate(R.layout.bagpick_confirm_edit, null);

        Button btn_dialog_confirm = (Button) me_custom_dialog.findViewById(R.id.bagpick_dialog_confirm);
        Button btn_dialog_gaiqian = (Button) me_custom_dialog.findViewById(R.id.bagpick_dialog_gaiqian);
        Button btn_dialog_cancel = (Button) me_custom_dialog.findViewById(R.id.bagpick_dialog_cancel);

        btn_dialog_gaiqian.setVisibility(View.INVISIBLE);
        btn_dialog_cancel.setVisibility(View.INVISIBLE);

        EditText remark = (EditText) me_custom_dialog.findViewById(R.id.bagpick_dialog_editText_remark);
        RadioButton rb_OK = (RadioButton) me_custom_dialog.findViewById(R.id.bagpick_dialog_radioButton1);
        RadioButton rb_cancel = (RadioButton) me_custom_dialog.findViewById(R.id.bagpick_dialog_radioButton2);


        dialog = new AlertDialog.Builder(BaggageInfoActivity.this)
                .setView(me_custom_dialog)
                .setTitle("确定挑出行李")
                .create();

        btn_dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //根据选中的选项提交挑出标志，第一项为1，第二项为2
                if (rb_OK.isChecked()){
                    Comfirmbagpickmsgout("1", remark.getText().toString());
                }else if (rb_cancel.isChecked()){
                    Comfirmbagpickmsgout("2", remark.getText().toString());
                }
                // Also reached when neither option is checked. In that case no request is sent and
                // the dialog still closes.
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Sends the key and the account as a map to the bag pick service. Only the first record of a
     * successful reply is shown.
     */
    private void getDataFromNet(String key){
        HttpRequest_bagpick_interface service = new BagPickRetrofit().GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);

        Map<String, String> map = new HashMap<>();
        map.put("key_id", String.valueOf(key));
        map.put("account", String.valueOf(account));

        service.getbagpickmsgdatabykeyid(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseBean>() {
                    @Override
                    public void onNext(BagPickResponseBean msg) {
                        // Any result code other than the string "200" is treated as a failure, and
                        // the server's message is shown as-is.
                        if (msg.getResultcode().equals("200")){
                            List<JsonObject> data = msg.getData();
                            List<BagPickMsgModel> list = new ArrayList<>();

                            Gson gson = new Gson();
                            // Each raw JSON object is mapped to the model with Gson, so fields
                            // missing from the JSON stay null in the model.
                            for (JsonObject mdata : data){
                                //外层解析
                                BagPickMsgModel entity = gson.fromJson(mdata, BagPickMsgModel.class);
                                list.add(entity);
                            }

                            // An empty data list leaves the form blank and both buttons hidden.
                            if (list.size() > 0){
                                BagPickMsgModel model = list.get(0);
                                setViewData(model);
                            }
                        }else {
                            Log.i(TAG, msg.getResultcode() + msg.getMessage());
                            Toast.makeText(BaggageInfoActivity.this, msg.getMessage(), Toast.LENGTH_LONG).show();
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

    /**
     * Loads the photos of one bag for one day in three stages. It first fetches the picture
     * records, then fetches the bytes and the file details for each file id, and finally shows the
     * whole set at once. The arguments are the bag code and the yyyy-MM-dd date from setViewData.
     */
    private void getImage(String id, String etd) {
        HttpRequest_bagpick_interface service = new BagPickRetrofit().GetBaseRetrofit().create(HttpRequest_bagpick_interface.class);

        // Filled on the main thread and handed to the adapter only in onComplete, so a failure
        // part way through leaves the grid unchanged.
        List<LocalMedia> dataList = new ArrayList<>();
        service.GetBagPicMsg(id, etd)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                //书写flatMap的Function，apply的参数类型为一开始网络请求的返回值类型，输出模型为返回值类型需要重新转换为Observable
                .flatMap(new Function<List<BagPicMsgModel>, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(List<BagPicMsgModel> msg) throws Throwable {
                        //这里对返回值进行解析
                        List<String> filedata = new ArrayList<>();

                        // Keeps the server's order of file ids. Both per-file streams below rely
                        // on this order.
                        for (BagPicMsgModel mdata : msg){
                            filedata.add(mdata.getFileInfo().getFileId());
                        }

                        return Observable.just(filedata);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<String>>() {
                    @Override
                    public void onNext(List<String> fileId) {
                        // An empty list means no photos, so only the title is changed and nothing
                        // else is requested.
                        if (fileId.size() <= 0){
                            textView_pic_title.setText("行李图片 无");
                        }else {
                            // concatMap fetches one file at a time in list order, so the nth body
                            // emitted belongs to the nth id.
                            Observable<ResponseBody> uploadFile = Observable.fromIterable(fileId)
                                    .subscribeOn(Schedulers.io())
                                    .concatMap(new Function<String, ObservableSource<ResponseBody>>() {
                                @Override
                                public ObservableSource<ResponseBody> apply(String fileId) throws Throwable {
                                    return service.GetUploadFile(fileId);
                                }
                            });

                            // Same order as the body stream: one details request per id, one at a
                            // time.
                            Observable<FileInfoModel> uploadFileMsg = Observable.fromIterable(fileId)
                                    .subscribeOn(Schedulers.io())
                                    .concatMap(new Function<String, ObservableSource<FileInfoModel>>() {
                                        @Override
                                        public ObservableSource<FileInfoModel> apply(String s) throws Throwable {
                                            return service.GetUploadFileMsg(s);
                                        }
                                    });

                            Observable.fromIterable(fileId)
                                    .subscribeOn(Schedulers.io());

                            // zip pairs the two streams element by element. With three ids, the
                            // first body meets the first details, the second meets the second, and
                            // so on. A failure in either stream ends the whole chain with onError.
                            Observable.zip(
                                    uploadFile,
                                    uploadFileMsg,
                                    new BiFunction<ResponseBody, FileInfoModel, LocalMedia>() {
                                        @Override
                                        public LocalMedia apply(ResponseBody responseBody, FileInfoModel fileModel) throws Throwable {
                                            // Stays empty if reading or caching fails, and the
                                            // item is still added with an empty path.
                                            String path = "";

                                            try {
                                                // This runs on an io thread, which the blocking
                                                // Glide get() below needs. Glide writes the bytes to
                                                // its cache, and the returned file path becomes the
                                                // local path the previewer opens.
                                                byte[] bytes = responseBody.bytes();

                                                path = Glide.with(BaggageInfoActivity.this)
                                                        .load(bytes)
                                                        .downloadOnly(500, 500)
                                                        .get()
                                                        .getAbsolutePath();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            } catch (ExecutionException e) {
                                                e.printStackTrace();
                                            }


                                            LocalMedia media = new LocalMedia();
                                            media.setRealPath(path);
                                            media.setPath(path);
                                            // Marked as an image and given the server's display
                                            // name and content type, so the previewer treats it as
                                            // a picture.
                                            media.setChooseModel(PictureMimeType.ofImage());
                                            media.setFileName(fileModel.getDisplayName());
                                            media.setMimeType(fileModel.getContentType());
                                            return media;
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new DisposableObserver<LocalMedia>() {
                                        @Override
                                        public void onNext(LocalMedia media) {
                                            dataList.add(media);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            //输出errorbody
                                            if (e instanceof HttpException){
                                                // Only HTTP errors have their response body logged.
                                                // Other errors produce no output.
                                                ResponseBody body = ((HttpException)e).response().errorBody();
                                                try {
                                                    Log.d(TAG, new String(body.bytes()));
                                                } catch (IOException ioException) {
                                                    ioException.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                            // The full list replaces the adapter data once all
                                            // pairs have arrived.
                                            gridImageAdapter.setList(dataList);
                                            gridImageAdapter.notifyDataSetChanged();
                                        }
                                    });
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

    /**
     * Looks up the boarding gate for the flight and bag code through the base service. Page 1 with
     * a page size of 65535 asks for all matches in one reply.
     */
    private void getBoard(String fltnrValueStr, String passagernameValueStr) {
        HttpRequest_bagpick_interface service = new BagPickRetrofit().GetBaseRetrofit().create(HttpRequest_bagpick_interface.class);

        Map<String, String> bodyparameter = new HashMap<>();
        bodyparameter.put("flight", fltnrValueStr);
        bodyparameter.put("bagCode", passagernameValueStr);

        bodyparameter.put("page", "1");
        bodyparameter.put("pageSize", "65535");

        service.GetBagBaseMsg(bodyparameter)
                .subscribeOn(Schedulers.io())//线程请求切换到i/0operation线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<ResponseBody>>(){

                    @Override
                    public void onNext(Response<ResponseBody> value) {
                        BaggageResponse responseList;
                        try {
                            // A null body leaves the gate field untouched.
                            if (value.body() != null){
                                String response = new String(value.body().bytes());

                                JsonParser parser = new JsonParser();
                                // The reply is read as a raw JSON array. Only its first element is
                                // mapped and its gate shown; an empty array leaves the field as it
                                // was.
                                JsonArray jsonArray = parser.parse(response).getAsJsonArray();

                                Gson gson = new Gson();
                                for (JsonElement bean : jsonArray) {
                                    responseList= gson.fromJson(bean, BaggageResponse.class);
                                    editText_board.setText(responseList.getBoard());
                                    break;
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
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

    /**
     * Common body for the five workflow requests that need only account, username and key_id. For
     * example, key 42 becomes a JSON object whose key_id is the string "42". It is sent as
     * application/json in UTF-8.
     */
    private RequestBody getParam(){
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("username", username);
        map.put("key_id", key_id);

        Gson gson = new Gson();
        String json = gson.toJson(map);

        return RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
    }

    /**
     * Shared subscriber for those five requests. The server's message is shown whatever the result
     * code is.
     */
    private void requestInner(Observable<BagPickResponseWithoutDataBean> request){
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseWithoutDataBean>() {
                    @Override
                    public void onNext(BagPickResponseWithoutDataBean msg) {
                        if (msg.getResultcode().equals("200")){
                            Toast.makeText(BaggageInfoActivity.this, msg.getMessage(), Toast.LENGTH_LONG).show();

                        }else {
                            Log.i(TAG, msg.getResultcode() + msg.getMessage());
                            Toast.makeText(BaggageInfoActivity.this, msg.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //当网络请求失败的时候，按钮要再次可用
                        btn_action.setEnabled(true);
                        btn_cancel.setEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                        // After any completed exchange, success or not, both buttons stay
                        // disabled. The record is not reloaded here, so the flags on screen are
                        // not refreshed.
                        btn_action.setEnabled(false);
                        btn_cancel.setEnabled(false);
                    }
                });
    }
    /**
     * Sends a cancel request for the record; used for the ZJHF send-cancel flag.
     */
    private void SendCancelRequest(){
        RequestBody param = getParam();
        Observable<BagPickResponseWithoutDataBean> request = new BagPickRetrofit().GetBagPickRetrofit()
                .create(HttpRequest_bagpick_interface.class)
                .sendcancelbagpickmsgreq(param);

        requestInner(request);
    }

    /**
     * Sends the back-cancel request; used for the ZJHF back-cancel flag.
     */
    private void SendBackstepCancelRequest(){
        RequestBody param = getParam();
        Observable<BagPickResponseWithoutDataBean> request = new BagPickRetrofit().GetBagPickRetrofit()
                .create(HttpRequest_bagpick_interface.class)
                .backcancelbagpickmsgreq(param);

        requestInner(request);
    }

    /**
     * Confirms receipt of the picked-out bag; used for the ZJHF receive flag.
     */
    private void Comfirmbagpickmsgreceive(){
        RequestBody param = getParam();
        Observable<BagPickResponseWithoutDataBean> request = new BagPickRetrofit().GetBagPickRetrofit()
                .create(HttpRequest_bagpick_interface.class)
                .comfirmbagpickmsgreceive(param);

        requestInner(request);
    }

    /**
     * Pick-out confirmation from the dialog. pickPositionFlag is "1" for the first radio option
     * and "2" for the second. The typed note is sent unchanged and may be empty. The body has the
     * same fields as getParam plus these two.
     */
    private void Comfirmbagpickmsgout(String pickPositionFlag, String pickPositionNote){
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("username", username);
        map.put("key_id", key_id);
        map.put("pickpositionflag", pickPositionFlag);
        map.put("pickpositionnote", pickPositionNote);

        Gson gson = new Gson();
        String json = gson.toJson(map);

        RequestBody param = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));

        HttpRequest_bagpick_interface service = new BagPickRetrofit().GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);

        // Uses its own subscriber instead of requestInner, so a network failure is also logged and
        // reported with a retry toast.
        service.comfirmbagpickmsgout(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<BagPickResponseWithoutDataBean>() {
                    @Override
                    public void onNext(BagPickResponseWithoutDataBean msg) {
                        if (msg.getResultcode().equals("200")){
                            Toast.makeText(BaggageInfoActivity.this, msg.getMessage(), Toast.LENGTH_LONG).show();

                        }else {
                            Log.i(TAG, msg.getResultcode() + msg.getMessage());
                            Toast.makeText(BaggageInfoActivity.this, msg.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        //当网络请求失败的时候，按钮要再次可用
                        Log.i(TAG, "comfirmbagpickmsgout error", e);
                        Toast.makeText(BaggageInfoActivity.this, "网络请求失败，请重试", Toast.LENGTH_LONG).show();
                        btn_action.setEnabled(true);
                        btn_cancel.setEnabled(true);
                    }

                    @Override
                    public void onComplete() {
                        btn_action.setEnabled(false);
                        btn_cancel.setEnabled(false);
                    }
                });
    }

    /**
     * Confirms reloading of the picked bag; used for the ZX reload flag.
     */
    private void Comfirmbagpickmsgreload(){
        RequestBody param = getParam();
        Observable<BagPickResponseWithoutDataBean> request = new BagPickRetrofit().GetBagPickRetrofit()
                .create(HttpRequest_bagpick_interface.class)
                .comfirmbagpickmsgreload(param);

        requestInner(request);
    }

    /**
     * Confirms a pending cancel request; used for the ZX cancel-confirm flag.
     */
    private void Comfirmcancelbagpickmsgreq(){
        RequestBody param = getParam();
        Observable<BagPickResponseWithoutDataBean> request = new BagPickRetrofit().GetBagPickRetrofit()
                .create(HttpRequest_bagpick_interface.class)
                .comfirmcancelbagpickmsgreq(param);

        requestInner(request);
    }

}
