/*
 * Forwards a list tap to the click listener in the params, then closes the dialog unless it is a
 * single-choice list.
 */
package ixtavex.android.app;

import android.view.View;
import android.widget.AdapterView;

class AlertItemClickListener implements AdapterView.OnItemClickListener {
    final AlertParams params;
    final AlertController alertController;

    AlertItemClickListener(AlertParams params, AlertController alertController) {
        this.params = params;
        this.alertController = alertController;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        params.mOnClickListener.onClick(alertController.mDialogInterface, position);
        // Single-choice dialogs stay open after a tap.
        if (!params.mIsSingleChoice) {
            alertController.mDialogInterface.dismiss();
        }
    }
}
