/*
 * Read-only split of outcomes into two string lists, one for successes and one for failures.
 * Either list may be null.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

import java.util.List;

/**
 * 多个舱单要求发车的结果
 */
public class RequireToTransportResult {
    private List<String> successList;
    private List<String> failedList;

    public List<String> getSuccessList() {
        return successList;
    }

    public List<String> getFailedList() {
        return failedList;
    }
}
