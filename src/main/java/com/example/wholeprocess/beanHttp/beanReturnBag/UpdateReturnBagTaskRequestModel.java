/*
 * Request body that ties a bag code to a task id and a staff value. Gson writes all three as
 * strings under their field names.
 */
package com.example.wholeprocess.beanHttp.beanReturnBag;

public class UpdateReturnBagTaskRequestModel {

	/**
	 * taskId : 11111
	 * bagCode : abcd1234
	 * staff : 
	 */

	private String taskId;
	private String bagCode;
	private String staff;

	/**
	 * The order is taskId, bagCode, staff. Values are stored as given, so null or empty strings
	 * pass through.
	 */
	public UpdateReturnBagTaskRequestModel(String taskId, String bagCode, String staff) {
		this.taskId = taskId;
		this.bagCode = bagCode;
		this.staff = staff;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getBagCode() {
		return bagCode;
	}

	public void setBagCode(String bagCode) {
		this.bagCode = bagCode;
	}

	public String getStaff() {
		return staff;
	}

	public void setStaff(String staff) {
		this.staff = staff;
	}
}
