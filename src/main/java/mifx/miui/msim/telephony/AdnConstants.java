/*
 * Public mutable statics holding the same ADN content URI and the key "anr".
 */
package mifx.miui.msim.telephony;

public class AdnConstants {
    public static String adnSubUri = "content://iccmsim/adn_sub2";
    public static String ANR = "anr";
}
