/*
 * Publishes the second-subscription ADN URI and its "anr" column as static strings.
 */
package mifx.miui.msim.telephony;

public class IccAdnSub2Constants {
    public static String adnSub2Uri = "content://iccmsim/adn_sub2";
    public static String ANR = "anr";

}
