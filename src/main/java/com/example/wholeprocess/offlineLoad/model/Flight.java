/*
 * Defines the Flight table and a plain holder for one of its rows. CREATE_TABLE is assembled from
 * the constants, so renaming a column constant or changing FLIGHT_LENGTH changes the generated SQL
 * too.
 */
package com.example.wholeprocess.offlineLoad.model;

public class Flight {
    public static final int FLIGHT_LENGTH=20;
    public static final String TABLE_NAME="Flight";
    public static final String COLUMN_ID="id";
    public static final String COLUMN_FLIGHT="flight";
    public static final String COLUMN_FSDTD="fsdtd";
    /**
     * Expands to CREATE TABLE IF NOT EXISTS Flight(id INTEGER PRIMARY KEY AUTOINCREMENT,flight
     * VARCHAR(20),fsdtd DATETIME); the IF NOT EXISTS clause lets it run again without failing once
     * the table exists.
     */
    public static final String CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("
            +COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_FLIGHT+" VARCHAR("+FLIGHT_LENGTH+"),"
            +COLUMN_FSDTD+" DATETIME);";
    /**
     * With no constructor taking it, id stays 0 until set; the AUTOINCREMENT column supplies real
     * values on insert.
     */
    private int id;
    private String flight;
    private String fsdtd;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    @Override
    public String toString() {
        return "Flight{" +
                "id=" + id +
                ", flight='" + flight + '\'' +
                ", fsdtd='" + fsdtd + '\'' +
                '}';
    }
}
