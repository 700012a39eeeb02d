/*
 * Shows and edits one outside-data record for a flight: arrival and departure weights and counts
 * held in an activity-scoped DataCollectionViewModel, plus staff, remark and up to nine pictures.
 * On start it either parses a JSON record passed in the arguments, or fetches the flight's records
 * for the view model's date and loads the last non-temporary one. Each load also copies the values
 * into the o_ fields, which act as the baseline for later comparison. Stored picture ids are
 * downloaded on worker threads through Glide and posted to a Handler that refills the grid. Upload
 * calls checkEditValid to keep only changed fields, uploads newly picked files as multipart, then
 * posts the record as JSON and locks the form on success.
 */
package com.example.wholeprocess.dataCollection.ui.datacollection;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.HttpRequest_bagpick_interface;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FileInfoModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.beanHttp.beanFlightTask.OutSideDataDbModel;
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

public class DataCollectionOutsideFragment extends Fragment {

    //外部传参
    private DataCollectionType mType;
    /**
     * Bundle key for the DataCollectionType; it is stored with putSerializable and read back in
     * onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * JSON text of a record to prefill from; the empty string means there is none. initData parses
     * it only when mType is OutSide.
     */
    private String mParam2 ="";
    private static final String ARG_PARAM2 = "param2";
    private Context mcontext;
    /**
     * Becomes true whenever the ARG_PARAM2 string is present, even if it is empty. Upload then
     * sends isTemporary true, and initData skips the server lookup.
     */
    private Boolean isTemp=false;

    //控件
    EditText edit_staff;
    RadioButton radioButton_arrival;
    RadioButton radioButton_depart;
    RadioGroup radioGroup;
    EditText edit_remark;
    Button btn_upload;
    RecyclerView recycler_picture;
    /**
     * Read once, when the fragment object is built. It is sent as createStaff and is independent
     * of whatever the user types into edit_staff.
     */
    private String staff = UserRepository.getInstance().getUserName();

    //内部变量;
    private String taskId="";

    //Adapter
    TwoWayGridImageAdapter gridImageAdapter;
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdf2=new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat sdf3=new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Generation counter for picture loads. Each load that fetches pictures increments it and
     * passes the new value to getUploadFile, whose threads post results only while picIndex still
     * equals that value. An older fetch therefore goes quiet as soon as a newer one starts.
     */
    private int picIndex=0;
    /**
     * Filesystem paths of the pictures picked in the gallery, in selection order; these are the
     * files sent as multipart parts when a new picture is detected.
     */
    private List<String> picLinkedList=new LinkedList<>();

    /**
     * r_selectList keeps the pictures downloaded from the stored record and serves as the
     * baseline. selectList is what the grid shows, and a gallery pick replaces it.
     */
    private List<LocalMedia> r_selectList=new ArrayList<>();
    private List<LocalMedia> selectList=new ArrayList<>();
    /**
     * Set once a gallery result arrives. It switches checkEditValid from comparing kept server
     * pictures to comparing newly picked ones.
     */
    private Boolean selectAlbum=false;

    /**
     * What codes for mHandler: 5 clears both picture lists, 6 appends the LocalMedia carried in
     * msg.obj.
     */
    private final int MSG_PICTURE_REFRESH_START=5;
    private final int MSG_PICTURE_REFRESH=6;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment.
     * Download threads post here so that the list and adapter updates happen on that thread rather
     * than on the workers.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Clears before any picture arrives, so a fresh load replaces the grid contents
                // instead of appending to them.
                case MSG_PICTURE_REFRESH_START:
                    r_selectList.clear();
                    selectList.clear();
                    break;
                // Both lists receive the same object, so right after a load r_selectList and
                // selectList match. Pictures are appended in thread completion order, not in id
                // order.
                case MSG_PICTURE_REFRESH:
                    LocalMedia localMedia=(LocalMedia) msg.obj;
                    r_selectList.add(localMedia);
                    selectList.add(localMedia);
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private int currentRetryCount1=0;

    //抵港Fragment
    private DataCollectionOutsideSubFragment arrival;
    //离港Fragment
    private DataCollectionOutsideSubFragment depart;
    //Fragment管理者
    FragmentManager fm;
    //Fragment事务
    FragmentTransaction transaction;
    //view model
    private DataCollectionViewModel mViewModel;

    /**
     * Android re-creates fragments through this constructor, so the state is passed via the
     * argument Bundle rather than constructor parameters.
     */
    public DataCollectionOutsideFragment() {
        // Required empty public constructor
    }

