/*
 * Holds the platform broadcast action string for SIM state changes.
 */
package mifx.miui.msim;

public class SimIntents {
  public static String simStateChangedAction = "android.intent.action.SIM_STATE_CHANGED";
}
