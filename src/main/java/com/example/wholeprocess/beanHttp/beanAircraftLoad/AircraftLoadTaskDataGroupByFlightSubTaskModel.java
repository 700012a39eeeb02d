/*
 * Read-only view of a sub-task's source type, hand-over type and status. No constructor or setter
 * assigns them, so a new instance returns null from every getter.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

/**
 * 按航班分组的装机任务中的单个子任务
 */
public class AircraftLoadTaskDataGroupByFlightSubTaskModel {
    private String sourceType;
    private String handOverType;
    private String status;

    public String getSourceType() {
        return sourceType;
    }

    public String getHandOverType() {
        return handOverType;
    }

    public String getStatus() {
        return status;
    }
}