    /**
     * The variant for a record passed as JSON: because ARG_PARAM2 is present, onCreate marks the
     * fragment temporary and initData prefills from param1.
     */
    public static DataCollectionOutsideFragment newInstance(DataCollectionType mtype,String param1) {
        DataCollectionOutsideFragment fragment = new DataCollectionOutsideFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, mtype);
        args.putString(ARG_PARAM2, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The variant without a record: with no ARG_PARAM2, initData fetches the flight's stored data
     * from the server.
     */
    public static DataCollectionOutsideFragment newInstance(DataCollectionType mtype) {
        DataCollectionOutsideFragment fragment = new DataCollectionOutsideFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, mtype);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType=(DataCollectionType) getArguments().getSerializable(ARG_PARAM1);
            // Any non-null string counts, including "". With "" the fragment is temporary but
            // initData neither parses nor fetches.
            if(getArguments().getString(ARG_PARAM2)!=null){
                isTemp=true;
                mParam2=getArguments().getString(ARG_PARAM2);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_data_collection_outside, container, false);
        // Kept for the toasts and for Glide in getImgPath, which runs off the main thread.
        mcontext=view.getContext();
        initView(view);
        // Must follow initView, because initFragment attaches its listener to radioGroup.
        initFragment();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so every fragment that asks the same activity gets this
        // instance. initData must run after it because it writes into getArrival() and
        // getDepart().
        mViewModel = new ViewModelProvider(getActivity()).get(DataCollectionViewModel.class);
        initData();
    }

