/*
 * Callbacks returning the flight overview list, an inserted Flight, and deleted-row totals from
 * clearing all data or removing one flight.
 */
package com.example.wholeprocess.offlineLoad.database;

import com.example.wholeprocess.offlineLoad.model.EntireList;
import com.example.wholeprocess.offlineLoad.model.Flight;

import java.util.List;

public interface IGenerateOLMainListener {
    void gGetEntireList(List<EntireList> data);

    void gInsertFlight(Flight data);

    void gClearAllData(int data);
    void gDeleteFlightAndRelatedData(int data);
}
