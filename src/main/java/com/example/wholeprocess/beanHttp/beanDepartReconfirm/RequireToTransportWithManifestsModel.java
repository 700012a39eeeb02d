/*
 * Write-only request carrying a list of manifest codes and the staff member. The list reference is
 * kept as passed.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

import java.util.List;

/**
 * 多个舱单一起要求发车
 */
public class RequireToTransportWithManifestsModel {
    private List<String> manifestCodes;
    private String staff;

    public RequireToTransportWithManifestsModel(List<String> manifestCodes, String staff) {
        this.manifestCodes = manifestCodes;
        this.staff = staff;
    }
}
