/*
 * Shows a contact's data rows as a checklist in a dialog and returns the checked values to the
 * caller. onCreate builds the dialog around an empty ListView. When the intent carries a contact
 * URI, onCreate also starts a ContactLoader. onLoadFinished stores the result, and bindContact
 * sorts each row into a list per kind, collapses duplicates, joins the lists into mSections and
 * attaches ContactCardAdapter. mSections is the shared state: the adapter draws it, onItemClick
 * toggles its entries by position, and returnResult reads the checked ones. OK returns them
 * grouped by mimetype; Cancel or cancelling the dialog finishes without calling setResult.
 */
package com.android.contacts.activities;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ixtavex.android.app.AlertDialogBuilder;

import com.android.contacts.Collapser;
import com.android.contacts.ContactLoader;
import com.miui.mmslite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ContactCardActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final int LOADER_DETAILS = 1;
    private static final String TAG = ContactCardActivity.class.getSimpleName();
    private int mAction;
    private ContactCardAdapter mAdapter;
    /**
     * Set only by onLoadFinished and read only by bindContact.
     */
    ContactLoader.Result mContactData;
    Uri mContactUri;
    Context mContext;
    private ListView mListView;
    /**
     * One list per kind of data, cleared and refilled on each bindContact. The order in which
     * bindContact joins these lists sets the order of rows on screen.
     */
    ArrayList<ContactEntryPreviewView> mOrganizationEntries = new ArrayList();
    ArrayList<ContactEntryPreviewView> mNicknameEntries = new ArrayList();
    ArrayList<ContactEntryPreviewView> mNameEntries = new ArrayList();
    ArrayList<ContactEntryPreviewView> mPhoneEntries = new ArrayList();
    ArrayList<ContactEntryPreviewView> mEmailEntries = new ArrayList();
    ArrayList<ContactEntryPreviewView> mImEntries = new ArrayList();
    ArrayList<ContactEntryPreviewView> mPostalEntries = new ArrayList();
    ArrayList<ContactEntryPreviewView> mNoteEntries = new ArrayList();
    ArrayList<ContactEntryPreviewView> mWebEntries = new ArrayList();
    ArrayList<ContactEntryPreviewView> mEventEntries = new ArrayList();
    /**
     * Final list that ContactCardAdapter reads directly, so an index here is the same as a
     * ListView position.
     */
    final ArrayList<ContactEntryPreviewView> mSections = new ArrayList();
    private final LoaderManager.LoaderCallbacks<ContactLoader.Result> mDetailLoaderListener = new LoaderManager.LoaderCallbacks<ContactLoader.Result>() {
        public Loader<ContactLoader.Result> onCreateLoader(int id, Bundle args) {
            // Queries mContactUri, which is non-null here because onCreate only starts the loader
            // when the intent carries a URI.
            return new ContactLoader(ContactCardActivity.this.mContext, ContactCardActivity.this.mContactUri);
        }

        public void onLoadFinished(Loader<ContactLoader.Result> loader, ContactLoader.Result data) {
            ContactCardActivity.this.mContactData = data;
            // bindContact clears every list before it fills them, so a repeated delivery replaces
            // rows instead of adding duplicates.
            ContactCardActivity.this.bindContact();
        }

        public void onLoaderReset(Loader<ContactLoader.Result> loader) {
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        this.mContactUri = getIntent().getData();
        // Inflated with no parent because it becomes the dialog's content view. It has no adapter
        // and stays empty until bindContact runs.
        this.mListView = (ListView) getLayoutInflater().inflate(R.layout.contact_card_layout, null);
        if (this.mContactUri != null) {
            // Id 1 matches LOADER_DETAILS and the id that bindContact destroys. Without a URI no
            // loader starts, the list stays empty, and OK returns the intent with no added extras.
            getLoaderManager().restartLoader(1, null, this.mDetailLoaderListener);
        }
        // The dialog is shown at once, before the loader delivers any data.
        setupDialog();
    }

    private void setupDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.edit_contact_card_title);
        builder.setView(this.mListView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ContactCardActivity.this.onPositiveButtonClicked();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Finishing without setResult leaves the caller with a cancelled result, and the
                // cancel listener below does the same.
                ContactCardActivity.this.finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ContactCardActivity.this.finish();
            }
        });
        builder.create().show();
    }

    final void onPositiveButtonClicked() {
        returnResult();
    }

    /**
     * Builds the reply from the checked entries only. For example, with the name checked, two
     * phones checked and one email unchecked, the reply gets two extras: the name mimetype maps to
     * a list of one name, and the phone mimetype maps to both numbers. The email is left out.
     */
    private void returnResult() {
        // Group the data of the checked entries by mimetype
        HashMap<String, ArrayList<String>> finalResult = new HashMap();
        Iterator sectionIterator = this.mSections.iterator();
        while (sectionIterator.hasNext()) {
            ContactEntryPreviewView v = (ContactEntryPreviewView) sectionIterator.next();
            if (v.mChecked) {
                if (finalResult.containsKey(v.mimetype)) {
                    ((ArrayList) finalResult.get(v.mimetype)).add(v.mData);
                } else {
                    ArrayList<String> list = new ArrayList();
                    list.add(v.mData);
                    finalResult.put(v.mimetype, list);
                }
            }
        }
        // Reuses the launching intent, so its data URI and extras go back with the new ones. A
        // mimetype extra replaces any extra of the same name.
        Intent result = getIntent();
        for (String type : finalResult.keySet()) {
            result.putStringArrayListExtra(type, (ArrayList) finalResult.get(type));
        }
        // -1 is Activity.RESULT_OK.
        setResult(-1, result);
        finish();
    }

    /**
     * Indexes mSections by list position, which matches the adapter because getItem reads the same
     * list.
     */
    public void onItemClick(AdapterView<?> listView, View view, int position, long itemId) {
        ((ContactEntryPreviewView) this.mSections.get(position)).mChecked = !((ContactEntryPreviewView) this.mSections.get(position)).mChecked;
        // Redraws the rows so the checkbox shows the toggled flag.
        this.mAdapter.notifyDataSetChanged();
    }

    final void bindContact() {
        // When this is null nothing changes: the lists, the adapter and the loader all stay as
        // they were.
        ArrayList<Entity> entities = this.mContactData.getEntities();
        if (entities != null) {
            this.mNameEntries.clear();
            this.mNicknameEntries.clear();
            this.mPhoneEntries.clear();
            this.mOrganizationEntries.clear();
            this.mEmailEntries.clear();
            this.mImEntries.clear();
            this.mEventEntries.clear();
            this.mPostalEntries.clear();
            this.mNoteEntries.clear();
            this.mWebEntries.clear();
            Iterator entityIterator = entities.iterator();
            while (entityIterator.hasNext()) {
                for (Entity.NamedContentValues namedContentValues : ((Entity) entityIterator.next()).getSubValues()) {
                    ContentValues item = namedContentValues.values;
                    String mimetype = item.getAsString("mimetype");
                    String data = item.getAsString("data1");
                    // A row with empty data1 matches no branch below and is dropped, so every
                    // entry that reaches mSections has non-empty data.
                    boolean hasData = !TextUtils.isEmpty(data);
                    ContactEntryPreviewView entry = new ContactEntryPreviewView();
                    entry.mData = data;
                    entry.mChecked = false;
                    entry.mimetype = mimetype;
                    // Phones start checked, as names do; every other kind starts unchecked.
                    if ("vnd.android.cursor.item/phone_v2".equals(mimetype) && hasData) {
                        entry.mType = getString(R.string.phoneLabelsGroup);
                        entry.mChecked = true;
                        if (!TextUtils.isEmpty("")) {
                            entry.mExtra = "";
                        }
                        this.mPhoneEntries.add(entry);
                    } else if ("vnd.android.cursor.item/email_v2".equals(mimetype) && hasData) {
                        entry.mType = getString(R.string.email);
                        this.mEmailEntries.add(entry);
                    } else if ("vnd.android.cursor.item/postal-address_v2".equals(mimetype) && hasData) {
                        entry.mType = getString(R.string.postalLabelsGroup);
                        this.mPostalEntries.add(entry);
                    } else if ("vnd.android.cursor.item/im".equals(mimetype) && hasData) {
                        entry.mType = getString(R.string.imLabelsGroup);
                        this.mImEntries.add(entry);
                    } else if ("vnd.android.cursor.item/organization".equals(mimetype) && hasData) {
                        entry.mType = getString(R.string.ghostData_company);
                        this.mOrganizationEntries.add(entry);
                    } else if ("vnd.android.cursor.item/nickname".equals(mimetype) && hasData) {
                        entry.mType = getString(R.string.nicknameLabelsGroup);
                        this.mNicknameEntries.add(entry);
                    } else if ("vnd.android.cursor.item/note".equals(mimetype) && hasData) {
                        entry.mType = getString(R.string.label_notes);
                        this.mNoteEntries.add(entry);
                    } else if ("vnd.android.cursor.item/website".equals(mimetype) && hasData) {
                        entry.mType = getString(R.string.websiteLabelsGroup);
                        this.mWebEntries.add(entry);
                    } else if ((!"vnd.android.cursor.item/contact_event".equals(mimetype) || !hasData) && "vnd.android.cursor.item/name".equals(mimetype) && hasData) {
                        // Events are skipped; names are preselected
                        entry.mChecked = true;
                        entry.mType = getString(R.string.nameLabelsGroup);
                        this.mNameEntries.add(entry);
                    }
                }
            }
            // Each list is collapsed on its own through shouldCollapseWith and collapseWith. The
            // same value under two different mimetypes therefore stays twice.
            Collapser.collapseList(this.mNameEntries);
            Collapser.collapseList(this.mNicknameEntries);
            Collapser.collapseList(this.mPhoneEntries);
            Collapser.collapseList(this.mOrganizationEntries);
            Collapser.collapseList(this.mEmailEntries);
            Collapser.collapseList(this.mImEntries);
            Collapser.collapseList(this.mEventEntries);
            Collapser.collapseList(this.mPostalEntries);
            Collapser.collapseList(this.mNoteEntries);
            Collapser.collapseList(this.mWebEntries);
            // The rows show in this order: name, nickname, phone, organization, email, IM, event,
            // postal, note, web.
            this.mSections.clear();
            this.mSections.addAll(this.mNameEntries);
            this.mSections.addAll(this.mNicknameEntries);
            this.mSections.addAll(this.mPhoneEntries);
            this.mSections.addAll(this.mOrganizationEntries);
            this.mSections.addAll(this.mEmailEntries);
            this.mSections.addAll(this.mImEntries);
            this.mSections.addAll(this.mEventEntries);
            this.mSections.addAll(this.mPostalEntries);
            this.mSections.addAll(this.mNoteEntries);
            this.mSections.addAll(this.mWebEntries);
            // A new adapter is made on each bind. The click listener is set here, so clicks arrive
            // only after mAdapter exists.
            this.mAdapter = new ContactCardAdapter(this, this.mContext);
            this.mListView.setAdapter(this.mAdapter);
            this.mListView.setOnItemClickListener(this);
            // Destroying the loader after the first bind stops later callbacks, so changes to the
            // contact made later are not shown again.
            getLoaderManager().destroyLoader(1);
        }
    }

    /**
     * One data row of a contact as the card lists it.
     */
    static class ContactEntryPreviewView implements Collapser.Collapsible<ContactEntryPreviewView> {
        /**
         * Decides which list the entry goes into and becomes the extra key in the reply.
         */
        String mimetype;
        String mData;
        String mType;
        String mExtra;
        /**
         * Toggled by onItemClick, drawn by the adapter and read by returnResult.
         */
        boolean mChecked;
        Intent mIntent;
        Intent mSecondaryIntent;

        /**
         * Needs the same mimetype. Phones then match through PhoneNumberUtils.compare, so one
         * number written in two formats can match; every other kind needs exactly equal strings,
         * where two nulls count as equal.
         */
        public boolean shouldCollapseWith(ContactEntryPreviewView other) {
            if (!TextUtils.equals(mimetype, other.mimetype)) {
                return false;
            }
            if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
                return PhoneNumberUtils.compare(mData, other.mData);
            }
            return TextUtils.equals(mData, other.mData);
        }

        public void collapseWith(ContactEntryPreviewView other) {
            // The merged entry stays checked if either entry was checked, so collapsing never
            // unchecks a preselected phone or name.
            mChecked |= other.mChecked;
        }
    }
}
