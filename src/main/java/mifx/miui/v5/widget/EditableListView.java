package mifx.miui.v5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miui.mmslite.R;

import mifx.miui.v5.view.EditActionMode;

/**
 * A list whose rows show their check box (android.R.id.checkbox) while a multi-choice action mode
 * runs. The mode's edit bar counts the checked rows; its button1 ends the mode and button2 checks
 * or unchecks every row.
 */
public class EditableListView extends ListView {
    EditActionMode mActionMode;
    private final CheckableListAdapter mCheckableAdapter = new CheckableListAdapter(this);
    private final MultiChoiceModeWrapper mModeWrapper = new MultiChoiceModeWrapper(this);

    public EditableListView(Context context) {
        super(context);
    }

    public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list lets go of the adapter it wraps now, before the wrapper moves on to the new one.
        super.setAdapter(null);
        mCheckableAdapter.setWrappedAdapter(adapter);
        super.setAdapter(adapter == null ? null : mCheckableAdapter);
    }

    @Override
    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        mModeWrapper.setWrapped(listener);
        super.setMultiChoiceModeListener(mModeWrapper);
    }

    CheckBox findCheckBox(View view) {
        View box = view == null ? null : view.findViewById(android.R.id.checkbox);
        return box instanceof CheckBox ? (CheckBox) box : null;
    }

    public boolean isInActionMode() {
        return mActionMode != null;
    }

    public boolean isAllChecked() {
        return getCheckedItemCount() == getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    public void checkAll() {
        for (int i = getHeaderViewsCount(); i < getCount() - getFooterViewsCount(); i++) {
            setItemChecked(i, true);
        }
    }

    /** Unchecks every row but keeps the action mode, which unchecking the last row would end. */
    public void uncheckAll() {
        clearChoices();
        invalidateViews();
        if (mActionMode != null) {
            updateActionMode(mActionMode);
        }
    }

    void updateCheckState(View view, int position, long id) {
        CheckBox box = findCheckBox(view);
        if (box != null) {
            box.setChecked(isItemChecked(position));
        }
    }

    void updateActionMode(EditActionMode mode) {
        int count = getCheckedItemCount();
        mode.setTitle(count == 0 ? getContext().getString(R.string.v5_edit_mode_title_empty)
                : getResources().getQuantityString(R.plurals.v5_edit_mode_title, count, count));
        mode.setButton(android.R.id.button1, android.R.string.cancel);
        mode.setButton(android.R.id.button2, isAllChecked() ? R.string.v5_deselect_all : R.string.v5_select_all);
    }
}
