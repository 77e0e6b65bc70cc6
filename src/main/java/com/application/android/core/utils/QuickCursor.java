package com.application.android.core.utils;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A database cursor that reads values by column name
 */
public class QuickCursor extends CursorWrapper {

    /**
     * Wraps an existing Cursor
     */
    public QuickCursor(Cursor aCursor) {
        super(aCursor);
    }

    /**
     * The column index is looked up by name on every call.
     */
    public int getInt(String aColName) {
        return super.getInt(super.getColumnIndex(aColName));
    }

    /**
     * Only a stored 1 reads as true; 0, 2 or -1 all read as false.
     */
    public boolean getBool(String aColName) {
        return super.getInt(super.getColumnIndex(aColName)) == 1;
    }

    public String getString(String aColName) {
        return super.getString(super.getColumnIndex(aColName));
    }

    public long getLong(String aColName) {
        return super.getLong(super.getColumnIndex(aColName));
    }

    /**
     * Finds the first row in the cursor where the value for a
     * given column (colName) equals given value
     *
     * @param aColName
     *            The column to check
     * @param aVal
     *            The value
     * @param aFieldType Cursor.FIELD_TYPE_INTEGER or Cursor.FIELD_TYPE_STRING
     * @return True if a column was found
     */
    private boolean findRow(String aColName, Object aVal, int aFieldType) {
        // The search always starts from the first row, not the current one. On success the cursor
        // is left on the matching row; otherwise it is past the last row.
        if (!super.moveToFirst()) {
            return false;
        }
        do {
            // Any other field type matches no branch, so every row is skipped and the result is
            // false.
            switch (aFieldType) {
                case Cursor.FIELD_TYPE_INTEGER:
                    // int and long values are both compared as long.
                    if (this.getLong(aColName) == ((Number) aVal).longValue()) {
                        return true;
                    }
                    // Inside a do-while, continue jumps to moveToNext(), which advances to the
                    // next row.
                    continue;
                case Cursor.FIELD_TYPE_STRING:
                    // A null column value never matches.
                    if (this.getString(aColName) != null) {
                        if (this.getString(aColName).equals(aVal)) {
                            return true;
                        }
                    }
                    continue;
            }
        } while (super.moveToNext());

        return false;
    }

    public boolean findRow(String aColName, int aVal) {
        return findRow(aColName, aVal, Cursor.FIELD_TYPE_INTEGER);
    }

    public boolean findRow(String aColName, long aVal) {
        return findRow(aColName, aVal, Cursor.FIELD_TYPE_INTEGER);
    }

    public boolean findRow(String aColName, String aVal) {
        return findRow(aColName, aVal, Cursor.FIELD_TYPE_STRING);
    }

    public boolean findRow(String aColName, Boolean aVal) {
        // A null aVal throws NullPointerException during unboxing. Otherwise, true searches for 1
        // and false for 0.
        return findRow(aColName, aVal?1:0, Cursor.FIELD_TYPE_INTEGER);
    }
}
