/*
 * Declares one Retrofit post that sends an ArrivalBagHandOverRequestModel to
 * HandOver/BagToChuteCarousel under either base URL and returns the raw response body.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanArrivalBagHandOver.ArrivalBagHandOverRequestModel;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Http_ArrivalBagHandOver {
    //自建环境
    String apiUrl = "http://api.server.example:5000/api/arrivalprocess-baghandover/";
    //测试环境
    String apiUrl201 = "http://203.0.113.10:5555/api/arrivalprocess-baghandover/";

    //到达行李转盘
    @POST("HandOver/BagToChuteCarousel")
    Observable<ResponseBody> BagToChuteCarousel(@Body ArrivalBagHandOverRequestModel model);
}
