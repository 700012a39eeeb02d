/*
 * Holds the view of one oversize bag: code, flight date, flt, fsdtd, send, receive and place
 * times, place, picture id, two chute values and a force flag. Each time value stays a plain
 * string as received. There is only the full constructor and no default one, so Gson builds
 * instances without calling it. Absent keys then leave strings null and isForce false.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

public class OverSizeBagViewModel {

	/**
	 * bagCode : string
	 * flightDate : 2019-08-02T12:43:58.788Z
	 * flt : string
	 * fsdtd : 2019-08-02T12:43:58.788Z
	 * sendTime : 2019-08-02T12:43:58.788Z
	 * recvTime : 2019-08-02T12:43:58.788Z
	 * placeTime : 2019-08-02T12:43:58.788Z
	 * place : string
	 * picId : string
	 * flightChute : string
	 * placeChute : string
	 * isForce : true
	 */

	private String bagCode;
	private String flightDate;
	private String flt;
	private String fsdtd;
	private String sendTime;
	private String recvTime;
	private String placeTime;
	/**
	 * Named place, so the JSON key here is "place" and not "loc" as in the joined passenger model.
	 */
	private String place;
	private String picId;
	private String flightChute;
	private String placeChute;
	/**
	 * The JSON key is "isForce", taken from the field name. isIsForce and setIsForce are its only
	 * accessors.
	 */
	private boolean isForce;

	/**
	 * Twelve positional arguments. All but the last are Strings, so the compiler does not check
	 * their order, and isForce must come last.
	 */
	public OverSizeBagViewModel(String bagCode, String flightDate, String flt, String fsdtd, String sendTime, String recvTime, String placeTime, String place, String picId, String flightChute, String placeChute, boolean isForce) {
		this.bagCode = bagCode;
		this.flightDate = flightDate;
		this.flt = flt;
		this.fsdtd = fsdtd;
		this.sendTime = sendTime;
		this.recvTime = recvTime;
		this.placeTime = placeTime;
		this.place = place;
		this.picId = picId;
		this.flightChute = flightChute;
		this.placeChute = placeChute;
		this.isForce = isForce;
	}

	public String getBagCode() {
		return bagCode;
	}

	public void setBagCode(String bagCode) {
		this.bagCode = bagCode;
	}

	public String getFlightDate() {
		return flightDate;
	}

	public void setFlightDate(String flightDate) {
		this.flightDate = flightDate;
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

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(String recvTime) {
		this.recvTime = recvTime;
	}

	public String getPlaceTime() {
		return placeTime;
	}

	public void setPlaceTime(String placeTime) {
		this.placeTime = placeTime;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getFlightChute() {
		return flightChute;
	}

	public void setFlightChute(String flightChute) {
		this.flightChute = flightChute;
	}

	public String getPlaceChute() {
		return placeChute;
	}

	public void setPlaceChute(String placeChute) {
		this.placeChute = placeChute;
	}

	/**
	 * Returns false for an instance read from JSON that lacks the isForce key, because a boolean
	 * field defaults to false.
	 */
	public boolean isIsForce() {
		return isForce;
	}

	public void setIsForce(boolean isForce) {
		this.isForce = isForce;
	}
}
