/*
 * Callback that hands a list of Flightdata rows from a lookup to its listener.
 */
package com.example.wholeprocess.offlineLoad.database;

import com.example.wholeprocess.localData.model.Flightdata;

import java.util.List;

public interface IGenerateFdGetterListener {
    void getKindOfFlightdata(List<Flightdata> flightinfodata);
}
