/*
 * Retrofit service for bag delivery tasks. A GET lists tasks from query-map filters, and three
 * POSTs assign a task, accept it and update its progress, each returning the raw ResponseBody.
 * None of the calls runs until its Observable is subscribed. The interface holds no state and
 * enforces no order among the POSTs.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanReturnBag.RecvReturnBagTaskRequestModel;
import com.example.wholeprocess.beanHttp.beanReturnBag.ReturnBagDbModel;
import com.example.wholeprocess.beanHttp.beanReturnBag.SendReturnBagTaskRequestModel;
import com.example.wholeprocess.beanHttp.beanReturnBag.UpdateReturnBagTaskRequestModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * With apiUrl as base, SendOutReturnBagTask resolves to that address followed by
 * ReturnBag/SendOutReturnBagTask.
 */
public interface Http_ReturnBag {
      //网关项目
     public static final String apiUrl = "http://api.baggage.example:5000/api/returnbag/";

    public static final String apiUrl201="http://203.0.113.10:5555/api/returnbag/";




    //region 派送行李列表展示

    /**
     * 派送行李列表展示
     * @param params 参数
     * @return 派送行李列表
     */
    @GET("ReturnBag/GetReturnBagTaskMsg")
    Observable<List<ReturnBagDbModel> > GetReturnBagTaskMsg(@QueryMap HashMap<String,String> params);
    //endregion

    //region 分配派送行李派送任务
    @POST("ReturnBag/SendOutReturnBagTask")
    Observable<ResponseBody> SendOutReturnBagTask(@Body SendReturnBagTaskRequestModel body);
    //endregion

    //region 接收派送任务
    @POST("ReturnBag/RecvReturnBagTask")
    Observable<ResponseBody> RecvReturnBagTask(@Body RecvReturnBagTaskRequestModel body);
    //endregion

    /**
     * 更新派送任务
     * @param body 更新派送任务派送单更新结果
     * @return
     */
    @POST("ReturnBag/UpdateReturnBagWorking")
    Observable<ResponseBody> UpdateReturnBagWorking(@Body UpdateReturnBagTaskRequestModel body);



}
