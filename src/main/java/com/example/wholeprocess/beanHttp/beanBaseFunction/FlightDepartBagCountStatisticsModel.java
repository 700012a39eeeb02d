/*
 * Collects one flight's departure baggage statistics as a mutable record filled through setters.
 * It holds flight identity and timing strings, a destination list, step-by-step event time lists,
 * two single return-bag time strings, many integer counts, one double weight, a flight comment and
 * a list of reconfirmation detail models. With no explicit constructor, Java supplies a
 * no-argument one. A fresh instance therefore starts with every int at 0, the weight at 0.0, and
 * every String, List and model at null until the matching setter runs. Getters return stored
 * references directly and no method derives one value from another, so callers must compute totals
 * and keep counts consistent before setting them.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import java.util.List;

public class FlightDepartBagCountStatisticsModel
{

    /**
     * Starts at 0 on a new instance; nothing in this class decrements it or ties it to bagCount.
     */
    private int deleteBagCount;
    public int getDeleteBagCount()
    {
        return deleteBagCount;
    }
    public void setDeleteBagCount(int deleteBagCount)
    {
        this.deleteBagCount = deleteBagCount;
    }

    /**
     * An independent int that stays 0 until set and has no link to the other counts.
     */
    private int bagMarkCount;
    public int getBagMarkCount()
    {
        return bagMarkCount;
    }
    public void setBagMarkCount(int bagMarkCount)
    {
        this.bagMarkCount = bagMarkCount;
    }

    /**
     * This field and reconfirmWrongCount carry the same description but are separate fields with
     * separate accessors. Setting one leaves the other unchanged, so callers that treat them as
     * one figure must set both.
     */
    private int notReconfirmCount;  // 转不符实际行李数
    public int getNotReconfirmCount()
    {
        return notReconfirmCount;
    }
    public void setNotReconfirmCount(int notReconfirmCount)
    {
        this.notReconfirmCount = notReconfirmCount;
    }

    /**
     * The class stores only the total the caller passes and keeps no earlier value. Any removal of
     * a previous figure must happen before setReconfirmCountWithAll is called.
     */
    private int reconfirmCountWithAll;  // 再确认行李count，去掉上次，加上本次
    public int getReconfirmCountWithAll()
    {
        return reconfirmCountWithAll;
    }
    public void setReconfirmCountWithAll(int reconfirmCountWithAll)
    {
        this.reconfirmCountWithAll = reconfirmCountWithAll;
    }

    private String flight; // 航班号
    private String chuteOrCarousel; // 落格口/转盘
    private String flightDate; // 航班日期
    private String flightPlanTime; // 航班计划起飞时间
    private String flightRealTime; // 航班实际起飞时间
    /**
     * Kept alongside destList and updated independently. Nothing keeps this single dest equal to
     * any element of the list.
     */
    private String dest;    // 航班目的站
    private List<String> destList;
    public List<String> getDestList()
    {
        return destList;
    }
    /**
     * Stores the list reference as given, so later changes the caller makes to that list are
     * visible through getDestList.
     */
    public void setDestList(List<String> destList)
    {
        this.destList = destList;
    }
    /**
     * Unlike the String[] stand in FlightModel, this is a single String. A caller starting from
     * several stands must join them first, for example with FlightModel.getStandString.
     */
    private String stand;    // 登机口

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
    public String getDest()
    {
        return dest;
    }
    public void setDest(String dest)
    {
        this.dest = dest;
    }
    public String getStand()
    {
        return stand;
    }
    public void setStand(String stand)
    {
        this.stand = stand;
    }

    /**
     * Each step's times are a list of strings, so a step may carry several timestamps or none. The
     * lists are independent of one another and may differ in length.
     */
    private List<String> checkInTime;   // 办票结束时间
    private List<String> sortTime; // 落格时间
    private List<String> outChuteTime;  // 出格/提起时间
    private List<String> reconfirmTime; // 再确认完成时间
    private List<String> transitTime;   // 行李过桥时间
    private List<String> aircraftLoadTime;  // 装机完成时间
    /**
     * These two are single Strings rather than lists, so only one value each can be held. A second
     * call to the setter replaces the first value.
     */
    private String returnBagRequireTime; // 行李拉回始发(客人至行李提领区)
    private String returnBagFinishTime; // 行李拉回始发(行李至行李提领区)

    public List<String> getCheckInTime()
    {
        return checkInTime;
    }
    public void setCheckInTime(List<String> checkInTime)
    {
        this.checkInTime = checkInTime;
    }
    public List<String> getSortTime()
    {
        return sortTime;
    }
    public void setSortTime(List<String> sortTime)
    {
        this.sortTime = sortTime;
    }
    public List<String> getOutChuteTime()
    {
        return outChuteTime;
    }
    public void setOutChuteTime(List<String> outChuteTime)
    {
        this.outChuteTime = outChuteTime;
    }
    public List<String> getReconfirmTime()
    {
        return reconfirmTime;
    }
    public void setReconfirmTime(List<String> reconfirmTime)
    {
        this.reconfirmTime = reconfirmTime;
    }
    public List<String> getTransitTime()
    {
        return transitTime;
    }
    public void setTransitTime(List<String> transitTime)
    {
        this.transitTime = transitTime;
    }
    public List<String> getAircraftLoadTime()
    {
        return aircraftLoadTime;
    }
    public void setAircraftLoadTime(List<String> aircraftLoadTime)
    {
        this.aircraftLoadTime = aircraftLoadTime;
    }
    public String getReturnBagRequireTime()
    {
        return returnBagRequireTime;
    }
    public void setReturnBagRequireTime(String returnBagRequireTime)
    {
        this.returnBagRequireTime = returnBagRequireTime;
    }
    public String getReturnBagFinishTime()
    {
        return returnBagFinishTime;
    }
    public void setReturnBagFinishTime(String returnBagFinishTime)
    {
        this.returnBagFinishTime = returnBagFinishTime;
    }

    /**
     * Every count below is an int that defaults to 0 and is never cross-checked. For example,
     * aircraftLoadCount may exceed checkInCount if a caller sets it that way.
     */
    private int manifestCount;  // 总人数
    private int bagCount;   // 总箱数
    /**
     * This is the only floating-point field. Summing many weights into it can show binary
     * rounding, as in 0.1 + 0.2 giving 0.30000000000000004.
     */
    private double allBagWeight;    // 所有行李重量（kg）
    private int bagCountWithForce;    // 强制出格注册行李数量
    private int transferCount;  //转机件数
    private int checkInCount;   // 办票件数
    private int securityCheckCount; // 安检件数
    private int sortCompleteCount;  // 落格件数
    private int reconfirmCount; // 再确认件数
    private int aircraftLoadCount;  // 装机件数
    private int reconfirmWrongCount;    // 转不符实际行李数
    private int aircraftLoadBagWrongCount;  // 行李装错件数
    private int aircraftLoadTaskWrongCount;  // 行李装入错误项件数
    private int aircraftLoadBagWrongWithoutTaskCount;  // 行李装入未安排项件数
    private int wrongChuteCount; // 落错格口
    private int vipCount;   // 贵宾行李
    private int importantPassengerCount;    // 重要旅客行李
    private int beltScanCount;  // 扫描行李件数
    /**
     * Checked and loaded counts, like the pick-up and oversize pairs below, are stored separately.
     * The gap between them, for example 5 checked and 3 loaded leaving 2, must be computed by the
     * reader.
     */
    private int urgentCount;  // 急件数（已核对）
    private int urgentLoadAircraftCount;  // 急件数（已装机）
    private int expressCount;   // 快件数（已核对）
    private int pickUpCount;    // 自取件数（已核对）
    private int pickUpFinishCount;  // 自取件数（已提取）
    private int overSizeCount;  // 超大件数（已核对）
    private int overSizeCounterBagCount;  // 超大件数（已提取）
    private int delayCount;  // 滞留件数
    private int extraCount; // 加班行李数量
    private int extraLoadAircraftCount; // 加班行李已装机数量


    public int getManifestCount()
    {
        return manifestCount;
    }
    public void setManifestCount(int manifestCount)
    {
        this.manifestCount = manifestCount;
    }
    public int getBagCount()
    {
        return bagCount;
    }
    public void setBagCount(int bagCount)
    {
        this.bagCount = bagCount;
    }
    public double getAllBagWeight()
    {
        return allBagWeight;
    }
    /**
     * Accepts any double, including negative values or NaN; no unit conversion or rounding is
     * applied.
     */
    public void setAllBagWeight(double allBagWeight)
    {
        this.allBagWeight = allBagWeight;
    }
    public int getBagCountWithForce()
    {
        return bagCountWithForce;
    }
    public void setBagCountWithForce(int bagCountWithForce)
    {
        this.bagCountWithForce = bagCountWithForce;
    }
    public int getTransferCount()
    {
        return transferCount;
    }
    public void setTransferCount(int transferCount)
    {
        this.transferCount = transferCount;
    }
    public int getCheckInCount()
    {
        return checkInCount;
    }
    public void setCheckInCount(int checkInCount)
    {
        this.checkInCount = checkInCount;
    }
    public int getSecurityCheckCount()
    {
        return securityCheckCount;
    }
    public void setSecurityCheckCount(int securityCheckCount)
    {
        this.securityCheckCount = securityCheckCount;
    }
    public int getSortCompleteCount()
    {
        return sortCompleteCount;
    }
    public void setSortCompleteCount(int sortCompleteCount)
    {
        this.sortCompleteCount = sortCompleteCount;
    }
    public int getReconfirmCount()
    {
        return reconfirmCount;
    }
    public void setReconfirmCount(int reconfirmCount)
    {
        this.reconfirmCount = reconfirmCount;
    }
    public int getAircraftLoadCount()
    {
        return aircraftLoadCount;
    }
    public void setAircraftLoadCount(int aircraftLoadCount)
    {
        this.aircraftLoadCount = aircraftLoadCount;
    }
    public int getReconfirmWrongCount()
    {
        return reconfirmWrongCount;
    }
    public void setReconfirmWrongCount(int reconfirmWrongCount)
    {
        this.reconfirmWrongCount = reconfirmWrongCount;
    }
    public int getAircraftLoadBagWrongCount()
    {
        return aircraftLoadBagWrongCount;
    }
    public void setAircraftLoadBagWrongCount(int aircraftLoadBagWrongCount)
    {
        this.aircraftLoadBagWrongCount = aircraftLoadBagWrongCount;
    }
    public int getAircraftLoadTaskWrongCount()
    {
        return aircraftLoadTaskWrongCount;
    }
    public void setAircraftLoadTaskWrongCount(int aircraftLoadTaskWrongCount)
    {
        this.aircraftLoadTaskWrongCount = aircraftLoadTaskWrongCount;
    }
    public int getAircraftLoadBagWrongWithoutTaskCount()
    {
        return aircraftLoadBagWrongWithoutTaskCount;
    }
    public void setAircraftLoadBagWrongWithoutTaskCount(int aircraftLoadBagWrongWithoutTaskCount)
    {
        this.aircraftLoadBagWrongWithoutTaskCount = aircraftLoadBagWrongWithoutTaskCount;
    }
    public int getWrongChuteCount()
    {
        return wrongChuteCount;
    }
    public void setWrongChuteCount(int wrongChuteCount)
    {
        this.wrongChuteCount = wrongChuteCount;
    }
    public int getVipCount()
    {
        return vipCount;
    }
    public void setVipCount(int vipCount)
    {
        this.vipCount = vipCount;
    }
    public int getImportantPassengerCount()
    {
        return importantPassengerCount;
    }
    public void setImportantPassengerCount(int importantPassengerCount)
    {
        this.importantPassengerCount = importantPassengerCount;
    }
    public int getBeltScanCount()
    {
        return beltScanCount;
    }
    public void setBeltScanCount(int beltScanCount)
    {
        this.beltScanCount = beltScanCount;
    }
    public int getUrgentCount()
    {
        return urgentCount;
    }
    public void setUrgentCount(int urgentCount)
    {
        this.urgentCount = urgentCount;
    }
    public int getUrgentLoadAircraftCount()
    {
        return urgentLoadAircraftCount;
    }
    public void setUrgentLoadAircraftCount(int urgentLoadAircraftCount)
    {
        this.urgentLoadAircraftCount = urgentLoadAircraftCount;
    }
    public int getExpressCount()
    {
        return expressCount;
    }
    public void setExpressCount(int expressCount)
    {
        this.expressCount = expressCount;
    }
    public int getPickUpCount()
    {
        return pickUpCount;
    }
    public void setPickUpCount(int pickUpCount)
    {
        this.pickUpCount = pickUpCount;
    }
    public int getPickUpFinishCount()
    {
        return pickUpFinishCount;
    }
    public void setPickUpFinishCount(int pickUpFinishCount)
    {
        this.pickUpFinishCount = pickUpFinishCount;
    }
    public int getOverSizeCount()
    {
        return overSizeCount;
    }
    public void setOverSizeCount(int overSizeCount)
    {
        this.overSizeCount = overSizeCount;
    }
    public int getOverSizeCounterBagCount()
    {
        return overSizeCounterBagCount;
    }
    public void setOverSizeCounterBagCount(int overSizeCounterBagCount)
    {
        this.overSizeCounterBagCount = overSizeCounterBagCount;
    }
    public int getDelayCount()
    {
        return delayCount;
    }
    public void setDelayCount(int delayCount)
    {
        this.delayCount = delayCount;
    }
    public int getExtraCount()
    {
        return extraCount;
    }
    public void setExtraCount(int extraCount)
    {
        this.extraCount = extraCount;
    }
    public int getExtraLoadAircraftCount()
    {
        return extraLoadAircraftCount;
    }
    public void setExtraLoadAircraftCount(int extraLoadAircraftCount)
    {
        this.extraLoadAircraftCount = extraLoadAircraftCount;
    }

    private FlightCommentMsgPartModel flightComment; // 航班备注数据
    public FlightCommentMsgPartModel getFlightComment()
    {
        return flightComment;
    }
    /**
     * Replaces the flight comment reference; null is accepted and then returned by the getter.
     */
    public void setFlightComment(FlightCommentMsgPartModel flightComment)
    {
        this.flightComment = flightComment;
    }

    /**
     * Null on a new instance rather than an empty list, so code that iterates it must check for
     * null first or it will throw a NullPointerException.
     */
    private List<ReconfirmDataPartDetailModel> reconfirmDetail;
    public List<ReconfirmDataPartDetailModel> getReconfirmDetail()
    {
        return reconfirmDetail;
    }
    /**
     * Stores the caller's list reference without copying, so later edits to that list change this
     * model's detail data.
     */
    public void setReconfirmDetail(List<ReconfirmDataPartDetailModel> reconfirmDetail)
    {
        this.reconfirmDetail = reconfirmDetail;
    }
}
