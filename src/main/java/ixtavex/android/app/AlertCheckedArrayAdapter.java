/*
 * Array adapter for alert list items that applies the initial checked flags from the params to the
 * list view as each row is built.
 */
package ixtavex.android.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class AlertCheckedArrayAdapter extends ArrayAdapter<CharSequence> {
    final AlertParams params;
    final AlertController.RecycleListView listView;

    AlertCheckedArrayAdapter(final AlertParams params, Context context, int resource,
            int textViewResourceId, CharSequence[] objects, AlertController.RecycleListView listView) {
        super(context, resource, textViewResourceId, objects);
        this.params = params;
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only true entries are applied, so rows are checked but never unchecked here; an array
        // shorter than the item list throws for later positions.
        if (params.mCheckedItems != null) {
            boolean isItemChecked = params.mCheckedItems[position];
            if (isItemChecked) {
                listView.setItemChecked(position, true);
            }
        }
        return view;
    }
}
