/*
 * Mutable holder of a name and a type, plus a long that the constructor takes as id and stores in
 * mWatermark.
 */
package mifx.miui.provider;

public class TypedName {
    public long mWatermark;
    public String mName;
    public String mType;

    public TypedName(String name, long id, String type) {
        this.mName = name;
        this.mWatermark = id;
        this.mType = type;
    }
}
