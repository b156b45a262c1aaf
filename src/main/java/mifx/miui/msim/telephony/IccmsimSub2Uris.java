package mifx.miui.msim.telephony;

public class IccmsimSub2Uris {

    /**
     * uri for IccProvider
     */
    public static String adnUri = "content://iccmsim/adn_sub2";
    /**
     * colume name for anr
     */
    public static String ANR = "anr";
}
