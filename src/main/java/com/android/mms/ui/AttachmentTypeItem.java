package com.android.mms.ui;

/**
 * One entry of the attachment panel: its name, its icon, and whether it is offered.
 */
public class AttachmentTypeItem {
    public final int nameRes;
    public final int iconRes;
    public final boolean enabled;

    public AttachmentTypeItem(int nameRes, int iconRes, boolean enabled) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.enabled = enabled;
    }
}
