/*
 * Declares Retrofit endpoints for app update, login, file upload, notices and patrol or store
 * tasks, with paths resolved against apiUrl. Methods that return Observable need an RxJava 3 call
 * adapter on the Retrofit instance; Login returns a plain Call instead.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanBaseFunction.AppVersionResponse;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * apiUrl ends in a slash and the paths have no leading slash, so GetAppVersion resolves to
 * .../api/basefunction/api/AppUpdate/GetAppVersion.
 */
public interface HttpRequest_Interface_example {
    //api根路径
    String apiUrl = "http://203.0.113.10:5555/api/basefunction/";

    //检查更新接口
    @GET("api/AppUpdate/GetAppVersion")
    Observable<List<AppVersionResponse>> GetAppVersion(@Query("count")int count, @Query("appType") String appType);

    //登录接口
    @POST("api/User/Login")
    Call<ResponseBody> Login(@Body RequestBody requestBody);

    //获取上传授权token
    @GET("api/CommonFile/GetUploadFile")
    Observable<ResponseBody> GetUploadFile(@Query("guid") String guid);

    //上传
    @Multipart
    @POST("api/FileUpload/Upload")
    Observable<List<MyFileResult>> Upload(@PartMap Map<String,Object> map, @Part List<MultipartBody.Part> files);

    //回复根节点下的通知
    @POST("api/Notice/ReplyNotice")
    Observable<ResponseBody> ReplyNotice(@Body RequestBody body);

    //获取根节点下的所有通知
    @GET("api/Notice/GetReplyNotice")
    Observable<ResponseBody> GetReplyNotice(@QueryMap Map<String, String> map);

    //获取巡查任务模板
    @GET("api/Patrol/GetUserPatrolTask")
    Observable<ResponseBody> GetUserPatrolTask(@QueryMap Map<String, String> map);

    /**
     * The StoreBase and Patrol calls below use raw bodies, so callers build the RequestBody and
     * parse the ResponseBody themselves.
     */
    @POST("api/StoreBase/GetFillTaskData")
    Observable<ResponseBody> GetFillTaskData(@Body RequestBody requestBody);

    @POST("api/StoreBase/InsertUserTaskData")
    Observable<ResponseBody> InsertUserTaskData(@Body RequestBody requestBody);

    /**
     * Each map entry becomes one query parameter.
     */
    @GET("api/Patrol/GetNeedExecutePatrolTask")
    Observable<ResponseBody> GetNeedExecutePatrolTask(@QueryMap Map<String, String> map);

    /**
     * Both Patrol posts send the caller's body unchanged.
     */
    @POST("api/Patrol/ChangePatrolTaskFlow")
    Observable<ResponseBody> ChangePatrolTaskFlow(@Body RequestBody requestBody);

    @POST("api/Patrol/EditPatrolTask")
    Observable<ResponseBody> EditPatrolTask(@Body RequestBody requestBody);
}
