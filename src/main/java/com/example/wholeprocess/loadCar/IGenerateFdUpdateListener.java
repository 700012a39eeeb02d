/*
 * Callback contract: implementers receive a long id and act on it.
 */
package com.example.wholeprocess.loadCar;

public interface IGenerateFdUpdateListener {//定义接口，可以根据generateFlightData的id新增一个FD
    void gInsertFlightdata(long fdid);
}
