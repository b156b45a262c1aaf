/*
 * Drives the multi-select edit mode of the blocked-message list in SmsBlockLogFragment.
 * onCreateActionMode inflates the menu, hides the edit bar, puts the adapter into check mode and
 * caches the list's checkable and the EditActionMode. Those cached fields must be set before
 * onCheckStateChanged or onActionItemClicked can use them. Each check change copies the checked
 * ids into the adapter and refreshes the title and the select-all button. Delete passes the
 * adapter's checked ids to the fragment's confirmation dialog, and onDestroyActionMode leaves
 * check mode and shows the edit bar again.
 */
package com.miui.antispam.firewall;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.mms.util.EditableListView.EditModeListener;
import com.android.mms.util.EditableListView.EditableListViewCheckable;
import com.miui.mmslite.R;

import mifx.miui.v5.view.EditActionMode;

import java.util.HashSet;

public class LogEditModeListener implements EditModeListener {
  /**
   * Set in onCreateActionMode and null before that.
   */
  private EditableListViewCheckable mCheckable;
  private MenuItem mEditMenuItem;
  private EditActionMode mEditActionMode;
  final SmsBlockLogFragment mOwner;
  
  public LogEditModeListener(SmsBlockLogFragment paramSmsBlockLogFragment) {
    mOwner = paramSmsBlockLogFragment;
  }
  
  /**
   * paramInt only chooses between the empty title and the plural one; the number shown is read
   * again from mCheckable. For example, 3 checked items give the plural string formatted with 3.
   * The second button then shows deselect-all or select-all depending on whether every row is
   * checked.
   */
  private void update(int paramInt)
  {
    String str;
    if (paramInt == 0) {
      str = mOwner.getString(R.string.v5_edit_mode_title_empty);
    } else {
      str = mOwner.getResources().getQuantityString(R.plurals.v5_edit_mode_title, mCheckable.count(), new Object[] { Integer.valueOf(mCheckable.count()) });
    }
    mEditActionMode.setTitle(str);
    if (mCheckable.isAllChecked())
    {
      mEditActionMode.setButton(android.R.id.button2, R.string.v5_deselect_all);
      return;
    }
    mEditActionMode.setButton(android.R.id.button2, R.string.v5_select_all);
  }
  
  @Override
  public boolean onActionItemClicked(ActionMode paramActionMode, MenuItem paramMenuItem)
  {
    switch (paramMenuItem.getItemId())
    {
    // button1 is the Cancel button set in onCreateActionMode.
    case android.R.id.button1: 
      paramActionMode.finish();
      break;
    // button2 toggles between checking every row and checking none, based on isAllChecked.
    case android.R.id.button2: 
      if (mCheckable.isAllChecked())
      {
        mCheckable.checkNothing();
        break;
      }
      mCheckable.checkAll();
      break;
    case R.id.keyword_edit_mode_delete:
    {
      HashSet<Long> checkedIds = mOwner.mAdapter.getCheckedIds();
      // With no checked ids the click does nothing and the action mode stays open.
      if ((checkedIds != null) && (checkedIds.size() > 0)) {
        mOwner.confirmDelete(paramActionMode, checkedIds);
      }
      break;
    }
    default: 
      break;
    }
    // Every item, including unknown ids, is reported as handled.
    return true;
  }
  
  @Override
  public boolean onCreateActionMode(ActionMode paramActionMode, Menu paramMenu)
  {
    mOwner.mActivity.getMenuInflater().inflate(R.menu.keywords_edit_mode_menu, paramMenu);
    mEditMenuItem = paramMenu.findItem(R.id.keyword_edit_mode_edit);
    // The edit entry from the shared keywords menu is hidden in this mode.
    mEditMenuItem.setVisible(false);
    if (mOwner.mEditContainer != null) {
      // The edit bar is hidden while check mode is active and restored in onDestroyActionMode.
      mOwner.mEditContainer.setVisibility(View.GONE);
    }
    mOwner.mAdapter.enterCheckMode();
    // The cast on the next line requires the running action mode to be an EditActionMode.
    mCheckable = mOwner.mListView.getEditableListViewCheckable();
    mEditActionMode = ((EditActionMode)paramActionMode);
    mEditActionMode.setTitle(R.string.v5_edit_mode_title_empty);
    mEditActionMode.setButton(android.R.id.button1, android.R.string.cancel);
    // The second button starts with the check-all label; update changes it as checks change.
    mEditActionMode.setButton(android.R.id.button2, R.string.check_all);
    return true;
  }
  
  @Override
  public void onCheckStateChanged(EditableListViewCheckable paramEditableListViewCheckable)
  {
    // The adapter keeps its own copy of the checked ids, and the delete action reads that copy
    // back.
    HashSet<Long> localHashSet = mCheckable.getCheckedItemInIds();
    mOwner.mAdapter.setCheckedItem(localHashSet);
    update(paramEditableListViewCheckable.count());
  }
  
  @Override
  public void onDestroyActionMode(ActionMode paramActionMode) {
    mOwner.mAdapter.exitCheckMode();
    paramActionMode.finish();
    if (mOwner.mEditContainer != null) {
      mOwner.mEditContainer.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public boolean onPrepareActionMode(ActionMode paramActionMode, Menu paramMenu)
  {
    // Returns true without touching the menu, which is built once in onCreateActionMode.
    return true;
  }
  
  @Override
  public void onVisibleViewCheckStateChanged(View paramView, boolean paramBoolean) {}
}
