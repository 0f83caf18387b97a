/*
 * Keeps the app's workers, tasks, teams, jobs, clockings, breaks, deductions, costs, settings and
 * login data in one local SQLite database, built from SQL held in string resources. One helper
 * instance owns a single static database handle that onCreate, onUpgrade and subOpenDB assign.
 * Every data method follows the same path: call subOpenDB, build the SQL (often by joining caller
 * fragments), walk a cursor, close it in finally, then call subCloseDB. Reference tables are
 * refreshed by a delete-all followed by one save call per row. The transaction tables carry
 * logicaldelete and CloudAction columns, which the CloudAction triggers and most queries use to
 * leave out deleted or pending-delete rows.
 */
package elmeto.co.uk.croppicker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import elmeto.co.uk.croppicker.viewmodels.BreakDetails;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.DailyCostDetails;
import elmeto.co.uk.croppicker.viewmodels.DeductionsDetails;
import elmeto.co.uk.croppicker.viewmodels.PPCJobDetails;
import elmeto.co.uk.croppicker.viewmodels.PPCNtsDetails;
import elmeto.co.uk.croppicker.viewmodels.PPCTskDetails;
import elmeto.co.uk.croppicker.viewmodels.ProductionDetails;
import elmeto.co.uk.croppicker.viewmodels.RatesTblDetails;
import elmeto.co.uk.croppicker.viewmodels.TaskDetails;
import elmeto.co.uk.croppicker.viewmodels.WorkerDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Callers reach it only through getInstance, and each data method reopens the shared handle
 * itself, so no open call is needed before any of them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "croppicker";
	/**
	 * SQL text, table names and trigger format strings are all looked up through this application
	 * object, so the helper cannot be built before the application object exists.
	 */
	MyApplication myApp= MyApplication.getNMAConfig();

    /**
     * Read once when the class first loads, so the application context must already be set at that
     * point; the file name comes from a string resource rather than a literal.
     */
    private final static String dbName = MyApplication.getAppContext().getString(R.string.dbname);
    /**
     * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on existing
     * installs, with the stored version as oldVersion.
     */
    private static final int dbVersion = 5;
    /**
     * Static and shared by every method; onCreate, onUpgrade and subOpenDB assign it, and it is
     * null until one of them runs.
     */
    static SQLiteDatabase db;

    // instance of this class
    private static DatabaseHelper fInstance = null;

    private Context context;

    /**
     * Codes stored in each synced table's CloudAction column; the list and sum queries below leave
     * out rows whose code is 2, the DELETE value.
     */
    public enum CloudAction {
        CloudAction_INSERT(0),
        CloudAction_SENT(1),
        CloudAction_DELETE(2),
        CloudAction_UPDATE(3)
        ;

        private final int value;
        private CloudAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a stored code back to its constant by a linear scan over values(); an unknown code
         * falls back to INSERT, so getEnum(3) gives UPDATE while getEnum(9) gives INSERT.
         */
        public static CloudAction getEnum(int value) {
            for(CloudAction v : values())
                if(v.getValue() == value) return v;
            return CloudAction_INSERT;
        }
    }

    // creates an instance of this class with a singleton structure
    public static DatabaseHelper getInstance(Context context) {
        // Lazy singleton: the first caller's context builds the helper, and every later call
        // returns that same instance whatever context it passes.
        if (fInstance == null)
            fInstance = new DatabaseHelper(context);
        return fInstance;
    }

    // private constructor which is called by getInstance only!
    private DatabaseHelper(Context context) {
        // The framework opens the file lazily on the first getWritableDatabase call, and onCreate
        // or onUpgrade runs at that moment.
        super(context, dbName, null, dbVersion);
        // The stored context is the application context, not the argument, so the helper keeps no
        // reference to a short-lived caller context.
        this.context = MyApplication.getAppContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The handle must be stored before the triggers are added, because addTrigger goes through
        // dbExecute and subOpenDB; finding it open stops them from calling getWritableDatabase
        // from inside onCreate, which SQLiteOpenHelper rejects as a recursive open.
        this.db = db;

        // Each CREATE statement is a string resource; every table must exist before the trigger
        // statements that follow refer to it.
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Breaks));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Clocking));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Deductable));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Deductions));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Devices));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_DeviceRegister));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_DailyCost));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_EraseDatabase));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Gangs));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Locations));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_LookupInfo));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_LoggedInUser));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_PPCGng));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_PPCJob));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_PPCNts));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_PPCTsk));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_PrefsTbl));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Production));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_RatesTbl));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_RemoteClients));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_RemoteClocking));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_RemoteProduction));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Settings));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Tasks));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Team));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_TeamWorker));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_UserInfo));
        this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Workers));

        //add cloudaction trigger
         addTrigger(R.string.SQL_TBLS_Breaks);
         // This call and its neighbours give only the eight transaction tables the CloudAction
         // trigger; each resource holds a table name, which addTrigger puts into the trigger SQL.
         addTrigger(R.string.SQL_TBLS_Clocking);
         addTrigger(R.string.SQL_TBLS_Deductions);
         addTrigger(R.string.SQL_TBLS_DailyCost);
         addTrigger(R.string.SQL_TBLS_PPCJob);
         addTrigger(R.string.SQL_TBLS_PPCNts);
         addTrigger(R.string.SQL_TBLS_PPCTsk);
         addTrigger(R.string.SQL_TBLS_Production);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stored for the same reason as in onCreate, so the nested trigger calls reuse this handle
        // rather than reopening.
        this.db = db;

        // A target version below 2 drops every known table by name and rebuilds the whole schema
        // through onCreate, so all local data is lost.
        if (newVersion < 2) {
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Breaks");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Clocking");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Deductable");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Deductions");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Devices");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_DeviceRegister");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_DailyCost");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_EraseDatabase");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Gangs");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Locations");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_LookupInfo");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_LoggedInUser");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_PPCGng");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_PPCJob");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_PPCNts");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_PPCTsk");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_PrefsTbl");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Production");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_RatesTbl");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_RemoteClients");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_RemoteClocking");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_RemoteProduction");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Settings");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Tasks");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Team");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_TeamWorker");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_UserInfo");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Workers");
            onCreate(db);
        }
        // An install older than version 2 has its eight synced tables plus the erase table dropped
        // and rebuilt with triggers; their rows are lost, while the reference tables keep theirs.
        if (oldVersion < 2) {
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Breaks");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Clocking");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Deductions");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_DailyCost");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_EraseDatabase");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_PPCJob");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_PPCNts");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_PPCTsk");
            this.db.execSQL("DROP TABLE IF EXISTS tbl_Production");

            this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Breaks));
            this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Clocking));
            this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Deductions));
            this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_DailyCost));
            this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_EraseDatabase));
            this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_PPCJob));
            this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_PPCNts));
            this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_PPCTsk));
            this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_Production));

            //add cloudaction trigger
             addTrigger(R.string.SQL_TBLS_Breaks);
             addTrigger(R.string.SQL_TBLS_Clocking);
             addTrigger(R.string.SQL_TBLS_Deductions);
             addTrigger(R.string.SQL_TBLS_DailyCost);
             addTrigger(R.string.SQL_TBLS_PPCJob);
             addTrigger(R.string.SQL_TBLS_PPCNts);
             addTrigger(R.string.SQL_TBLS_PPCTsk);
             addTrigger(R.string.SQL_TBLS_Production);

        }
        // Any target of 4 or more, which covers every upgrade to the current version 5, rebuilds
        // the device register table, so the stored registration is cleared on each such upgrade.
        if (newVersion >= 4) {
            this.db.execSQL("DROP TABLE IF EXISTS tbl_DeviceRegister");
            this.db.execSQL(myApp.getResources().getString(R.string.SQL_CRTE_DeviceRegister));
        }

    }

    /**
     * Resource-id overload: resolves the SQL text from strings and delegates, so the same SQL can
     * be kept in resources with ? placeholders.
     */
    public Cursor dbGetCursor(int nResourceString, Object... bindArgs){ return dbGetCursor(myApp.getResources().getString(nResourceString), bindArgs); }
    /**
     * Converts each bind argument with toString because rawQuery binds strings only; a null
     * argument throws here. The cursor comes back open and positioned before the first row, and
     * the caller must close it.
     */
    public Cursor dbGetCursor(String sSQL, Object... bindArgs){
        List<String> list = new ArrayList<String>();
        for (Object element : bindArgs) {
            list.add(element.toString());
        }
        String[] bFields = new String[list.size()];
        list.toArray(bFields);
        subOpenDB();
        return db.rawQuery(sSQL,bFields);
    }

    /**
     * Resource-id overload of the single-value reader below.
     */
    public String getResult(int nResourceString, Object... bindArgs){
        return getResult(myApp.getResources().getString(nResourceString), bindArgs);
    }
    public String getResult(String sSQL, Object... bindArgs){
        Cursor c = null;
        String sResult = "";
        c = dbGetCursor(sSQL,bindArgs);

        try {
            // Every row is visited and only the first column of the last one is kept, so a query
            // returning 5 then 8 yields "8".
            if (c.moveToFirst()) {
                do {
                    sResult = c.getString(0);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null && !c.isClosed()) { c.close(); }
            subCloseDB(DatabaseHelper.db);
        }
        // No rows, an SQL NULL (getString gives null) and the text "null" in any letter case all
        // come back as the empty string, so callers never receive null.
        return TextUtils.isEmpty(sResult)?"":sResult.equalsIgnoreCase("null")?"":sResult;
    }

    public void dbDelete(int nResourceString){ dbDelete(myApp.getResources().getString(nResourceString)); }
    /**
     * Deletes every row of the named table but keeps the table, its schema and its triggers.
     */
    public void dbDelete(String sTbl) {
        subOpenDB();
        db.delete(sTbl, null, null);
        subCloseDB(DatabaseHelper.db);
    }
    public void dbExecute(int nResourceString, Object... bindArgs){
        dbExecute(myApp.getResources().getString(nResourceString),  bindArgs);
    }
    /**
     * Runs a statement that returns no rows. Any exception from execSQL stops here and is not
     * rethrown, so the caller gets no indication either way.
     */
    public void dbExecute(String sSQL, Object... bFields){
        subOpenDB();
        try {
            db.execSQL(sSQL, bFields);
        }  catch(Exception e) {
            subCloseDB(DatabaseHelper.db);
        }
    }
    public int dbRecordCount(int nResourceString, Object... bindArgs){
        return dbRecordCount(myApp.getResources().getString(nResourceString), bindArgs);
    }
    /**
     * Returns how many rows the query gives; no rows, or an exception while reading, gives 0.
     */
    public int dbRecordCount(String sSQL, Object... bindArgs){
        int nRecs=0;
        Cursor c = dbGetCursor(sSQL,bindArgs);
        try {
            if (c.moveToFirst()) { nRecs = c.getCount(); }
        } catch(Exception e) {
        } finally {
            if (c != null && !c.isClosed()) { c.close(); }
            subCloseDB(DatabaseHelper.db);
        }
        return nRecs;
    }
    public void dbUpdate(int nResourceString, Object... bindArgs){
        dbUpdate(myApp.getResources().getString(nResourceString), bindArgs);
    }
    /**
     * For write statements sent through rawQuery: such a statement executes only when the cursor
     * is stepped, so moveToFirst is what applies the change.
     */
    public void dbUpdate(String sSQL, Object... bindArgs){
        Cursor c = dbGetCursor(sSQL,bindArgs);
        try {
            c.moveToFirst();
        } catch(Exception e) {
        } finally {
            if (c != null && !c.isClosed()) { c.close(); }
            subCloseDB(DatabaseHelper.db);
        }
    }

    public boolean isColumnExists(String tableName, String columnToCheck) {
        Cursor cursor = null;
        try {
            // one row per column of the table
            cursor = dbGetCursor("PRAGMA table_info(" + tableName + ")");

            // getColumnIndexOrThrow throws if the column `name` is missing
            if (cursor.getColumnIndexOrThrow("name") >= 0) {
                // Found column `name`
                while (cursor.moveToNext()) {
                    // Extract the column name
                    String columnName =
                            cursor.getString(cursor.getColumnIndex("name"));
                    // The match is case-sensitive, so a column stored as "cloudaction" does not
                    // match "CloudAction" here even though SQLite treats the two names as the
                    // same.
                    if (columnName.equals(columnToCheck)) {
                        return true;
                    }
                }
                // Reached once the cursor is used up; a new cursor starts before the first row, so
                // moveToNext has already visited every column.
                return false;
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            subCloseDB(DatabaseHelper.db);
        }
        return false;
    }

    private void addColumnAndTrigger(int nResourceString) {
        //table name from the resource
        String tgsTableName = myApp.getResources().getString(nResourceString);

        if (!isColumnExists(tgsTableName, myApp.getResources().getString(R.string.SQL_FLDS_CloudAction)))
        {
            //add column if missed
            dbExecute(myApp.getResources().getString(R.string.SQL_ALTR_AddCouldColumn, tgsTableName));
        }
        addTrigger(tgsTableName);
    }

    /**
     * The trigger SQL resource is a format string that takes the table name three times. Since it
     * runs through dbExecute, any failure creating the trigger is swallowed.
     */
    private void addTrigger(String tgsTableName)
    {
        //create the cloudaction trigger for the table
         dbExecute(myApp.getResources().getString(R.string.SQL_TRGR_CloudAction, tgsTableName,tgsTableName,tgsTableName));

    }
    /**
     * Resource-id overload: the resource holds the table name, not SQL.
     */
    private void addTrigger(int nResourceString) {

        addTrigger(myApp.getResources().getString(nResourceString));

    }
    /**
     * Reopens only when needed. While the static handle is still null, isOpen throws and the catch
     * branch opens the database; getWritableDatabase may itself run onCreate or onUpgrade, which
     * set the field as well.
     */
    private void subOpenDB() {
        try {
            if (!this.db.isOpen() ) {
                this.db=this.getWritableDatabase();
            }

        } catch (Exception e) {
            this.db=this.getWritableDatabase();
        }
    }

    /**
     * Local time with zero-padded fields from year down to second, so plain string comparison and
     * MAX(lastupdated) order these values by time. SimpleDateFormat is not thread-safe, and an
     * instance made per call is never shared.
     */
    private String strNow() {
        Date date = new Date();
        String strDateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        return sdf.format(date);
    }
    /**
     * Parses the first column of each row as an int and returns the last one; an empty result, a
     * NULL (parseInt(null) throws) or text such as "2.5" leaves the result at 0.
     */
    public int intTableDataSQL(String sSQL){
        int nIntVal=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { int nParsed; do { nParsed=Integer.parseInt(c.getString(0));
            } while (c.moveToNext()); nIntVal=nParsed; }
        } catch(Exception e) {} finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return nIntVal;
    }
    public String getLastUpdated(String sTable) {
        // Returned when the table is empty: MAX over no rows gives one row holding NULL, which the
        // isNull check skips. This value sorts before any timestamp in strNow's format.
        String sLastUpdated="1900-01-01 00:00:01";

        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select MAX(lastupdated) from " + sTable + " LIMIT 1";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { if (!c.isNull(0)) sLastUpdated = c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return sLastUpdated;
    }
    /**
     * Empties the device register; subDeviceRegister calls it first so that exactly one
     * registration row remains afterwards.
     */
    void subDeleteDeviceRegister(String sDISTRIBUTEDBY) {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_DeviceRegister", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }

    /**
     * getCount walks the whole result, so this is the full row count, and it is 0 for an empty
     * table.
     */
    public int intDeviceRegisterCount() {
        int nRecCount=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select id as _id from tbl_DeviceRegister";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            nRecCount = c.getCount();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return nRecCount;
    }
    /**
     * sGetData is placed directly in the select list, so it may be a column or an expression; with
     * several rows the last one wins, and empty or "null" text becomes "".
     */
    public String getDeviceRegisterData(String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from tbl_DeviceRegister";
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * Replace rather than append: the delete followed by one insert leaves a single row holding
     * the farm id and the current timestamp.
     */
    void subDeviceRegister(String sFarmID) {
        //DELETE RECORDS FIRST OFF
        subDeleteDeviceRegister("MyApp subDeviceRegister()");
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("FarmID", sFarmID);
        values.put("lastupdated", strNow());
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_DeviceRegister", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Row count of the user table, walked in full by getCount.
     */
    public int intUserInfoCount() {
        int nRecCount=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select id as _id from tbl_UserInfo";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            nRecCount = c.getCount();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return nRecCount;
    }
    /**
     * Removes every logged-in user row; subSaveLoggedInUser calls it before inserting.
     */
    public void subDeleteLoggedInUsers() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_LoggedInUser", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    public void subSaveLoggedInUser(String sUserID) {

        // Clearing first keeps at most one logged-in row, so getLoginID, which keeps the last row,
        // reads the current user.
        subDeleteLoggedInUsers();
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();

        values.put("userid", sUserID);
        values.put("lastupdated", strNow());
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_LoggedInUser", null, values);

        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Returns the stored user id, or "0" when none is stored.
     */
    public String getLoginID(){
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select userid from tbl_LoggedInUser";
        // Default when nobody is logged in; an SQL NULL also comes back from getString as null and
        // maps to "0" below, but unlike the other getters the text "null" is returned unchanged.
        String sTheData="0";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"0":sTheData;
    }
    /**
     * Empties the user table before a full refresh through subSaveUserInfo.
     */
    void subDeleteUserInfo() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_UserInfo", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Appends one user row with the values as given; it never deletes, so repeated refreshes
     * without subDeleteUserInfo leave duplicate user rows.
     */
    void subSaveUserInfo(String sFarmID,String sDeviceID,String sUserID,String sDisplayName,String sHHCUserPassword,String sAccessLevel,String sLastUpdated) {
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("FarmID", sFarmID);
        values.put("DeviceID", sDeviceID);
        values.put("UserID", sUserID);
        values.put("DisplayName", sDisplayName);
        values.put("HHCPassword", sHHCUserPassword);
        values.put("AccessLevel", sAccessLevel);
        values.put("lastupdated", sLastUpdated);
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_UserInfo", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    public boolean blTryLogin(String sUserID,String sHHCUserPassword) {
        //OPEN THE DB
        subOpenDB();
        // A null password throws at the character checks below instead of giving false.
        boolean blFound=false;

        // passwords containing '-' or a quote are never accepted
        if (sHHCUserPassword.indexOf("-")<0 && sHHCUserPassword.indexOf("'")<0) {
            //NOW BUILD THE SQL
            String sSQL="Select userid from tbl_UserInfo where userid=? and HHCPassword=? ";
            // Both values are bound, so they are compared exactly as stored; any matching row
            // counts, and several matches still give one true.
            Cursor c = db.rawQuery(sSQL, new String[]{String.valueOf(sUserID), sHHCUserPassword});
            try {
                if (c.moveToFirst()) { do {blFound=true;
                } while (c.moveToNext());  }
            } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

            //SAVE THE LOGGED IN USER RECORD
            if (blFound) {
                // Only a successful match replaces the logged-in row; a failed attempt leaves any
                // earlier login in place.
                subSaveLoggedInUser(sUserID);
            }
        }
        return blFound;
    }
    /**
     * sUserID is joined without quotes, so it must be numeric or already quoted; a bare word would
     * be read as a column name. Empty results become "".
     */
    public String getLoggedInUserData(String sUserID,String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from tbl_LoggedInUser where userid=" + sUserID;
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * Same pattern on the user table: the last matching row's first selected column, with empty,
     * NULL or "null" turned into "".
     */
    public String getUserData(String sUserID,String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from tbl_UserInfo where userid=" + sUserID;
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * Clears lookup rows ahead of a refresh; subSaveLookupInfo then adds one row per call.
     */
    void subDeleteLookupInfo() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_LookupInfo", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Appends one lookup row; the settings lists below filter these rows on LookupType.
     */
    void subSaveLookupInfo(String sLookupID,String sLookupType,String sDescription,String sParentID,String sLastUpdated) {
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("LookupID", sLookupID);
        values.put("LookupType", sLookupType);
        values.put("Description", sDescription);
        values.put("ParentID", sParentID);
        values.put("lastupdated", sLastUpdated);
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_LookupInfo", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * The lookup id is joined unquoted, so a non-numeric id must arrive already quoted.
     */
    public String getLookupInfoData(String sLookupInfoID,String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from tbl_LookupInfo where LookupID=" + sLookupInfoID;
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * Clears the preferences table before it is refilled.
     */
    void subDeletePrefsTbl() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_PrefsTbl", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Appends one preference row; the value columns all take the text they are given, with no
     * conversion.
     */
    void subSavePrefsTbl(String sKeyName,String sKeyOffset,String sAsString,String sAsInteger,String sAsBoolean,String sAsFloat
            ,String sAsDateTime,String sLastUpdated) {
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("KeyName", sKeyName);
        values.put("KeyOffset", sKeyOffset);
        values.put("AsString", sAsString);
        values.put("AsInteger", sAsInteger);
        values.put("AsBoolean", sAsBoolean);
        values.put("AsFloat", sAsFloat);
        values.put("AsDateTime", sAsDateTime);
        values.put("lastupdated", sLastUpdated);
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_PrefsTbl", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Clears locations ahead of a refresh.
     */
    void subDeleteLocations() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_Locations", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Appends one location row as given; arraylistLocations and getLocationsData read these rows
     * by BCID.
     */
    void subSaveLocations(String sLocGuid,String sBCID,String sDescription,String sSite,String sLastUpdated) {
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("LocGuid", sLocGuid);
        values.put("BCID", sBCID);
        values.put("Description", sDescription);
        values.put("Site", sSite);
        values.put("lastupdated", sLastUpdated);
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_Locations", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * The BCID is joined unquoted into the where clause; the last matching row's value wins.
     */
    public String getLocationsData(String sBCID,String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from tbl_Locations where BCID=" + sBCID;
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * Clears the master task list; tbl_PPCTsk rows keep their own copies but are joined back to
     * this table by BCID in arraylistPPCTsk.
     */
    void subDeleteTasks() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_Tasks", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }

    void subSaveTasks(String sTskGuid,String sBCID,String sDescription,String sSite,String sMaxQty
            ,String sOperation,String sWeight,String sInitialPrice,String sClass,String sDestination
            ,String sPayType,String sRate,String sIsHarvest,String sSubOperation,String sHHCMode
            ,String sTaskUnit,String sTaskItems,String sCntItemsUnit,String sTaskPiecesAsWeight
            ,String sLastUpdated) {

        // Boolean text becomes 1 or 0: "True" in any case gives 1, and anything else, including
        // "False" and "", gives 0; a null argument throws. The same rule applies to
        // TaskPiecesAsWeight.
        if (sIsHarvest.equalsIgnoreCase("True")) {sIsHarvest="1";} else {sIsHarvest="0";}

        if (sTaskPiecesAsWeight.equalsIgnoreCase("True")) {sTaskPiecesAsWeight="1";} else {sTaskPiecesAsWeight="0";}

        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("TskGuid", sTskGuid);
        values.put("BCID", sBCID);
        values.put("Description", sDescription);
        values.put("Site", sSite);
        values.put("MaxQty", sMaxQty);
        values.put("Operation", sOperation);
        values.put("Weight", sWeight);
        values.put("InitialPrice", sInitialPrice);
        values.put("Class", sClass);
        values.put("Destination", sDestination);
        values.put("PayType", sPayType);
        values.put("Rate", sRate);
        values.put("IsHarvest", sIsHarvest);
        values.put("SubOperation", sSubOperation);
        values.put("HHCMode", sHHCMode);
        values.put("TaskUnit", sTaskUnit);
        values.put("TaskItems", sTaskItems);
        values.put("CntItemsUnit", sCntItemsUnit);
        values.put("TaskPiecesAsWeight", sTaskPiecesAsWeight);

        values.put("lastupdated", sLastUpdated);

        //AND NOW EXECUTE THE SQL
        db.insert("tbl_Tasks", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Reads one column of the task with this BCID; the value is joined unquoted, as in the other
     * BCID getters.
     */
    public String getTasksData(String sBCID, String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from tbl_Tasks where BCID=" + sBCID;
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * sWhere is added after "id > 0", so it must be empty or begin with " and ". For example
     * sWhere " and JobID=4" reads sGetData from the highest-id matching row, because id desc with
     * LIMIT 1 leaves that row alone.
     */
    public String getTableData(String sTable,String sWhere, String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from " + sTable + " where id > 0 "  + sWhere + " order by id desc LIMIT 1";
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }

    /**
     * Bound variant of the list readers: the first column of each row in result order, or an empty
     * list when there are none.
     */
    public ArrayList<String> getArrayListFromTable(String sSQL, Object... bindArgs){
        ArrayList<String> mylist = new ArrayList<String>();
        Cursor c = dbGetCursor(sSQL,bindArgs);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }

    /**
     * sOrderBy must not be empty, since it follows "order by" directly; sWhere follows the id
     * guard and needs a leading " and ".
     */
    public ArrayList<String> arraylistTasks(String sWhere,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT T.BCID"
                + " FROM tbl_Tasks T"
                + " where T.id > 0 " + sWhere
                + " order by " +  sOrderBy;

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Returns deductable ids; the same sWhere and sOrderBy rules as arraylistTasks apply.
     */
    public ArrayList<String> arraylistDeductables(String sWhere,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT D.DEDID"
            + " FROM tbl_Deductable D"
            + " where D.id > 0 " + sWhere
            + " order by " +  sOrderBy;

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Clears workers before a refresh; this also drops each worker's current job link.
     */
    void subDeleteWorkers() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_Workers", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    void subSaveWorkers(String sWrkrGuid,String sBCID,String sSurname,String sForenames,String sSite
            ,String sUseGlobalRate,String sHrvstRate,String sStnrdRate,String sWorkgang,String sRateAge
            ,String sJobGuid,String sJobID,String sWorked,String sHiRate,String sRatePlusDate
            ,String sDOB,String sPayBand,String sGroupID,String sLastUpdated) {

        // These three flags use the same rule as in subSaveTasks: "True" in any case gives 1,
        // every other value gives 0, and null throws.
        if (sUseGlobalRate.equalsIgnoreCase("True")) {sUseGlobalRate="1";} else {sUseGlobalRate="0";}
        if (sWorked.equalsIgnoreCase("True")) {sWorked="1";} else {sWorked="0";}
        if (sHiRate.equalsIgnoreCase("True")) {sHiRate="1";} else {sHiRate="0";}

        subOpenDB();
        ContentValues values = new ContentValues();
        values.put("WrkrGuid", sWrkrGuid);
        values.put("BCID", sBCID);
        values.put("Surname", sSurname);
        values.put("Forenames", sForenames);
        values.put("Site", sSite);
        values.put("UseGlobalRate", sUseGlobalRate);
        values.put("HrvstRate", sHrvstRate);
        values.put("StnrdRate", sStnrdRate);
        values.put("Workgang", sWorkgang);
        values.put("RateAge", sRateAge);
        values.put("JobGuid", sJobGuid);
        values.put("JobID", sJobID);
        values.put("Worked", sWorked);
        values.put("HiRate", sHiRate);
        values.put("RatePlusDate", sRatePlusDate);
        values.put("DOB", sDOB);
        values.put("PayBand", sPayBand);
        values.put("GroupID", sGroupID);
        values.put("lastupdated", sLastUpdated);
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_Workers", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Reads one column of the worker with this BCID; with duplicate BCIDs the last row returned
     * answers.
     */
    public String getWorkersData(String sBCID, String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from tbl_Workers where BCID=" + sBCID;
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * A clocking is still open while its Stopped column holds the empty string; one such
     * non-deleted row for this job and worker is enough for true.
     */
    public boolean blWorkersClockedIn(String sJobId,String sWrkBCID) {

        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="SELECT * FROM tbl_Clocking WHERE JobID=" + sJobId + " and logicaldelete=0 AND WrkBCID=" + sWrkBCID + " AND Stopped = ''";
        boolean blFound=false;
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { blFound=true;
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return blFound;
    }
    /**
     * Same open-clocking test, keyed on the team instead of a worker.
     */
    public boolean blTeamClockedIn(String sJobId,String sTeamBCID) {

        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="SELECT * FROM tbl_Clocking WHERE JobID=" + sJobId + " and logicaldelete=0 AND TeamBCID=" + sTeamBCID + " AND Stopped = ''";
        boolean blFound=false;
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { blFound=true;
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return blFound;
    }
    /**
     * Same test as blTeamClockedIn but across every job, so any open team clocking gives true.
     */
    public boolean blTeamClockedInToAnyJob(String sTeamBCID) {

        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="SELECT * FROM tbl_Clocking WHERE logicaldelete=0 AND TeamBCID=" + sTeamBCID + " AND Stopped = ''";
        boolean blFound=false;
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { blFound=true;
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return blFound;
    }
    /**
     * Sets one column on every worker row with this BCID; the column name is used as a
     * ContentValues key and the value is stored as text.
     */
    public void subUpdateWorkers(String sId, String sUpdateField,String sUpdateData) {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        ContentValues cv = new ContentValues();
        cv.put(sUpdateField, sUpdateData);
        //AND NOW EXECUTE THE SQL
        db.update("tbl_Workers", cv, "BCID=?", new String[]{sId});
        subCloseDB(DatabaseHelper.db);
    }

    /**
     * BCIDs of workers matching sWhere, in sOrderBy order.
     */
    public ArrayList<String> arraylistWorkers(String sWhere,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT W.BCID"
                + " FROM tbl_Workers W"
                + " where W.id > 0 " + sWhere
                + " order by " +  sOrderBy;

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }

    /**
     * The join keeps only breaks whose WrkBCID matches a worker row; logically deleted rows and
     * rows with CloudAction 2 are left out.
     */
    public ArrayList<String> arraylistWorkerBreaks(String sJobID,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT b.id as _id FROM tbl_Breaks b, tbl_Workers w WHERE b.WrkBCID = w.BCID and b.JobID=" + sJobID + " and b.logicaldelete=0 and CloudAction<>2 ORDER BY " +  sOrderBy;
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }

    /**
     * Same join and filters as the break list, but selecting deductions for one deductable id.
     */
    public ArrayList<String> arraylistWorkerDeductions(String sDedID,String sOrderBy){

        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT d.id as _id FROM tbl_Deductions d JOIN tbl_Workers w ON d.WrkBCID = w.BCID WHERE d.DedID=" + sDedID + " and d.logicaldelete=0 and d.CloudAction<>2 ORDER BY " +  sOrderBy;

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }

    /**
     * Empties the clocking table outright; the trigger does not stop it.
     */
    void subDeleteAllClocking() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_Clocking", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * sWhere comes before the logicaldelete filter, so it must begin with " and ". The loop keeps
     * the last row, so sOrderBy picks the answer: "id" gives the newest row, "id desc" the oldest.
     */
    public String getClockingData(String sWhere, String sGetHow,String sOrderBy) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetHow + " from tbl_Clocking where id > 0 " + sWhere + " and logicaldelete=0 order by " + sOrderBy;
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * sWhere is appended after the logicaldelete filter; a malformed fragment that fails at
     * getCount gives 0 instead of an exception.
     */
    public int intClockingCount(String sWhere) {
        int nRecCount=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select id as _id from tbl_Clocking where id > 0 and logicaldelete=0 " + sWhere;
        Cursor c = db.rawQuery(sSQL, null);
        try {
            nRecCount = c.getCount();
        } catch(Exception e) {
        } finally {
            if (c != null && !c.isClosed()) { c.close(); }
            subCloseDB(DatabaseHelper.db);
        }
        return nRecCount;
    }

    /**
     * Generic count for any table with an id column; sWhere needs a leading " and ".
     */
    public int intTableCount(String sTable, String sWhere) {
        int nRecCount=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select id as _id from " + sTable + " where id > 0 " + sWhere;
        Cursor c = db.rawQuery(sSQL, null);
        try {
            nRecCount = c.getCount();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return nRecCount;
    }

    /**
     * Counts the rows of any caller-written query.
     */
    public int intTableCountSQL(String sSQL) {
        int nRecCount=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        Cursor c = db.rawQuery(sSQL, null);
        try {
            nRecCount = c.getCount();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return nRecCount;
    }

    /**
     * Empties the daily cost table.
     */
    void subDeleteAllDailyCost() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_DailyCost", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * The sync flags start at 0 and lastupdated at the current time; the hour and cost fields are
     * stored as the caller formatted them.
     */
    void subSaveDailyCost(String sWrkrGuid,String sWrkBCID,String sStarted,String sStopped,String sHrsWorked,String sHrsBreaks,String sTotalQty,String sTotalCost,String sUserID,String sDeviceID) {

        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("WrkrGuid", sWrkrGuid);
        values.put("WrkBCID", sWrkBCID);
        values.put("Started", sStarted);
        values.put("Stopped", sStopped);
        values.put("HrsWorked", sHrsWorked);
        values.put("HrsBreaks", sHrsBreaks);
        values.put("TotalQty", sTotalQty);
        values.put("TotalCost", sTotalCost);
        values.put("UserID", sUserID);
        values.put("DeviceID", sDeviceID);
        values.put("senttocloud", "0");
        values.put("logicaldelete", "0");
        values.put("lastupdated", strNow());
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_DailyCost", null, values);
        subCloseDB(DatabaseHelper.db);
    }

    /**
     * Non-deleted daily cost rows for one worker; the BCID is joined unquoted.
     */
    public int intDailyCostCount(String sWrkBCID) {
        int nRecCount=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select id as _id from tbl_DailyCost where logicaldelete=0 and WrkBCID = " + sWrkBCID;
        Cursor c = db.rawQuery(sSQL, null);
        try {
            nRecCount = c.getCount();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return nRecCount;
    }

    /**
     * Empties the team table before a refresh.
     */
    void subDeleteTeam() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_Team", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Row count of the team table.
     */
    public int intTeamCount() {
        int nRecCount=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select id as _id from tbl_Team";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            nRecCount = c.getCount();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return nRecCount;
    }
    /**
     * A new team starts with no job: JobGuid empty and JobID "0", the same state
     * subClearTeamTableJobs returns it to.
     */
    void subSaveTeam(String sTeamBCID,String sDescription,String sSite,String sLastUpdated) {
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("TeamBCID", sTeamBCID);
        values.put("Description", sDescription);
        values.put("Site", sSite);
        values.put("JobGuid", "");
        values.put("JobID", "0");
        values.put("lastupdated", sLastUpdated);
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_Team", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Reads one column of the team with this BCID.
     */
    public String getTeamData(String sTeamBCID, String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from tbl_Team where TeamBCID = " + sTeamBCID;
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * Team BCIDs matching sWhere in sOrderBy order.
     */
    public ArrayList<String> arraylistTeams(String sWhere,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT T.TeamBCID"
                + " FROM tbl_Team T"
                + " where T.id > 0 " + sWhere
                + " order by " +  sOrderBy;

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Workers of one team through tbl_TeamWorker; a link whose WrkBCID has no worker row is
     * dropped by the join, and a worker linked twice is listed twice.
     */
    public ArrayList<String> arraylistTeamWorkers(String sTeamBCID,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT W.BCID"
                + " FROM tbl_Workers W"
                + " JOIN tbl_TeamWorker T ON W.BCID = T.WrkBCID"
                + " WHERE T.TeamBCID=" + sTeamBCID
                + " order by " +  sOrderBy;

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Empties the team-to-worker links before a refresh.
     */
    void subDeleteTeamWorker() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_TeamWorker", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Appends one team-to-worker link row.
     */
    void subSaveTeamWorker(String sTeamBCID,String sWrkrGuid,String sWrkBCID,String sLastUpdated) {
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("TeamBCID", sTeamBCID);
        values.put("WrkrGuid", sWrkrGuid);
        values.put("WrkBCID", sWrkBCID);
        values.put("lastupdated", sLastUpdated);
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_TeamWorker", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Counts link rows matching sWhere, such as " and TeamBCID=3" for one team's size.
     */
    public int intTeamWorkerPerTeamCount(String sWhere) {
        int nRecCount=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select id as _id from tbl_TeamWorker where id > 0 " + sWhere;
        Cursor c = db.rawQuery(sSQL, null);
        try {
            nRecCount = c.getCount();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return nRecCount;
    }
    /**
     * Empties the pay rate table.
     */
    void subDeleteRatesTbl() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_RatesTbl", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Appends one rate row; getRatesTblData and getRatesTblDetails pick rows from these by their
     * where and order arguments.
     */
    void subSaveRatesTbl(String sWorkerAge,String sHrvstRate,String sStnrdRate,String sStnrdPlusRate,String sHiRate,String sHiPlusRate,String sPayBand,String sStarted,String sLastUpdated) {
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("WorkerAge", sWorkerAge);
        values.put("HrvstRate", sHrvstRate);
        values.put("StnrdRate", sStnrdRate);
        values.put("StnrdPlusRate", sStnrdPlusRate);
        values.put("HiRate", sHiRate);
        values.put("HiPlusRate", sHiPlusRate);
        values.put("PayBand", sPayBand);
        values.put("Started", sStarted);
        values.put("lastupdated", sLastUpdated);
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_RatesTbl", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * As with getClockingData, the last row in sOrderBy order answers, so the order decides which
     * rate row is used.
     */
    public String getRatesTblData(String sWhere, String sGetHow, String sOrderBy) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetHow + " from tbl_RatesTbl where id > 0 " + sWhere + " order by " + sOrderBy;
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * Empties the deductable table.
     */
    void subDeleteDeductable() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_Deductable", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Appends one deductable row with its flags stored as given, with no True/False conversion.
     */
    void subSaveDeductable(String sDedID,String sDescription,String sIsManual,String sIsDaily,String sIsWeekly,String sWeekDay,String sAmount,String sSite,String sLastUpdated) {
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("DedID", sDedID);
        values.put("Description", sDescription);
        values.put("IsManual", sIsManual);
        values.put("IsDaily", sIsDaily);
        values.put("IsWeekly", sIsWeekly);
        values.put("WeekDay", sWeekDay);
        values.put("Amount", sAmount);
        values.put("Site", sSite);
        values.put("lastupdated", sLastUpdated);
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_Deductable", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Empties settings; subSaveSettings does not delete, so a fresh save should follow this call.
     */
    void subDeleteSettings() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_Settings", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Row count of the settings table.
     */
    public int intSettingsCount() {
        int nRecCount=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select id as _id from tbl_Settings";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            nRecCount = c.getCount();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return nRecCount;
    }
    /**
     * Inserts a settings row without deleting, with the Bluetooth device name empty and
     * lastupdated at the current time.
     */
    public void subSaveSettings(String sSite,String sWorkGroup,String sOrderWorkers,String sOrderTasks,String sOrderLocations,String sContainerDelay,String sBackUpFrequency,String sShowCounter
            ,String sUniqueLabel,String sScreenQty,String sScannerType) {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("Site", sSite);
        values.put("WorkGroup", sWorkGroup);
        values.put("OrderWorkers", sOrderWorkers);
        values.put("OrderTasks", sOrderTasks);
        values.put("OrderLocations", sOrderLocations);
        values.put("ContainerDelay", sContainerDelay);
        values.put("BackUpFrequency", sBackUpFrequency);
        values.put("ShowCounter", sShowCounter);
        values.put("UniqueLabel", sUniqueLabel);
        values.put("ScreenQty", sScreenQty);
        values.put("scannertype", sScannerType);
        values.put("bluetoothscannerdevicename", "");
        values.put("lastupdated", strNow());
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_Settings", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * With several settings rows, the last one returned answers.
     */
    public String getSettingsData(String sGetHow) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetHow + " from tbl_Settings";
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }

    /**
     * There is no where clause, so the column is set on every settings row.
     */
    public void subUpdateSettings(String sFieldName, String sFieldValue) {
        //OPEN THE DB
        subOpenDB();
        ContentValues cv = new ContentValues();
        cv.put(sFieldName, sFieldValue);
        db.update("tbl_Settings", cv, null, null);
        subCloseDB(DatabaseHelper.db);
    }

    /**
     * Deletes job rows whose created value equals "0", the value stored for jobs saved with
     * sCreated "0".
     */
    public void subDeleteUnsubmittedPPCJobs() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_PPCJob", "created=?", new String[]{"0"});
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Unlinks every worker from its job; it runs through rawQuery, so moveToFirst is what makes
     * the UPDATE execute.
     */
    public void subClearWorkerTableJobs() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        String	sSQL="update tbl_Workers SET JobGuid='', JobID=0, Worked=0";
        Cursor c = db.rawQuery(sSQL, null);
        try { c.moveToFirst();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
    }
    /**
     * Resets every team's JobID to 0, run the same way as subClearWorkerTableJobs.
     */
    public void subClearTeamTableJobs() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        String	sSQL="UPDATE tbl_Team SET JobID=0";
        Cursor c = db.rawQuery(sSQL, null);
        try { c.moveToFirst();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
    }

    /**
     * Deletes every job row with this JobID, whether or not it was logically deleted.
     */
    void subDeleteJobsByJobID(String sJobID) {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_PPCJob", "JobID=?", new String[]{sJobID});
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Empties the job table.
     */
    void subDeleteAllPPCJob() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_PPCJob", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * submitted, senttocloud and logicaldelete start at 0 and lastupdated at the current time;
     * created comes from the caller and is the value subDeleteUnsubmittedPPCJobs keys on.
     */
    void subSavePPCJob(String sJobGuid,String sJobID,String sDescription,String sLocDesc,String sStarted,String sStopped,String sLocBCID,String sLocGuid
            ,String sIsRunning,String sHHCMode,String sSite,String sTotalHours,String sTotalQty,String sTotalCost,String sUserID,String sDeviceID,String sColour,String sCreated) {
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("JobGuid", sJobGuid);
        values.put("JobID", sJobID);
        values.put("Description", sDescription);
        values.put("LocDesc", sLocDesc);
        values.put("Started", sStarted);
        values.put("Stopped", sStopped);
        values.put("LocBCID", sLocBCID);
        values.put("LocGuid", sLocGuid);
        values.put("IsRunning", sIsRunning);
        values.put("HHCMode", sHHCMode);
        values.put("Site", sSite);
        values.put("TotalHours", sTotalHours);
        values.put("TotalQty", sTotalQty);
        values.put("TotalCost", sTotalCost);
        values.put("UserID", sUserID);
        values.put("DeviceID", sDeviceID);
        values.put("Colour", sColour);
        values.put("created", sCreated);
        values.put("submitted", "0");
        values.put("senttocloud", "0");
        values.put("logicaldelete", "0");
        values.put("lastupdated", strNow());
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_PPCJob", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    public String getPPCJobData(String sJobID, String sGetData, Object defaultValue) {

        String sReturn = getPPCJobData(sJobID,sGetData);
        // The inner getter returns the literal "" for every empty result, so the identity
        // comparison catches the empty case; for example, a missing value with default 0 gives
        // "0", while a non-empty value ignores the default.
        if (sReturn == "" && defaultValue != null) {
            sReturn = defaultValue.toString();
        }

        return sReturn;
    }
    /**
     * Logically deleted jobs are skipped; if several live rows share the JobID, the last one wins.
     */
    public String getPPCJobData(String sJobID, String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from tbl_PPCJob where JobID = " + sJobID + " and logicaldelete=0";
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * Updates a job by JobID, including logically deleted rows with that id.
     */
    public void subUpdatePPCJob(String sJobID, String sUpdateField,String sUpdateData) {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        ContentValues cv = new ContentValues();
        cv.put(sUpdateField, sUpdateData);
        //AND NOW EXECUTE THE SQL
        db.update("tbl_PPCJob", cv, "JobID=?", new String[]{sJobID});
        subCloseDB(DatabaseHelper.db);
    }

    /**
     * The logicaldelete filter follows sWhere, so sWhere must be empty or a complete " and ..."
     * condition.
     */
    public ArrayList<String> arraylistPPCJob(String sWhere,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT J.JobID"
                + " FROM tbl_PPCJob J"
                + " where J.id > 0 " + sWhere + " and logicaldelete=0"
                + " order by " +  sOrderBy;

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Jobs marked created and not deleted that have at least one task other than PayType 3 with
     * ThrType 0; DISTINCT is needed because the join yields one row per task.
     */
    public ArrayList<String> arraylistStatsPPCJob(){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT DISTINCT J.JobID"
                + " FROM tbl_PPCJob J"
                + " INNER JOIN tbl_PPCTsk T ON (J.JobID = T.JobID) where (J.id > 0 and J.created=1 and J.logicaldelete=0 AND NOT((T.PayType=3) AND (T.ThrType=0))) order by J.JobID desc";

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Returns one more than the highest live JobID, or "1" when there are none; live jobs 3 and 7
     * give "8". Logically deleted jobs are not counted.
     */
    public String getNextJobID() {
        String sJobID="1";
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select (JobID + 1) from tbl_PPCJob where logicaldelete=0 order by JobID desc LIMIT 1";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sJobID=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return sJobID;
    }
    /**
     * Deletes task rows whose created value equals "0", as for jobs.
     */
    public void subDeleteUnsubmittedPPCTsk() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_PPCTsk", "created=?", new String[]{"0"});
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Deletes every task row of one job.
     */
    public void subDeleteTasksByJobID(String sJobID) {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_PPCTsk", "JobID=?", new String[]{sJobID});
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Empties the job task table.
     */
    public void subDeleteAllPPCTsks() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_PPCTsk", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Values keep their Java types in ContentValues, so a null Integer is stored as SQL NULL;
     * NewTskPercent, NewRate and NewThrRate start at 0, with the same sync flags as subSavePPCJob.
     */
    public void subSavePPCTsk(String sJobGuid,String sJobID,String sDescription,Integer sBCID,String sTskGuid,double sTskPercent
            ,Integer sPayType,double sRate,Integer sIsHarvest,Integer sDefQty,Integer sMaxQty,Integer sQtyReq
            ,double sWeight,double sTotalHours,double sTotalQty,double sTotalWeight,double sTotalCost
            ,Integer sThrType,double sThrAmount,double sThrRate,Integer sUserID,Integer sDeviceID
            ,Integer sClass,String sCreated) {
        //NOW WRITE THE NEW RECORDS TROUGH
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        ContentValues values = new ContentValues();
        values.put("JobGuid", sJobGuid);
        values.put("JobID", sJobID);
        values.put("Description", sDescription);
        values.put("BCID", sBCID);
        values.put("TskGuid", sTskGuid);
        values.put("TskPercent", sTskPercent);
        values.put("NewTskPercent", 0);
        values.put("PayType", sPayType);
        values.put("Rate", sRate);
        values.put("NewRate", 0);
        values.put("IsHarvest", sIsHarvest);
        values.put("DefQty", sDefQty);
        values.put("MaxQty", sMaxQty);
        values.put("QtyReq", sQtyReq);
        values.put("Weight", sWeight);
        values.put("TotalHours", sTotalHours);
        values.put("TotalQty", sTotalQty);
        values.put("TotalWeight", sTotalWeight);
        values.put("TotalCost", sTotalCost);
        values.put("ThrType", sThrType);
        values.put("ThrAmount", sThrAmount);
        values.put("ThrRate", sThrRate);
        values.put("NewThrRate", 0);
        values.put("UserID", sUserID);
        values.put("DeviceID", sDeviceID);
        values.put("Class", sClass);
        values.put("created", sCreated);
        values.put("senttocloud", "0");
        values.put("logicaldelete", "0");
        values.put("lastupdated", strNow());
        //AND NOW EXECUTE THE SQL
        db.insert("tbl_PPCTsk", null, values);
        subCloseDB(DatabaseHelper.db);
    }
    public String getPPCTskData(String sJobID,String sBCID, String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQLADd=" and BCID = " + sBCID;
        // A BCID of "0" drops the task filter, so the newest task row of the job answers. Unlike
        // most getters here, logically deleted rows are included.
        if (sBCID.equalsIgnoreCase("0")) {
            sSQLADd="";
        }
        String sSQL="Select " + sGetData + " from tbl_PPCTsk where JobID = " + sJobID + sSQLADd + " order by id desc LIMIT 1";
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }
    /**
     * Sums task percentages for a job, leaving out one task unless sBCID is "0". Tasks at 40, 35
     * and 25 with the 25 task excluded give 75; with no rows SUM gives NULL, parseDouble(null)
     * throws, and the result is 0.
     */
    public double getJobTotalPercent(String sJobID,String sBCID) {
        subOpenDB();
        String sSQL;

        sSQL="Select sum(TskPercent) from tbl_PPCTsk where logicaldelete=0 and JobID = " + sJobID;
        if (!(sBCID.equalsIgnoreCase("0"))) {
            sSQL+=" and BCID <> " + sBCID;
        }
        String sTheData="0";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        double nRet=0;
        try {
            nRet=Double.parseDouble(sTheData);
        } catch(Exception ignored) {
        }
        return nRet;
    }
    /**
     * Counts live task rows; sWhere needs a leading " and ".
     */
    public int intPPCTskCount(String sWhere) {
        int nRecCount=0;
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select id as _id from tbl_PPCTsk where id > 0 and logicaldelete=0 " + sWhere;
        Cursor c = db.rawQuery(sSQL, null);
        try {
            nRecCount = c.getCount();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return nRecCount;
    }
    public void subUpdatePPCTsk(String sJobID, String sBCID, String sUpdateField,String sUpdateData) {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        ContentValues cv = new ContentValues();
        cv.put(sUpdateField, sUpdateData);
        String sWhereClause="logicaldelete=0 and JobID=? and BCID=?";
        String[] sWhereArguments=new String[] {sJobID,sBCID};

        // A BCID of "0" widens the update to every live task of the job.
        if (sBCID.equalsIgnoreCase("0")) {
            sWhereClause="logicaldelete=0 and JobID=?";
            sWhereArguments=new String[] {sJobID};
        }
        //AND NOW EXECUTE THE SQL
        db.update("tbl_PPCTsk", cv, sWhereClause, sWhereArguments);
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Builds the bind list from the first nArgs slots in order, so nArgs 3 binds sArg1 to sArg3;
     * values above 20 still bind only 20.
     */
    public void subUpdateTblWithArgs20(String sSQL, int nArgs,String sArg1, String sArg2, String sArg3, String sArg4, String sArg5
            ,String sArg6, String sArg7, String sArg8, String sArg9, String sArg10
            , String sArg11, String sArg12, String sArg13, String sArg14, String sArg15
            ,String sArg16, String sArg17, String sArg18, String sArg19, String sArg20) {
        String[] bFields;
        List<String> list = new ArrayList<String>();
        if (nArgs>0) list.add(sArg1);
        if (nArgs>1) list.add(sArg2);
        if (nArgs>2) list.add(sArg3);
        if (nArgs>3) list.add(sArg4);
        if (nArgs>4) list.add(sArg5);
        if (nArgs>5) list.add(sArg6);
        if (nArgs>6) list.add(sArg7);
        if (nArgs>7) list.add(sArg8);
        if (nArgs>8) list.add(sArg9);
        if (nArgs>9) list.add(sArg10);
        if (nArgs>10) list.add(sArg11);
        if (nArgs>11) list.add(sArg12);
        if (nArgs>12) list.add(sArg13);
        if (nArgs>13) list.add(sArg14);
        if (nArgs>14) list.add(sArg15);
        if (nArgs>15) list.add(sArg16);
        if (nArgs>16) list.add(sArg17);
        if (nArgs>17) list.add(sArg18);
        if (nArgs>18) list.add(sArg19);
        if (nArgs>19) list.add(sArg20);
        if (nArgs>0) {
            bFields = new String[list.size()];
            list.toArray(bFields);
            for (String sField : bFields) {
            }
        } else {
            // With nArgs 0 the bind array is null, which rawQuery accepts for SQL without
            // placeholders.
            bFields = null;
        }

        subOpenDB();
        // The statement runs through rawQuery, so the moveToFirst below is what executes it.
        Cursor c = db.rawQuery(sSQL, bFields);
        try {
            c.moveToFirst();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
    }
    /**
     * Ten-slot version of the statement runner; unlike the 20-slot one, an exception while
     * stepping the cursor is caught and not rethrown.
     */
    public void subUpdateTblWithArgs(String sSQL, int nArgs,String sArg1, String sArg2, String sArg3, String sArg4, String sArg5,String sArg6, String sArg7, String sArg8, String sArg9, String sArg10) {
        String[] bFields;
        sSQL.indexOf("DELETE FROM tbl_Production");
        List<String> list = new ArrayList<String>();
        if (nArgs>0) list.add(sArg1);
        if (nArgs>1) list.add(sArg2);
        if (nArgs>2) list.add(sArg3);
        if (nArgs>3) list.add(sArg4);
        if (nArgs>4) list.add(sArg5);
        if (nArgs>5) list.add(sArg6);
        if (nArgs>6) list.add(sArg7);
        if (nArgs>7) list.add(sArg8);
        if (nArgs>8) list.add(sArg9);
        if (nArgs>9) list.add(sArg10);
        if (nArgs>0) {
            bFields = new String[list.size()];
            list.toArray(bFields);
            sSQL.indexOf("DELETE FROM tbl_Production");
            for (String sField : bFields) {
                sSQL.indexOf("DELETE FROM tbl_Production");
            }
        } else {
            bFields = null;
        }

        subOpenDB();
        Cursor c = db.rawQuery(sSQL, bFields);
        try {
            c.moveToFirst();
        } catch(Exception e) {
        } finally {
            if (c != null && !c.isClosed()) { c.close(); }
            subCloseDB(DatabaseHelper.db);
        }
    }
    /**
     * Runs SQL without arguments through rawQuery; moveToFirst makes it execute.
     */
    public void subUpdateNoArgs(String sSQL) {
        //OPEN THE DB
        subOpenDB();
        //AND NOW EXECUTE THE SQL
        Cursor c = db.rawQuery(sSQL, null);
        try {
            c.moveToFirst();
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
    }
    /**
     * Binds the first nArgs slots and returns the first column of the last row, with empty, NULL
     * and "null" turned into "".
     */
    public String getResulstTblWithArgs(String sSQL, int nArgs,String sArg1, String sArg2, String sArg3, String sArg4, String sArg5,String sArg6, String sArg7, String sArg8, String sArg9, String sArg10) {
        String[] bFields;
        List<String> list = new ArrayList<String>();
        if (nArgs>0) list.add(sArg1);
        if (nArgs>1) list.add(sArg2);
        if (nArgs>2) list.add(sArg3);
        if (nArgs>3) list.add(sArg4);
        if (nArgs>4) list.add(sArg5);
        if (nArgs>5) list.add(sArg6);
        if (nArgs>6) list.add(sArg7);
        if (nArgs>7) list.add(sArg8);
        if (nArgs>8) list.add(sArg9);
        if (nArgs>9) list.add(sArg10);
        bFields = new String[list.size()];
        list.toArray(bFields);
        String sResult="";

        subOpenDB();
        Cursor c = db.rawQuery(sSQL, bFields);
        try {
            if (c.moveToFirst()) {
                do {
                    sResult = c.getString(0);
                } while (c.moveToNext());
            }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return TextUtils.isEmpty(sResult)?"":sResult.equalsIgnoreCase("null")?"":sResult;
    }
    /**
     * Each row is parsed on its own and a row that is not an integer sets 0, so the last row alone
     * decides the result, and 0 when there are no rows.
     */
    public int intTblWithArgs(String sSQL, int nArgs,String sArg1, String sArg2, String sArg3, String sArg4, String sArg5,String sArg6, String sArg7, String sArg8, String sArg9, String sArg10) {
        String[] bFields;
        List<String> list = new ArrayList<String>();
        if (nArgs>0) list.add(sArg1);
        if (nArgs>1) list.add(sArg2);
        if (nArgs>2) list.add(sArg3);
        if (nArgs>3) list.add(sArg4);
        if (nArgs>4) list.add(sArg5);
        if (nArgs>5) list.add(sArg6);
        if (nArgs>6) list.add(sArg7);
        if (nArgs>7) list.add(sArg8);
        if (nArgs>8) list.add(sArg9);
        if (nArgs>9) list.add(sArg10);
        bFields = new String[list.size()];
        list.toArray(bFields);
        int  nVal=0;

        subOpenDB();
        Cursor c = db.rawQuery(sSQL, bFields);
        try {
            if (c.moveToFirst()) {
                do {
                    try {
                        nVal = Integer.parseInt(c.getString(0));
                    } catch (Exception e) {
                        nVal = 0;
                    }
                } while (c.moveToNext());
            }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return nVal;
    }
    /**
     * Returns the last row's first column as a double.
     */
    public double dblTblWithArgs(String sSQL, int nArgs,String sArg1, String sArg2, String sArg3, String sArg4, String sArg5,String sArg6, String sArg7, String sArg8, String sArg9, String sArg10) {
        String[] bFields;
        List<String> list = new ArrayList<String>();
        if (nArgs>0) list.add(sArg1);
        if (nArgs>1) list.add(sArg2);
        if (nArgs>2) list.add(sArg3);
        if (nArgs>3) list.add(sArg4);
        if (nArgs>4) list.add(sArg5);
        if (nArgs>5) list.add(sArg6);
        if (nArgs>6) list.add(sArg7);
        if (nArgs>7) list.add(sArg8);
        if (nArgs>8) list.add(sArg9);
        if (nArgs>9) list.add(sArg10);
        bFields = new String[list.size()];
        list.toArray(bFields);
        double  dblVal=0;

        subOpenDB();
        Cursor c = db.rawQuery(sSQL, bFields);
        try {
            if (c.moveToFirst()) {
                do {
                    // Reset for each row so that a final unparsable or NULL value gives 0 rather
                    // than an earlier row's number.
                    dblVal=0;
                    try {
                        dblVal=Double.parseDouble(c.getString(0));
                    } catch (Exception ignored) {
                    }
                } while (c.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return dblVal;
    }

    /**
     * Task BCIDs of one job in insertion order; an empty sCreated skips the created filter and an
     * empty sBCID skips the exclusion. Task rows whose BCID has no master task are dropped by the
     * join.
     */
    public ArrayList<String> arraylistPPCTsk(String sJobID,String sCreated,String sBCID){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT PT.BCID"
                + " FROM tbl_PPCTsk PT, tbl_Tasks T where PT.BCID = T.BCID and PT.logicaldelete=0 and PT.JobID = " + sJobID;
        if (!(sCreated.equalsIgnoreCase("")) ) {
            sSQL += " and PT.created = " + sCreated;
        }
        if (!(sBCID.equalsIgnoreCase("")) ) {
            sSQL += " and PT.BCID <> " + sBCID;
        }
        sSQL += " order by PT.id";

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }

    /**
     * One named column of the job's created, live tasks, ordered by master task description.
     */
    public ArrayList<String> arraylistPPCTskFieldValues(String sJobID,String sFieldName){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT PT." + sFieldName
                + " FROM tbl_PPCTsk PT, tbl_Tasks T where PT.BCID = T.BCID and PT.logicaldelete=0 and PT.created=1 and PT.JobID = " + sJobID
                + " order by T.Description";

        // After subOpenDB the handle is normally open; if it is not, the query is skipped and the
        // list comes back empty.
        if (db.isOpen()) {
            Cursor c = db.rawQuery(sSQL, null);
            try {
                if (c.moveToFirst()) {
                    do {
                        mylist.add(c.getString(0));
                    } while (c.moveToNext());
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                subCloseDB(DatabaseHelper.db);
            }

        }
        return mylist;
    }

    /**
     * Empties the production table.
     */
    void subDeleteProduction() {

        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_Production", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * User ids ordered by display name.
     */
    public ArrayList<String> arraylistUsers(){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="Select userid from tbl_UserInfo order by DisplayName";

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * sType is wrapped in single quotes, so a type containing a quote breaks the SQL; sColName is
     * placed as given.
     */
    public ArrayList<String> arraylistLookupInfoForSettings(String sColName, String sType){

        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT " + sColName + " FROM tbl_LookupInfo WHERE LookupType='" + sType + "' ORDER BY Description";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Lookup ids of rows typed "Site", by description.
     */
    public ArrayList<String> arraylistSitesForSettings(){

        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT LookupID FROM tbl_LookupInfo WHERE (LookupType='Site') ORDER BY Description";

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Lookup ids of rows typed "Workgroup", by description.
     */
    public ArrayList<String> arraylistWorkGroupsForSettings(){

        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT LookupID FROM tbl_LookupInfo WHERE LookupType='Workgroup' ORDER BY Description";

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Location BCIDs with the usual sWhere and sOrderBy rules.
     */
    public ArrayList<String> arraylistLocations(String sWhere,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT BCID"
                + " FROM tbl_Locations"
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Empties the break table.
     */
    void subDeleteAllBreaks() {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        db.delete("tbl_Breaks", null, null);
        //AND NOW EXECUTE THE SQL
        subCloseDB(DatabaseHelper.db);
    }
    /**
     * Break row ids, leaving out logically deleted rows and rows with CloudAction 2; sWhere
     * follows these filters.
     */
    public ArrayList<String> arraylistBreaks(String sWhere,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT id as _id"
                + " FROM tbl_Breaks "
                + " where id > 0 and logicaldelete=0 and CloudAction<>2 " + sWhere
                + " order by " +  sOrderBy;

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }
    /**
     * Reads one column of one break by row id, deleted or not.
     */
    public String getBreaksData(String sID, String sGetData) {
        //OPEN THE DB
        subOpenDB();

        //NOW BUILD THE SQL
        String sSQL="Select " + sGetData + " from tbl_Breaks where id = " + sID;
        String sTheData="";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}

        return TextUtils.isEmpty(sTheData)?"":sTheData.equalsIgnoreCase("null")?"":sTheData;
    }

    /**
     * Row ids of any table with an id column, in sOrderBy order.
     */
    public ArrayList<String> arraylistTable(String sTableName,String sWhere,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT id as _id"
                + " FROM " + sTableName
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }

    /**
     * Like arraylistTable, with a caller-chosen select expression; only its first column is kept.
     */
    public ArrayList<String> arraylistTableSelectVal(String sSelectVal,String sTableName,String sWhere,String sOrderBy){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();
        String sSQL;

        sSQL="SELECT " + sSelectVal
                + " FROM " + sTableName
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }

    /**
     * First column of every row of a caller-written query.
     */
    public ArrayList<String> arraylistSQL(String sSQL){
        ArrayList<String> mylist = new ArrayList<String>();
        subOpenDB();

        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {mylist.add(c.getString(0));
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return mylist;
    }

    /**
     * A new object is built for every row and only the last survives, so sOrderBy decides which
     * row is returned; no matching rows give null. The same holds for each details getter below.
     */
    public BreakDetails getBreakDetails(String sWhere,String sOrderBy){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_Breaks "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        BreakDetails breakDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                breakDetails = new BreakDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return breakDetails;
    }

    /**
     * Unlike getClockingData, this adds no logicaldelete filter, so sWhere must exclude deleted
     * rows if needed.
     */
    public ClockingDetails getClockingDetails(String sWhere,String sOrderBy){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_Clocking "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        ClockingDetails clockingDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                clockingDetails = new ClockingDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return clockingDetails;
    }

    /**
     * Task master row picked by sWhere, last in sOrderBy order.
     */
    public TaskDetails getTaskDetails(String sWhere,String sOrderBy){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_Tasks "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        TaskDetails taskDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                taskDetails = new TaskDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return taskDetails;
    }

    /**
     * Worker row picked by sWhere, last in sOrderBy order.
     */
    public WorkerDetails getWorkerDetails(String sWhere,String sOrderBy){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_Workers "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        WorkerDetails workerDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                workerDetails = new WorkerDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return workerDetails;
    }

    /**
     * Daily cost row picked by sWhere, with no logicaldelete filter added.
     */
    public DailyCostDetails getDailyCostDetails(String sWhere,String sOrderBy){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_DailyCost "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        DailyCostDetails dailyCostDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                dailyCostDetails = new DailyCostDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return dailyCostDetails;
    }

    /**
     * Binds the JobID as text and applies no logicaldelete filter; if several rows share the
     * JobID, the last one returned wins.
     */
    public PPCJobDetails getPPCJobDetails(int  nJobID){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_PPCJob WHERE (JobID=?)";

        PPCJobDetails ppcJobDetails = null;

        Cursor c = db.rawQuery(sSQL, new String[]{String.valueOf(nJobID)});
        try {
            if (c.moveToFirst()) { do {
                ppcJobDetails = new PPCJobDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(db);}
        return ppcJobDetails;
    }

    /**
     * Free-form variant of the job lookup, with the same last-row rule.
     */
    public PPCJobDetails getPPCJobDetails(String sWhere, String sOrderBy){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_PPCJob "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        PPCJobDetails ppcJobDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                ppcJobDetails = new PPCJobDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return ppcJobDetails;
    }

    /**
     * Exact job and task pair, both bound; logically deleted rows can be returned.
     */
    public PPCTskDetails getPPCTskDetails(int nJobID, int nBCID){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_PPCTsk WHERE ((JobID=?) AND (BCID=?))";

        PPCTskDetails ppcTskDetails = null;

        Cursor c = db.rawQuery(sSQL, new String[]{String.valueOf(nJobID),String.valueOf(nBCID)});
        try {
            if (c.moveToFirst()) { do {
                ppcTskDetails = new PPCTskDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(db);}
        return ppcTskDetails;
    }

    /**
     * Free-form variant of the task lookup.
     */
    public PPCTskDetails getPPCTskDetails(String sWhere,String sOrderBy){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_PPCTsk "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        PPCTskDetails ppcTskDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                ppcTskDetails = new PPCTskDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return ppcTskDetails;
    }

    /**
     * Production row picked by sWhere, last in sOrderBy order.
     */
    public ProductionDetails getProductionDetails(String sWhere,String sOrderBy) {
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_Production "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        ProductionDetails productionDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                productionDetails = new ProductionDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return productionDetails;
    }

    /**
     * Deduction row picked by sWhere, with no logicaldelete filter added.
     */
    public DeductionsDetails getDeductionsDetails(String sWhere,String sOrderBy){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_Deductions "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        DeductionsDetails deductionsDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                deductionsDetails = new DeductionsDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return deductionsDetails;
    }

    /**
     * Job note row picked by sWhere, last in sOrderBy order.
     */
    public PPCNtsDetails getPPCNtsDetails(String sWhere,String sOrderBy){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_PPCNts "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        PPCNtsDetails ppcNtsDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                ppcNtsDetails = new PPCNtsDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return ppcNtsDetails;
    }

    /**
     * Rate row picked by sWhere, last in sOrderBy order.
     */
    public RatesTblDetails getRatesTblDetails(String sWhere,String sOrderBy){
        subOpenDB();
        String sSQL;

        sSQL="SELECT *"
                + " FROM tbl_RatesTbl "
                + " where id > 0 " + sWhere
                + " order by " +  sOrderBy;

        RatesTblDetails ratesTblDetails = null;

        Cursor c = DatabaseHelper.db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do {
                ratesTblDetails = new RatesTblDetails(c);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(DatabaseHelper.db);}
        return ratesTblDetails;
    }

    public double getTotalDeductionsByDeductable(String sDedID) {
        subOpenDB();
        String sSQL="Select sum(TotalCost) from tbl_Deductions where logicaldelete=0 and CloudAction<>2 ";
        // An empty or "0" id sums across every deductable; otherwise the id is joined unquoted.
        // With no rows SUM gives NULL, parsing fails and 0 is returned.
        if (!(TextUtils.isEmpty(sDedID))) {
            if (!(sDedID.equalsIgnoreCase("0"))) {
                sSQL += " and DedID = " + sDedID;
            }
        }
        String sTheData="0";
        Cursor c = db.rawQuery(sSQL, null);
        try {
            if (c.moveToFirst()) { do { sTheData=c.getString(0);
            } while (c.moveToNext());  }
        } finally {if (c != null && !c.isClosed()) {c.close();} subCloseDB(db);}
        double nRet=0;
        try {
            nRet=Double.parseDouble(sTheData);
        } catch(Exception ignored) {
        }
        return nRet;
    }

    /**
     * Updates one column of the row with this id in any table; the table and column names are used
     * as given.
     */
    public void subUpdateTableByID(String sTableName, String sId, String sUpdateField,String sUpdateData) {
        //OPEN THE DB
        subOpenDB();
        //NOW BUILD THE SQL
        ContentValues cv = new ContentValues();
        cv.put(sUpdateField, sUpdateData);
        //AND NOW EXECUTE THE SQL
        db.update(sTableName, cv, "id=?", new String[]{sId});
        subCloseDB(DatabaseHelper.db);
    }

    /**
     * The body is empty, so each caller's close request leaves the shared handle open for the next
     * call.
     */
    public void subCloseDB(SQLiteDatabase db) {
        //usually within code you dont need to close the database, unless...
        //you are doing something like writing a bulk insert.
        //or you get an error stating you have too many open cursors.

    }

}
