/*
 * Presents a swappable MatrixCursor as one cursor, forwarding each Cursor call to the current one.
 * Observers registered through the wrapper are also kept in its own lists, which changeCursor uses
 * to move them from the old cursor to the new one before closing the old. Apart from changeCursor
 * and getType, the methods use internalCursor without a null check, so changeCursor must install a
 * cursor before anything else is called.
 */
package com.application.android.core.database;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.CrossProcessCursor;
import android.database.CursorWindow;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MatrixCursorWrapper implements CrossProcessCursor {

    /**
     * Target of every forwarded call; null until changeCursor first runs.
     */
    protected MatrixCursor internalCursor;

    /**
     * Content observers registered through the wrapper, each held once; the list is also the lock
     * for their registration.
     */
    protected final ArrayList<ContentObserver> contentObservers = new ArrayList<ContentObserver>();

    /**
     * Data-set observers registered through the wrapper, held once each and locked the same way.
     */
    protected final ArrayList<DataSetObserver> dataObservers = new ArrayList<DataSetObserver>();

    /**
     * Passing the current cursor again does nothing, which also keeps it from being closed while
     * in use. Passing null detaches and closes the old cursor and leaves the wrapper with no
     * target.
     */
    protected void changeCursor(final MatrixCursor newCursor) {
        if (internalCursor != newCursor) {
            synchronized (contentObservers) {
                // Each observer leaves the old cursor and joins the new one in the same pass, so
                // it is never attached to both.
                for (final ContentObserver contentObserver : contentObservers) {
                    if (internalCursor != null) {
                        internalCursor.unregisterContentObserver(contentObserver);
                    }
                    if (newCursor != null) {
                        newCursor.registerContentObserver(contentObserver);
                    }
                }
            }

            synchronized (dataObservers) {
                for (final DataSetObserver dataSetObserver : dataObservers) {
                    if (internalCursor != null) {
                        internalCursor.unregisterDataSetObserver(dataSetObserver);
                    }

                    if (newCursor != null) {
                        newCursor.registerDataSetObserver(dataSetObserver);
                    }
                }
            }

            // The old cursor is closed only after its observers are removed; the new one will be
            // closed the same way when it is replaced.
            if (internalCursor != null) {
                internalCursor.close();
            }

            internalCursor = newCursor;
        }
    }

    @Override
    public boolean requery() {
        return internalCursor.requery();
    }

    @Override
    public boolean onMove(final int oldPosition, final int newPosition) {
        return internalCursor.onMove(oldPosition, newPosition);
    }

    @Override
    public void fillWindow(final int position, final CursorWindow window) {
        // Copies rows from position into the given window through MatrixCursor's own
        // implementation.
        internalCursor.fillWindow(position, window);
    }

    @Override
    public CursorWindow getWindow() {
        return internalCursor.getWindow();
    }

    @Override
    public void close() {
        // Only the current cursor is closed; the observer lists stay, so a later changeCursor
        // still moves them onto a new cursor.
        internalCursor.close();
    }

    @Override
    public void copyStringToBuffer(final int columnIndex, final CharArrayBuffer buffer) {
        internalCursor.copyStringToBuffer(columnIndex, buffer);
    }

    @Override
    public void deactivate() {
        internalCursor.deactivate();
    }

    @Override
    public byte[] getBlob(final int columnIndex) {
        return internalCursor.getBlob(columnIndex);
    }

    @Override
    public int getColumnCount() {
        return internalCursor.getColumnCount();
    }

    @Override
    public int getColumnIndex(final String columnName) {
        return internalCursor.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(final String columnName)
            throws IllegalArgumentException {
        return internalCursor.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return internalCursor.getColumnName(columnIndex);
    }

    @Override
    public String[] getColumnNames() {
        return internalCursor.getColumnNames();
    }

    @Override
    public int getCount() {
        return internalCursor.getCount();
    }

    @Override
    public double getDouble(final int columnIndex) {
        return internalCursor.getDouble(columnIndex);
    }

    @Override
    public Bundle getExtras() {
        // Extras live on the current cursor, so they do not follow to a cursor installed by
        // changeCursor.
        return internalCursor.getExtras();
    }

    @Override
    public void setExtras(Bundle extras) {
        internalCursor.setExtras(extras);
    }

    @Override
    public float getFloat(final int columnIndex) {
        return internalCursor.getFloat(columnIndex);
    }

    @Override
    public int getInt(final int columnIndex) {
        return internalCursor.getInt(columnIndex);
    }

    @Override
    public long getLong(final int columnIndex) {
        return internalCursor.getLong(columnIndex);
    }

    @Override
    public int getPosition() {
        return internalCursor.getPosition();
    }

    @Override
    public short getShort(final int columnIndex) {
        return internalCursor.getShort(columnIndex);
    }

    @Override
    public String getString(final int columnIndex) {
        return internalCursor.getString(columnIndex);
    }

    /**
     * Looked up by reflection on the cursor's runtime class; getDeclaredMethod sees only methods
     * that class itself declares, so an inherited getType is not found. Any failure, including a
     * missing method or a null cursor, leaves -1, which matches none of the Cursor FIELD_TYPE
     * constants.
     */
    @Override
    public int getType(final int columnIndex) {
        int result = -1;
        try {
            Method m = internalCursor.getClass().getDeclaredMethod("getType",
                    new Class[] { int.class });
            Object res = m.invoke(internalCursor, columnIndex);
            if (res != null && res instanceof Integer) {
                result = (Integer) res;
            }
        } catch (Exception e) {
            // Do nothing, the cursor may not have a 'getType' method
        }
        return result;
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return internalCursor.getWantsAllOnMoveCalls();
    }

    @Override
    public boolean isAfterLast() {
        return internalCursor.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() {
        return internalCursor.isBeforeFirst();
    }

    @Override
    public boolean isClosed() {
        return internalCursor.isClosed();
    }

    @Override
    public boolean isFirst() {
        return internalCursor.isFirst();
    }

    @Override
    public boolean isLast() {
        return internalCursor.isLast();
    }

    @Override
    public boolean isNull(final int columnIndex) {
        return internalCursor.isNull(columnIndex);
    }

    @Override
    public boolean move(final int offset) {
        return internalCursor.move(offset);
    }

    @Override
    public boolean moveToFirst() {
        return internalCursor.moveToFirst();
    }

    @Override
    public boolean moveToLast() {
        return internalCursor.moveToLast();
    }

    @Override
    public boolean moveToNext() {
        return internalCursor.moveToNext();
    }

    @Override
    public boolean moveToPosition(final int position) {
        return internalCursor.moveToPosition(position);
    }

    @Override
    public boolean moveToPrevious() {
        return internalCursor.moveToPrevious();
    }

    @Override
    public void registerContentObserver(final ContentObserver observer) {
        synchronized (contentObservers) {
            if (!contentObservers.contains(observer)) {
                // One list entry per observer, so changeCursor moves it once; the call below still
                // goes to the current cursor every time.
                contentObservers.add(observer);
            }
            internalCursor.registerContentObserver(observer);
        }
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        synchronized (dataObservers) {
            if (!dataObservers.contains(observer)) {
                dataObservers.add(observer);
            }
            internalCursor.registerDataSetObserver(observer);
        }
    }

    @Override
    public Bundle respond(final Bundle extras) {
        return internalCursor.respond(extras);
    }

    @Override
    public void setNotificationUri(final ContentResolver cr, final Uri uri) {
        // Set on the current cursor only, so a swapped-in cursor needs its own notification URI.
        internalCursor.setNotificationUri(cr, uri);
    }

    @Override
    public Uri getNotificationUri() {
        return internalCursor.getNotificationUri();
    }

    /**
     * Dropped from the list so later cursor swaps no longer carry it, then detached from the
     * current cursor.
     */
    @Override
    public void unregisterContentObserver(final ContentObserver observer) {
        synchronized (contentObservers) {
            if (contentObservers.contains(observer)) {
                contentObservers.remove(observer);
            }
            internalCursor.unregisterContentObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        synchronized (dataObservers) {
            if (dataObservers.contains(observer)) {
                dataObservers.remove(observer);
            }
            internalCursor.unregisterDataSetObserver(observer);
        }
    }

}
