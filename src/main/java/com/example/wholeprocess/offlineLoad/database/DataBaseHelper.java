/*
 * Keeps offline baggage-loading records in three SQLite tables: Flight, FlightBoard rows tied to a
 * flight by flight_id, and Reconfirm scan rows tied to a board by flight_board_id that carry a bag
 * code, time t, staff and an upload flag. Insert methods first ask the query helpers here whether
 * a matching row exists and return negative codes instead of writing; each helper opens and closes
 * its own handle before the writer opens another. Read methods turn joined, counted queries into
 * model objects, and delete methods remove Reconfirm rows before the FlightBoard and Flight rows
 * they belong to. Small static holder classes carry arguments.
 */
package com.example.wholeprocess.offlineLoad.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.example.wholeprocess.localData.database.DBHelper;
import com.example.wholeprocess.offlineLoad.model.BagPage;
import com.example.wholeprocess.offlineLoad.model.BoardsOverview;
import com.example.wholeprocess.offlineLoad.model.EntireList;
import com.example.wholeprocess.offlineLoad.model.Flight;
import com.example.wholeprocess.offlineLoad.model.ReconfirmDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Table and column names in the raw SQL below must match the schema of the database reached
 * through DBHelper's getReadableDatabase and getWritableDatabase.
 */
public class DataBaseHelper extends DBHelper {

    public DataBaseHelper(Context context) {
        super(context);
    }

    /**
     * 新增 Flight 航班（新增前檢查是否存在,存在時不做新增,回傳 -2）
     *
     * @param flight Flight model
     * @return >=0 新增成功
     * -2 重複
     */
    public long insertFlight(Flight flight) {
        long result;
        // A duplicate is any stored flight with the same name on the same calendar day of fsdtd,
        // not the same exact time; a null name or fsdtd drops that filter, so a flight with a null
        // name clashes with any flight that day.
        List<Flight> checkList = getKindOfFlight(flight);
        if (checkList.size() > 0) {
            result = -2;
        } else {
            // 若資料不存在 則進行新增
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("flight", flight.getFlight());
            values.put("fsdtd", flight.getFsdtd());
            // SQLiteDatabase.insert yields the new row id, or -1 when the insert fails, so callers
            // can see -1 as well as -2.
            result = database.insert("Flight", null, values);
            database.close();
        }
        return result;
    }

