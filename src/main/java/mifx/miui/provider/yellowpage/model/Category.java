/*
 * Holds a category id, type and names. Ids of 10000 and up count as built in and keep the raw
 * string as their name. Other ids parse it into a locale-to-name map, which getCategoryName reads
 * with the device's default locale.
 */
package mifx.miui.provider.yellowpage.model;

import java.util.HashMap;
import java.util.Locale;

public class Category {
    private int mId;
    private String rawNames;
    private int mType;
    private String localizedName;
    private HashMap<String, String> namesByLocale;

    public Category(int id, String rawNames, int type) {
        this.mId = id;
        this.rawNames = rawNames;
        this.mType = type;
        if(this.isBuiltIn()) {
            this.localizedName = this.rawNames;
        } else {
            // Non-built-in raw names are "locale:name" entries joined by ";". For example,
            // "en_US:Food;fr_FR:Cuisine" gives two map entries, while an entry with no colon makes
            // index 1 throw.
            String[] levels = this.rawNames.split(";");
            for(String level:levels) {
                String[] localeNamePairs = level.split(":");
                String locale = localeNamePairs[0];
                String name = localeNamePairs[1];
                if(this.namesByLocale == null) {
                    this.namesByLocale = new HashMap();
                }
                this.namesByLocale.put(locale, name);
            }
        }
    }

    public String getCategoryName() {
        // Looks up the exact Locale.toString() form, such as "en_US"; a locale absent from the map
        // yields null.
        return this.isBuiltIn()? this.localizedName: this.namesByLocale.get(Locale.getDefault().toString());
    }

    public String getRawNames() {
        return rawNames;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public boolean isBuiltIn() {
        return mId >= 10000;
    }
}
