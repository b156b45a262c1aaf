package mifx.miui.msim.telephony;

/**
 * Listens for changes of the inserted SIM cards.
 */
public interface IMiuiSimChangeListener {
}
