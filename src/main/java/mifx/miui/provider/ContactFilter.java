/*
 * Decides how an incoming SMS is handled, given its sender number and body, by querying the
 * contacts, blacklist, keyword and whitelist providers and the MmsLiteSettings switches.
 * getFilterAction is the entry point: it looks the sender up as a contact, applies the blacklist
 * and unknown-sender rules, then the content filter in shouldFilter2. shouldFilter2 first exempts
 * bodies that look like shared contact cards and yellow-page senders, then scans stored keywords,
 * then defers to FilterRules. Each lookup closes its cursor in a finally block and falls back to a
 * negative result on a null cursor or a query error.
 */
package mifx.miui.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.miui.mmslite.R;

import mifx.miui.provider.yellowpage.YellowPageHelper;
import mifx.miui.telephony.ParsedNumber;
import mifx.miui.telephony.PhoneNumberUtils2;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContactFilter {
    public static boolean sEnabled;
    private static Pattern CONTACT_INFO_PTN;

    static {
        // Matches "[name]value;" chunks: group 1 is the bracketed name (at least one char, lazy),
        // group 2 the text up to the nearest semicolon, which may span newlines; in "[Name]Ann;"
        // group 1 is "Name".
        CONTACT_INFO_PTN = Pattern.compile("\\[(.+?)\\]((.|\n)*?);");
        sEnabled = false;
    }

    /**
     * True when PhoneLookup returns at least one row for the number; a null cursor or a cursor
     * error yields false, and the finally block still closes the cursor after the early return.
     */
    private static boolean isContact2(Context context, String phoneNumber) {
        Cursor cursor = context.getContentResolver()
                .query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, phoneNumber),
                        new String[] {
                                "display_name"
                        }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("ExtraTelephony", "Cursor exception in isContact()");
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * An empty number returns false without any query; otherwise the number is appended as a path
     * segment to the blacklist URI, and any returned row counts as listed.
     */
    public static boolean isInBlacklist2(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        Cursor cursor = context.getContentResolver()
                .query(Uri.withAppendedPath(Blacklist.CONTENT_URI, phoneNumber), null, null, null,
                        null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("ExtraTelephony", "Cursor exception in isInBlacklist(): " + e);
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Reads column 0 of the first row as the entry's id; an empty number, no rows, a null cursor
     * or an error all give -1, which callers treat as "not found".
     */
    public static long getBlacklistId2(Context context, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return -1L;
        }

        Cursor cursor = context.getContentResolver()
                .query(Uri.withAppendedPath(Blacklist.CONTENT_URI, phoneNumber), null, null, null,
                        null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } catch (Exception e) {
                Log.e("ExtraTelephony", "Cursor exception in getBlacklistId(): " + e);
            } finally {
                cursor.close();
            }
        }
        return -1L;
    }

    public static void removeFromBlacklist(Context context, String phoneNumber) {
        // The number is normalized before the lookup so that formatted input can match the stored
        // form; when the lookup gives -1, nothing is deleted.
        long id = getBlacklistId2(context, PhoneNumberUtils2.normalizeNumber(phoneNumber));

        if (id != -1L) {
            context.getContentResolver().delete(
                    Uri.withAppendedPath(Blacklist.CONTENT_URI, String.valueOf(id)), null, null);
        }
    }

    /**
     * Same lookup shape as the blacklist check, against the whitelist provider; an empty number
     * skips the query and returns false.
     */
    public static boolean isInWhitelist2(Context context, String phoneNumber) {
        boolean result = false;
        if (!TextUtils.isEmpty(phoneNumber)) {
            Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(WhitelistProvider.CONTENT_URI, phoneNumber),
                    null,
                    null,
                    null,
                    null);
            if (cursor != null) {
                try {
                    result = cursor.getCount() > 0;
                } catch (Exception e) {
                    Log.e("ExtraTelephony", "Cursor exception in isInWhitelist(): " + e);
                } finally {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns false without any query when the body is empty or the SMS filter setting is off; the
     * contact-card and yellow-page exemptions are checked before any keyword or rule can match.
     */
    private static boolean shouldFilter2(Context context, String phoneNumber, String msgBody) {
        if (!TextUtils.isEmpty(msgBody) && MmsLiteSettings.isSmsFilterEnabled(context)) {
            if (matchesContactEntries(context, msgBody)) {
                return false;
            }

            if (YellowPageHelper.isYellowPageNumber(context, phoneNumber)) {
                return false;
            }

            // Filter when the body contains any of the stored keywords
            Cursor cursor = context.getContentResolver().query(FilterDataUris.CONTENT_URI,
                    new String[] {
                            "data"
                    }, null, null, null);
            if (cursor != null) {
                try {
                    String string;
                    while (cursor.moveToNext()) {
                        // Keywords are trimmed and empty ones skipped, because contains("") is
                        // true and an empty keyword would filter every body.
                        string = cursor.getString(0).trim();
                        if (!TextUtils.isEmpty(string) && msgBody.contains(string)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Log.e("ExtraTelephony", "Cursor exception in shouldFilter()");
                } finally {
                    cursor.close();
                }
            }

            // Reached when no keyword matched, the cursor was null or the scan threw; the rule
            // check then decides.
            return FilterRules.matchesRules(context, phoneNumber, msgBody);
        }

        return false;
    }

    // True when two consecutive "[entry]value;" pairs use known contact entry names.
    private static boolean matchesContactEntries(Context context, String msgBody) {
        // count tracks how many adjacent known entries have been seen in a row; two are enough to
        // treat the body as a contact card.
        int count = 0;
        boolean result = false;
        HashMap map = new HashMap();

        // The entry names are reloaded from resources on every call; only the map's keys are used.
        String[] entries = context.getResources().getStringArray(R.array.contact_entries);
        for (int i = 0; i < entries.length; i++) {
            map.put(entries[i], 1);
        }

        Matcher matcher = CONTACT_INFO_PTN.matcher(msgBody);
        int start = 0;
        while (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            if (map.containsKey(matcher.group(1).trim())
                    && (matchStart == start + 1 || count == 0)) {
                count++;
                if (count == 2) {
                    result = true;
                    break;
                }
            } else {
                // A non-adjacent or unknown entry resets the run without counting itself, so a
                // later adjacent pair is needed to reach 2.
                count = 0;
            }
            start = matchEnd;
        }
        return result;
    }

    /**
     * Blacklisted or unknown-sender messages return 1 when the blacklist SMS action is 1 and 2 for
     * any other value; messages that pass return 1 in quiet mode and 0 otherwise; messages caught
     * by the content filter return 6.
     */
    public static int getFilterAction(Context context, String phoneNumber, String msgBody) {
        boolean isContact = isContact2(context, phoneNumber);
        // The blacklist check runs even for contacts, so a blacklisted contact is still treated as
        // filtered here.
        boolean filtered =
                (MmsLiteSettings.isUnknownSmsFilterEnabled(context) && !isContact)
                        || isInBlacklist2(context, phoneNumber);
        if (filtered) {
            return MmsLiteSettings.getBlacklistSmsAction(context) == 1 ? 1 : 2;
        }
        if (MmsLiteSettings.isQuietModeEnabled(context)) {
            // Contacts skip the content filter entirely; the short-circuit also avoids the keyword
            // and rule queries.
            if (isContact || !shouldFilter2(context, phoneNumber, msgBody)) {
                return 1;
            }
        } else if (isContact || !shouldFilter2(context, phoneNumber, msgBody)) {
            return 0;
        }
        // Message matched the content filter
        return 6;
    }

    /**
     * True for numbers that parse as service numbers, or for local numbers whose raw, unparsed
     * string begins with "106"; an empty number gives false.
     */
    public static boolean isSpecialNumber(String phoneNumber) {
        boolean result = false;
        if (!TextUtils.isEmpty(phoneNumber)) {
            ParsedNumber parsed = ParsedNumber.parse(phoneNumber);
            if (parsed.isServiceNumber()) {
                result = true;
            } else if (parsed.isLocalNumber() && phoneNumber.startsWith("106")) {
                result = true;
            }
        }
        return result;
    }
}
