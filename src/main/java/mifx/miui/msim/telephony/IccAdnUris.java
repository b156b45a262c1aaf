package mifx.miui.msim.telephony;

/**
 * The ADN provider uri and anr column name; only this variant names the column anrs.
 */
public class IccAdnUris {
    /**
     * uri for IccProvider
     */
    public static String adnUri = "content://icc2/adn";
    /**
     * colume name for anr
     */
    public static String ANR = "anrs";
}
