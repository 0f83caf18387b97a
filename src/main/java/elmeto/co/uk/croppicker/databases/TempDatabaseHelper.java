/*
 * Keeps a local SQLite store of report, scan-count, clock-off and last-job rows, and gives callers
 * small query and update helpers over it. onCreate builds nine tables, each with an autoincrement
 * id and a lastupdated text column; onUpgrade drops and rebuilds them all. Every helper first
 * calls subOpenDB, which lazily opens one static writable connection shared by all instances. It
 * then runs raw SQL or a framework delete or update, closes its cursor in a finally block, and
 * calls subCloseDB, which leaves the connection open. Most readers return the first column of the
 * last row returned, or every first-column value as a list.
 */
package elmeto.co.uk.croppicker.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.viewmodels.FinishedForDayDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instances share the static connection in db, so helpers called on different instances work on
 * the same open database.
 */
public class TempDatabaseHelper extends SQLiteOpenHelper
{
    private static final String TAG = "croppicker";
    /**
     * Raising this value makes the framework call onUpgrade, which deletes every row in every
     * table.
     */
    private static final int dbVersion = 1;
    /**
     * Resolved when the class loads, so MyApplication must already hold its context before this
     * class is first touched.
     */
    private static final String dbName = MyApplication.getAppContext().getString(R.string.tempdbname);
    private Context appContext = MyApplication.getAppContext();
    /**
     * Static and null until the first subOpenDB call; after that, each helper reuses it.
     */
    static SQLiteDatabase db;
    MyApplication myApp = MyApplication.getNMAConfig();


    /**
     * The file name comes from the string resource in dbName, so every instance opens the same
     * file.
     */
    public TempDatabaseHelper(Context context)
    {
        super(context, dbName, null, dbVersion);
    }

    //create all the tables here
    @Override
    public void onCreate(SQLiteDatabase database){
        // Every table gets an AUTOINCREMENT id starting at 1, so the helpers' fixed "where id > 0"
        // matches every row and lets callers append conditions that begin with " and".
        String createTable = "CREATE TABLE tbl_PayReport ";

        createTable += " (";
        createTable += " id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        createTable += " workerid Integer, ";
        createTable += " Forenames TEXT, ";
        createTable += " Surname TEXT, ";
        createTable += " earnings REAL, ";
        createTable += " hours REAL, ";
        createTable += " earningsperhour REAL, ";
        createTable += " lastupdated TEXT ";

        createTable += ")";

        database.execSQL(createTable);

        createTable = "CREATE TABLE tbl_PortalWorkerReport ";

        createTable += " (";
        createTable += " id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        createTable += " workerid Integer, ";
        createTable += " guid TEXT, ";
        createTable += " earnings REAL, ";
        createTable += " hours REAL, ";
        createTable += " lastupdated TEXT ";

        createTable += ")";

        database.execSQL(createTable);

        createTable = "CREATE TABLE tbl_PickingRateReport ";

        createTable += " (";
        createTable += " id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        createTable += " workerid Integer, ";
        createTable += " Forenames TEXT, ";
        createTable += " Surname TEXT, ";
        createTable += " Kilos REAL, ";
        createTable += " Hours REAL, ";
        createTable += " KilosPerHour REAL, ";
        createTable += " Qty REAL, ";
        createTable += " Class1 REAL, ";
        createTable += " lastupdated TEXT ";

        createTable += ")";

        database.execSQL(createTable);
        createTable = "CREATE TABLE tbl_KilosPerHourReport ";

        createTable += " (";
        createTable += " id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        createTable += " workerid Integer, ";
        createTable += " Forenames TEXT, ";
        createTable += " Surname TEXT, ";
        createTable += " KilosPerHour REAL, ";
        createTable += " lastupdated TEXT ";

        createTable += ")";

        database.execSQL(createTable);

        //Work Summary Report
        createTable = "CREATE TABLE tbl_WorkSummaryReport ";

        createTable += " (";
        createTable += " id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        createTable += " workerid Integer, ";
        createTable += " Forenames TEXT, ";
        createTable += " Surname TEXT, ";
        createTable += " Earnings REAL, ";
        createTable += " Qty REAL, ";
        createTable += " lastupdated TEXT ";

        createTable += ")";

        database.execSQL(createTable);
        //end Work Summary Report

        //Finished For Day
        createTable = "CREATE TABLE tbl_FinishedForDay ";

        createTable += " (";
        createTable += " id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        // The senttocloud integer is read back through FinishedForDayDetails, which is built from
        // a cursor over this table.
        createTable += " Deductionid Integer, ";
        createTable += " JobID Integer, ";
        createTable += " JobGuid TEXT, ";
        createTable += " senttocloud Integer, ";
        createTable += " lastupdated TEXT ";

        createTable += ")";

        database.execSQL(createTable);
        //end Finished For Day

        //Scan Counter
        createTable = "CREATE TABLE tbl_ScanCounter ";

        createTable += " (";
        createTable += " id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        createTable += " JobID Integer, ";
        createTable += " TaskID Integer, ";
        createTable += " scans Integer, ";
        createTable += " lastupdated TEXT ";

        createTable += ")";

        database.execSQL(createTable);
        //end Scan Counter

        //TblTransferClockOff
        createTable = "CREATE TABLE tbl_TransferClockOff ";

        createTable += " (";
        createTable += " id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        createTable += " workerid Integer, ";
        createTable += " JobID Integer, ";
        createTable += " Stopped TEXT, ";
        createTable += " lastupdated TEXT ";

        createTable += ")";

        database.execSQL(createTable);
        //end TblTransferClockOff

        //tbl_LastJobID
        createTable = "CREATE TABLE tbl_LastJobID ";

        createTable += " (";
        createTable += " id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        // TheDate is stored as text; the other tables hold their timestamps in lastupdated, also
        // as text.
        createTable += " JobID Integer, ";
        createTable += " TheDate TEXT, ";
        createTable += " lastupdated TEXT ";

        createTable += ")";

        database.execSQL(createTable);
        //end tbl_LastJobID

    }
    //upgrade all tables here
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        // Drop older table if existed
        database.execSQL("DROP TABLE IF EXISTS tbl_PayReport");
        // Each drop must have a matching CREATE in onCreate, or the rebuild fails on a table that
        // still exists.
        database.execSQL("DROP TABLE IF EXISTS tbl_PortalWorkerReport");
        database.execSQL("DROP TABLE IF EXISTS tbl_PickingRateReport");
        database.execSQL("DROP TABLE IF EXISTS tbl_KilosPerHourReport");
        database.execSQL("DROP TABLE IF EXISTS tbl_WorkSummaryReport");
        database.execSQL("DROP TABLE IF EXISTS tbl_FinishedForDay");
        database.execSQL("DROP TABLE IF EXISTS tbl_ScanCounter");
        database.execSQL("DROP TABLE IF EXISTS tbl_TransferClockOff");
        database.execSQL("DROP TABLE IF EXISTS tbl_LastJobID");

