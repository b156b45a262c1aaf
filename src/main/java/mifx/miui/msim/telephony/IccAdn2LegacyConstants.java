/*
 * Mutable static strings for the adn2 URI and anr column.
 */
package mifx.miui.msim.telephony;

public class IccAdn2LegacyConstants {
    public static String adnUri = "content://icc/adn2";
    public static String ANR = "anr";
}
