/*
 * Publishes the SIM phonebook content URI and its "anr_num" column as static strings.
 */
package mifx.miui.msim.telephony;

public class IccPhonebookConstants {
    public static String phonebookUri = "content://icc/sim/phonebook";
    public static String ANR = "anr_num";

}
