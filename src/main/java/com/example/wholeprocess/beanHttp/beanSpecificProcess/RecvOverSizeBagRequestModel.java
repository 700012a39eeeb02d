/*
 * Request body for receiving an oversize bag. It names the bag by code and flight date, along with
 * staff and loc strings.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

public class RecvOverSizeBagRequestModel {



	/**
	 * bagCode : 1212
	 * flightDate : string
	 * staff : string
	 * loc : string
	 */

	private String bagCode;
	private String flightDate;
	private String staff;
	private String loc;

	/**
	 * The order is bagCode, flightDate, staff, loc, with staff before loc. All four are Strings,
	 * so a swap compiles and sends values under the wrong keys.
	 */
	public RecvOverSizeBagRequestModel(String bagCode, String flightDate, String staff, String loc) {
		this.bagCode = bagCode;
		this.flightDate = flightDate;
		this.staff = staff;
		this.loc = loc;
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
}
