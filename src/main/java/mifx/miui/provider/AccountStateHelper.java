package mifx.miui.provider;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

import mifx.miui.account.AccountHelper;

/**
 * Base of a provider that tells the push service which sync watermarks to subscribe: its
 * "watermark_list" path lists them, for the Xiaomi account, as rows of PROJECTION. Read only.
 */
public abstract class AccountStateHelper extends ContentProvider {
    public static final String[] PROJECTION = {"name", "watermark", "type"};

    protected abstract String getAuthority();

    protected abstract List<TypedName> getTypedNames(Context context, Account account);

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!getAuthority().equals(uri.getAuthority()) || !"watermark_list".equals(uri.getLastPathSegment())) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        MatrixCursor cursor = new MatrixCursor(PROJECTION);
        Account account = AccountHelper.findXiaomiAccount(getContext());
        if (account != null) {
            for (TypedName name : getTypedNames(getContext(), account)) {
                cursor.addRow(new Object[] {name.mName, name.mWatermark, name.mType});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
