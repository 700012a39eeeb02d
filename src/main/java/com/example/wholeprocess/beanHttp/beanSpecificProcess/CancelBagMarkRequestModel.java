/*
 * Write-only request listing mark types for one bag and date. Only the type list can be replaced
 * after construction, through setType, which stores the new list reference.
 */
package com.example.wholeprocess.beanHttp.beanSpecificProcess;

import java.util.List;

public class CancelBagMarkRequestModel {
    private String bagCode;
    private String flightDate;
    private List<String> type;
    private String staff;

    public CancelBagMarkRequestModel(String bagCode, String flightDate, List<String> type, String staff) {
        this.bagCode = bagCode;
        this.flightDate = flightDate;
        this.type = type;
        this.staff = staff;
    }

    public void setType(List<String> type) {
        this.type = type;
    }
}
