/*
 * Request body for placing an oversize bag at a chute, made of bag code, flight date, a force flag
 * and staff. toString lists all five values for logging.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

public class PlaceOverSizeBagRequestModel {

	/**
	 * bagCode : 1234
	 * flightDate : 2019-07-26T03:30:22.105Z
	 * isForce : true
	 * chute : 1234
	 * staff : 1234
	 */

	private String bagCode;
	private String flightDate;
	/**
	 * A primitive, so it is never null. It is written as JSON true or false under the key
	 * "isForce".
	 */
	private boolean isForce;
	private String chute;
	private String staff;

	/**
	 * isForce is third, between flightDate and chute. The four Strings around it can be swapped
	 * without a compile error.
	 */
	public PlaceOverSizeBagRequestModel(String bagCode, String flightDate, boolean isForce, String chute, String staff) {
		this.bagCode = bagCode;
		this.flightDate = flightDate;
		this.isForce = isForce;
		this.chute = chute;
		this.staff = staff;
	}

	@Override
	public String toString() {
		// Strings are wrapped in single quotes and the flag is not, for example isForce=true. Null
		// strings print as 'null'.
		return "PlaceOverSizeBagRequestModel{" +
				"bagCode='" + bagCode + '\'' +
				", flightDate='" + flightDate + '\'' +
				", isForce=" + isForce +
				", chute='" + chute + '\'' +
				", staff='" + staff + '\'' +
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

	public boolean isIsForce() {
		return isForce;
	}

	public void setIsForce(boolean isForce) {
		this.isForce = isForce;
	}

	public String getChute() {
		return chute;
	}

	public void setChute(String chute) {
		this.chute = chute;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}
}
