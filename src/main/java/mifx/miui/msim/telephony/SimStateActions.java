/*
 * Holds the action string for the extended SIM state change broadcast.
 */
package mifx.miui.msim.telephony;

public class SimStateActions {
    public static String simStateChangedExtendAction = "android.intent.action.SIM_STATE_CHANGED_EXTEND";
}
