/*
 * Request kinds; dispatchEventCode answers only callbacks registered for the matching kind.
 */
package com.xiaomi.mmslite.xmsf.account;

public enum EVENT {
    EVENT_ACTIVATE_PHONE,
    EVENT_BIND_SIM,
    EVENT_GET_SMS_GW,
    EVENT_GET_USER_SECURITY,
    EVENT_GET_SIM_USER,
    EVENT_GET_ACTIVATE_STATUS;
}
