/*
 * Public static string holding an extended SIM-state intent action name.
 */
package mifx.miui.msim.telephony;

public class SimStateIntentsSecondary {
    public static String simStateChangedExtendAction = "android.intent.action.SIM_STATE_CHANGED_EXTEND";
}
