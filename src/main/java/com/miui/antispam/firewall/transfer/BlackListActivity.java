/*
 * Shows the blacklist provider's rows in an editable list and handles the actions on them. A
 * CursorLoader started in onCreate feeds BlackListAdapter; onLoadFinished swaps in the cursor and
 * switches between the list and an empty view. A tap opens showItemMenu and a long press opens the
 * context menu; both copy the chosen row's id, number, note, state and starred flag into shared
 * fields, which edit(), onContextItemSelected and the listener classes then read, so a menu must
 * be built before its action runs. Adding goes through a mode-chooser dialog, and picked contacts
 * come back in onActivityResult and are passed to MessageTextUtils.addToBlacklist. The row count
 * is saved to MmsLiteSettings on pause and resume, and the batch helpers at the end delete rows,
 * look up numbers by id or unblock numbers.
 */
package com.miui.antispam.firewall.transfer;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.android.mms.util.EditableListView;
import com.miui.antispam.firewall.MessageTextUtils;
import com.miui.mmslite.R;

import app.util.IoUtils;

import ixtavex.android.app.ActionBarActivity;
import ixtavex.android.app.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mifx.miui.provider.Blacklist;
import mifx.miui.provider.ContactDataUris;
import mifx.miui.provider.MmsLiteSettings;
import mifx.miui.provider.yellowpage.YellowPageHelper;
import mifx.miui.util.UiThemeHelper;

public class BlackListActivity  extends ActionBarActivity implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{
	
	/**
	 * Reads only column "data1" of contact data rows, which holds the phone number for phone rows
	 * picked in onActivityResult.
	 */
	private static final String[] CALLER_ID_PROJECTION = new String[] {
        "data1"        // 0
	};
	
	private ImageView emptyImageView;
	
	/**
	 * Inflated from sp_choose_mode; its two checkboxes are labelled in onCreate and both set
	 * checked after contacts are picked.
	 */
	private View chooseModeView; 
	
	private CheckBox phoneCheckBox;
	private CheckBox smsCheckBox;	
	
	/**
	 * Latest cursor from the loader; it stays null until the first load finishes, which the pause
	 * and resume checks rely on.
	 */
	private Cursor cursor;
	
	EditableListView listView;

	BlackListAdapter adapter;
	private int mCount;
	Activity mActivity;
	
