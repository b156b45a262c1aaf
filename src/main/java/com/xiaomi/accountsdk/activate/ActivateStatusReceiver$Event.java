package com.xiaomi.accountsdk.activate;

/**
 * What changed about a SIM when ActivateStatusReceiver tells its listeners.
 */
public enum ActivateStatusReceiver$Event {
    EVENT_NONE,
    EVENT_INSERTED,
    EVENT_REMOVED,
    EVENT_UNACTIVATED,
    EVENT_ACTIVATING,
    EVENT_ACTIVATED
}
