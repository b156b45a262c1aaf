package mifx.miui.msim.telephony;

public class AnrNumberIcc2Uris {

    /**
     * uri for IccProvider
     */
    public static String adnUri = "content://icc2/adn";
    /**
     * colume name for anr
     */
    public static String ANR = "anr_number";
}
