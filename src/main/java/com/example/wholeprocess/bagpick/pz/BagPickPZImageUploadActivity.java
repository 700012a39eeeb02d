/*
 * Lets the user pick images for one flight and sends them in two chained network calls. The flight
 * comes from the launching intent and is shown in a label, while the grid adapter holds the chosen
 * media, filled from the gallery picker's result in onActivityResult. Pressing upload gathers each
 * item's real path and passes the list to upload. upload first posts the files as a multipart
 * request, then posts a JSON message carrying the returned file ids. The message call starts only
 * after the file call emits, because flatMap builds it from that result, and success disables the
 * upload button.
 */
package com.example.wholeprocess.bagpick.pz;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.wholeprocess.Login.UserRepository;
import com.example.wholeprocess.R;
import com.example.wholeprocess.bagpick.BagPickRetrofit;
import com.example.wholeprocess.bagpick.HttpRequest_bagpick_interface;
import com.example.wholeprocess.bagpick.models.BagPickResponseWithoutDataBean;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FileInfoModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.photopicker.FullyGridLayoutManager;
import com.example.wholeprocess.photopicker.GlideEngine;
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
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class BagPickPZImageUploadActivity extends AppCompatActivity {
    private static final String TAG = "PeiZaiUpload";
    /**
     * Intent extra key for the flight text that this screen shows and sends.
     */
    public static final String BAGPICK_PZ_FLIGHT= "BAGPICK_PZ_FLIGHT";
    /**
     * Flight from the launching intent, shown in the label and sent as flt in the JSON message.
     */
    private String param_flight="";
    /**
     * Read once from UserRepository when the activity instance is built, then sent as account and
     * username in the message.
     */
    private String account = UserRepository.getInstance().getUserName();
    private String username = UserRepository.getInstance().getNickName();
    Button btn_bagpick_image_upload;
    Button btn_bagpick_image_cancel;
    TextView textView_flight;
    RecyclerView recyclerView_picture;
    TwoWayGridImageAdapter gridImageAdapter;
    /**
     * Formats the moment upload is pressed, which is sent as f_etd, in the device's default time
     * zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bag_pick_p_z_image_upload);
        Intent intent = getIntent();
        if (intent != null) {
            param_flight = intent.getStringExtra(BAGPICK_PZ_FLIGHT);
        }
        // initView must run before initData, because initData writes to textView_flight, which
        // initView looks up.
        initView();
        initData();
    }

    private void initView() {
        textView_flight = findViewById(R.id.textView_bagpick_pz_flight);

        btn_bagpick_image_upload = (Button)findViewById(R.id.btn_bagpick_image_upload);
        btn_bagpick_image_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the adapter's list at click time. With nothing picked, upload still sends
                // a multipart request holding only the two empty form fields.
                List<LocalMedia> localMediaList = gridImageAdapter.getData();

                LinkedList<String> realPathList = new LinkedList<>();
                for(LocalMedia m : localMediaList) {
                    // The real path is a file system path, and upload builds File objects from it.
                    realPathList.add(m.getRealPath());
                }
                upload(realPathList);

            }
        });

        btn_bagpick_image_cancel = (Button)findViewById(R.id.btn_bagpick_image_cancel);
        btn_bagpick_image_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without sending anything.
                BagPickPZImageUploadActivity.this.finish();
            }
        });

        recyclerView_picture = findViewById(R.id.recycler_bagpick_pz_picture_select);
        // Four columns, and 116 adds 8dp spacing between them, converted to pixels for the device.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        recyclerView_picture.setLayoutManager(manager);
        recyclerView_picture.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        gridImageAdapter = new TwoWayGridImageAdapter(this, new TwoWayGridImageAdapter.onAddPicClickListener() {
            @Override
            public void onAddPicClick() {
                // Opens the image-only gallery, and the picks come back in onActivityResult under
                // CHOOSE_REQUEST.
                PictureSelector.create(BagPickPZImageUploadActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .loadImageEngine(GlideEngine.createGlideEngine())
                        .forResult(PictureConfig.CHOOSE_REQUEST);
            }
        });

        // Caps the grid at three items, which matches the three path fields built in upload.
        gridImageAdapter.setSelectMax(3);

        recyclerView_picture.setAdapter(gridImageAdapter);
        gridImageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                List<LocalMedia> selectList = gridImageAdapter.getData();
                // Guards against a click on an empty list before indexing by position.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    // Maps the MIME string to the picker's type constant, which selects the
                    // preview used below.
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    switch (mediaType) {
                        // Videos play from the Android Q copy path when one exists, otherwise from
                        // the plain path.
                        case PictureConfig.TYPE_VIDEO:
                            // 预览视频
                            PictureSelector.create(BagPickPZImageUploadActivity.this)
                                    .themeStyle(R.style.picture_default_style)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        // Audio whose path is a content URI plays from the Android Q copy path
                        // instead.
                        case PictureConfig.TYPE_AUDIO:
                            // 预览音频
                            PictureSelector.create(BagPickPZImageUploadActivity.this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        // Images open a full-screen preview at the tapped position, with slide-up
                        // and slide-down animations and long-press download turned off.
                        default:
                            // 预览图片
                            PictureWindowAnimationStyle animationStyle = new PictureWindowAnimationStyle();
                            animationStyle.activityPreviewEnterAnimation = R.anim.picture_anim_up_in;
                            animationStyle.activityPreviewExitAnimation = R.anim.picture_anim_down_out;
                            PictureSelector.create(BagPickPZImageUploadActivity.this)
                                    .themeStyle(R.style.picture_default_style) // xml设置主题
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .isNotPreviewDownload(true)// 预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }
            }

        });
    }

    private void initData() {
        textView_flight.setText(param_flight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code, so the grid keeps its current items.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Replaces the whole list rather than appending, so a second pick drops the
                    // earlier images.
                    gridImageAdapter.setList(selectList);
                    gridImageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    private void upload(LinkedList<String> realPathList) {
        List<MultipartBody.Part> parts = new ArrayList<>();

        // BagCode and FlightDate are sent as empty form fields ahead of the files.
        MultipartBody.Part BagCode = MultipartBody.Part.createFormData("BagCode","");
        parts.add(BagCode);

        MultipartBody.Part FlightDate = MultipartBody.Part.createFormData("FlightDate","");
        parts.add(FlightDate);

        // The index starts at 1, so the file fields are named uploadBagPicPZ1, uploadBagPicPZ2 and
        // so on, each carrying the file's own name.
        int index = 1;
        for (String path : realPathList) {
            File file = new File(path);
            // The whole file content becomes the part body.
            RequestBody requestFile = RequestBody.create(file, MediaType.parse("multipart/form-data"));
            MultipartBody.Part body = MultipartBody.Part.createFormData("uploadBagPicPZ" + index, file.getName(), requestFile);
            parts.add(body);
            index++;
        }



        // The timestamp is taken before any network call, and the flatMap function below captures
        // it.
        Date date = new Date();
        String timeNow = dateFormat.format(date);


        // Two Retrofit instances are used: the base one for the file upload and the bag-pick one
        // for the message. The Upload Observable does nothing until it is subscribed.
        HttpRequest_bagpick_interface httpRequest_image = new BagPickRetrofit().GetBaseRetrofit().create(HttpRequest_bagpick_interface.class);
        Observable<MyFileResult> httpResponseModelObservable = httpRequest_image.Upload(parts);
        HttpRequest_bagpick_interface httpRequest_bagpick = new BagPickRetrofit().GetBagPickRetrofit().create(HttpRequest_bagpick_interface.class);

        // Both calls run on io threads, and only the final result moves to the main thread, where
        // the button and Toast may be touched.
        httpResponseModelObservable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<MyFileResult, ObservableSource<ResponseBody>>() { //调用上传图文接口
                    @Override
                    public ObservableSource<ResponseBody> apply(MyFileResult httpResponseModel) throws Throwable {
                        Map<String, String> map = new HashMap<>();
                        map.put("account", account);
                        map.put("username", username);
                        map.put("flt", param_flight);

                        // f_etd is set to the time of the upload tap, and passenger_destination is
                        // always empty.
                        map.put("f_etd", timeNow);
                        map.put("passenger_destination", "");

                        List<FileInfoModel> objList = httpResponseModel.getResultObj();
                        // Maps at most the first three returned file ids to path1 to path3. For
                        // example, two results give path1 and path2, and five results still stop
                        // at path3.
                        for(int i = 1; i < objList.size() + 1; i ++){
                            if(i > 3) {
                                break;
                            }
                            map.put("path"+i, objList.get(i-1).getFileId());
                        }



                        // Gson writes the map as one flat JSON object of string fields.
                        String jsonString = new Gson().toJson(map);

                        RequestBody bodyadsfsa = RequestBody.create(jsonString, MediaType.parse("application/json; charset=utf-8"));
                        Observable<ResponseBody> responseBodyObservable2 = httpRequest_bagpick.sendpzmsgreq(bodyadsfsa);

                        return responseBodyObservable2;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onNext(ResponseBody responseBody) {
                                   try {
                                       // bytes() reads the whole body at once, and new String
                                       // decodes it with the platform default charset.
                                       String result = new String(responseBody.bytes());
                                       Log.i(TAG, result);
                                       BagPickResponseWithoutDataBean msg = new Gson().fromJson(result, BagPickResponseWithoutDataBean.class);
                                       // The result code is compared as the string "200". On
                                       // success the button is disabled and relabelled, so the
                                       // same images cannot be sent again from this screen.
                                       if (msg.getResultcode().equals("200")) {
                                           btn_bagpick_image_upload.setEnabled(false);
                                           btn_bagpick_image_upload.setText("已上传");
                                       } else {
                                           // Any other code shows the server's message as a long
                                           // Toast and leaves the button enabled for a retry.
                                           Toast.makeText(BagPickPZImageUploadActivity.this, msg.getMessage(), Toast.LENGTH_LONG).show();
                                       }
                                   } catch (IOException e) {
                                       e.printStackTrace();
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // A failure in either call ends here. An HttpException carries
                                   // a non-2xx response, whose error body is logged before the
                                   // generic failure Toast.
                                   if (e instanceof HttpException) {
                                       HttpException httpException=(HttpException) e;
                                       ResponseBody body = httpException.response().errorBody();
                                       try {
                                           Log.d(TAG, new String(body.bytes()));
                                       } catch (IOException ex) {
                                           ex.printStackTrace();
                                       }

                                   } else {
                                       e.printStackTrace();
                                   }
                                   // This failure Toast shows whether the file call or the message
                                   // call failed.
                                   Toast.makeText(BagPickPZImageUploadActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                               }



                               // Nothing is needed on completion, because the UI changes already
                               // happened in onNext.
                               @Override
                               public void onComplete() {
                               }
                           }
                );
    }
}
