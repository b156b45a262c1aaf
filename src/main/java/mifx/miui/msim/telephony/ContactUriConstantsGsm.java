/*
 * Static, reassignable strings giving a content URI and its "anr" column name.
 */
package mifx.miui.msim.telephony;

public class ContactUriConstantsGsm {
    public static String adnUri = "content://icc/adn/gsm/";
    public static String ANR = "anr";
}
