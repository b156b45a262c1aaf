/*
 * Screen for adding a new blacklist number or editing an existing one, set up entirely in onCreate
 * from the launching intent's extras. An id extra of -1 means a new entry; any other id means edit
 * mode, where the stored number's '*' markers decide the layout: a trailing '*' switches to prefix
 * (head) mode and a leading "***" marks a starred entry whose number field is hidden in favour of
 * the note. A custom title bar supplies cancel and OK buttons wired to separate listener classes,
 * and a text watcher on the number field is attached last. The OK button starts disabled through
 * upadteOkButton, and the soft keyboard forced open for new entries is hidden again in onDestroy.
 */
package com.miui.antispam.firewall.transfer;

import android.app.ActionBar;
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

public class AddBlackList extends ActionBarActivity implements View.OnClickListener{
	
	/**
	 * Set from the intent flag, or forced on in edit mode when the stored number ends with '*'; it
	 * picks the title, hint text and input hint.
	 */
	boolean headMode = false;
	
	private String note;
	/**
	 * Stays -1 for a new entry; the same -1 sentinel is compared again when choosing the title and
	 * the edit-or-new branch below.
	 */
	long blacklistId = -1;
	
	private Button okButton;
	
	private Button cancelButton;
	private View titleBarView;
	private TextView titleView;
	
	/**
	 * True only when an edited number starts with "***"; it hides the number field and overrides
	 * the title.
	 */
	private boolean isStarred = false;
	boolean isSaving = false;
	boolean isDirty = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.fw_add_whitelist);
		headMode = getIntent().getBooleanExtra(AddAntiSpam.extraIsAddComplete, false);
		blacklistId = getIntent().getLongExtra("id_blacklist_antispam", -1);
		note = getIntent().getStringExtra("note");
		if (blacklistId!=-1) {
			number = getIntent().getStringExtra("number_edit_blacklist_antispam");
			state = getIntent().getIntExtra("state_edit_blacklist_antispam", 0);
			
			// A trailing '*' marks a prefix entry, e.g. "138*" turns on head mode and is shown as
			// "138" below.
			if (number.charAt(number.length()-1) == '*') {
				headMode = true;
			}
			
			// indexOf == 0 means "***" is at the very start, e.g. "***abc" is starred while "1***"
			// is not.
			if (number.indexOf("***") == 0) {
				isStarred = true;
			}
		}
		
		titleBarView = getLayoutInflater().inflate(
				R.layout.v5_edit_mode_title_bar_with_default, null);
		titleView = (TextView) titleBarView.findViewById(android.R.id.title);
		cancelButton = (Button) titleBarView.findViewById(android.R.id.button1);
		okButton = (Button) titleBarView.findViewById(android.R.id.button2);
	
		okButton.setOnClickListener(new AddBlackListSaveClickListener(this));
		cancelButton.setOnClickListener(new AddBlackListCancelClickListener(this));
		titleView.setText(blacklistId == -1 ? R.string.st_title_addblacklist : R.string.st_title_editblacklist);
		
		MiuiActionBar actionBar = getMiuiActionBar();
		if (actionBar != null) {
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the title bar spans the
			// action bar.
			actionBar.setCustomView(titleBarView, new ActionBar.LayoutParams(-1,-2));
			actionBar.setDisplayShowCustomEnabled(true);
		}
		
		TextView tv = (TextView)findViewById(R.id.title);
		TextView hint = (TextView)findViewById(R.id.hint);
		String title = headMode ? getString(R.string.st_title_man_head_addblacklist) : getString(R.string.st_title_man_addblacklist);
		String hintStr = headMode ? getString(R.string.blacklist_prefix_add_hint) : "";
		// A starred entry replaces the head-mode or normal title, but the hint string chosen above
		// is kept.
		if (isStarred) {
			title = getString(R.string.st_title_man_editblacklist);
		} 
		tv.setText(title);
		hint.setText(hintStr);
		
		numberEdit = (EditText) findViewById(R.id.label);
		numberEdit.setHint(headMode ? R.string.st_hint_add_head_number : R.string.st_hint_add_phonenumber);
		
		noteView = (TextView) findViewById(R.id.citi);
		noteView.setText(note);
		if (blacklistId != -1) {
			//edit
			String number2input;
    		if (isStarred) {
    			number2input = number;
    		} else {
    			// Every '*' is stripped for display, so the user edits only the digits; starred
    			// numbers keep their stars because they are not typed by the user.
    			number2input = number.replace("*","");
    		}
			numberEdit.setText(number2input);
			// Puts the cursor after the last character so typing continues at the end.
			numberEdit.setSelection(number2input.length());
			if (isStarred) {
				numberEdit.setVisibility(View.GONE);
				noteView.setVisibility(View.VISIBLE);
			}
		} else {
			//new
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);    
			// SHOW_FORCED opens the keyboard straight away for a new entry; onDestroy hides it
			// again.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		numberEdit.addTextChangedListener(new AddBlackListTextWatcher(this));
	
		// The OK button starts disabled even when an existing number is shown.
		upadteOkButton(false);
		
	}
	
	/**
	 * Keeps the button's background and text colour in step with its enabled state; colours are
	 * read through the application's resources from DisplayConfig.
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
        // Uses the number field's window token, so this depends on numberEdit having been set in
        // onCreate.
        imm.hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
		super.onDestroy();
	}

}
