package com.android.contacts;

import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * Loads the data rows of one contact, grouped into one Entity per raw contact.
 */
public class ContactLoader extends AsyncTaskLoader<ContactLoader.Result> {
    private final Uri mLookupUri;
    private Result mContact;

    public ContactLoader(Context context, Uri lookupUri) {
        super(context);
        mLookupUri = lookupUri;
    }

    public static class Result {
        private final ArrayList<Entity> mEntities;

        Result(ArrayList<Entity> entities) {
            mEntities = entities;
        }

        public ArrayList<Entity> getEntities() {
            return mEntities;
        }
    }

    @Override
    public Result loadInBackground() {
        Uri entitiesUri = Uri.withAppendedPath(mLookupUri, ContactsContract.Contacts.Entity.CONTENT_DIRECTORY);
        Cursor cursor = getContext().getContentResolver().query(entitiesUri, null, null, null,
                ContactsContract.Contacts.Entity.RAW_CONTACT_ID);
        if (cursor == null) {
            return new Result(null);
        }
        ArrayList<Entity> entities = new ArrayList<Entity>();
        try {
            int rawContactIdColumn = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.Entity.RAW_CONTACT_ID);
            Entity entity = null;
            long rawContactId = -1;
            while (cursor.moveToNext()) {
                if (entity == null || cursor.getLong(rawContactIdColumn) != rawContactId) {
                    rawContactId = cursor.getLong(rawContactIdColumn);
                    ContentValues rawContact = new ContentValues();
                    rawContact.put(ContactsContract.RawContacts._ID, rawContactId);
                    entity = new Entity(rawContact);
                    entities.add(entity);
                }
                ContentValues data = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, data);
                entity.addSubValue(ContactsContract.Data.CONTENT_URI, data);
            }
        } finally {
            cursor.close();
        }
        return new Result(entities);
    }

    @Override
    public void deliverResult(Result result) {
        mContact = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mContact != null) {
            deliverResult(mContact);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
