/*
 * Defines the Reconfirm table and a holder for one of its rows: flight_board_id, bagcode, time t,
 * staff and an upload flag. CREATE_TABLE is built from the constants, so column names, length
 * limits and the SQL stay in step when a constant changes. The class has only the implicit
 * no-argument constructor, so rows are filled through setters.
 */
package com.example.wholeprocess.offlineLoad.model;

public class Reconfirm {
    public static final int BAGCODE_LENGTH=255;
    public static final int STAFF_LENGTH=255;
    public static final String TABLE_NAME="Reconfirm";
    public static final String COLUMN_ID="id";
    public static final String COLUMN_FLIGHT_BOARD_ID="flight_board_id";
    public static final String COLUMN_BAGCODE="bagcode";
    public static final String COLUMN_T="t";
    public static final String COLUMN_STAFF="staff";
    public static final String COLUMN_UPLOAD="upload";
    /**
     * Expands to CREATE TABLE IF NOT EXISTS Reconfirm(id INTEGER PRIMARY KEY
     * AUTOINCREMENT,flight_board_id INTEGER,bagcode VARCHAR(255),t DATETIME,staff
     * VARCHAR(255),upload BOOLEAN,FOREIGN KEY (flight_board_id) REFERENCES FlightBoard (id)); the
     * foreign key points at a table named FlightBoard that this class does not create.
     */
    public static final String CREATE_TABLE="CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("
            +COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
            +COLUMN_FLIGHT_BOARD_ID+" INTEGER,"
            +COLUMN_BAGCODE+" VARCHAR("+BAGCODE_LENGTH+"),"
            +COLUMN_T+" DATETIME,"
            +COLUMN_STAFF+" VARCHAR("+STAFF_LENGTH+"),"
            +COLUMN_UPLOAD+" BOOLEAN,"
            +"FOREIGN KEY ("+COLUMN_FLIGHT_BOARD_ID+") REFERENCES FlightBoard (id))";

    /**
     * Stays 0 until set; the AUTOINCREMENT column assigns the value on insert.
     */
    private int id;
    private int flight_board_id;
    private String bagcode;
    private String t;
    private String staff;
    /**
     * A primitive boolean, so an unset row reads false rather than null, unlike the Boolean that
     * ReconfirmDetail uses for the same column.
     */
    private boolean upload;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFlight_board_id() {
        return flight_board_id;
    }

    public void setFlight_board_id(int flight_board_id) {
        this.flight_board_id = flight_board_id;
    }

    public String getBagcode() {
        return bagcode;
    }

    public void setBagcode(String bagcode) {
        this.bagcode = bagcode;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    @Override
    public String toString() {
        return "Reconfirm{" +
                "id=" + id +
                ", flight_board_id=" + flight_board_id +
                ", bagcode='" + bagcode + '\'' +
                ", t='" + t + '\'' +
                ", staff='" + staff + '\'' +
                ", upload=" + upload +
                '}';
    }
}
