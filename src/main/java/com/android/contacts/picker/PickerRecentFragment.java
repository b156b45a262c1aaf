/*
 * Shows a list of recently used numbers or contacts inside the phone and contact picker, loaded by
 * a RecentLoader into a MatrixCursor. Each onStart restarts the loader. When it finishes, the
 * fragment sets the header title or the empty text, binds a fresh RecentContactsAdapter, gathers
 * every row's URI into mUris and clears the loading flag. A click either toggles the row's checked
 * state in the host ContactPhonePickerActivity (multi-pick), or passes one phone or contact URI to
 * a listener the activity registered, or builds a shortcut. The request and flags read in onAttach
 * decide which path runs, and selection state lives in the host activity, which the adapter
 * queries when drawing checkboxes.
 */
package com.android.contacts.picker;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.ContactPhotoManager;
import com.android.contacts.ContactsUtils;
import com.android.contacts.activities.ContactPhonePickerActivity;
import com.android.contacts.activities.ContactPhonePickerActivity.OnDataSelectedListener;
import com.android.contacts.list.ContactListItemView;
import com.android.contacts.list.ContactShortcutSelectedDialogFragment;
import com.android.contacts.list.ContactsRequest;
import com.android.contacts.list.OnContactPickerActionListener;
import com.android.contacts.list.OnPhoneNumberPickerActionListener;
import com.android.contacts.list.ShortcutIntentBuilder;
import com.miui.mmslite.R;

import java.util.HashSet;
import java.util.Set;

import mifx.miui.provider.yellowpage.AvatarHelper;
import mifx.miui.provider.yellowpage.utils.ScaledBitmapProcessor;

