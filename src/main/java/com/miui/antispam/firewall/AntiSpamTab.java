/*
 * Shows the SMS block log in one fragment, and posts or clears the firewall notification that
 * opens it. onCreate reads the "query_target" and "app_run_on_top" launch extras, passes the first
 * to the fragment and keeps the second for back handling. FirewallSession is attached in onStart
 * and detached in onStop, and the notification is cancelled in onResume. The static helpers count
 * unread block-log rows and unread messages in blocked threads. updateNotification uses those
 * counts to post or cancel notification 798, whose tap intent leads back to this activity.
 */
package com.miui.antispam.firewall;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;

import ixtavex.android.app.ActionBarActivity;

import com.miui.mmslite.R;
import com.xiaomi.mms.utils.MmsUtils;
import com.xiaomi.mmslite.xmsf.account.cloud.FragmentSwitcher;
import mifx.miui.provider.BlockLog;
import mifx.miui.provider.FirewallProvider;
import mifx.miui.provider.MmsLiteSettings;

public class AntiSpamTab extends ActionBarActivity {
    /**
     * Copied into the log fragment's arguments; 1001 stays when the launch intent lacks the extra.
     */
    private int queryTarget = 1001;
    /**
     * When false, back opens the home screen instead of returning to the previous screen.
     */
    private boolean runOnTop = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.antispam_tab_activity);

        Intent argIntent = getIntent();
        if (argIntent != null) {
            // The defaults equal the field initializers, so a missing extra leaves the behaviour
            // unchanged.
            queryTarget = argIntent.getIntExtra("query_target", 1001);
            runOnTop = argIntent.getBooleanExtra("app_run_on_top", true);
        }

        // Must follow the extras read above, because it copies queryTarget into the fragment
        // arguments.
        createFragments();

        ActionBar ab = getActionBar();
        if (ab != null) {
            // Value and mask are equal, so only that one display option is switched on and the
            // rest are left as they were.
            ab.setDisplayOptions(4, 4);
            ab.setHomeButtonEnabled(true);

            addSettingsButton(ab);
        }
    }

    private void addSettingsButton(ActionBar ab) {
        Button settingsBtn = new Button(this);
        settingsBtn.setBackgroundResource(R.drawable.icon_settings_selector);
        settingsBtn.setOnClickListener(new SettingsButtonListener(this));
        // Same value-and-mask pattern, turning on one more option bit before the custom view is
        // set below.
        ab.setDisplayOptions(16, 16);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(-2, -2, 21);
        // Only the end margin is set, so the button sits inset from the bar's edge.
        params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.action_bar_icon_vertical_padding), 0);
        ab.setCustomView(settingsBtn, params);
    }

    protected void onStart() {
        super.onStart();
        // Paired with detach in onStop, so the session is held only while the activity is visible.
        FirewallSession.attach(this);
    }

    protected void onResume() {
        super.onResume();
        // The user is now looking at the log, so the notification built by updateNotification is
        // cleared, using the same id 798.
        cancelNotification();
    }

    protected void onStop() {
        super.onStop();
        FirewallSession.detach();
    }

    private void createFragments() {
        Bundle bundle = new Bundle();
        bundle.putInt("query_target", this.queryTarget);
        SmsBlockLogFragment logFragment = new SmsBlockLogFragment();
        logFragment.setArguments(bundle);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FragmentSwitcher.showFragment(fm, R.id.picker_container, logFragment);
        transaction.commit();
        // Runs the queued fragment work at once, so the log fragment is in place before onCreate
        // goes on to set up the action bar.
        fm.executePendingTransactions();
    }

    public static int getUnreadBlockedCount(Context context) {
        // Counts block-log rows with type 1 and read 0 in a single count(*) row; a null cursor or
        // an empty result gives 0.
        Cursor cursor = context.getContentResolver().query(BlockLog.CONTENT_URI, new String[]{"count(*)"}, "type=? AND read=?", new String[]{String.valueOf(1), "0"}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int i = cursor.getInt(0);
                    return i;
                }
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    public static int getUnreadCount(Context context) {
        int count = 0;
        // Sums unread_count over blocked threads that have a positive count, for example rows of 2
        // and 3 give 5; a null cursor gives 0.
        Cursor cursor = context.getContentResolver().query(FirewallProvider.BLOCKED_THREADS_URI, new String[]{"unread_count"}, "unread_count>0", null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    count += cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    public static void updateNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService("notification");
        // With the setting off, control skips to the cancel at the end, so a notification already
        // shown is removed.
        if (MmsLiteSettings.isBlacklistNotificationShown(context)) {
            int blocked = getUnreadBlockedCount(context);
            int unread = getUnreadCount(context);
            // Nothing unread in either source, so any shown notification is removed and none is
            // posted.
            if (blocked == 0 && unread == 0) {
                nm.cancel(798);
                return;
            }
            Intent intent = new Intent(context, AntiSpamTab.class);
            // When unread is 0 no extra is added, and onCreate falls back to the same default of
            // 1001.
            if (unread > 0) {
                intent.putExtra("query_target", 1001);
            }
            // Records whether the app was in the foreground at posting time; onBackPressed uses it
            // to choose between a normal back and going home.
            boolean onTop = MmsUtils.isAppInForeground(context);
            intent.putExtra("app_run_on_top", onTop);
            android.app.Notification.Builder builder = new android.app.Notification.Builder(context);
            builder.setContentTitle(context.getString(R.string.fw_blocked));
            // The text shows only the blocked-thread unread count; with blocked 4 and unread 0 the
            // notification is still posted and shows 0.
            builder.setContentText(context.getString(R.string.fw_blocked_count, new Object[]{Integer.valueOf(unread)}));
            builder.setSmallIcon(R.drawable.stat_notify_firewall_hit);
            builder.setTicker(context.getString(R.string.fw_blocked));
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            // With request code 0 there is one PendingIntent,
            // and each post replaces its extras with the newest ones.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            try {
                // An OutOfMemoryError while loading the bitmap is only logged, and the
                // notification is still posted without a large icon.
                BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.antispam_icon);
                if (!(drawable == null || !(drawable instanceof BitmapDrawable))) {
                    builder.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
                }
            } catch (OutOfMemoryError e) {
                Log.v("AntiSpamTab", "setLargeIcon OOM");
            }
            // Reusing id 798 makes each post replace the earlier one, and lets the cancel calls
            // remove it.
            nm.notify(798, builder.getNotification());
            return;
        }
        nm.cancel(798);
    }

    private void cancelNotification() {
        ((NotificationManager) getSystemService("notification")).cancel(798);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The home button only closes the activity and does not take the runOnTop branch used
            // by back.
            case android.R.id.home:
                finish();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public void onBackPressed() {
        if (this.runOnTop) {
            super.onBackPressed();
            return;
        }
        // The app was not in front when the notification was posted, so back goes to the launcher
        // and this activity finishes.
        Intent homeIntent = new Intent("android.intent.action.MAIN");
        homeIntent.addCategory("android.intent.category.HOME");
        startActivity(homeIntent);
        finish();
    }
}
