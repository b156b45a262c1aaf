/*
 * Background thread that reads the pipe-separated blocked_numbers preference and fills
 * FirewallSession's static name, tag and lookup-flag caches for each listed number. It checks
 * FirewallSession.sLoadingCancelled before each number and stops as soon as that flag is set.
 */
package com.miui.antispam.firewall;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

final class BlockedNumbersLoader extends Thread {
    final Context context;

    BlockedNumbersLoader(Context ctx) {
        context = ctx;
    }

    @Override
    public void run() {
        String numbers = AntispamPrefs.getAntispamPrefs(context).getString("blocked_numbers", null);
        if (!TextUtils.isEmpty(numbers)) {
            // Splits on a literal pipe, so "123||456" yields an empty middle element, which is
            // skipped below.
            String[] blocked = numbers.split("\\|");
            for (String number : blocked) {
                if (FirewallSession.sLoadingCancelled) {
                    break;
                } else if (!TextUtils.isEmpty(number)) {
                    Pair<String, String> temp = MessageTextUtils.lookupNameAndTag(context, number);
                    // Old entries are cleared first, so a number whose lookup now returns nothing
                    // keeps no stale name or tag.
                    if (FirewallSession.sNameCache.containsKey(number)) {
                        FirewallSession.sNameCache.remove(number);
                    }
                    if (FirewallSession.sTagCache.containsKey(number)) {
                        FirewallSession.sTagCache.remove(number);
                    }
                    // The flag starts false and becomes true if either the name or the tag is
                    // non-empty.
                    FirewallSession.sHasLookupInfo.put(number, false);
                    if (!TextUtils.isEmpty((CharSequence) temp.first)) {
                        FirewallSession.sNameCache.put(number, temp.first);
                        FirewallSession.sHasLookupInfo.put(number, true);
                    }
                    if (!TextUtils.isEmpty((CharSequence) temp.second)) {
                        // The tag is stored with a " | " prefix, so the tag "Spam" becomes " |
                        // Spam".
                        String str = " | " + ((String) temp.second);
                        FirewallSession.sTagCache.put(number, str);
                        FirewallSession.sHasLookupInfo.put(number, true);
                    }
                }
            }
        }
    }
}
