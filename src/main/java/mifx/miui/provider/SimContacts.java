package mifx.miui.provider;

import mifx.miui.msim.DualSimModels;
import mifx.miui.msim.SimConstants;

/**
 * SIM_ADN_URI is final, but NAME and TYPE are mutable statics.
 */
public class SimContacts {
    public static final String SIM_ADN_URI;
    public static String NAME;
    public static String TYPE;

    static {
        NAME = "SIM";
        TYPE = "com.android.contacts.sim";
        String value = "content://icc/adn2";
        // Dual-SIM devices take the URI from SimConstants; all others keep the fixed default.
        if (DualSimModels.supportDualSimCards()) {
            value = SimConstants.simAdnUri;
        }
        SIM_ADN_URI = value;
    }
}
