/*
 * Retrofit service for bags awaiting pickup: a GET lists them from query-map filters and a POST
 * claims one. Requests are sent only once the returned Observable is subscribed.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanExpressBag.ClaimExpressBagRequestModel;
import com.example.wholeprocess.beanHttp.beanExpressBag.ExpressDataViewModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Paths are relative, so GetExpressBagMsg resolves to the base address followed by
 * ExpressBag/GetExpressBagMsg.
 */
public interface Http_ExpressBag {
      //网关项目
     public static final String apiUrl = "http://api.baggage.example:5000/api/expressbag/";

    public static final String apiUrl201="http://203.0.113.10:5555/api/expressbag/";


    /**
     * 待领取行李信息
     * @param params 参数
     *
     * bagid
     *
     * @return 数据列表
     */
    @GET("ExpressBag/GetExpressBagMsg")
    Observable<List<ExpressDataViewModel>> GetExpressBagMsg(@QueryMap HashMap<String,String> params);

    /**
     * 认领待领取行李
     * @param body
     * @return 返回结果
     */
    @POST("ExpressBag/ClaimExpressBag")
    Observable<ResponseBody> ClaimExpressBag(@Body ClaimExpressBagRequestModel body);


}
