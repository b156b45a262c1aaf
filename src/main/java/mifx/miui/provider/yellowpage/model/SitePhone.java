/*
 * Describes one phone number of a yellow-page site: the site id, name and pinyin, a contact tag
 * with its pinyin, raw and normalized number, a numeric type and provider code, and display flags.
 * isWork, isMobile and isFax read the type code. The provider code is turned into a display name
 * through YellowPageHelper.
 */
package mifx.miui.provider.yellowpage.model;

import android.content.Context;

import mifx.miui.provider.yellowpage.YellowPageHelper;

public class SitePhone {
    private String siteName;
    private String mTag;
    private String mNumber;
    private String normalizedNumber;
    private int mType;
    private boolean mVisible;
    private int priority;
    private long siteId;
    private int provider;
    private String sitePinyin;
    private String contactNamePinyin;
    private boolean needTips;

    public SitePhone(long siteId, String siteName, String tag, String number, String normalizedNumber, int type, int provider, int priority, boolean visible , String sitePinyin , String contactNamePinyin) {
        // Shorter form that sets needTips to false.
        this(siteId, siteName, tag, number, normalizedNumber, type, provider, priority, visible, sitePinyin , contactNamePinyin, false);
    }

    public SitePhone(long siteId, String siteName, String tag, String number, String normalizedNumber, int type, int provider, int priority, boolean visible, String sitePinyin ,
                     String contactNamePinyin, boolean needTips) {
        this.siteName = siteName;
        this.mTag = tag;
        this.mNumber = number;
        this.mType = type;
        this.mVisible = visible;
        this.priority = priority;
        this.siteId = siteId;
        this.provider = provider;
        this.sitePinyin = sitePinyin;
        this.contactNamePinyin = contactNamePinyin;
        this.normalizedNumber = normalizedNumber;
        this.needTips = needTips;
    }

    /**
     * Type codes are 1 for work, 2 for mobile and 3 for fax; any other value makes all three
     * checks false.
     */
    public boolean isMobile() {
        return this.mType == 2;
    }

    public boolean isFax() {
        return this.mType == 3;
    }

    public boolean isWork() {
        return this.mType == 1;
    }

    public int getPhoneType() {
        return mType;
    }

    public String getSiteName(){
        return siteName;
    }

    public long getSiteId() {
        return siteId;
    }

    public String getContactNamePinyin() {
        return contactNamePinyin;
    }

    public String getTag() {
        return mTag;
    }

    public String getNumber() {
        return mNumber;
    }

    /**
     * YellowPageSite.findPhone compares this value with YellowPageHelper.normalizeNumber output,
     * so both must use the same normalized form to match.
     */
    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Needs a Context because the lookup goes through YellowPageHelper.getProviderInfo, whose
     * result supplies the name.
     */
    public String getProviderName(Context context) {
        return YellowPageHelper.getProviderInfo(context, provider).getName();
    }

    public int getProvider() {
        return provider;
    }

    /**
     * Provider 0 means none is assigned, the same id that ProviderInfo2.DEFAULT_PROVIDER carries.
     */
    public boolean isProviderUnassigned() {
        return provider == 0;
    }
    public boolean isNeedTips() {
        return needTips;
    }
}
