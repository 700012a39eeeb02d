/*
 * Reconfirm result holding a result string, a remark, and a nested ResultObj with lastStatus,
 * nowStatus, rightPlace, rightFlight, lastBoard, lastManifest, bagDest and nowChute. The outer
 * fields have getters and setters, while the nested object's fields are public and read or written
 * directly.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

import java.util.List;

public class ReconfirmResponseModel {
    private String result;
    private String remark;  // 失败时的提示消息
    private ResultObj resultObj; // 重新确认的result obj

    public ReconfirmResponseModel(String result, String remark, ResultObj resultObj) {
        this.result = result;
        this.remark = remark;
        this.resultObj = resultObj;
    }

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
     * A non-static inner class, so constructing one needs an enclosing ReconfirmResponseModel
     * instance, as in response.new ResultObj(...); its fields are public and mutable, with no
     * accessors.
     */
    public  class  ResultObj{
        public String lastStatus;
        public String nowStatus;
        /**
         * The only list field, kept as the reference passed to the constructor rather than a copy.
         */
        public List<String> rightPlace;
        public String rightFlight;
        public String lastBoard;
        public String lastManifest;
        public String bagDest;
        public String nowChute;

        public ResultObj(String lastStatus, String nowStatus, List<String> rightPlace, String rightFlight, String lastBoard, String lastManifest, String bagDest, String nowChute) {
            this.lastStatus = lastStatus;
            this.nowStatus = nowStatus;
            this.rightPlace = rightPlace;
            this.rightFlight = rightFlight;
            this.lastBoard = lastBoard;
            this.lastManifest = lastManifest;
            this.bagDest = bagDest;
            this.nowChute = nowChute;
        }
    }
}
