/*
 * Response model for a bag's marks: bag code, flight date, flt, flid and a list of mark parts. It
 * has no constructor of its own, so it is filled by Gson or by the setters. Any key missing from
 * the JSON leaves its field null, so callers should check markDetail before iterating it.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

import java.util.List;

public class BagMarkViewModel {

	/**
	 * bagCode : string
	 * flightDate : 2019-07-23T00:35:04.125Z
	 * flt : string
	 * flid : string
	 * markDetail : []
	 */

	private String bagCode;
	private String flightDate;
	private String flt;
	private String flid;
	private List<BagMarkPartViewModel> markDetail;

	public List<BagMarkPartViewModel> getMarkDetail() {
		return markDetail;
	}

	public void setMarkDetail(List<BagMarkPartViewModel> markDetail) {
		this.markDetail = markDetail;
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

	public String getFlid() {
		return flid;
	}

	public void setFlid(String flid) {
		this.flid = flid;
	}

}
