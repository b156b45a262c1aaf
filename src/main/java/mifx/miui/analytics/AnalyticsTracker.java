package mifx.miui.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.Map;

import app.context.AppContext;

/**
 * Records usage events on the device, in the store of PersistenceHelper (kept only while
 * uploading is enabled). Events are recorded between startSession and endSession; sessions nest.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker sInstance;

    private PersistenceHelper mHelper;
    private int mSessions;

    public static synchronized AnalyticsTracker getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsTracker();
        }
        return sInstance;
    }

    /**
     * Records an event of a category in a session of its own.
     */
    public static void trackEvent(String category, String event) {
        Context context = AppContext.getAppContext();
        if (context != null) {
            AnalyticsTracker tracker = getInstance();
            tracker.startSession(context);
            tracker.trackEventValue(category, event);
            tracker.endSession();
        }
    }

    /**
     * Records a page view when an activity resumes; its session stays open until onPagePause.
     */
    public static void onPageResume(Activity activity, String page) {
        AnalyticsTracker tracker = getInstance();
        tracker.startSession(activity.getApplicationContext());
        tracker.record(new PageViewEvent());
    }

    public static void onPagePause() {
        getInstance().endSession();
    }

    public synchronized void startSession(Context context) {
        if (mSessions++ == 0) {
            mHelper = new PersistenceHelper();
            mHelper.initialize(context);
        }
    }

    public synchronized void endSession() {
        if (mSessions > 0 && --mSessions == 0) {
            mHelper.close();
            mHelper = null;
        }
    }

    public void trackEvent(String event, Map<String, String> params) {
        record(new ParamEvent(event, params, 0L));
    }

    public void trackEventValue(String event, Object value) {
        trackEvent(event, Collections.singletonMap("value", String.valueOf(value)));
    }

    public void trackPlainEvent(String event) {
        LogEvent logEvent = new LogEvent();
        logEvent.name = event;
        record(logEvent);
    }

    private synchronized void record(Event event) {
        if (mHelper != null) {
            mHelper.enqueue(event);
        }
    }
}
