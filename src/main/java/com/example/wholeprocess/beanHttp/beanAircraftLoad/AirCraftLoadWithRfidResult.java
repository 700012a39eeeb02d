/*
 * Reply wrapper holding a result string, a remark string and a nested ResultObj that splits bags
 * into two lists. The getters and setters only store and return references.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

import java.util.List;

public class AirCraftLoadWithRfidResult {
    /**
     * resultObj : {"rightBagList":[],"wrongBagList":[]}
     */

    private String result;
    private String remark;
    /**
     * Stays null until setResultObj is called; nothing here creates a default instance.
     */
    private ResultObj resultObj;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ResultObj getResultObj() {
        return resultObj;
    }

    public void setResultObj(ResultObj resultObj) {
        this.resultObj = resultObj;
    }

    /**
     * Holder for the two bag lists. rightBagList is typed as strings, while wrongBagList is an
     * unbounded wildcard list, so callers can read its elements only as Object.
     */
    public static class ResultObj {
        private List<String> rightBagList;
        private List<?> wrongBagList;

        public List<String> getRightBagList() {
            return rightBagList;
        }

        public void setRightBagList(List<String> rightBagList) {
            this.rightBagList = rightBagList;
        }

        public List<?> getWrongBagList() {
            return wrongBagList;
        }

        public void setWrongBagList(List<?> wrongBagList) {
            this.wrongBagList = wrongBagList;
        }
    }
}
