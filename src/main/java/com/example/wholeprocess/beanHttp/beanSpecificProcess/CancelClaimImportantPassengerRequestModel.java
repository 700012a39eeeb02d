/*
 * Request body that names a bag by its code and flight date, plus a staff value. All three are
 * strings and are sent under their field names.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

public class CancelClaimImportantPassengerRequestModel {

	/**
	 * bagCode : 12345678
	 * flightDate : 2019-07-16T01:29:08.968Z
	 * staff : 123
	 */

	private String bagCode;
	private String flightDate;
	private String staff;

	/**
	 * The order is bagCode, flightDate, staff. Since all three are Strings, a swapped argument
	 * compiles unnoticed. Values are stored unchecked.
	 */
	public CancelClaimImportantPassengerRequestModel(String bagCode, String flightDate, String staff) {
		this.bagCode = bagCode;
		this.flightDate = flightDate;
		this.staff = staff;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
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
}
