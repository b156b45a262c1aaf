package mifx.miui.msim.telephony;

public class IccAdn2Uris {
    /**
     * uri for ADN2
     */
    public static String adnUri = "content://icc/adn2";
    /**
     * colume name for anr
     */
    public static String ANR = "anr";
}
