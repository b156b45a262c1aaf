/*
 * Notified by UpgradeController.onUpdateCanceled after sUpgrading is cleared.
 */
package com.xiaomi.mms.gray.upgrade;

interface UpdateCancelCallback {
    void onUpdateCanceled();
}
