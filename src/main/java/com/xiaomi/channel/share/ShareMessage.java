package com.xiaomi.channel.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/**
 * One share of a ShareContent; type tells the channel app how to show it. Opening it in the
 * channel app views the content's url.
 */
public class ShareMessage implements ShareData {
    private final ShareContent content;
    private final int type;

    public ShareMessage(ShareContent content, int type) {
        this.content = content;
        this.type = type;
    }

    @Override
    public ActionPayload getActionInfo() {
        ActionPayload payload = new ActionPayload();
        payload.action = Intent.ACTION_VIEW;
        payload.extraUri = content.url;
        return payload;
    }

    /**
     * The thumbnail goes as JPEG bytes, scaled down to the scaler's pixel limit.
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("share_type", type);
        bundle.putString("share_title", content.title);
        bundle.putString("share_text", content.text);
        bundle.putString("share_url", content.url);
        bundle.putString("share_thumbnail_url", content.thumbnailUrl);
        Bitmap thumbnail = content.thumbnail != null ? content.thumbnail.getScaledBitmap() : null;
        if (thumbnail != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
            bundle.putByteArray("share_thumbnail", out.toByteArray());
        }
        return bundle;
    }
}
