package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanDepartReconfirm.AddManifestManuallyModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.AddManifestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.CancelReconfirmRequestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.CancelReconfirmWithManifestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.DelManifestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.EditManifestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestControllerResult;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ManifestViewModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ReconfirmOfflineRequestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ReconfirmRequestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ReconfirmResponseModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ReconfirmWithoutManifestRequestModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.RequireToTransportModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.RequireToTransportResult;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.RequireToTransportWithManifestsModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Reconfirm and manifest endpoints; paths resolve like
 * .../api/departprocess-reconfirm/api/Manifest/AddManifest. AddManifest declares String[], so the
 * registered converter must turn the response into an array; a ResponseBody result would skip that
 * conversion. RequireToTransport and RequireToTransportSync post the same model to different
 * paths. Only the Sync call is parsed into ManifestControllerResult; the other returns the raw
 * body. Non-2xx responses on the typed results arrive as HttpException in onError.
 */
public interface Http_Reconfirm {
      //网关项目
    public static final String apiUrl = "http://api.baggage.example:5000/api/departprocess-reconfirm/";
    /**
     * Alternative host for the same reconfirm prefix.
     */
    public static final String apiUrl201="http://203.0.113.10:5555/api/departprocess-reconfirm/";



    //region 添加理货单

    /**
     * 添加理货单
     * @param body 添加理货单对象
     * @return 返回结果
     */
    @POST("api/Manifest/AddManifest")
    Observable<String[]> AddManifest(@Body AddManifestModel body);
    //endregion


    @POST("api/Manifest/AddManifestManually")
    Observable<ResponseBody> AddManifestManually(@Body AddManifestManuallyModel body);



    //region 修改理货单

    /**
     * 修改理货单
     * @param body 编辑理货单对象
     * @return 返回结果
     */
    @POST("api/Manifest/EditManifest")
    Observable<ResponseBody> EditManifest(@Body EditManifestModel body);
    //endregion


    //region 删除理货单

    /**
     * 删除理货单
     * @param body 删除理货单对象
     * @return 返回结果
     */
    @POST("api/Manifest/DelManifest")
    Observable<ResponseBody> DelManifest(@Body DelManifestModel body);
    //endregion


    //region 获取装载行李的数据信息

    /**
     * 获取装载行李信息
     * @param paramsMap
     * @return 获取装载行李信息
     */
    @GET("api/Manifest/GetManifest")
    Observable<List<ManifestViewModel> > GetManifest(@QueryMap Map<String,String> paramsMap);
    //endregion

    //region 获取区域 某次区域中识别到的ManifestCode

    /**
     * 获取某次区域中识别到的ManifestCode
     * @param body 理货单要求的对象
     * @return 获取某次区域中识别到的ManifestCode
     */
    @POST("api/Manifest/RequireToTransportWithManifests")
    Observable<RequireToTransportResult> RequireToTransportWithManifests(@Body RequireToTransportWithManifestsModel body);
    //endregion


    //region 理货单要求发车
    @POST("api/Manifest/RequireToTransport")
    Observable<ResponseBody> RequireToTransport(@Body RequireToTransportModel body);
    //endregion

    //region 根据一个理货单同步要求发车状态
    @POST("api/Manifest/RequireToTransportSync")
    Observable<ManifestControllerResult> RequireToTransportSync(@Body RequireToTransportModel body);



    //endregion


    //region  OK / NG 校验行李

    /**
     * OK / NG 校验行李 确认飞机 / 确认航空箱
     * @param body OK / NG 校验行李信息
     * @return 返回结果
     */

    @POST("api/LoadBag/ReconfirmWithManifest")
    Observable<ReconfirmResponseModel> ReconfirmWithManifest(@Body ReconfirmRequestModel body);
    //endregion


    /**
     *  直接绑定行李到航空箱
     * @param body
     * @return
     */
    @POST("api/LoadBag/ReconfirmWithoutManifest")
    Observable<ResponseBody> ReconfirmWithoutManifest(@Body ReconfirmWithoutManifestRequestModel body);




    //region  取消理货装车

    /**
     * 取消理货装车
     * @param body 取消理货装车信息
     * @return 返回结果
     */
    @POST("api/LoadBag/CancelReconfirmWithManifest")
    Observable<ResponseBody> CancelReconfirmWithManifest(@Body CancelReconfirmWithManifestModel body);
    //endregion



    //region  取消理货装车
    @POST("api/LoadBag/CancelReconfirm")
    Observable<ResponseBody> CancelReconfirm(@Body CancelReconfirmRequestModel body);
    //endregion


    //region 离线 OK / NG 校验行李操作

    /**
     * 离线OK / NG 校验行李 确认飞机 / 确认航空箱
     * @param body 离线 OK / NG 校验行李信息
     * @return 返回结果
     */

    @POST("api/LoadBag/ReconfirmOffline")
    Observable<ResponseBody> ReconfirmOffline(@Body ReconfirmOfflineRequestModel body);
    //endregion

}
