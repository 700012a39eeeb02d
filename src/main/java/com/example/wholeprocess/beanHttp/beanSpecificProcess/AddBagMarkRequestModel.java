/*
 * Request body for adding marks to a bag, made of a bag code, flight date, flight, staff, loc,
 * comment and a list of type strings. Gson takes keys from the field names, so the flight goes out
 * under "flight". toString gives a readable dump for logs.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

import java.util.List;

public class AddBagMarkRequestModel {



	/**
	 * bagCode : 123
	 * flightDate : string
	 * flt : string
	 * type : ["通票（VIP行李牌）","其他（单页、31kg）"]
	 * staff : string
	 * loc : string
	 * comment : string
	 */
	private String bagCode;
	private String flightDate;
	private String flight;
	private String staff;
	private List<String> type;
	private String loc;
	private String comment;

	/**
	 * Keeps the caller's list object itself rather than a copy, so later changes to that list show
	 * up in this request.
	 */
	public AddBagMarkRequestModel(String bagCode, String flightDate, String flight, String staff, List<String> type, String loc, String comment) {
		this.bagCode = bagCode;
		this.flightDate = flightDate;
		this.flight = flight;
		this.staff = staff;
		this.type = type;
		this.loc = loc;
		this.comment = comment;
	}

	@Override
	public String toString() {
		// The list is printed through type.toString(), so type must be non-null here. A null list
		// throws NullPointerException, while null strings simply print as 'null'.
		return "AddBagMarkRequestModel{" +
				"bagCode='" + bagCode + '\'' +
				", flightDate='" + flightDate + '\'' +
				", flight='" + flight + '\'' +
				", staff='" + staff + '\'' +
				", type=" + type.toString() +
				", loc='" + loc + '\'' +
				", comment='" + comment + '\'' +
				'}';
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

	public String getFlight() {
		return flight;
	}

	public void setFlight(String flight) {
		this.flight = flight;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<String> getType() {
		return type;
	}

	public void setType(List<String> type) {
		this.type = type;
	}

}
