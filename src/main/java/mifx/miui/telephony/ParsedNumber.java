package mifx.miui.telephony;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.i18n.phonenumbers.PhoneNumberUtil;

import mifx.miui.util.ObjectFactory;
import mifx.miui.util.ObjectPool;
import mifx.miui.util.PoolFactory;

/**
 * A phone number split into its country code (given after "+" or "00", else empty), its number
 * and its extra part (what follows a pause or wait). Parsed numbers come from a small pool:
 * recycle() gives one back, after which it must not be used.
 */
public class ParsedNumber {
    private static final ObjectPool<ParsedNumber> sPool = PoolFactory.createPool(
            new ObjectFactory<ParsedNumber>() {
                @Override
                public ParsedNumber create() {
                    return new ParsedNumber();
                }
            }, 8);

    private String mCountryCode;
    private String mNumber;
    private String mExtraNumber;
    private String mNormalized;

    public static ParsedNumber parse(String text) {
        ParsedNumber parsed = sPool.obtain();
        String dial = text == null ? null : PhoneNumberUtils.stripSeparators(text);
        dial = dial == null ? "" : dial;
        int pause = -1;
        for (int i = 0; i < dial.length() && pause < 0; i++) {
            if (dial.charAt(i) == ',' || dial.charAt(i) == ';') {
                pause = i;
            }
        }
        parsed.mExtraNumber = pause < 0 ? "" : dial.substring(pause + 1);
        String main = pause < 0 ? dial : dial.substring(0, pause);
        String international = main.startsWith("+") ? main.substring(1)
                : main.startsWith("00") ? main.substring(2) : null;
        int codeLength = international == null ? 0 : countryCodeLength(international);
        parsed.mCountryCode = codeLength == 0 ? "" : international.substring(0, codeLength);
        parsed.mNumber = codeLength == 0 ? main : international.substring(codeLength);
        parsed.mNormalized = null;
        return parsed;
    }

    /**
     * Country calling codes are prefix free: the first known code of 1 to 3 digits is the one.
     */
    private static int countryCodeLength(String digits) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        for (int length = 1; length <= 3 && length < digits.length(); length++) {
            String code = digits.substring(0, length);
            if (TextUtils.isDigitsOnly(code)
                    && !"ZZ".equals(util.getRegionCodeForCountryCode(Integer.parseInt(code)))) {
                return length;
            }
        }
        return 0;
    }

    /**
     * The number as shown to the user in the country of the SIM (else of the locale).
     */
    public static String format(Context context, String number) {
        String formatted = PhoneNumberUtils.formatNumber(number, PhoneNumberUtils2.getCountryIso(context));
        return formatted == null ? number : formatted;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getExtraNumber() {
        return mExtraNumber;
    }

    /**
     * The number without its country code nor extra part: the same for "+86 138-0013-8000" and
     * "13800138000".
     */
    public String getNormalizedNumber() {
        return getNormalizedNumber(false, false);
    }

    public String getNormalizedNumber(boolean withCountryCode, boolean withExtraNumber) {
        StringBuilder builder = new StringBuilder();
        if (withCountryCode && mCountryCode.length() > 0) {
            builder.append('+').append(mCountryCode);
        }
        builder.append(mNumber);
        if (withExtraNumber && mExtraNumber.length() > 0) {
            builder.append(',').append(mExtraNumber);
        }
        return builder.toString();
    }

    public void normalize() {
        mNormalized = getNormalizedNumber();
    }

    public boolean isNormalized() {
        return mNormalized != null;
    }

    /**
     * Set by normalize(); null before.
     */
    public String getNormalized() {
        return mNormalized;
    }

    /**
     * Dialed without a country code.
     */
    public boolean isLocalNumber() {
        return mCountryCode.length() == 0;
    }

    /**
     * A short code such as 10086 or 95555: a local number of fewer than 7 digits.
     */
    public boolean isServiceNumber() {
        return isLocalNumber() && mNumber.length() > 0 && mNumber.length() < 7;
    }

    public void recycle() {
        sPool.release(this);
    }
}
