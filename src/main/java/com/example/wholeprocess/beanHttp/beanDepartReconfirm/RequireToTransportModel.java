/*
 * Carries the data for a transport request: a code, flight, flight date, chute, destination and
 * staff string, plus a source category taken from the nested SourceType enum. The constructor sets
 * all seven fields in one call. Each getter and setter then reads or replaces one field without
 * validation, so any argument, null included, is stored as given.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

public class RequireToTransportModel {


    /**
     * code : string
     * flight : string
     * flightDate : string
     * chute : string
     * dest : string
     * sourceType : 舱单
     * staff : string
     */

    private String code;
    private String flight;
    private String flightDate;
    private String chute;
    private String dest;
    /**
     * Typed as the nested enum, so this field can hold only one of its three constants or null,
     * unlike the free-form strings around it.
     */
    private SourceType sourceType;
    private String staff;

    public RequireToTransportModel(String codeP, String flightP, String flightDateP
            , String chuteP, String destP, SourceType sourceTypeP, String staffP) {
        code = codeP;
        flight = flightP;
        flightDate = flightDateP;
        chute = chuteP;
        dest = destP;
        sourceType = sourceTypeP;
        staff = staffP;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getChute() {
        return chute;
    }

    public void setChute(String chute) {
        this.chute = chute;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    /**
     * The constants are named in Chinese characters, so name() and toString() return those
     * characters. ordinal() follows declaration order (舱单 is 0 and 其他 is 2), so reordering the
     * constants changes every ordinal.
     */
    public enum SourceType{
        舱单,
        加急,
        其他
    }
}
