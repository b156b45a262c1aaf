package mifx.miui.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.i18n.phonenumbers.NumberParseException;
import com.android.i18n.phonenumbers.PhoneNumberUtil;
import com.android.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

public class PhoneNumberUtils2 {

    /**
     * The key the app stores numbers under (blacklist, nick names...): see
     * ParsedNumber.getNormalizedNumber().
     */
    public static String normalizeNumber(String number) {
        ParsedNumber parsed = ParsedNumber.parse(number);
        String normalized = parsed.getNormalizedNumber();
        parsed.recycle();
        return normalized;
    }

    /**
     * For logs: all but the first and last keep digits become '*'. Null stays null.
     */
    public static String toLoggableNumber(String number, int keep) {
        if (number == null || number.length() <= 2 * keep) {
            return number;
        }
        StringBuilder builder = new StringBuilder(number);
        for (int i = keep; i < number.length() - keep; i++) {
            builder.setCharAt(i, '*');
        }
        return builder.toString();
    }

    /**
     * Where the number is registered (a city, a region, a country), in the user's language; null
     * when it is unknown.
     */
    public static String getLocation(Context context, String number) {
        try {
            String location = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(
                    PhoneNumberUtil.getInstance().parse(number, getCountryIso(context)), Locale.getDefault());
            return TextUtils.isEmpty(location) ? null : location;
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * The SIM's country, else the locale's, as upper-case ISO code.
     */
    public static String getCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return (TextUtils.isEmpty(iso) ? Locale.getDefault().getCountry() : iso).toUpperCase(Locale.US);
    }
}
