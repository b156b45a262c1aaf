package com.xiaomi.channel.share;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.common.library.MainThreadRunner;
import com.xiaomi.common.library.ThreadPool;

/**
 * Hands shares to the channel app as a broadcast to its package. The share's bundle is built on
 * a pool thread, since it scales and compresses the thumbnail, and sent from the main thread.
 */
public class ShareSender {
    final Context mContext;
    private String appPackage;
    private String appName;

    public ShareSender(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Names the sending app, shown with the share.
     */
    public void setAppInfo(String packageName, String name) {
        appPackage = packageName;
        appName = name;
    }

    /**
     * toTimeline asks the channel app to post the share to the user's timeline rather than to a
     * chat.
     */
    public void send(final ShareData data, final boolean toTimeline) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MiliaoShareChecker.ACTION_SHARE);
                intent.setPackage(MiliaoShareChecker.CHANNEL_PACKAGE);
                intent.putExtras(data.toBundle());
                intent.putExtra("share_action", data.getActionInfo().toJsonString());
                intent.putExtra("share_app_package", appPackage);
                intent.putExtra("share_app_name", appName);
                intent.putExtra("share_to_timeline", toTimeline);
                MainThreadRunner.post(new BroadcastRunnable(ShareSender.this, intent));
            }
        });
    }
}
