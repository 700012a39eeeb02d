/*
 * Request body for claiming an oversize bag. It carries the bag's code, flight date, loc, weight,
 * staff, comment and a list of picture strings, all sent by Gson under their field names.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

import java.util.List;

public class ClaimOverSizeBagRequestModel {



	/**
	 * bagCode : 123
	 * flightDate : string
	 * loc : string
	 * weight : 12
	 * pic : []
	 * staff : string
	 * comment : string
	 */

	private String bagCode;
	private String flightDate;
	private String loc;
	/**
	 * Weight is a String, so it goes into the JSON as quoted text exactly as given; for example
	 * "12" is sent as "12", not 12. No range or number check is made here.
	 */
	private String weight;
	private List<String> pic;
	private String staff;
	private String comment;

	/**
	 * The pic list is stored by reference, not copied, and a null list is kept as null. Every
	 * other argument is a String, so their order is not checked by the compiler.
	 */
	public ClaimOverSizeBagRequestModel(String bagCode, String flightDate, String loc, String weight, List<String> pic, String staff, String comment) {
		this.bagCode = bagCode;
		this.flightDate = flightDate;
		this.loc = loc;
		this.weight = weight;
		this.pic = pic;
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

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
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

	public List<String> getPic() {
		return pic;
	}

	public void setPic(List<String> pic) {
		this.pic = pic;
	}

}
