/*
 * Drives the multi-select edit mode of the keyword list in KeywordListActivity. Creating the mode
 * inflates the edit and delete items, sets the cancel and select-all buttons, and turns on
 * multi-select in the adapter. Each check change passes the checked ids to the adapter and
 * refreshes the menu. Edit is enabled only for exactly one item, and delete for one or more. Edit
 * opens a dialog filled with the keyword, and delete asks for confirmation. The change itself is
 * made by the dialog listeners. Ending the mode turns multi-select off and clears the checks.
 */
package com.miui.antispam.firewall;

import android.database.Cursor;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ixtavex.android.app.AlertDialogBuilder;
import android.widget.EditText;

import com.android.mms.util.EditableListView.EditModeListener;
import com.android.mms.util.EditableListView.EditableListViewCheckable;
import com.miui.mmslite.R;
import mifx.miui.v5.view.EditActionMode;

import java.util.HashSet;

class KeywordEditModeListener implements EditModeListener {
    /**
     * Replaced on each onCheckStateChanged; edit, delete and the select-all toggle read the
     * selection from it.
     */
    private EditableListViewCheckable mCheckable;
    private EditActionMode mEditActionMode;
    private MenuItem deleteMenuItem;
    private MenuItem editMenuItem;
    final KeywordListActivity activity;

    KeywordEditModeListener(KeywordListActivity activity) {
        this.activity = activity;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.activity.getMenuInflater().inflate(R.menu.keywords_edit_mode_menu, menu);
        this.editMenuItem = menu.findItem(R.id.keyword_edit_mode_edit);
        this.deleteMenuItem = menu.findItem(R.id.keyword_edit_mode_delete);
        // The mode is cast without a check, so this listener works only with an EditActionMode.
        this.mEditActionMode = (EditActionMode) mode;
        // button1 is the cancel button that leaves edit mode; button2 toggles select all.
        this.mEditActionMode.setButton(android.R.id.button1, 17039360);
        this.mEditActionMode.setButton(android.R.id.button2, R.string.v5_select_all);
        this.activity.mAdapter.setMultiSelect(true);
        this.mCheckable = this.activity.mListView.getEditableListViewCheckable();
        // updateMenu uses the menu items, mEditActionMode and mCheckable, so all of them must be
        // assigned above before this call.
        updateMenu(0);
        return true;
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed here.
        return false;
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.button1:
                this.activity.mListView.exitEditMode();
                mode.finish();
                break;
            case android.R.id.button2:
                if (this.mCheckable != null) {
                    // Toggle: if every row is checked, clear them all and show select all;
                    // otherwise check them all and show deselect all.
                    if (this.mCheckable.isAllChecked()) {
                        this.mCheckable.checkNothing();
                        menuItem.setTitle(R.string.v5_select_all);
                        break;
                    }
                    this.mCheckable.checkAll();
                    menuItem.setTitle(R.string.v5_deselect_all);
                    break;
                }
                break;
            case R.id.keyword_edit_mode_edit:
                editSelectedKeyword(mode);
                break;
            case R.id.keyword_edit_mode_delete:
                delete(mode);
                break;
        }
        // Returns true for every item id, including ones not listed above.
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
        this.activity.mAdapter.setMultiSelect(false);
        this.mCheckable.checkNothing();
        this.activity.mListView.exitEditMode();
    }

    private void editSelectedKeyword(ActionMode mode) {
        // Goes on only when exactly one position is checked; the loop then runs once and takes
        // that row's cursor from the adapter.
        HashSet<Integer> checkedItem = this.mCheckable.getCheckedItemInPositions();
        Cursor cursor = null;
        if (checkedItem != null && checkedItem.size() == 1) {
            for (Object intValue : checkedItem) {
                cursor = (Cursor) this.activity.mAdapter.getItem(((Integer) intValue).intValue());
            }
        }
        if (cursor != null) {
            // Column 0 holds the row id and column 1 the keyword text, as read from the adapter
            // cursor.
            long id = cursor.getLong(0);
            String keyword = cursor.getString(1);
            View error_text_entry = LayoutInflater.from(this.activity).inflate(R.layout.fw_input_dialog, null);
            EditText error_text_edit = (EditText) error_text_entry.findViewById(R.id.edit_text);
            error_text_edit.setText(keyword);
            // Puts the cursor at the end of the existing text.
            error_text_edit.setSelection(keyword.length());
            // The dialog cannot be dismissed by back; only cancel or OK closes it, and OK passes
            // the field, the row id and the mode to KeywordAddListener2.
            new AlertDialogBuilder(this.activity).setView(error_text_entry).setCancelable(false).setTitle(R.string.dlg_edit_keyword).setNegativeButton(17039360, null).setPositiveButton(R.string.dlg_keyword_ok, new KeywordAddListener2(this, error_text_edit, id, mode)).show();
        }
    }

    private void delete(ActionMode mode) {
        // Delete uses checked ids, not positions; an empty or null set shows no dialog.
        HashSet<Long> checkedItem = this.mCheckable.getCheckedItemInIds();
        if (checkedItem != null && checkedItem.size() > 0) {
            new AlertDialogBuilder(this.activity).setTitle(R.string.dlg_delete_keyword).setPositiveButton(R.string.dlg_clear_current_ok, new KeywordDeleteListener(this, checkedItem, mode)).setNegativeButton(17039360, null).show();
        }
    }

    /**
     * The checkable passed in replaces the stored one, so later edit and delete calls use the
     * latest selection.
     */
    public void onCheckStateChanged(EditableListViewCheckable mCheckable) {
        this.mCheckable = mCheckable;
        this.activity.mAdapter.setCheckedItem(this.mCheckable.getCheckedItemInIds());
        updateMenu(this.mCheckable.count());
    }

    private void updateMenu(int count) {
        String title;
        if (count == 0) {
            title = this.activity.getString(R.string.v5_edit_mode_title_empty);
            this.editMenuItem.setEnabled(false);
            this.deleteMenuItem.setEnabled(false);
            this.mEditActionMode.setButton(android.R.id.button2, R.string.v5_select_all);
        } else {
            // For example, 3 checked gives the plural title for 3, edit disabled and delete
            // enabled; if the adapter also holds 3 rows, button2 shows deselect all.
            title = this.activity.getResources().getQuantityString(R.plurals.v5_edit_mode_title, this.mCheckable.count(), new Object[]{Integer.valueOf(this.mCheckable.count())});
            if (count == 1) {
                this.editMenuItem.setEnabled(true);
            } else {
                this.editMenuItem.setEnabled(false);
            }
            if (count == this.activity.mAdapter.getCount()) {
                this.mEditActionMode.setButton(android.R.id.button2, R.string.v5_deselect_all);
            } else {
                this.mEditActionMode.setButton(android.R.id.button2, R.string.v5_select_all);
            }
            this.deleteMenuItem.setEnabled(true);
        }
        this.mEditActionMode.setTitle(title);
    }

    public void onVisibleViewCheckStateChanged(View convertView, boolean visibleViewChecked) {
        // Only views tagged with a ViewHolder have their checkbox updated; other views are left as
        // they are.
        if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
            ((ViewHolder) convertView.getTag()).checkbox.setChecked(visibleViewChecked);
        }
    }
}
