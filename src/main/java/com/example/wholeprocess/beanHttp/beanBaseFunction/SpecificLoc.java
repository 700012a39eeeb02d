/*
 * Read-only single loc string, null until assigned from outside.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

/**
 * 特殊行李位置（api/CommonMsg/GetSpecificLoc）
 */
public class SpecificLoc {
    private String loc;

    public String getLoc() {
        return loc;
    }
}
