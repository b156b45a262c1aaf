/*
 * Publishes the ICC ADN content URI with the column name "anr_number" as static strings.
 */
package mifx.miui.msim.telephony;

public class IccAdnConstants {
    public static String adnUri = "content://icc/adn2";
    public static String ANR = "anr_number";
}
