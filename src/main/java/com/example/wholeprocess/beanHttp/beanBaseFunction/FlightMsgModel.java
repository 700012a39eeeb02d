/*
 * Wraps a single FlightModel as a message's flight data. The constructor and setter store the
 * given reference, null included.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

public class FlightMsgModel
{
    public FlightMsgModel(FlightModel flightData)
    {
        this.flightData = flightData;
    }

    private FlightModel flightData;   // 航班数据
    public FlightModel getFlightData()
    {
        return flightData;
    }
    public void setFlightData(FlightModel flightData)
    {
        this.flightData = flightData;
    }
}
