/*
 * Shows one contact's name, photo and phone numbers in a list, in one of two modes read from the
 * launching intent. In look-up mode it resolves a single number to a Contact, loads that contact's
 * other numbers off the main thread, and offers an overflow popup to add, forward or edit the
 * contact. In message mode it only lists the name and numbers passed in. Long-pressing any row
 * offers to copy the number or to toggle its blacklist entry. While the activity lives, a cache
 * listener refreshes the visible rows whenever a number's MxIdCache entry changes.
 */
package com.android.mms.ui;

import app.util.IoUtils;

import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import ixtavex.android.app.ActionBarActivity;

import ixtavex.android.app.AlertDialogBuilder;

import com.android.mms.data.Contact;
import com.android.mms.data.ContactPhotoLoader;
import com.android.mms.util.EditableListView;
import com.miui.mmslite.R;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.data.MxIdCache;
import com.xiaomi.mms.data.MxIdCacheListener;

import java.util.ArrayList;
import java.util.HashSet;

import mifx.miui.provider.ContactFilter;
import mifx.miui.widget.DropDownPopupWindow;

public class ContactActivity extends ActionBarActivity {
    /**
     * Intent extra keys. The mode chooses which of the other extras is read: the numbers and name
     * in MODE_CONTACT_MSG, the single number in MODE_CONTACT_LOOK.
     */
    public static final String EXTRA_CONTACT_MODE = "extra_contact_mode";
    public static final String EXTRA_CONTACT_NUMBERS = "extra_contact_numbers";
    public static final String EXTRA_CONTACT_NAME = "extra_contact_name";
    public static final String EXTRA_NUMBER = "extra_number";
    public static final int MODE_CONTACT_LOOK = 0;
    public static final int MODE_CONTACT_MSG = 1;

    /**
     * Set only in look-up mode. createSettingPopupView reads it, and that popup can only be opened
     * in look-up mode because the overflow button is hidden otherwise.
     */
    Contact mContact;

    private String mName;
    private String mNumber;
    /**
     * Numbers shown in the list and, in look-up mode, appended to a forwarded card. Message mode
     * replaces this list with the one from the intent.
     */
    ArrayList<String> mContacts = new ArrayList<String>();
    EditableListView mContactListView;
    ContactListAdapter mContactAdapter = new ContactListAdapter(this);

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it
     * touch the views there, whatever thread the cache listener is called on.
     */
    Handler mUpdateMxItemHandler = new Handler();

    private int mContactFlag;

    private TextView mNameView;
    private ImageView mPhotoImageView;

    private ImageView mMoreView;
    private ImageView mBackView;

    private View mPopContentView;
    /**
     * Created lazily on the first overflow click and cleared again by dismissPopup, so the next
     * click rebuilds it.
     */
    DropDownPopupWindow mPopupWindow;
    ViewGroup mTitleViewContainer;
    /**
     * Dimming layer shown together with the popup and hidden by the popup's dismiss listener.
     */
    View mSettingPopupBkgLayer;

    BlacklistBuiderGenerator mBuilderGenerator = new BlacklistBuiderGenerator();

