/*
 * Shows a form for one data-collection task record (vehicle, start and end time, count, remark and
 * up to nine pictures) and sends it to a flight-task service. The form is filled in one of two
 * ways: from a JSON record passed as the second argument, or, when no argument string was given,
 * from the last non-temporary record fetched for the flight and flight date held in the
 * activity-scoped DataCollectionViewModel. Loading keeps a snapshot of the original values in the
 * o_ fields and downloads existing pictures on worker threads, which hand their results to
 * mHandler. Upload() compares the form with that snapshot through checkEditValid(), uploads any
 * new pictures first, then posts the record to the endpoint chosen by mType and locks the form on
 * success.
 */
package com.example.wholeprocess.dataCollection.ui.datacollection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.HttpRequest_bagpick_interface;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FileInfoModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.beanHttp.beanFlightTask.BagDrawCarTaskDbModel;
import com.example.wholeprocess.beanHttp.beanFlightTask.BeltCarTaskDbModel;
import com.example.wholeprocess.beanHttp.beanFlightTask.DrawCarTaskDbModel;
import com.example.wholeprocess.beanHttp.beanFlightTask.PlatformCarTaskDbModel;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.dataCollection.DataCollectionTaskList;
import com.example.wholeprocess.dataCollection.DataCollectionType;
import com.example.wholeprocess.dataCollection.HttpRequest_dataCollect_interface;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.MyInterceptor;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.example.wholeprocess.widget.UppercaseEdittext;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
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
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lifecycle order matters here: onCreate reads the arguments, onCreateView binds the views and
 * restores the saved vehicle, and onActivityCreated obtains the view model before initData fills
 * the form.
 */
public class DataCollectionFragment extends Fragment {
    /**
     * Picks the model class used to parse records, the fetch endpoint in setDataByFlight and the
     * post endpoint in Upload; OutSide has a fetch endpoint but no parsing or upload case, so for
     * it the form stays empty and Upload fails with an exception.
     */
    private DataCollectionType mType;
    @BindView(R.id.edit_beginTime)
    EditText edit_beginTime;
    @BindView(R.id.edit_endTime)
    EditText edit_endTime;
    @BindView(R.id.edit_car)
    EditText edit_car;
    @BindView(R.id.edit_amount)
    EditText edit_amount;
    @BindView(R.id.edit_remark)
    EditText edit_remark;
    @BindView(R.id.btn_upload)
    Button btn_upload;

    @BindView(R.id.btn_edit_begin)
    Button btn_edit_begin;
    @BindView(R.id.btn_edit_end)
    Button btn_edit_end;

    RecyclerView recycler_picture;
    TwoWayGridImageAdapter gridImageAdapter;
    /**
     * Generation counter for picture loads: each record load adds one and passes the new value to
     * getUploadFile, and worker threads drop their result when the counter has moved on, e.g. a
     * load started at 1 stops posting once a later load sets it to 2.
     */
    private int picIndex=0;

    /**
     * Absolute file paths of the pictures picked from the gallery, in selection order; rebuilt
     * only in onActivityResult and read by the multipart upload in Upload.
     */
    private List<String> picLinkedList=new LinkedList<>();
    /**
     * Pictures downloaded from the server for the loaded record, in the order their downloads
     * finished; checkEditValid compares the gallery selection against this list index by index.
     */
    private List<LocalMedia> r_selectList=new ArrayList<>();
    /**
     * List the picture grid shows; filled by downloads through mHandler, and replaced by the
     * picker result in onActivityResult.
     */
    private List<LocalMedia> selectList =new ArrayList<>();

    /**
     * Becomes true once the gallery picker returns a result; from then on checkEditValid judges
     * pictures by the gallery selection instead of by the adapter's remaining server pictures.
     */
    private Boolean selectAlbum=false;

    /**
     * Message codes for mHandler: START resets both picture lists, REFRESH appends one downloaded
     * picture.
     */
    private final int MSG_PICTURE_REFRESH_START =5;
    private final int MSG_PICTURE_REFRESH =6;

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs the fragment; worker threads in getUploadFile post here so the grid is
     * changed only on that thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PICTURE_REFRESH:
                    LocalMedia media= (LocalMedia) msg.obj;
                    // Each downloaded picture goes into both lists, so r_selectList keeps the
                    // server pictures even after a later gallery pick replaces selectList.
                    r_selectList.add(media);
                    selectList.add(media);

