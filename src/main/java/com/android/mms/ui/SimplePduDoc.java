package com.android.mms.ui;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import ixtavex.android.provider.MessageContract;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The pages of a stored MMS and the image or video that each page shows. The SMIL part orders the
 * pages; without one each image or video part is a page.
 */
public class SimplePduDoc {
    private final Context mContext;
    private final List<SimplePduPart> mPages = new ArrayList<SimplePduPart>();

    public SimplePduDoc(Context context) {
        mContext = context;
    }

    /** Reads the parts of the message at messageUri (MessageContract.CONTENT_URI/id). */
    public void load(Uri messageUri) {
        mPages.clear();
        Map<String, SimplePduPart> byLocation = new HashMap<String, SimplePduPart>();
        List<SimplePduPart> inOrder = new ArrayList<SimplePduPart>();
        String smil = null;
        Cursor c = mContext.getContentResolver().query(Uri.withAppendedPath(messageUri, "part"),
                new String[] {"_id", "ct", "cl", "text"}, null, null, "seq, _id");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String type = c.getString(1);
                if ("application/smil".equals(type)) {
                    smil = c.getString(3);
                } else if (type != null && (type.startsWith("image/") || type.startsWith("video/"))) {
                    SimplePduPart part = new SimplePduPart(ContentUris.withAppendedId(
                            Uri.withAppendedPath(MessageContract.CONTENT_URI, "part"), c.getLong(0)));
                    inOrder.add(part);
                    if (c.getString(2) != null) {
                        byLocation.put(c.getString(2), part);
                    }
                }
            }
        } finally {
            c.close();
        }
        if (smil == null || !readPages(smil, byLocation)) {
            mPages.clear();
            mPages.addAll(inOrder);
        }
    }

    /** Adds the part each SMIL page (par) shows; false when the SMIL can't be read. */
    private boolean readPages(String smil, Map<String, SimplePduPart> byLocation) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(smil));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("par".equalsIgnoreCase(name)) {
                    mPages.add(null);
                } else if (!mPages.isEmpty() && ("img".equalsIgnoreCase(name) || "video".equalsIgnoreCase(name))) {
                    mPages.set(mPages.size() - 1, byLocation.get(parser.getAttributeValue(null, "src")));
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** True once the message has a page to show. */
    public boolean canShow() {
        return !mPages.isEmpty();
    }

    /** The image or video of the page, null when the page shows none. */
    public SimplePduPart getPageAppearancePart(int page) {
        return page < mPages.size() ? mPages.get(page) : null;
    }
}
