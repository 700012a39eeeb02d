/*
 * Request body for claiming a VIP bag. It has the same six values and the same constructor order
 * as the urgent-bag claim model.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

import java.util.List;

public class ClaimVipBagRequestModel {

	/**
	 * bagCode : 12345678
	 * flightDate : 2019-07-16T01:29:08.968Z
	 * loc : 5G
	 * staff : 6643
	 * comment : 测试了(●—●)
	 * pic : []
	 */

	private String bagCode;
	private String flightDate;
	private String loc;
	private String staff;
	private String comment;
	/**
	 * Held by reference, so edits made to the caller's list after construction change what gets
	 * sent.
	 */
	private List<String> pic;

	/**
	 * pic comes fourth among the arguments but last among the fields. staff and comment are both
	 * Strings, so swapping them compiles and sends each value under the other's key.
	 */
	public ClaimVipBagRequestModel(String bagCode, String flightDate, String loc, List<String> pic, String staff, String comment) {
		this.bagCode = bagCode;
		this.flightDate = flightDate;
		this.loc = loc;
		this.staff = staff;
		this.comment = comment;
		this.pic = pic;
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
