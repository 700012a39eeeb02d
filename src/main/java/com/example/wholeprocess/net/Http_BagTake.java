/*
 * Declares two Retrofit calls for baggage pickup: a query that returns the bag details for a
 * flight task, and a post that records a pickup.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanBagTake.BagTakeDbModel;
import com.example.wholeprocess.beanHttp.beanBagTake.MarkBagTakeRequestModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Paths resolve under .../api/bagtake/, for example BagTake/MarkBagTake, and each query map entry
 * becomes a query parameter.
 */
public interface Http_BagTake {
    //自建环境
    String apiUrl = "http://api.server.example:5000/api/bagtake/";
    //测试环境
    String apiUrl201 = "http://203.0.113.10:5555/api/bagtake/";

    //根据航班号也就是航班任务主键查询行李明细
    @GET("BagTake/GetBagTakeMsg")
    Observable<List<BagTakeDbModel>> GetBagTakeMsg(@QueryMap HashMap<String, String> map);

    //取行李（绑定取行李单号）
    @POST("BagTake/MarkBagTake")
    Observable<ResponseBody> MarkBagTake(@Body MarkBagTakeRequestModel model);
}
