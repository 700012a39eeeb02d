package com.example.wholeprocess.dataCollection;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 车机数据采集（航班任务服务 api/flighttask/）：按航班查询各类任务记录，登记/修改任务
 */
public interface HttpRequest_dataCollect_interface {

    //查询传送带车任务
    @GET("FlightTask/GetBeltCarTaskBag")
    Observable<List<Object>> GetBeltCarTaskBag(@QueryMap Map<String, String> map);

    //查询平台车任务
    @GET("FlightTask/GetPlatformCarTaskBag")
    Observable<List<Object>> GetPlatformCarTaskBag(@QueryMap Map<String, String> map);

    //查询货物拖车任务
    @GET("FlightTask/GetDrawCarTaskBag")
    Observable<List<Object>> GetDrawCarTaskBag(@QueryMap Map<String, String> map);

    //查询前场拖车任务
    @GET("FlightTask/GetBagDrawCarTaskBag")
    Observable<List<Object>> GetBagDrawCarTaskBag(@QueryMap Map<String, String> map);

    //查询货物交接任务
    @GET("FlightTask/GetHandOverTaskBag")
    Observable<List<Object>> GetHandOverTaskBag(@QueryMap Map<String, String> map);

    //查询外场数据
    @GET("FlightTask/GetOutSideTaskBag")
    Observable<List<Object>> GetOutSideTaskBag(@QueryMap Map<String, String> map);

    //登记传送带车任务
    @POST("FlightTask/LogBeltCarTaskMsg")
    Observable<ResponseBody> LogBeltCarTaskMsg(@Body RequestBody body);

    //登记平台车任务
    @POST("FlightTask/LogPlatformCarTaskMsg")
    Observable<ResponseBody> LogPlatformCarTaskMsg(@Body RequestBody body);

    //登记货物拖车任务
    @POST("FlightTask/LogDrawCarTaskMsg")
    Observable<ResponseBody> LogDrawCarTaskMsg(@Body RequestBody body);

    //登记前场拖车任务
    @POST("FlightTask/LogBagDrawCarTaskMsg")
    Observable<ResponseBody> LogBagDrawCarTaskMsg(@Body RequestBody body);

    //登记货物交接任务
    @POST("FlightTask/LogHandOverTaskMsg")
    Observable<ResponseBody> LogHandOverTaskMsg(@Body RequestBody body);

    //登记外场数据
    @POST("FlightTask/LogOutSideTaskMsg")
    Observable<ResponseBody> LogOutSideTaskMsg(@Body RequestBody body);
}
