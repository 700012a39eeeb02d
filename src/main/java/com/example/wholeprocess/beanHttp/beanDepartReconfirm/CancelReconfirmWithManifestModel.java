/*
 * Wraps a single manifest code with a getter and setter; unlike CancelReconfirmRequestModel it
 * carries no bag, flight or date.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

public class CancelReconfirmWithManifestModel {
    private String manifestCode;

    public CancelReconfirmWithManifestModel(String manifestCode) {
        this.manifestCode = manifestCode;
    }

    public String getManifestCode() {
        return manifestCode;
    }

    public void setManifestCode(String manifestCode) {
        this.manifestCode = manifestCode;
    }
}
