/*
 * Smallest manifest-creation value: flight, fsdtd and a count, set by the constructor and exposed
 * through plain getters and setters.
 */
package com.example.wholeprocess.beanHttp.beanDepartReconfirm;

//执行添加电子运输路单接口时传递的数据格式
public class AddManifestModel {
    private String flight;
    private String fsdtd;
    /**
     * Nullable Integer; nothing here enforces a positive value, so zero or negative counts pass
     * through unchanged.
     */
    private Integer count;

    public AddManifestModel(String flight, String fsdtd, Integer count) {
        this.flight = flight;
        this.fsdtd = fsdtd;
        this.count = count;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
