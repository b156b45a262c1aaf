/*
 * Holds the intent action name for an extended SIM state change.
 */
package mifx.miui.msim.telephony;

public class SimActions {
	public static String simStateChangedExtendAction = "android.intent.action.SIM_STATE_CHANGED_EXTEND";
}
