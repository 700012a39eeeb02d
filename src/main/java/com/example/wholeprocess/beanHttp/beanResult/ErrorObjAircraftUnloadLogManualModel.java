/*
 * Holds one record keyed by an int id and a bag code, with flight, flid, type, class, terminal and
 * rsTime values kept as plain strings. Gson maps it to and from JSON by field name, so renaming a
 * field changes its wire key. No value is parsed or checked, so time values stay in whatever text
 * form the JSON carries.
 */
package com.example.wholeprocess.beanHttp.beanResult;

import com.google.gson.annotations.SerializedName;

public class ErrorObjAircraftUnloadLogManualModel {

	/**
	 * id : 1
	 * bagCode : abcd
	 * flight : string
	 * flid : string
	 * flightDate :
	 * "2019-07-26T07:30:45.021Z"
	 * type : string
	 * class : string
	 * terminal : string
	 * rsTime :
	 * "2019-07-26T07:30:45.021Z"
	 */

	private int id;
	private String bagCode;
	private String flight;
	private String flid;
	private String flightDate;
	private String type;
	/**
	 * Java reserves the word class, so the field is named classX and this annotation keeps the
	 * JSON key as "class" for both reading and writing.
	 */
	@SerializedName("class")
	private String classX;
	private String terminal;
	private String rsTime;

	/**
	 * All nine arguments are positional and stored exactly as given, nulls included; eight are
	 * Strings, so swapping two of them still compiles.
	 */
	public ErrorObjAircraftUnloadLogManualModel(int id, String bagCode, String flight, String flid, String flightDate, String type, String classX, String terminal, String rsTime) {
		this.id = id;
		this.bagCode = bagCode;
		this.flight = flight;
		this.flid = flid;
		this.flightDate = flightDate;
		this.type = type;
		this.classX = classX;
		this.terminal = terminal;
		this.rsTime = rsTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBagCode() {
		return bagCode;
	}

	public void setBagCode(String bagCode) {
		this.bagCode = bagCode;
	}

	public String getFlight() {
		return flight;
	}

	public void setFlight(String flight) {
		this.flight = flight;
	}

	public String getFlid() {
		return flid;
	}

	public void setFlid(String flid) {
		this.flid = flid;
	}

	public String getFlightDate() {
		return flightDate;
	}

	public void setFlightDate(String flightDate) {
		this.flightDate = flightDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassX() {
		return classX;
	}

	public void setClassX(String classX) {
		this.classX = classX;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getRsTime() {
		return rsTime;
	}

	public void setRsTime(String rsTime) {
		this.rsTime = rsTime;
	}
}
