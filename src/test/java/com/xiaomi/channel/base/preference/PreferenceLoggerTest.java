package com.xiaomi.channel.base.preference;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceLoggerTest {
    @Test
    public void logsEachDefaultPreference() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_font_size", 3).commit();
        PreferenceLogger.logDefaultPreferences(app);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.msg.startsWith("default preference:\n") && item.msg.contains("pref_key_font_size:3\n");
        }
        assertTrue(logged);
    }
}
