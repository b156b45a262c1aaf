/*
 * Models one yellow-page site with its names, address, location, provider, hot-list data and lists
 * of phones, social links and tags. fromJson builds a site from a JSON object, turning each phone
 * entry into a SitePhone and each snsInfo entry into an SnsLink, and keeps the source text for
 * getRawJson. findPhone searches the site's phones by normalized number. Apart from the private
 * setRawJson used by fromJson, fields are set only in the constructor and read afterwards.
 */
package mifx.miui.provider.yellowpage.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mifx.miui.provider.yellowpage.YellowPageHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YellowPageSite {
    private long siteId;
    private String mName;
    private String namePinyin;
    private String thumbnail;
    private String photo;
    private String aliasName;
    private String mAddress;
    private String mUrl;
    private String longitude;
    private String latitude;
    private String shInfo;
    private int provider;
    private String locId;
    private String hotCatId;
    private int hotSort;
    private boolean isBuiltIn;
    private boolean isHot;
    private boolean isSpecialType;
    private String sourceUrl;
    private String sourceId;
    private String catId;
    /**
     * Never null, because the constructor always creates a fresh list and copies the given phones
     * into it.
     */
    private List<SitePhone> phones;
    private List<SnsLink> snsLinks;
    private List<String> tags;
    /**
     * Set only by fromJson; a site made directly with the constructor keeps null here.
     */
    private String rawJson;

    /**
     * The mSite argument becomes the site URL (mUrl). snsLinks and tags keep the very list objects
     * the caller passed, while phones are copied.
     */
    public YellowPageSite(long id, String name, String namePinyin, String shInfo, String aliasName,String address,List<SitePhone> phones,List<SnsLink> snsLinks,
    		String thumbnail,String photo,List<String> tags, int provider, String mSite, String sourceUrl,String sourceId,boolean isSpecialType, boolean isBuiltIn, boolean isHot, String hotCatId, int hotSort, String catId, String locId, String longitude, String latitude ) {
        siteId = id;
        mName = name;
        this.aliasName = aliasName;
        mAddress = address;
        this.phones = new ArrayList();
        if(phones != null && phones.size() > 0) {
            this.phones.addAll(phones);
        }
        this.snsLinks = snsLinks;
        this.thumbnail = thumbnail;
        this.photo = photo;
        this.tags = tags;
        this.provider = provider;
        this.isSpecialType = isSpecialType;
        this.isBuiltIn=isBuiltIn;
        this.isHot = isHot;
        mUrl = mSite;
        this.shInfo = shInfo;
        this.sourceUrl = sourceUrl;
        this.sourceId = sourceId;
        this.namePinyin = namePinyin;
        this.hotCatId = hotCatId;
        this.hotSort = hotSort;
        this.catId = catId;
        this.locId = locId;
        this.longitude = longitude;
        this.latitude = latitude;
    }
    public long getId() {
        return this.siteId;
    }

    public String getName() {
        return this.mName;
    }

    public String getNamePinyin() {
        return this.namePinyin;
    }

    public List<SitePhone> getPhones() {
        return this.phones;
    }

    public int getProvider() {
        return this.provider;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public boolean isHot() {
       return this.isHot;
    }

    public boolean isBuiltIn() {
        return this.isBuiltIn;
    }

    /**
     * Returns the first phone whose stored normalized number equals the normalized form of number.
     * An empty number or no match gives null, and if two phones share a normalized number, the
     * earlier one in list order wins.
     */
    public SitePhone findPhone(Context context, String number) {
        SitePhone result = null;
        if(!TextUtils.isEmpty(number)) {
            String normalizedNumber = YellowPageHelper.normalizeNumber(context, number);
            if (this.phones != null) {
                Iterator iterator = this.phones.iterator();

                while (iterator.hasNext()) {
                    SitePhone phone = (SitePhone) iterator.next();
                    if (TextUtils.equals(normalizedNumber, phone.getNormalizedNumber())) {
                        result = phone;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the text is not valid JSON or lacks a required key. The required keys are
     * sid, sName_py, sName and provider, plus phone, contactName, contactName_py and hide in each
     * phone entry. Absent optional keys read as an empty string through optString or as 0 through
     * optInt.
     */
    public static YellowPageSite fromJson(String json) {
        YellowPageSite site = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            long id = jsonObject.getLong("sid");
            String namePinyin = jsonObject.getString("sName_py");
            String name = jsonObject.getString("sName");
            String nickName = jsonObject.optString("aliasName");
            String address = jsonObject.optString("address");
            String url = jsonObject.optString("site");
            String sourceUrl = jsonObject.optString("sourceUrl");
            String sourceId = jsonObject.optString("sourceId");
            String shInfo = jsonObject.optString("shInfo");
            int provider = jsonObject.getInt("provider");
            String hotCatId = jsonObject.optString("hotCatId");
            int hotSort = jsonObject.optInt("hotSort");
            String catId = jsonObject.optString("catId");
            String locId = jsonObject.optString("locId");
            String longitude = jsonObject.optString("longitude");
            String latitude = jsonObject.optString("latitude");
            // Flags come from integer codes: sType 2 marks a special type, hot 1 marks hot,
            // buildIn 1 marks built in, and needTips 1 goes to every phone. Missing keys read as 0
            // and give false.
            boolean isSpecialType = jsonObject.optInt("sType") == 2;
            boolean isHot = jsonObject.optInt("hot") == 1;
            boolean isBuiltIn = jsonObject.optInt("buildIn") == 1;
            boolean needWarnning = jsonObject.optInt("needTips") == 1;
            // With no phone array the list stays null, and the constructor turns that into an
            // empty list.
            JSONArray phonesJsonArray = jsonObject.optJSONArray("phone");
            List<SitePhone> phones = null;
            if(phonesJsonArray != null) {
                for(int i = 0; i < phonesJsonArray.length(); i++) {
                    JSONObject phoneJsonObject = phonesJsonArray.getJSONObject(i);
                    String number = phoneJsonObject.getString("phone");
                    String normalized = phoneJsonObject.optString("norPhone");
                    String tag = phoneJsonObject.getString("contactName");
                    String tagPinyin = phoneJsonObject.getString("contactName_py");
                    // A phone is visible when hide is 0.
                    boolean visible = phoneJsonObject.getInt("hide") == 0;
                    if(phones == null) {
                        phones = new ArrayList();
                    }
                    // Every parsed phone gets type 1, which isWork reports as true, priority 0,
                    // and the site's id, name, name pinyin and provider; the contact name becomes
                    // its tag.
                    phones.add(new SitePhone(id, name, tag, number, normalized, 1, provider, 0, visible, namePinyin, tagPinyin,needWarnning));
                }
            }

            JSONArray snsInfoJsonArray = jsonObject.optJSONArray("snsInfo");
            List<SnsLink> snsLinks = null;
            // snsLinks stays null when snsInfo is missing or empty, and the constructor keeps that
            // null.
            if(snsInfoJsonArray != null && snsInfoJsonArray.length() > 0) {
                snsLinks = new ArrayList();

                for(int j = 0; j < snsInfoJsonArray.length(); j++) {
                    JSONObject snsjsonObject = snsInfoJsonArray.getJSONObject(j);
                    String snsUrl = snsjsonObject.getString("url");
                    String snsName = snsjsonObject.getString("name");
                    int type = snsjsonObject.optInt("provider");
                    snsLinks.add(new SnsLink(snsUrl, snsName, type));
                }
            }

            String photo = jsonObject.optString("photo");
            String thumbnail = jsonObject.optString("thumbnail");
            // Tags are not read from JSON and are always null here.
            site = new YellowPageSite(id, name, namePinyin, shInfo, nickName, address, phones, snsLinks, thumbnail, photo, null, provider, url, sourceUrl, sourceId,isSpecialType, isBuiltIn, isHot, hotCatId,hotSort, catId, locId, longitude, latitude);
            site.setRawJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return site;
    }

    private void setRawJson(String json) {
        this.rawJson = json;
    }

    public String getRawJson() {
        return rawJson;
    }

    public int getHotSort() {
        return this.hotSort;
    }

    public String getHotCatId() {
        // Maps null to an empty string; fromJson's optString already yields empty for a missing
        // key, so null comes only from direct construction.
        return this.hotCatId == null ? "" : this.hotCatId;
    }
}
