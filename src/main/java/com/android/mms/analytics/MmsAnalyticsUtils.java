/*
 * Reports messaging events to AnalyticsTracker, each tracking method opening a session, sending
 * one event and ending the session. Every tracking method does nothing unless ENABLE_ANALYTICS is
 * true. The presence query and presence ack methods share PRESENT_SEND_TIME_MAP, so an ack can
 * report how long it came after the query for the same address. Send and receive events tag the
 * other party with a category from getAddressType, plus the SMS/MMS kind given by the caller.
 */
package com.android.mms.analytics;

import android.content.Context;
import android.os.Build;

import com.android.mms.data.Contact;

import java.util.HashMap;
import java.util.Map;

import mifx.miui.analytics.AnalyticsTracker;

public class MmsAnalyticsUtils {

    /**
     * Query times in milliseconds keyed by address; trackQueryPresenceEvent writes an entry and
     * trackPresenceAckEvent reads and removes it.
     */
    private static Map<String, Long> PRESENT_SEND_TIME_MAP = new HashMap<String, Long>();
    /**
     * While false, every tracking method returns without touching the tracker or the time map.
     */
    private static boolean ENABLE_ANALYTICS = false;

    public static void trackEvent(Context context, String event, Map<String, String> params) {
        if (ENABLE_ANALYTICS) {
            // When params is non-null, the caller's own map receives the model and version
            // entries.
            if (params == null) {
                params = new HashMap<String, String>(4);
            }
            params.put(MmsEventConstants.MODEL, Build.MODEL);
            params.put(MmsEventConstants.VERSION, Build.VERSION.INCREMENTAL);
            AnalyticsTracker analytics = AnalyticsTracker.getInstance();
            analytics.startSession(context);
            analytics.trackEvent(event, params);
            analytics.endSession();
        }
    }

    public static void trackQueryPresenceEvent(Context context, String addr) {
        if (ENABLE_ANALYTICS) {
            long currentTime = System.currentTimeMillis();
            // Null or empty addresses are not recorded, so their ack reports a delay of 0; a
            // repeated query for one address overwrites the older time, so the delay counts from
            // the latest query.
            if (addr != null && !addr.isEmpty()) {
                PRESENT_SEND_TIME_MAP.put(addr, currentTime);
            }
            trackEvent(context, MmsEventConstants.MX_QUERRY_PRESENCE_EVENT);
        }
    }

    public static void trackPresenceAckEvent(Context context, String addr) {
        if (ENABLE_ANALYTICS) {
            long currentReceiveTime = System.currentTimeMillis();
            long delay = 0;

            // Delay stays 0 when no query time was recorded for this address
            if (addr != null && !addr.isEmpty()) {
                if (PRESENT_SEND_TIME_MAP.containsKey(addr)) {
                    // Example: a query at 1000 ms and an ack at 1350 ms give a delay of 350;
                    // removing the entry means a second ack for that address reports 0.
                    delay = currentReceiveTime - PRESENT_SEND_TIME_MAP.get(addr);
                    PRESENT_SEND_TIME_MAP.remove(addr);
                }
            }

            Map<String, String> params = new HashMap<String, String>(2);
            params.put(MmsEventConstants.PRESENCE_DELAY,
                    String.valueOf(delay));

            AnalyticsTracker analytics = AnalyticsTracker.getInstance();
            analytics.startSession(context);
            analytics.trackEvent(MmsEventConstants.MX_ACK_PRESENCE_EVENT, params);
            analytics.endSession();
        }
    }

    /**
     * Checks run in order, so a contact that is in the database and is also a yellow-page number
     * is reported as CONTACT; a null contact gives UNKNOWN.
     */
    public static String getAddressType(Contact contact) {
        String addressType;
        if (contact == null) {
            addressType = MmsEventConstants.AddressType.UNKNOWN;
        } else if (contact.existsInDatabase()) {
            addressType = MmsEventConstants.AddressType.CONTACT;
        } else if (contact.isYellowPageNumber()) {
            addressType = MmsEventConstants.AddressType.YELLOW_PAGE;
        } else {
            addressType = MmsEventConstants.AddressType.OTHER;
        }

        return addressType;
    }

    public static void trackSendMessageEvent(Context context, String event, Contact contact, String mmsSms) {
        if (ENABLE_ANALYTICS) {
            Map<String, String> params = new HashMap<String, String>(4);
            String toType = getAddressType(contact);
            params.put(MmsEventConstants.TO_ADDRESS_TYPE, toType);
            // mmsSms is passed on as given, without checking.
            params.put(MmsEventConstants.SMS_MMS_TYPE, mmsSms);
            AnalyticsTracker analytics = AnalyticsTracker.getInstance();
            analytics.startSession(context);
            analytics.trackEvent(event, params);
            analytics.endSession();
        }
    }

    public static void trackReceiveMessageEvent(Context context, String event, Contact contact, String mmsSms) {
        if (ENABLE_ANALYTICS) {
            Map<String, String> params = new HashMap<String, String>(4);
            String fromType = getAddressType(contact);
            params.put(MmsEventConstants.FROM_ADDRESS_TYPE, fromType);
            params.put(MmsEventConstants.SMS_MMS_TYPE, mmsSms);
            AnalyticsTracker analytics = AnalyticsTracker.getInstance();
            analytics.startSession(context);
            analytics.trackEvent(event, params);
            analytics.endSession();
        }
    }

    public static void trackEventValue(Context context, String event, String value) {
        if (ENABLE_ANALYTICS) {
            AnalyticsTracker analytics = AnalyticsTracker.getInstance();
            analytics.startSession(context);
            analytics.trackEventValue(event, value);
            analytics.endSession();
        }
    }

    /**
     * Sends a plain event with no parameters, so unlike the overload taking a map it adds no model
     * or version.
     */
    public static void trackEvent(Context context, String event) {
        if (ENABLE_ANALYTICS) {
            AnalyticsTracker analytics = AnalyticsTracker.getInstance();
            analytics.startSession(context);
            analytics.trackPlainEvent(event);
            analytics.endSession();
        }
    }
}
