/*
 * Records a cargo handover for the flight held in the activity-scoped DataCollectionViewModel: the
 * handover time, the board count and up to nine photos. Once the activity exists, setDataByFlight
 * loads that flight's handover records for its date and fills the form from the last non-temporary
 * one, remembering its taskId and photo ids. Upload first sends any newly picked photos to the
 * base-function file service, then posts the whole record to the flight-task service. When no new
 * photos were chosen, the record keeps its earlier photo ids. taskId, o_picList, picLinkedList and
 * isNew are the state these steps share.
 */
package com.example.wholeprocess.dataCollection.ui.datacollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.HttpRequest_bagpick_interface;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FileInfoModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.beanHttp.beanFlightTask.HandOverTaskDbModel;
import com.example.wholeprocess.component.MyThrowableFunction;
import com.example.wholeprocess.dataCollection.DataCollectionTaskList;
import com.example.wholeprocess.dataCollection.DataCollectionType;
import com.example.wholeprocess.dataCollection.HttpRequest_dataCollect_interface;
import com.example.wholeprocess.net.HttpDns;
import com.example.wholeprocess.net.NetEnvironmentHandler;
import com.example.wholeprocess.net.RetryWithDelay;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
import com.example.wholeprocess.util.MyRetrofitUtils;
import com.example.wholeprocess.util.StringHelper;
import com.example.wholeprocess.widget.TwoWayGridImageAdapter;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnItemClickListener;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 货物交接：交接时间、板数、图片，按航班读取最近一条交接记录，上传登记
 */
