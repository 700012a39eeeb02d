/*
 * Bundles one bag's code and flight date with three nested models for flight, node and other
 * details, so they travel as a single object. The constructor and setters store the given objects
 * by reference, so changes made to a nested model elsewhere show through this holder. None of the
 * parts is checked for null.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

public class BagNodeDetailMsgModel {

    private String bagCode;
    private String flightDate;
    private FlightMsgModel flightMsg;
    private NodeMsgModel nodeMsg;
    private OtherMsgModel otherMsg;

    /**
     * All five values are passed positionally, and there is no empty constructor, so the object
     * cannot be created first and filled later.
     */
    public BagNodeDetailMsgModel(String bagCode, String flightDate, FlightMsgModel flightMsg, NodeMsgModel nodeMsg, OtherMsgModel otherMsg) {
        this.bagCode = bagCode;
        this.flightDate = flightDate;
        this.flightMsg = flightMsg;
        this.nodeMsg = nodeMsg;
        this.otherMsg = otherMsg;
    }

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public FlightMsgModel getFlightMsg() {
        return flightMsg;
    }

    public void setFlightMsg(FlightMsgModel flightMsg) {
        this.flightMsg = flightMsg;
    }

    public NodeMsgModel getNodeMsg() {
        return nodeMsg;
    }

    public void setNodeMsg(NodeMsgModel nodeMsg) {
        this.nodeMsg = nodeMsg;
    }

    public OtherMsgModel getOtherMsg() {
        return otherMsg;
    }

    public void setOtherMsg(OtherMsgModel otherMsg) {
        this.otherMsg = otherMsg;
    }

}
