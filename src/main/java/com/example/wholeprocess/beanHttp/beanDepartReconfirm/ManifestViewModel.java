/*
 * Full view of one manifest: flight identifiers, the manifest's placement and routing fields,
 * audit fields, counts, weight and two lists of bag codes. The constructor takes every field in
 * declaration order, and each field has a plain getter and setter with no validation. No value is
 * derived, so reconfirmedCount and forceCount are not computed from the sizes of reconfirmedList
 * and forceList and can disagree with them.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

import java.util.List;

public class ManifestViewModel {
    /**
     * Boxed Integer, so an object without an id can carry null rather than zero.
     */
    private Integer id;
    //航班号
    private String flt;
    //STD日期
    private String fsdtd;
    //航班日期
    private String flightDate;
    //航段
    private String flid;
    //机位
    private String stand;
    //电子运输路单代码cfno
    private String cfno;
    /**
     * Stored separately from cfno; nothing in this class ties the two values together.
     */
    private String manifestCode;
    //AKE device 编号
    private String ake;
    private String board;
    //航班集装装板上装板的序号
    private String boardNo;
    private String loadArea;
    private String chute;
    //电子路单目的地
    private String dest;
    /**
     * storeLoc and destType are free text; no set of allowed values is enforced here.
     */
    private String storeLoc;
    private String destType;
    /**
     * The audit fields, updateTime included, are plain Strings that nothing here fills in
     * automatically, so whoever builds the object must supply them.
     */
    private String createUser;
    private String editUser;
    private String updateTime;
    //货邮交接单下的总的行李数目
    private Integer reconfirmedCount;
    //强制装机数目
    private Integer forceCount;
    //运输路单中的货物类型描述
    private String cftp;
    //运单重量
    private double weight;
    //已重新确认的行李代码
    private List<String> reconfirmedList;
    /**
     * Both lists are kept as the references passed in, not copied, so changes made through
     * getForceList or getReconfirmedList, or by the original caller, all act on the same list;
     * null is accepted.
     */
    private List<String> forceList;


    /**
     * weight is the only primitive parameter, so passing null there does not compile, while every
     * other argument may be null.
     */
    public ManifestViewModel(Integer id, String flt, String fsdtd, String flightDate, String flid, String stand, String cfno, String manifestCode, String ake, String board, String boardNo, String loadArea, String chute, String dest, String storeLoc, String destType, String createUser, String editUser, String updateTime, Integer reconfirmedCount, Integer forceCount, String cftp, double weight, List<String> reconfirmedList, List<String> forceList) {
        this.id = id;
        this.flt = flt;
        this.fsdtd = fsdtd;
        this.flightDate = flightDate;
        this.flid = flid;
        this.stand = stand;
        this.cfno = cfno;
        this.manifestCode = manifestCode;
        this.ake = ake;
        this.board = board;
        this.boardNo = boardNo;
        this.loadArea = loadArea;
        this.chute = chute;
        this.dest = dest;
        this.storeLoc = storeLoc;
        this.destType = destType;
        this.createUser = createUser;
        this.editUser = editUser;
        this.updateTime = updateTime;
        this.reconfirmedCount = reconfirmedCount;
        this.forceCount = forceCount;
        this.cftp = cftp;
        this.weight = weight;
        this.reconfirmedList = reconfirmedList;
        this.forceList = forceList;
    }

    public String getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(String boardNo) {
        this.boardNo = boardNo;
    }

    public List<String> getReconfirmedList() {
        return reconfirmedList;
    }

    public void setReconfirmedList(List<String> reconfirmedList) {
        this.reconfirmedList = reconfirmedList;
    }

    public List<String> getForceList() {
        return forceList;
    }

    public void setForceList(List<String> forceList) {
        this.forceList = forceList;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public String getCfno() {
        return cfno;
    }

    public void setCfno(String cfno) {
        this.cfno = cfno;
    }

    public Integer getForceCount() {
        return forceCount;
    }

    public void setForceCount(Integer forceCount) {
        this.forceCount = forceCount;
    }

    public String getCftp() {
        return cftp;
    }

    public void setCftp(String cftp) {
        this.cftp = cftp;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFlt() {
        return flt;
    }

    public void setFlt(String flt) {
        this.flt = flt;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getFlid() {
        return flid;
    }

    public void setFlid(String flid) {
        this.flid = flid;
    }

    public String getStand() {
        return stand;
    }

    public void setStand(String stand) {
        this.stand = stand;
    }

    public String getManifestCode() {
        return manifestCode;
    }

    public void setManifestCode(String manifestCode) {
        this.manifestCode = manifestCode;
    }

    public String getAke() {
        return ake;
    }

    public void setAke(String ake) {
        this.ake = ake;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getLoadArea() {
        return loadArea;
    }

    public void setLoadArea(String loadArea) {
        this.loadArea = loadArea;
    }

    public String getChute() {
        return chute;
    }

    public void setChute(String chute) {
        this.chute = chute;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getStoreLoc() {
        return storeLoc;
    }

    public void setStoreLoc(String storeLoc) {
        this.storeLoc = storeLoc;
    }

    public String getDestType() {
        return destType;
    }

    public void setDestType(String destType) {
        this.destType = destType;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getEditUser() {
        return editUser;
    }

    public void setEditUser(String editUser) {
        this.editUser = editUser;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getReconfirmedCount() {
        return reconfirmedCount;
    }

    public void setReconfirmedCount(Integer reconfirmedCount) {
        this.reconfirmedCount = reconfirmedCount;
    }
}
