/*
 * Carries one flight's basic data between layers. It holds identifiers, dates and times as
 * strings; stand, chute and load-sheet numbers as arrays; plus destination data and the sort
 * terminal. All 17 values are set by the single constructor and can be replaced later through
 * setters. Only getStandString adds behaviour, turning the stand array into one string through
 * StringHelper. Arrays and the destination list are stored and returned by reference, so callers
 * share them with the model.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import com.example.wholeprocess.util.StringHelper;

import java.util.List;

public class FlightModel
{
    /**
     * No no-argument constructor exists, so every instance needs all 17 arguments. Thirteen of
     * them are Strings in neighbouring positions, so swapping two compiles silently and stores
     * values in the wrong fields.
     */
    public FlightModel(String flight, String flightDate, String flightPlanTime, String flightRealTime, String fcesTime, String fceeTime, String flid, String[] stand, String flio, String dest, String arrivalFrom, String[] chute, String[] blls, String cftp, String cfno, List<String> destList, String sortTerminal)
    {
        this.flight = flight;   // 航班号数据
        this.flightDate = flightDate;  // 航班日期
        this.flightPlanTime = flightPlanTime;   // 航班计划起飞时间
        this.flightRealTime = flightRealTime;   // 航班实际起飞时间
        this.fcesTime = fcesTime;   // 预计起飞时间
        this.fceeTime = fceeTime;   // 预计到达时间
        this.flid = flid;   // 航班唯一标识
        // The array reference itself is kept. Later writes into the caller's array change this
        // model's stand values and the result of getStandString.
        this.stand = stand; // 登机口
        this.flio = flio;   // 进出港
        this.dest = dest;   // 目的站
        this.arrivalFrom = arrivalFrom; // 到港航班始发站
        this.chute = chute; // 保留字段。出港：落格口编号；进港：转盘号
        this.blls = blls;   // 载单号列表
        this.cftp = cftp;   // 转港航班不符码行李
        this.cfno = cfno;   // 经停标识
        this.destList = destList;   // 目的站列表
        this.sortTerminal = sortTerminal;   // 分拣中心
    }

    private String flight;   // 航班号数据
    public String getFlight()
    {
        return flight;
    }
    public void setFlight(String flight)
    {
        this.flight = flight;
    }

    private String flightDate;  // 航班日期
    public String getFlightDate()
    {
        return flightDate;
    }
    public void setFlightDate(String flightDate)
    {
        this.flightDate = flightDate;
    }

    private String flightPlanTime;   // 航班计划起飞时间
    public String getFlightPlanTime()
    {
        return flightPlanTime;
    }
    public void setFlightPlanTime(String flightPlanTime)
    {
        this.flightPlanTime = flightPlanTime;
    }

    private String flightRealTime;   // 航班实际起飞时间
    public String getFlightRealTime()
    {
        return flightRealTime;
    }
    public void setFlightRealTime(String flightRealTime)
    {
        this.flightRealTime = flightRealTime;
    }

    private String fcesTime;   // 预计起飞时间
    public String getFcesTime()
    {
        return fcesTime;
    }
    public void setFcesTime(String fcesTime)
    {
        this.fcesTime = fcesTime;
    }

    private String fceeTime;   // 预计到达时间
    public String getFceeTime()
    {
        return fceeTime;
    }
    public void setFceeTime(String fceeTime)
    {
        this.fceeTime = fceeTime;
    }

    private String flid;   // 航班唯一标识
    public String getFlid()
    {
        return flid;
    }
    public void setFlid(String flid)
    {
        this.flid = flid;
    }

    private String[] stand; // 登机口
    public String[] getStand()
    {
        return stand;
    }
    /**
     * Nothing is cached from the old array, so getStandString reflects the new array on its next
     * call.
     */
    public void setStand(String[] stand)
    {
        this.stand = stand;
    }
    // 机位（多个时以逗号连接，没有时为空）
    public String getStandString()
    {
        // A null array short-circuits to an empty string without calling the helper. A non-null
        // array, even one of length zero, is passed to StringHelper.getStringArrByComma and its
        // result is returned unchanged.
        return stand == null ? "" : StringHelper.getStringArrByComma(stand);
    }

    private String flio;   // 进出港
    public String getFlio()
    {
        return flio;
    }
    public void setFlio(String flio)
    {
        this.flio = flio;
    }

    private String dest;   // 目的站
    public String getDest()
    {
        return dest;
    }
    public void setDest(String dest)
    {
        this.dest = dest;
    }

    private String arrivalFrom; // 到港航班始发站
    public String getArrivalFrom()
    {
        return arrivalFrom;
    }
    public void setArrivalFrom(String arrivalFrom)
    {
        this.arrivalFrom = arrivalFrom;
    }

    private String[] chute; // 保留字段。出港：落格口编号；进港：转盘号
    public String[] getChute()
    {
        return chute;
    }
    /**
     * Replaces the array reference; as with stand and blls, null is accepted and returned by the
     * getter.
     */
    public void setChute(String[] chute)
    {
        this.chute = chute;
    }

    private String[] blls;   // 载单号列表
    public String[] getBlls()
    {
        return blls;
    }
    public void setBlls(String[] blls)
    {
        this.blls = blls;
    }

    private String cftp;   // 转港航班不符码行李
    public String getCftp()
    {
        return cftp;
    }
    public void setCftp(String cftp)
    {
        this.cftp = cftp;
    }

    private String cfno;   // 经停标识
    public String getCfno()
    {
        return cfno;
    }
    public void setCfno(String cfno)
    {
        this.cfno = cfno;
    }

    private List<String> destList;    // 目的站列表
    public List<String> getDestList()
    {
        return destList;
    }
    /**
     * Stored by reference and independent of dest, so the two may disagree if only one is updated.
     */
    public void setDestList(List<String> destList)
    {
        this.destList = destList;
    }

    private String sortTerminal;   // 分拣中心
    public String getSortTerminal()
    {
        return sortTerminal;
    }
    public void setSortTerminal(String sortTerminal)
    {
        this.sortTerminal = sortTerminal;
    }
}
