package mifx.miui.provider.yellowpage.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mms.channel.common.prefs.ChannelPrefs;

import java.util.Locale;

import mifx.miui.provider.yellowpage.model.ImageFormat;
import mifx.miui.provider.yellowpage.request.AvatarUrls;

/**
 * URLs of the cloud data the update service pulls and pushes; images come from the domain the
 * built-in data names.
 */
public class CloudUrls {
    private static final String BASE_URL = AvatarUrls.getServiceUrl();

    public static String markedNumbersUrl() {
        return BASE_URL + "/antispam/mark";
    }

    public static String antispamCategoryUrl() {
        return BASE_URL + "/antispam/category";
    }

    public static String builtinYellowPagesUrl() {
        return BASE_URL + "/yellowpage/builtin";
    }

    public static String yellowPageUrl() {
        return BASE_URL + "/yellowpage/site";
    }

    public static String smsWhiteListUrl() {
        return BASE_URL + "/antispam/whitelist";
    }

    public static String crawl114Url() {
        return BASE_URL + "/phone114";
    }

    /**
     * Null for an empty name: an image without a name has no URL.
     */
    public static String imageUrl(Context context, String name, int width, int height, ImageFormat format) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        String domain = ChannelPrefs.getString(context, "pref_yellowpage_image_domain", "http://image.yellowpage.service.example");
        return String.format(Locale.US, "%s/%s?w=%d&h=%d&f=%s", domain, name, width, height, format.name().toLowerCase(Locale.US));
    }

    public static void setImageDomain(Context context, String domain) {
        ChannelPrefs.putString(context, "pref_yellowpage_image_domain", domain);
    }
}
