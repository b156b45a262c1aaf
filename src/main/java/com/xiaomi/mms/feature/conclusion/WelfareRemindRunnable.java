/*
 * A deferred task that ShareActivity.scheduleWelfareRemind posts to its handler; when it runs, it
 * calls WelfareUtils.remindWelfare with inProgress true and the stored URL and remind type.
 */
package com.xiaomi.mms.feature.conclusion;

class WelfareRemindRunnable implements Runnable {
    final ShareActivity activity;
    final String url;

    final int remindType;

    WelfareRemindRunnable(ShareActivity activity, String url, int remindType) {
        this.activity = activity;
        this.url = url;
        this.remindType = remindType;
    }

    @Override
    public void run() {
        WelfareUtils.remindWelfare(activity, true, url, remindType);
    }
}
