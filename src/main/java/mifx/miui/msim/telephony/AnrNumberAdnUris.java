package mifx.miui.msim.telephony;

/**
 * The same uri as IccAdnUris, but the anr column is anr_number.
 */
public class AnrNumberAdnUris {

    /**
     * uri for IccProvider
     */
    public static String adnUri = "content://icc2/adn";
    /**
     * colume name for anr
     */
    public static String ANR = "anr_number";
}
