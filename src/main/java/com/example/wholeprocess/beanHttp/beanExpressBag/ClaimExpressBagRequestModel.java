/*
 * Pairs the old and new identity of a bag for a claim request: old and new bag code, old and new
 * flight date, old and new flight, plus a free-text comment. The constructor takes the values in
 * old/new pairs and sets all seven fields. After that, the getters and setters read or replace one
 * field each with no checks.
 */
package com.example.wholeprocess.beanHttp.beanExpressBag;

public class ClaimExpressBagRequestModel {

    private String oldBagCode;
    private String newBagCode;
    private String oldFlightDate;
    private String newFlightDate;
    private String oldFlight;
    private String newFlight;
    private String comment;

    /**
     * The parameters alternate old then new within each pair. Swapping two neighbouring String
     * arguments still compiles but records the old value as the new one. For example, passing
     * ("B1", "B2", ...) sets oldBagCode to B1 and newBagCode to B2, and reversing them silently
     * inverts the claim.
     */
    public ClaimExpressBagRequestModel(String oldBagCodeP, String newBagCodeP, String oldFlightDateP
            , String newFlightDateP, String oldFlightP, String newFlightP, String commentP) {
        oldBagCode = oldBagCodeP;
        newBagCode = newBagCodeP;
        oldFlightDate = oldFlightDateP;
        newFlightDate = newFlightDateP;
        oldFlight = oldFlightP;
        newFlight = newFlightP;
        comment = commentP;
    }

    public String getOldBagCode() {
        return oldBagCode;
    }

    public void setOldBagCode(String oldBagCode) {
        this.oldBagCode = oldBagCode;
    }

    public String getNewBagCode() {
        return newBagCode;
    }

    public void setNewBagCode(String newBagCode) {
        this.newBagCode = newBagCode;
    }

    public String getOldFlightDate() {
        return oldFlightDate;
    }

    public void setOldFlightDate(String oldFlightDate) {
        this.oldFlightDate = oldFlightDate;
    }

    public String getNewFlightDate() {
        return newFlightDate;
    }

    public void setNewFlightDate(String newFlightDate) {
        this.newFlightDate = newFlightDate;
    }

    public String getOldFlight() {
        return oldFlight;
    }

    public void setOldFlight(String oldFlight) {
        this.oldFlight = oldFlight;
    }

    public String getNewFlight() {
        return newFlight;
    }

    public void setNewFlight(String newFlight) {
        this.newFlight = newFlight;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
