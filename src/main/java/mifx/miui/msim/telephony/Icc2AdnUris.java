package mifx.miui.msim.telephony;

/**
 * The same uri and column name as IccAdn2Uris.
 */
public class Icc2AdnUris {
    /**
     * uri for ADN2
     */
    public static String adnUri = "content://icc/adn2";
    /**
     * colume name for anr
     */
    public static String ANR = "anr";
}
