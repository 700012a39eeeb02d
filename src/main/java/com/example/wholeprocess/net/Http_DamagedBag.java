/*
 * Retrofit service for damaged bags. One GET filtered by a query map returns damage records, and
 * two POSTs send a claim confirmation or a damage update as a serialized request body, each
 * answering with the raw ResponseBody. A call runs only when its Observable is subscribed.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanDamageBag.ClaimDamageRequestModel;
import com.example.wholeprocess.beanHttp.beanDamageBag.DamageNodeDbModel;
import com.example.wholeprocess.beanHttp.beanDamageBag.UpdateDamageRequestModel;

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
 * These paths carry no api/ prefix, so with apiUrl as base GetDamagedBag resolves to that address
 * followed by DamageBag/GetDamagedBag.
 */
public interface Http_DamagedBag {
      //网关项目
     public static final String apiUrl = "http://api.baggage.example:5000/api/damagedbag/";

    public static final String apiUrl201="http://203.0.113.10:5555/api/damagedbag/";


    /**
     * 获取破损行李表
     * @param params 参数
     *
     * bagid,damageLevel,isDeal
     * 破损程度:damageLevel,isRaiseCompensation
     *
     * @return 破损的数据列表
     */
    @GET("DamageBag/GetDamagedBag")
    Observable<List<DamageNodeDbModel>> GetDamagedBag(@QueryMap Map<String,String> params);

    /**
     * 确认理赔表
     * @param body
     * @return 返回结果
     */
    @POST("DamageBag/ClaimDamagedBag")
    Observable<ResponseBody> ClaimDamagedBag(@Body ClaimDamageRequestModel body);

    /**
     * 添加到待领取行李表
     * @param body
     * @return 返回结果
     */
    @POST("DamageBag/UpdateDamagedBag")
    Observable<ResponseBody> UpdateDamagedBag(@Body UpdateDamageRequestModel body);
}
