/*
 * Holds three strings (bagtime, bagevent and bagmes) set by the one constructor and exposed
 * through getters and setters. Nothing parses bagtime or checks any value, so each is returned
 * exactly as stored, null included.
 */
package com.example.wholeprocess.beanHttp.beanBaseFunction;

public class BagBhsMsg {

    private String bagtime;
    private String bagevent;
    private String bagmes;

    public BagBhsMsg(String bagtime, String bagevent, String bagmes) {
        this.bagtime = bagtime;
        this.bagevent = bagevent;
        this.bagmes = bagmes;
    }

    public String getBagtime() {
        return bagtime;
    }

    public void setBagtime(String bagtime) {
        this.bagtime = bagtime;
    }

    public String getBagevent() {
        return bagevent;
    }

    public void setBagevent(String bagevent) {
        this.bagevent = bagevent;
    }

    public String getBagmes() {
        return bagmes;
    }

    public void setBagmes(String bagmes) {
        this.bagmes = bagmes;
    }
}
