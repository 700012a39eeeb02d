/*
 * Declares the Retrofit calls for aircraft unloading and transfer baggage. Two queries fetch
 * transfer flights and trailer baggage messages. The posts request transport, load, log, receive
 * and unload bags, and complete the unload. Each post sends one typed model as the request body
 * through the Retrofit converter, and Observable returns need an RxJava 3 call adapter.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanAircraftUnload.AircraftUnloadBagRequestModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.AircraftUnloadBoxRequestModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.AircraftUnloadCompleteRequestModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.LogTransferBagManualRequestModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.LogTransferBagWithBsmRequestModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.RecvTransferBagRequest;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.RequireToTransportAircraftUnloadBagModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.TransferBagUnloadNodeModel;
import com.example.wholeprocess.beanHttp.beanAircraftUnload.TransferFlightModel;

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
 * Both base URLs end with a slash, so a path such as AircraftUnload/GetTransferFlight is appended
 * after arrivalprocess-aircraftunload/. GetBagTransferMsg takes Map<String, Object>; Retrofit
 * turns each value into its string form for the query and rejects a null value.
 */
public interface Http_AircraftUnload {
    //自建环境
    String apiUrl = "http://api.server.example:5000/api/arrivalprocess-aircraftunload/";
    //测试环境
    String apiUrl201 = "http://203.0.113.10:5555/api/arrivalprocess-aircraftunload/";

    //获取联程运输航班
    @GET("AircraftUnload/GetTransferFlight")
    Observable<TransferFlightModel> GetTransferFlight(@QueryMap HashMap<String, String> map);

    //获取运送行李拖板
    @GET("AircraftUnload/GetBagTransferMsg")
    Observable<List<TransferBagUnloadNodeModel>> GetBagTransferMsg(@QueryMap Map<String, Object> map);

    //要求行李车卸机任务
    @POST("AircraftUnload/RequireToTransportAircraftUnloadBag")
    Observable<ResponseBody> RequireToTransportAircraftUnloadBag(@Body RequireToTransportAircraftUnloadBagModel model);

    //装卸行李
    @POST("AircraftUnload/LoadTransferBagManual")
    Observable<ResponseBody> LoadTransferBagManual(@Body LogTransferBagManualRequestModel model);

    //运送行李
    @POST("AircraftUnload/LogTransferBagWithBsm")
    Observable<ResponseBody> LogTransferBagWithBsm(@Body LogTransferBagWithBsmRequestModel model);

    //接收运送行李
    @POST("AircraftUnload/RecvTransferBag")
    Observable<ResponseBody> RecvTransferBag(@Body RecvTransferBagRequest model);

    //卸行李（拖板）
    @POST("AircraftUnload/AircraftUnloadBag")
    Observable<ResponseBody> AircraftUnloadBag(@Body AircraftUnloadBagRequestModel model);

    //卸行李(散舱）
    @POST("AircraftUnload/AircraftUnloadBagWithBox")
    Observable<ResponseBody> AircraftUnloadBagWithBox(@Body AircraftUnloadBoxRequestModel model);

    //完成卸机
    @POST("AircraftUnload/AircraftUnloadComplete")
    Observable<ResponseBody> AircraftUnloadComplete(@Body AircraftUnloadCompleteRequestModel model);
}
