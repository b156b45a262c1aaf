package com.android.contacts.list;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.contacts.ContactPhotoManager;

import java.util.Locale;

/**
 * Lists phone numbers with their contact's name, photo and star. Column 0 is the data row id and
 * column 3 the number.
 */
public class PhoneNumberListAdapter extends ContactEntryListAdapter {
    static final String[] PROJECTION = new String[] {
        Phone._ID,              // 0
        Phone.TYPE,             // 1
        Phone.LABEL,            // 2
        Phone.NUMBER,           // 3
        Phone.CONTACT_ID,       // 4
        Phone.DISPLAY_NAME,     // 5
        Phone.PHOTO_ID,         // 6
        Phone.STARRED,          // 7
    };

    protected boolean mHasFastIndexer;
    private boolean mStarredTop;

    public PhoneNumberListAdapter(Context context) {
        super(context);
    }

    public boolean hasFastIndexer() {
        return mHasFastIndexer;
    }

    public void setStarredTop(boolean flag) {
        mStarredTop = flag;
    }

    @Override
    public void configureLoader(CursorLoader loader, String queryString, int directorySearchMode) {
        Uri.Builder builder = TextUtils.isEmpty(queryString) ? Phone.CONTENT_URI.buildUpon()
                : Phone.CONTENT_FILTER_URI.buildUpon().appendPath(queryString);
        if (directorySearchMode == 0) {
            builder.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                    String.valueOf(ContactsContract.Directory.DEFAULT));
        }
        loader.setUri(builder.build());
        loader.setProjection(PROJECTION);
        loader.setSortOrder((mStarredTop ? Phone.STARRED + " DESC, " : "") + Phone.SORT_KEY_PRIMARY);
    }

    @Override
    protected View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent) {
        ContactListItemView view = new ContactListItemView(context, null);
        view.setPhotoPosition(ContactListItemView.PhotoPosition.LEFT);
        view.setQuickContactEnabled(isQuickContactEnabled());
        return view;
    }

    @Override
    protected void bindView(View itemView, int partition, Cursor cursor, int position) {
        ContactListItemView view = (ContactListItemView) itemView;
        String name = cursor.getString(5);
        view.setSectionHeader(isSectionHeaderDisplayEnabled() ? getSectionTitle(cursor, position) : null);
        view.getNameTextView().setText(name);
        view.getDataView().setText(cursor.getString(3));
        view.setLabel(Phone.getTypeLabel(mContext.getResources(), cursor.getInt(1), cursor.getString(2)));
        view.bindStarView(cursor.getInt(7) == 1);
        if (shouldDisplayPhotos()) {
            view.getPhotoView().setVisibility(View.VISIBLE);
            ContactPhotoManager.getInstance(mContext).loadThumbnail(view.getPhotoView(), cursor.getLong(6), false, name);
        } else {
            view.getPhotoView().setVisibility(View.GONE);
        }
    }

    /** The initial of the name, shown on the first row of each initial. */
    private String getSectionTitle(Cursor cursor, int position) {
        String initial = initialOf(cursor.getString(5));
        if (position > 0 && cursor.moveToPosition(position - 1)) {
            String previous = initialOf(cursor.getString(5));
            cursor.moveToPosition(position);
            if (initial.equals(previous)) {
                return null;
            }
        }
        return initial;
    }

    private static String initialOf(String name) {
        return TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
