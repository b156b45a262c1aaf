package mifx.miui.msim.telephony;

/**
 * The same uri and column name as IccAdnSub2Uris and IccmsimSub2Uris.
 */
public class IccmsimAdnSub2Uris {
    /**
     * uri for IccProvider
     */
    public static String adnUri = "content://iccmsim/adn_sub2";
    /**
     * colume name for anr
     */
    public static String ANR = "anr";
}
