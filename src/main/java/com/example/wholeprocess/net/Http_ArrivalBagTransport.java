/*
 * Declares the Retrofit calls for arrival baggage transport: loading onto a trailer, listing
 * transport tasks, and starting and ending a transport.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanArrivalBagTransport.BagTransportLoadToTrailerModel;
import com.example.wholeprocess.beanHttp.beanArrivalBagTransport.BagTransportTaskDbModel;
import com.example.wholeprocess.beanHttp.beanArrivalBagTransport.EndTransportModel;
import com.example.wholeprocess.beanHttp.beanArrivalBagTransport.StartTransportModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The base URLs point to the same arrivalprocess-baghandover path as Http_ArrivalBagHandOver. The
 * LoadToTrailer path begins with api/, so it resolves to
 * .../arrivalprocess-baghandover/api/LoadBag/LoadToTrailer, while the other paths sit directly
 * under Transport/.
 */
public interface Http_ArrivalBagTransport {
    //自建环境
    String apiUrl = "http://api.server.example:5000/api/arrivalprocess-baghandover/";
    //测试环境
    String apiUrl201 = "http://203.0.113.10:5555/api/arrivalprocess-baghandover/";

    //拖板装车（装板箱）
    @POST("api/LoadBag/LoadToTrailer")
    Observable<ResponseBody> LoadToTrailer(@Body BagTransportLoadToTrailerModel model);

    //查询行李运送任务
    @GET("Transport/GetArrivalBagTransportTask")
    Observable<List<BagTransportTaskDbModel>> GetArrivalBagTransportTask(@QueryMap HashMap<String, String> map);

    //开始运送任务
    @POST("Transport/StartTransport")
    Observable<ResponseBody> StartTransport(@Body StartTransportModel model);

    //完成运送任务
    @POST("Transport/EndTransport")
    Observable<ResponseBody> EndTransport(@Body EndTransportModel model);
}