public class PickerRecentFragment extends  ListFragment implements AdapterView.OnItemClickListener,
OnDataSelectedListener, ContactPhonePickerActivity.OnSelectAllListener,
ContactPhonePickerActivity.OnTabSelectedListener,
ShortcutIntentBuilder.OnShortcutIntentCreatedListener{
    private static final String TAG = "PickerRecentFragment";
    private static final int LOADER_RECENT = 0;
    Context mContext;
    private OnContactPickerActionListener mContactListener;
    private OnPhoneNumberPickerActionListener mPhoneNumberListener;

    ContactsRequest mRequest;

    private String mShortcutAction;
    private boolean mCreateContactEnabled;
    private boolean mPickSingleContactMode;
    private boolean mEditMode;
    private boolean mShortcutRequested;

    TextView mTitle; 
    View mHeaderView;

    TextView mEmptyTextView;

    private RecentContactsAdapter mAdapter;
    /**
     * Stays true until the first load finishes; notifyDataSetChanged does nothing while it is set,
     * and resetLoading clears it and refreshes the options menu.
     */
    private boolean mIsLoading = true;
    private boolean mLegacyCompatibility;
    /**
     * -1 when the arguments carry no group id; like the next two fields it is only handed to the
     * RecentLoader.
     */
    long mPickerGroupId = -1;
    boolean mIsAddingToFavorites = false;
    String[] mExcludedNumbers;
    /**
     * URIs of every row in the current cursor, rebuilt by updateUris after each load; selectAll
     * walks this set rather than the visible rows.
     */
    Set<Uri> mUris = new HashSet<Uri>();
    long mTargetContactId = -1;
    ScaledBitmapProcessor mRoundImageProcessor;
    private View mEmptyView;
    
    /**
     * Only redraws the rows currently attached to the list, without rebinding them or touching the
     * adapter, and does nothing before the first load completes.
     */
    public void notifyDataSetChanged() {
        if (!mIsLoading && getListView() != null) {
            for (int i = 0; i < getListView().getChildCount(); i++) {
                getListView().getChildAt(i).invalidate();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The arguments bundle is dereferenced directly, so the fragment must be created with
        // arguments; absent extras fall back to -1, false or null.
        Bundle args = getArguments();
        mRequest = args.getParcelable("com.android.contacts.extra.CONTACT_REQUEST");
        // Runs right after the request is read so the mode flags are set before any load or click
        // uses them.
        setupRequestArguments();  
        mPickerGroupId = args.getLong("com.android.contacts.extra.GROUP_ID", -1);
        mIsAddingToFavorites = args.getBoolean("com.android.contacts.extra.TO_BE_STARRED", false);
        mTargetContactId = args.getLong("com.android.contacts.extra.TARGET_CONTACT_ID", -1);
        // Avatars are scaled to the row's photo size and rounded to a circle.
        int photoSize = mContext.getResources().getDimensionPixelSize(R.dimen.contact_list_photo_size);
        // The first size argument is half the photo size, for example 48 for a 96-pixel photo,
        // followed by the full width and height.
        mRoundImageProcessor = new ScaledBitmapProcessor(mContext, photoSize / 2, photoSize, photoSize);
        // May be null when the extra is absent; it is passed unchanged to the loader.
        mExcludedNumbers = args.getStringArray("com.android.contacts.extra.EXCLUDED_NUMBERS");
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so loader creation or adapter construction after this point would
        // receive a null context.
        mContext = null;
    }
    
    /**
     * Maps the request's action code to the fragment's mode flags; at most one branch matches,
     * code 60 sets nothing, and any other code or a null request leaves every flag at its default.
     */
    private void setupRequestArguments() {
        if (null != mRequest) {
            if (120 
                    == mRequest.getActionCode()) {
                // Setting a shortcut action makes pickPhoneNumber build a shortcut instead of
                // returning the picked number.
                setShortcutAction(Intent.ACTION_CALL);
            } else if (130 
                    == mRequest.getActionCode()) {
                setShortcutAction(Intent.ACTION_SENDTO);
            } else if (80 
                    == mRequest.getActionCode()) {
                setCreateContactEnabled(true);
                setEditMode(true);
            } else if (60 
                    == mRequest.getActionCode()) {
            } else if (150 
                    == mRequest.getActionCode()) {
                setPickSingleModeRequested(true);
            } else if (70 
                    == mRequest.getActionCode()) {
                // Contact creation is offered only when the request is not in search mode.
                setCreateContactEnabled(mRequest.isSearchMode() ? false : true);
            } else if (110
                    == mRequest.getActionCode()) {
                setShortcutRequested(true);
            }
        } 
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the action bar home item.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_recent_list_content, null);
        mTitle = (TextView) view.findViewById(R.id.title);
        mHeaderView = view.findViewById(R.id.list_separator);
        // Hidden until a load returns at least one row, when onLoadFinished fills in the title and
        // shows it.
        mHeaderView.setVisibility(View.GONE); 
        mEmptyTextView = (TextView) view.findViewById(R.id.empty_text);
        // Shows a loading message until the first load finishes; onLoadFinished replaces it with
        // the empty-list text only when no rows came back.
        mEmptyTextView.setText(R.string.loading_recent);
        ImageView mEmptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        mEmptyIcon.setImageResource(R.drawable.list_empty_no_contact);
        mEmptyView = view.findViewById(android.R.id.empty);
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Restarting rather than initialising discards any earlier result, so the recent list is
        // reloaded every time the fragment starts.
        getLoaderManager().restartLoader(LOADER_RECENT, null, mRecentLoaderListener);
    }

    public boolean isLoading() {
        return mIsLoading;
    }
    /**
     * Called from onLoadFinished, when the fragment is expected to be attached, because
     * getActivity is dereferenced without a check.
     */
    final void resetLoading(){
        mIsLoading = false;
        Activity activity = getActivity();
        activity.invalidateOptionsMenu();
    }
    /**
     * A new adapter replaces any previous one on every load; the empty view is attached before the
     * adapter so a zero-row cursor shows it immediately.
     */
    final void bindView(MatrixCursor cursor) {
        mAdapter = new RecentContactsAdapter(this, mContext, cursor);
        getListView().setEmptyView(mEmptyView);
        getListView().setAdapter(mAdapter);
        getListView().setOnItemClickListener(this);

    }
    /**
     * Builds contact lookup URIs or phone URIs according to the request, the same choice
     * selectItem and the adapter's bindView make, so select-all marks exactly the URIs rows check
     * against. Rows that yield the same URI, for example two rows with id 0 and the same number,
     * are stored once.
     */
    final void updateUris(){
        Uri uri;
        mUris.clear();
        int count = mAdapter.getCount();
        int i = 0;
        while (i < count) {
             uri = mRequest.isRequestingContact() ? mAdapter.getContactUri(i) : mAdapter.getPhoneUri(i);
             mUris.add(uri);
             i++;
        }
        // Rebinds the rows so their checkboxes reflect the host activity's current selection.
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public void onTabSelected() {
        if (mAdapter != null) {
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-pick mode a click only flips the row's checkbox and records the new state in
        // the host activity; nothing is returned to a listener.
        if (mRequest.isRequestingMulti()) {
            if ((null != view) && (view instanceof ContactListItemView)) {
                ContactListItemView item = (ContactListItemView) view;
                item.setChecked(!item.isChecked());
                mAdapter.selectItem(position, item.isChecked());
            }
            return;
        }

        if (mRequest.isRequestingSinglePhone()) {
            Uri dataUri = null;
            // Legacy mode uses the Phone URI; otherwise the generic Data URI is used, and both
            // fall back to a tel: URI when the row's id is not positive.
            if (!isLegacyCompatibilityMode()) {
                dataUri = mAdapter.getDataUri(position);
            } else {
                dataUri = mAdapter.getPhoneUri(position);
            }
            if (dataUri != null) {
                pickPhoneNumber(dataUri);
            } else {
                Log.w(TAG, "Item at " + position + " was clicked before adapter is ready. Ignoring");
            }
        } else if (mRequest.isRequestingSingleContact()) {
            Uri uri = mAdapter.getContactUri(position);
            // Single-contact requests are checked in a fixed priority: edit, then shortcut dialog,
            // then pick-single, then plain pick.
            if (mEditMode) {
                mContactListener.onEditContactAction(uri);
            } else if (mShortcutRequested) {
                new ContactShortcutSelectedDialogFragment().showDialog(mContext, this, uri);
            } else if (mPickSingleContactMode) {
                mContactListener.onPickSingleContact(uri);
            } else {
                mContactListener.onPickContactAction(uri);
            }
        }
    }
    
    @Override
    public void onSelectAll(boolean isSelectAll) {
        // Ignored unless the request allows several selections.
        if(mRequest.isRequestingMulti()) {
            mAdapter.selectAll(isSelectAll);
        }
    }
    @Override
    public void onShortcutIntentCreated(Uri uri, Intent shortcutIntent) {
        // The shortcut result goes to whichever listener matches the request kind; for other
        // request kinds it is dropped.
        if (mRequest.isRequestingSinglePhone()) {
            mPhoneNumberListener.onShortcutIntentCreated(shortcutIntent);
        } else if (mRequest.isRequestingSingleContact()) {
            mContactListener.onShortcutIntentCreated(shortcutIntent);
        }
    }
    public void setOnPhoneNumberPickerActionListener(
            OnPhoneNumberPickerActionListener listener) {
        mPhoneNumberListener = listener;
    }
    public void setShortcutAction(String action) {
        mShortcutAction = action;
    }
    public boolean isLegacyCompatibilityMode() {
        return mLegacyCompatibility;
    }
    public void setLegacyCompatibilityMode(boolean flag) {
        mLegacyCompatibility = flag;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled = true;
        // Home is reported as handled even when no phone number listener is set.
        switch (itemId) {
        case android.R.id.home: {
            if (mPhoneNumberListener != null) {
                mPhoneNumberListener.onHomeInActionBarSelected();
            }
            break;
        }
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    /**
     * With no shortcut action the URI goes straight to the phone number listener. With one, the
     * builder is given this fragment as its listener, so its result returns through
     * onShortcutIntentCreated; in legacy compatibility mode this path throws
     * UnsupportedOperationException instead.
     */
    public void pickPhoneNumber(Uri dataUri) {
        if (mShortcutAction == null) {
            mPhoneNumberListener.onPickPhoneNumberAction(dataUri);
        } else {
            if (isLegacyCompatibilityMode()) {
                throw new UnsupportedOperationException();
            }
            ShortcutIntentBuilder builder = new ShortcutIntentBuilder(mContext,
                    this);
            builder.createPhoneNumberShortcutIntent(dataUri, null);
        }
    }
    public boolean isCreateContactEnabled() {
        return mCreateContactEnabled;
    }
    public void setCreateContactEnabled(boolean flag) {
        mCreateContactEnabled = flag;
    }

    public boolean isEditMode() {
        return mEditMode;
    }
    
    public void setEditMode(boolean flag) {
        mEditMode = flag;
    }
    
    public boolean isShortcutRequested() {
        return mShortcutRequested;
    }

    public void setShortcutRequested(boolean flag) {
        mShortcutRequested = flag;
    }
    public boolean isPickSingleModeRequested() {
        return mPickSingleContactMode;
    }
    public void setPickSingleModeRequested(boolean flag) {
        mPickSingleContactMode = flag;
    }

    public void setOnContactPickerActionListener(OnContactPickerActionListener listener) {
        mContactListener = listener;
    }

    @Override
    public void onDataSelected(Uri uri, boolean isSelected) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Feeds the loader with the values read in onAttach and drives the list setup once the cursor
     * arrives.
     */
    private final LoaderCallbacks<MatrixCursor> mRecentLoaderListener =  new LoaderCallbacks<MatrixCursor> () {
        @Override
        public Loader<MatrixCursor> onCreateLoader(int id, Bundle args) {
            return new RecentLoader(mContext, mRequest, mPickerGroupId, mIsAddingToFavorites,
                    mTargetContactId, mExcludedNumbers);
        }
        @Override
        public void onLoadFinished(Loader<MatrixCursor> loader, MatrixCursor cursor) {
            if (cursor.getCount() > 0) {
                int titleID = mRequest.isRequestingContact() ? 
                        R.string.pick_recent_contacts_list_title : R.string.pick_recent_list_title;
                // The row count is formatted into the title, so a cursor of 5 rows yields the
                // title string with 5 inserted.
                mTitle.setText(getString(titleID, cursor.getCount()));
                mHeaderView.setVisibility(View.VISIBLE);
            }
            if(cursor.getCount() == 0){
                mEmptyTextView.setText(R.string.picker_recent_list_empty);
            }
            // Order matters: updateUris reads the adapter that bindView creates, and resetLoading
            // runs last so notifyDataSetChanged only acts on a bound list.
            bindView(cursor);
            updateUris();
            resetLoading();
        }
        @Override
        public void onLoaderReset(Loader<MatrixCursor> loader) {
        }
    };
    /**
     * Binds cursor rows whose columns are: 0 an id, 1 the number, 2 a string used both as photo
     * URI and as display name, 3 a starred flag, 4 a photo id and 5 a lookup id. The constructor
     * casts the context to ContactPhonePickerActivity, so it must be that activity or construction
     * fails with a ClassCastException.
     */
    static class RecentContactsAdapter extends CursorAdapter {
        final PickerRecentFragment mFragment;
        private final Context mContext;
        private final ContactPhonePickerActivity mParentActivity;

        public RecentContactsAdapter(PickerRecentFragment fragment, final Context context,
                final Cursor cursor){
            super(context, cursor);
            mFragment = fragment;
            mContext = context;
            mParentActivity = (ContactPhonePickerActivity)context;
        }
        @Override
        public int getCount() {
            // Delegates straight to the cursor, so the adapter assumes a cursor is always set.
            return getCursor().getCount();
        }
        /**
         * Constructs and returns the content-provider uri for a single phone number referenced
         * by its row id ({@code dataId}) or by a String ({@code number}) containing the actual phone
         * number.
         */
        private Uri getPhoneUri(long dataId, String number) {
            // For example a data id of 42 gives the Phone content URI ending in /42, while an id
            // of 0 with number 12345 gives tel:12345.
            if (dataId > 0) {
                return ContentUris.withAppendedId(Phone.CONTENT_URI, dataId);
            } else {
                return Uri.fromParts("tel", number, null);
            }
        }
        final Uri getPhoneUri(final int position) {
            final Cursor item = (Cursor) getItem(position);
            // Column 0 is read as a phone data id here, but as a contact id in getContactUri;
            // which reading applies depends on the request.
            final long dataId = item.getLong(0);
            return getPhoneUri(dataId, item.getString(1));
        }
        final Uri getDataUri(final int position) {
            Uri dataUri = null;
            final Cursor cursor = (Cursor) getItem(position);
            if (cursor != null) {
                final long id = cursor.getLong(0);
                // Same positive-id rule as getPhoneUri but based on the generic Data content URI;
                // a missing cursor item is logged and yields null.
                dataUri = id > 0 ? ContentUris.withAppendedId(Data.CONTENT_URI, id)
                        : getPhoneUri(id, cursor.getString(1));
            } else {
                Log.w(TAG, "Cursor was null in getDataUri() call. Returning null instead.");
            }
            return dataUri;
        }
        private Uri getContactUri(long id){
            // Converts a contact id into a lookup URI, which needs a query through the content
            // resolver.
            return Contacts.getLookupUri(mContext.getContentResolver(),
                    Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(id)));
        }
        final Uri getContactUri(final int position) {
            Uri lookupUrl;
            final Cursor item = (Cursor) getItem(position);
            final long dataId = item.getLong(0);
            // Positive ids become contact lookup URIs; other rows, which have no contact, are
            // identified by a tel: URI of their number.
            if (dataId > 0) {
                final Uri result = ContentUris.withAppendedId(Contacts.CONTENT_URI,
                        dataId);
                lookupUrl = Contacts.getLookupUri(mContext.getContentResolver(), result);
            } else {
                lookupUrl = Uri.fromParts("tel", item.getString(1), null);
            }
            return lookupUrl;
        }
        
        private void bindPhoneNumber(ContactListItemView view, String number) {
            // The label is cleared because recent rows carry no number type.
            view.setLabel(null);
            // Number
            final StringBuilder sb = new StringBuilder();
            sb.append(number);

            if (!ContactsUtils.isLargeUiMode()
                    && !TextUtils.isEmpty("")) {
                sb.append("  ");
                sb.append("");
            }

            view.getDataView().setText(sb.toString());
        }
        private void bindPhoto(ContactListItemView view, long photoId, String photoUriString, 
                String number, long lookupId) {
            // A negative photo id means no contact photo: numbers whose lookup id passes the
            // yellow-page check load an avatar, and all others get the unknown-contact
            // placeholder.
            if (photoId < 0) {
                if (ContactsUtils.isYellowPageIdInT9Lookup(lookupId)) {
                    AvatarHelper.loadAvatar(mContext ,view.getPhotoView(),
                            mFragment.mRoundImageProcessor, number, R.drawable.ic_contact_sp_picture);
                } else {
                    // Any avatar load pending on this recycled view is cancelled before the
                    // placeholder or thumbnail is set, so it cannot overwrite the new image later.
                    AvatarHelper.cancelAvatarLoad(mContext, view.getPhotoView());
                    view.getPhotoView().setImageResource(R.drawable.ic_contact_unknown_picture);
                }
            } else {
                AvatarHelper.cancelAvatarLoad(mContext, view.getPhotoView());
                ContactPhotoManager.getInstance(mContext).loadThumbnail(view.getPhotoView(),
                        photoId, false, photoUriString);
            }
        }
        /**
         * Records the toggle in the host activity using the same URI kind as updateUris, then
         * refreshes the picker title, which depends on the selection.
         */
        final void selectItem(int position, boolean isChecked){
            Uri uri = mFragment.mRequest.isRequestingContact() ? getContactUri(position) : getPhoneUri(position);
            mParentActivity.checkUri(uri, isChecked);
            mParentActivity.updatePickerTitle();
        }
        /**
         * Applies to every URI collected by updateUris, including rows scrolled out of view, then
         * rebinds so visible checkboxes follow.
         */
        final void selectAll(boolean isSelectAll){
            for(Uri uri : mFragment.mUris) {
                mParentActivity.checkUri(uri, isSelectAll);
            }
            mParentActivity.updatePickerTitle();
            notifyDataSetChanged();
        }
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final ContactListItemView view = new ContactListItemView(mContext, null);
            view.setQuickContactEnabled(false);
            view.setPhotoPosition(com.android.contacts.list.ContactListItemView.PhotoPosition.LEFT);
            // Checkboxes appear only when several items may be picked.
            if(this.mFragment.mRequest.isRequestingMulti()){
                view.showCheckbox();
            }
            return view;
        }
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Views of any other type are left unbound.
            if (null == view || !(view instanceof ContactListItemView)) {
                return;
            }
            ContactListItemView itemView = (ContactListItemView) view;
            
            final String number = cursor.getString(1);
            final long photoId = cursor.getLong(4);
            final long Id = cursor.getLong(0);
            final String photoUriString = cursor.getString(2);
            final long lookupId = cursor.getLong(5);
            final boolean isStarred = cursor.getInt(3) == 1;
            bindPhoto(itemView, photoId, photoUriString, number, lookupId);
            itemView.bindStarView(isStarred);

            // display Name, falling back to the number
            if (TextUtils.isEmpty(photoUriString))
                itemView.getNameTextView().setText(number);
            else
                itemView.getNameTextView().setText(photoUriString);
            // When phone numbers are requested, display the number as well
            if (mFragment.mRequest.isRequestingPhone())
                bindPhoneNumber(itemView, number);
            
            // The sent marker is shown or hidden only when the host is a
            // ContactPhonePickerActivity; otherwise the view keeps whatever state it had.
            if(mFragment.getActivity() instanceof ContactPhonePickerActivity){
                if(((ContactPhonePickerActivity)mFragment.getActivity()).isMessageSentAddress(number)){
                    ((ContactListItemView)view).showSentView();
                }else{
                    ((ContactListItemView)view).hideSentView();
                }
                
            }
            // The URI is built the same way as in selectItem and updateUris so containsUri matches
            // the entries those methods stored; for contacts a positive id becomes a lookup URI,
            // otherwise a tel: URI.
            Uri uri = mFragment.mRequest.isRequestingContact()
                    ? (Id > 0 ? getContactUri(Id) : Uri.fromParts("tel", number, null))
                    : getPhoneUri(Id, number);
            ((ContactListItemView)view).setChecked(mParentActivity.containsUri(uri));
        }
    }
}
