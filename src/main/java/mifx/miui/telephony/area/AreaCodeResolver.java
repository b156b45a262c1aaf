package mifx.miui.telephony.area;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;

import com.android.i18n.phonenumbers.PhoneNumberUtil;
import com.android.i18n.phonenumbers.Phonenumber;
import com.android.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import mifx.miui.telephony.PhoneNumberUtils2;

/**
 * The dialing area code of a city, found in the platform's phone number geocoding data: the first
 * code of one to three digits whose numbers the geocoder places in the address's city, in the
 * country of the SIM (else of the locale), with the national prefix, e.g. "010" for Beijing.
 */
public class AreaCodeResolver {
    private static final AreaCodeResolver sInstance = new AreaCodeResolver();

    public static AreaCodeResolver getInstance() {
        return sInstance;
    }

    /**
     * Null when the address has no city or no code matches it.
     */
    public String resolveAreaCode(Context context, Address address) {
        String city = address.getLocality();
        if (TextUtils.isEmpty(city)) {
            return null;
        }
        String region = PhoneNumberUtils2.getCountryIso(context);
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
        Phonenumber.PhoneNumber number = new Phonenumber.PhoneNumber()
                .setCountryCode(util.getCountryCodeForRegion(region));
        for (int code = 1; code < 1000; code++) {
            number.setNationalNumber(Long.parseLong(code + "12345678"));
            String place = geocoder.getDescriptionForNumber(number, address.getLocale());
            // The cities come before the province, split by '/': "Chengdu/Ziyang/Meishan, Sichuan".
            for (String name : place.split(",")[0].split("/")) {
                if (!name.isEmpty() && (name.equalsIgnoreCase(city) || city.startsWith(name))) {
                    String prefix = util.getNddPrefixForRegion(region, true);
                    return (prefix == null ? "" : prefix) + code;
                }
            }
        }
        return null;
    }
}
