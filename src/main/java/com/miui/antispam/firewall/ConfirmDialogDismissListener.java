package com.miui.antispam.firewall;

/**
 * Closes the activity with the confirmation dialog, unless an import it started is running.
 */
class ConfirmDialogDismissListener extends AddDialogDismissListener {
    ConfirmDialogDismissListener(AddAntiSpam activity) {
        super(activity);
    }
}