    private MxIdCacheListener mMxCacheListener = new MxIdCacheListener() {
        // Walks the list's current child views, which are only the visible rows. Each row whose
        // number equals the changed address is rebound so its message icon reflects the new cache
        // state; every child is cast to ContactListItem.
        private void updateMxItemView(final String number) {
            mUpdateMxItemHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mContactListView.getChildCount(); i++) {
                        ContactListItem child = (ContactListItem) mContactListView.getChildAt(i);
                        if (number.equals(child.getNumber())) {
                            child.updateNumber(number);
                        }
                    }
                }
            });
        }

        // Added, online and offline events all trigger the same refresh keyed by the address; the
        // id itself is not used.
        @Override
        public void onMxIdAdded(String mxId, String address) {
            updateMxItemView(address);
        }

        @Override
        public void onMxIdOnline(String mxId, String address) {
            updateMxItemView(address);
        }

        @Override
        public void onMxIdOffline(String mxId, String address) {
            updateMxItemView(address);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);

        mTitleViewContainer = (ViewGroup) findViewById(R.id.title);
        mBackView = (ImageView) findViewById(R.id.back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSettingPopupBkgLayer = (View) findViewById(R.id.dimiss_setting_layer);

        mMoreView = (ImageView) findViewById(R.id.contact_more);
        mNameView = (TextView) findViewById(R.id.name);
        mPhotoImageView = (ImageView) findViewById(R.id.photo);

        // Runs after the header views are found, because initContactList writes the name and photo
        // into them.
        initContactList();

        // Registered after the list exists, since callbacks walk its children; removed in
        // onDestroy.
        MxIdCache.addListener(mMxCacheListener);
    }

    /**
     * Adds every phone number stored for the contact with the given id to
     * {@code numbers}.
     */
    final void queryPhoneNumbers(HashSet<String> numbers, long contactId) {
        // Queries only the NUMBER column of phone rows whose CONTACT_ID matches. Numbers are kept
        // as the provider returns them, so two spellings of one number both stay, while exact
        // repeats collapse in the set.
        final Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, new String[] {
            Phone.NUMBER
        }, Phone.CONTACT_ID + "=?", new String[] {
            String.valueOf(contactId)
        }, null);
        // A null cursor leaves the set unchanged.
        if (cursor == null) {
            return;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    numbers.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            IoUtils.closeQuietly(cursor);
        }
    }

    private void initContactList() {
        // Any mode value other than MODE_CONTACT_MSG is handled as look-up mode.
        mContactFlag = getIntent().getIntExtra(EXTRA_CONTACT_MODE, MODE_CONTACT_LOOK);
        mContactListView = (EditableListView) findViewById(R.id.contact_list);

        if (mContactFlag == MODE_CONTACT_MSG) {
            mContacts = getIntent().getStringArrayListExtra(EXTRA_CONTACT_NUMBERS);
            mName = getIntent().getStringExtra(EXTRA_CONTACT_NAME);
            // A missing or empty name falls back to the unknown-contact string.
            if (TextUtils.isEmpty(mName)) {
                mName = getString(R.string.unknown_contact);
            }
            mNameView.setText(mName);
            // INVISIBLE rather than GONE keeps the photo's space in the layout.
            mPhotoImageView.setVisibility(View.INVISIBLE);
            mContactAdapter.setContacts(mContacts);
            mContactListView.setAdapter(mContactAdapter);
            mMoreView.setVisibility(View.GONE);
        } else {
            mNumber = getIntent().getStringExtra(EXTRA_NUMBER);
            mContact = Contact.get(mNumber);
            // Known contacts get their name and photo at once. Their number list arrives later
            // from the background query, and the list has no adapter until then.
            if (mContact.existsInDatabase()) {
                final long contactId = mContact.getPersonId();
                mNameView.setText(mContact.getName());
                Contact.loadPhoto(mPhotoImageView, mContact);
                AsyncTaskUtils.executeOnPoolOne(new AsyncTask<Void, Void, Void>() {
                    // Filled on the pool thread in doInBackground and read only in onPostExecute,
                    // after the task has completed.
                    private HashSet<String> numbers = new HashSet<String>();

                    @Override
                    protected Void doInBackground(Void... params) {
                        queryPhoneNumbers(numbers, contactId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Skips touching the adapter if the activity is already finishing. Numbers
                        // are appended in the set's iteration order, which is not sorted.
                        if (!isFinishing()) {
                            // Add all queried numbers to results
                            for (String number : numbers) {
                                mContacts.add(number);
                            }
                            mContactAdapter.setContacts(mContacts);
                            mContactListView.setAdapter(mContactAdapter);
                        }
                        super.onPostExecute(result);
                    }
                }, new Void[0]);
            } else {
                // For an unknown number the list shows just the number that was passed in, and the
                // photo is a placeholder drawable chosen for this contact.
                mNameView.setText(R.string.unknown_contact);
                mPhotoImageView.setImageDrawable(getResources().getDrawable(
                        ContactPhotoLoader.getBkgByContact(mContact)));
                mContacts.add(mNumber);
                mContactAdapter.setContacts(mContacts);
                mContactListView.setAdapter(mContactAdapter);
            }
            mMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the popup only when none is showing. A popup dismissed by an outside
                    // touch keeps its instance and is shown again as is.
                    if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                        if (mPopupWindow == null) {
                            createSettingPopupView();
                        }

                        // A vertical offset of minus the title height moves the popup up over the
                        // title bar. With a 48 px title, the popup's top lands at the title's top
                        // instead of just below it.
                        mPopupWindow.showAsDropDown(mTitleViewContainer, 0, 0 - mTitleViewContainer.getMeasuredHeight());
                        mSettingPopupBkgLayer.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        mContactListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's adapter item is turned into the number with toString.
                final String number = mContactListView.getItemAtPosition(position).toString();

                AlertDialogBuilder builder = new AlertDialogBuilder(ContactActivity.this);

                // Blacklist state is read once when the menu opens. It chooses both the second
                // label and which builder runs on click.
                final boolean inBlacklist = ContactFilter.isInBlacklist2(
                        ContactActivity.this, number);
                builder.setItems(new String[] {
                        getString(R.string.context_menu_copy),
                        inBlacklist ? getString(R.string.menu_remove_black_list)
                                : getString(R.string.menu_add_black_list)
                }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 copies the number and confirms with a toast. Item 1 opens
                                // the add or remove blacklist dialog matching the state read
                                // above, if the generator returns one.
                                if (which == 0) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setText(number);
                                    Toast.makeText(ContactActivity.this, R.string.copy_message_text_success,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    AlertDialogBuilder dialogBuilder ;
                                    if (inBlacklist) {
                                        dialogBuilder = mBuilderGenerator.generateRemoveblackListBuider(ContactActivity.this , number);
                                    } else {
                                        dialogBuilder = mBuilderGenerator.generateAddblackListBuider(ContactActivity.this , number);
                                    }
                                    if (dialogBuilder != null) {
                                        dialogBuilder.show();
                                    }
                                }
                            }
                        });
                builder.show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    final void createSettingPopupView() {
        mPopContentView = View.inflate(this, R.layout.contact_settings_popup_layout, null);
        mPopupWindow = new DropDownPopupWindow(this, mPopContentView);
        // Measuring with zero specs, which are unspecified, gives the content its natural size
        // before the first show.
        mPopContentView.measure(0, 0);
        // Being focusable and outside-touchable, with a background set, lets a touch outside the
        // popup dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        ColorDrawable cd = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        mPopupWindow.setBackgroundDrawable(cd);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mSettingPopupBkgLayer.setVisibility(View.GONE);
            }
        });

        // "Add to contact" view
        TextView menuItem = (TextView) mPopContentView.findViewById(R.id.add_contact_textview);
        // Adding to contacts is offered only for numbers that are not saved, and editing, further
        // down, only for saved ones; forwarding is always available.
        if (mContact.existsInDatabase()) {
            menuItem.setVisibility(View.GONE);
        } else {
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                    ContactUtils.showAddContact(ContactActivity.this, mContact.getNumber());
                }
            });
        }

        // "Forward" view
        menuItem = (TextView) mPopContentView.findViewById(R.id.forward_card_textview);
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();

                Intent intent = new Intent(ContactActivity.this, NewMessageActivity.class);
                // Extras marking the new message as a non-private forward; the card text goes in
                // sms_body.
                intent.putExtra("forwarded_message", true);
                intent.putExtra("orig_message_is_private", false);

                // The card body is the name line followed by one line per listed number. For two
                // numbers, that is one name string and then two number strings appended in list
                // order.
                StringBuilder body = new StringBuilder(getString(R.string.card_forward_name, mContact.getName()));
                for (String contact : mContacts) {
                    body.append(getString(R.string.card_forward_number, contact));
                }
                intent.putExtra("sms_body", body.toString());

                startActivity(intent);
            }
        });

        // "Edit" view
        menuItem = (TextView) mPopContentView.findViewById(R.id.edit_card_textview);
        if (mContact.existsInDatabase()) {
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mContact.getPersonId()));
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            menuItem.setVisibility(View.GONE);
        }
    }

    final void dismissPopup() {
        // Nulls the field after dismissing so the next overflow click rebuilds the popup. When no
        // popup is showing, nothing is cleared.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the listener, which reaches this activity's
        // views, stops receiving cache events.
        MxIdCache.removeListener(mMxCacheListener);
        super.onDestroy();
    }
}
