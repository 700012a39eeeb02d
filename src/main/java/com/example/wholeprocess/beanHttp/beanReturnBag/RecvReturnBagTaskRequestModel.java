/*
 * Request body made of a task id, a loc and a staff value, each sent by Gson under its field name.
 */
package com.example.wholeprocess.beanHttp.beanReturnBag;

public class RecvReturnBagTaskRequestModel {

	/**
	 * taskId : string
	 * loc : string
	 * staff : string
	 */

	private String taskId;
	private String loc;
	private String staff;

	/**
	 * The order is taskId, loc, staff. All three are Strings, so a swap compiles, and none is
	 * checked.
	 */
	public RecvReturnBagTaskRequestModel(String taskId, String loc, String staff) {
		this.taskId = taskId;
		this.loc = loc;
		this.staff = staff;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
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
}
