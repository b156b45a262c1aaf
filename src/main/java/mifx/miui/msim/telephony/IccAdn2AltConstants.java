/*
 * Mutable static strings naming the adn2 content URI and the anr column.
 */
package mifx.miui.msim.telephony;

public class IccAdn2AltConstants {
    public static String adnUri = "content://icc/adn2";
    public static String ANR = "anr";
}
