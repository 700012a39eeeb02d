/*
 * Pairs the Flightdata table schema with a plain record that DBHelper writes and reads. The
 * COLUMN_ constants are the single source of column names: CREATE_TABLE is built from them and
 * DBHelper uses the same constants as ContentValues keys and cursor lookups, so renaming one
 * changes schema and access together, though an existing store keeps its old columns until
 * DBHelper's DATABASE_VERSION rises. The object holds one row's values with getters and setters
 * and no checks. Constructors cover a full row, a row without id, a row without id or t, and only
 * the flight and fsdtd pair.
 */
package com.example.wholeprocess.localData.model;

public class Flightdata {

    public static final String TABLE_NAME = "Flightdata";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_FLIGHT = "flight";
    /**
     * The _LENGTH values only size the VARCHAR declarations; SQLite does not enforce declared
     * lengths, so longer strings are stored whole.
     */
    public static final int FLIGHT_LENGTH = 20;
    public static final String COLUMN_DESTINATION = "destination";
    public static final int DESTINATION_LENGTH = 10;
    public static final String COLUMN_DESTLIST = "destList";
    public static final int DESTLIST_LENGTH = 100;
    public static final String COLUMN_FSDTD = "fsdtd";
    public static final String COLUMN_SEAT = "seat";
    public static final int SEAT_LENGTH = 10;
    public static final String COLUMN_TOTAL = "total";
    public static final String COLUMN_DELETEBAGCOUNT = "deleteBagCount";
    public static final String COLUMN_CFTP = "cftp";
    public static final int CFTP_LENGTH = 10;
    public static final String COLUMN_CHUTE = "chute";
    public static final int CHUTE_LENGTH = 10;
    public static final String COLUMN_LOADCAR = "loadedCar";
    public static final String COLUMN_NOTLOADCAR = "notLoadCar";
    public static final String COLUMN_FLIGHTERROR = "flightError";
    public static final String COLUMN_EXTRACOUNT = "extraCount";
    public static final String COLUMN_MARKCOUNT = "markCount";
    public static final String COLUMN_IMPORTANTCOUNT = "importantCount";
    /**
     * DBHelper fills this column with the current time on every write, and its two-hour cleanup
     * measures age from it.
     */
    public static final String COLUMN_T = "t";

    /**
     * Built by concatenation, so the column order follows the constants; IF NOT EXISTS makes it
     * harmless to run against a database that already has the table.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT," +
            COLUMN_FLIGHT + " VARCHAR(" + FLIGHT_LENGTH + ")," +
            COLUMN_DESTINATION + " VARCHAR(" + DESTINATION_LENGTH + ")," +
            COLUMN_DESTLIST + " VARCHAR(" + DESTLIST_LENGTH + ")," +
            COLUMN_FSDTD + " DATETIME," +
            COLUMN_SEAT + " VARCHAR(" + SEAT_LENGTH + ")," +
            COLUMN_TOTAL + " INTEGER," +
            COLUMN_DELETEBAGCOUNT + " INTEGER," +
            COLUMN_CFTP + " VARCHAR(" + CFTP_LENGTH + ")," +
            COLUMN_CHUTE + " VARCHAR(" + CHUTE_LENGTH + ")," +
            COLUMN_LOADCAR + " INTEGER," +
            COLUMN_NOTLOADCAR + " INTEGER," +
            COLUMN_FLIGHTERROR + " INTEGER," +
            COLUMN_EXTRACOUNT + " INTEGER," +
            COLUMN_MARKCOUNT + " INTEGER," +
            COLUMN_IMPORTANTCOUNT + " INTEGER," +
            COLUMN_T + " DATETIME" +
            ");";
    /**
     * Stays 0 until set from a cursor; DBHelper never writes it, so AUTOINCREMENT assigns it on
     * insert.
     */
    private int id;
    private String flight;
    private String destination;
    private String destList;
    /**
     * With flight, the date part of this string is the key DBHelper matches on; it must be a form
     * SQLite's Date() understands, otherwise Date() yields NULL and the comparison finds nothing.
     */
    private String fsdtd;
    private String seat;
    /**
     * Count fields default to 0 when a constructor omits them, and DBHelper stores them in INTEGER
     * columns.
     */
    private int total;
    private int deleteBagCount;
    private String cftp;
    private String chute;
    private int loadedCar;
    private int notLoadCar;
    private int flightError;
    private int extraCount;
    private int markCount;
    private int importantCount;
    /**
     * Whatever this field holds is not what DBHelper saves: writes use the current time instead,
     * and only reads set it from the stored value.
     */
    private String t;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getFlight() {
        return flight;
    }

