/*
 * Declares the Retrofit endpoints for special-baggage handling: oversize bags received, placed and
 * claimed, claims on important-passenger, VIP, urgent and extra bags, and adding or cancelling bag
 * marks. Each POST sends a request model as the JSON body and returns the raw ResponseBody. Each
 * GET turns a map into query parameters and has the Gson converter parse a JSON array into a list
 * of view or database models. A call runs only when its Observable is subscribed, and a non-2xx
 * status arrives as an error rather than a value. Paths have no leading slash, so they resolve
 * relative to the base URL of the Retrofit instance that creates the interface.
 */
package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanSpecificProcess.AddBagMarkRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.BagMarkViewModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.CancelBagMarkRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.CancelClaimImportantPassengerRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimExtraBagRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimImportantPassengerRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimOverSizeBagRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimUrgentBagRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ClaimVipBagRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ExtraBagDbModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.ImportantPassengerDbJoinModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.OverSizeBagViewModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.PlaceOverSizeBagRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.RecvOverSizeBagRequestModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.SpecificBagViewModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.UrgentBagDbJoinModel;
import com.example.wholeprocess.beanHttp.beanSpecificProcess.VipBagDbJoinModel;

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
 * 特殊行李人员业务网络请求接口
 */
public interface Http_SpecificProcess {
    /**
     * Interface fields are implicitly public static final. This one equals NetEnvironmentHandler's
     * default internal host joined with its specificprocess path. Being a constant, it does not
     * follow the mode or any system-property override.
     */
    String apiUrl = "http://server.example:5000/api/specificprocess/";
    /**
     * This is the same path on the default external host, matching what NetEnvironmentHandler
     * builds in external mode when no property overrides the host.
     */
    String apiUrl201 = "http://203.0.113.10:5555/api/specificprocess/";

    /**
     * Retrofit hands the body back unconsumed, so the subscriber must read or close it.
     */
    @POST("api/Specific/RecvBag")
    Observable<ResponseBody> RecvBag(@Body RecvOverSizeBagRequestModel model);

    @POST("api/Specific/PlaceBag")
    Observable<ResponseBody> PlaceBag(@Body PlaceOverSizeBagRequestModel model);

    /**
     * Map values are Objects, so Retrofit's string conversion turns each one into text. A null key
     * or value makes Retrofit throw IllegalArgumentException before the request goes out.
     */
    @GET("api/Specific/GetBagMsg")
    Observable<List<SpecificBagViewModel>> GetBagMsg(@QueryMap Map<String, Object> map);

    /**
     * Unlike the api/ paths, this one starts with OverSize/, so it resolves to a different segment
     * under the same base.
     */
    @GET("OverSize/GetOverSizeBagMsg")
    Observable<List<OverSizeBagViewModel>> GetOverSizeBagMsg(@QueryMap HashMap<String, String> map);


    /**
     * Like every POST here, the model is serialised to JSON by Gson and the reply is not parsed.
     */
    @POST("OverSize/ClaimOverSizeBag")
    Observable<ResponseBody> ClaimOverSizeBag(@Body ClaimOverSizeBagRequestModel model);

    //    -----------------------------------重点旅客---------------------------------
    @POST("api/ImportantPassenger/ClaimImportantPassengerBag")
    Observable<ResponseBody> ClaimImportantPassengerBag(@Body ClaimImportantPassengerRequestModel model);

    /**
     * Counterpart of ClaimImportantPassengerBag; it takes its own cancel model rather than the
     * claim model.
     */
    @POST("api/ImportantPassenger/CancelClaimImportantPassengerBag")
    Observable<ResponseBody> CancelClaimImportantPassengerBag(@Body CancelClaimImportantPassengerRequestModel model);

    /**
     * Retrofit URL-encodes the query entries. Each element of the JSON array becomes one
     * ImportantPassengerDbJoinModel, and an empty array gives an empty list.
     */
    @GET("api/ImportantPassenger/GetImportantPassengerBagMsg")
    Observable<List<ImportantPassengerDbJoinModel>> GetImportantPassengerBagMsg(@QueryMap HashMap<String, String> map);


    //    -----------------------------------VIP---------------------------------
    @POST("api/Vip/ClaimVipBag")
    Observable<ResponseBody> ClaimVipBag(@Body ClaimVipBagRequestModel model);

    /**
     * Same query-map pattern for VIP bags; this interface has only the claim call for them, with
     * no cancel counterpart.
     */
    @GET("api/Vip/GetVipBagMsg")
    Observable<List<VipBagDbJoinModel>> GetVipBagMsg(@QueryMap HashMap<String, String> map);


//    -----------------------------------加急---------------------------------

    @POST("api/Urgent/ClaimUrgentBag")
    Observable<ResponseBody> ClaimUrgentBag(@Body ClaimUrgentBagRequestModel model);

    /**
     * The HashMap's entries become query parameters in the map's iteration order.
     */
    @GET("api/Urgent/GetUrgentBagMsg")
    Observable<List<UrgentBagDbJoinModel>> GetUrgentBagMsg(@QueryMap HashMap<String, String> map);


//    -----------------------------------加班---------------------------------

    @POST("api/Extra/ClaimExtraBag")
    Observable<ResponseBody> ClaimExtraBag(@Body ClaimExtraBagRequestModel model);

    /**
     * Returns the plain database model ExtraBagDbModel rather than a join or view model.
     */
    @GET("api/Extra/GetExtraBag")
    Observable<List<ExtraBagDbModel>> GetExtraBag(@QueryMap HashMap<String, String> map);


    //--------------------------行李标记----------------------


    @POST("api/Mark/MarkBag")
    Observable<ResponseBody> MarkBag(@Body AddBagMarkRequestModel model);

    /**
     * Reverses MarkBag using a separate CancelBagMarkRequestModel body.
     */
    @POST("api/Mark/CancelMarkBag")
    Observable<ResponseBody> CancelMarkBag(@Body CancelBagMarkRequestModel model);

    /**
     * Like every GET here, an empty map sends the bare path with no query string.
     */
    @GET("api/Mark/GetMarkBagMsg")
    Observable<List<BagMarkViewModel>> GetMarkBagMsg(@QueryMap HashMap<String, String> map);

}
