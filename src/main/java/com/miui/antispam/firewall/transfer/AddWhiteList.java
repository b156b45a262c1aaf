/*
 * Screen for adding a new whitelist number or editing an existing one, built in onCreate from the
 * launching intent. It reads the same extra keys as the blacklist editor, including the ones named
 * for the blacklist, and treats an id of -1 as a new entry. In edit mode the stored number's '*'
 * markers decide the layout: a trailing '*' means prefix (head) mode and a leading "***" marks a
 * starred entry that shows its note instead of an editable number. Title-bar cancel and OK buttons
 * get their own listener classes, a text watcher is added to the number field, and OK starts
 * disabled. The keyboard is requested for new entries and hidden in onDestroy.
 */
package com.miui.antispam.firewall.transfer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miui.antispam.firewall.AddAntiSpam;
import com.miui.mmslite.R;
import com.xiaomi.mms.app.cache.DisplayConfig;

import ixtavex.android.app.ActionBarActivity;
import mifx.miui.v5.app.MiuiActionBar;

public class AddWhiteList extends ActionBarActivity implements View.OnClickListener{
	
	/**
	 * Comes from the intent flag, or is forced on when an edited number ends with '*'; it selects
	 * the title, hint and input hint.
	 */
	boolean headMode = false;
	
	private String note;
	/**
	 * Read from the "id_blacklist_antispam" extra, the same key the blacklist editor uses; -1
	 * means add rather than edit.
	 */
	long whitelistId = -1;
	private Activity mActivity;
	private Button okButton;
	
	private Button cancelButton;
	
	private View titleBarView;
	private TextView titleView;

	private boolean isStarred = false;
	boolean isSaving = false;
	boolean isDirty = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fw_add_whitelist);
		mActivity = this;
		headMode = getIntent().getBooleanExtra(AddAntiSpam.extraIsAddComplete, false);
		whitelistId = getIntent().getLongExtra("id_blacklist_antispam", -1);
		note = getIntent().getStringExtra("note");
		if (whitelistId!=-1) {
			number = getIntent().getStringExtra("number_edit_blacklist_antispam");
			state = getIntent().getIntExtra("state_edit_blacklist_antispam", 0);
			
			// A trailing '*' marks a prefix entry, e.g. "10086*" is edited as "10086" in head
			// mode.
			if (number.charAt(number.length()-1) == '*') {
				headMode = true;
			}
			
			// Starred only when "***" begins the number, e.g. "***x" but not "12***".
			if (number.indexOf("***") == 0) {
				isStarred = true;
			}
		}
		
		titleBarView = getLayoutInflater().inflate(
				R.layout.v5_edit_mode_title_bar_with_default, null);
		titleView = (TextView) titleBarView.findViewById(android.R.id.title);
		cancelButton = (Button) titleBarView.findViewById(android.R.id.button1);
		okButton = (Button) titleBarView.findViewById(android.R.id.button2);
	
		okButton.setOnClickListener(new AddWhiteListSaveClickListener(this));
		cancelButton.setOnClickListener(new AddWhiteListCancelClickListener(this));
		titleView.setText(whitelistId == -1 ? R.string.st_title_addwhitelist : R.string.st_title_editwhitelist);
		
		MiuiActionBar actionBar = getMiuiActionBar();
		if (actionBar != null) {
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the custom bar fills
			// the action bar's width.
			actionBar.setCustomView(titleBarView, new ActionBar.LayoutParams(-1,-2));
			actionBar.setDisplayShowCustomEnabled(true);
		}
		
		TextView tv = (TextView)findViewById(R.id.title);
		TextView hint = (TextView)findViewById(R.id.hint);
		String title = headMode ? getString(R.string.st_title_man_head_addwhitelist) : getString(R.string.st_title_man_addwhitelist);
		String hintStr = headMode ? getString(R.string.whitelist_prefix_add_hint) : "";
		if (isStarred) {
			// Unlike the blacklist screen, the starred title is a format string filled in with the
			// note.
			title = getString(R.string.st_title_man_editwhitelist,note);
		} 
		tv.setText(title);
		hint.setText(hintStr);
		
		numberEdit = (EditText) findViewById(R.id.label);
		numberEdit.setHint(headMode ? R.string.st_hint_add_head_number : R.string.st_hint_add_phonenumber);
		
		noteView = (TextView) findViewById(R.id.citi);
		noteView.setText(note);
		if (whitelistId != -1) {
			//edit
			String number2input;
    		if (isStarred) {
    			number2input = number;
    		} else {
    			// All '*' markers are removed for display so only the digits are editable; starred
    			// numbers are shown unchanged.
    			number2input = number.replace("*","");
    		}
			numberEdit.setText(number2input);
			numberEdit.setSelection(number2input.length());
			if (isStarred) {
				// A starred entry hides the number field and shows the note view instead.
				numberEdit.setVisibility(View.GONE);
				noteView.setVisibility(View.VISIBLE);
			}
		} else {
			//new
			numberEdit.requestFocus();
			InputMethodManager imm1 = (InputMethodManager)numberEdit.getContext().getSystemService(
		            Context.INPUT_METHOD_SERVICE);
			// Forces the keyboard open; HIDE_IMPLICIT_ONLY is passed as the hide flags for this
			// toggle.
			imm1.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		numberEdit.addTextChangedListener(new AddWhiteListTextWatcher(this));
		// OK begins disabled even when an existing number is loaded for editing.
		upadteOkButton(false);
		
	}
	
	/**
	 * Switches the OK button's background, text colour and enabled flag together; colours come
	 * from the application's resources via DisplayConfig.
	 */
	final void upadteOkButton(boolean enabled) {
		if (enabled) {
			okButton.setBackgroundResource(R.drawable.action_mode_title_default_button);
			okButton.setTextColor(DisplayConfig.getApplication().getResources().getColor(R.color.v5_edit_mode_btn_default_text_color_light));
	       } else {
	           okButton.setBackgroundResource(R.drawable.v6_edit_mode_top_bar_button_light);
	           okButton.setTextColor(DisplayConfig.getApplication().getResources().getColor(R.color.v5_edit_mode_bottom_bar_icon_text_color_disable_light));
	       }
		okButton.setEnabled(enabled);
	}

	String number;
	private int state;
	EditText numberEdit;
	private TextView noteView;
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {


	}
	
	@Override
	protected void onDestroy() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    
        // Needs numberEdit from onCreate for its window token to hide the keyboard.
        imm.hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
		super.onDestroy();
	}

}
