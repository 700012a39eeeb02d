/*
 * Wraps a list of ReconfirmOfflineDataModel entries in one object, stored by reference, with a
 * getter, a setter and a toString over the list.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

import java.util.List;

public class ReconfirmOfflineRequestModel {
    //离线重新确认提交的总体Model
    private List<ReconfirmOfflineDataModel> offlineReconfirmData;

    public ReconfirmOfflineRequestModel(List<ReconfirmOfflineDataModel> offlineReconfirmData) {
        this.offlineReconfirmData = offlineReconfirmData;
    }

    public List<ReconfirmOfflineDataModel> getOfflineReconfirmData() {
        return offlineReconfirmData;
    }

    public void setOfflineReconfirmData(List<ReconfirmOfflineDataModel> offlineReconfirmData) {
        this.offlineReconfirmData = offlineReconfirmData;
    }

    /**
     * Calls toString on the list directly, so the list must be non-null when this runs; with a
     * standard list type, each entry prints through ReconfirmOfflineDataModel.toString inside
     * square brackets.
     */
    @Override
    public String toString() {
        return "ReconfirmOfflineRequestModel{" +
                "offlineReconfirmData=" + offlineReconfirmData.toString() +
                '}';
    }
}