public class DataCollectionHandoverFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the task type and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    private DataCollectionType mType;
    private DataCollectionViewModel mViewModel;
    private Context mcontext;

    EditText edit_handoverTime;
    Button btn_edit_handover;
    EditText edit_boardCount;
    Button btn_upload;
    TwoWayGridImageAdapter gridImageAdapter;

    //从相册新选的图片路径；为空时沿用原有图片
    private List<String> picLinkedList = new ArrayList<>();
    /**
     * Server ids of the photos already attached to the loaded record; they are resent when no new
     * photos are picked.
     */
    private List<String> o_picList = new ArrayList<>();
    /**
     * Empty means no record has been loaded, so Upload leaves taskId out of the posted record.
     */
    private String taskId = "";
    /**
     * True until a handover time exists. It decides whether the time button stamps the current
     * time or opens the picker.
     */
    private boolean isNew = true;
    /**
     * Read once when the fragment is created, and sent as both staff and createStaff.
     */
    private String staff = UserRepository.getInstance().getUserName();

    /**
     * The picker output and the loaded record's time use this same pattern, so the field always
     * holds one format.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static DataCollectionHandoverFragment newInstance(DataCollectionType param1) {
        DataCollectionHandoverFragment fragment = new DataCollectionHandoverFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the type survives the system recreating the fragment.
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = (DataCollectionType) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_data_collection_handover, container, false);
        mcontext = view.getContext();
        edit_handoverTime = view.findViewById(R.id.edit_handoverTime);
        // TYPE_NULL keeps the soft keyboard closed, so the time changes only through the button.
        edit_handoverTime.setInputType(InputType.TYPE_NULL);
        btn_edit_handover = view.findViewById(R.id.btn_edit_handover);
        btn_edit_handover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press stamps the current time and turns the button into an edit
                // button. Later presses open a picker that starts at now, with year through second
                // enabled.
                if (isNew) {
                    edit_handoverTime.setText(sdf.format(new Date()));
                    isNew = false;
                    btn_edit_handover.setText("修改");
                } else {
                    new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            edit_handoverTime.setText(sdf.format(date));
                        }
                    }).setDate(Calendar.getInstance())
                            .setType(new boolean[]{true, true, true, true, true, true})
                            .build().show();
                }
            }
        });
        edit_boardCount = view.findViewById(R.id.edit_boardCount);
        btn_upload = view.findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Upload();
            }
        });

        RecyclerView recycler_picture = view.findViewById(R.id.recycler_data_collection_picture_select);
        // Four columns per row; with setSelectMax(9), the grid holds at most nine pictures.
        recycler_picture.setLayoutManager(new FullyGridLayoutManager(mcontext, 4, GridLayoutManager.VERTICAL, false));
        gridImageAdapter = new TwoWayGridImageAdapter(mcontext, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // Request code 188 is the value onActivityResult checks to recognise this gallery
                // result.
                PictureSelector.create(DataCollectionHandoverFragment.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(188);
            }
        }, false);
        gridImageAdapter.setSelectMax(9);
        recycler_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {//预览图片
                // Previews the adapter's current list, starting at the tapped picture, with
                // downloading turned off.
                PictureSelector.create(DataCollectionHandoverFragment.this).themeStyle(R.style.picture_default_style)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createGlideEngine()).openExternalPreview(position, gridImageAdapter.getData());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so this fragment reads the flight and date the hosting screen
        // stored there. It must be fetched before setDataByFlight uses it.
        mViewModel = new ViewModelProvider(getActivity()).get(DataCollectionViewModel.class);
        setDataByFlight();
    }

    //根据航班号+日期拉取最新一条非临时交接记录并显示
    private void setDataByFlight() {
        HttpRequest_dataCollect_interface request = new MyRetrofitUtils().GetRetrofitFlightTask()
                .create(HttpRequest_dataCollect_interface.class);
        HashMap<String, String> map = new HashMap<>();
        // Both bounds are the flight's day and flt narrows the query to this flight, so only that
        // flight's records for that date come back.
        map.put("flightDateStart", StringHelper.getTimeString(mViewModel.getFlightDate(), "yyyy-MM-dd"));
        map.put("flightDateEnd", StringHelper.getTimeString(mViewModel.getFlightDate(), "yyyy-MM-dd"));
        map.put("flt", mViewModel.getFlight());
        request.GetHandOverTaskBag(map)
                .retryWhen(new RetryWithDelay())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<Object>>() {
                    @Override
                    public void onNext(@NonNull List<Object> resp) {
                        Gson gson = new Gson();
                        // Walks from the end of the list and stops at the first non-temporary
                        // record, so the last such record in the server's order is shown. Example:
                        // with records [A, B(temporary)], B is skipped and A is shown. If the list
                        // is empty or every record is temporary, the form stays unchanged.
                        for (int i = resp.size() - 1; i >= 0; i--) {
                            HandOverTaskDbModel model = gson.fromJson(DataCollectionTaskList.toJson(resp.get(i)), HandOverTaskDbModel.class);
                            if (model.isIsTemporary())
                                continue;
                            showTask(model);
                            break;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showTask(HandOverTaskDbModel model) {
        // A null id is kept as empty, so Upload still omits taskId.
        taskId = model.getTaskId() == null ? "" : model.getTaskId();
        edit_handoverTime.setText(StringHelper.getTimeString(model.getHandoverTime(), "yyyy-MM-dd HH:mm:ss"));
        // Only a non-empty formatted time switches the form to editing; otherwise the button still
        // stamps the current time.
        if (edit_handoverTime.getText().length() > 0) {
            isNew = false;
            btn_edit_handover.setText("修改");
        }
        edit_boardCount.setText(Integer.toString(model.getBoardCount()));
        // Cleared first so ids from an earlier load are not resent with this record.
        o_picList.clear();
        List<LocalMedia> medias = new ArrayList<>();
        if (model.getPicId() != null && !model.getPicId().equals("")) {
            // picId is a comma-separated id list. Example: two ids give two grid entries and two
            // o_picList entries, each shown from the file service's download path for that id.
            for (String picId : model.getPicId().split(",")) {
                o_picList.add(picId);
                LocalMedia media = new LocalMedia();
                media.setPath(HttpDns.getPictureDns(NetEnvironmentHandler.getInstance().getBaseFunctionUrl())
                        + "api/CommonFile/GetUploadFile?guid=" + picId);
                // Marks each remote entry as a JPEG image for the grid and the preview.
                media.setMimeType("image/jpeg");
                medias.add(media);
            }
        }
        gridImageAdapter.setList(medias);
        gridImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // A new pick replaces the previous selection instead of adding to it, and the grid
            // then shows only the new pictures.
            picLinkedList.clear();
            for (LocalMedia item : selectList) {
                // From Android Q on, the real file path is taken, since Upload opens each entry as
                // a java.io.File.
                picLinkedList.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? item.getRealPath() : item.getPath());
            }
            gridImageAdapter.setList(selectList);
            gridImageAdapter.notifyDataSetChanged();
        }
    }

    public void Upload() {
        // An empty handover time stops the upload; the board count and photos may be empty.
        if (edit_handoverTime.getText().toString().equals("")) {
            Toast.makeText(mcontext, "请填写交接时间", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpRequest_bagpick_interface service = new MyRetrofitUtils().GetRetrofitBaseFunction()
                .create(HttpRequest_bagpick_interface.class);
        HttpRequest_dataCollect_interface service2 = new MyRetrofitUtils().GetRetrofitFlightTask()
                .create(HttpRequest_dataCollect_interface.class);
        // Captured before the chain starts, so both steps agree on whether photos are being
        // uploaded.
        final boolean newPic = picLinkedList.size() > 0;
        // The chain starts on the io thread and delivers its results on the main thread. An
        // exception thrown in either step ends in onError.
        Observable.just(newPic)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Boolean, ObservableSource<MyFileResult>>() {
                    @Override
                    public ObservableSource<MyFileResult> apply(Boolean ok) throws Throwable {
                        if (!newPic)
                            return Observable.just(new MyFileResult());
                        List<MultipartBody.Part> parts = new ArrayList<>();
                        parts.add(MultipartBody.Part.createFormData("BagCode", ""));
                        parts.add(MultipartBody.Part.createFormData("FlightDate", ""));
                        int i = 1;
                        for (String item : picLinkedList) {
                            File file = new File(item);
                            RequestBody requestFile = RequestBody.create(file, MediaType.parse("multipart/form-data"));
                            // Parts are numbered from 1. Example: two picked files go out as
                            // uploadDataCollection1 and uploadDataCollection2, each under its own
                            // file name.
                            parts.add(MultipartBody.Part.createFormData("uploadDataCollection" + i, file.getName(), requestFile));
                            i++;
                        }
                        return service.Upload(parts);
                    }
                })
                .flatMap(new Function<MyFileResult, ObservableSource<ResponseBody>>() {
                    @Override
                    public ObservableSource<ResponseBody> apply(MyFileResult fileResult) throws Throwable {
                        Map<String, Object> map = new HashMap<>();
                        // taskId is sent only when a loaded record supplied one.
                        if (!taskId.equals(""))
                            map.put("taskId", taskId);
                        map.put("flight", mViewModel.getFlight());
                        map.put("flightDate", StringHelper.getTimeString(mViewModel.getFlightDate(), "yyyy-MM-dd"));
                        map.put("handoverTime", edit_handoverTime.getText().toString());
                        String count = edit_boardCount.getText().toString().trim();
                        // An empty count is sent as 0. Text that isn't an integer makes parseInt
                        // throw, which ends in onError's toast.
                        map.put("boardCount", count.equals("") ? 0 : Integer.parseInt(count));
                        List<String> picIds = new ArrayList<>();
                        // Ids returned by the upload replace the old ones. When nothing was
                        // uploaded, or the upload returned no files, the earlier ids are resent.
                        if (fileResult.getResultObj() != null && fileResult.getResultObj().size() > 0) {
                            for (FileInfoModel file : fileResult.getResultObj())
                                picIds.add(file.getFileId());
                        } else {
                            picIds.addAll(o_picList);
                        }
                        map.put("picId", picIds);
                        map.put("staff", staff);
                        map.put("createStaff", staff);
                        map.put("isComplete", false);
                        // Records posted here are marked non-temporary, which matches the filter
                        // setDataByFlight applies when reading them back.
                        map.put("isTemporary", false);
                        RequestBody body = RequestBody.create(new Gson().toJson(map),
                                MediaType.parse("application/json; charset=utf-8"));
                        return service2.LogHandOverTaskMsg(body);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ResponseBody>() {
                    @Override
                    public void onNext(@NonNull ResponseBody responseBody) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the controls stay enabled, so the user can retry.
                        MyThrowableFunction.wordsToast(mcontext, e);
                    }

                    @Override
                    public void onComplete() {
                        // After a successful upload, the upload button, the board count and the
                        // time button are disabled, so this form cannot post the record again.
                        Toast.makeText(mcontext, "上传成功", Toast.LENGTH_LONG).show();
                        btn_upload.setText("上传成功");
                        btn_upload.setEnabled(false);
                        edit_boardCount.setEnabled(false);
                        btn_edit_handover.setEnabled(false);
                        gridImageAdapter.setR();
                    }
                });
    }
}
