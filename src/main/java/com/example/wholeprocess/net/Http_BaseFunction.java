package com.example.wholeprocess.net;

import com.example.wholeprocess.beanHttp.beanBaseFunction.AddAppVersionModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.AppVersionResponse;
import com.example.wholeprocess.beanHttp.beanBaseFunction.ArrivalBagNodeViewModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBaseQueryModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagBhsMsg;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagNodeDetailMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BagPicMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.BoardMsgModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.DepartBagNodeViewModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FileInfoModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightArrivalBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightCommentMsgDbModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightDepartBagCountStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.MyFileResult;
import com.example.wholeprocess.beanHttp.beanBaseFunction.ScanCodeModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.SpecificLoc;
import com.example.wholeprocess.beanHttp.beanBaseFunction.StaffJobStatisticsModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.UpdateFlightMsgRequestModel;
import com.example.wholeprocess.beanHttp.beanBaseFunction.WrongBagModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface Http_BaseFunction {
    //网关项目
    public static final String apiUrl = "http://api.baggage.example:5000/api/basefunction/";

    /**
     * Alternative base URL with the same service prefix. Switching between the two changes only
     * host and port; every relative path below stays the same.
     */
    public static final String apiUrl201="http://203.0.113.10:5555/api/basefunction/";


    //region 上传文件
    @Multipart
    @POST("api/CommonFile/Upload")
    Observable<MyFileResult> Upload( @Part List<MultipartBody.Part> parts);

    //region 行李相关 文件等信息
    /**
     * 获取上传文件
     * @param guid 文件上传成功之后，提及到的辅助guid
     * @return
     */
    @GET("api/CommonFile/GetUploadFile")
    Observable<ResponseBody> GetUploadFile(@Query("guid") String guid);


    /**
     * 获取上传文件信息
     * @param guid 上传成功的返回Guid
     * @return 文件信息
     */
    @GET("api/CommonFile/GetUploadFileMsg")
    Observable<FileInfoModel> GetUploadFileMsg(@Query("guid") String guid);

    /**
     * 获取到达行李图片信息
     * @param params 查询参数
     * @return 行李图片列表
     */
    @GET("api/CommonFile/GetBagPicMsg")
    Observable<List<BagPicMsgModel>> GetBagPicMsg(@QueryMap Map<String,String> params);
    //endregion

    //region 获取行李映射到派送场景表

    /**
     * 获取行李映射到派送场景表
     * @param params 查询参数
     * @return 行李列表
     */
    @GET("api/CommonBag/GetArrivalBagNodeLogList")
    Observable<List<ArrivalBagNodeViewModel>> GetArrivalBagNodeLogList(@QueryMap HashMap<String,String> params);
    //endregion

    @GET("api/CommonBag/GetArrivalBagDetailMsg")
    Observable<BagNodeDetailMsgModel> GetArrivalBagDetailMsg(@QueryMap HashMap<String,String> params);

    //region 扫码接口，和出港的没区别 ScanCode


    //region 获取行李返回条码信息

    /**
     * 获取行李返回条码信息
     * @param params 查询的条码信息[labelCode]
     * @return 条码信息
     */
    @GET("api/CommonBag/GetBagBaseMsg")
    Observable<List<BagBaseQueryModel>> GetBagBaseMsg(@QueryMap HashMap<String,String> params);
    //endregion

    /**
     * 扫码接口，和出港的没区别
     * @param body 扫码对象
     * @return
     */
    @POST("api/CommonScan/ScanCode")
    Observable<ResponseBody> ScanCode(@Body ScanCodeModel body);

    //endregion

    //region 获取航班返回到达行李数量统计

    /**
     * 获取航班返回到达行李数量统计
     * @param params 查询的条码信息[labelCode]
     * @return 查询的返回结果
     */
    @GET("api/CommonFlight/GetOneArrivalFlightBagCountStatistics")
    Observable<FlightArrivalBagCountStatisticsModel> GetOneArrivalFlightBagCountStatistics(@QueryMap HashMap<String,String> params);

    //endregion


    /**
     * 获取航班返回出港行李数量统计
     * @param params 查询的条码信息[labelCode]
     * @return 查询的返回结果
     */
    @GET("api/CommonFlight/GetDepartFlightBagCountStatistics")
    Observable<FlightDepartBagCountStatisticsModel> GetDepartFlightBagCountStatistics(@QueryMap Map<String,String> params);


    //region 获取员工目前日常工作的统计数量

    /**
     * 获取员工目前日常工作的统计数量
     * @param staff 员工
     * @param date 时间[格式：yyyy-MM-dd]
     * @return 查询的统计对象
     */
    @GET("api/Staff/GetStaffDailyScanStatistics")
    Observable<StaffJobStatisticsModel> GetStaffDailyScanStatistics(@Query("staff") String staff, @Query("date") String date);
    //endregion

    /**
     * 获取客户端最新APP版本
     * @param count 数量
     * @param typeFlag 标记 如：bpsdepart、bpsarrival
     * @return 版本信息列表
     */
    @GET("api/AppUpdate/GetAppVersion")
    Observable<List<AppVersionResponse>> GetAppVersion(@Query("count") int count, @Query("appType") String typeFlag);


//region 追加版本更新记录

    /**
     * 追加版本更新记录
     * @param body 版本记录对应的信息
     * @return 返回对应的字符串
     */
    @POST("api/AppUpdate/AddNewAppVersion")
    Observable<ResponseBody> AddNewAppVersion(@Body AddAppVersionModel body);
    //endregion


    //region 航班相关的接口

    /**
     * 获取航班数据表内容
     * @param params 参数
     * rangeMapFlag:标识符(通过Rego获取航班)
     * 以及对应的参数的键值对信息
     * @return 航班信息
     */
    @GET("api/CommonFlight/GetFlight")
    Observable<List<FlightModel>> GetFlight(@QueryMap Map<String,String> params);

    /**
     * 获取航班备注
     * @param params 参数
     * ManyFlightRegoNos:多个航班(多个航班使用，分割)
     * FlightIDNos:多个航班ID(IN 格式使用)
     * @return 航班备注
     */
    @GET("api/CommonFlight/GetFlightCommentMsg")
    Observable<List<FlightCommentMsgDbModel>> GetFlightCommentMsg(@QueryMap HashMap<String,String> params);

    /**
     * 获取多个进港航班数量统计信息
     * @param params 参数信息
     * FlightIDNos:多个航班ID(IN 格式使用)
     * @return 多个航班统计信息
     */
    @GET("api/CommonFlight/GetManyArrivalFlightBagCountStatistics")
    Observable<List<FlightArrivalBagCountStatisticsModel>> GetManyArrivalFlightBagCountStatistics(@QueryMap HashMap<String,String> params);

    /**
     * 获取多个出港航班行李数量统计
     * @param params 参数信息
     * @return 多个航班统计信息
     */
    @GET("api/CommonFlight/GetManyDepartFlightBagCountStatistics")
    Observable<List<FlightDepartBagCountStatisticsModel>> GetManyDepartFlightBagCountStatistics(@QueryMap HashMap<String,String> params);

    /**
     * 修改航班备注的信息
     * @param body 航班
     * @return
     */
    @POST("api/CommonFlight/UpdateFlightCommentMsg")
    Observable<ResponseBody> UpdateFlightCommentMsg(@Body UpdateFlightMsgRequestModel body);

    //endregion

    //region 溜槽相关，根据客户端MID 获取对应的溜槽

    /**
     * 根据客户端MID 获取对应的溜槽
     * @param params cdn
     * @return 溜槽
     */
    @GET("api/CommonChute/GetWrongChuteData")
    Observable<ResponseBody> GetWrongChuteData(@QueryMap HashMap<String,String> params);

    /**
     * 根据客户端MID 获取对应的溜槽
     * @param params cdn
     * mid 类型id，1005：分拣，1026：质检，1027：分发，1067：箱车，1036：开箱
     * @return 溜槽
     */
    @GET("api/CommonChute/GetWrongChuteDataCount")
    Observable<ResponseBody> GetWrongChuteDataCount(@QueryMap HashMap<String,String> params);

    //endregion


    //region 出港行李动态

    /**
     * 获取出港行李动态
     * @param params 参数信息
     * Order:Sort ASC or DESC
     * @return 出港数据
     */
    @GET("api/CommonBag/GetDepartBagNodeLogList")
    Observable<List<DepartBagNodeViewModel>> GetDepartBagNodeLogList(@QueryMap Map<String,Object> params);
    //endregion

    //region 出港行李条码信息
    @GET("api/CommonBag/GetDepartBagDetailMsg")
    Observable<BagNodeDetailMsgModel> GetDepartBagDetailMsg(@QueryMap Map<String,String> params);
    //endregion


    //region 获取行李的转盘信息
    //    FlightRegoNo 航班表f_flightid字段
    @GET("api/CommonBag/GetDepartBagBhsDetailMsg")
    Observable<List<BagBhsMsg>> GetDepartBagBhsDetailMsg(@Query("code")String FlightRegoNo,@Query("flightDate")String FlightDate);
    //endregion


    //region 装载行李

    /**
     * 获取装载行李信息
     * @param params
     * @return
     */
    @GET("api/CommonMsg/GetSpecificLoc")
    Observable<List<SpecificLoc>> GetSpecificLoc(@Query("bagType") String params);
    //endregion


    /**
     *  条码信息
     * @param params 参数信息
     * @return
     */
    @GET("api/CommonBag/GetClosestBagBaseMsg")
    Observable<Response<BagBaseQueryModel>> GetClosestBagBaseMsg(@QueryMap Map<String,String> params);



    //region  根据条码信息查询工单号

    /**
     * 根据条码信息查询工单号
     * @param qrCode 查询条件
     * @param boardNo 板卡号
     * @return 工单号
     */
    @GET("api/CommonMsg/GetBoardMsg")
    Observable<List<BoardMsgModel> > GetBoardMsg(@Query("qrCode") String qrCode, @Query("boardNo") String boardNo);
    //endregion


    //region 根据Tag单和航班ID获取错误行李信息

    /**
     * 获取错误行李信息
     * @param params 查询对象
     * @return 错误行李
     */
    @GET("api/CommonBag/GetWrongBagList")
    Observable<ResponseBody> GetWrongBagList(@QueryMap Map<String,String> params);
    //endregion

    //region 根据理货单获取错误行李
    /**
     * 根据理货单获取错误行李
     * @param params 查询信息
     * @return 错误行李
     */
    @GET("api/CommonBag/GetWrongBagListByManifestCode")
    Observable<WrongBagModel> GetWrongBagListByManifestCode(@QueryMap Map<String,String> params);

    //endregion
}
