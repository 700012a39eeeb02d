/*
 * Write-only request for one bag, with date, loc, pictures, staff, comment and counter. The
 * constructor puts staff before comment, the opposite of ClaimDamageRequestModel, and takes no
 * flight, so callers must follow this exact order of seven arguments.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

import java.util.List;

public class ClaimImportantPassengerRequestModel {
    private String bagCode;
    private String flightDate;
    private String loc;
    private List<String> pic;
    private String staff;
    private String comment;
    private String counter;

    public ClaimImportantPassengerRequestModel(String bagCode, String flightDate, String loc, List<String> pic, String staff, String comment, String counter) {
        this.bagCode = bagCode;
        this.flightDate = flightDate;
        this.loc = loc;
        this.pic = pic;
        this.staff = staff;
        this.comment = comment;
        this.counter = counter;
    }
}
