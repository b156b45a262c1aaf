/*
 * Static strings naming an ICC content URI and its "anr" column.
 */
package mifx.miui.msim.telephony;

public class ContactUriConstantsAdn2 {
    public static String adnUri = "content://icc/adn2";
    public static String ANR = "anr";
}
