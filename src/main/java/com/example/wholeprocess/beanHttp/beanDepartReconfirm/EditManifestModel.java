/*
 * Mutable set of manifest properties keyed by manifestCode: the constructor fills all seven String
 * fields, plain accessors read or replace them, and toString renders every field as text.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

public class EditManifestModel {
    private String manifestCode;
    private String board;
    private String loadArea;
    private String chute;
    private String storeLoc;
    private String destType;
    private String akeCode;//ake

    /**
     * No argument is checked, so a null or blank manifestCode is stored as it is and only surfaces
     * when a caller reads it.
     */
    public EditManifestModel(String manifestCode, String board, String loadArea, String chute, String storeLoc, String destType, String akeCode) {
        this.manifestCode = manifestCode;
        this.board = board;
        this.loadArea = loadArea;
        this.chute = chute;
        this.storeLoc = storeLoc;
        this.destType = destType;
        this.akeCode = akeCode;
    }

    /**
     * Wraps each field in single quotes in declaration order; a null field prints as 'null', which
     * looks the same as the text "null". For example, manifestCode "M1", board null and loadArea
     * "" give EditManifestModel{manifestCode='M1', board='null', loadArea='', ...}.
     */
    @Override
    public String toString() {
        return "EditManifestModel{" +
                "manifestCode='" + manifestCode + '\'' +
                ", board='" + board + '\'' +
                ", loadArea='" + loadArea + '\'' +
                ", chute='" + chute + '\'' +
                ", storeLoc='" + storeLoc + '\'' +
                ", destType='" + destType + '\'' +
                ", akeCode='" + akeCode + '\'' +
                '}';
    }

    public String getAkeCode() {
        return akeCode;
    }

    public void setAkeCode(String akeCode) {
        this.akeCode = akeCode;
    }

    public String getManifestCode() {
        return manifestCode;
    }

    public void setManifestCode(String manifestCode) {
        this.manifestCode = manifestCode;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getLoadArea() {
        return loadArea;
    }

    public void setLoadArea(String loadArea) {
        this.loadArea = loadArea;
    }

    public String getChute() {
        return chute;
    }

    public void setChute(String chute) {
        this.chute = chute;
    }

    public String getStoreLoc() {
        return storeLoc;
    }

    public void setStoreLoc(String storeLoc) {
        this.storeLoc = storeLoc;
    }

    public String getDestType() {
        return destType;
    }

    public void setDestType(String destType) {
        this.destType = destType;
    }
}
