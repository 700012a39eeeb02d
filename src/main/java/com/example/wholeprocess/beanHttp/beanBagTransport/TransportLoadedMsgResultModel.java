/*
 * Pairs one vehicle string with a list of TransportMsgResultModel entries, set through the
 * constructor or the setters.
 */
package com.example.wholeprocess.beanHttp.beanBagTransport;

import java.util.List;

public class TransportLoadedMsgResultModel {
    private String vehicle;
    private List<TransportMsgResultModel> transportData;

    public TransportLoadedMsgResultModel(String vehicle, List<TransportMsgResultModel> transportData) {
        this.vehicle = vehicle;
        // The list is stored by reference without a copy, so the caller's later changes are
        // visible through getTransportData.
        this.transportData = transportData;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public List<TransportMsgResultModel> getTransportData() {
        return transportData;
    }

    public void setTransportData(List<TransportMsgResultModel> transportData) {
        this.transportData = transportData;
    }
}
