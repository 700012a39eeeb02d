/*
 * Holds a destination, flight, fsdtd, three counts, cfno, cftp and a list of TaskStatusModel
 * entries. The list can be replaced, reset to a new empty ArrayList, or appended to one item at a
 * time. Appending needs a non-null, modifiable list first, which comes from the constructor,
 * setTaskList or setTaskListEmpty.
 */
package com.example.wholeprocess.beanHttp.beanBagTransport;

import java.util.ArrayList;
import java.util.List;

public class NavigationMsgModel {
    private String dest;
    private String flight;
    private String fsdtd;
    /**
     * The three counts are boxed Integers and may be null. Unboxing a null count into an int
     * throws NullPointerException.
     */
    private Integer taskCount;
    private Integer manifestCount;
    private Integer bagCount;
    private String cfno;
    private String cftp;
    private List<TaskStatusModel> taskList;

    public NavigationMsgModel(String dest, String flight, String fsdtd, Integer taskCount, Integer manifestCount, Integer bagCount, String cfno, String cftp, List<TaskStatusModel> taskList) {
        this.dest = dest;
        this.flight = flight;
        this.fsdtd = fsdtd;
        this.taskCount = taskCount;
        this.manifestCount = manifestCount;
        this.bagCount = bagCount;
        this.cfno = cfno;
        this.cftp = cftp;
        this.taskList = taskList;
    }

    public String getCfno() {
        return cfno;
    }

    public void setCfno(String cfno) {
        this.cfno = cfno;
    }

    public String getCftp() {
        return cftp;
    }

    public void setCftp(String cftp) {
        this.cftp = cftp;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public Integer getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(Integer taskCount) {
        this.taskCount = taskCount;
    }

    public Integer getManifestCount() {
        return manifestCount;
    }

    public void setManifestCount(Integer manifestCount) {
        this.manifestCount = manifestCount;
    }

    public Integer getBagCount() {
        return bagCount;
    }

    public void setBagCount(Integer bagCount) {
        this.bagCount = bagCount;
    }

    public List<TaskStatusModel> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskStatusModel> taskList) {
        this.taskList = taskList;
    }
    /**
     * This assigns a fresh mutable ArrayList rather than clearing the old one. Any list obtained
     * earlier from getTaskList or passed to the constructor keeps its contents.
     */
    public void setTaskListEmpty(){
        taskList = new ArrayList<>();
    }

    /**
     * Appends to whichever list is currently held. If that reference is null this throws
     * NullPointerException, and if the list is unmodifiable add throws
     * UnsupportedOperationException. For example, constructing with a null list, then calling
     * setTaskListEmpty() and addTaskList(m), leaves a list of size 1.
     */
    public void addTaskList(TaskStatusModel model){
        this.taskList.add(model);
    }
}
