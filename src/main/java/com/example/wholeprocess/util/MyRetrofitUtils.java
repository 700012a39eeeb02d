/*
 * Creates one Retrofit per backend service. Each getter reads its base URL from the
 * NetEnvironmentHandler singleton at call time, so a changed environment applies to later calls.
 * Every call builds a new MyInterceptor client and a new Retrofit, and nothing is cached. All of
 * them share the Gson converter and the RxJava3 call adapter.
 */
package com.example.wholeprocess.util;

import com.example.wholeprocess.net.MyInterceptor;
import com.example.wholeprocess.net.NetEnvironmentHandler;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 各服务的Retrofit（地址取自NetEnvironmentHandler，带请求头）
 */
public final class MyRetrofitUtils {

    /**
     * Retrofit's builder throws IllegalArgumentException unless baseUrl ends with "/". The Gson
     * converter parses JSON bodies, and the RxJava3 adapter lets service interfaces return
     * Observables, as GetLossTagBag does.
     */
    private Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }

    public Retrofit GetRetrofitAircraftLoad() {
        // Every getter except GetRetrofitBagTransportWithConnectTime uses the client from
        // getOkHttpClient.
        return build(NetEnvironmentHandler.getInstance().getAircraftloadUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitAircraftUnload() {
        return build(NetEnvironmentHandler.getInstance().getAircraftunloadUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitBagTake() {
        return build(NetEnvironmentHandler.getInstance().getBagtakeUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitBagTransport() {
        return build(NetEnvironmentHandler.getInstance().getBagtransportUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitBagTransportWithConnectTime() {
        // Same base URL as GetRetrofitBagTransport; the only difference is the client from
        // getOkHttpClientWithMoreTime.
        return build(NetEnvironmentHandler.getInstance().getBagtransportUrl(), new MyInterceptor().getOkHttpClientWithMoreTime());
    }

    public Retrofit GetRetrofitBaseFunction() {
        return build(NetEnvironmentHandler.getInstance().getBaseFunctionUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitDamagedBag() {
        return build(NetEnvironmentHandler.getInstance().getDamagedbagUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitDelayBag() {
        return build(NetEnvironmentHandler.getInstance().getDelaybagUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitExpressBag() {
        return build(NetEnvironmentHandler.getInstance().getExpressbagUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitFlightTask() {
        return build(NetEnvironmentHandler.getInstance().getFlighttaskUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitIdentity() {
        return build(NetEnvironmentHandler.getInstance().getIdentityUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitLossTag() {
        // Used by the loss-tag search page for GetLossTagBag.
        return build(NetEnvironmentHandler.getInstance().getLosstagUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitReconfirm() {
        return build(NetEnvironmentHandler.getInstance().getReconfirmUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitReturnBag() {
        return build(NetEnvironmentHandler.getInstance().getReturnbagUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitSpecificProcess() {
        return build(NetEnvironmentHandler.getInstance().getSpecificprocessUrl(), new MyInterceptor().getOkHttpClient());
    }

    public Retrofit GetRetrofitUnexpectedBag() {
        return build(NetEnvironmentHandler.getInstance().getUnexpectedbagUrl(), new MyInterceptor().getOkHttpClient());
    }
}
