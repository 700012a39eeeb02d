/*
 * Holds one flight's arrival baggage statistics as a plain mutable record. It keeps identity and
 * timing strings, integer counts, lists of event time strings, nested interlining transfer details
 * and a flight comment. Values arrive through the single all-fields constructor and can later be
 * replaced one at a time with the setters. No method computes or checks anything, so every count
 * or list is exactly what the caller supplied. List and nested-model fields keep the caller's
 * references, so getters hand back the same objects and changes made through them show up here.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import java.util.List;

public class FlightArrivalBagCountStatisticsModel
{
    /**
     * This is the only constructor, so there is no no-argument form and every instance needs all
     * 22 values up front. The parameter order differs from the field declaration order, and ten
     * parameters are ints. Two counts passed in swapped positions therefore compile without error
     * and land in the wrong fields, so callers must follow this signature's order exactly.
     */
    public FlightArrivalBagCountStatisticsModel(String flight, String chuteOrCarousel, String flightDate, String flightPlanTime, String flightRealTime, String arrivalFrom, String stand, int transferCount, List<ArrivalInterliningTransferMsgModel> arrivalInterliningTransferMsg, int aircraftUnloadBagCount, int beltScanCount, int aircraftUnloadBoxCount, int bagToCarouselCount, List<String> unloadTime, List<String> transitTime, List<String> bagToCarouselTime, int damagedCount, int unexpectedOverCount, int unexpectedShortCount, int bagTakeCount, int bagCount, FlightCommentMsgPartModel flightComment)
    {
        this.flight = flight;
        this.chuteOrCarousel = chuteOrCarousel;
        this.flightDate = flightDate;
        this.flightPlanTime = flightPlanTime;
        this.flightRealTime = flightRealTime;
        this.arrivalFrom = arrivalFrom;
        this.stand = stand;
        this.transferCount = transferCount;
        // The list is stored as given, not copied, and a null argument is kept as null.
        this.arrivalInterliningTransferMsg = arrivalInterliningTransferMsg;
        this.aircraftUnloadBagCount = aircraftUnloadBagCount;
        this.beltScanCount = beltScanCount;
        this.aircraftUnloadBoxCount = aircraftUnloadBoxCount;
        this.bagToCarouselCount = bagToCarouselCount;
        // The three time lists are stored by reference and may be null or empty. Nothing here
        // checks their lengths against any count field.
        this.unloadTime = unloadTime;
        this.transitTime = transitTime;
        this.bagToCarouselTime = bagToCarouselTime;
        this.damagedCount = damagedCount;
        this.unexpectedOverCount = unexpectedOverCount;
        this.unexpectedShortCount = unexpectedShortCount;
        this.bagTakeCount = bagTakeCount;
        this.bagCount = bagCount;
        this.flightComment = flightComment;
    }

    private List<ArrivalInterliningTransferMsgModel> arrivalInterliningTransferMsg; // 到港联运详情数据
    public List<ArrivalInterliningTransferMsgModel> getArrivalInterliningTransferMsg()
    {
        return arrivalInterliningTransferMsg;
    }
    /**
     * Replaces the whole list reference, so a caller still holding the old list no longer affects
     * this model.
     */
    public void setArrivalInterliningTransferMsg(List<ArrivalInterliningTransferMsgModel> arrivalInterliningTransferMsg)
    {
        this.arrivalInterliningTransferMsg = arrivalInterliningTransferMsg;
    }

    private int bagTakeCount; // 提取行李数
    public int getBagTakeCount()
    {
        return bagTakeCount;
    }
    /**
     * Accepts any int, including negatives; no relation to bagCount or the unload counts is
     * enforced.
     */
    public void setBagTakeCount(int bagTakeCount)
    {
        this.bagTakeCount = bagTakeCount;
    }

    private String flight; // 航班号
    private String chuteOrCarousel; // 落格口/转盘
    private String flightDate; // 航班日期
    private String flightPlanTime; // 航班计划到达时间,使用FCES
    private String flightRealTime; // 航班实际到达时间，使用FCEE
    private String arrivalFrom; // 自（到港航班的始发站）
    private String stand;  // 机位

    public String getFlight()
    {
        return flight;
    }
    public void setFlight(String flight)
    {
        this.flight = flight;
    }
    public String getChuteOrCarousel()
    {
        return chuteOrCarousel;
    }
    public void setChuteOrCarousel(String chuteOrCarousel)
    {
        this.chuteOrCarousel = chuteOrCarousel;
    }
    public String getFlightDate()
    {
        return flightDate;
    }
    public void setFlightDate(String flightDate)
    {
        this.flightDate = flightDate;
    }
    public String getFlightPlanTime()
    {
        return flightPlanTime;
    }
    public void setFlightPlanTime(String flightPlanTime)
    {
        this.flightPlanTime = flightPlanTime;
    }
    public String getFlightRealTime()
    {
        return flightRealTime;
    }
    public void setFlightRealTime(String flightRealTime)
    {
        this.flightRealTime = flightRealTime;
    }
    public String getArrivalFrom()
    {
        return arrivalFrom;
    }
    public void setArrivalFrom(String arrivalFrom)
    {
        this.arrivalFrom = arrivalFrom;
    }
    public String getStand()
    {
        return stand;
    }
    public void setStand(String stand)
    {
        this.stand = stand;
    }

    private int transferCount;  // 联程行李过站数量
    /**
     * All counts here are plain ints with no bounds checks. A negative or inconsistent value, such
     * as beltScanCount larger than aircraftUnloadBagCount, is stored exactly as the caller passes
     * it.
     */
    private int aircraftUnloadBagCount; // 飞机卸港行李数量（件数）
    private int beltScanCount;  // 扫描行李（件数）
    private int aircraftUnloadBoxCount; // 卸机拉走箱数（毛衣车、箱车、水泥车）
    private int bagToCarouselCount; // 进转盘箱数
    private List<String> unloadTime;  // 卸机完成时间
    private List<String> transitTime; // 行李过桥时间
    private List<String> bagToCarouselTime;  // 进转盘时间

    public int getTransferCount()
    {
        return transferCount;
    }
    public void setTransferCount(int transferCount)
    {
        this.transferCount = transferCount;
    }
    public int getAircraftUnloadBagCount()
    {
        return aircraftUnloadBagCount;
    }
    public void setAircraftUnloadBagCount(int aircraftUnloadBagCount)
    {
        this.aircraftUnloadBagCount = aircraftUnloadBagCount;
    }
    public int getBeltScanCount()
    {
        return beltScanCount;
    }
    public void setBeltScanCount(int beltScanCount)
    {
        this.beltScanCount = beltScanCount;
    }
    public int getAircraftUnloadBoxCount()
    {
        return aircraftUnloadBoxCount;
    }
    public void setAircraftUnloadBoxCount(int aircraftUnloadBoxCount)
    {
        this.aircraftUnloadBoxCount = aircraftUnloadBoxCount;
    }
    public int getBagToCarouselCount()
    {
        return bagToCarouselCount;
    }
    public void setBagToCarouselCount(int bagToCarouselCount)
    {
        this.bagToCarouselCount = bagToCarouselCount;
    }
    /**
     * Returns the stored reference, so adding to or clearing this list changes the model's own
     * data.
     */
    public List<String> getUnloadTime()
    {
        return unloadTime;
    }
    public void setUnloadTime(List<String> unloadTime)
    {
        this.unloadTime = unloadTime;
    }
    public List<String> getTransitTime()
    {
        return transitTime;
    }
    public void setTransitTime(List<String> transitTime)
    {
        this.transitTime = transitTime;
    }
    public List<String> getBagToCarouselTime()
    {
        return bagToCarouselTime;
    }
    public void setBagToCarouselTime(List<String> bagToCarouselTime)
    {
        this.bagToCarouselTime = bagToCarouselTime;
    }

    /**
     * These three counts are independent of one another and of bagCount. Any total of problem
     * bags, for example 2 damaged + 1 over + 1 short = 4, must be computed by the reader.
     */
    private int damagedCount;   // 破损（件/出现次数）
    private int unexpectedOverCount;  // 溢出（件/出现次数）
    private int unexpectedShortCount;   // 短少（件/出现次数）

    public int getDamagedCount()
    {
        return damagedCount;
    }
    public void setDamagedCount(int damagedCount)
    {
        this.damagedCount = damagedCount;
    }
    public int getUnexpectedOverCount()
    {
        return unexpectedOverCount;
    }
    public void setUnexpectedOverCount(int unexpectedOverCount)
    {
        this.unexpectedOverCount = unexpectedOverCount;
    }
    public int getUnexpectedShortCount()
    {
        return unexpectedShortCount;
    }
    public void setUnexpectedShortCount(int unexpectedShortCount)
    {
        this.unexpectedShortCount = unexpectedShortCount;
    }
    public int getBagCount()
    {
        return bagCount;
    }
    public void setBagCount(int bagCount)
    {
        this.bagCount = bagCount;
    }

    /**
     * Declared after its accessors, which Java permits; it is still filled by the constructor's
     * bagCount argument.
     */
    private int bagCount;   // bag件数
    private FlightCommentMsgPartModel flightComment; // 航班备注数据
    public FlightCommentMsgPartModel getFlightComment()
    {
        return flightComment;
    }
    /**
     * Replaces the nested comment model reference; passing null clears it.
     */
    public void setFlightComment(FlightCommentMsgPartModel flightComment)
    {
        this.flightComment = flightComment;
    }
}
