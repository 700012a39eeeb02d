/*
 * Pairs two FlightModel references, an arrival flight and a departure flight. Both are set by the
 * constructor and stored as given, without copying, and each can be replaced through its setter.
 */
package com.example.wholeprocess.beanHttp.beanAircraftUnload;

import com.example.wholeprocess.beanHttp.beanBaseFunction.FlightModel;

public class TransferFlightModel {

    /**
     * arrivalFlight : FlightModel
     * departFlight : FlightModel
     */

    private FlightModel arrivalFlight;
    private FlightModel departFlight;

    /**
     * Arrival comes first, then depart. Both parameters share a type, so a call that swaps them
     * still compiles.
     */
    public TransferFlightModel(FlightModel arrivalFlight, FlightModel departFlight) {
        this.arrivalFlight = arrivalFlight;
        this.departFlight = departFlight;
    }

    public FlightModel getArrivalFlight() {
        return arrivalFlight;
    }

    public void setArrivalFlight(FlightModel arrivalFlight) {
        this.arrivalFlight = arrivalFlight;
    }

    public FlightModel getDepartFlight() {
        return departFlight;
    }

    public void setDepartFlight(FlightModel departFlight) {
        this.departFlight = departFlight;
    }

}
