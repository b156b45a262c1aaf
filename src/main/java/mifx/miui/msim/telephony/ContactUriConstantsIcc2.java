/*
 * Static strings for an icc2 content URI, whose column is "anr_number" rather than "anr".
 */
package mifx.miui.msim.telephony;

public class ContactUriConstantsIcc2 {
    public static String adnUri = "content://icc2/adn";
    public static String ANR = "anr_number";
}
