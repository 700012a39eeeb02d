package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanMaintenance.MaintenanceRequestModel;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 运维 网络请求接口
 */
public interface Http_maintenance {

    /**
     * 重启代理服务器
     */
    @POST("Maintenance/ReStartHaproxyServer")
    Observable<ResponseBody> ReStartHaproxyServer(@Body MaintenanceRequestModel model);
}
