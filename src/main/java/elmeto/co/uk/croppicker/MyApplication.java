/*
 * MyApplication is the app's single Application object, and every screen reaches it through static
 * accessors that onCreate fills in. It wraps shared preferences and DatabaseHelper lookups, and it
 * holds the date and number helpers and the dialog and tone feedback. It also owns a scanner
 * object that is created the first time it is asked for and lives until freeScanner releases it.
 * Job, clocking and production work is passed on to a new CPickClasses for each call. The upload
 * methods pair a JSON builder with a table, and blDataUpload posts the document to the cloud and,
 * on an OK reply, deletes or marks the rows it sent.
 */
package elmeto.co.uk.croppicker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import elmeto.co.uk.croppicker.datauploadtasks.AsyncDeleteOldData;
import elmeto.co.uk.croppicker.datauploadtasks.CreateJson;
import elmeto.co.uk.croppicker.datauploadtasks.DataUploadHeartBeat;
import elmeto.co.uk.croppicker.datauploadtasks.JsonBreaks;
import elmeto.co.uk.croppicker.datauploadtasks.JsonCheckJob;
import elmeto.co.uk.croppicker.datauploadtasks.JsonClocking;
import elmeto.co.uk.croppicker.datauploadtasks.JsonDailyCost;
import elmeto.co.uk.croppicker.datauploadtasks.JsonDeductions;
import elmeto.co.uk.croppicker.datauploadtasks.JsonEndOfDay;
import elmeto.co.uk.croppicker.datauploadtasks.JsonEraseDatabase;
import elmeto.co.uk.croppicker.datauploadtasks.JsonPPCJob;
import elmeto.co.uk.croppicker.datauploadtasks.JsonPPCNts;
import elmeto.co.uk.croppicker.datauploadtasks.JsonPPCTsk;
import elmeto.co.uk.croppicker.datauploadtasks.JsonProduction;
import elmeto.co.uk.croppicker.scanners.CropwareScannerBase;
import elmeto.co.uk.croppicker.scanners.CropwareScannerNoScan;
import elmeto.co.uk.croppicker.scanners.CropwareScannerZebraCS3070;
import elmeto.co.uk.croppicker.util.CursorUtil;
import elmeto.co.uk.croppicker.viewmodels.ClockingDetails;
import elmeto.co.uk.croppicker.viewmodels.JobInformation;
import elmeto.co.uk.croppicker.viewmodels.WorkerDetails;
import elmeto.co.uk.croppicker.wmclasses.CPickClasses;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class MyApplication extends Application {

    /**
     * Both fields are null until onCreate runs, so getNMAConfig and getAppContext return null if
     * they are called before then.
     */
    private static MyApplication myApp = null;
    private static Context appContext = null;

    /**
     * ScanLabelType is passed to RecordProduction, SoundAction picks the tone in
     * showActivityDialogMessage, and IsWorking is the result of IsWorkerWorking.
     */
    public enum ScanLabelType { sltNone, sltTeam, sltUnique }
    public enum SoundAction { SoundAction_NORMAL, SoundAction_ERROR }
    public enum IsWorking { iwNotWorking, iwOnJob, iwIsWorking }

    // job being created/edited across JobLocation -> JobTask -> JobTaskDetails
    public static volatile JobInformation createJobInfo = null;
    public static boolean hideHrs = false;
    /**
     * It is compared with the offered version in strNewAppVersionAvailable; it stays "" when the
     * package lookup fails, and then any non-empty offered version counts as new.
     */
    public String myAppVersion = "";
    public String strNew;
    public Date UpdateIg;
    public boolean CheckJob = false;
    /**
     * Volatile because it is written on the upload thread and read from other threads; only
     * subDataUpload_PPCJobV2 sets it.
     */
    public volatile boolean isSendingJob = false;

    // DB text format is yyyy-MM-dd HH:mm:ss
    private static final String[] strDBDateFormats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    /**
     * SimpleDateFormat holds mutable parse state, so these shared instances suit one thread at a
     * time; the date helpers below build a new formatter on each call instead.
     */
    public SimpleDateFormat dateFormatDateOnly = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public SimpleDateFormat dateFormatH = new SimpleDateFormat("HH", Locale.US);
    public SimpleDateFormat dateFormatM = new SimpleDateFormat("mm", Locale.US);

    // '.' separator, no grouping: several of these values are parsed back or stored
    public DecimalFormat myDoubleFormat = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * DecimalFormat rounds HALF_EVEN by default: with pattern "0", 2.5 gives "2" and 3.5 gives
     * "4"; the "0.##" family drops trailing zeros, so 4.0 gives "4" and 3.10 gives "3.1".
     */
    public DecimalFormat myDoubleFormatNone = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
    public DecimalFormat myDoubleFormatThree = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));
    public DecimalFormat myDoubleFormatFour = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US));
    public DecimalFormat myDoubleFormatSix = new DecimalFormat("0.######", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * Built by getCurrentScanner the first time it is asked for, and reset to null by freeScanner
     * so that the next request reads the scanner setting again.
     */
    private CropwareScannerBase currentScanner = null;
    /**
     * Created on the first tone and then reused for every later tone.
     */
    private ToneGenerator tgSound = null;

    /**
     * The framework calls this once per process, before any activity, which is why the static
     * self-reference can be set here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // must be first: DatabaseHelper and every screen read these in field initialisers
        myApp = this;
        appContext = getApplicationContext();
        // A failed lookup leaves the version as "" instead of letting the exception stop the
        // application from starting.
        try {
            myAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ex) {
            myAppVersion = "";
        }
        // The end-of-day GUID is created only when none is stored; after that it changes only when
        // subDataUpload_FinishedForDay gets an OK from the cloud.
        if (strPreferenceNameValuePair(R.string.key_EofDGuid).isEmpty()) {
            subSavePreferenceNameValuePair(R.string.key_EofDGuid, UUID.randomUUID().toString());
        }
    }

    public static MyApplication getNMAConfig() {
        return myApp;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private DatabaseHelper dh() {
        return DatabaseHelper.getInstance(this);
    }

    //region Preferences and settings
    public String strPreferenceNameValuePair(String strKey) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(strKey, "");
    }

    public String strPreferenceNameValuePair(int intKey) {
        return strPreferenceNameValuePair(getString(intKey));
    }

    /**
     * apply() updates the in-memory preferences at once and writes them to disk in the background,
     * so a read straight after this already sees the new value.
     */
    public void subSavePreferenceNameValuePair(String strKey, String strValue) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(strKey, strValue).apply();
    }

    public void subSavePreferenceNameValuePair(int intKey, String strValue) {
        subSavePreferenceNameValuePair(getString(intKey), strValue);
    }

    /**
     * The farm ID is stored under the literal key "FarmID", not under a string resource key like
     * the other preferences.
     */
    public String strPreferenceFarmID() {
        return strPreferenceNameValuePair("FarmID");
    }

    public void subSavePreferenceFarmID(String strFarmID) {
        subSavePreferenceNameValuePair("FarmID", strFarmID);
    }

    public String strGetSettingsData(String strColumn) {
        return dh().getSettingsData(strColumn);
    }

    public int CurrentSite() {
        return intSettingsID("Site");
    }

    public int CurrentGroup() {
        return intSettingsID("WorkGroup");
    }

    // "0" = all / none
    private int intSettingsID(String strColumn) {
        // Surrounding spaces are trimmed before parsing, so " 12 " gives 12, while "" or any
        // non-numeric text falls back to 0.
        try {
            return Integer.parseInt(strGetSettingsData(strColumn).trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
    //endregion

    //region User, device and licence
    public String strGetUserID() {
        return dh().getLoginID();
    }

    public String strGetUserData(String strColumn) {
        return dh().getUserData(strGetUserID(), strColumn);
    }

    /**
     * The SerialNo case returns the ANDROID_ID secure setting, or "" when it is absent; any key
     * that is not listed also returns "".
     */
    public String strGetDeviceDetails(String strWhat) {
        switch (strWhat) {
            case "DevIdentity":
                return Build.MANUFACTURER + " " + Build.MODEL;
            case "Platform":
                return "Android " + Build.VERSION.RELEASE;
            case "SerialNo":
                String strID = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                return strID == null ? "" : strID;
            default:
                return "";
        }
    }

    // Local only: a tbl_DeviceRegister row for the farm (any farm for ""), and the licence not expired
    public boolean blDeviceRegistered(String strFarmID) {
        DatabaseHelper dh = dh();
        // Without a register row the device is unregistered whatever farm is asked for.
        if (dh.intDeviceRegisterCount() < 1) return false;
        if (!strFarmID.isEmpty() && !strFarmID.equalsIgnoreCase(dh.getDeviceRegisterData("FarmID"))) return false;
        // same expiry rule as DownLoadDeviceUsers
        String strExpiryDate = strPreferenceNameValuePair("DeviceExpiryDate");
        // The expiry text is parsed to midnight when it has no time part, so the licence counts as
        // expired from the first moment of the expiry day. An empty value or one containing 1900
        // means no expiry.
        return strExpiryDate.isEmpty() || strExpiryDate.contains("1900") || !dtSetDate(strExpiryDate).before(getDatetToday());
    }

    /**
     * The user's DeviceID is copied to preferences on every call, even when blCheck is false; only
     * the routing below depends on blCheck.
     */
    public void subCheckLogin(Context ctx, boolean blCheck) {
        DatabaseHelper dh = dh();
        String strDeviceID = strGetUserData("DeviceID");
        if (!strDeviceID.isEmpty()) {
            subSavePreferenceNameValuePair("DeviceID", strDeviceID);
        }
        if (!blCheck) return;
        // Login cannot work without downloaded users: send the device through registration
        if (dh.intDeviceRegisterCount() < 1) {
            ctx.startActivity(new Intent(ctx, RegisterDevice.class));
        } else if (!blDeviceRegistered(strPreferenceFarmID()) || dh.intUserInfoCount() < 1) {
            ctx.startActivity(new Intent(ctx, DownLoadDeviceUsers.class));
        } else if (ctx instanceof CheckLogin) {
            ((CheckLogin) ctx).finish(); // leaving CheckLogin opens Home (its onPause / onDestroy)
        }
    }

    public String strGetTableLastUpdated(String strTable) {
        String strLastUpdated = dh().getLastUpdated(strTable);
        // A table with no recorded update gets a fixed early timestamp, so the first download asks
        // for every row.
        if (strLastUpdated == null || strLastUpdated.isEmpty()) strLastUpdated = "1900-01-01 00:00:01";
        // Spaces are encoded as %20 because the value is placed straight into a URL query.
        return strLastUpdated.replace(" ", "%20");
    }

    // no network here (UI thread): the version offered by the farm's PrefsTbl row AppVersion
    public String strNewAppVersionAvailable() {
        String strVersion = dh().getTableData("tbl_PrefsTbl", " and KeyName='AppVersion'", "AsString");
        // "" means there is nothing to offer, either because no AppVersion row exists or because
        // it matches the running version.
        return strVersion.isEmpty() || strVersion.equals(myAppVersion) ? "" : strVersion;
    }
    //endregion

    //region Dates
    private Date dtParse(String strDate) {
        if (strDate == null || strDate.trim().isEmpty()) return null;
        for (String strFormat : strDBDateFormats) {
            try {
                return new SimpleDateFormat(strFormat, Locale.US).parse(strDate.trim());
            } catch (ParseException ex) {
            }
        }
        return null;
    }

    public Date dtSetDate(String strDate) {
        // An unparseable or empty string becomes the current moment instead of null, so callers
        // never get null back.
        Date dt = dtParse(strDate);
        return dt == null ? new Date() : dt;
    }

    // truncates a date to the precision of the format
    public Date dtSetDate(Date dt, String strFormat) {
        // The date is formatted and then parsed back with the same pattern, which drops every
        // field the pattern lacks; "yyyy-MM-dd HH:mm", for example, clears the seconds and
        // milliseconds. It uses the default locale.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
            return sdf.parse(sdf.format(dt));
        } catch (ParseException ex) {
            return dt;
        }
    }

    public String strGetFormattedDate(String strDate, String strFormat) {
        Date dt = dtParse(strDate);
        // Unparseable input gives "" and not the current time, unlike dtSetDate.
        return dt == null ? "" : strGetFormattedDateFromDate(dt, strFormat);
    }

    public String strGetFormattedDate(Date dt, String strFormat) {
        return strGetFormattedDateFromDate(dt, strFormat);
    }

    public String strGetFormattedDateFromDate(Date dt, String strFormat) {
        // A new formatter in the device's default locale, so names of months and days follow the
        // device's language.
        return new SimpleDateFormat(strFormat).format(dt);
    }

    public String strGetFDate(Date dt) {
        // Always in the US locale, in the first of the database formats, so dtParse reads the
        // result back exactly to the second.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(dt);
    }

    public String strGetFormattedToday() {
        return strGetFDate(new Date());
    }

    public Date getDatetToday() {
        return new Date();
    }

    public Date dtAddMinutesToDate(Date dt, int intMinutes) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // A negative count moves the date back, and Calendar rolls over hours and days as needed.
        cal.add(Calendar.MINUTE, intMinutes);
        return cal.getTime();
    }

    public double bdlDateDiffMinutes(Date dtFrom, Date dtTo) {
        // The result has a fraction and keeps its sign: 90 seconds gives 1.5, and a dtTo earlier
        // than dtFrom gives a negative value.
        return (dtTo.getTime() - dtFrom.getTime()) / 60000.0;
    }

    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        return CPickClasses.getDateDiff(date1, date2, timeUnit);
    }

    public static int CompareTime(Date dtFirst, Date dtSecond) {
        return CPickClasses.CompareTime(dtFirst, dtSecond);
    }

    public static boolean TimeOverlap(Date DateFrom, Date DateTo, Date BreakStart, Date BreakEnd) {
        return CPickClasses.TimeOverlap(DateFrom, DateTo, BreakStart, BreakEnd);
    }
    //endregion

    //region Numbers
    public String getCurrencyFromDouble(double dbValue) {
        // The symbol and layout follow the device locale, unlike the fixed-US DecimalFormat
        // fields.
        return NumberFormat.getCurrencyInstance(Locale.getDefault()).format(dbValue);
    }

    public boolean isStringNumeric(String str) {
        // It needs one or more ASCII digits and nothing else, so "", "-1" and "1.5" are false, and
        // so is null.
        return str != null && str.matches("[0-9]+");
    }
    //endregion

    //region Colour, dialogs, sounds
    // colour value (not resource id) of a job colour name from array_Colours; white when unknown
    public int intColourID(Context ctx, String strColourName) {
        // Spaces are removed to form a resource name, so "Light Green" looks for color/LightGreen;
        // getIdentifier returns 0 when nothing matches, and that falls back to white.
        int intID = strColourName == null ? 0 : ctx.getResources().getIdentifier(strColourName.replace(" ", ""), "color", ctx.getPackageName());
        return intID == 0 ? Color.WHITE : ContextCompat.getColor(ctx, intID);
    }

    public void showActivityDialogMessage(Context ctx, String strTitle, String strMessage) {
        showActivityDialogMessage(ctx, strTitle, strMessage, SoundAction.SoundAction_NORMAL);
    }

    /**
     * The error sound plays the NACK tone and any other value plays the normal beep, before the
     * dialog opens.
     */
    public void showActivityDialogMessage(Context ctx, String strTitle, String strMessage, SoundAction sound) {
        if (sound == SoundAction.SoundAction_ERROR) soundError(ctx); else soundBeep(ctx);
        subShowDialog(ctx, strTitle, strMessage);
    }

    public void showActivityDialogMessageErrSnd(Context ctx, String strTitle, String strMessage, boolean blErrorSound) {
        if (blErrorSound) soundError(ctx);
        subShowDialog(ctx, strTitle, strMessage);
    }

    /**
     * The support AlertDialog needs a context with an AppCompat theme, normally the calling
     * activity, and not the application context.
     */
    private void subShowDialog(Context ctx, String strTitle, String strMessage) {
        new AlertDialog.Builder(ctx).setTitle(strTitle).setMessage(strMessage).setCancelable(true)
                .setNegativeButton("Close", null).show();
    }

    public void soundBeep(Context ctx) {
        subPlayTone(ToneGenerator.TONE_PROP_BEEP);
    }

    public void soundError(Context ctx) {
        subPlayTone(ToneGenerator.TONE_PROP_NACK);
    }

    /**
     * Each tone plays for 200 ms at full volume on the notification stream. Any failure to create
     * or play the tone is swallowed, so a missing sound never interrupts the operation that asked
     * for it.
     */
    private void subPlayTone(int intTone) {
        try {
            if (tgSound == null) tgSound = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            tgSound.startTone(intTone, 200);
        } catch (Exception ex) {
        }
    }
    //endregion

    //region Scanner
    public CropwareScannerBase getCurrentScanner() {
        // The Zebra class is used only when the setting exactly matches the enum constant's name,
        // case included. If it fails to construct, it falls through to the NoScan scanner, so this
        // never returns null.
        if (currentScanner == null) {
            if (strGetSettingsData("scannertype").equals(CropwareScannerBase.ScannerTypes.ZebraCS3070.name())) {
                try {
                    currentScanner = new CropwareScannerZebraCS3070();
                } catch (Exception ex) {
                    currentScanner = null;
                }
            }
            // no class for the other types: built-in scanners type into the focused field
            if (currentScanner == null) currentScanner = new CropwareScannerNoScan();
        }
        return currentScanner;
    }

    public void freeScanner() {
        if (currentScanner != null) {
            // It is disabled before it is closed, and the field is then cleared so that
            // getCurrentScanner builds a new scanner on its next call.
            currentScanner.disable();
            currentScanner.close();
            currentScanner = null;
        }
    }

    public boolean ValidateBarcode(String strBarcode) {
        // A null barcode throws here, because trim is called before any check.
        String s = strBarcode.trim();
        if (s.isEmpty()) return false;
        CropwareScannerBase.BarcodeTypes[] types = {CropwareScannerBase.BarcodeTypes.Worker, CropwareScannerBase.BarcodeTypes.Team,
                CropwareScannerBase.BarcodeTypes.Unique, CropwareScannerBase.BarcodeTypes.Location, CropwareScannerBase.BarcodeTypes.Task};
        // All-digit codes are accepted without asking the scanner. Anything else is valid only if
        // the scanner recognises it as one of the five listed types.
        return isStringNumeric(s) || getCurrentScanner().ValidateBarcode(types, s) != CropwareScannerBase.BarcodeTypes.Unknown;
    }
    //endregion

    //region Backup and connectivity
    public void exportDatabse(String strDBName, Context ctx, boolean blShowResult, String strSuffix) {
        String strMsg;
        // The copy goes to the app's external files directory under the database name plus the
        // suffix, and it replaces any earlier file with the same name.
        File fBackup = new File(ctx.getExternalFilesDir(null), strDBName + strSuffix);
        try (FileChannel src = new FileInputStream(ctx.getDatabasePath(strDBName)).getChannel();
             FileChannel dst = new FileOutputStream(fBackup).getChannel()) {
            // A raw byte copy of the database file; the try-with-resources closes both channels
            // whether or not the copy succeeds.
            dst.transferFrom(src, 0, src.size());
            strMsg = "The database was backed up to " + fBackup.getAbsolutePath();
        } catch (Exception ex) {
            strMsg = "The database could not be backed up: " + ex.getMessage();
        }
        if (blShowResult) {
            showActivityDialogMessage(ctx, "Back Up Database", strMsg);
        }
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when there is an active network that reports itself connected; this says
        // nothing about whether the cloud server can be reached.
        return ni != null && ni.isConnected();
    }
    //endregion

    //region Jobs, workers, clocking and production (logic in CPickClasses)
    public String getNextJobID() {
        return dh().getNextJobID();
    }

    public String strWorkerData(String strBCID, String strSelect) {
        return dh().getWorkersData(strBCID, strSelect);
    }

    public boolean blValueInJobTasks(String strJobID, String strField, String strValue) {
        return dh().arraylistPPCTskFieldValues(strJobID, strField).contains(strValue);
    }

    /**
     * Each delegate builds a new CPickClasses, so none of its instance state carries over from one
     * call to the next.
     */
    public boolean ClockOn(String strWhatCalledMe, Context context, JobInformation job, String strIDs, Date clockingTime) {
        return new CPickClasses(this).ClockOn(strWhatCalledMe, context, job, strIDs, clockingTime);
    }

    public boolean ClockOnWorker(Context context, JobInformation job, int workerBCID, Date clockingTime, int teamBCID, boolean bl,
                                 String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8) {
        return new CPickClasses(this).ClockOnWorker(context, job, workerBCID, clockingTime, teamBCID, bl, s1, s2, s3, s4, s5, s6, s7, s8);
    }

    public boolean ClockOff(Context context, JobInformation job, int wrkBCID, Date clockingTime, int teamBCID) {
        return new CPickClasses(this).ClockOff(context, job, wrkBCID, clockingTime, teamBCID);
    }

    public boolean ClockOff(Context context, JobInformation job, String wrkBCIDs, Date clockingTime) {
        return new CPickClasses(this).ClockOff(context, job, wrkBCIDs, clockingTime);
    }

    public boolean ClockOff(Context context, JobInformation job, int wrkBCID, Date clockingTime) {
        return new CPickClasses(this).ClockOff(context, job, wrkBCID, clockingTime);
    }

    public IsWorking IsWorkerWorking(Context context, JobInformation job, int wrkBCID, boolean clocking, boolean showStopped) {
        return new CPickClasses(this).IsWorkerWorking(context, job, wrkBCID, clocking, showStopped);
    }

    public boolean ValidWorker(Context context, String strIDs) {
        return new CPickClasses(this).ValidWorker(context, strIDs);
    }

    public boolean RecordProduction(String strWhatCalledMe, Context context, JobInformation job, String strIDs, double quantity,
                                    long labelID, ScanLabelType labelType, boolean blAfterRecordWork) {
        return new CPickClasses(this).RecordProduction(strWhatCalledMe, context, job, strIDs, quantity, labelID, labelType, blAfterRecordWork);
    }

    public void UpdateJobProd(WorkerDetails worker, JobInformation job, int jobID, double qty, double cost, long tskBCID) {
        new CPickClasses(this).UpdateJobProd(worker, job, jobID, qty, cost, tskBCID);
    }

    public boolean UpdateDailyCostProd(int wrkBCID, double amount) {
        return new CPickClasses(this).UpdateDailyCostProd(wrkBCID, amount);
    }

    public void RecalcClocking(ClockingDetails cd, Date started, Date stopped) {
        new CPickClasses(this).RecalcClocking(cd, started, stopped);
    }

    public void RecalcHours(int jobID, boolean blDailyCosts) {
        new CPickClasses(this).RecalcHours(jobID, blDailyCosts);
    }

    public double HourlyRate(JobInformation.TaskInformation tk, long wrkBCID) {
        return new CPickClasses(this).HourlyRate(tk, wrkBCID);
    }

    public double HourlyRate(JobInformation.TaskInformation tk, long wrkBCID, Date when) {
        return new CPickClasses(this).HourlyRate(tk, wrkBCID, when);
    }

    public long CountBreaks(int jobID, int wrkBCID, Date from, Date to) {
        return new CPickClasses(this).CountBreaks(jobID, wrkBCID, from, to);
    }

    public String GetWorkersTeam(String strWrkBCIDs) {
        return new CPickClasses(this).GetWorkersTeam(strWrkBCIDs);
    }

    public String GetTeamWorkers(String strTeamBCIDs) {
        return new CPickClasses(this).GetTeamWorkers(strTeamBCIDs);
    }

    public String strJobTasks(String jobID, boolean bl2, String excludeBCID, boolean blCreating) {
        return new CPickClasses(this).strJobTasks(jobID, bl2, excludeBCID, blCreating);
    }

    public HashMap<String, String> hmReportHoursForJob(JobInformation job) {
        return new CPickClasses(this).hmReportHoursForJob(job);
    }

    public String strGetHoursAndCost(JobInformation job, ClockingDetails cd, Date to) {
        return new CPickClasses(this).strGetHoursAndCost(job, cd, to);
    }

    public double dblGetHours(ClockingDetails cd, Date to) {
        return new CPickClasses(this).dblGetHours(cd, to);
    }
    //endregion

    //region Cloud upload
    public void subCheckUploadHeatbeat() {
        // The upload heartbeat service is started only when no instance of it exists yet, so
        // calling this repeatedly does not start it twice.
        if (!DataUploadHeartBeat.isInstanceCreated()) {
            startService(new Intent(this, DataUploadHeartBeat.class));
        }
    }

    public void subDataUpload_BreaksV2() {
        // Each V2 method pairs a JSON builder with its "to send" query and the table name; that
        // name becomes the tbl value in the URL and the target of the delete and update after an
        // OK.
        blDataUpload(new JsonBreaks(this), R.string.SQL_SLCT_Send2CloudBreaks, R.string.SQL_TBLS_Breaks);
    }

    public void subDataUpload_ClockingV2() {
        blDataUpload(new JsonClocking(this), R.string.SQL_SLCT_Send2CloudClocking, R.string.SQL_TBLS_Clocking);
    }

    public void subDataUpload_DailyCostV2() {
        blDataUpload(new JsonDailyCost(this), R.string.SQL_SLCT_Send2CloudDailyCost, R.string.SQL_TBLS_DailyCost);
    }

    public void subDataUpload_DeductionsV2() {
        blDataUpload(new JsonDeductions(this), R.string.SQL_SLCT_Send2CloudDeductions, R.string.SQL_TBLS_Deductions);
    }

    public void subDataUpload_EraseDatabaseV2() {
        blDataUpload(new JsonEraseDatabase(this), R.string.SQL_SLCT_Send2CloudEraseDB, R.string.SQL_TBLS_EraseDatabase);
    }

    public void subDataUpload_PPCJobV2() {
        // ManageJobs waits while a job upload is running
        isSendingJob = true;
        // The finally block clears the flag even when the upload throws, so ManageJobs cannot be
        // left waiting.
        try {
            blDataUpload(new JsonPPCJob(this), R.string.SQL_SLCT_Send2CloudPpcJob, R.string.SQL_TBLS_PPCJob);
        } finally {
            isSendingJob = false;
        }
    }

    public void subDataUpload_PPCNtsV2() {
        blDataUpload(new JsonPPCNts(this), R.string.SQL_SLCT_Send2CloudPpcNts, R.string.SQL_TBLS_PPCNts);
    }

    public void subDataUpload_PPCTskV2() {
        blDataUpload(new JsonPPCTsk(this), R.string.SQL_SLCT_Send2CloudPpcTsk, R.string.SQL_TBLS_PPCTsk);
    }

    public void subDataUpload_ProductionV2() {
        blDataUpload(new JsonProduction(this), R.string.SQL_SLCT_Send2CloudProduction, R.string.SQL_TBLS_Production);
    }

    // no portal worker document in the app (AsyncPortalWorkers is never started)
    public void subDataUpload_PortalWorkers() {
    }

    public void subDataUpload_FinishedForDay() {
        // the day is on the cloud: a new end of day begins and the day's work is cleared, as an erase does (Tools)
        if (blDataUpload(new JsonEndOfDay(this), 0, R.string.SQL_TBLS_FinishedForDay)) {
            subSavePreferenceNameValuePair(R.string.key_EofDGuid, UUID.randomUUID().toString());
            new AsyncDeleteOldData().execute("");
        }
    }

    // called on the UI thread (Login): sent from a thread of its own
    public void subDataUpload_CheckJob() {
        // blDataUpload does network I/O, which Android does not allow on the main thread, so it
        // runs on this thread; its result is not used.
        new Thread(new Runnable() {
            public void run() {
                blDataUpload(new JsonCheckJob(MyApplication.this), 0, R.string.SQL_TBLS_FinishedForDay);
            }
        }).start();
    }

    // no daily check document in the app; called on the UI thread (Login)
    public void subDataUpload_CheckDaily() {
    }

    // Posts the document a Json class builds to the cloud (androidJSON.aspx?tbl=<Format>). On the cloud's OK the rows it
    // holds (the first user's rows of the "to send" query; one erase at a time) leave that query: rows marked for
    // deletion are deleted, the rest marked sent. Nothing changes on any other outcome: the next beat sends them again.
    private boolean blDataUpload(CreateJson json, int intSend2Cloud, int intTable) {
        // It returns true only when the cloud's reply has status OK; any exception, null JSON or
        // empty query gives false.
        HttpsURLConnection urlConnection = null;
        try {
            String strTable = getString(intTable);
            String strIDs = "";
            // A query id of 0 skips row collection: the document is sent, but no rows are marked
            // afterwards.
            if (intSend2Cloud != 0) {
                Cursor c = dh().dbGetCursor(intSend2Cloud);
                try {
                    // With nothing waiting to be sent, no request is made at all.
                    if (!c.moveToFirst()) return false;
                    int intUserID = CursorUtil.getInt(c, this, R.string.SQL_FLDS_UserID);
                    // The loop gathers ids from consecutive rows that share the first row's
                    // UserID: rows (5, user 3), (7, user 3), (9, user 4) give "5,7". For the erase
                    // table it stops after the first row.
                    do {
                        strIDs += (strIDs.isEmpty() ? "" : ",") + CursorUtil.getInt(c, this, R.string.SQL_FLDS_Id);
                    } while (intTable != R.string.SQL_TBLS_EraseDatabase && c.moveToNext() && intUserID == CursorUtil.getInt(c, this, R.string.SQL_FLDS_UserID));
                } finally {
                    c.close();
                }
            }
            // FarmID as DownloadData finds it
            String strFarmID = strGetUserData("FarmID");
            // A FarmID of "0" on the user row falls back to the device register, and an empty one
            // falls back to the saved preference; an empty user FarmID skips the register lookup
            // and goes straight to the preference.
            if (strFarmID.equalsIgnoreCase("0")) strFarmID = dh().getDeviceRegisterData("FarmID");
            if (strFarmID.isEmpty()) strFarmID = strPreferenceFarmID();
            // The battery's current charge as a percentage, sent inside the document.
            String strBattery = String.valueOf(((BatteryManager) getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            String strJson = json.Execute(strFarmID, strGetDeviceDetails("SerialNo"), strBattery);
            // A builder that returns null means there is no document, and nothing is posted.
            if (strJson == null) return false;

            urlConnection = (HttpsURLConnection) new URL(getString(R.string.cloudURL) + "androidJSON.aspx?tbl=" + strTable + "&farmid=" + strFarmID + "&s=" + strGetDeviceDetails("SerialNo")).openConnection();
            urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            // Connect and read each wait up to 60 seconds, so one upload can block its thread for
            // about two minutes at most.
            urlConnection.setReadTimeout(60000);
            urlConnection.setConnectTimeout(60000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setDoOutput(true);
            try (OutputStream os = urlConnection.getOutputStream()) {
                os.write(strJson.getBytes("UTF-8"));
            }
            // the reply is read as RegisterDevice reads its own: Base64 of {"status":..,"statusreason":..}
            StringBuilder sb = new StringBuilder();
            // HttpURLConnection throws on an error HTTP status when the body is read, and that
            // lands in the catch below as a false result.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) sb.append(line);
            }
            // Every square bracket is removed, so a one-object array such as [{"status":"OK"}]
            // parses as the object itself.
            String strReply = new String(Base64.decode(sb.toString(), Base64.DEFAULT), "UTF-8").replace("[", "").replace("]", "");
            // Any status other than OK, ignoring case, leaves every row untouched.
            if (!new JSONObject(strReply).getString("status").equalsIgnoreCase("OK")) return false;

            if (!strIDs.isEmpty()) {
                // The delete must come first: rows flagged CloudAction 2 are removed, then the
                // update marks the ids that are left. In the reverse order the update would set
                // them all to 1 and the delete would find nothing.
                dh().dbUpdate("DELETE FROM " + strTable + " WHERE CloudAction = 2 AND id IN (" + strIDs + ")");
                dh().dbUpdate("UPDATE " + strTable + " SET CloudAction = 1, senttocloud = 1 WHERE id IN (" + strIDs + ")");
            }
            return true;
        } catch (Exception ex) {
            // an uncaught exception here would end the app (Async* tasks)
            return false;
        } finally {
            // The connection is released on every path, including early returns and exceptions.
            if (urlConnection != null) urlConnection.disconnect();
        }
    }
    //endregion
}
