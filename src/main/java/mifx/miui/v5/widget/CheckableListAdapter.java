/*
 * Wraps another ListAdapter for an EditableListView and passes each adapter call through
 * unchanged, except that getView also adjusts the checkbox in each returned row. That checkbox is
 * shown only while the list is in action mode, and its checked state comes from the list's checked
 * positions. setWrappedAdapter must run before any other call, because the wrapped adapter starts
 * out null and every forwarding method dereferences it.
 */
package mifx.miui.v5.widget;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;

class CheckableListAdapter implements ListAdapter {

    /**
     * The list that getView asks for the row checkbox, the action-mode state and the checked
     * positions.
     */
    final EditableListView listView;

    private ListAdapter wrappedAdapter;

    public CheckableListAdapter(EditableListView listView) {
        this.listView = listView;
    }

    public void setWrappedAdapter(ListAdapter adapter) {
        wrappedAdapter = adapter;
    }

    public ListAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrappedAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = wrappedAdapter.getView(position, convertView, parent);
        // Rows with no checkbox are returned exactly as the wrapped adapter built them.
        CheckBox checkBox = listView.findCheckBox(view);
        if (checkBox != null) {
            checkBox.setVisibility(listView.isInActionMode() ? View.VISIBLE : View.GONE);
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            if (checked != null) {
                // The checked state is set even when it is false, because a recycled convertView
                // may still show an earlier row's tick. Positions missing from the array read as
                // false.
                checkBox.setChecked(checked.get(position));
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrappedAdapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrappedAdapter.isEnabled(position);
    }

}
