/*
 * Routes finished asynchronous content resolver queries back to the owning fragment according to
 * their token.
 */
package com.xiaomi.photo.picker;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.util.Log;

public class PhotoQueryHandler extends AsyncQueryHandler {
    final PhotoPickerBaseFragment mFragment;

    public PhotoQueryHandler(PhotoPickerBaseFragment clazz, ContentResolver resolver) {
        super(resolver);
        this.mFragment = clazz;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        // A null cursor is only logged; it is still passed on, and changeCursor then ignores it.
        if (null == cursor) {
            Log.d("PhotoPickerBaseFragment", "query image datas complete , but this result is null !!!");
        }
        switch (token) {
            // Token 1 lets the fragment see the cursor through onCursorLoaded before the adapter
            // takes it. Token 2 only swaps the cursor, and any other token throws.
            case 1:
                mFragment.onCursorLoaded(cursor);
                mFragment.changeCursor(cursor);
                break;
            case 2:
                mFragment.changeCursor(cursor);
                break;
            default:
                throw new IllegalArgumentException(" try to use error token to query");
        }
    }
}