    /**
     * 查詢 Flight 航班（航機 + 時間 查詢）
     *
     * @param flight Flight model
     * @return 查詢結果 List
     */
    public List<Flight> getKindOfFlight(Flight flight) {
        List<Flight> flightList = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // 帶入條件式
        String whereFlightCondition = (flight.getFlight() != null) ? "flight = ".concat(DatabaseUtils.sqlEscapeString(flight.getFlight())) : "1";
        // Date() strips the time part on both sides, so two fsdtd values at different hours of the
        // same day compare equal.
        String whereFsdtdCondition = (flight.getFsdtd() != null) ? "Date(fsdtd) = Date(".concat(DatabaseUtils.sqlEscapeString(flight.getFsdtd())).concat(")") : "1";
        // Latest fsdtd first.
        String sqlQry = "SELECT * FROM Flight WHERE " + whereFlightCondition + " AND " + whereFsdtdCondition + " ORDER BY fsdtd DESC";
        Cursor cursor = database.rawQuery(sqlQry, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Flight f = new Flight();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String fname = cursor.getString(cursor.getColumnIndex("flight"));
                String fsdtd = cursor.getString(cursor.getColumnIndex("fsdtd"));
                f.setId(id);
                f.setFlight(fname);
                f.setFsdtd(fsdtd);
                flightList.add(f);
            }
        }
        database.close();
        return flightList;
    }

    /**
     * 取得 整體航班與已理貨、已報到資料（依照 Flight 日期排列）
     *
     * @return 查詢結果 List => model :EntireList
     */
    public List<EntireList> getEntireList() {
        List<EntireList> list = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // t1 counts distinct boards per flight and t2 counts distinct Reconfirm rows across all of
        // that flight's boards; the LEFT JOINs keep flights with no boards or scans at count 0.
        // Joining on the flight id gives one row per flight, e.g. a flight whose boards hold 3 and
        // 0 scans yields boardCount 2, scanCount 3. Only the outer ORDER BY decides the final
        // order.
        String qry = "SELECT " +
                "id,flight,fsdtd,boardCount,scanCount " +
                "FROM (" +
                "SELECT f.id,f.flight,f.fsdtd,COUNT(DISTINCT fb.id) AS boardCount " +
                "FROM Flight f " +
                "LEFT JOIN FlightBoard fb ON fb.flight_id = f.id " +
                "GROUP BY f.id ORDER BY f.fsdtd DESC ) t1 " +
                "INNER JOIN (" +
                "SELECT f.id AS bid,COUNT(DISTINCT r.id) AS scanCount " +
                "FROM Flight f " +
                "LEFT JOIN FlightBoard fb ON fb.flight_id = f.id " +
                "LEFT JOIN Reconfirm r ON r.flight_board_id = fb.id " +
                "GROUP BY f.id ORDER BY f.fsdtd DESC ) t2 ON t1.id = t2.bid " +
                "ORDER BY " + "t1.fsdtd DESC";
        Cursor cursor = database.rawQuery(qry, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                EntireList model = new EntireList();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String fname = cursor.getString(cursor.getColumnIndex("flight"));
                String fsdtd = cursor.getString(cursor.getColumnIndex("fsdtd"));
                int bc = cursor.getInt(cursor.getColumnIndex("boardCount"));
                int rc = cursor.getInt(cursor.getColumnIndex("scanCount"));
                model.setFlight_id(id);
                model.setFlight(fname);
                model.setFsdtd(fsdtd);
                model.setBoardCount(bc);
                model.setScanCount(rc);
                list.add(model);
            }
        }
        database.close();
        return list;
    }

    /**
     * 取得 已新增理貨資料 (From FlightBoard)
     *
     * @param fltid 若不帶入 flight_id 時 則不查詢 ( 因 flight_id 最小為 1 預設帶 -1 時查詢不到資料) 無條件式查詢改由 UI 處理
     * @return 查詢結果 List => model :BoardsOverview
     */
    public List<BoardsOverview> getBoardsOverview(int fltid) {
        List<BoardsOverview> list = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // A non-positive fltid is replaced by -1, and since ids start at 1 no board matches, so
        // the list comes back empty. t1 lists the flight's boards with flight name and date, t2
        // counts each board's distinct Reconfirm rows (0 through the LEFT JOIN when none), and
        // joining on board_id attaches that count; highest board id comes first.
        String qry = "" +
                "SELECT flight_id,flight,fsdtd,t1.board_id,board,t2.scan_count " +
                "FROM ( " +
                "SELECT f.id AS flight_id,f.flight AS flight,f.fsdtd AS fsdtd,fb.id AS board_id,fb.board AS board " +
                "FROM FlightBoard fb " +
                "LEFT JOIN Flight f ON f.id = fb.flight_id " +
                "WHERE fb.flight_id = " + ((fltid > 0) ? fltid : -1) + " " +
                ") t1 " +
                "INNER JOIN( " +
                "SELECT fb.id AS board_id,COUNT(DISTINCT r.id) AS scan_count " +
                "FROM FlightBoard fb " +
                "LEFT JOIN Reconfirm r ON r.flight_board_id = fb.id " +
                "WHERE fb.flight_id = " + ((fltid > 0) ? fltid : -1) + " " +
                "GROUP BY fb.id " +
                ") t2 ON t1.board_id = t2.board_id " +
                "ORDER BY t1.board_id DESC";
        Cursor cursor = database.rawQuery(qry, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BoardsOverview model = new BoardsOverview();
                int fid = cursor.getInt(cursor.getColumnIndex("flight_id"));
                String flight = cursor.getString(cursor.getColumnIndex("flight"));
                String fsdtd = cursor.getString(cursor.getColumnIndex("fsdtd"));
                int board_id = cursor.getInt(cursor.getColumnIndex("board_id"));
                String board = cursor.getString(cursor.getColumnIndex("board"));
                int sc = cursor.getInt(cursor.getColumnIndex("scan_count"));
                model.setFlight_id(fid);
                model.setFlight(flight);
                model.setFsdtd(fsdtd);
                model.setBoard_id(board_id);
                model.setBoard(board);
                model.setScan_count(sc);
                list.add(model);
            }
        }
        database.close();
        return list;
    }

    /**
     * 新增 Flight 理貨資料（新增前檢查是否存在,存在時不做新增,回傳 -2 flight_id 為空 回傳 -4 board 代號為空 回傳 -3）
     *
     * @param flight FltBoardModel
     * @return >0 新增成功
     * -2 重複
     * -3 代號不可為空
     * -4 flight_id 不可為空
     */
    public long insertBoard(FltBoardModel flight) {
        long result;
        // The duplicate lookup runs before the validations, so flight.board must be non-null here;
        // with a non-positive id or empty board it ignores that filter, but its result is only
        // used once both checks have passed.
        Boolean check = checkFltHaveBoard(flight.flight_id, flight.board);
        // Checks run in this order, so (0, "") returns -4, not -3.
        if (flight.flight_id <= 0) {
            result = -4;
        } else if (flight.board.equals("")) {
            result = -3;
        } else if (check) {
            result = -2;
        } else {
            // 若資料不存在 則進行新增
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("flight_id", flight.flight_id);
            values.put("board", flight.board);
            // New FlightBoard row id, or -1 if SQLite rejects the insert.
            result = database.insert("FlightBoard", null, values);
            database.close();
        }
        return result;
    }

    /**
     * 查詢 Flight 是否已存在理貨資料
     *
     * @param flight_id Flight id
     * @param board     理貨資料
     * @return 查詢結果
     */
    public Boolean checkFltHaveBoard(int flight_id, String board) {
        Boolean result = false;
        SQLiteDatabase database = getReadableDatabase();
        // Each argument filters only when set: a non-positive id or empty board turns its half
        // into 1, e.g. (0, "A1") finds a board named A1 under any flight.
        String sqlQry = "SELECT * FROM FlightBoard WHERE " + (flight_id > 0 ? ("flight_id = " + flight_id) : 1) + " AND " + (!board.equals("") ? ("board = " + DatabaseUtils.sqlEscapeString(board)) : 1);
        Cursor cursor = database.rawQuery(sqlQry, null);
        if (cursor != null) {
            // Becomes true if at least one row matches and stays false when none do.
            while (cursor.moveToNext()) {
                result = true;
            }
        }
        database.close();
        return result;
    }

    /**
     * 取得已理貨航班資料（依照 Flight、理貨 ID 取單筆）
     *
     * @param model FltBoardIDModel
     * @return 航班理貨資料 BagPage
     */
    public BagPage getFltBoardData(FltBoardIDModel model) {
        BagPage data = new BagPage();
        SQLiteDatabase database = getReadableDatabase();
        // 先查詢含已報到筆數的資料
        String qryExist = "" +
                "SELECT t1.flight_id,t1.flight,t1.fsdtd,t1.board_id,t1.board,t1.scan_count,t2.reconfirm_count " +
                "FROM ( " +
                "SELECT f.id AS flight_id,f.flight AS flight,f.fsdtd AS fsdtd,fb.id AS board_id,fb.board AS board,COUNT(*) AS scan_count " +
                "FROM Reconfirm r " +
                "LEFT JOIN FlightBoard fb ON fb.id = r.flight_board_id " +
                "LEFT JOIN Flight f ON f.id = fb.flight_id " +
                "WHERE f.id = " + model.flight_id + " AND fb.id = " + model.board_id + " " +
                ") t1 " +
                "INNER JOIN ( " +
                "SELECT f.id AS flight_id,COUNT(*) AS reconfirm_count " +
                "FROM Reconfirm r " +
                "LEFT JOIN FlightBoard fb ON fb.id = r.flight_board_id " +
                "LEFT JOIN Flight f ON f.id = fb.flight_id " +
                "WHERE f.id = " + model.flight_id + " " +
                ") t2 ON t1.flight_id = t2.flight_id";
        Cursor cursor = database.rawQuery(qryExist, null);
        // Only the first row is read; the counted query yields at most one.
        if (cursor != null && cursor.moveToNext()) {
            int fid = cursor.getInt(cursor.getColumnIndex("flight_id"));
            String flight = cursor.getString(cursor.getColumnIndex("flight"));
            String fsdtd = cursor.getString(cursor.getColumnIndex("fsdtd"));
            int board_id = cursor.getInt(cursor.getColumnIndex("board_id"));
            String board = cursor.getString(cursor.getColumnIndex("board"));
            int sc = cursor.getInt(cursor.getColumnIndex("scan_count"));
            int rc = cursor.getInt(cursor.getColumnIndex("reconfirm_count"));
            data.setFlight_id(fid);
            data.setFlight(flight);
            data.setFsdtd(fsdtd);
            data.setBoard_id(board_id);
            data.setBoard(board);
            data.setScan_count(sc);
            data.setReconfirm_count(rc);
        } else {
            // 無已報到資料時 僅取航班與理貨基本資料
            String defaultQly =
                    "SELECT f.id AS flight_id,f.flight AS flight,f.fsdtd AS fsdtd,fb.id AS board_id,fb.board AS board " +
                            "FROM Flight f " +
                            "LEFT JOIN FlightBoard fb ON fb.flight_id = f.id " +
                            "WHERE f.id = " + model.flight_id + " AND fb.id = " + model.board_id;
            cursor = database.rawQuery(defaultQly, null);
            if (cursor != null && cursor.moveToNext()) {
                int fid = cursor.getInt(cursor.getColumnIndex("flight_id"));
                String flight = cursor.getString(cursor.getColumnIndex("flight"));
                String fsdtd = cursor.getString(cursor.getColumnIndex("fsdtd"));
                int board_id = cursor.getInt(cursor.getColumnIndex("board_id"));
                String board = cursor.getString(cursor.getColumnIndex("board"));
                data.setFlight_id(fid);
                data.setFlight(flight);
                data.setFsdtd(fsdtd);
                data.setBoard_id(board_id);
                data.setBoard(board);
                // Counts are zero here because this path only runs when the counted query found no
                // row.
                data.setScan_count(0);
                data.setReconfirm_count(0);
            }
        }
        cursor.close();
        return data;
    }

    /**
     * 新增已報到資料,新增前檢查同理貨是否已有相同行李條碼
     * 若相同行李條碼於登機日前兩天至後一天內已有紀錄 則更新該筆,否則新增
     *
     * @param model ReconfirmModel (字串 t 為資料庫 查詢時轉成的 date 結構)
     * @return -2 重複  更新時回傳更新筆數  新增時回傳新增 id (-1 新增失敗)
     */
    public long reconfirm(ReconfirmModel model) {
        long result;
        // Blocks a second scan of the same bag code on the same board, returning -2 without
        // writing.
        Boolean exist = checkHaveReconfirmed(new BoardidBagCodeModel(model.board_id, model.bagcode));
        // Looks for a scan of this bag code dated from two days before to one day after model.t;
        // it runs even when the duplicate check then returns -2.
        long idReconfirm = checkHaveReconfirmedWithId(model.bagcode, model.t);
        if (exist) {
            result = -2;
        } else {
            // An earlier scan in the window is moved rather than duplicated: board, time and staff
            // are overwritten, bagcode kept, and upload reset to not uploaded; the result is the
            // number of rows updated. E.g. a bag scanned on board 5 and now on board 7 a day later
            // updates that row to board 7.
            if (idReconfirm != -1) {
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("flight_board_id", model.board_id);
                values.put("t", model.t);
                values.put("staff", model.staff);
                // The flag is stored as an integer and read back elsewhere by testing for 1.
                values.put("upload", false);
                result = database.update("Reconfirm", values, "id =? ", new String[]{String.valueOf(idReconfirm)});
                database.close();
            } else {
                // 若資料不存在 則進行新增
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("flight_board_id", model.board_id);
                values.put("bagcode", model.bagcode);
                values.put("t", model.t);
                values.put("staff", model.staff);
                values.put("upload", false);
                // New Reconfirm row id, or -1 on failure.
                result = database.insert("Reconfirm", null, values);
                database.close();
            }
        }
        return result;
    }

    /**
     * 確認該理貨是否已有相同行李條碼的報到資料
     *
     * @param model BoardidBagCodeModel
     * @return 查詢結果
     */
    public Boolean checkHaveReconfirmed(BoardidBagCodeModel model) {
        Boolean result = false;
        SQLiteDatabase database = getReadableDatabase();
        // Same optional-filter scheme as checkFltHaveBoard; bagcode must be non-null because
        // equals is called on it, and a non-positive board_id matches the code on any board.
        String sqlQry = "SELECT * FROM Reconfirm WHERE " + (model.board_id > 0 ? ("flight_board_id = " + model.board_id) : 1) + " AND " + (!model.bagcode.equals("") ? ("bagcode = " + DatabaseUtils.sqlEscapeString(model.bagcode)) : 1);
        Cursor cursor = database.rawQuery(sqlQry, null);
        // Reads at most one row; any match means already scanned.
        if (cursor != null && cursor.moveToNext()) {
            result = true;
        }
        database.close();
        return result;
    }

    /**
     * 查詢已報到資料 id 判斷條件為同行李條碼 且報到日期在登機日前兩天至後一天之間
     *
     * @param code 行李條碼
     * @param date 登機日 => String
     * @return id 更新 or id -1時則為insert
     */
    public long checkHaveReconfirmedWithId(String code, String date) {
        long id = -1;
        SQLiteDatabase database = getReadableDatabase();
        // A null date becomes the text "null", which Date() cannot parse, so the window test fails
        // and -1 is returned.
        String escapedDate = DatabaseUtils.sqlEscapeString(String.valueOf(date));
        // A null code produces bagcode = NULL, which is never true in SQL, so that also yields -1.
        // The window is inclusive by day: for t on the 10th it accepts scans dated the 8th through
        // the 11th.
        String qry = "SELECT id FROM Reconfirm WHERE bagcode = " + (code == null ? "NULL" : DatabaseUtils.sqlEscapeString(code)) + " AND " + "Date(t) BETWEEN Date(" + escapedDate + ",'-2 days') AND Date(" + escapedDate + ",'+1 days')";
        Cursor cursor = database.rawQuery(qry, null);
        if (cursor != null && cursor.moveToNext()) {
            // Only the first matching id is used when several scans fall in the window.
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        database.close();
        return id;
    }

    /**
     * 卸載單筆行李 by flight_board_id & bagcode
     *
     * @param model BoardidBagCodeModel
     * @return >=0 刪除筆數
     */
    public int unLoadBagFromReconfirm(BoardidBagCodeModel model) {
        int result;
        SQLiteDatabase database = getWritableDatabase();
        // Deletes every row with this board and code pair, returning 0 when none exist.
        result = database.delete("Reconfirm", "flight_board_id=? AND bagcode=?", new String[]{String.valueOf(model.board_id), model.bagcode});
        database.close();
        return result;
    }

    /**
     * 取得已報到資料（依照 upload、日期排列 未上傳的排前面）
     *
     * @return 查詢結果 List => model :ReconfirmDetail
     */
    public List<ReconfirmDetail> getReconfirmDetail() {
        List<ReconfirmDetail> data = new ArrayList<>();
        SQLiteDatabase database = getReadableDatabase();
        // LEFT JOINs keep scans even when their board or flight row is missing, leaving those
        // columns null. Sorting by upload ascending puts 0 (not uploaded) before 1, and within
        // each group the newest t comes first.
        String qry = "SELECT " +
                "f.id AS flight_id," +
                "f.flight AS flight," +
                "f.fsdtd AS fsdtd," +
                "fb.id AS board_id," +
                "fb.board AS board," +
                "r.id AS reconfirm_id," +
                "r.bagcode AS bagcode," +
                "r.t AS t," +
                "r.staff AS staff," +
                "r.upload AS upload " +
                "FROM Reconfirm r " +
                "LEFT JOIN FlightBoard fb ON fb.id = r.flight_board_id " +
                "LEFT JOIN Flight f ON f.id = fb.flight_id" +
                " ORDER BY r.upload,r.t DESC";
        Cursor cursor = database.rawQuery(qry, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ReconfirmDetail model = new ReconfirmDetail();
                int fid = cursor.getInt(cursor.getColumnIndex("flight_id"));
                String f_name = cursor.getString(cursor.getColumnIndex("flight"));
                String fsdtd = cursor.getString(cursor.getColumnIndex("fsdtd"));
                int b_id = cursor.getInt(cursor.getColumnIndex("board_id"));
                String b_name = cursor.getString(cursor.getColumnIndex("board"));
                int r_id = cursor.getInt(cursor.getColumnIndex("reconfirm_id"));
                String code = cursor.getString(cursor.getColumnIndex("bagcode"));
                String t = cursor.getString(cursor.getColumnIndex("t"));
                String staff = cursor.getString(cursor.getColumnIndex("staff"));
                // upload is stored as an integer; only 1 counts as uploaded.
                boolean upload = cursor.getInt(cursor.getColumnIndex("upload")) == 1 ? true : false;
                model.setFlight_id(fid);
                model.setFlight(f_name);
                model.setFsdtd(fsdtd);
                model.setBoard_id(b_id);
                model.setBoard(b_name);
                model.setReconfirm_id(r_id);
                model.setBagcode(code);
                model.setT(t);
                model.setStaff(staff);
                model.setUpload(upload);
                data.add(model);
            }
        }
        database.close();
        return data;
    }

    /**
     * 清除所有資料
     *
     * @return 刪除總筆數
     */
    public int clearAllData() {
        int result;
        SQLiteDatabase database = getWritableDatabase();
        // A where clause of "1" matches every row and makes delete return the count removed. Scans
        // go first, then boards, then flights; e.g. 10 scans, 2 boards and 1 flight return 13.
        int reconfirm = database.delete("Reconfirm", String.valueOf(1), null);
        int flightboard = database.delete("FlightBoard", String.valueOf(1), null);
        int flight = database.delete("Flight", String.valueOf(1), null);
        database.close();
        result = reconfirm + flightboard + flight;
        return result;
    }

    /**
     * 刪除理貨資料(flightboard)時，需連同該資料已掃描報到的資料(reconfirm) 一並刪除
     *
     * @param board_id flightboard id
     * @return >=0 刪除成功
     */
    public int deleteBoardAndReconfirmData(int board_id) {
        int result;
        SQLiteDatabase database = getWritableDatabase();
        // Scans are removed before their board; an unknown board_id deletes nothing and returns 0.
        int reconfirm = database.delete("Reconfirm", "flight_board_id=? ", new String[]{String.valueOf(board_id)});
        int flightboard = database.delete("FlightBoard", "id=? ", new String[]{String.valueOf(board_id)});
        database.close();
        result = reconfirm + flightboard;
        return result;
    }

    /**
     * 刪除航班(flight)時，需連同該資料已理貨的內容(flightboard)/已掃描報到的資料(reconfirm) 一並刪除
     *
     * @param flight_id Flight id
     * @return >=0 刪除成功
     */
    public int deleteFlightAndRelatedData(int flight_id) {
        int result;
        // 取出未刪除之前的資料
        List<Integer> fltBoardData = new ArrayList<>();
        // Board ids are collected with a read handle that is closed before the write handle opens,
        // so the list reflects the boards that existed before any delete.
        SQLiteDatabase database = getReadableDatabase();
        String qry =
                "SELECT fb.id " +
                        "FROM FlightBoard fb " +
                        "LEFT JOIN Flight f ON f.id = fb.flight_id WHERE f.id=" + flight_id;
        Cursor cursor = database.rawQuery(qry, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                fltBoardData.add(id);
            }
        }
        database.close();
        SQLiteDatabase databaseW = getWritableDatabase();
        int reconfirm = 0, flightboard = 0, flight = 0;
        // Both branches delete the Flight row; the sum covers all three tables, e.g. boards with 3
        // and 1 scans give 4 + 2 + 1 = 7.
        if (fltBoardData.size() > 0) {
            for (int i = 0; i < fltBoardData.size(); i++) {
                // Each board's scans are deleted before the board itself.
                reconfirm += databaseW.delete("Reconfirm", "flight_board_id=? ", new String[]{String.valueOf(fltBoardData.get(i))});
                flightboard += databaseW.delete("FlightBoard", "id=? ", new String[]{String.valueOf(fltBoardData.get(i))});
            }
            flight = databaseW.delete("Flight", "id=? ", new String[]{String.valueOf(flight_id)});
        } else {
            // 若無理貨資料 則 直接刪除 Flight 資料
            flight = databaseW.delete("Flight", "id=? ", new String[]{String.valueOf(flight_id)});
        }
        databaseW.close();
        result = reconfirm + flightboard + flight;
        return result;
    }

    /**
     * 取得已掃描報到資料
     *
     * @param model FltOrBoardModel
     * @return 查詢結果 List => model :ReconfirmDetail
     */
    public List<ReconfirmDetail> getKindOfBagcodeDetail(FltOrBoardModel model) {
        List<ReconfirmDetail> data = new ArrayList<>();
        // 不帶 Flight id 或 理貨 id 時，查詢則回傳空 List
        if (model.flight_id <= 0 && model.board_id <= 0) {
            return data;
        } else {
            SQLiteDatabase database = getReadableDatabase();
            String qry = "SELECT " +
                    "f.id AS flight_id," +
                    "f.flight AS flight," +
                    "f.fsdtd AS fsdtd," +
                    "fb.id AS board_id," +
                    "fb.board AS board," +
                    "r.id AS reconfirm_id," +
                    "r.bagcode AS bagcode," +
                    "r.t AS t," +
                    "r.staff AS staff," +
                    "r.upload AS upload " +
                    "FROM Reconfirm r " +
                    "LEFT JOIN FlightBoard fb ON fb.id = r.flight_board_id " +
                    "LEFT JOIN Flight f ON f.id = fb.flight_id " +
                    "WHERE " + ((model.flight_id > 0) ? ("f.id = " + model.flight_id) : 1) + " AND " + ((model.board_id > 0) ? ("r.flight_board_id = " + model.board_id) : 1) +
                    " ORDER BY r.t DESC";
            Cursor cursor = database.rawQuery(qry, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ReconfirmDetail m = new ReconfirmDetail();
                    m.setFlight_id(cursor.getInt(cursor.getColumnIndex("flight_id")));
                    m.setFlight(cursor.getString(cursor.getColumnIndex("flight")));
                    m.setFsdtd(cursor.getString(cursor.getColumnIndex("fsdtd")));
                    m.setBoard_id(cursor.getInt(cursor.getColumnIndex("board_id")));
                    m.setBoard(cursor.getString(cursor.getColumnIndex("board")));
                    m.setReconfirm_id(cursor.getInt(cursor.getColumnIndex("reconfirm_id")));
                    m.setBagcode(cursor.getString(cursor.getColumnIndex("bagcode")));
                    m.setT(cursor.getString(cursor.getColumnIndex("t")));
                    m.setStaff(cursor.getString(cursor.getColumnIndex("staff")));
                    m.setUpload(cursor.getInt(cursor.getColumnIndex("upload")) == 1 ? true : false);
                    data.add(m);
                }
            }
            database.close();
        }
        return data;
    }

    /**
     * 取消單筆已掃描報到資料
     *
     * @param reconfirm_id (int)
     * @return >=0 刪除成功
     */
    public int deleteReconfirmId(int reconfirm_id) {
        int result;
        SQLiteDatabase database = getWritableDatabase();
        // Deletes by primary key, so the result is 0 or 1.
        result = database.delete("Reconfirm", "id=? ", new String[]{String.valueOf(reconfirm_id)});
        database.close();
        return result;
    }

    /**
     * 標記為已上傳
     *
     * @param ids 已上傳id FORMAT：String
     * @return >=0 更新成功
     */
    public int uploaded(String ids) {
        int result;
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("upload", true);
        // ids is pasted verbatim into the IN list, so it must be comma-separated numbers such as
        // "4,7,9", which flags three rows; the result is how many rows changed.
        result = database.update("Reconfirm", values, "id IN (" + ids + ")", null);
        database.close();
        return result;
    }

    /**
     * Arguments for insertBoard: the owning flight id and the board name, which must be non-null.
     */
    public static class FltBoardModel {
        public int flight_id;   // FK => flight.id
        public String board;

        public FltBoardModel(int flight_id, String board) {
            this.flight_id = flight_id;
            this.board = board;
        }
    }

    /**
     * Arguments for getFltBoardData, naming both the flight and the board that must belong to it.
     */
    public static class FltBoardIDModel {
        public int flight_id;   // FK => flight.id
        public int board_id;

        public FltBoardIDModel(int flight_id, int board_id) {
            this.flight_id = flight_id;
            this.board_id = board_id;
        }
    }

    /**
     * Arguments for getKindOfBagcodeDetail; a non-positive id in either field means no filter on
     * it.
     */
    public static class FltOrBoardModel {
        public int flight_id;   // FK => flight.id
        public int board_id;

        public FltOrBoardModel(int flight_id, int board_id) {
            this.flight_id = flight_id;
            this.board_id = board_id;
        }
    }

    /**
     * Arguments for checkHaveReconfirmed and unLoadBagFromReconfirm: the board and the scanned bag
     * code.
     */
    public static class BoardidBagCodeModel {
        public int board_id;   // FK => flightboard.id
        public String bagcode;

        public BoardidBagCodeModel(int board_id, String bagcode) {
            this.board_id = board_id;
            this.bagcode = bagcode;
        }
    }

    /**
     * Arguments for reconfirm; t is stored as text and compared through SQLite's Date(), so it
     * must be in a format Date() accepts, such as YYYY-MM-DD HH:MM:SS.
     */
    public static class ReconfirmModel {
        public int board_id;   // FK => flightboard.id
        public String bagcode;
        public String t;
        public String staff;

        public ReconfirmModel(int board_id, String bagcode, String t, String staff) {
            this.board_id = board_id;
            this.bagcode = bagcode;
            this.t = t;
            this.staff = staff;
        }
    }

}
