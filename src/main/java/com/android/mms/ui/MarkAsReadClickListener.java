/*
 * Forwards clicks on the fragment's mark-as-read view to the hosting activity, which runs the
 * mark-as-read task; when the host is any other activity type the click does nothing.
 */
package com.android.mms.ui;

import android.view.View;

class MarkAsReadClickListener implements View.OnClickListener {

    final ServiceProviderConversationFragment fragment;

    MarkAsReadClickListener(ServiceProviderConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mActivity instanceof ServiceProviderConversationListActivity) {
            ((ServiceProviderConversationListActivity) fragment.mActivity).startMarkAsReadTask();
        }
    }

}
