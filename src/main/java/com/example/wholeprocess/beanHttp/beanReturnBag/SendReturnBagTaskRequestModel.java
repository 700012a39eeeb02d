/*
 * Write-only request that names a flight by number and date, plus the staff member, all fixed in
 * the constructor.
 */
package com.example.wholeprocess.beanHttp.beanReturnBag;

public class SendReturnBagTaskRequestModel {
    private String flight;
    private String flightDate;
    private String staff;

    public SendReturnBagTaskRequestModel(String flight, String flightDate, String staff) {
        this.flight = flight;
        this.flightDate = flightDate;
        this.staff = staff;
    }
}
