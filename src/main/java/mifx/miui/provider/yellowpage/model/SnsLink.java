/*
 * Social-network link of a site, made of URL, display name and provider code;
 * YellowPageSite.fromJson fills it from JSON.
 */
package mifx.miui.provider.yellowpage.model;

public class SnsLink {
    private String mUrl;
    private String mName;
    private int provider;

    public SnsLink(String url, String name, int provider) {
        this.mUrl = url;
        this.mName = name;
        this.provider = provider;
    }
}
