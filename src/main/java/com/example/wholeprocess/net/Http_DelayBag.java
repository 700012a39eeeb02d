/*
 * Retrofit service for delayed bags. One GET reads delay records filtered by a HashMap turned into
 * query parameters, and two POSTs register a bag as delayed or record its pickup, each returning
 * the raw response body.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanDelayBag.DelayBagDbModel;
import com.example.wholeprocess.beanHttp.beanDelayBag.MarkDelayRequestModel;
import com.example.wholeprocess.beanHttp.beanDelayBag.RecvDelayBagRequestModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Each map entry becomes one query parameter, so a null key or value makes Retrofit throw before
 * any request is sent.
 */
public interface Http_DelayBag {

     //网关项目
     public static final String apiUrl = "http://api.baggage.example:5000/api/delaybag/";

    public static final String apiUrl201="http://203.0.113.10:5555/api/delaybag/";



    /**
     * 获取延误行李
     * @param params bagid，delayLevel
     * @return
     */
    @GET("DelayBag/GetDelayBagMsg")
    Observable<List<DelayBagDbModel>> GetDelayBagMsg(@QueryMap HashMap<String,String> params);

    /**
     * 漏运行李登记
     * @param body
     * @return 返回结果
     */
    @POST("DelayBag/MarkDelayBag")
    Observable<ResponseBody> MarkDelayBag(@Body MarkDelayRequestModel body);

    /**
     * 延误行李认领
     * @param body
     * @return 返回结果
     */
    @POST("DelayBag/RecvDelayBag")
    Observable<ResponseBody> RecvDelayBag(@Body RecvDelayBagRequestModel body);
}
