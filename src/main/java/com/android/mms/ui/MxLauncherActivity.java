package com.android.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;
import com.xiaomi.mms.utils.festival.FestivalStartUtils;

/**
 * The app's start (MAIN/LAUNCHER): the introduction until the user has started activation in it
 * (MxIntroductionActivity.KEY_PREF_HAS_SHOW_ENABLE), then the main screen, or the festival start screen
 * while FestivalStartUtils.getActivityFestival() gives a festival. The screens are named
 * rather than linked, as they and the screens that come back here through startMmsActivity
 * build on one another.
 */
public class MxLauncherActivity extends Activity {
    private static final String MAIN_SCREEN = "com.android.mms.ui.MmsTabActivity";
    private static final String INTRODUCTION = "com.android.mms.ui.MxIntroductionActivity";
    private static final String FESTIVAL = "com.android.mms.ui.FestivalMessageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChannelPrefs.getBoolean(this, "key_pref_has_show_enable", false)) {
            if (FestivalStartUtils.getActivityFestival() != null) {
                startActivity(new Intent().setClassName(this, FESTIVAL));
            } else {
                startMmsActivity(this);
            }
        } else {
            startActivity(new Intent().setClassName(this, INTRODUCTION));
        }
        finish();
    }

    public static void startMmsActivity(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, MAIN_SCREEN));
    }

    /**
     * Asks the home screen for a shortcut that starts the given intent.
     */
    public static void createHomeScreenShortcut(Context context, Intent intent, String name, int iconId,
            boolean duplicate) {
        Intent request = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        request.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        request.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        request.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconId));
        request.putExtra("duplicate", duplicate);
        context.sendBroadcast(request);
    }
}
