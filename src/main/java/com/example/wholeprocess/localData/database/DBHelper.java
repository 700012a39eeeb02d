/*
 * Keeps a local SQLite store of per-flight records in the Flightdata table, one row per flight
 * value and calendar day of fsdtd, and removes rows older than two hours. insertFlightdata first
 * asks getKindOfFlightdata whether a matching row exists, then updates or inserts, then calls
 * deleteTimeoutDatas, so every write also clears stale rows. Each public method opens its own
 * database handle and closes it before returning, so no open state is shared between calls. The
 * schema also creates Flight, FlightBoard and Reconfirm tables, chained by foreign keys from
 * Reconfirm to FlightBoard to Flight.
 */
package com.example.wholeprocess.localData.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.wholeprocess.localData.model.Flightdata;
import com.example.wholeprocess.util.Calculation;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older store,
     * which here rebuilds every table empty.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "offline_db";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The Flightdata DDL comes from the model class, so its column names are the same strings
        // used as ContentValues keys below; IF NOT EXISTS lets onUpgrade reuse this method after
        // its drops.
        db.execSQL(Flightdata.CREATE_TABLE);
        db.execSQL("CREATE TABLE IF NOT EXISTS Flight(id INTEGER PRIMARY KEY AUTOINCREMENT,flight VARCHAR(20),fsdtd DATETIME);");
        db.execSQL("CREATE TABLE IF NOT EXISTS FlightBoard(id INTEGER PRIMARY KEY AUTOINCREMENT,flight_id INTEGER,board VARCHAR(50),FOREIGN KEY (flight_id) REFERENCES Flight (id));");
        db.execSQL("CREATE TABLE IF NOT EXISTS Reconfirm(id INTEGER PRIMARY KEY AUTOINCREMENT,flight_board_id INTEGER,bagcode VARCHAR(255),t DATETIME,staff VARCHAR(255),upload BOOLEAN,FOREIGN KEY (flight_board_id) REFERENCES FlightBoard (id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data: all four tables are dropped and rebuilt by onCreate, whatever
        // oldVersion and newVersion are.
        db.execSQL("DROP TABLE IF EXISTS " + Flightdata.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS Flight");
        db.execSQL("DROP TABLE IF EXISTS FlightBoard");
        db.execSQL("DROP TABLE IF EXISTS Reconfirm");
        onCreate(db);
    }

    /**
     * Upserts one record keyed on flight plus the date part of fsdtd, stamping t with the current
     * time. The result depends on the path: the number of rows updated, or the row id from insert,
     * which is -1 if the insert fails.
     */
    public long insertFlightdata(Flightdata flightdata) {
        long result;
        //查询是否存在数据
        List<Flightdata> kindOfFlightdata = getKindOfFlightdata(flightdata);
        // The lookup matches flight as a prefix (LIKE "value%") while the update matches it
        // exactly; e.g. a stored "123" makes the lookup for "12" non-empty, the update then hits 0
        // rows and the fallback insert adds the "12" row.
        if (kindOfFlightdata.size() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(Flightdata.COLUMN_DESTINATION, flightdata.getDestination());
            cv.put(Flightdata.COLUMN_DESTLIST, flightdata.getDestList());
            cv.put(Flightdata.COLUMN_SEAT, flightdata.getSeat());
            cv.put(Flightdata.COLUMN_TOTAL, flightdata.getTotal());
            cv.put(Flightdata.COLUMN_DELETEBAGCOUNT, flightdata.getDeleteBagCount());
            cv.put(Flightdata.COLUMN_CFTP, flightdata.getCftp());
            cv.put(Flightdata.COLUMN_CHUTE, flightdata.getChute());
            cv.put(Flightdata.COLUMN_LOADCAR, flightdata.getLoadedCar());
            cv.put(Flightdata.COLUMN_NOTLOADCAR, flightdata.getNotLoadCar());
            cv.put(Flightdata.COLUMN_FLIGHTERROR, flightdata.getFlightError());
            cv.put(Flightdata.COLUMN_EXTRACOUNT, flightdata.getExtraCount());
            cv.put(Flightdata.COLUMN_MARKCOUNT, flightdata.getMarkCount());
            cv.put(Flightdata.COLUMN_IMPORTANTCOUNT, flightdata.getImportantCount());
            cv.put(Flightdata.COLUMN_T, Calculation.getNowTime());
            // COLUMN_FLIGHT is left out so an update never rewrites the key; only the insert
            // fallback below adds it.
            cv.put(Flightdata.COLUMN_FSDTD, flightdata.getFsdtd());
            // Date() drops the time of day on both sides, so a later write for the same flight on
            // the same day overwrites the earlier row; if several rows share the key, all are
            // updated and their count is returned.
            result = db.update(Flightdata.TABLE_NAME, cv, "flight = ? AND Date(fsdtd) = Date(?)", new String[]{flightdata.getFlight(), flightdata.getFsdtd()});
            if (result == 0) {
                cv.put(Flightdata.COLUMN_FLIGHT, flightdata.getFlight());
                result = db.insert(Flightdata.TABLE_NAME, null, cv);
            }
            db.close();
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(Flightdata.COLUMN_FLIGHT, flightdata.getFlight());
            cv.put(Flightdata.COLUMN_DESTINATION, flightdata.getDestination());
            cv.put(Flightdata.COLUMN_DESTLIST, flightdata.getDestList());
            cv.put(Flightdata.COLUMN_FSDTD, flightdata.getFsdtd());
            cv.put(Flightdata.COLUMN_SEAT, flightdata.getSeat());
            cv.put(Flightdata.COLUMN_TOTAL, flightdata.getTotal());
            cv.put(Flightdata.COLUMN_DELETEBAGCOUNT, flightdata.getDeleteBagCount());
            cv.put(Flightdata.COLUMN_CFTP, flightdata.getCftp());
            cv.put(Flightdata.COLUMN_CHUTE, flightdata.getChute());
            cv.put(Flightdata.COLUMN_LOADCAR, flightdata.getLoadedCar());
            cv.put(Flightdata.COLUMN_NOTLOADCAR, flightdata.getNotLoadCar());
            cv.put(Flightdata.COLUMN_FLIGHTERROR, flightdata.getFlightError());
            cv.put(Flightdata.COLUMN_EXTRACOUNT, flightdata.getExtraCount());
            cv.put(Flightdata.COLUMN_MARKCOUNT, flightdata.getMarkCount());
            cv.put(Flightdata.COLUMN_IMPORTANTCOUNT, flightdata.getImportantCount());
            cv.put(Flightdata.COLUMN_T, Calculation.getNowTime());
            result = db.insert(Flightdata.TABLE_NAME, null, cv);
            db.close();
        }

        // Runs after either branch; the row just written has t equal to now, so it is not among
        // the rows removed.
        deleteTimeoutDatas();

        return result;
    }

    /**
     * 获取航班同一天同航班的数据
     */
    public List<Flightdata> getKindOfFlightdata(Flightdata flightdata) {
        // A null flight or fsdtd puts the literal 1, which is always true, in place of its filter,
        // so both null returns every row. Rows come back newest fsdtd first, each copied into a
        // new Flightdata; an empty list means no match.
        List<Flightdata> flightdatas = new ArrayList<Flightdata>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + Flightdata.TABLE_NAME + " WHERE " + (flightdata.getFlight() != null ? "flight like ?" : 1) +
                " AND " + (flightdata.getFsdtd() != null ? "Date(fsdtd) = Date(?)" : 1) + " ORDER BY " + Flightdata.COLUMN_FSDTD + " DESC";
        // Arguments must be added in the order of their placeholders, flight before fsdtd, because
        // rawQuery binds them by position.
        List<String> args = new ArrayList<String>();
        if (flightdata.getFlight() != null) {
            // The trailing % makes this a prefix match, and SQLite's LIKE ignores ASCII case, so
            // "ab" also finds "AB1".
            args.add(flightdata.getFlight() + "%");
        }
        if (flightdata.getFsdtd() != null) {
            args.add(flightdata.getFsdtd());
        }
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Flightdata item = new Flightdata();
                item.setId(cursor.getInt(cursor.getColumnIndex(Flightdata.COLUMN_ID)));
                item.setFlight(cursor.getString(cursor.getColumnIndex(Flightdata.COLUMN_FLIGHT)));
                item.setDestination(cursor.getString(cursor.getColumnIndex(Flightdata.COLUMN_DESTINATION)));
                item.setDestList(cursor.getString(cursor.getColumnIndex(Flightdata.COLUMN_DESTLIST)));
                item.setFsdtd(cursor.getString(cursor.getColumnIndex(Flightdata.COLUMN_FSDTD)));
                item.setSeat(cursor.getString(cursor.getColumnIndex(Flightdata.COLUMN_SEAT)));
                item.setTotal(cursor.getInt(cursor.getColumnIndex(Flightdata.COLUMN_TOTAL)));
                item.setDeleteBagCount(cursor.getInt(cursor.getColumnIndex(Flightdata.COLUMN_DELETEBAGCOUNT)));
                item.setCftp(cursor.getString(cursor.getColumnIndex(Flightdata.COLUMN_CFTP)));
                item.setChute(cursor.getString(cursor.getColumnIndex(Flightdata.COLUMN_CHUTE)));
                item.setLoadedCar(cursor.getInt(cursor.getColumnIndex(Flightdata.COLUMN_LOADCAR)));
                item.setNotLoadCar(cursor.getInt(cursor.getColumnIndex(Flightdata.COLUMN_NOTLOADCAR)));
                item.setFlightError(cursor.getInt(cursor.getColumnIndex(Flightdata.COLUMN_FLIGHTERROR)));
                item.setExtraCount(cursor.getInt(cursor.getColumnIndex(Flightdata.COLUMN_EXTRACOUNT)));
                item.setMarkCount(cursor.getInt(cursor.getColumnIndex(Flightdata.COLUMN_MARKCOUNT)));
                item.setImportantCount(cursor.getInt(cursor.getColumnIndex(Flightdata.COLUMN_IMPORTANTCOUNT)));
                item.setT(cursor.getString(cursor.getColumnIndex(Flightdata.COLUMN_T)));
                flightdatas.add(item);
            }
            cursor.close();
        }

        db.close();
        return flightdatas;
    }

    /**
     * 刪除超时的数据
     */
    public int deleteTimeoutDatas() {
        // Deletes rows whose t is more than 60*60*2 = 7200 seconds before the device's local now;
        // julianday gives days, times 86400 gives seconds, so a row stamped two hours and one
        // second ago goes. The comparison treats t as local time, and a t SQLite cannot parse
        // gives NULL, so that row is kept.
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(Flightdata.TABLE_NAME, "julianday(datetime('now','localtime'))*86400 -julianday(t)*86400>" + 60 * 60 * 2, null);
        db.close();
        return result;
    }

    public int clearAllFlightdata() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The where clause "1" is true for every row, so all Flightdata rows are deleted and their
        // count returned; the table itself remains.
        int result = db.delete(Flightdata.TABLE_NAME, String.valueOf(1), null);
        db.close();
        return result;
    }
}
