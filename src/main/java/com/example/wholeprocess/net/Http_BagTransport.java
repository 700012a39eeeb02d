/*
 * Declares the HTTP calls for the bag transport workflow as a Retrofit service. The GETs read
 * navigation data, transport tasks and loaded bag data by vehicle, chute or a map of filters, and
 * are converted into model lists. The POSTs start and end a transport and load a bag onto a
 * trailer or cancel that load, each returning the raw ResponseBody for the caller to parse. Each
 * method returns an RxJava Observable, so no request is sent until something subscribes to it.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanBagTransport.CancelLoadToTrailerModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.EndTransportModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.LoadToTrailerModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.NavigationMsgModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.StartTransportModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.TransportLoadedMsgResultModel;
import com.example.wholeprocess.beanHttp.beanBagTransport.TransportTaskDbModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface Http_BagTransport {
    //网关项目
    public static final String apiUrl = "http://api.baggage.example:5000/api/departprocess-bagtransport/";

    /**
     * Same path prefix as apiUrl on another host and port; like apiUrl it ends with a slash, which
     * Retrofit requires of a base address.
     */
    public static final String apiUrl201="http://203.0.113.10:5555/api/departprocess-bagtransport/";

    //region 获取导航信息

    /**
     * 获取导航信息
     * @param vehicle 车辆号码
     * @return 导航信息
     */
    @GET("api/Transport/GetNavigation")
    Observable<List<NavigationMsgModel>> GetNavigation(@Query("vehicle")String vehicle);


    //endregion

    /**
     * 获取需要转运行李任务
     * @param chute 溜槽号
     */
    @GET("api/Transport/GetNeedTransportTask")
    Observable<List<TransportTaskDbModel>> GetNeedTransportTask(@Query("chute")String chute);

    /**
     * 获取转运任务
     * @param paramMap
     * foc:扫码ID,
     * vehicle:车辆编号,
     * seal:关车封号
     * no:任务编号
     */
    @GET("api/Transport/GetTransportTask")
    Observable<List<TransportTaskDbModel>> GetTransportTask(@QueryMap Map<String,String> paramMap);

    /**
     * 获取转运行李数据
     * @param vehicle 车辆编号
     */
    @GET("api/Transport/GetTransportingData")
    Observable<List<TransportLoadedMsgResultModel>> GetTransportingData(@Query("vehicle")String vehicle);

    //region 开始发车

    /**
     * 开始发车
     * @param body
     */
    @POST("api/Transport/StartTransport")
    Observable<ResponseBody> StartTransport(@Body StartTransportModel body);
    //endregion

    //region 结束发车

    /**
     * 结束发车
     * @param body
     */
    @POST("api/Transport/EndTransport")
    Observable<ResponseBody> EndTransport(@Body EndTransportModel body);
    //endregion

    //region 装车扫描

    /**
     * 装车扫描
     * @param body
     */
    @POST("api/LoadBag/LoadToTrailer")
    Observable<ResponseBody> LoadToTrailer(@Body LoadToTrailerModel body);
    //endregion

    //region 取消装车

    /**
     * 取消装车
     * @param body
     */
    @POST("api/LoadBag/CancelLoadToTrailer")
    Observable<ResponseBody> CancelLoadToTrailer(@Body CancelLoadToTrailerModel body);

}
