package com.android.contacts.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.contacts.editor.NickNameEditListAdapter;
import com.android.contacts.editor.NicknameType;
import com.miui.mmslite.R;

import java.util.Arrays;

import ixtavex.android.app.ActionBarActivity;
import ixtavex.android.app.AlertDialogBuilder;

import mifx.miui.v5.app.MiuiActionBar;

/**
 * Edits the nicknames of the picked numbers (extras "numbers" and "names"). The nicknames can be
 * kept, worked out from the contacts, or built from the family name and a chosen title; save
 * stores them and returns RESULT_OK.
 */
public class NickNameEditActivity extends ActionBarActivity implements View.OnClickListener {
    private static final int DIALOG_SHOW_SELECTION = 0;
    private static final int DIALOG_CUSTOM_NICKNAME = 1;
    /** The modes in the order the selection dialog lists them. */
    private static final NicknameType[] TYPES = {NicknameType.Restore, NicknameType.Auto, NicknameType.Custom};

    ListView mListView;
    private NickNameEditListAdapter mAdapter;
    private Button mTypeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nickname_edit_list);
        View actionBarView = getLayoutInflater().inflate(R.layout.v5_edit_mode_title_bar_with_default, null);
        MiuiActionBar actionBar = getMiuiActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(-1, -2));
            actionBar.setDisplayShowCustomEnabled(true);
        }
        ((TextView) actionBarView.findViewById(android.R.id.title)).setText(R.string.nickname_editor_title);
        actionBarView.findViewById(android.R.id.button1).setOnClickListener(this);
        actionBarView.findViewById(android.R.id.button2).setOnClickListener(this);
        mTypeButton = (Button) findViewById(R.id.nickname_type);
        mTypeButton.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.contact_list);
        mAdapter = new NickNameEditListAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.parseFromPickIntent(getIntent());
        updateTypeButton();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                finish();
                break;
            case android.R.id.button2:
                mAdapter.saveAsync();
                break;
            case R.id.nickname_type:
                showDialog(DIALOG_SHOW_SELECTION);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_SHOW_SELECTION) {
            return new AlertDialogBuilder(this).setTitle(R.string.nickname_type_title)
                    .setItems(getResources().getTextArray(R.array.nickname_types), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (TYPES[which] == NicknameType.Custom) {
                                showDialog(DIALOG_CUSTOM_NICKNAME);
                            } else {
                                setNicknameType(TYPES[which], null);
                            }
                        }
                    }).create();
        }
        final EditText title = new EditText(this);
        return new AlertDialogBuilder(this).setTitle(R.string.nickname_custom_title).setView(title)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setNicknameType(NicknameType.Custom, title.getText().toString());
                    }
                }).create();
    }

    final void setNicknameType(NicknameType type, String custom) {
        mAdapter.setNicknameType(type, custom);
        updateTypeButton();
    }

    private void updateTypeButton() {
        int index = Arrays.asList(TYPES).indexOf(mAdapter.getNicknameType());
        mTypeButton.setText(getResources().getTextArray(R.array.nickname_types)[index]);
    }

    public void returnPickerResult(boolean resultOk) {
        if (resultOk) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            setResult(RESULT_CANCELED);
        }
    }
}
