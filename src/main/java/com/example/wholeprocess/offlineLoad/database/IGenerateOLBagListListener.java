/*
 * Callback pair returning a list of scanned-bag details and the result count of deleting one scan.
 */
package com.example.wholeprocess.offlineLoad.database;

import com.example.wholeprocess.offlineLoad.model.ReconfirmDetail;

import java.util.List;

public interface IGenerateOLBagListListener {
    void gGetKindOfBagcodeDetail(List<ReconfirmDetail> data);
    void gDeleteReconfirmId(int result);
}
