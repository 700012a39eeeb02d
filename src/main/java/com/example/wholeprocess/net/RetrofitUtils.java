/*
 * Creates a Retrofit instance aimed at the base-function service for the current mode. It uses
 * MyInterceptor's 15-second token-adding client, Gson for bodies and RxJava 3 Observables for call
 * results.
 */
package com.example.wholeprocess.net;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitUtils {

    /**
     * 获取Retrofit
     */
    public Retrofit GetRetrofit() {
        // The base URL is fixed at build time, so a later mode change needs a new call. Each call
        // also builds a new OkHttp client. An unknown mode's empty URL makes baseUrl throw
        // IllegalArgumentException.
        return new Retrofit.Builder()
                .baseUrl(NetEnvironmentHandler.getInstance().getBaseFunctionUrl())
                .client(new MyInterceptor().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }
}
