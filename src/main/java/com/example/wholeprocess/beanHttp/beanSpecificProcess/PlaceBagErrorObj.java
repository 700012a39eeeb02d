/*
 * Pairs a chute value with a bag type string. The constructor sets both, and the setters can
 * change them later.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

public class PlaceBagErrorObj {



	/**
	 * chute : A123
	 * bagType : 急运
	 */

	private String chute;
	private String bagType;

	public PlaceBagErrorObj(String chute, String bagType) {
		this.chute = chute;
		this.bagType = bagType;
	}

	public String getChute() {
		return chute;
	}

	public void setChute(String chute) {
		this.chute = chute;
	}

	public String getBagType() {
		return bagType;
	}

	public void setBagType(String bagType) {
		this.bagType = bagType;
	}

}
