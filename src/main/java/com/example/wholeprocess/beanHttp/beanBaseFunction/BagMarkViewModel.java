/*
 * Read-only mark record holding t, loc and a list of mark types. getMarkType returns the stored
 * list itself, so changes made through it alter this object.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import java.util.List;

/**
 * 行李详情中的标记信息
 */
public class BagMarkViewModel {
    private String t;
    private String loc;
    private List<String> markType;

    public String getT() {
        return t;
    }

    public String getLoc() {
        return loc;
    }

    public List<String> getMarkType() {
        return markType;
    }
}