    private void initView(View view){
        edit_staff=(EditText) view.findViewById(R.id.edit_staff);
        radioButton_arrival=(RadioButton) view.findViewById(R.id.radioButton_arrival);
        radioButton_depart=(RadioButton) view.findViewById(R.id.radioButton_depart);
        radioGroup=(RadioGroup) view.findViewById(R.id.radioGroup_outside);
        edit_remark=(EditText) view.findViewById(R.id.edit_remark);
        btn_upload=(Button) view.findViewById(R.id.btn_upload);
        // The button only triggers Upload; whether anything is actually sent is decided by
        // checkEditValid.
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Upload();
            }
        });

        recycler_picture=(RecyclerView) view.findViewById(R.id.recycler_data_collection_picture_select);

        //设置幅图选择器参数
        FullyGridLayoutManager manager = new FullyGridLayoutManager(view.getContext(), 4, GridLayoutManager.VERTICAL, false);
        recycler_picture.setLayoutManager(manager);
        recycler_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(view.getContext(), 8), false));
        gridImageAdapter = new TwoWayGridImageAdapter(view.getContext(), new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // Request code 188 is the one onActivityResult matches to take the picked
                // pictures.
                PictureSelector.create(DataCollectionOutsideFragment.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
                        .forResult(188);
            }
        },false);
        // At most nine pictures.
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // This local list shadows the field and reads the adapter's current data, so the
                // preview shows exactly what is displayed.
                List<LocalMedia> selectList = gridImageAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    // The preview is chosen by media type: video and audio use external players,
                    // and anything else opens the image preview at the tapped position.
                    int mediaType = PictureMimeType.getMimeType(pictureType);

                    switch (mediaType) {
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(DataCollectionOutsideFragment.this).themeStyle(R.style.picture_default_style).externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(DataCollectionOutsideFragment.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 预览图片
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;

                            PictureSelector.create(DataCollectionOutsideFragment.this)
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
    }

    /**
     * A JSON argument takes priority. Without one, the server is queried only for non-temporary
     * fragments.
     */
    private void initData(){
        if(!mParam2.equals("")) {

            Gson gson=new Gson();
            switch (mType){
                case OutSide:
                    OutSideDataDbModel outSideDataDbModel = gson.fromJson(mParam2, OutSideDataDbModel.class);
                    edit_staff.setText(outSideDataDbModel.getStaff());
                    o_staff=outSideDataDbModel.getStaff();
                    edit_remark.setText(outSideDataDbModel.getComment());
                    o_comment=outSideDataDbModel.getComment();

                    // picId may hold several comma-separated ids. Incrementing picIndex first
                    // makes any earlier fetch stop posting.
                    if(outSideDataDbModel.getPicId()!=null&&!outSideDataDbModel.getPicId().equals("")){
                        picIndex++;
                        getUploadFile(outSideDataDbModel.getPicId(),picIndex);

                    }
                    taskId=outSideDataDbModel.getTaskId();

                    // Every value goes both into the view model, which the child pages edit, and
                    // into its o_ twin, which checkEditValid compares against.
                    mViewModel.getArrival().setArrivalCargoWeight(Float.valueOf(outSideDataDbModel.getArrivalCargoWeight()));
                    o_arrivalCargoWeight=Float.valueOf(outSideDataDbModel.getArrivalCargoWeight());
                    mViewModel.getArrival().setArrivalBagWeight(Float.valueOf(outSideDataDbModel.getArrivalBagWeight()));
                    o_arrivalBagWeight=Float.valueOf(outSideDataDbModel.getArrivalBagWeight());
                    mViewModel.getArrival().setArrivalMailWeight(Float.valueOf(outSideDataDbModel.getArrivalMailWeight()));
                    o_arrivalMailWeight=Float.valueOf(outSideDataDbModel.getArrivalMailWeight());
                    mViewModel.getArrival().setArrivalCargoCount(outSideDataDbModel.getArrivalCargoCount());
                    o_arrivalCargoCount=outSideDataDbModel.getArrivalCargoCount();
                    mViewModel.getArrival().setArrivalBagBoardCount(outSideDataDbModel.getArrivalBagBoardCount());
                    o_arrivalBagBoardCount=outSideDataDbModel.getArrivalBagBoardCount();
                    mViewModel.getDepart().setDepartCargoWeight(Float.valueOf(outSideDataDbModel.getDepartCargoWeight()));
                    o_departCargoWeight=Float.valueOf(outSideDataDbModel.getDepartCargoWeight());
                    mViewModel.getDepart().setDepartMailWeight(Float.valueOf(outSideDataDbModel.getDepartMailWeight()));
                    o_departMailWeight=Float.valueOf(outSideDataDbModel.getDepartMailWeight());
                    mViewModel.getDepart().setDepartBagWeight(Float.valueOf(outSideDataDbModel.getDepartBagWeight()));
                    o_departBagWeight=Float.valueOf(outSideDataDbModel.getDepartBagWeight());
                    mViewModel.getDepart().setDepartPullCargoWeight(Float.valueOf(outSideDataDbModel.getDepartPullCargoWeight()));
                    o_departPullCargoWeight=Float.valueOf(outSideDataDbModel.getDepartPullCargoWeight());
                    mViewModel.getDepart().setDepartCargoBoardCount(outSideDataDbModel.getDepartCargoBoardCount());
                    o_departCargoBoardCount=outSideDataDbModel.getDepartCargoBoardCount();

                    // The side is chosen from the data: if every departure value is zero, arrival
                    // is checked, otherwise departure. For example, departCargoWeight 12.5 with
                    // the rest zero checks departure. Checking a button fires the radio listener,
                    // which swaps the child page.
                    if(outSideDataDbModel.getDepartCargoWeight()==0f&&outSideDataDbModel.getDepartMailWeight()==0f
                            &&outSideDataDbModel.getDepartBagWeight()==0f&&outSideDataDbModel.getDepartPullCargoWeight()==0f
                            &&outSideDataDbModel.getDepartCargoBoardCount()==0){
                        radioButton_arrival.setChecked(true);
                    }else{
                        radioButton_depart.setChecked(true);
                    }

                    break;
            }
        }else{
            if(!isTemp) {
                // Nothing is prefilled here until the request returns; until then the form shows
                // its empty defaults.
                setDataByFlight();
            }
        }
    }

    //根据航班号+日期拉取最新一条非临时数据并显示
    private void setDataByFlight(){
        // Uses the flight-task Retrofit from MyRetrofitUtils, unlike Upload, which builds its
        // clients inline.
        HttpRequest_dataCollect_interface request=new MyRetrofitUtils().GetRetrofitFlightTask().create(
                HttpRequest_dataCollect_interface.class
        );

        HashMap<String,String> map=new HashMap<String,String>();

        // Start and end are the same date, so the query covers exactly the view model's flight
        // day.
        map.put("flightDateStart",StringHelper.getTimeString(mViewModel.getFlightDate(),"yyyy-MM-dd"));
        map.put("flightDateEnd",StringHelper.getTimeString(mViewModel.getFlightDate(),"yyyy-MM-dd"));
        map.put("flt",mViewModel.getFlight());
        currentRetryCount1=0;
        // Retries are handled by RetryWithDelay; the network call runs on io, and the results
        // arrive on the main thread, where views are touched.
        request.GetOutSideTaskBag(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<Object>>(){

                    @Override
                    public void onNext(@NonNull List<Object> objectList) {

                        Gson gson=new Gson();
                        if(objectList.size()>0){
                            Boolean flag=false;
                            // Walks from the last element backwards and stops at the first
                            // non-temporary record, so the non-temporary record that comes last in
                            // the server's list order wins. If every record is temporary, nothing
                            // is filled.
                            for(int i=objectList.size()-1;i>=0 && !flag;i--){
                                switch (mType){
                                    case OutSide:
                                        // Each element is a generic JSON-decoded object, so it is
                                        // re-serialized with DataCollectionTaskList.toJson and
                                        // parsed again as OutSideDataDbModel.
                                        OutSideDataDbModel outSideDataDbModel = gson.fromJson(DataCollectionTaskList.toJson(objectList.get(i)), OutSideDataDbModel.class);
                                        if(!outSideDataDbModel.isIsTemporary()){
                                            edit_staff.setText(outSideDataDbModel.getStaff());
                                            o_staff=outSideDataDbModel.getStaff();
                                            edit_remark.setText(outSideDataDbModel.getComment());
                                            o_comment=outSideDataDbModel.getComment();
                                            if(outSideDataDbModel.getPicId()!=null&&!outSideDataDbModel.getPicId().equals("")){
                                                picIndex++;
                                                getUploadFile(outSideDataDbModel.getPicId(),picIndex);
                                            }
                                            taskId=outSideDataDbModel.getTaskId();

                                            mViewModel.getArrival().setArrivalCargoWeight(Float.valueOf(outSideDataDbModel.getArrivalCargoWeight()));
                                            o_arrivalCargoWeight=Float.valueOf(outSideDataDbModel.getArrivalCargoWeight());
                                            mViewModel.getArrival().setArrivalBagWeight(Float.valueOf(outSideDataDbModel.getArrivalBagWeight()));
                                            o_arrivalBagWeight=Float.valueOf(outSideDataDbModel.getArrivalBagWeight());
                                            mViewModel.getArrival().setArrivalMailWeight(Float.valueOf(outSideDataDbModel.getArrivalMailWeight()));
                                            o_arrivalMailWeight=Float.valueOf(outSideDataDbModel.getArrivalMailWeight());
                                            mViewModel.getArrival().setArrivalCargoCount(outSideDataDbModel.getArrivalCargoCount());
                                            o_arrivalCargoCount=outSideDataDbModel.getArrivalCargoCount();
                                            mViewModel.getArrival().setArrivalBagBoardCount(outSideDataDbModel.getArrivalBagBoardCount());
                                            o_arrivalBagBoardCount=outSideDataDbModel.getArrivalBagBoardCount();
                                            mViewModel.getDepart().setDepartCargoWeight(Float.valueOf(outSideDataDbModel.getDepartCargoWeight()));
                                            o_departCargoWeight=Float.valueOf(outSideDataDbModel.getDepartCargoWeight());
                                            mViewModel.getDepart().setDepartMailWeight(Float.valueOf(outSideDataDbModel.getDepartMailWeight()));
                                            o_departMailWeight=Float.valueOf(outSideDataDbModel.getDepartMailWeight());
                                            mViewModel.getDepart().setDepartBagWeight(Float.valueOf(outSideDataDbModel.getDepartBagWeight()));
                                            o_departBagWeight=Float.valueOf(outSideDataDbModel.getDepartBagWeight());
                                            mViewModel.getDepart().setDepartPullCargoWeight(Float.valueOf(outSideDataDbModel.getDepartPullCargoWeight()));
                                            o_departPullCargoWeight=Float.valueOf(outSideDataDbModel.getDepartPullCargoWeight());
                                            mViewModel.getDepart().setDepartCargoBoardCount(outSideDataDbModel.getDepartCargoBoardCount());
                                            o_departCargoBoardCount=outSideDataDbModel.getDepartCargoBoardCount();

                                            if(outSideDataDbModel.getDepartCargoWeight()==0f&&outSideDataDbModel.getDepartMailWeight()==0f
                                                    &&outSideDataDbModel.getDepartBagWeight()==0f&&outSideDataDbModel.getDepartPullCargoWeight()==0f
                                                    &&outSideDataDbModel.getDepartCargoBoardCount()==0){
                                                radioButton_arrival.setChecked(true);
                                            }else{
                                                radioButton_depart.setChecked(true);
                                            }

                                            // Ends the loop so that only one record is applied.
                                            flag=true;
                                            //子页面已按空的 ViewModel 显示，填好后换上新的子页面重读
                                            arrival=DataCollectionOutsideSubFragment.newInstance("arrival");
                                            // The fields are reassigned, so later radio swaps and
                                            // setEnable act on these new instances. The replace
                                            // shows whichever side the data-driven radio choice
                                            // above selected.
                                            depart=DataCollectionOutsideSubFragment.newInstance("depart");
                                            fm.beginTransaction().replace(R.id.fragment_layout,radioButton_arrival.isChecked()?arrival:depart).commit();
                                        }
                                        break;

                                }
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Any failure, including one after retries run out, only shows a toast;
                        // the form stays empty and taskId stays "".
                        MyThrowableFunction.wordsToast(mcontext,e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Arrival is always shown first, whatever the radio state; initData or setDataByFlight may
     * switch it afterwards.
     */
    private void initFragment(){
        arrival=DataCollectionOutsideSubFragment.newInstance("arrival");
        depart=DataCollectionOutsideSubFragment.newInstance("depart");

        fm=getChildFragmentManager();

        transaction=fm.beginTransaction();
        transaction.replace(R.id.fragment_layout,arrival).commit();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // A committed FragmentTransaction cannot be committed again, so each change starts
                // a new one.
                transaction=fm.beginTransaction();

                switch (i){
                    case R.id.radioButton_arrival:
                        transaction.replace(R.id.fragment_layout,arrival);
                        break;
                    case R.id.radioButton_depart:
                        transaction.replace(R.id.fragment_layout,depart);
                        break;
                }
                transaction.commit();
            }
        });
    }

    /**
     * Only a successful result for request 188 is handled; a cancel leaves the selection and
     * selectAlbum unchanged.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 结果回调
                    picLinkedList.clear();
                    selectList.clear();
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : selectList) {
                        String path1;
                        // Below API 29, getPath is used; from 29 on, getRealPath is used, since
                        // Upload builds a java.io.File from each entry and needs a filesystem
                        // path.
                        if (Build.VERSION.SDK_INT < 29) {
                            path1 = media.getPath();
                        } else {
                            path1 = media.getRealPath();
                        }
                        picLinkedList.add(path1);

                    }
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    // From now on, checkEditValid treats pictures as gallery picks and ignores the
                    // server id list.
                    selectAlbum=true;
                    break;
            }
        }
    }

    /**
     * Sends only when checkEditValid reports a change; otherwise it just shows a toast.
     */
    public void Upload(){
        EditModel editModel=checkEditValid();
        if(editModel.valid){
            // Two Retrofit clients: request targets the base-function service for files, and
            // request2 targets the flight-task service for the record.
            HttpRequest_bagpick_interface request=new Retrofit.Builder()
                    .baseUrl(NetEnvironmentHandler.getInstance().getBaseFunctionUrl())
                    .client(new MyInterceptor().getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build().create(HttpRequest_bagpick_interface.class);

            HttpRequest_dataCollect_interface request2=new Retrofit.Builder()
                    .baseUrl(NetEnvironmentHandler.getInstance().getFlighttaskUrl())
                    .client(new MyInterceptor().getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build().create(HttpRequest_dataCollect_interface.class);


            // The first flatMap uploads the picked files or emits an empty MyFileResult. The
            // second builds and posts the record JSON, so the record is sent only after the file
            // upload succeeds.
            Observable.just(editModel.newPic)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<Boolean, ObservableSource<MyFileResult>>() {
                        @Override
                        public ObservableSource<MyFileResult> apply(Boolean aBoolean) throws Throwable {
                            if(editModel.newPic) {
                                List<MultipartBody.Part> parts = new ArrayList<>();
                                // BagCode and FlightDate are sent as empty form fields next to the
                                // files.
                                parts.add((MultipartBody.Part.createFormData("BagCode", "")));
                                parts.add(MultipartBody.Part.createFormData("FlightDate", ""));
                                // Parts are named uploadDataCollection1, uploadDataCollection2 and
                                // so on, following picLinkedList order.
                                int serial = 1;
                                for (String path : picLinkedList) {
                                    File file = new File(path);
                                    RequestBody requestBody = RequestBody.create(file, MediaType.parse("multipart/form-data"));
                                    parts.add(MultipartBody.Part.createFormData("uploadDataCollection" + serial, file.getName(), requestBody));
                                    serial += 1;
                                }
                                return request.Upload(parts);
                            }else{
                                // An empty result sends the second step to its else branch, which
                                // reuses the kept server ids in editModel.picList.
                                return Observable.just(new MyFileResult());
                            }
                        }
                    })
                    .flatMap(new Function<MyFileResult, ObservableSource<ResponseBody>>() {
                        @Override
                        public ObservableSource<ResponseBody> apply(MyFileResult httpResponseModel) throws Throwable {
                            Map<String,Object> map=new HashMap<>();

                            // taskId is set only when a record was loaded, so without one the
                            // record is sent with no taskId.
                            if(!taskId.equals("")){
                                map.put("taskId",taskId);
                            }
                            map.put("flight",mViewModel.getFlight());
                            map.put("flightDate",StringHelper.getTimeString(mViewModel.getFlightDate(),"yyyy-MM-dd"));
                            // staff and comment are null here when unchanged, per checkEditValid.
                            map.put("staff",editModel.staff);
                            map.put("comment",editModel.comment);
                            map.put("createStaff",staff);
                            map.put("isComplete",false);
                            // Ids returned by the file upload replace the picture list. Otherwise
                            // the ids kept from the server are sent, or null after a gallery pick
                            // that uploaded nothing.
                            if(httpResponseModel.getResultObj()!=null&&httpResponseModel.getResultObj().size()>0){
                                List<FileInfoModel> objects=httpResponseModel.getResultObj();
                                List<String> picIds=new ArrayList<>();
                                for(int i=0;i<objects.size();i++){
                                    picIds.add(objects.get(i).getFileId());
                                    System.out.println(objects.get(i).getFileId());
                                }
                                map.put("picId",picIds);
                            }else{
                                map.put("picId",editModel.picList);
                            }
                            if(isTemp){
                                map.put("isTemporary",true);
                            }else{
                                map.put("isTemporary",false);
                            }
                            // Only the side currently checked is sent; values edited on the other
                            // side are not included.
                            if(radioButton_arrival.isChecked()){
                                map.put("arrivalCargoWeight",editModel.arrivalCargoWeight);
                                map.put("arrivalMailWeight",editModel.arrivalMailWeight);
                                map.put("arrivalBagWeight",editModel.arrivalBagWeight);
                                map.put("arrivalCargoCount",editModel.arrivalCargoCount);
                                map.put("arrivalBagBoardCount",editModel.arrivalBagBoardCount);
                            }else{
                                map.put("departCargoWeight",editModel.departCargoWeight);
                                map.put("departMailWeight",editModel.departMailWeight);
                                map.put("departBagWeight",editModel.departBagWeight);
                                map.put("departPullCargoWeight",editModel.departPullCargoWeight);
                                map.put("departCargoBoardCount",editModel.departCargoBoardCount);
                            }
                            Gson gson=new Gson();
                            String strEntity=gson.toJson(map);
                            Log.i("DataCollection",strEntity);
                            // The whole map goes as a JSON body; the same text is logged under the
                            // tag DataCollection.
                            RequestBody body=RequestBody.create(strEntity,MediaType.parse("application/json; charset=utf-8"));

                            return request2.LogOutSideTaskMsg(body);
                        }
                    })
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
                            // For an HTTP error the server's error body text is shown. Any other
                            // failure shows the generic "error".
                            String errorMessage="error";
                            if(e instanceof HttpException){
                                ResponseBody responseBody=((HttpException) e).response().errorBody();
                                try {
                                    errorMessage=new String(responseBody.bytes());
                                    Log.d("upload",errorMessage);
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }else {
                                e.printStackTrace();
                            }

                            Toast.makeText(mcontext, errorMessage, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onComplete() {
                            // Success locks the form, so a second upload from this screen is
                            // impossible until the fragment is recreated.
                            Toast.makeText(mcontext,"上传成功",Toast.LENGTH_LONG).show();
                            btn_upload.setText("上传成功");
                            btn_upload.setEnabled(false);
                            setEnable(false);
                        }
                    });
        }else{
            // Reached when checkEditValid finds every compared value equal to its baseline.
            Toast.makeText(getView().getContext(),"无任何修改",Toast.LENGTH_SHORT).show();
        }
    }

    //原始数据
    private float o_arrivalCargoWeight=0;
    /**
     * Baseline values from the last loaded record; they stay 0 or "" when nothing was loaded.
     * checkEditValid compares the view model and the inputs against them.
     */
    private float o_arrivalBagWeight=0;
    private float o_arrivalMailWeight=0;
    private Integer o_arrivalCargoCount=0;
    private Integer o_arrivalBagBoardCount=0;

    private float o_departCargoWeight=0;
    private float o_departMailWeight=0;
    private float o_departBagWeight=0;
    private float o_departPullCargoWeight=0;
    private Integer o_departCargoBoardCount=0;
    /**
     * Comma-joined ids of downloaded pictures, built by the download threads in completion order
     * rather than in the order of the record's ids.
     */
    private String o_picId="";
    private String o_comment="";
    private String o_staff="";

    /**
     * Builds an EditModel in which unchanged fields are null and changed ones are strings, and
     * sets valid if anything on the checked side, the texts or the pictures changed.
     */
    private EditModel checkEditValid(){
        EditModel model=new EditModel();
        Boolean picChanged=false;
        model.newPic=false;
        // Gallery case: newPic is set when there were no server pictures, or when the paths differ
        // at any index both lists share. For example, with server pictures A, B and a pick of C,
        // index 0 compares C with A, so newPic is true.
        if(selectAlbum){
            if(selectList!=null&&selectList.size()>0){
                if(r_selectList==null||r_selectList.size()==0){
                    model.newPic=true;
                }else{
                    for(int i=0;i<selectList.size();i++){
                        if(selectList.get(i).getPath()!=null&&r_selectList.get(i).getPath()!=null) {
                            if (!selectList.get(i).getPath().equals(r_selectList.get(i).getPath())) {
                                model.newPic=true;
                                break;
                            }
                        }
                    }
                }
            }
        }else{
            // Server case: the original ids are rebuilt from o_picId, and each entry of the
            // adapter's remainList is used as an index into them. For example, with ids "a,b,c"
            // and remainList [0,2], position 1 holds 2, so picChanged is set and picList becomes
            // [a,c].
            List<String> list=new ArrayList<>();
            String[] strings=o_picId.equals("")?new String[0]:o_picId.split(",");
            for(int i=0;i<strings.length;i++){
                list.add(strings[i]);
            }
            List<String > o_list=new ArrayList<>();
            for(int i=0;i<gridImageAdapter.remainList.size();i++){
                if(i!=gridImageAdapter.remainList.get(i)){
                    picChanged=true;
                }
                o_list.add(list.get(gridImageAdapter.remainList.get(i)));
            }
            // A shorter remainList also counts as a change, which covers removals at the end. For
            // example, [0,1] from three ids.
            if(gridImageAdapter.remainList.size()<list.size()){
                picChanged=true;
            }
            model.picList=o_list;
        }

        // An empty field equals the "" baseline when nothing was loaded, so it is not counted as a
        // change.
        if(edit_staff.getText().toString().equals(o_staff)){
            model.staff=null;
        }else{
            model.staff=edit_staff.getText().toString();
        }
        if(edit_remark.getText().toString().equals(o_comment)){
            model.comment=null;
        }else{
            model.comment=edit_remark.getText().toString();
        }
        if(radioButton_arrival.isChecked()){
            // Floats are compared exactly, so any difference, however small, counts as an edit.
            if(mViewModel.getArrival().getArrivalCargoWeight()==o_arrivalCargoWeight){
                model.arrivalCargoWeight=null;
            }else{
                model.arrivalCargoWeight=Float.toString(mViewModel.getArrival().getArrivalCargoWeight());
            }
            if(mViewModel.getArrival().getArrivalMailWeight()==o_arrivalMailWeight){
                model.arrivalMailWeight=null;
            }else{
                model.arrivalMailWeight=Float.toString(mViewModel.getArrival().getArrivalMailWeight());
            }
            if(mViewModel.getArrival().getArrivalBagWeight()==o_arrivalBagWeight){
                model.arrivalBagWeight=null;
            }else{
                model.arrivalBagWeight=Float.toString(mViewModel.getArrival().getArrivalBagWeight());
            }
            // A null current count is treated as unchanged; otherwise equals compares the boxed
            // values.
            if(mViewModel.getArrival().getArrivalCargoCount()!=null&&!mViewModel.getArrival().getArrivalCargoCount().equals(o_arrivalCargoCount)){
                model.arrivalCargoCount=Integer.toString(mViewModel.getArrival().getArrivalCargoCount());
            }else{
                model.arrivalCargoCount=null;
            }
            if(mViewModel.getArrival().getArrivalBagBoardCount()!=null&&!mViewModel.getArrival().getArrivalBagBoardCount().equals(o_arrivalBagBoardCount)){
                model.arrivalBagBoardCount=Integer.toString(mViewModel.getArrival().getArrivalBagBoardCount());
            }else{
                model.arrivalBagBoardCount=null;
            }
        }else{
            if(mViewModel.getDepart().getDepartCargoWeight()==o_departCargoWeight){
                model.departCargoWeight=null;
            }else{
                model.departCargoWeight=Float.toString(mViewModel.getDepart().getDepartCargoWeight());
            }
            if(mViewModel.getDepart().getDepartMailWeight()==o_departMailWeight){
                model.departMailWeight=null;
            }else{
                model.departMailWeight=Float.toString(mViewModel.getDepart().getDepartMailWeight());
            }
            if(mViewModel.getDepart().getDepartBagWeight()==o_departBagWeight){
                model.departBagWeight=null;
            }else{
                model.departBagWeight=Float.toString(mViewModel.getDepart().getDepartBagWeight());
            }
            if(mViewModel.getDepart().getDepartPullCargoWeight()==o_departPullCargoWeight){
                model.departPullCargoWeight=null;
            }else{
                model.departPullCargoWeight=Float.toString(mViewModel.getDepart().getDepartPullCargoWeight());
            }
            if(mViewModel.getDepart().getDepartCargoBoardCount()!=null&&!mViewModel.getDepart().getDepartCargoBoardCount().equals(o_departCargoBoardCount)){
                model.departCargoBoardCount=Integer.toString(mViewModel.getDepart().getDepartCargoBoardCount());
            }else{
                model.departCargoBoardCount=null;
            }
        }

        // The texts and pictures are checked together with the fields of the visible side only,
        // matching what Upload sends.
        if(radioButton_arrival.isChecked()){
            if(model.staff==null&&model.comment==null&&!model.newPic&&!picChanged&&
                    model.arrivalCargoWeight==null&&model.arrivalBagWeight==null&&model.arrivalMailWeight==null&&model.arrivalCargoCount==null&&model.arrivalBagBoardCount==null){
                model.valid=false;
            }else{
                model.valid=true;
            }
        }else{
            if(model.staff==null&&model.comment==null&&!model.newPic&&!picChanged&&
                    model.departCargoWeight==null&&model.departMailWeight==null&&model.departBagWeight==null&&model.departPullCargoWeight==null&&model.departCargoBoardCount==null){
                model.valid=false;
            }else{
                model.valid=true;
            }
        }
        return model;
    }

    /**
     * The result of checkEditValid: a null field means unchanged. Numbers are kept as strings
     * produced by Float.toString or Integer.toString.
     */
    private class EditModel{
        public String staff;
        public String comment;
        public List<String> picList;
        public String arrivalCargoWeight;
        public String arrivalMailWeight;
        public String arrivalBagWeight;
        public String arrivalCargoCount;
        public String arrivalBagBoardCount;

        public String departCargoWeight;
        public String departMailWeight;
        public String departBagWeight;
        public String departPullCargoWeight;
        public String departCargoBoardCount;
        /**
         * True when files must be uploaded before the record is sent.
         */
        public boolean newPic;
        public Boolean valid;

    }

    /**
     * Downloads each comma-separated id on its own thread and posts it to mHandler. index is the
     * picIndex value of this load and is checked before starting each thread and before posting
     * each result.
     */
    private void getUploadFile(String guid,int index) {
        String[] ids = guid.split(",");
        List<String> arr=new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            arr.add(ids[i]);
        }
        for (int i = 0; i <arr.size(); i++) {
            // START is queued before any thread starts, so on the Handler's queue the clear always
            // comes before every append of this load.
            if ( i == 0) {
                Message msg = mHandler.obtainMessage(MSG_PICTURE_REFRESH_START);
                mHandler.sendMessage(msg);
            }
            int finalI = i;
            // Stops starting threads as soon as a newer load has bumped picIndex.
            if(picIndex!=index){
                break;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String path;
                    // The "internal" mode builds the URL from HttpDns; any other mode uses a fixed
                    // base. Both ask for the file by guid.
                    if(NetEnvironmentHandler.mode.equals("internal")){
                        path=new String(HttpDns.getPictureDns("http://api.example:5000/api/basefunction/")+ "api/CommonFile/GetUploadFile?guid=" + arr.get(finalI));
                        path=getImgPath(path);
                    }else{
                        path =
                                new String("http://203.0.113.10:5555/api/basefunction/api/CommonFile/GetUploadFile?guid=" + arr.get(finalI));
                        path=getImgPath(path);
                    }
                    // Locks on the fragment, so threads append to o_picId one at a time and the
                    // picIndex check and the post happen together.
                    synchronized (DataCollectionOutsideFragment.this) {
                    if(o_picId.equals("")){
                        o_picId=arr.get(finalI);
                    }else{
                        o_picId=o_picId+","+arr.get(finalI);
                    }

                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setRealPath(path);
                    localMedia.setPath(path);
                    localMedia.setChooseModel(1);
                    // The file name is the id's position within this load's list.
                    localMedia.setFileName(String.valueOf(finalI));
                    localMedia.setMimeType("image/jpeg");
                    // A stale thread still records its id in o_picId but does not post its
                    // picture.
                    if(picIndex==index){
                        Message msg = mHandler.obtainMessage(MSG_PICTURE_REFRESH);
                        msg.obj = localMedia;
                        mHandler.sendMessage(msg);
                    }
                    }
                }
            }).start();
        }
    }

    /**
     * Blocks until Glide has downloaded the file and returns its cache path, or null on failure.
     * It must run off the main thread, as getUploadFile arranges. Integer.MIN_VALUE is Glide's
     * SIZE_ORIGINAL, which requests the full image.
     */
    private String getImgPath(String imgUrl) {
        FutureTarget<File> future = Glide.with(mcontext)
                .load(imgUrl)
                .error(R.drawable.ic_baseline_error_pic)
                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE);
        try {
            File imgFile = future.get();
            return imgFile.getAbsolutePath();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns editing on or off for both text fields, the button and the picture grid, through setWR
     * or setR. Only the child page of the checked side is toggled.
     */
    private void setEnable(boolean b){
        edit_staff.setEnabled(b);
        edit_remark.setEnabled(b);
        btn_upload.setEnabled(b);
        if(b){
            gridImageAdapter.setWR();
        }else{
            gridImageAdapter.setR();
        }
        if(radioButton_arrival.isChecked()){
            arrival.setSubEnable(b);
        }else{
            depart.setSubEnable(b);
        }
    }
}
