/*
 * Declares the two Retrofit endpoints for unexpected bags. The GET turns a string map into query
 * parameters and parses the JSON array reply into UnexpectedDbModel entries. The POST sends a
 * marking request as the JSON body and returns the raw reply body.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanUnexpectedBag.MarkUnexpectedBagRequestModel;
import com.example.wholeprocess.beanHttp.beanUnexpectedBag.UnexpectedDbModel;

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
 * 非预期行李人员业务网络请求接口
 */
public interface Http_UnexpectedBag {
    /**
     * Constant base equal to the default internal host plus the unexpectedbag path; it ignores
     * NetEnvironmentHandler's mode.
     */
    String apiUrl = "http://server.example:5000/api/unexpectedbag/";
    /**
     * The same path on the default external host.
     */
    String apiUrl201 = "http://203.0.113.10:5555/api/unexpectedbag/";

    /**
     * 查询非预期行李信息
     * @return UnexpectedDbModel
     */
    @GET("Unexpected/GetUnexpectedBag")
    Observable<List<UnexpectedDbModel>> GetUnexpectedBag(@QueryMap Map<String, String> map);
    /**
     * The raw ResponseBody belongs to the subscriber, which should close it.
     */
    @POST("Unexpected/MarkUnexpectedBag")
    Observable<ResponseBody> MarkUnexpectedBag(@Body MarkUnexpectedBagRequestModel model);
}
