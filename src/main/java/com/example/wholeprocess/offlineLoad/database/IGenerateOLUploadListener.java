/*
 * Callbacks returning scan details for upload and the number of rows marked uploaded.
 */
package com.example.wholeprocess.offlineLoad.database;

import com.example.wholeprocess.offlineLoad.model.ReconfirmDetail;

import java.util.List;

public interface IGenerateOLUploadListener {
    void gGetReconfirmDetail(List<ReconfirmDetail> data);

    void gUploaded(int result);
}
