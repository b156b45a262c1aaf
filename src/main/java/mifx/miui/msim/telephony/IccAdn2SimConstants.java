/*
 * Publishes the ICC ADN content URI and its "anr" column name as static strings.
 */
package mifx.miui.msim.telephony;

public class IccAdn2SimConstants {
    public static String adn2SimUri = "content://icc/adn2";
    public static String ANR = "anr";

}
