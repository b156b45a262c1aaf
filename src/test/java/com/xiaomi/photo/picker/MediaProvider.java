package com.xiaomi.photo.picker;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.contacts.QueryOnlyProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device's media store in tests: photos given as {id, path, bucket id, bucket name}, newest
 * first. A projection with count(_id) gets one row per album.
 */
public class MediaProvider extends QueryOnlyProvider {
    static final List<Object[]> PHOTOS = new ArrayList<Object[]>();

    public boolean onCreate() {
        PHOTOS.clear();
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        boolean albums = Arrays.asList(projection).contains("count(_id)");
        MatrixCursor cursor = new MatrixCursor(projection);
        Set<Object> buckets = new HashSet<Object>();
        for (Object[] photo : PHOTOS) {
            if ((args != null && !args[0].equals(photo[2])) || (albums && !buckets.add(photo[2]))) {
                continue;
            }
            int count = 0;
            for (Object[] other : PHOTOS) {
                count += other[2].equals(photo[2]) ? 1 : 0;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                row[i] = column.equals("count(_id)") ? count : column.equals("_id") ? photo[0]
                        : column.equals("_data") ? photo[1] : column.equals("bucket_id") ? photo[2] : photo[3];
            }
            cursor.addRow(row);
        }
        return cursor;
    }
}
