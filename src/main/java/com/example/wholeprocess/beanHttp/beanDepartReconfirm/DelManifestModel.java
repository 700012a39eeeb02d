/*
 * Wraps one manifest code in a mutable object; it has the same shape as
 * CancelReconfirmWithManifestModel but is a separate type, so neither can be passed where the
 * other is expected.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

public class DelManifestModel {
    private String manifestCode;

    public DelManifestModel(String manifestCode) {
        this.manifestCode = manifestCode;
    }

    public String getManifestCode() {
        return manifestCode;
    }

    public void setManifestCode(String manifestCode) {
        this.manifestCode = manifestCode;
    }
}
