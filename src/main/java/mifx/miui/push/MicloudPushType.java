/*
 * Value object describing one push registration: package name, content authority, push type and
 * push name, plus a watermark type and a numeric watermark. The constructor rejects null or empty
 * values for the first four, so hashCode can call their hashCode without null checks;
 * watermarkType may still be null. equals compares all six fields, and hashCode mixes the same
 * six, so equal objects hash alike.
 */
package mifx.miui.push;

import android.text.TextUtils;

public class MicloudPushType {
    private final String mPackageName;
    private final String contentAuthority;
    private final String pushType;
    private final String pushName;
    private final String watermarkType;
    private long watermark;

    public MicloudPushType(String packageName, String contentAuthority, String pushType, String pushName, String watermarkType, long watermark) {
        // TextUtils.isEmpty treats null and "" alike, so either one for any of these four throws.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(contentAuthority) && !TextUtils.isEmpty(pushType) && !TextUtils.isEmpty(pushName)) {
            this.mPackageName = packageName;
            this.contentAuthority = contentAuthority;
            this.pushType = pushType;
            this.pushName = pushName;
            this.watermarkType = watermarkType;
            this.watermark = watermark;
        } else {
            throw new IllegalArgumentException("the packageName, contentAuthority, pushType and pushName must not be empty: ");
        }
    }

    public MicloudPushType(String packageName, String contentAuthority, String pushType, String pushName) {
        // Uses watermark type "p" and watermark 0, so two objects built this way from the same
        // four strings are equal.
        this(packageName, contentAuthority, pushType, pushName, "p", 0L);
    }

    public String getPackageName() {
        return this.mPackageName;
    }

    public String getPushType() {
        return this.pushType;
    }

    public String getPushName() {
        return this.pushName;
    }

    public String getWatermarkType() {
        return this.watermarkType;
    }

    public long getWatermark() {
        return this.watermark;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MicloudPushType)) {
            return false;
        } else {
            MicloudPushType other = (MicloudPushType) o;
            return TextUtils.equals(this.mPackageName, other.mPackageName) && TextUtils.equals(this.contentAuthority, other.contentAuthority) && TextUtils.equals(this.pushType, other.pushType) && TextUtils.equals(this.pushName, other.pushName) && TextUtils.equals(this.watermarkType, other.watermarkType) && this.watermark == other.watermark;
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.mPackageName.hashCode();
        result = 31 * result + this.contentAuthority.hashCode();
        result = 31 * result + this.pushType.hashCode();
        result = 31 * result + this.pushName.hashCode();
        // watermarkType is the only field the constructor lets through as null, so it hashes to 0
        // in that case.
        result = 31 * result + (this.watermarkType == null ? 0 : this.watermarkType.hashCode());
        // Folds the high 32 bits of the long into the low ones before the cast; for example, a
        // watermark of 1L << 32 contributes 1 instead of 0.
        result = 31 * result + (int) (this.watermark ^ this.watermark >>> 32);
        return result;
    }

    @Override
    public String toString() {
        return "MicloudPushType {packageName=" + this.mPackageName + ", contentAuthority=" + this.contentAuthority + ", pushType=" + this.pushType + ", pushName=" + this.pushName + ", watermarkType=" + this.watermarkType + ", watermark=" + this.watermark + "}";
    }
}
