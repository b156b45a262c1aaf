package mifx.miui.provider;

import android.content.Context;

/**
 * Stand-in for the spam rules the data-update server hands out (announced by the "updateSmsRules"
 * broadcast, which nothing in the app receives and whose format nothing defines): with no rules
 * held, no message matches one, and filtering rests on the blacklist and the keywords.
 */
public final class FilterRules {
    private FilterRules() {
    }

    public static boolean matchesRules(Context context, String phoneNumber, String msgBody) {
        return false;
    }
}
