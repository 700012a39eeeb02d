/*
 * Builds Retrofit clients for two services, one for bag-pick and one for base functions, each
 * using the shared OkHttp client from MyInterceptor, Gson conversion and RxJava3 call adapters.
 */
package com.example.wholeprocess.bagpick;

import com.example.wholeprocess.net.MyInterceptor;
import com.example.wholeprocess.net.NetEnvironmentHandler;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BagPickRetrofit {

    public Retrofit GetBagPickRetrofit(){
        // Base URL comes from NetEnvironmentHandler at call time, so environment switches apply to
        // clients built afterwards.
        return new Retrofit.Builder()
                .baseUrl(NetEnvironmentHandler.getInstance().getBagpickUrl())
                .client(new MyInterceptor().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }

    public Retrofit GetBaseRetrofit(){
        // Same setup as GetBagPickRetrofit but pointed at the base-function address.
        return new Retrofit.Builder()
                .baseUrl(NetEnvironmentHandler.getInstance().getBaseFunctionUrl())
                .client(new MyInterceptor().getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }

}
