package com.android.mms.analytics;

/**
 * Names of the analytics events that MmsAnalyticsUtils reports, and of their parameters.
 */
public class MmsEventConstants {
    public static final String MODEL = "model";
    public static final String VERSION = "version";
    public static final String FROM_ADDRESS_TYPE = "from_address_type";
    public static final String TO_ADDRESS_TYPE = "to_address_type";
    public static final String SMS_MMS_TYPE = "sms_mms_type";
    public static final String PRESENCE_DELAY = "presence_delay";
    public static final String MX_QUERRY_PRESENCE_EVENT = "mx_query_presence";
    public static final String MX_ACK_PRESENCE_EVENT = "mx_ack_presence";
    public static final String MX_ACTIVATION_REMINDER = "mx_activation_reminder";
    public static final String MX_ACTIVATION_REMINDER_WITH_SENDING_MESSAGE = "mx_activation_reminder_with_sending_message";
    public static final String MX_ACTIVATION_REMINDER_ENABLE = "mx_activation_reminder_enable";
    public static final String MX_ACTIVATION_REMINDER_ENABLE_WITH_SENDING_MESSAGE = "mx_activation_reminder_enable_with_sending_message";

    /** Who is at the other end of a message. */
    public static class AddressType {
        public static final String UNKNOWN = "unknown";
        public static final String CONTACT = "contact";
        public static final String YELLOW_PAGE = "yellow_page";
        public static final String OTHER = "other";
    }
}
