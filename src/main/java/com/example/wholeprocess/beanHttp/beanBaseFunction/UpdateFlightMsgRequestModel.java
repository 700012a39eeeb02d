/*
 * Write-only request that carries a comment and picture ids for a flight and date on behalf of a
 * staff member. The constructor stores the picId list reference as given, so later changes to that
 * list show up here.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

import java.util.List;

public class UpdateFlightMsgRequestModel {
    private String flight;
    private String flightDate;
    private String comment;
    private List<String> picId;
    private String staff;

    public UpdateFlightMsgRequestModel(String flight, String flightDate, String comment, List<String> picId, String staff) {
        this.flight = flight;
        this.flightDate = flightDate;
        this.comment = comment;
        this.picId = picId;
        this.staff = staff;
    }
}
