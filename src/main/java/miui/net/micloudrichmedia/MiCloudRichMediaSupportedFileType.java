/*
 * Names the file type strings that the rich media requests accept and tests a type against them.
 * Matching is exact and case sensitive, and a null type matches nothing.
 */
package miui.net.micloudrichmedia;

public class MiCloudRichMediaSupportedFileType {
    public static final String ICO = "ico";
    public static final String MIXIN = "mixin";
    public static final String MIXIN2 = "mixin2";
    public static final String MMS = "mms";
    public static final String NOTE_IMAGE = "note_img";
    public static final String REC = "rec";

    public static boolean isSupported(String type) {
        return "mms".equals(type) || "ico".equals(type) || REC.equals(type) || "mixin".equals(type) || NOTE_IMAGE.equals(type) || "mixin2".equals(type);
    }

    public static boolean isMiXin2(String type) {
        return "mixin2".equals(type);
    }
}
