/*
 * Carries four strings (task id, vehicle, staff and board) as one unit. The constructor sets all
 * of them and each setter can replace one, with no checks, so null or empty values pass through
 * unchanged.
 */
package com.example.wholeprocess.beanHttp.beanArrivalBagTransport;

public class BagTransportLoadToTrailerModel {
    private String taskId;
    private String vehicle;
    private String staff;
    private String board;

    /**
     * The argument order is taskId, vehicle, staff, board. All four are Strings, so swapping two
     * of them still compiles.
     */
    public BagTransportLoadToTrailerModel(String taskId, String vehicle, String staff, String board) {
        this.taskId = taskId;
        this.vehicle = vehicle;
        this.staff = staff;
        this.board = board;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }
}
