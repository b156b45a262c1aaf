package mifx.miui.msim.telephony;

/**
 * The name under which the adapters of this package call the helpers of MsimMiuiUtilsDelegate.
 */
class ObjectFactory extends MsimMiuiUtilsDelegate {
}
