/*
 * Per-row cache holding one lazily created drawer for each message kind: SMS, audio and other MMS.
 * create picks the kind, reuses or builds that drawer and binds it to the row and message. Each
 * drawer therefore keeps its inflated views when the row switches between kinds.
 */
package com.android.mms.bookmark;

import com.android.mms.audio.AudioHelper;
import com.android.mms.ui.MessageItem;

public class BookmarkDrawerCache {
    private static final int SMS_VIEW_FLAG = 0;
    private static final int AUDIO_VIEW_FLAG = 1;
    private static final int MMS_VIEW_FLAG = 2;

    private BookmarkAbstractDrawer[] mViews = new BookmarkAbstractDrawer[3];

    public BookmarkAbstractDrawer create(BookmarkListItem views, MessageItem item) {
        BookmarkAbstractDrawer result;
        // SMS is tested first, so an SMS never reaches the audio test; any item that is neither
        // SMS nor audio goes to the MMS drawer.
        if (item.isSms()) {
            result = getDrawer(SMS_VIEW_FLAG);
        } else if (AudioHelper.isAudioItem(item)) {
            result = getDrawer(AUDIO_VIEW_FLAG);
        } else {
            result = getDrawer(MMS_VIEW_FLAG);
        }

        if (result != null)
            result.init(views, item);
        return result;
    }

    private BookmarkAbstractDrawer getDrawer(int viewFlag) {
        BookmarkAbstractDrawer result;
        // Only the three flags are passed in, each with its own case, so a new drawer is never
        // null and is stored for reuse.
        if (mViews[viewFlag] == null) {
            result = null;
            switch (viewFlag) {
                case SMS_VIEW_FLAG:
                    result = new BookmarkSmsDrawer();
                    break;
                case AUDIO_VIEW_FLAG:
                    result = new BookmarkAudioDrawer();
                    break;
                case MMS_VIEW_FLAG:
                    result = new BookmarkMmsDrawer();
                    break;
            }
            mViews[viewFlag] = result;
        } else {
            result = mViews[viewFlag];
        }
        return result;
    }
}
