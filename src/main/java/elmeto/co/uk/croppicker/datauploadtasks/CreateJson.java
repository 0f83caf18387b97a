/*
 * Base for builders that write a JSON upload payload as text into mJson through subclass calls to
 * Begin, Add, BeginArray, EndArray and End, returning it from Execute. mAction remembers the last
 * call and decides the commas: after an Add, the next Add or BeginArray gets one, and after an End
 * or EndArray, the next Begin does. The int overloads resolve the key from string resources
 * through mContext.
 */
package elmeto.co.uk.croppicker.datauploadtasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.MyApplication;
import elmeto.co.uk.croppicker.R;
import elmeto.co.uk.croppicker.util.CursorUtil;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public abstract class CreateJson {

	private static String doubleQuotes = "\"";
	@SuppressLint("StaticFieldLeak")
	protected static MyApplication myApp = MyApplication.getNMAConfig(); // Get Application Context
	private static String newLine = System.getProperty("line.separator");
	private cjLastAction mAction;
	protected String mJson;
	
	private enum cjLastAction {
		CJ_LASTACTION_UNKNOWN,
		CJ_LASTACTION_ADD,
		CJ_LASTACTION_BEGIN,
		CJ_LASTACTION_END
	}
	
	/**
	 * Prints up to six decimals and drops trailing zeros, e.g. 12.3456789 becomes "12.345679" and
	 * 1.50 becomes "1.5"; the constructor forces '.' as the decimal separator so a comma locale
	 * cannot break the JSON number.
	 */
	public DecimalFormat DoubleFormatSix = new DecimalFormat("##.######");
	
	protected final Context mContext;
	protected DatabaseHelper dbHelper;

	public CreateJson(Context Context) {
		mJson = null;
		mAction = cjLastAction.CJ_LASTACTION_UNKNOWN;
		mContext = Context;
		dbHelper = DatabaseHelper.getInstance(Context);
		DecimalFormatSymbols otherSymbols = this.DoubleFormatSix.getDecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		this.DoubleFormatSix.setDecimalFormatSymbols(otherSymbols);
	}
	
	public abstract String Execute(String strFarmId, String strSerial, String strBatteryLevel);
	
	protected void AddAction(Cursor c) {
		// CloudAction 0 writes Action "I", 2 writes "D" and 3 writes "U"; any other value, such as
		// 1, writes no Action key at all.
		switch (CursorUtil.getInt(c, myApp.getResources().getString(R.string.SQL_FLDS_CloudAction))) {
		case 0:
			this.Add(R.string.key_Action, "I");
			break;
		case 2:
			this.Add(R.string.key_Action, "D");
			break;
		case 3:
			this.Add(R.string.key_Action, "U");
			break;
		}
	}
	
	protected void Add(int keyId, Object value) {
		this.Add(this.mContext.getResources().getString(keyId),value);
	}
	
	protected void Add(String key, Object value) {
		if (mAction == cjLastAction.CJ_LASTACTION_ADD) {
			mJson += ",";
		}
		
		// Null is written bare, Integer, Boolean and Double unquoted, and everything else as a
		// string escaped by JSONObject.quote; keys themselves are not escaped.
		if (value == null) {
			mJson += newLine + doubleQuotes + key + doubleQuotes + " : null";
		} else if (value instanceof java.lang.Integer) {
			mJson += newLine + doubleQuotes + key + doubleQuotes + " : " + value.toString();
		} else if (value instanceof java.lang.Double) {
			mJson += newLine + doubleQuotes + key + doubleQuotes + " : " + DoubleFormatSix.format((Double)value);
		} else if (value instanceof Boolean) {
			mJson += newLine + doubleQuotes + key + doubleQuotes + " : " + value.toString();
		} else {
			mJson += newLine + doubleQuotes + key + doubleQuotes + " : " + JSONObject.quote(value.toString());
		}
		mAction = cjLastAction.CJ_LASTACTION_ADD;
	}
	
	protected void Begin() {
		//Should we need to add a comma (,)?
		if (mAction == cjLastAction.CJ_LASTACTION_END) {
			mJson += "," + newLine;
		}

		// Only Begin turns a null mJson into "", so it must be the first call on a new builder;
		// the comma check above cannot fire then, because mAction is still UNKNOWN.
		if (mJson == null) {
			mJson = "";
		}
		mJson += "{";
		mAction = cjLastAction.CJ_LASTACTION_BEGIN;
	}
	
	protected void BeginArray(int keyId) {
		this.BeginArray(this.mContext.getResources().getString(keyId));
	}
	
	protected void BeginArray(String key) {
		if (mAction == cjLastAction.CJ_LASTACTION_ADD) {
			mJson += ",";
		}
		mJson += newLine + doubleQuotes + key + doubleQuotes + " : [";
		mAction = cjLastAction.CJ_LASTACTION_BEGIN;
	}
	
	protected void End() {
		// END makes the next Begin open with a comma, which separates sibling objects inside an
		// array.
		mJson += "}";
		mAction = cjLastAction.CJ_LASTACTION_END;
	}
	
	protected void EndArray() {
		mJson += newLine + "]";
		mAction = cjLastAction.CJ_LASTACTION_END;
	}
}
