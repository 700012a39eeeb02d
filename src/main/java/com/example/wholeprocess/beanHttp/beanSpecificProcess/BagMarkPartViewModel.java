/*
 * Read-only single type string, null until assigned.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

/**
 * 行李标记明细
 */
public class BagMarkPartViewModel {
    private String type;

    public String getType() {
        return type;
    }
}
