/*
 * Read-only single-string result, null when the object was never filled.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

/**
 * 舱单要求发车结果，resultObj 为运输任务 ID
 */
public class ManifestControllerResult {
    private String resultObj;

    public String getResultObj() {
        return resultObj;
    }
}
