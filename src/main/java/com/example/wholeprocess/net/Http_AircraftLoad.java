/*
 * Declares the Retrofit calls for aircraft load tasks. Two queries return task lists, one flat and
 * one grouped by flight. The posts load, load by code list, cancel and complete. Typed model
 * bodies and results need a converter registered on the Retrofit instance, and Observable results
 * need an RxJava 3 call adapter.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanAircraftLoad.AirCraftLoadWithRfidResult;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AircraftLoadNormalModel;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AircraftLoadTaskDataGroupByFlightModel;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AircraftLoadTaskDbModel;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.AircraftLoadWithCodeListModel;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.CancelAircraftLoadModel;
import com.example.wholeprocess.beanHttp.beanAircraftLoad.CompleteAircraftLoadModel;
import com.example.wholeprocess.beanHttp.beanDepartReconfirm.ReconfirmResponseModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * apiUrl and apiUrl201 are implicitly public static final, and whichever one the builder uses
 * becomes the prefix for every path here, so apiUrl201 plus AircraftLoad/CompleteAircraftLoad
 * gives the full URL. The HashMap query entries become query parameters.
 */
public interface Http_AircraftLoad {
    //自建环境
    String apiUrl = "http://api.server.example:5000/api/departprocess-aircraftload/";
    //测试环境
    String apiUrl201 = "http://203.0.113.10:5555/api/departprocess-aircraftload/";

    //查询航班装机任务
    @GET("AircraftLoad/GetAircraftLoadTask")
    Observable<List<AircraftLoadTaskDbModel>> GetAircraftLoadTask(@QueryMap HashMap<String, String> map);

    //查询航班装机任务，聚合
    @GET("AircraftLoad/GetAircraftLoadTaskByFlight")
    Observable<List<AircraftLoadTaskDataGroupByFlightModel>> GetAircraftLoadTaskByFlight(@QueryMap HashMap<String, String> map);

    //装机
    @POST("AircraftLoad/AircraftLoad")
    Observable<ReconfirmResponseModel> AircraftLoad(@Body AircraftLoadNormalModel model);

    //单件码装机
    @POST("AircraftLoad/AircraftLoadWithCodeList")
    Observable<AirCraftLoadWithRfidResult> AircraftLoadWithCodeList(@Body AircraftLoadWithCodeListModel model);

    //撤消装机
    @POST("AircraftLoad/CancelAircraftLoad")
    Observable<ResponseBody> CancelAircraftLoad(@Body CancelAircraftLoadModel model);

    //完成装机
    @POST("AircraftLoad/CompleteAircraftLoad")
    Observable<ResponseBody> CompleteAircraftLoad(@Body CompleteAircraftLoadModel model);
}
