/*
 * Handles taps on a multi-choice alert list by copying the list view's checked state into the
 * params and reporting it to the checkbox listener.
 */
package ixtavex.android.app;

import android.view.View;
import android.widget.AdapterView;

class AlertCheckboxClickListener implements AdapterView.OnItemClickListener {
    final AlertParams params;
    final AlertController.RecycleListView listView;
    final AlertController alertController;

    AlertCheckboxClickListener(AlertParams params, AlertController.RecycleListView listView, AlertController alertController) {
        this.params = params;
        this.listView = listView;
        this.alertController = alertController;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // mCheckedItems is optional; when present, it must have an entry for every position.
        if (params.mCheckedItems != null) {
            params.mCheckedItems[position] = listView.isItemChecked(position);
        }
        // The listener receives the dialog interface, the position and the new checked state read
        // back from the list.
        params.mOnCheckboxClickListener.onClick(
                alertController.mDialogInterface, position, listView.isItemChecked(position));
    }
}
