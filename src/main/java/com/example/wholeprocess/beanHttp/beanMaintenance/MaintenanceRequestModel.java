package com.example.wholeprocess.beanHttp.beanMaintenance;

public class MaintenanceRequestModel {
    private String key;

    /**
     * key is sent as given, with no check for null or empty here.
     */
    public MaintenanceRequestModel(String key) {
        this.key = key;
    }
}
