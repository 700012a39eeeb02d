/*
 * Read-only comment with a single picId string, unlike FlightCommentMsgPartModel, which keeps
 * picId as a list.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

/**
 * 航班备注记录（api/CommonFlight/GetFlightCommentMsg）
 */
public class FlightCommentMsgDbModel {
    private String comment;
    private String picId;

    public String getComment() {
        return comment;
    }

    public String getPicId() {
        return picId;
    }
}
