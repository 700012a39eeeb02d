/*
 * Pairs a bag code with its scan-time string; equality depends on the bag code alone.
 */
package com.example.wholeprocess.beanHttp.beanAircraftLoad;

import java.util.Objects;

public class BagScanModel {

    public BagScanModel(String bagCode, String scanTime) {
        this.bagCode = bagCode;
        this.scanTime = scanTime;
    }

    /**
     * bagCode : 箱号
     */

    private String bagCode;
    private String scanTime;

    public String getBagCode() {
        return bagCode;
    }

    public void setBagCode(String bagCode) {
        this.bagCode = bagCode;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    /**
     * Compares only bagCode through Objects.equals, so two scans of the same code at different
     * times are equal, and two null codes are equal. List contains and remove therefore match by
     * code: for example, ("B1","08:00") equals ("B1","09:30").
     */
    @Override
    public boolean equals(Object o) {
        BagScanModel bagScanModel = (BagScanModel) o;
        return Objects.equals(bagCode, bagScanModel.bagCode);
    }

    @Override
    public String toString() {
        return "BagScanModel{" +
                "bagCode='" + bagCode + '\'' +
                ", scanTime='" + scanTime + '\'' +
                '}';
    }
}
