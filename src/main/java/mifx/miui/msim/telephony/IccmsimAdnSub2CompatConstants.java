/*
 * Non-final static strings: the iccmsim adn_sub2 URI and anr column.
 */
package mifx.miui.msim.telephony;

public class IccmsimAdnSub2CompatConstants {
    public static String adnUri = "content://iccmsim/adn_sub2";
    public static String ANR = "anr";
}
