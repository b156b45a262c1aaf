/*
 * Mutable static strings: an icc2 ADN content URI and its ANR column key.
 */
package mifx.miui.msim.telephony;

public class Icc2AdnConstants {
    public static String adnUri = "content://icc2/adn";
    public static String ANR = "anr_number";
}
