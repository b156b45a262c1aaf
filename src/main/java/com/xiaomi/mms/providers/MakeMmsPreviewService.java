package com.xiaomi.mms.providers;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import app.util.IoUtils;

import com.xiaomi.mms.app.cache.DisplayConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Makes the preview of an MMS that the list shows: the kind of content (preview_type), the text
 * of its first slide (snippet) and a thumbnail of its first image (preview_data). It takes the
 * id, or an array of ids, of the messages in the "_id" extra; ids asked for again while waiting
 * are made once, the latest first.
 */
public class MakeMmsPreviewService extends Service {
    private static final String TAG = "MakeMmsPreviewService";
    final UniqueStack<Long> mIdStack = new UniqueStack<Long>();
    Handler mHandler;
    private HandlerThread mThread;
    private int mLastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        mThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mHandler = new MakeMmsPreviewHandler(this, mThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        Object id = intent == null || intent.getExtras() == null ? null : intent.getExtras().get("_id");
        if (id instanceof long[]) {
            mHandler.post(new IdArrayPushTask(this, (long[]) id));
        } else if (id instanceof Long) {
            mHandler.post(new IdPushTask(this, id));
        } else {
            mHandler.sendEmptyMessage(2);
        }
        return START_NOT_STICKY;
    }

    /** Makes the previews of every waiting id, then asks to finish. */
    void processPreview() {
        for (Long id = mIdStack.pop(); id != null; id = mIdStack.pop()) {
            try {
                makePreview(id);
            } catch (Exception e) {
                Log.e(TAG, "No preview for message " + id, e);
            }
        }
        mHandler.sendEmptyMessage(2);
    }

    void finishPreview() {
        stopSelf(mLastStartId);
    }

    @Override
    public void onDestroy() {
        mThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void makePreview(long id) throws Exception {
        ContentResolver resolver = getContentResolver();
        Uri messageUri = ContentUris.withAppendedId(MmsProvider.CONTENT_URI, id);
        SmilHandler smil = new SmilHandler(this);
        String text = null;
        String firstText = null;
        long imagePart = -1;
        long firstImagePart = -1;
        Cursor parts = resolver.query(Uri.withAppendedPath(messageUri, "part"),
                new String[]{"_id", "ct", "cl", "text"}, null, null, null);
        if (parts == null) {
            return;
        }
        try {
            // The SMIL part says which text and image come first; without one the first of each
            // kind is taken.
            while (parts.moveToNext()) {
                if ("application/smil".equals(parts.getString(1)) && !TextUtils.isEmpty(parts.getString(3))) {
                    SAXParserFactory.newInstance().newSAXParser().parse(
                            new InputSource(new StringReader(parts.getString(3))), smil);
                }
            }
            parts.moveToPosition(-1);
            while (parts.moveToNext()) {
                String type = parts.getString(1);
                String location = parts.getString(2);
                if ("text/plain".equals(type)) {
                    if (firstText == null) {
                        firstText = parts.getString(3);
                    }
                    if (location != null && location.equals(smil.textSrc)) {
                        text = parts.getString(3);
                    }
                } else if (type != null && type.startsWith("image/")) {
                    if (firstImagePart < 0) {
                        firstImagePart = parts.getLong(0);
                    }
                    if (location != null && location.equals(smil.imageSrc)) {
                        imagePart = parts.getLong(0);
                    }
                }
            }
        } finally {
            parts.close();
        }
        if (smil.textSrc == null) {
            text = firstText;
        }
        if (smil.imageSrc == null) {
            imagePart = firstImagePart;
            if (imagePart >= 0 && smil.mediaType == 1) {
                smil.mediaType = 2;
            }
        }
        ContentValues values = new ContentValues();
        values.put("preview_type", smil.mediaType);
        values.put("snippet", text);
        values.put("preview_data", imagePart < 0 ? null : thumbnail(resolver, imagePart));
        values.put("preview_data_ts", System.currentTimeMillis());
        resolver.update(messageUri.buildUpon().appendQueryParameter("blocked_flag", "2").build(), values, null, null);
    }

    /** The image of the part scaled down to the thumbnail size, as JPEG bytes, or null. */
    private static byte[] thumbnail(ContentResolver resolver, long partId) throws Exception {
        Uri partUri = Uri.withAppendedPath(MmsProvider.CONTENT_URI, "part/" + partId);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(resolver, partUri, options);
        int size = Math.max(DisplayConfig.thumbWidth, 1);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(resolver, partUri, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
