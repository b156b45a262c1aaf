/*
 * Holds a vendor intent action string in a public, reassignable static field.
 */
package mifx.miui.msim.telephony;

public class SimStateIntentsHtc {
    public static String htcSimStateChangedAction = "com.htc.intent.action.SIM_STATE_CHANGED_EXT";
}
