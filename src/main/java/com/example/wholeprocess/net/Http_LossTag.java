package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanLossTag.EditLossTagBagRequestModel;
import com.example.wholeprocess.beanHttp.beanLossTag.LossTagNodeDbModel;
import com.example.wholeprocess.beanHttp.beanLossTag.MarkLossTagRequestModel;
import com.example.wholeprocess.beanHttp.beanLossTag.MatchChoiceBagModel;
import com.example.wholeprocess.beanHttp.beanLossTag.MatchLossTagBagRequestModel;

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
 * Loss-tag endpoints, resolving to .../api/losstag/LossTag/.... In GetLossTagBag the map values
 * are Object and are sent as their toString(), so numbers need no conversion. A null map, key or
 * value throws before any request is sent.
 */
public interface Http_LossTag {

     //网关项目
     public static final String apiUrl = "http://api.baggage.example:5000/api/losstag/";

    /**
     * Alternative host for the losstag prefix; the trailing slash is required for the paths to
     * append.
     */
    public static final String apiUrl201="http://203.0.113.10:5555/api/losstag/";



    /**
     * 获取漏运行李
     * @param params 扫码出来的ID
     * @return
     */
    @GET("LossTag/GetLossTagBag")
    Observable<List<LossTagNodeDbModel>> GetLossTagBag(@QueryMap HashMap<String, Object> params);

    //region 登记行李

    /**
     * 漏运行李登记
     * @param body
     * @return 返回结果
     */
    @POST("LossTag/MarkLossTagBag")
    Observable<ResponseBody> MarkLossTagBag(@Body MarkLossTagRequestModel body);
    //endregion

    //region 编辑行李对象
    //failFlag,failReason+basic

    /**
     * 编辑漏运行李对象
     * @param body
     * @return 返回结果
     */
    @POST("LossTag/EditLossTagBag")
    Observable<ResponseBody> EditLossTagBag(@Body EditLossTagBagRequestModel body);
    //endregion

    //region 匹配备选行李

    /**
     * 匹配备选行李
     * @param params id/条码/Tag条码
     * @return
     */
    @GET("LossTag/GetLossTagBagMatchChoice")
    Observable<List<MatchChoiceBagModel> > GetLossTagBagMatchChoice(@QueryMap Map<String,String> params);

    //endregion

    //region 漏运行李匹配

    /**
     * 漏运行李匹配
     * @param body 匹配
     * @return
     */
    @POST("LossTag/MatchLossTagBag")
    Observable<ResponseBody> MatchLossTagBag(@Body MatchLossTagBagRequestModel body);
    //endregion

}