                    // The grid is reset and redrawn after every single picture, so pictures appear
                    // one at a time as their downloads finish.
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
                case MSG_PICTURE_REFRESH_START:
                    // Clears both lists before a new batch of downloads, so pictures from an
                    // earlier load are not mixed with the new ones.
                    r_selectList.clear();
                    selectList.clear();
                    break;
            }
        }
    };

    private int currentRetryCount1 = 0;

    private DataCollectionViewModel mViewModel;
    /**
     * JSON text of a task record passed by the caller; an empty string means there is no record to
     * parse.
     */
    private String mParam2 = "";

    /**
     * True whenever a second argument string was supplied, even an empty one; it stops the flight
     * fetch in initData and sends isTemporary true on upload.
     */
    private Boolean isTemp = false;

    /**
     * Static so setCar can reach the vehicle field; it points at the field of the most recently
     * created view and is null until onCreateView has run.
     */
    private static EditText editCar;
    private Context mcontext;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Without a second argument isTemp stays false and mParam2 stays empty, so initData fills the
     * form from the flight fetch.
     */
    public static DataCollectionFragment newInstance(DataCollectionType param1) {
        DataCollectionFragment fragment = new DataCollectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * With a second argument the fragment is treated as temporary; passing a record's JSON
     * pre-fills the form from it, and passing an empty string leaves it blank.
     */
    @SuppressLint("RestrictedApi")
    public static DataCollectionFragment newInstance(DataCollectionType param1, String param2) {
        DataCollectionFragment fragment = new DataCollectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mType = (DataCollectionType) getArguments().getSerializable(ARG_PARAM1);
            // Only a non-null string switches to temporary mode; for example param2 "" sets isTemp
            // true with mParam2 "", so initData neither parses nor fetches and the form starts
            // blank.
            if(getArguments().getString(ARG_PARAM2)!=null){
                isTemp=true;
                mParam2=getArguments().getString(ARG_PARAM2);

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.data_collection_fragment, container, false);
        // Fills the @BindView fields that initData, onClick and the upload callbacks use, so it
        // must run before any of them.
        ButterKnife.bind(this,view);
        mcontext=view.getContext();
        initView(view);
        editCar=view.findViewById(R.id.edit_car);
        editCar.setTransformationMethod(new UppercaseEdittext());
        // Restores the vehicle saved by the last successful upload; initData runs later in
        // onActivityCreated and may overwrite it with the loaded record's vehicle.
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(mcontext);
        if(!sharedPreferences.getString("VEHICLE","").equals("")){
            editCar.setText(sharedPreferences.getString("VEHICLE",""));
        }
        return view;
    }

    /**
     * Only valid after onCreateView has assigned editCar; it writes into whichever fragment view
     * was created last.
     */
    public static void setCar(String car){
        editCar.setText(car);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity so the flight and flight date are shared with other screens; it
        // must be set before initData, because setDataByFlight and Upload read it.
        mViewModel = new ViewModelProvider(getActivity()).get(DataCollectionViewModel.class);
        initData();
    }

    /**
     * Dispatches on the clicked view's id; ids without a matching case do nothing.
     */
    @OnClick({2131361987, 2131361990, 2131362164, 2131362166, 2131361985, 2131361986})
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.btn_edit_begin:
                // The first tap stamps the current time into the field and relabels the button;
                // later taps open the wheel picker instead.
                if(isNew_begin){
                    edit_beginTime.setText(sdf.format(new Date()));
                    isNew_begin=false;
                    btn_edit_begin.setText("修改");
                }else{
                    // The picker starts at the current time rather than the field's value, shows
                    // all six date and time columns, and writes the chosen value in the same
                    // pattern as sdf.
                    new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            edit_beginTime.setText(sdf.format(date));
                        }
                    }).setDate(Calendar.getInstance())
                            .setType(new boolean[]{true, true, true, true, true, true})
                            .build().show();
                }
                break;
            case R.id.btn_edit_end:
                if(isNew_end){
                    edit_endTime.setText(sdf.format(new Date()));
                    isNew_end=false;
                    btn_edit_end.setText("修改");
                }else{
                    new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            edit_endTime.setText(sdf.format(date));
                        }
                    }).setDate(Calendar.getInstance())
                            .setType(new boolean[]{true, true, true, true, true, true})
                            .build().show();
                }
                break;
            // Upload checks for changes itself and shows a toast instead of sending when nothing
            // differs from the loaded record.
            case R.id.btn_upload:
                Upload();
                break;
        }
    }

    /**
     * Sets up the picture grid: four columns with 8dp spacing, at most nine items, an add button
     * that opens the gallery and a click handler that previews items.
     */
    private void initView(View view){
        recycler_picture = view.findViewById(R.id.recycler_data_collection_picture_select);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(view.getContext(), 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(view.getContext(), 8)
                , false));
        gridImageAdapter = new TwoWayGridImageAdapter(view.getContext(), new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // Opens the image gallery with request code 188, which onActivityResult handles.
                PictureSelector.create(DataCollectionFragment.this)
                        .openGallery(PictureMimeType.ofImage())

                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
            }
        },false);
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {//预览图片
                // Reads the adapter's current data rather than the field of the same name, so the
                // preview matches what the grid shows.
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    // Chooses the preview by media kind: case 2 plays video, case 3 plays audio,
                    // and everything else, including the image/jpeg items built for downloads,
                    // opens the image preview at the tapped position.
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    switch (mediaType) {
                        default:
                            // 预览图片 面板样式
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;

                            PictureSelector.create(DataCollectionFragment.this).themeStyle(R.style.picture_default_style).setRequestedOrientation(-1)

                                    .isNotPreviewDownload(true)

                                    .imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(position, selectList);
                            break;
                        case 2:
                            //预览视频
                            PictureSelector.create(DataCollectionFragment.this).themeStyle(R.style.picture_default_style).externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case 3:

                            // For audio a content-scheme path is swapped for the Android Q copy
                            // path, since the player is given a file path.
                            PictureSelector.create(DataCollectionFragment.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                    }
                }
            }

        });
    }

    private void initData(){
        // With a null input type no keyboard opens, so the time fields can only be set through the
        // time buttons.
        edit_beginTime.setInputType(InputType.TYPE_NULL);
        edit_endTime.setInputType(InputType.TYPE_NULL);
        // A JSON record passed as an argument takes priority over the flight fetch.
        if (!mParam2.equals("")){
            Gson gson=new Gson();
            switch (mType){
                case LogDrawCar:
                    // Each case parses the record as the model class for mType and fills the form,
                    // then records the same values as the original snapshot; OutSide has no case,
                    // so its form stays empty.
                    DrawCarTaskDbModel drawCarTaskDbModel=gson.fromJson(mParam2, DrawCarTaskDbModel.class);
                    edit_car.setText(drawCarTaskDbModel.getVehicle());
                    edit_beginTime.setText(StringHelper.getTimeString(drawCarTaskDbModel.getBeginTime(),"yyyy-MM-dd HH:mm:ss"));
                    edit_endTime.setText(StringHelper.getTimeString(drawCarTaskDbModel.getEndTime(),"yyyy-MM-dd HH:mm:ss"));
                    edit_amount.setText(Integer.toString(drawCarTaskDbModel.getCount()));
                    edit_remark.setText(drawCarTaskDbModel.getComment());
                    // Only a non-empty comma-separated id list starts picture downloads; the
                    // counter is raised first so downloads of any earlier load stop posting.
                    if (drawCarTaskDbModel.getPicId()!=null && !drawCarTaskDbModel.getPicId().equals("")){
                        picIndex+=1;
                        getUploadFile(drawCarTaskDbModel.getPicId(),picIndex);
                    }

                    // The snapshot must use the same formatting as the text just shown, because
                    // checkEditValid compares text for equality to decide what changed.
                    o_car=drawCarTaskDbModel.getVehicle();
                    o_beginTime=StringHelper.getTimeString(drawCarTaskDbModel.getBeginTime(),"yyyy-MM-dd HH:mm:ss");
                    o_endTime=StringHelper.getTimeString(drawCarTaskDbModel.getEndTime(),"yyyy-MM-dd HH:mm:ss");
                    o_amount=Integer.toString(drawCarTaskDbModel.getCount());
                    o_remark=drawCarTaskDbModel.getComment();
                    // Keeping the task id makes Upload send it, so the post refers to this
                    // existing record.
                    taskId=drawCarTaskDbModel.getTaskId();
                    break;
                case BagDrawCar:
                    BagDrawCarTaskDbModel bagDrawCarTaskDbModel=gson.fromJson(mParam2, BagDrawCarTaskDbModel.class);
                    edit_car.setText(bagDrawCarTaskDbModel.getVehicle());
                    edit_beginTime.setText(StringHelper.getTimeString(bagDrawCarTaskDbModel.getBeginTime(),"yyyy-MM-dd HH:mm:ss"));
                    edit_endTime.setText(StringHelper.getTimeString(bagDrawCarTaskDbModel.getEndTime(),"yyyy-MM-dd HH:mm:ss"));
                    edit_amount.setText(Integer.toString(bagDrawCarTaskDbModel.getCount()));
                    edit_remark.setText(bagDrawCarTaskDbModel.getComment());
                    if (bagDrawCarTaskDbModel.getPicId()!=null && !bagDrawCarTaskDbModel.getPicId().equals("")){
                        picIndex+=1;
                        getUploadFile(bagDrawCarTaskDbModel.getPicId(),picIndex);
                    }
                    o_car=bagDrawCarTaskDbModel.getVehicle();
                    o_beginTime=StringHelper.getTimeString(bagDrawCarTaskDbModel.getBeginTime(),"yyyy-MM-dd HH:mm:ss");
                    o_endTime=StringHelper.getTimeString(bagDrawCarTaskDbModel.getEndTime(),"yyyy-MM-dd HH:mm:ss");
                    o_amount=Integer.toString(bagDrawCarTaskDbModel.getCount());
                    o_remark=bagDrawCarTaskDbModel.getComment();
                    taskId=bagDrawCarTaskDbModel.getTaskId();
                    break;
                case BeltCar:
                    BeltCarTaskDbModel beltCarTaskDbModel=gson.fromJson(mParam2, BeltCarTaskDbModel.class);
                    edit_car.setText(beltCarTaskDbModel.getVehicle());
                    edit_beginTime.setText(StringHelper.getTimeString(beltCarTaskDbModel.getBeginTime(),"yyyy-MM-dd HH:mm:ss"));
                    edit_endTime.setText(StringHelper.getTimeString(beltCarTaskDbModel.getEndTime(),"yyyy-MM-dd HH:mm:ss"));
                    edit_amount.setText(Integer.toString(beltCarTaskDbModel.getCount()));
                    edit_remark.setText(beltCarTaskDbModel.getComment());
                    if (beltCarTaskDbModel.getPicId()!=null && !beltCarTaskDbModel.getPicId().equals("")){
                        picIndex+=1;
                        getUploadFile(beltCarTaskDbModel.getPicId(),picIndex);
                    }
                    o_car=beltCarTaskDbModel.getVehicle();
                    o_beginTime=StringHelper.getTimeString(beltCarTaskDbModel.getBeginTime(),"yyyy-MM-dd HH:mm:ss");
                    o_endTime=StringHelper.getTimeString(beltCarTaskDbModel.getEndTime(),"yyyy-MM-dd HH:mm:ss");
                    o_amount=Integer.toString(beltCarTaskDbModel.getCount());
                    o_remark=beltCarTaskDbModel.getComment();
                    taskId=beltCarTaskDbModel.getTaskId();
                    break;
                case PlatformCar:
                    PlatformCarTaskDbModel platformCarTaskDbModel=gson.fromJson(mParam2, PlatformCarTaskDbModel.class);
                    edit_car.setText(platformCarTaskDbModel.getVehicle());
                    edit_beginTime.setText(StringHelper.getTimeString(platformCarTaskDbModel.getBeginTime(),"yyyy-MM-dd HH:mm:ss"));
                    edit_endTime.setText(StringHelper.getTimeString(platformCarTaskDbModel.getEndTime(),"yyyy-MM-dd HH:mm:ss"));
                    edit_amount.setText(Integer.toString(platformCarTaskDbModel.getCount()));
                    edit_remark.setText(platformCarTaskDbModel.getComment());
                    if (platformCarTaskDbModel.getPicId()!=null && !platformCarTaskDbModel.getPicId().equals("")){
                        picIndex+=1;
                        getUploadFile(platformCarTaskDbModel.getPicId(),picIndex);
                    }
                    o_car=platformCarTaskDbModel.getVehicle();
                    o_beginTime=StringHelper.getTimeString(platformCarTaskDbModel.getBeginTime(),"yyyy-MM-dd HH:mm:ss");
                    o_endTime=StringHelper.getTimeString(platformCarTaskDbModel.getEndTime(),"yyyy-MM-dd HH:mm:ss");
                    o_amount=Integer.toString(platformCarTaskDbModel.getCount());
                    o_remark=platformCarTaskDbModel.getComment();
                    taskId=platformCarTaskDbModel.getTaskId();
                    break;


            }

        }else{
            // Temporary mode without a record starts blank; otherwise the form is loaded for the
            // current flight.
            if (!isTemp){
                setDataByFlight();
            }
        }
    }

    /**
     * Fetches the task records of the view model's flight for a single day: start and end of the
     * date range are both the flight date.
     */
    private void setDataByFlight(){
        HttpRequest_dataCollect_interface httpRequest_dataCollect_interface=new MyRetrofitUtils().GetRetrofitFlightTask()
                .create(HttpRequest_dataCollect_interface.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("flightDateStart",StringHelper.getTimeString(mViewModel.getFlightDate(),"yyyy-MM-dd"));
        map.put("flightDateEnd",StringHelper.getTimeString(mViewModel.getFlightDate(),"yyyy-MM-dd"));
        map.put("flt",mViewModel.getFlight());
        Observable<List<Object>> observable=null;
        // Reset before each fetch.
        currentRetryCount1=0;
        switch (mType){
            case BagDrawCar:
                observable=httpRequest_dataCollect_interface.GetBagDrawCarTaskBag(map);
                break;
            case LogDrawCar:
                observable=httpRequest_dataCollect_interface.GetDrawCarTaskBag(map);
                break;
            case PlatformCar:
                observable=httpRequest_dataCollect_interface.GetPlatformCarTaskBag(map);
                break;
            case BeltCar:
                observable=httpRequest_dataCollect_interface.GetBeltCarTaskBag(map);
                break;
            case OutSide:
                observable=httpRequest_dataCollect_interface.GetOutSideTaskBag(map);
                break;

        }
        // For any mType without a case no request is made and the form keeps its current values.
        if (observable==null)
            return;
        // Retries come from RetryWithDelay; the request runs on an io thread and the result is
        // handled on the main thread, where the views are changed.
        observable
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<Object>>(){
                    @Override
                    public void onNext(List<Object> resp) {
                        Gson gson=new Gson();
                        Boolean _found=false;
                        if(resp.size()>0){
                            for (int i=resp.size()-1;i>=0 && !_found;i--) {
                                switch (mType) {
                                    case BagDrawCar:
                                        // The element arrives as an untyped object, so it is
                                        // turned back into JSON and parsed as the model class for
                                        // mType.
                                        BagDrawCarTaskDbModel bagDrawCarTaskDbModel = gson.fromJson(DataCollectionTaskList.toJson(resp.get(i)), BagDrawCarTaskDbModel.class);
                                        // This break leaves the switch, not the loop, so a
                                        // temporary record is skipped and the loop moves on to the
                                        // previous index.
                                        if (bagDrawCarTaskDbModel.isIsTemporary()) {
                                            break;
                                        }
                                        {
                                            edit_car.setText(bagDrawCarTaskDbModel.getVehicle());
                                            edit_beginTime.setText(StringHelper.getTimeString(bagDrawCarTaskDbModel.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
                                            edit_endTime.setText(StringHelper.getTimeString(bagDrawCarTaskDbModel.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                                            edit_amount.setText(Integer.toString(bagDrawCarTaskDbModel.getCount()));
                                            edit_remark.setText(bagDrawCarTaskDbModel.getComment());
                                            if (bagDrawCarTaskDbModel.getPicId() != null && !bagDrawCarTaskDbModel.getPicId().equals("")) {
                                                picIndex += 1;
                                                getUploadFile(bagDrawCarTaskDbModel.getPicId(), picIndex);
                                            }
                                            o_car = bagDrawCarTaskDbModel.getVehicle();
                                            o_beginTime = StringHelper.getTimeString(bagDrawCarTaskDbModel.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
                                            o_endTime = StringHelper.getTimeString(bagDrawCarTaskDbModel.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                                            o_amount = Integer.toString(bagDrawCarTaskDbModel.getCount());
                                            o_remark = bagDrawCarTaskDbModel.getComment();
                                            taskId=bagDrawCarTaskDbModel.getTaskId();
                                            _found=true;
                                            // The time buttons move to picker mode only when a
                                            // time was loaded; an empty time keeps the stamp-now
                                            // behaviour on the first tap.
                                            if (!TextUtils.isEmpty(edit_beginTime.getText())){
                                                isNew_begin=false;
                                                btn_edit_begin.setText("修改");
                                            }
                                            if (!TextUtils.isEmpty(edit_endTime.getText())){
                                                isNew_end=false;
                                                btn_edit_end.setText("修改");
                                            }
                                            // Leaves the switch so control does not fall into the
                                            // next case.
                                            break;
                                        }

                                    case BeltCar:
                                        BeltCarTaskDbModel beltCarTaskDbModel = gson.fromJson(DataCollectionTaskList.toJson(resp.get(i)), BeltCarTaskDbModel.class);
                                        // Same skip for temporary belt-car records as in the case
                                        // above.
                                        if (beltCarTaskDbModel.isIsTemporary()) {
                                            break;
                                        }
                                        {
                                            edit_car.setText(beltCarTaskDbModel.getVehicle());
                                            edit_beginTime.setText(StringHelper.getTimeString(beltCarTaskDbModel.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
                                            edit_endTime.setText(StringHelper.getTimeString(beltCarTaskDbModel.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                                            edit_amount.setText(Integer.toString(beltCarTaskDbModel.getCount()));
                                            edit_remark.setText(beltCarTaskDbModel.getComment());
                                            if (beltCarTaskDbModel.getPicId() != null && !beltCarTaskDbModel.getPicId().equals("")) {
                                                picIndex += 1;
                                                getUploadFile(beltCarTaskDbModel.getPicId(), picIndex);
                                            }
                                            o_car = beltCarTaskDbModel.getVehicle();
                                            o_beginTime = StringHelper.getTimeString(beltCarTaskDbModel.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
                                            o_endTime = StringHelper.getTimeString(beltCarTaskDbModel.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                                            o_amount = Integer.toString(beltCarTaskDbModel.getCount());
                                            o_remark = beltCarTaskDbModel.getComment();
                                            taskId=beltCarTaskDbModel.getTaskId();
                                            _found=true;
                                            if (!TextUtils.isEmpty(edit_beginTime.getText())){
                                                isNew_begin=false;
                                                btn_edit_begin.setText("修改");
                                            }
                                            if (!TextUtils.isEmpty(edit_endTime.getText())){
                                                isNew_end=false;
                                                btn_edit_end.setText("修改");
                                            }
                                            break;
                                        }

                                    case PlatformCar:
                                        PlatformCarTaskDbModel platformCarTaskDbModel = gson.fromJson(DataCollectionTaskList.toJson(resp.get(i)), PlatformCarTaskDbModel.class);
                                        // Same skip for temporary platform-car records as in the
                                        // case above.
                                        if (platformCarTaskDbModel.isIsTemporary()) {
                                            break;
                                        }
                                        {
                                            edit_car.setText(platformCarTaskDbModel.getVehicle());
                                            edit_beginTime.setText(StringHelper.getTimeString(platformCarTaskDbModel.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
                                            edit_endTime.setText(StringHelper.getTimeString(platformCarTaskDbModel.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                                            edit_amount.setText(Integer.toString(platformCarTaskDbModel.getCount()));
                                            edit_remark.setText(platformCarTaskDbModel.getComment());
                                            if (platformCarTaskDbModel.getPicId() != null && !platformCarTaskDbModel.getPicId().equals("")) {
                                                picIndex += 1;
                                                getUploadFile(platformCarTaskDbModel.getPicId(), picIndex);
                                            }
                                            o_car = platformCarTaskDbModel.getVehicle();
                                            o_beginTime = StringHelper.getTimeString(platformCarTaskDbModel.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
                                            o_endTime = StringHelper.getTimeString(platformCarTaskDbModel.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                                            o_amount = Integer.toString(platformCarTaskDbModel.getCount());
                                            o_remark = platformCarTaskDbModel.getComment();
                                            taskId=platformCarTaskDbModel.getTaskId();
                                            _found=true;
                                            if (!TextUtils.isEmpty(edit_beginTime.getText())){
                                                isNew_begin=false;
                                                btn_edit_begin.setText("修改");
                                            }
                                            if (!TextUtils.isEmpty(edit_endTime.getText())){
                                                isNew_end=false;
                                                btn_edit_end.setText("修改");
                                            }
                                            break;
                                        }

                                    case LogDrawCar:
                                        DrawCarTaskDbModel drawCarTaskDbModel = gson.fromJson(DataCollectionTaskList.toJson(resp.get(i)), DrawCarTaskDbModel.class);
                                        // Same skip for temporary draw-car records as in the case
                                        // above.
                                        if (drawCarTaskDbModel.isIsTemporary()) {
                                            break;
                                        }
                                        {
                                            edit_car.setText(drawCarTaskDbModel.getVehicle());
                                            edit_beginTime.setText(StringHelper.getTimeString(drawCarTaskDbModel.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
                                            edit_endTime.setText(StringHelper.getTimeString(drawCarTaskDbModel.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                                            edit_amount.setText(Integer.toString(drawCarTaskDbModel.getCount()));
                                            edit_remark.setText(drawCarTaskDbModel.getComment());
                                            if (drawCarTaskDbModel.getPicId() != null && !drawCarTaskDbModel.getPicId().equals("")) {
                                                picIndex += 1;
                                                getUploadFile(drawCarTaskDbModel.getPicId(), picIndex);
                                            }
                                            o_car = drawCarTaskDbModel.getVehicle();
                                            o_beginTime = StringHelper.getTimeString(drawCarTaskDbModel.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
                                            o_endTime = StringHelper.getTimeString(drawCarTaskDbModel.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                                            o_amount = Integer.toString(drawCarTaskDbModel.getCount());
                                            o_remark = drawCarTaskDbModel.getComment();
                                            taskId=drawCarTaskDbModel.getTaskId();
                                            _found=true;
                                            if (!TextUtils.isEmpty(edit_beginTime.getText())){
                                                isNew_begin=false;
                                                btn_edit_begin.setText("修改");
                                            }
                                            if (!TextUtils.isEmpty(edit_endTime.getText())){
                                                isNew_end=false;
                                                btn_edit_end.setText("修改");
                                            }
                                            break;
                                        }

                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Shown only after RetryWithDelay has given up and the error reaches this
                        // observer.
                        MyThrowableFunction.wordsToast(mcontext,e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK, and request codes other than 188, are ignored, so cancelling the
        // picker leaves the current selection.
        if (resultCode== Activity.RESULT_OK){
            switch (requestCode) {
                case 188:
                    // The picker returns the full selection, not additions, so both lists are
                    // rebuilt from scratch and earlier downloaded pictures disappear from the
                    // grid.
                    picLinkedList.clear();
                    selectList.clear();
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for(LocalMedia item :selectList){
                        String filePath;
                        // From Android Q on, the real file path is used, because the plain path
                        // may not be a file the upload can open.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            filePath = item.getRealPath();
                        } else {
                            filePath = item.getPath();
                        }
                        picLinkedList.add(filePath);
                    }
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    // Switches checkEditValid to comparing against the gallery selection.
                    selectAlbum=true;
                    break;
            }

        }
    }

    /**
     * Sets a time of day on today's date; seconds come from the current moment, e.g. choosing
     * 08:30 at 14:05:17 writes today's date with 08:30:17.
     */
    private void showDatePickDialog(EditText editText) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                editText.setText(sdf.format(calendar.getTime()));
            }
        }, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * Opens the six-column wheel picker and only shows the chosen date as a toast; nothing is
     * stored.
     */
    void doPopAddBagDialog() {
        new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Toast.makeText(getActivity(), date.toString(), Toast.LENGTH_SHORT).show();
            }
        }).setDate(Calendar.getInstance())
                .setType(new boolean[]{true, true, true, true, true, true})
                .build().show();
    }



    /**
     * True until the first tap on the matching time button; setDataByFlight clears them when it
     * loads a time.
     */
    private boolean isNew_begin=true;
    private boolean isNew_end=true;

    /**
     * Same pattern as the one used to format loaded times, so an untouched time field compares
     * equal to its snapshot in checkEditValid.
     */
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sdf3=new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Comma-separated ids of the downloaded pictures, appended by the download threads under the
     * fragment lock; checkEditValid maps the adapter's remaining positions back to these ids.
     */
    private String o_picId="";
    /**
     * Snapshot of the loaded values; they stay empty for a new form, so blank fields count as
     * unchanged.
     */
    private String o_car="";
    private String o_beginTime="";
    private String o_endTime="";
    private String o_amount="";
    private String o_remark="";

    /**
     * Read once when the fragment is constructed and sent as both staff and createStaff.
     */
    private String staff= UserRepository.getInstance().getUserName();
    /**
     * Empty when no record was loaded, in which case Upload leaves taskId out of the request.
     */
    private String taskId="";

    /**
     * Result of checkEditValid: a null text field means unchanged, newPic means files must be
     * uploaded, picList carries the kept server picture ids, and valid is false when nothing
     * changed at all.
     */
    private class EditModel{
        public Boolean valid;
        public boolean newPic;
        public List<String> picList;
        public String car;
        public String beginTime;
        public String endTime;
        public String amount;
        public String remark;
    }
    /**
     * Builds the request only from what differs from the loaded snapshot, uploads new pictures
     * first so their file ids can go into the record, and disables the form once the post
     * completes.
     */
    public void Upload() {
        Gson gson=new Gson();
        EditModel editModel=checkEditValid();
        //验证没啥可上传
        if(!editModel.valid){
            Toast.makeText(getView().getContext(),"无任何修改",Toast.LENGTH_SHORT).show();
            return;
        }
        // Two clients are needed: picture files go to the base-function service and the record
        // goes to the flight-task service.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetEnvironmentHandler.getInstance().getBaseFunctionUrl())
                .client(new MyInterceptor().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        HttpRequest_bagpick_interface service = retrofit.create(HttpRequest_bagpick_interface.class);
        Retrofit retrofit2 = new Retrofit.Builder()
                .baseUrl(NetEnvironmentHandler.getInstance().getFlighttaskUrl())
                .client(new MyInterceptor().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
        HttpRequest_dataCollect_interface service2 = retrofit2.create(HttpRequest_dataCollect_interface.class);

        // The first step either uploads the files or emits an empty result, so the second step
        // always receives one MyFileResult and can decide where picture ids come from.
        Observable.just(editModel.newPic)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<Boolean, ObservableSource<MyFileResult>>() {
                    @Override
                    public ObservableSource<MyFileResult> apply(Boolean ok) throws Throwable {
                        // 检查有无新插入的图片
                        if (editModel.newPic){
                            List<MultipartBody.Part> parts=new ArrayList<>();
                            // The file service receives empty BagCode and FlightDate parts
                            // together with the files.
                            parts.add(MultipartBody.Part.createFormData("BagCode",""));
                            parts.add(MultipartBody.Part.createFormData("FlightDate",""));
                            int i=1;
                            for (String item: picLinkedList){
                                File file = new File(item);
                                RequestBody requestFile;
                                requestFile = RequestBody.create(file, MediaType.parse("multipart/form-data"));
                                // Files are numbered from 1 in selection order, e.g. two pictures
                                // become parts uploadDataCollection1 and uploadDataCollection2.
                                parts.add(MultipartBody.Part.createFormData("uploadDataCollection"+i, file.getName(), requestFile));
                                i++;
                            }
                            return service.Upload(parts);
                        }else {
                            // An empty result has no file list, which makes the next step fall
                            // back to editModel.picList.
                            return Observable.just(new MyFileResult());
                        }
                    }
                })
                .flatMap(new Function<MyFileResult, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(MyFileResult httpResponseModel) throws Throwable {
                        Map<String, Object> map=new HashMap<>();
                        // Without a loaded task id the key is left out.
                        if(!taskId.equals(""))
                            map.put("taskId", taskId);

                        map.put("flight",mViewModel.getFlight());
                        map.put("flightDate",StringHelper.getTimeString(mViewModel.getFlightDate(),"yyyy-MM-dd"));
                        map.put("taskStartTime", editModel.beginTime);
                        map.put("taskEndTime", editModel.endTime);
                        // The vehicle is sent in upper case and only when it changed.
                        if(editModel.car!=null)
                            map.put("vehicle",editModel.car.toUpperCase());
                        map.put("count", editModel.amount);
                        // File ids returned by the upload replace the picture list; otherwise the
                        // kept server ids from checkEditValid are sent, which stays null when the
                        // gallery was used without new files.
                        if(httpResponseModel.getResultObj()!=null && httpResponseModel.getResultObj().size()>0){
                            List<FileInfoModel> fl = httpResponseModel.getResultObj();
                            List<String> fid = new ArrayList();
                            for (int i=0;i<fl.size();i++){
                                fid.add(fl.get(i).getFileId());
                                System.out.println(fl.get(i).getFileId());
                            }
                            map.put("picId",fid);
                        }else{
                            map.put("picId", editModel.picList);
                        }
                        map.put("comment", editModel.remark);
                        map.put("staff", staff);
                        map.put("createStaff", staff);
                        // Each post is sent as not complete, with isTemporary taken from the
                        // fragment mode.
                        map.put("isComplete", false);
                        if (isTemp)
                            map.put("isTemporary", true);
                        else
                            map.put("isTemporary", false);
                        // Gson leaves null map values out of the JSON by default, so unchanged
                        // fields are not sent.
                        RequestBody requestBody  = RequestBody.create(gson.toJson(map),
                                MediaType.parse("application/json; charset=utf-8"));
                        Observable<ResponseBody> observable=null;
                        // The endpoint is chosen by mType; any other type throws, which ends the
                        // chain in onError.
                        switch (mType){

                            case LogDrawCar:
                                observable=service2.LogDrawCarTaskMsg(requestBody);
                                break;
                            case BagDrawCar:
                                observable=service2.LogBagDrawCarTaskMsg(requestBody);
                                break;
                            case PlatformCar:
                                observable=service2.LogPlatformCarTaskMsg(requestBody);
                                break;
                            case BeltCar:
                                observable=service2.LogBeltCarTaskMsg(requestBody);
                                break;
                            default:
                                throw new Exception("参数出错");
                        }
                        return observable;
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

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        String ret="error";
                        if (e instanceof HttpException){
                            HttpException ex=(HttpException) e;
                            ResponseBody responseBody=ex.response().errorBody();
                            try {
                                // The error body can be read only once, so it is copied into a
                                // string before being logged and shown.
                                ret =new String(responseBody.bytes());
                                Log.d("upload",ret);
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        }else
                        {
                            e.printStackTrace();
                        }
                        Toast.makeText(mcontext,ret, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        // Only a completed post saves the vehicle, which onCreateView restores
                        // into the next form.
                        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(mcontext);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("VEHICLE",editCar.getText().toString().toUpperCase());
                        editor.apply();
                        Toast.makeText(mcontext,"上传成功", Toast.LENGTH_LONG).show();
                        // Disabling the button and fields stops the same changes from being posted
                        // twice.
                        btn_upload.setText("上传成功");
                        btn_upload.setEnabled(false);
                        setEnable(false);
                    }
                });


    }

    /**
     * Compares the form with the o_ snapshot; each text field becomes null when it matches its
     * original, and the record counts as changed if any field or the picture set differs.
     */
    private EditModel checkEditValid(){
        EditModel editModel=new EditModel();
        Boolean change2=false;
        editModel.newPic=false;
        // After a gallery pick, pictures count as new when the selection is non-empty and either
        // no server pictures were loaded or a path differs from the server picture at the same
        // index.
        if (selectAlbum){
            if(selectList!=null && selectList.size()>0) {
                if (r_selectList == null || r_selectList.size() == 0) {
                    editModel.newPic = true;
                } else {
                    // Items without a path, and server items without a path, are not compared.
                    for (int i = 0; i < selectList.size(); i++) {
                        String path;
                        String r_path;
                        if (selectList.get(i).getPath() != null) {
                            path = selectList.get(i).getPath();
                            r_path = r_selectList.get(i).getPath();
                            if (r_path != null && !path.equals(r_path)) {
                                editModel.newPic = true;
                                break;
                            }
                        }
                    }
                }
            }
        }else{
            // Without a gallery pick the kept server pictures are read from the adapter: each
            // remainList entry is an index into the original ids. For example o_picId "a,b,c" with
            // remainList [0,2] gives picList [a,c], and index 1 holding 2 marks a change.
            List<String> ori=new ArrayList<>();
            String[] tmpStr=o_picId.equals("")?new String[0]:o_picId.split(",");
            for(int i=0;i<tmpStr.length;i++){
                ori.add(tmpStr[i]);
            }
            List<String> newList=new ArrayList<>();
            for(int i=0;i<TwoWayGridImageAdapter.remainList.size();i++) {
                if(i!=TwoWayGridImageAdapter.remainList.get(i))
                    change2=true;
                newList.add(ori.get(TwoWayGridImageAdapter.remainList.get(i)));
            }
            // Fewer kept pictures than originals also counts as a change, e.g. remainList [0,1]
            // against three ids.
            if (TwoWayGridImageAdapter.remainList.size()<ori.size())
                change2=true;
            editModel.picList=newList;
        }

        // Compared in upper case because the field only displays upper case through
        // UppercaseEdittext, while the stored text may be lower case.
        if(edit_car.getText().toString().toUpperCase().equals(o_car))
            editModel.car=null;
        else
            editModel.car=edit_car.getText().toString().toUpperCase();

        if(edit_beginTime.getText().toString().equals(o_beginTime))
            editModel.beginTime=null;
        else
            editModel.beginTime=edit_beginTime.getText().toString();

        if(edit_endTime.getText().toString().equals(o_endTime))
            editModel.endTime=null;
        else
            editModel.endTime=edit_endTime.getText().toString();

        if(edit_amount.getText().toString().equals(o_amount))
            editModel.amount=null;
        else
            editModel.amount=edit_amount.getText().toString();

        if(edit_remark.getText().toString().equals(o_remark))
            editModel.remark=null;
        else
            editModel.remark=edit_remark.getText().toString();
        // Only when every text field matches and no picture changed is there nothing to send.
        if (editModel.car==null && editModel.beginTime==null && editModel.endTime==null && editModel.amount==null
                && editModel.remark==null && !editModel.newPic && !change2)
            editModel.valid=false;
        else
            editModel.valid=true;

        return editModel;
    }

    /**
     * Downloads each comma-separated picture id on its own thread and adds it to the grid;
     * localPicIndex is the value of picIndex when this load began and marks which load the results
     * belong to.
     */
    private void getUploadFile(String picIds, int localPicIndex){
        String[] tmpStr=picIds.split(",");
        List<String> picList2=new ArrayList<>();
        for(int i=0;i<tmpStr.length;i++){
            picList2.add(tmpStr[i]);
        }
        for(int i=0;i<picList2.size();i++){
            final int finalIndex=i;

            // Sent once, before any download thread starts; since the handler processes messages
            // in order, the lists are cleared before any picture of this load is added.
            if (i==0){
                Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(message);
            }

            // Stops starting threads once a newer load has raised picIndex.
            if(picIndex!=localPicIndex){
                break;
            }

            // getImgPath blocks until the file is downloaded, so it must run off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String picUrl= null;
                    // The host depends on NetEnvironmentHandler.mode: internal mode resolves it
                    // through HttpDns, any other mode uses a fixed host; both ask for the file by
                    // its guid.
                    if (NetEnvironmentHandler.mode.equals("internal")){
                        picUrl=new String(HttpDns.getPictureDns("http://files.example:5000/api/basefunction/")
                                +"api/CommonFile/GetUploadFile?guid="+picList2.get(finalIndex));
                    }else
                    {
                        picUrl=new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid="
                                +picList2.get(finalIndex));
                    }
                    String filePath=getImgPath(picUrl);
                    // Several download threads append to o_picId, so the append is done under the
                    // fragment's lock.
                    synchronized (DataCollectionFragment.this) {
                    if(o_picId.equals("")){
                        o_picId=picList2.get(finalIndex);
                    }else{
                        o_picId=o_picId+","+picList2.get(finalIndex);
                    }
                    // The local media item points at the downloaded file, uses its position in the
                    // id list as the file name and is marked as a JPEG image.
                    LocalMedia localMedia=new LocalMedia();
                    localMedia.setRealPath(filePath);
                    localMedia.setPath(filePath);
                    localMedia.setChooseModel(1);
                    localMedia.setFileName(String.valueOf(finalIndex));
                    localMedia.setMimeType("image/jpeg");
                    // Results of a load that has been replaced are dropped instead of being added
                    // to the grid.
                    if(picIndex==localPicIndex){
                        Message message = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        message.obj=localMedia;
                        mHandler.sendMessage(message);
                    }
                    }

                }
            }).start();
        }
    }

    /**
     * Downloads the URL through Glide into its cache and returns the local file path; the blocking
     * get means it must not be called on the main thread.
     */
    private String getImgPath(String picUrl){
        String ret=null;
        FutureTarget futureTarget=Glide.with(mcontext).load(picUrl)
                .error(R.drawable.ic_baseline_error_pic)
                .downloadOnly(Integer.MIN_VALUE,Integer.MIN_VALUE);
        File targetFile= null;
        try {
            targetFile = (File) futureTarget.get();
            ret=targetFile.getAbsolutePath();
        } catch (ExecutionException e) {
            e.printStackTrace();

        } catch (InterruptedException e) {
            e.printStackTrace();

        }


        // Returns null when the download fails or is interrupted.
        return ret;
    }

    /**
     * Enables or disables every input and the upload button together; Upload calls it with false
     * after a successful post.
     */
    private void setEnable(boolean b){
        edit_car.setEnabled(b);
        edit_beginTime.setEnabled(b);
        edit_endTime.setEnabled(b);
        edit_amount.setEnabled(b);
        edit_remark.setEnabled(b);
        btn_upload.setEnabled(b);

        // The picture grid is switched between its two modes with setWR and setR along with the
        // fields.
        if(b)
            gridImageAdapter.setWR();
        else
            gridImageAdapter.setR();
    }
}
