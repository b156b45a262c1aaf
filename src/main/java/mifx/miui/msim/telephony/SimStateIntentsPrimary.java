/*
 * Keeps an extended SIM-state intent action in a reassignable static string.
 */
package mifx.miui.msim.telephony;

public class SimStateIntentsPrimary {
    public static String simStateChangedExtendAction = "android.intent.action.SIM_STATE_CHANGED_EXTEND";
}
