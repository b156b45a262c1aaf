/*
 * Public mutable statics holding an ADN content URI and the key "anrs".
 */
package mifx.miui.msim.telephony;

public class AdnAnrsConstants {
    public static String adnSubUri = "content://iccmsim/adn_sub2";
    public static String ANR = "anrs";
}
