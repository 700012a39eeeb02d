/*
 * Read-only id and status pair. Nothing here assigns them, so a new instance returns null for
 * both.
 */
package com.example.wholeprocess.beanHttp.beanBagTransport;

/**
 * 运输任务及其状态
 */
public class TaskStatusModel {
    private String id;
    private String status;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
