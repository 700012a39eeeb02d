/*
 * Read-only destination with a count. The count is a primitive int, so it reads 0, not null, when
 * never assigned.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

/**
 * 到港联运行李按目的地统计
 */
public class ArrivalInterliningTransferMsgModel {
    private String dest;
    private int count;

    public String getDest() {
        return dest;
    }

    public int getCount() {
        return count;
    }
}
