package com.android.contacts;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's contacts and call log providers in tests: each path answers the rows a test gave
 * it, any other path an empty cursor.
 */
public class SystemProvider extends QueryOnlyProvider {
    private static final Map<String, MatrixCursor> ANSWERS = new HashMap<String, MatrixCursor>();

    public static void answer(String path, String[] columns, Object[]... rows) {
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        ANSWERS.put(path, cursor);
    }

    public boolean onCreate() {
        ANSWERS.clear();
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor answer = ANSWERS.get(uri.getPath());
        if (answer == null) {
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
        MatrixCursor copy = new MatrixCursor(answer.getColumnNames());
        for (answer.moveToPosition(-1); answer.moveToNext();) {
            Object[] row = new Object[answer.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = answer.getType(i) == Cursor.FIELD_TYPE_INTEGER ? answer.getLong(i) : answer.getString(i);
            }
            copy.addRow(row);
        }
        return copy;
    }
}
