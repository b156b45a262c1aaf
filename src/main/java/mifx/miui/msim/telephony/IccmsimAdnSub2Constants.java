/*
 * Holds the iccmsim adn_sub2 URI and anr column as mutable statics.
 */
package mifx.miui.msim.telephony;

public class IccmsimAdnSub2Constants {
    public static String adnUri = "content://iccmsim/adn_sub2";
    public static String ANR = "anr";
}
