/*
 * Screen for editing blessing messages in a list backed by BlessingMessageEditListAdapter. The
 * adapter is filled from the launching intent and again from any new intent. A custom action bar
 * view carries a title and two buttons: button1 closes without saving, and button2 asks the
 * adapter to save asynchronously. Touching the list clears focus and hides the soft keyboard.
 * returnPickerResult reports the outcome to the caller.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ixtavex.android.app.ActionBarActivity;

import com.miui.mmslite.R;

import mifx.miui.v5.app.MiuiActionBar;

public class BlessingMessageEditActivity extends ActionBarActivity implements
		View.OnClickListener {
	ListView mListView;
	private BlessingMessageEditListAdapter mAdapter;
	private static final int DIALOG_SHOW_SELECTION = 0;
	private static final int DIALOG_CUSTOM_NICKNAME = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blessing_message_edit_list);
		View actionBarView = getLayoutInflater().inflate(
				R.layout.v5_edit_mode_title_bar_with_default, null);
		MiuiActionBar actionBar = getMiuiActionBar();
		if (actionBar != null) {
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
			actionBar.setCustomView(actionBarView,
					new ActionBar.LayoutParams(-1, -2));
			actionBar.setDisplayShowCustomEnabled(true);
		}
		// The views are looked up on the inflated view even when no action bar exists.
		TextView titleTV = (TextView) actionBarView.findViewById(android.R.id.title);
		titleTV.setText(R.string.blessing_message_editor_title);
		Button discardBtn = (Button) actionBarView.findViewById(android.R.id.button1);
		Button clearBtn = (Button) actionBarView.findViewById(android.R.id.button2);
		discardBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		// Must run before resolveIntent, which dereferences mAdapter.
		initResourceRefs();
		resolveIntent(getIntent());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case android.R.id.button1:
			finish();
			break;
		case android.R.id.button2:
			this.mAdapter.saveAsync();
			break;
		}
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		resolveIntent(intent);
	}

	private void resolveIntent(Intent intent) {
		intent.getStringExtra("android.intent.extra.TEXT");

		// The whole intent goes to the adapter, which pulls what it needs from it.
		this.mAdapter.parseFromPickIntent(intent);
	}

	public void returnPickerResult(boolean mResultOk) {
		if (mResultOk) {
			Intent retIntent = new Intent();
			// -1 is RESULT_OK; on failure the result is RESULT_CANCELED (0) and the activity stays
			// open.
			setResult(-1, retIntent);
			finish();
		} else {
			setResult(0);
		}
	}

	private void initResourceRefs() {
		this.mListView = ((ListView) findViewById(R.id.contact_list));
		this.mAdapter = new BlessingMessageEditListAdapter(this);
		this.mListView.setAdapter(this.mAdapter);
		this.mListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				mListView.clearFocus();
				hideSoftInput();
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work.
				return false;
			}
		});
	}

	final void hideSoftInput() {
		// "input_method" is the INPUT_METHOD_SERVICE name.
		InputMethodManager imm = (InputMethodManager) getSystemService("input_method");

		imm.hideSoftInputFromWindow(this.mListView.getWindowToken(), 0);
	}
}
