/*
 * Read-only comment with picId as a list of strings. getPicId hands out the stored list itself.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import java.util.List;

/**
 * 航班统计中的航班备注
 */
public class FlightCommentMsgPartModel {
    private String comment;
    private List<String> picId;

    public String getComment() {
        return comment;
    }

    public List<String> getPicId() {
        return picId;
    }
}
