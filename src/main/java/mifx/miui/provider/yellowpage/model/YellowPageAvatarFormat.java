package mifx.miui.provider.yellowpage.model;

/**
 * Each value pairs a size (photo or thumbnail) with the kind of key held in mUrl.
 */
public enum YellowPageAvatarFormat {
    PHOTO_NUMBER,
    THUMBNAIL_NUMBER,
    PHOTO_YID,
    THUMBNAIL_YID,
    PHOTO_NAME,
    THUMBNAIL_NAME;
}
