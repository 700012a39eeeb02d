/*
 * Request body for claiming an extra bag: code, flight date, flight, loc, staff and a free-text
 * comment. All are strings that Gson writes as given.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

public class ClaimExtraBagRequestModel {



	/**
	 * bagCode : 123
	 * flightDate : string
	 * flt : string
	 * loc : string
	 * staff : string
	 * comment : string
	 */

	private String bagCode;
	private String flightDate;
	/**
	 * Sent under the key "flight" because no annotation renames it.
	 */
	private String flight;
	private String loc;
	private String staff;
	private String comment;

	/**
	 * Six Strings in the order bagCode, flightDate, flight, loc, staff, comment. Swapping any two
	 * still compiles, so callers must keep this order.
	 */
	public ClaimExtraBagRequestModel(String bagCode, String flightDate, String flight, String loc, String staff, String comment) {
		this.bagCode = bagCode;
		this.flightDate = flightDate;
		this.flight = flight;
		this.loc = loc;
		this.staff = staff;
		this.comment = comment;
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

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
