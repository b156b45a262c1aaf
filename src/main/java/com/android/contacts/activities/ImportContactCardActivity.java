/*
 * Shows a floating preview of a contact card taken from the launching intent's extras and, once
 * the user confirms, writes it to the contacts provider as a new contact. Each extra key is a
 * contacts data MIME type whose value is a list of strings. initPreview sorts the values into
 * lists by type, puts the name and organization in the header, and joins the remaining lists into
 * mSections, which ContactCardAdapter renders and onItemClick indexes. The OK button runs
 * insertContact on a pool thread behind a progress dialog. insertContact reads the same lists and
 * reports its outcome through mInsertFailed, which the task checks back on the UI thread before it
 * shows success and finishes.
 */
package com.android.contacts.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.contacts.quickcontact.FloatingChildLayout;
import com.miui.mmslite.R;

import java.util.ArrayList;

import mifx.miui.lockpattern.CallIntents;
import mifx.miui.telephony.PhoneNumberUtils2;

/**
 * The activity is its own item click listener; initPreview registers it on mList after setting the
 * adapter.
 */
public class ImportContactCardActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Request code that the case 0 branch of onActivityResult matches.
     */
    private static final int SELECT_ACCOUNT = 0;
    private static final String TAG = "ImportContactCardActivity";
    private ContactCardAdapter mAdapter;
    private Button mCancel;
    private TextView mCompany;
    /**
     * Holds this activity so the anonymous tasks can show their dialog and toast from it.
     */
    Context mContext;
    private Bundle mExtras;
    private FloatingChildLayout mFloatingLayout;
    private ListView mList;
    /**
     * Lists filled by initPreview, one per MIME type, and read again by insertContact. Within a
     * list, entries keep the order their values had in that key's extra.
     */
    ArrayList<ContactCardActivity.ContactEntryPreviewView> mOrganizationEntries = new ArrayList();
    ArrayList<ContactCardActivity.ContactEntryPreviewView> mNicknameEntries = new ArrayList();
    ArrayList<ContactCardActivity.ContactEntryPreviewView> mNameEntries = new ArrayList();
    ArrayList<ContactCardActivity.ContactEntryPreviewView> mPhoneEntries = new ArrayList();
    ArrayList<ContactCardActivity.ContactEntryPreviewView> mEmailEntries = new ArrayList();
    ArrayList<ContactCardActivity.ContactEntryPreviewView> mImEntries = new ArrayList();
    ArrayList<ContactCardActivity.ContactEntryPreviewView> mPostalEntries = new ArrayList();
    ArrayList<ContactCardActivity.ContactEntryPreviewView> mNoteEntries = new ArrayList();
    ArrayList<ContactCardActivity.ContactEntryPreviewView> mWebEntries = new ArrayList();
    ArrayList<ContactCardActivity.ContactEntryPreviewView> mEventEntries = new ArrayList();
    private Button mOk;
    /**
     * Written by insertContact on the background thread and read in onPostExecute on the UI
     * thread. It is set to true before applyBatch, so either caught exception leaves it true.
     */
    boolean mInsertFailed;
    private TextView mName;
    private ImageView mPhoto;
    /**
     * The flattened rows that both the adapter and onItemClick index, so a position means the same
     * entry in both. It is final, so the adapter can read it through the activity without going
     * stale.
     */
    final ArrayList<ContactCardActivity.ContactEntryPreviewView> mSections = new ArrayList();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_contact_card_layout);
        this.mContext = this;
        findViewById(R.id.arrow_right).setVisibility(View.GONE);
        this.mList = (ListView) findViewById(android.R.id.list);
        // Width -1 is MATCH_PARENT. The height is four double-line row heights, so about four
        // entries show before the list scrolls.
        this.mList.setLayoutParams(new LinearLayout.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.v5_list_view_double_line_height) * 4));
        this.mFloatingLayout = (FloatingChildLayout) findViewById(R.id.floating_layout);
        // Passes the launching intent's source bounds, which are null when the sender set none.
        this.mFloatingLayout.setChildTargetScreen(getIntent().getSourceBounds());
        this.mFloatingLayout.showChild(new Runnable() {
            public void run() {
                // Runs when showChild calls back, marking the entry animation as finished.
                ImportContactCardActivity.this.mHasFinishedAnimatingIn = true;
            }
        });
        this.mPhoto = (ImageView) findViewById(R.id.photo);
        this.mPhoto.setImageResource(R.drawable.quickcontact_default_photo);
        this.mName = (TextView) findViewById(R.id.name);
        this.mCompany = (TextView) findViewById(R.id.company);
        this.mCancel = (Button) findViewById(R.id.cancel);
        this.mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImportContactCardActivity.this.finish();
            }
        });
        this.mOk = (Button) findViewById(R.id.ok);
        this.mOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The instance initializer shows the progress dialog while the task is being
                // built, which happens on the UI thread inside onClick and before any insert
                // starts.
                new AsyncTask<Void, Void, Void>() {
                    final ProgressDialog mDialog;

                    {
                        this.mDialog = ProgressDialog.show(ImportContactCardActivity.this.mContext, null, getString(R.string.preview_contact_card_title));
                    }

                    protected Void doInBackground(Void... params) {
                        // Blocking provider batch, kept off the UI thread. The returned URI is
                        // dropped here, so only mInsertFailed carries the outcome to
                        // onPostExecute.
                        ImportContactCardActivity.this.insertContact();
                        return null;
                    }

                    // Runs on the UI thread after insertContact returns; a failed batch shows no
                    // success.
                    protected void onPostExecute(Void result) {
                        if (this.mDialog != null) {
                            this.mDialog.dismiss();
                        }
                        if (ImportContactCardActivity.this.mInsertFailed) {
                            return;
                        }
                        Toast.makeText(ImportContactCardActivity.this.mContext, R.string.success_message_import_from_account, Toast.LENGTH_LONG).show();
                        ImportContactCardActivity.this.finish();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
            }
        });
        // Extras have to be read before initPreview runs. When they are null, initPreview builds
        // no rows and sets no adapter.
        this.mExtras = getIntent().getExtras();
        initPreview();
    }

    boolean mHasFinishedAnimatingIn = false;

    /**
     * With animate set, finish waits for hideChild's completion callback. Without it, the hide
     * starts with no callback and the activity finishes at once.
     */
    final void hide(boolean animate) {
        if (animate) {
            this.mFloatingLayout.hideChild(new Runnable() {
                public void run() {
                    ImportContactCardActivity.this.finish();
                }
            });
        } else {
            this.mFloatingLayout.hideChild(null);
            finish();
        }
    }

    /**
     * Back animates the card out instead of finishing immediately.
     */
    public void onBackPressed() {
        hide(true);
    }

    /**
     * Treats every extra key as a MIME type. getStringArrayList returns null for a key that holds
     * some other type, so such keys, and keys with empty lists, add nothing. The order of keys
     * does not matter, because rows are regrouped by type at the end.
     */
    private void initPreview() {
        if (this.mExtras != null) {
            for (String mimetype : this.mExtras.keySet()) {
                ArrayList<String> values = this.mExtras.getStringArrayList(mimetype);
                if (values != null) {
                    if (values.size() > 0) {
                        for (String value : values) {
                            ContactCardActivity.ContactEntryPreviewView view = new ContactCardActivity.ContactEntryPreviewView();
                            view.mData = value;
                            view.mimetype = mimetype;
                            // A phone value gets a label, a location text when PhoneNumberUtils2
                            // finds one, a CALL intent used on row click, and a SENDTO intent
                            // limited to this app's package for the secondary action. For example,
                            // 5551234 becomes tel:5551234 and smsto:5551234.
                            if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {
                                view.mType = getString(R.string.phoneLabelsGroup);
                                String area = PhoneNumberUtils2.getLocation(this, value);
                                if (!TextUtils.isEmpty(area)) {
                                    view.mExtra = area;
                                }
                                view.mIntent = CallIntents.setPackageName(this, new Intent("android.intent.action.CALL", Uri.fromParts("tel", view.mData, null)), "com.android.phone");
                                view.mSecondaryIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", view.mData, null)).setPackage(getPackageName());
                                this.mPhoneEntries.add(view);
                            } else if (mimetype.equals("vnd.android.cursor.item/email_v2")) {
                                view.mType = getString(R.string.email);
                                this.mEmailEntries.add(view);
                            } else if (mimetype.equals("vnd.android.cursor.item/postal-address_v2")) {
                                view.mType = getString(R.string.postalLabelsGroup);
                                this.mPostalEntries.add(view);
                            } else if (mimetype.equals("vnd.android.cursor.item/im")) {
                                view.mType = getString(R.string.imLabelsGroup);
                                this.mImEntries.add(view);
                            } else if (mimetype.equals("vnd.android.cursor.item/organization")) {
                                // Organization and name go into the header, not the list. With
                                // several values, the header shows the last one. insertContact
                                // still writes every organization value but only the first name.
                                this.mCompany.setText(view.mData);
                                this.mCompany.setVisibility(View.VISIBLE);
                                this.mOrganizationEntries.add(view);
                            } else if (mimetype.equals("vnd.android.cursor.item/nickname")) {
                                view.mType = getString(R.string.nicknameLabelsGroup);
                                this.mNicknameEntries.add(view);
                            } else if (mimetype.equals("vnd.android.cursor.item/note")) {
                                view.mType = getString(R.string.label_notes);
                                this.mNoteEntries.add(view);
                            } else if (mimetype.equals("vnd.android.cursor.item/website")) {
                                view.mType = getString(R.string.websiteLabelsGroup);
                                this.mWebEntries.add(view);
                            } else if (!mimetype.equals("vnd.android.cursor.item/contact_event") && mimetype.equals("vnd.android.cursor.item/name")) {
                                // Each name value replaces the header text set by the previous
                                // one.
                                this.mName.setText(view.mData);
                                this.mNameEntries.add(view);
                            }
                        }
                    }
                }
            }
            // Rows are grouped in this fixed order: nicknames, phones, emails, IMs, events, postal
            // addresses, notes, websites. Name and organization entries are left out because the
            // header shows them.
            this.mSections.clear();
            this.mSections.addAll(this.mNicknameEntries);
            this.mSections.addAll(this.mPhoneEntries);
            this.mSections.addAll(this.mEmailEntries);
            this.mSections.addAll(this.mImEntries);
            this.mSections.addAll(this.mEventEntries);
            this.mSections.addAll(this.mPostalEntries);
            this.mSections.addAll(this.mNoteEntries);
            this.mSections.addAll(this.mWebEntries);
            // The adapter reads mSections through the activity reference, so its positions line up
            // with those used in onItemClick.
            this.mAdapter = new ContactCardAdapter(this, this);
            this.mList.setAdapter(this.mAdapter);
            this.mList.setOnItemClickListener(this);
        }
    }

    /**
     * The position indexes mSections, the same list the adapter draws. Only entries with a primary
     * intent respond. initPreview sets one only for phones, so tapping a phone row starts the call
     * intent and closes the card.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = this.mSections.get(position).mIntent;
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds a single batch. Operation 0 inserts a raw contact with a null account type and name.
     * Every later operation inserts a data row whose raw_contact_id is a back reference to
     * operation 0's result, so all rows attach to that new contact. For example, one name and two
     * phones give four operations: the raw contact, the name row and one row per phone. Returns
     * the URI of operation 0's result, or null when the batch throws or returns no first result.
     */
    final Uri insertContact() {
        Uri insertedUri = null;
        ArrayList<ContentProviderOperation> operations = new ArrayList();
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).withValue("account_name", null).build());
        ContentProviderOperation.Builder builder;
        // Only the first name entry is written, into data1.
        if (this.mNameEntries.size() > 0) {
            builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
            builder.withValueBackReference("raw_contact_id", 0);
            builder.withValue("mimetype", "vnd.android.cursor.item/name");
            builder.withValue("data1", this.mNameEntries.get(0).mData);
            operations.add(builder.build());
        }
        if (this.mNicknameEntries.size() > 0) {
            for (ContactCardActivity.ContactEntryPreviewView nickname : this.mNicknameEntries) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", 0);
                builder.withValue("mimetype", "vnd.android.cursor.item/nickname");
                // For each kind, data1 carries the entry text and data2 a fixed type code. Notes
                // are written with data1 only.
                builder.withValue("data2", 1);
                builder.withValue("data1", nickname.mData);
                operations.add(builder.build());
            }
        }
        if (this.mPhoneEntries.size() > 0) {
            for (ContactCardActivity.ContactEntryPreviewView phone : this.mPhoneEntries) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", 0);
                builder.withValue("mimetype", "vnd.android.cursor.item/phone_v2");
                builder.withValue("data2", 2);
                builder.withValue("data1", phone.mData);
                operations.add(builder.build());
            }
        }
        if (this.mOrganizationEntries.size() > 0) {
            for (ContactCardActivity.ContactEntryPreviewView company : this.mOrganizationEntries) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", 0);
                builder.withValue("mimetype", "vnd.android.cursor.item/organization");
                builder.withValue("data2", 1);
                builder.withValue("data1", company.mData);
                operations.add(builder.build());
            }
        }
        if (this.mEmailEntries.size() > 0) {
            for (ContactCardActivity.ContactEntryPreviewView email : this.mEmailEntries) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", 0);
                builder.withValue("mimetype", "vnd.android.cursor.item/email_v2");
                builder.withValue("data2", 1);
                builder.withValue("data1", email.mData);
                operations.add(builder.build());
            }
        }
        if (this.mPostalEntries.size() > 0) {
            for (ContactCardActivity.ContactEntryPreviewView address : this.mPostalEntries) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", 0);
                builder.withValue("mimetype", "vnd.android.cursor.item/postal-address_v2");
                builder.withValue("data2", 1);
                builder.withValue("data1", address.mData);
                operations.add(builder.build());
            }
        }
        if (this.mImEntries.size() > 0) {
            for (ContactCardActivity.ContactEntryPreviewView im : this.mImEntries) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", 0);
                builder.withValue("mimetype", "vnd.android.cursor.item/im");
                builder.withValue("data2", 1);
                builder.withValue("data1", im.mData);
                operations.add(builder.build());
            }
        }
        if (this.mEventEntries.size() > 0) {
            for (ContactCardActivity.ContactEntryPreviewView event : this.mEventEntries) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", 0);
                builder.withValue("mimetype", "vnd.android.cursor.item/contact_event");
                builder.withValue("data1", event.mData);
                builder.withValue("data2", 3);
                operations.add(builder.build());
            }
        }
        if (this.mNoteEntries.size() > 0) {
            for (ContactCardActivity.ContactEntryPreviewView note : this.mNoteEntries) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", 0);
                builder.withValue("mimetype", "vnd.android.cursor.item/note");
                builder.withValue("data1", note.mData);
                operations.add(builder.build());
            }
        }
        if (this.mWebEntries.size() > 0) {
            for (ContactCardActivity.ContactEntryPreviewView web : this.mWebEntries) {
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference("raw_contact_id", 0);
                builder.withValue("mimetype", "vnd.android.cursor.item/website");
                builder.withValue("data2", 4);
                builder.withValue("data1", web.mData);
                operations.add(builder.build());
            }
        }
        // The flag turns false only after applyBatch returns, so any RemoteException or
        // OperationApplicationException leaves it true.
        this.mInsertFailed = true;
        try {
            // The authority string is the contacts provider's. Every operation goes in this one
            // call, and later rows depend on operation 0 through their back references.
            ContentProviderResult[] results = getContentResolver().applyBatch("com.android.contacts", operations);
            this.mInsertFailed = false;
            if (this.mPhoneEntries.size() > 0) {
                String[] numbers = new String[this.mPhoneEntries.size()];
                for (int i = 0; i < this.mPhoneEntries.size(); i++) {
                    numbers[i] = this.mPhoneEntries.get(i).mData;
                }
            }
            // results[0] belongs to the raw contact insert, so its uri identifies the new contact.
            // The guard handles a null or empty result array.
            if (!(results == null || results.length == 0 || results[0] == null)) {
                insertedUri = results[0].uri;
            }
        } catch (RemoteException e) {
            // Failures are only logged here; the caller sees them only through mInsertFailed.
            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
        } catch (OperationApplicationException e2) {
            Log.e(TAG, String.format("%s: %s", e2.toString(), e2.getMessage()));
        }
        return insertedUri;
    }

    /**
     * For SELECT_ACCOUNT (0), resultCode -1 is RESULT_OK. In that case the task shows the progress
     * dialog, does no background work, then shows the success toast and finishes. Any other result
     * for that request leaves the card open, and any other request code finishes the activity.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                if (resultCode == -1) {
                    new AsyncTask<Void, Void, Void>() {
                        final ProgressDialog mDialog;

                        {
                            this.mDialog = ProgressDialog.show(ImportContactCardActivity.this.mContext, null, getString(R.string.preview_contact_card_title));
                        }

                        protected Void doInBackground(Void... params) {
                            return null;
                        }

                        protected void onPostExecute(Void result) {
                            if (this.mDialog != null) {
                                this.mDialog.dismiss();
                            }
                            Toast.makeText(ImportContactCardActivity.this.mContext, R.string.success_message_import_from_account, Toast.LENGTH_LONG).show();
                            ImportContactCardActivity.this.finish();
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    return;
                }
                return;
            default:
                finish();
                return;
        }
    }

    /**
     * Draws mSections rows. Count and items come straight from the activity's list, and the item
     * id is the position itself.
     */
    static class ContactCardAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        final ImportContactCardActivity mActivity;

        static class ViewHolder {
            CheckBox mCheckbox;
            TextView mData;
            View mSecondaryActionViewContainer;
            TextView mType;
        }

        /**
         * The context is used to get the inflater, to look up phone locations and to start
         * secondary intents.
         */
        public ContactCardAdapter(ImportContactCardActivity activity, Context context) {
            this.mActivity = activity;
            this.mContext = context;
            this.mInflater = (LayoutInflater) this.mContext.getSystemService("layout_inflater");
        }

        public int getCount() {
            return this.mActivity.mSections.size();
        }

        public Object getItem(int position) {
            return this.mActivity.mSections.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in. The holder caches the
            // child lookups, and the checkbox is hidden once at creation because nothing here
            // shows it. Inflating with a null parent means the row root's XML layout params are
            // not applied.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.contact_card_edit_item, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.mData = (TextView) convertView.findViewById(R.id.data);
                holder.mType = (TextView) convertView.findViewById(R.id.type);
                holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.mSecondaryActionViewContainer = convertView.findViewById(R.id.secondary_action_view_container);
                holder.mCheckbox.setVisibility(View.GONE);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ContactCardActivity.ContactEntryPreviewView mContactEntry = (ContactCardActivity.ContactEntryPreviewView) getItem(position);
            String region = null;
            // The location is looked up again on every bind, and only for phone rows. Given label
            // L and region R, the type text reads "L-R". With an empty region it reads just L.
            if ("vnd.android.cursor.item/phone_v2".equals(mContactEntry.mimetype)) {
                region = PhoneNumberUtils2.getLocation(this.mContext, mContactEntry.mData);
            }
            if (TextUtils.isEmpty(region)) {
                holder.mType.setText(mContactEntry.mType);
            } else {
                holder.mType.setText(mContactEntry.mType + "-" + region);
            }
            if (!TextUtils.isEmpty(mContactEntry.mData)) {
                holder.mData.setText(mContactEntry.mData);
            }
            boolean hasSecondaryAction = false;
            // In initPreview only phone entries get a secondary intent, so only their rows get a
            // click handler on the container.
            if (mContactEntry.mSecondaryIntent != null) {
                holder.mSecondaryActionViewContainer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mContext.startActivity(mContactEntry.mSecondaryIntent);
                    }
                });
                hasSecondaryAction = true;
            }
            // 0 is VISIBLE and 8 is GONE. Visibility is set on every bind, so a recycled row never
            // keeps the action from an earlier row, and a GONE container cannot receive its
            // leftover listener's clicks.
            holder.mSecondaryActionViewContainer.setVisibility(hasSecondaryAction ? 0 : 8);
            return convertView;
        }
    }
}