        // Create tables again
        onCreate(database);
    }

    //custom code below here
    private void subOpenDB(){
        try{
            // If the connection was closed elsewhere, this reopens it, so callers never need to
            // check its state themselves.
            if(!db.isOpen()){
                db = this.getWritableDatabase();
            }
        }catch(Exception e){
            // db is still null on first use
            db = this.getWritableDatabase();
        }
    }

    // the shared connection is kept open
    public void subCloseDB(SQLiteDatabase database){
    }

    /**
     * Formats the current local time as "yyyy-MM-dd HH:mm:ss"; as text, this sorts in time order,
     * which suits the lastupdated TEXT columns.
     */
    private String strNow(){

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();

        return df.format(date);
    }

    /**
     * Passing a null where clause deletes every row but keeps the table; SQLite's AUTOINCREMENT
     * counter is not reset, so later ids keep rising.
     */
    public void subDeleteTable(String strTableName){
        subOpenDB();
        db.delete(strTableName, null, null);
        subCloseDB(db);

    }

    /**
     * Counts rows by selecting every id and asking the cursor for its size; an empty table gives
     * 0.
     */
    public int intTableCount(String strTableName){
        int intCount = 0;

        subOpenDB();
        Cursor myCursor = db.rawQuery("Select id as _id from " + strTableName, null);

        try{

            intCount = myCursor.getCount();

        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

        return intCount;
    }

    /**
     * Expects a query whose first column is an integer, such as a count. If several rows come
     * back, the last row's value is kept. Any failure gives 0, whether bad SQL, a null cell or
     * text like "2.5" that parseInt rejects. For example, one row holding "7" gives 7.
     */
    public int intTableDataSQL(String strSQL){
        int intCount = 0;

        subOpenDB();
        Cursor myCursor = null;

        try{
            myCursor = db.rawQuery(strSQL, null);
            if (myCursor.moveToFirst()) {
                do {
                    // getString on a null cell returns null, and parseInt then throws, which the
                    // catch below turns into 0.
                    intCount = Integer.parseInt(myCursor.getString(0));
                } while (myCursor.moveToNext());
            }else{
                intCount = 0;
            }
        }catch(Exception e){
            intCount = 0;
        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

        return intCount;
    }

    /**
     * strWhere is pasted after "where id > 0 ", so it must be empty or start with " and ...", for
     * example " and JobID = 3". The newest row by id is the only one read.
     */
    public String getTableData(String strTableName, String strWhere, String strColName){
        String strResult = "";

        subOpenDB();
        // The column, table and where text are joined straight into the SQL, so callers must pass
        // valid SQL fragments.
        Cursor myCursor = db.rawQuery("Select " + strColName + " from " + strTableName + " where id > 0 " + strWhere + " order by id desc LIMIT 1", null);

        try{
            if (myCursor.moveToFirst()) {
                do {
                    strResult = myCursor.getString(0);
                } while (myCursor.moveToNext());
            }else{
                strResult = "";
            }
        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

        // A null cell makes getString return null; TextUtils.isEmpty treats null as empty, so the
        // result becomes "" and the equalsIgnoreCase call below cannot hit a null.
        if(TextUtils.isEmpty(strResult)){
            strResult = "";
        }

        // A stored literal "null" string, in any case, is also returned as "".
        if(strResult.equalsIgnoreCase("null")){
            strResult = "";
        }

        return strResult;
    }

    /**
     * Returns the first column of the last row as a double. Null cells are skipped, so they leave
     * the previous value, and no rows gives 0.0. Text that is not a number throws
     * NumberFormatException out of this method.
     */
    public double dblTableData(String strSQL){
        double dblCount = 0;

        subOpenDB();
        Cursor myCursor = db.rawQuery(strSQL, null);

        try{
            if (myCursor.moveToFirst()) {
                do {
                    if (!myCursor.isNull(0)) dblCount = Double.parseDouble(myCursor.getString(0));
                } while (myCursor.moveToNext());
            }else{
                dblCount = 0.0;
            }
        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

        return dblCount;
    }

    /**
     * Gathers the first column of every row in query order; null cells are added to the list as
     * null entries, and no rows gives an empty list.
     */
    public ArrayList<String> arraylistSQL(String strSQL){
        ArrayList<String> list = new ArrayList<String>();

        subOpenDB();
        Cursor myCursor = db.rawQuery(strSQL, null);

        try{
            if (myCursor.moveToFirst()) {
                do{
                    list.add(myCursor.getString(0));
                } while (myCursor.moveToNext());
            }
        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

        return list;
    }

    /**
     * The varargs are bound to the ? placeholders in order; with no extra arguments, an empty
     * array is passed.
     */
    public void dbExecute(String strSQL, Object... objects ){
        subOpenDB();
        try {
            db.execSQL(strSQL, objects);
        } finally {
            subCloseDB(db);
        }
    }

    /**
     * rawQuery does not run the statement until the cursor is first moved, so moveToFirst is what
     * actually carries out the update.
     */
    public void subUpdateNoArgs(String strSQL){
        subOpenDB();
        Cursor myCursor = db.rawQuery(strSQL, null);

        try{
            myCursor.moveToFirst();
        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

    }

    /**
     * Binds the first intArgs of the ten string arguments, in order, to the ? placeholders. For
     * example, intArgs = 2 binds {strArgA1, strArgA2}, zero or less binds none, and more than 10
     * still binds only ten. The count must match the placeholders in strSQL.
     */
    public double dblTblWithArgs(String strSQL, int intArgs, String strArgA1, String strArgA2, String strArgA3, String strArgA4, String strArgA5, String strArgA6, String strArgA7, String strArgA8, String strArgA9, String strArgA10){
        List<String> myList = new ArrayList<String>();

        if(intArgs > 0){
            myList.add(strArgA1);
        }
        if(intArgs > 1){
            myList.add(strArgA2);
        }
        if(intArgs > 2){
            myList.add(strArgA3);
        }
        if(intArgs > 3){
            myList.add(strArgA4);
        }
        if(intArgs > 4){
            myList.add(strArgA5);
        }
        if(intArgs > 5){
            myList.add(strArgA6);
        }
        if(intArgs > 6){
            myList.add(strArgA7);
        }if(intArgs > 7){
            myList.add(strArgA8);
        }if(intArgs > 8){
            myList.add(strArgA9);
        }if(intArgs > 9){
            myList.add(strArgA10);
        }

        // Sized from the list, so the array holds exactly the arguments picked above.
        String[] array = new String[myList.size()];
        myList.toArray(array);
        double dblCount = 0;

        subOpenDB();
        Cursor myCursor = db.rawQuery(strSQL, array);

        try{
            if (myCursor.moveToFirst()) {
                do {
                    try {
                        // A null or non-numeric cell makes this row's value 0.0. As the loop keeps
                        // the last row, the result is the last row's number, or 0 if there are no
                        // rows.
                        dblCount = Double.parseDouble(myCursor.getString(0));
                    }catch (Exception es){
                        dblCount = 0.0;
                    }
                } while (myCursor.moveToNext());
            }
        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

        return dblCount;
    }

    /**
     * Uses the same argument picking as dblTblWithArgs and returns the first column of the last
     * row as a string. No rows, a null cell or the text "null" all give "".
     */
    public String getResulstTblWithArgs(String strSQL, int intArgs, String strArgA1, String strArgA2, String strArgA3, String strArgA4, String strArgA5, String strArgA6, String strArgA7, String strArgA8, String strArgA9, String strArgA10){
        List<String> myList = new ArrayList<String>();

        if(intArgs > 0){
            myList.add(strArgA1);
        }
        if(intArgs > 1){
            myList.add(strArgA2);
        }
        if(intArgs > 2){
            myList.add(strArgA3);
        }
        if(intArgs > 3){
            myList.add(strArgA4);
        }
        if(intArgs > 4){
            myList.add(strArgA5);
        }
        if(intArgs > 5){
            myList.add(strArgA6);
        }
        if(intArgs > 6){
            myList.add(strArgA7);
        }if(intArgs > 7){
            myList.add(strArgA8);
        }if(intArgs > 8){
            myList.add(strArgA9);
        }if(intArgs > 9){
            myList.add(strArgA10);
        }

        String[] array = new String[myList.size()];
        myList.toArray(array);
        String strResult = "";

        subOpenDB();
        Cursor myCursor = db.rawQuery(strSQL, array);

        try{
            if (myCursor.moveToFirst()) {
                do {
                    strResult = myCursor.getString(0);
                } while (myCursor.moveToNext());
            }
        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

        if(TextUtils.isEmpty(strResult)){
            strResult = "";
        }

        if(strResult.equalsIgnoreCase("null")){
            strResult = "";
        }

        return strResult;
    }

    /**
     * Builds a FinishedForDayDetails for each row, and only the last row in strOrderBy order is
     * returned, so ordering "id" returns the newest. strOrderBy must not be empty, or the SQL ends
     * in "order by " and fails. No rows gives null.
     */
    public FinishedForDayDetails getFinishedForDayDetails(String strWhere, String strOrderBy){
        FinishedForDayDetails finishedForDayDetails = null;
        subOpenDB();
        // strWhere follows "where id > 0 ", so it must be empty or begin with " and".
        String strSQL = "SELECT * FROM tbl_FinishedForDay where id > 0 " + strWhere + " order by " + strOrderBy;
        Cursor myCursor = db.rawQuery(strSQL, null);

        try{
            if (myCursor.moveToFirst()) {

                do{
                    finishedForDayDetails = new FinishedForDayDetails(myCursor);
                }while (myCursor.moveToNext());
            }else{
                finishedForDayDetails = null;
            }
        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

        return finishedForDayDetails;
    }

    /**
     * Sets one field to a string value on the row whose id equals strID, binding the id as an
     * argument. If no row matches, nothing changes.
     */
    public void subUpdateTableByID(String strTableName, String strID, String strFieldName, String strFieldValue){
        subOpenDB();
        ContentValues cv=new ContentValues();
        cv.put(strFieldName, strFieldValue);
        String[] args = new String[] { strID };
        db.update(strTableName, cv, "id=?", args);
        subCloseDB(db);
    }

    /**
     * Returns the ids of matching rows as strings, in strOrderBy order; strWhere and strOrderBy
     * follow the same rules as in getFinishedForDayDetails.
     */
    public ArrayList<String> arraylistTable(String strTableName, String strWhere, String strOrderBy){
        ArrayList<String> list = new ArrayList<String>();

        subOpenDB();
        // Naming the column _id keeps the result in the form that Android cursor adapters expect.
        String strSQL = "SELECT id as _id FROM " + strTableName + " where id > 0 " + strWhere + " order by " + strOrderBy;
        Cursor myCursor = db.rawQuery(strSQL, null);

        try{
            if (myCursor.moveToFirst()) {
                do{

                    list.add(myCursor.getString(0));
                } while (myCursor.moveToNext());
            }
        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

        return list;
    }

    /**
     * Like arraylistTable but returns strSelectCol's values; if strSelectCol names several
     * columns, only the first is read.
     */
    public ArrayList<String> arraylistTableSelectVal(String strSelectCol, String strTableName, String strWhere, String strOrderBy){
        ArrayList<String> list = new ArrayList<String>();

        subOpenDB();
        String strSQL = "SELECT " + strSelectCol + " FROM " + strTableName + " where id > 0 " + strWhere + " order by " + strOrderBy;
        Cursor myCursor = db.rawQuery(strSQL, null);

        try{
            if (myCursor.moveToFirst()) {
                do{

                    // Null cells are added as null entries, so callers must check for them before
                    // using string methods.
                    list.add(myCursor.getString(0));
                } while (myCursor.moveToNext());
            }
        }finally{
            if(myCursor != null && !myCursor.isClosed()){
                myCursor.close();
            }
            subCloseDB(db);
        }

        return list;
    }

}
