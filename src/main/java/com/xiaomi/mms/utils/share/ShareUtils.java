/*
 * Share helpers: renders a WebView into a scaled JPEG file, finds which activity of a given
 * package accepts ACTION_SEND, and builds an explicit image share intent for a named activity. The
 * class also holds component names for three share targets, a WeChat app id and a Weibo app key.
 * The WeChat id depends on build flags.
 */
package com.xiaomi.mms.utils.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import com.xiaomi.mms.gray.upgrade.BuildFlags;
import com.xiaomi.mms.utils.log.LogHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShareUtils {

    private static final String TAG = ShareUtils.class.getSimpleName();

    public static final ComponentName WEIBO_SHARE_COMPONENT = new ComponentName("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity");
    public static final ComponentName MI_SHARE_COMPONENT = new ComponentName("com.xiaomi.channel", "com.xiaomi.channel.control.SystemShareActivity");
    public static final ComponentName WECHAT_SHARE_COMPONENT = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

    public static String wxAppId;

    public static final String WEIBO_APP_KEY;

    static {
        if (BuildFlags.DEBUG) {

        }
        // VIP and debug builds use one WeChat app id; every other build uses the release id.
        if (BuildFlags.VIP_BUILD || BuildFlags.DEBUG) {
            wxAppId = "YOUR_WECHAT_APP_ID_DEBUG";
        } else {
            wxAppId = "YOUR_WECHAT_APP_ID_RELEASE";
        }
        WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    }

    public static void captureWebView(WebView webView, int targetWidth,
            String filepath) {

        // Defaults JPEG quality to 80 on the 0 to 100 scale.
        ShareUtils.captureWebView(webView, targetWidth, filepath, 80);
    }

    public static void captureWebView(WebView webView, int targetWidth,
            String filepath, int quality) {

        try {
            int w = webView.getMeasuredWidth();
            int h = webView.getMeasuredHeight();

            // The full measured size is drawn, so the WebView must already be laid out. ARGB_8888
            // uses four bytes per pixel, about 12.96 MB for 1080 by 3000.
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            webView.draw(canvas);

            if (targetWidth == -1) {
                targetWidth = w;
            }
            // Height scales by the same ratio to keep the aspect: w 1080, h 3000 and targetWidth
            // 540 give scale 0.5 and targetHeight 1500. A targetWidth of -1 keeps the original
            // width.
            double scale = targetWidth * 1.0 / w;
            int targetHeight = (int) (h * scale);

            Bitmap scaled = Bitmap.createScaledBitmap(bm, targetWidth,
                    targetHeight, true);

            FileOutputStream out = new FileOutputStream(filepath);

            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();

            // Frees both pixel buffers once the JPEG is written.
            scaled.recycle();
            bm.recycle();

        } catch (FileNotFoundException e) {
            LogHelper
                    .error(TAG,"FileNotFoundException=" + e);
        } catch (IOException e) {
            LogHelper.error(TAG,"IOException=" + e);
        }
    }

    public static String getShareActivityName(Context context,
            String packageName) {

        String targetShareActivityName = null;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");

        // MATCH_DEFAULT_ONLY limits the results to activities that handle CATEGORY_DEFAULT, the
        // ones an implicit send could start.
        List<ResolveInfo> resInfo = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resInfo.size() > 0) {
            for (ResolveInfo resolveInfo : resInfo) {
                String activityPackageName = resolveInfo.activityInfo.packageName;

                // The first activity of the package wins; null is returned if the package has
                // none.
                if (activityPackageName.equals(packageName)) {
                    targetShareActivityName = resolveInfo.activityInfo.name;

                    break;
                }
            }

        }

        return targetShareActivityName;
    }

    public static Intent getImageShareIntent(Context context,
            String activityName) {

        Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND).setType("image/*");

        final PackageManager pm = context.getPackageManager();

        final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent,
                0);

        ActivityInfo productIntentInfo = null;

        if (!matches.isEmpty())
            for (final ResolveInfo info : matches) {

                // Matches on the activity class name alone, so the first resolved activity with
                // that name is used whatever its package.
                if (activityName.equals(info.activityInfo.name)) {

                    productIntentInfo = info.activityInfo;
                    break;
                }
            }

        Intent intent = null;

        if (productIntentInfo != null) {

            intent = new Intent(Intent.ACTION_SEND);

            intent.setType("image/*");

            intent.setClassName(productIntentInfo.packageName,
                    productIntentInfo.name);

            // No stream extra is set here; the flag lets the chosen activity read a content URI
            // attached to the intent. When no activity matched, the method returns null.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        return intent;
    }

}
