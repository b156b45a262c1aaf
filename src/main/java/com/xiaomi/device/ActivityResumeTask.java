package com.xiaomi.device;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.stat.event.PageViewStat;
import com.xiaomi.stat.event.SessionStat;

/**
 * Records a page view. The first one, or one after more than SessionManager.sessionTimeout away
 * from the app, begins a new session; the last session is then recorded, from its start to when
 * the app was left, with the pages it saw.
 */
class ActivityResumeTask implements Task {
    final SessionManager manager;
    private final Activity activity;
    private final String name;

    ActivityResumeTask(SessionManager manager, Activity activity, String name) {
        this.manager = manager;
        this.activity = activity;
        this.name = name;
    }

    public void execute() {
        Context context = AppInfo.getApplicationContext();
        String page = TextUtils.isEmpty(name) ? activity.getClass().getSimpleName() : name;
        long now = System.currentTimeMillis();
        long lastDeactivate = PrefsHelper.getLong2(context, "last_deactivate", 0);
        long begin = PrefsHelper.getLong2(context, "session_begin", 0);
        String pages = PrefsHelper.getString2(context, "session_pages", "");
        if (begin == 0 || lastDeactivate >= begin && now - lastDeactivate > SessionManager.sessionTimeout) {
            if (begin > 0) {
                EventPoster.postEvent(new SessionStat(begin, lastDeactivate, pages));
            }
            PrefsHelper.putLong(context, "session_begin", now);
            pages = page;
        } else {
            pages = manager.join(pages, page);
        }
        PrefsHelper.putString(context, "session_pages", pages);
        EventPoster.postEvent(new PageViewStat(page));
    }
}
