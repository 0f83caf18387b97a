/*
 * Reads typed values from the current row of a Cursor by column name and returns a fallback (null,
 * 0 or false) when the column is absent, instead of failing. Each type has a twin overload that
 * takes the column name from a string resource and then calls the name-based version.
 */
package elmeto.co.uk.croppicker.util;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CursorUtil {

	/**
	 * The int is a string resource id whose text is the column name, not a column index.
	 */
	public static String getString(Cursor cursor, Context ctx, int field) {
		return getString(cursor, ctx.getResources().getString(field));
	}

	public static String getString(Cursor cursor, String fieldName) {
		int colIndex = cursor.getColumnIndex(fieldName);
		// getColumnIndex returns -1 for an unknown name. That case gives null here and 0 or false
		// in the other getters, so for numbers a missing column can't be told from a stored zero.
		return (colIndex == -1) ? null : cursor.getString(colIndex);
	}

	public static int getInt(Cursor cursor, Context ctx, int field) {
		return getInt(cursor, ctx.getResources().getString(field));
	}

	public static int getInt(Cursor cursor, String fieldName) {
		int colIndex = cursor.getColumnIndex(fieldName);
		return (colIndex == -1) ? 0 : cursor.getInt(colIndex);
	}

	public static long getLong(Cursor cursor, Context ctx, int field) {
		return getLong(cursor, ctx.getResources().getString(field));
	}

	public static long getLong(Cursor cursor, String fieldName) {
		int colIndex = cursor.getColumnIndex(fieldName);
		return (colIndex == -1) ? 0 : cursor.getLong(colIndex);
	}

	public static Date getDate(Cursor cursor, Context ctx, int field) {
		return getDate(cursor, ctx.getResources().getString(field));
	}

	public static Date getDate(Cursor cursor, String fieldName) {
		int colIndex = cursor.getColumnIndex(fieldName);
		if (colIndex == -1)
			return null;
		// Reads the column as text and parses it as yyyy-MM-dd HH:mm:ss. Text in another layout,
		// such as a date without a time, gives null rather than an exception.
		String dateStr = getString(cursor, fieldName);
		if (dateStr != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dated = new Date();
			try {
				dated = sdf.parse(dateStr);
			} catch (Exception E) {
				dated = null;
			}
			return dated;
		}
		return null;
	}

	public static double getDouble(Cursor cursor, Context ctx, int field) {
		return getDouble(cursor, ctx.getResources().getString(field));
	}

	public static double getDouble(Cursor cursor, String fieldName) {
		int colIndex = cursor.getColumnIndex(fieldName);
		return (colIndex == -1) ? 0 : cursor.getDouble(colIndex);
	}

	public static boolean getBoolean(Cursor cursor, Context ctx, int field) {
		return getBoolean(cursor, ctx.getResources().getString(field));
	}

	public static boolean getBoolean(Cursor cursor, String fieldName) {
		int colIndex = cursor.getColumnIndex(fieldName);
		// Only a stored 1 counts as true; 0, 2 or -1 all give false.
		return (colIndex == -1) ? false : cursor.getShort(colIndex) == 1;
	}
}
