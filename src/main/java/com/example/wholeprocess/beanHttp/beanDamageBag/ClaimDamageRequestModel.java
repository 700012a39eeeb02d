/*
 * Write-only request describing one damaged bag: bag code, flight and date, type, loc, pictures,
 * comment and staff. The eight constructor arguments are positional and mostly adjacent Strings,
 * so swapping two of them still compiles. The pic list is stored by reference.
 */
package com.example.wholeprocess.beanHttp.beanDamageBag;

import java.util.List;

/**
 * 登记/修改伤损行李
 */
public class ClaimDamageRequestModel {
    private String bagCode;
    private String flight;
    private String flightDate;
    private String type;
    private String loc;
    private List<String> pic;
    private String comment;
    private String staff;

    public ClaimDamageRequestModel(String bagCode, String flight, String flightDate, String type, String loc, List<String> pic, String comment, String staff) {
        this.bagCode = bagCode;
        this.flight = flight;
        this.flightDate = flightDate;
        this.type = type;
        this.loc = loc;
        this.pic = pic;
        this.comment = comment;
        this.staff = staff;
    }
}
