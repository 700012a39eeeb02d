/*
 * Retrofit service with a single POST that sends a password-change request body and returns the
 * raw response body once its Observable is subscribed.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanIdentity.ChangePasswordModel;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Http_Identity {
      //网关项目
     public static final String apiUrl = "http://api.baggage.example:5000/api/identity/";

    public static final String apiUrl201="http://203.0.113.10:5555/api/identity/";


    /**
     * 修改密码
     * @param body
     *
     *
     * @return 返回结果
     */
    @POST("Account/ChangePassword")
    Observable<ResponseBody> ChangePassword(@Body ChangePasswordModel body);




}
