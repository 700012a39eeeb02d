/*
 * Retrofit declaration of identity-service calls, each returning an RxJava Observable: a
 * form-encoded POST that exchanges fields for a token, and two GETs for user details.
 */
package com.example.wholeprocess.Login;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HttpRequest_Login_Interface {

    String tokenApiUrl = "http://203.0.113.10:5555/api/identity/";
    String accountApiUrl = "http://203.0.113.10:5555/api/identity/";

    /**
     * Each map entry becomes one form field of the request body.
     */
    @FormUrlEncoded
    @POST("connect/token")
    Observable<UserMessageModel.Token> getToken(@FieldMap Map<String, String> params);

    @GET("Account/GetManyUserMsgWithDetailAsync")
    Observable<UserMessageModel.UserMessage> GetManyUserMsgWithDetailAsync(@Query("userName") String userName, @Query("system") String system);

    /**
     * Unlike the call above, this one sends only the system parameter.
     */
    @GET("Account/GetUserMsgWithDetailAsync")
    Observable<UserMessageModel.UserMessage> GetUserMsgWithDetailAsync(@Query("system") String system);

}
