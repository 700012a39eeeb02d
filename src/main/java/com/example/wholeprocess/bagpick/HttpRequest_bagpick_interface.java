/*
 * Declares the Retrofit endpoints of the bag-pick service together with the shared bag, flight and
 * file calls, each returning an RxJava3 Observable. Clients come from BagPickRetrofit, whose
 * converter turns JSON replies into the bean types named here; calls typed with ResponseBody skip
 * conversion and hand back the raw reply. Reads use GET with query maps or single query values,
 * and commands and list queries POST a prebuilt RequestBody, replying with either
 * BagPickResponseBean or the data-less BagPickResponseWithoutDataBean. Most list queries come in a
 * bagpick and a pz form with the same body and result types.
 */
package com.example.wholeprocess.bagpick;

import com.example.wholeprocess.bagpick.models.BagPickResponseBean;
import com.example.wholeprocess.bagpick.models.BagPickResponseWithoutDataBean;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagPicMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FileInfoModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface HttpRequest_bagpick_interface {

    /**
     * Fixed base addresses kept as constants; the builders in BagPickRetrofit take theirs from
     * NetEnvironmentHandler.
     */
    public final static String apiUrl = "http://203.0.113.10:5555/api/bagpick/";

    public final static String baseApiUrl = "http://203.0.113.10:5555/api/basefunction/";

    /**
     * Wrapped in Response so the caller can read the HTTP status and headers as well as the
     * unparsed body.
     */
    @GET("api/CommonBag/GetBagBaseMsg")
    Observable<Response<ResponseBody>> GetBagBaseMsg(@QueryMap Map<String, String> options);

    /**
     * Returns the raw body, leaving parsing to the caller.
     */
    @GET("api/CommonFlight/GetFlight")
    Observable<ResponseBody> GetFlight(@QueryMap Map<String, String> options);


    /**
     * Keys and values of the map are sent as query parameters.
     */
    @GET("api/BagPick/getbagpickmsgdatabykeyid")
    Observable<BagPickResponseBean> getbagpickmsgdatabykeyid(@QueryMap Map<String, String> options);

    /**
     * The caller builds the body, so its content type and JSON shape are set outside this
     * interface.
     */
    @POST("api/BagPick/sendbagpickmsgreq")
    Observable<BagPickResponseWithoutDataBean> sendbagpickmsgreq(@Body RequestBody body);



    /**
     * The flight-based and own-based queries differ only in path; both send a caller-built body.
     */
    @POST("api/BagPick/getbagpickmsgdataforhfbyflt")
    Observable<BagPickResponseBean> getbagpickmsgdataforhfbyflt(@Body RequestBody body);
    @POST("api/BagPick/getpzmsgdataforhfbyflt")
    Observable<BagPickResponseBean> getpzmsgdataforhfbyflt(@Body RequestBody body);

    @POST("api/BagPick/getbagpickmsgdataforhfbyown")
    Observable<BagPickResponseBean> getbagpickmsgdataforhfbyown(@Body RequestBody body);
    @POST("api/BagPick/getpzmsgdataforhfbyown")
    Observable<BagPickResponseBean> getpzmsgdataforhfbyown(@Body RequestBody body);

    /**
     * History queries share the same result type as the current-data queries above.
     */
    @POST("api/BagPick/getbagpickmsgdataforhfhistory")
    Observable<BagPickResponseBean> getbagpickmsgdataforhfhistory(@Body RequestBody body);
    @POST("api/BagPick/getpzmsgdataforhfhistory")
    Observable<BagPickResponseBean> getpzmsgdataforhfhistory(@Body RequestBody body);

    @POST("api/BagPick/getbagpickmsgdataforzx")
    Observable<BagPickResponseBean> getbagpickmsgdataforzx(@Body RequestBody body);
    @POST("api/BagPick/getpzmsgdataforzx")
    Observable<BagPickResponseBean> getpzmsgdataforzx(@Body RequestBody body);

    @POST("api/BagPick/getbagpickmsgdataforzxhistory")
    Observable<BagPickResponseBean> getbagpickmsgdataforzxhistory(@Body RequestBody body);
    @POST("api/BagPick/getpzmsgdataforzxhistory")
    Observable<BagPickResponseBean> getpzmsgdataforzxhistory(@Body RequestBody body);

    /**
     * The admin history queries follow the same bagpick and pz pairing as the other history calls.
     */
    @POST("api/BagPick/getbagpickmsgdataforadminhistory")
    Observable<BagPickResponseBean> getbagpickmsgdataforadminhistory(@Body RequestBody body);
    @POST("api/BagPick/getpzmsgdataforadminhistory")
    Observable<BagPickResponseBean> getpzmsgdataforadminhistory(@Body RequestBody body);



    @POST("api/BagPick/sendbagpickmsgreqforendorse")
    Observable<BagPickResponseWithoutDataBean> sendbagpickmsgreqforendorse(@Body RequestBody body);


    /**
     * Confirmation calls report only an outcome, with no data payload.
     */
    @POST("api/BagPick/comfirmbagpickmsgreceive")
    Observable<BagPickResponseWithoutDataBean> comfirmbagpickmsgreceive(@Body RequestBody options);

    @POST("api/BagPick/comfirmbagpickmsgout")
    Observable<BagPickResponseWithoutDataBean> comfirmbagpickmsgout(@Body RequestBody options);


    /**
     * Cancel and undo-cancel requests form a pair with the same body and result shape.
     */
    @POST("api/BagPick/sendcancelbagpickmsgreq")
    Observable<BagPickResponseWithoutDataBean> sendcancelbagpickmsgreq(@Body RequestBody options);

    @POST("api/BagPick/backcancelbagpickmsgreq")
    Observable<BagPickResponseWithoutDataBean> backcancelbagpickmsgreq(@Body RequestBody options);

    /**
     * Sends the bag code and flight date as the "bagCode" and "flightDate" query parameters.
     */
    @GET("api/CommonFile/GetBagPicMsg")
    Observable<List<BagPicMsgModel>> GetBagPicMsg(@Query("bagCode") String baggageDocument, @Query("flightDate") String flightDate);

    /**
     * Looks up a stored file's details by its guid.
     */
    @GET("api/CommonFile/GetUploadFileMsg")
    Observable<FileInfoModel> GetUploadFileMsg(@Query("guid") String guid);

    /**
     * The file content comes back as a raw body for the caller to read or save.
     */
    @GET("api/CommonFile/GetUploadFile")
    Observable<ResponseBody> GetUploadFile(@Query("guid") String guid);


    /**
     * Unlike the other send calls, this one returns the raw reply rather than a parsed bean.
     */
    @POST("api/BagPick/sendpzmsgreq")
    Observable<ResponseBody> sendpzmsgreq(@Body RequestBody options);

    // 作废指定效果通知
    @POST("api/BagPick/sendcancelpzmsgreq")
    Observable<BagPickResponseWithoutDataBean> sendcancelpzmsgreq(@Body RequestBody options);
    // 撤销作废指定效果通知
    @POST("api/BagPick/backcancelpzmsgreq")
    Observable<BagPickResponseWithoutDataBean> backcancelpzmsgreq(@Body RequestBody options);


    /**
     * Single-record lookup for the pz form, matching getbagpickmsgdatabykeyid.
     */
    @GET("api/BagPick/getpzmsgdatabykeyid")
    Observable<BagPickResponseBean> getpzmsgdatabykeyid(@QueryMap Map<String, String> options);

    @POST("api/BagPick/comfirmpzmsg")
    Observable<BagPickResponseWithoutDataBean> comfirmpzmsg(@Body RequestBody options);

    @POST("api/BagPick/comfirmbagpickmsgreload")
    Observable<BagPickResponseWithoutDataBean> comfirmbagpickmsgreload(@Body RequestBody options);

    /**
     * Confirmation of cancel requests, again in a pz and a bagpick form.
     */
    @POST("api/BagPick/comfirmcancelpzmsgreq")
    Observable<BagPickResponseWithoutDataBean> comfirmcancelpzmsgreq(@Body RequestBody options);

    @POST("api/BagPick/comfirmcancelbagpickmsgreq")
    Observable<BagPickResponseWithoutDataBean> comfirmcancelbagpickmsgreq(@Body RequestBody options);






    /**
     * Multipart upload; every part in the list goes into one request, and the reply is parsed into
     * MyFileResult.
     */
    @Multipart
    @POST("api/CommonFile/Upload")
    Observable<MyFileResult> Upload(@Part List<MultipartBody.Part> parts);
}
