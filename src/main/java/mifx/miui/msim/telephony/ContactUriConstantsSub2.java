/*
 * Public static strings holding an iccmsim content URI and the "anr" column name.
 */
package mifx.miui.msim.telephony;

public class ContactUriConstantsSub2 {
    public static String adnUri = "content://iccmsim/adn_sub2";
    public static String ANR = "anr";
}