	private ActionModeCallback editModeListener;
	boolean hasSelection = false;
	Handler handler = new BlackListProgressHandler(this);
	private View emptyView;
	private TextView mEmptyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_fw_black_list_fragment);
		adapter = new BlackListAdapter(this, true);
		mActivity = this;
		editModeListener = new ActionModeCallback(this);
		
		emptyView = (View)findViewById(android.R.id.empty);
		
		emptyImageView = (ImageView)findViewById(R.id.emptyImage);
		mEmptyText = (TextView)findViewById(R.id.emptyText);
		listView = (EditableListView)findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setEditModeListener(editModeListener);
		listView.setOnItemClickListener(this);
		chooseModeView = LayoutInflater.from(mActivity).inflate(
				R.layout.sp_choose_mode, null);
		smsCheckBox = (CheckBox) chooseModeView.findViewById(R.id.SMSpass);
		phoneCheckBox = (CheckBox) chooseModeView.findViewById(R.id.Phonepass);
		smsCheckBox.setText(R.string.st_message_SMS_AntiSpam);
		phoneCheckBox.setText(R.string.st_message_phone_AntiSpam);
		// Loader id 0 leads to onCreateLoader, and its results arrive in onLoadFinished.
		getLoaderManager().initLoader(0, null, this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (cursor != null) {
			// Stores the current number of blacklist rows so the saved count follows the list
			// whenever the screen pauses or resumes.
			MmsLiteSettings.setBlacklistCount(this, cursor.getCount());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (cursor != null) {
			MmsLiteSettings.setBlacklistCount(this, cursor.getCount());
		}
	}
	
	private void showModeChooser() {
		final AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setTitle(R.string.st_antispam_bw_choose_modes);
		builder.setSingleChoiceItems(getResources().getTextArray(
				R.array.st_antispam_choose_methods_black), 0,
				new BlackListAddMenuClickListener(this));
		builder.create().show();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo contextMenuInfo;
		try {
		     contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
		    Log.e("BlackListActivity", "ClassCastException onCreateContextMenu: ", e);
		    return;
		}
		// The adapter returns its cursor moved to the row; column 0 is the id, 1 the number, 3 the
		// note and 4 the state.
		Cursor cr = (Cursor) adapter.getItem(contextMenuInfo.position);
		entryId = cr.getLong(0);
		number = cr.getString(1);
		note = cr.getString(3);
		state = cr.getInt(4);
		MessageTextUtils.prepareNumber(this, number);
		YellowPageHelper.lookupNumber(this, number, false);
		int count = MessageTextUtils.getBlockedSmsCount(this, number);
		String sender = MessageTextUtils.getDisplayName(this, number);
		// Starred entries (number starting with "***") are titled by their note; others by display
		// name, falling back to the raw number.
		if (number.indexOf("***") == 0) {
			menu.setHeaderTitle(note);
			isStarred = true;
		} else {
			menu.setHeaderTitle(TextUtils.isEmpty(sender) ? number : sender);
			isStarred = false;
		}
		// The SMS-log item only appears when there are blocked messages for this number.
		if (count > 0) {
			menu.add(0, 4, 0, R.string.menu_bl_sms_log);
		}
		
		// Call and SMS appear only for a plain number, not a starred one and not a prefix ending
		// in '*'.
		if (number.indexOf("***") != 0 && number.charAt(number.length()-1) != '*') {
			menu.add(0, 5, 0, getString(R.string.menu_call));
			menu.add(0, 6, 0, R.string.menu_sms);
		}
		menu.add(0, 10, 0, R.string.menu_edit);
		menu.add(0, 8, 0, R.string.menu_bl_remove);
	}

	/**
	 * Same row lookup as the context menu, but presented as a dialog of plain strings whose
	 * positions go to BlackListItemMenuClickListener. Positions shift with the row: for a prefix
	 * "138*" with no blocked SMS the list is just [edit, remove], while a plain number with
	 * blocked SMS gets [SMS log, call, SMS, edit, remove].
	 */
	private void showItemMenu(int position) {
		final AlertDialogBuilder builder = new AlertDialogBuilder(this);
		Cursor cr = (Cursor) adapter.getItem(position);
		entryId = cr.getLong(0);
		number = cr.getString(1);
		note = cr.getString(3);
		state = cr.getInt(4);
		MessageTextUtils.prepareNumber(this, number);
		YellowPageHelper.lookupNumber(this, number, false);
		int count = MessageTextUtils.getBlockedSmsCount(this, number);
		String sender = MessageTextUtils.getDisplayName(this, number);
		if (number.indexOf("***") == 0) {
			builder.setTitle(note);
			isStarred = true;
		} else {
			builder.setTitle(TextUtils.isEmpty(sender) ? number : sender);
			isStarred = false;
		}
		ArrayList<String> choices = new ArrayList<String>();
		if (count > 0) {
			choices.add(getString(R.string.menu_bl_sms_log));
		}
		
		if (number.indexOf("***") != 0 && number.charAt(number.length()-1) != '*') {
			choices.add(getString(R.string.menu_call));
			choices.add(getString(R.string.menu_sms));
		}
		choices.add(getString(R.string.menu_edit));
		choices.add(getString(R.string.menu_bl_remove));
		
		String[] items = new String[choices.size()];
		choices.toArray(items);
		builder.setItems(items, new BlackListItemMenuClickListener(this));

		builder.show();
	}
	
	/**
	 * Shared selection fields filled by showItemMenu or onCreateContextMenu and read by edit() and
	 * the menu handlers.
	 */
	long entryId;
	String number;
	boolean isStarred;
	private String note;
	private int state;


	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids match those added in onCreateContextMenu: 4 SMS log, 5 call, 6 SMS, 10 edit, 8
		// remove.
		switch(item.getItemId()) {
		case 4:
			MessageTextUtils.showBlockedSmsLog(this, number);
			break;
		case 10:
			edit();
			break;
		case 5: {
			MessageTextUtils.callNumber(this, number);
			break;
		}
		case 6: {
			MessageTextUtils.sendSms(this, number);
			break;
		}
		case 7: {
			MessageTextUtils.viewContact(this, number);
			break;
		}
		case 8: {
			AlertDialogBuilder builder = new AlertDialogBuilder(this);
			// The confirm dialog uses a separate title for starred entries; the actual removal
			// runs in BlackListClearClickListener.
			builder.setTitle(isStarred ? R.string.dlg_remove_address_blacklist : R.string.dlg_remove_blacklist);
			builder.setPositiveButton(R.string.dlg_remove_blacklist_ok, new BlackListClearClickListener(this));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
			break;
		}
	}
	return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Drawable drawable = UiThemeHelper.getDrawable(this, R.attr.v5_bottom_bar_new_icon);
		menu.add(Menu.NONE, MENU_ADD_BLACKLIST, 0, R.string.menu_add).setIcon(drawable)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM); 
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean ret;
		switch (itemId) {
		case MENU_ADD_BLACKLIST:
			showModeChooser();
			ret = true;
			break;
		case MENU_PICK_BLACKLIST:
			
			ret = true;
			break;
		default:
			// Ids other than the two handled here, such as the home button, fall through to the
			// base class.
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	/**
	 * Sends the selected row to AddBlackList with the extra keys it reads; the number keeps its
	 * '*' markers so that screen can work out prefix and starred mode.
	 */
	final void edit() {
		long id = entryId;
		String number = this.number;
		int enabled = state;
		Intent i = new Intent();
		i.setClass(mActivity, AddBlackList.class);
		i.putExtra("id_blacklist_antispam", id);
		i.putExtra("note", note);
		i.putExtra("number_edit_blacklist_antispam", number);
		i.putExtra("state_edit_blacklist_antispam", enabled);
		startActivity(i);
	}
	
	final void pickContacts() {
		// Starts the multi-phone picker inside this app's own package, allowing unknown numbers
		// and opening on tab 1; request code 1006 leads back to onActivityResult.
		Intent intent = new Intent("com.miui.mmslite.contacts.action.GET_MULTIPLE_PHONES");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setType("vnd.android.cursor.dir/phone_v2");
        intent.setPackage(getPackageName());
        intent.putExtra("android.intent.extra.include_unknown_numbers", true);
        intent.putExtra("android.intent.extra.initial_picker_tab", 1);
        startActivityForResult(intent, 1006);
	}
	
	private static final int MENU_ADD_BLACKLIST = 100;
	private static final int MENU_PICK_BLACKLIST = 101;

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result, for example from a cancelled picker, is ignored.
		if (data == null) {
			return;
		}
		Cursor c = null;
		switch (requestCode) {
		case 1006: {
			Parcelable[] uris = data
					.getParcelableArrayExtra("com.android.contacts.extra.PHONE_URIS");
			if (uris != null && uris.length != 0) {
				StringBuilder builder = new StringBuilder();
				List<String> numbers = new ArrayList<String>();
				// Content URIs add their last path segment, a contact data row id, to a comma
				// list, e.g. .../data/12 and .../data/15 give "12,15"; tel URIs add the trimmed
				// number directly, e.g. "tel: 555 " gives "555".
				for (Parcelable p : uris) {
					Uri uri = (Uri) p;
					if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
						if (builder.length() > 0) {
							builder.append(',').append(
									uri.getLastPathSegment());
						} else {
							builder.append(uri.getLastPathSegment());
						}
					} else if ("tel".equals(uri
							.getScheme())) {
						numbers.add(uri.getSchemeSpecificPart().trim());
					}
				}
				if (builder.length() > 0) {
					// With the list above this builds "_id IN (12,15)", which is queried for each
					// row's phone number.
					String selection = "_id IN (" + builder.toString()
							+ ")";
					c = getContentResolver().query(ContactDataUris.CONTENT_URI,
							CALLER_ID_PROJECTION, selection, null, null);
				}
				if (c != null || numbers.size() != 0) {
					try {
						while (c != null && c.moveToNext()) {
							String number = c.getString(0);					
							numbers.add(number);
						}
						smsCheckBox.setChecked(true);
						phoneCheckBox.setChecked(true);
						// Numbers from both sources are added to the blacklist in one call, and
						// only when at least one was found.
						if (numbers.size()>0) {
							MessageTextUtils.addToBlacklist(this,toStringArray(numbers));
						}
					} finally {
						// The finally block closes the contact cursor even if adding to the
						// blacklist throws.
						if (c!=null) {
							c.close();
						}
					}
				}
			}
		}
			break;
		}
	}
	
	private String[] toStringArray(List<String> numbers) {
		String[] array = new String[numbers.size()];
		numbers.toArray(array);
		return array;
	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showItemMenu(position);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this,
				Blacklist.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Kept so onPause and onResume can save the current row count.
		this.cursor = cursor;
		adapter.swapCursor(cursor);
		mCount = cursor.getCount();
		// A non-empty result shows the list; an empty one hides it and fills the empty view's
		// image and text.
		if (mCount > 0) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			emptyImageView.setImageResource(R.drawable.no_blacklist);
			mEmptyText.setText(R.string.bl_no_blacklist);
		}
		// Rebuilds the options menu after every load.
		invalidateOptionsMenu();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor so the adapter no longer uses one the loader is about to close.
		adapter.swapCursor(null);
	}
	

    /**
     * Unblocks each of the given numbers.
     */
    void unblockNumbers(Set<String> numbers) {
        final Context context = this;
        for (final String number : numbers) {
            MessageTextUtils.unblockNumber(context, number);
        }
    }

    void deleteEntries(final Collection<Long> ids) {
        // Ids are joined with commas, e.g. [3, 7] gives "_id IN (3,7 ) ", and every matching row
        // is deleted in one call.
        final String selection = "_id IN (" + TextUtils.join(",", ids) + " ) ";
        final int count = getContentResolver().delete(Blacklist.CONTENT_URI, selection, null);
        if (MmsApp.DEBUG) {
            Log.d("BlackListActivity", "delete black number = " + count);
        }
    }

    /**
     * Returns the number column (index 1) of each row whose id is listed; repeated numbers
     * collapse in the set, and the set is empty when the query returns no cursor.
     */
    final HashSet<String> queryNumbersByIds(final Collection<Long> ids) {
        final String selection = "_id IN (" + TextUtils.join(",", ids) + " ) ";
        final Cursor cursor = getContentResolver().query(Blacklist.CONTENT_URI, null, selection,
                null, null);
        final HashSet<String> numbers = new HashSet<String>();
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        numbers.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // Closes the cursor on every path, including when the query returned null.
            IoUtils.closeQuietly(cursor);
        }
        return numbers;
    }
}
