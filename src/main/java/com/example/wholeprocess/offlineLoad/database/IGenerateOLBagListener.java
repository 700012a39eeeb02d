/*
 * Callbacks returning scan result codes, unload counts, a duplicate-scan flag and a BagPage
 * summary, plus the inherited Flightdata list callback.
 */
package com.example.wholeprocess.offlineLoad.database;

import com.example.wholeprocess.offlineLoad.model.BagPage;

public interface IGenerateOLBagListener extends IGenerateFdGetterListener {
    void gReconfirm(long result);

    void gReconfirmWithForce(long result);

    void gUnLoadBagFromReconfirm(int result);

    void gCheckHaveReconfirmed(Boolean result);

    void gGetFltBoardData(BagPage result);
}