    public void setFlight(String flight) {
        this.flight = flight;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getDestList() {
        return destList;
    }

    public void setDestList(String destList) {
        this.destList = destList;
    }

    public String getFsdtd() {
        return fsdtd;
    }

    public void setFsdtd(String fsdtd) {
        this.fsdtd = fsdtd;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getDeleteBagCount() {
        return deleteBagCount;
    }

    public void setDeleteBagCount(int deleteBagCount) {
        this.deleteBagCount = deleteBagCount;
    }

    public String getCftp() {
        return cftp;
    }

    public void setCftp(String cftp) {
        this.cftp = cftp;
    }

    public String getChute() {
        return chute;
    }

    public void setChute(String chute) {
        this.chute = chute;
    }

    public int getLoadedCar() {
        return loadedCar;
    }

    public void setLoadedCar(int loadedCar) {
        this.loadedCar = loadedCar;
    }

    public int getNotLoadCar() {
        return notLoadCar;
    }

    public void setNotLoadCar(int notLoadCar) {
        this.notLoadCar = notLoadCar;
    }

    public int getFlightError() {
        return flightError;
    }

    public void setFlightError(int flightError) {
        this.flightError = flightError;
    }

    public int getExtraCount() {
        return extraCount;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }

    public int getMarkCount() {
        return markCount;
    }

    public void setMarkCount(int markCount) {
        this.markCount = markCount;
    }

    public int getImportantCount() {
        return importantCount;
    }

    public void setImportantCount(int importantCount) {
        this.importantCount = importantCount;
    }

    /**
     * Fills every field, id included, giving a complete stored row.
     */
    public Flightdata(int id, String flight, String destination, String destList, String fsdtd, String seat, int total, int deleteBagCount, String cftp, String chute, int loadedCar, int notLoadCar, int flightError, int extraCount, int markCount, int importantCount, String t) {
        this.id = id;
        this.flight = flight;
        this.destination = destination;
        this.destList = destList;
        this.fsdtd = fsdtd;
        this.seat = seat;
        this.total = total;
        this.deleteBagCount = deleteBagCount;
        this.cftp = cftp;
        this.chute = chute;
        this.loadedCar = loadedCar;
        this.notLoadCar = notLoadCar;
        this.flightError = flightError;
        this.extraCount = extraCount;
        this.markCount = markCount;
        this.importantCount = importantCount;
        this.t = t;
    }

    /**
     * Same as the full-row form without id, which stays 0 until the database assigns one.
     */
    public Flightdata(String flight, String destination, String destList, String fsdtd, String seat, int total, int deleteBagCount, String cftp, String chute, int loadedCar, int notLoadCar, int flightError, int extraCount, int markCount, int importantCount, String t) {
        this.flight = flight;
        this.destination = destination;
        this.destList = destList;
        this.fsdtd = fsdtd;
        this.seat = seat;
        this.total = total;
        this.deleteBagCount = deleteBagCount;
        this.cftp = cftp;
        this.chute = chute;
        this.loadedCar = loadedCar;
        this.notLoadCar = notLoadCar;
        this.flightError = flightError;
        this.extraCount = extraCount;
        this.markCount = markCount;
        this.importantCount = importantCount;
        this.t = t;
    }

    /**
     * Leaves id at 0 and t null; DBHelper supplies t itself when saving, so this form carries
     * every value insertFlightdata writes.
     */
    public Flightdata(String flight, String destination, String destList, String fsdtd, String seat, int total, int deleteBagCount, String cftp, String chute, int loadedCar, int notLoadCar, int flightError, int extraCount, int markCount, int importantCount) {
        this.flight = flight;
        this.destination = destination;
        this.destList = destList;
        this.fsdtd = fsdtd;
        this.seat = seat;
        this.total = total;
        this.deleteBagCount = deleteBagCount;
        this.cftp = cftp;
        this.chute = chute;
        this.loadedCar = loadedCar;
        this.notLoadCar = notLoadCar;
        this.flightError = flightError;
        this.extraCount = extraCount;
        this.markCount = markCount;
        this.importantCount = importantCount;
    }

    /**
     * Sets only the two fields getKindOfFlightdata filters on; a null for either one drops that
     * filter and widens the query to every value of that field.
     */
    public Flightdata(String flight, String fsdtd){
        this.flight = flight;
        this.fsdtd = fsdtd;
    }

    /**
     * DBHelper's cursor mapping starts from this empty object and fills it through setters.
     */
    public Flightdata() {
    }

    /**
     * String fields are wrapped in single quotes and numbers are not, so a null string prints as
     * 'null' while the int fields always print as digits.
     */
    @Override
    public String toString() {
        return "Flightdata{" +
                "id=" + id +
                ", flight='" + flight + '\'' +
                ", destination='" + destination + '\'' +
                ", destList='" + destList + '\'' +
                ", fsdtd='" + fsdtd + '\'' +
                ", seat='" + seat + '\'' +
                ", total=" + total +
                ", deleteBagCount=" + deleteBagCount +
                ", cftp='" + cftp + '\'' +
                ", chute='" + chute + '\'' +
                ", loadedCar=" + loadedCar +
                ", notLoadCar=" + notLoadCar +
                ", flightError=" + flightError +
                ", extraCount=" + extraCount +
                ", markCount=" + markCount +
                ", importantCount=" + importantCount +
                ", t='" + t + '\'' +
                '}';
    }
}
