/*
 * Shows a web page in a WebView and shares it to Miliao, Weibo, the WeChat timeline or Qzone.
 * Subclasses call setupWebView once the layout holding R.id.web_content is set, and then
 * loadFromIntent, which reads the URL and per-channel texts from extras, loads the page and starts
 * a short-URL fetch for Weibo. ShareWebViewClient turns page links into calls to the share
 * methods, and image shares first capture the WebView into snapshotPath. Sends to Miliao, Weibo
 * and WeChat increment a counter in the MMS preferences, which isShared reads to unlock the
 * welfare link. Weibo and WeChat results come back through onResponse and onResp.
 */
package com.xiaomi.mms.feature.conclusion;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.mms.util.MmsPreferenceManager;
import com.miui.mmslite.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.log.HashUtils;
import ixtavex.android.app.ActionBarActivity;

import com.xiaomi.channel.share.BitmapScaler;
import com.xiaomi.channel.share.MiliaoShareChecker;
import com.xiaomi.channel.share.ShareContent;
import com.xiaomi.channel.share.ShareMessage;
import com.xiaomi.channel.share.ShareSender;
import com.xiaomi.channel.tools.AsyncTaskUtils;
import com.xiaomi.mms.card.WelfareItem;
import com.xiaomi.mms.utils.log.LogHelper;
import com.xiaomi.mms.utils.share.ShareUtils;
import mifx.miui.analytics.AnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShareActivity extends ActionBarActivity
        implements IWeiboHandler.Response, IWXAPIEventHandler {

    private static final String TAG = ShareActivity.class.getSimpleName();

    /**
     * Created in onCreate; scheduleWelfareRemind posts to it, so reminders can only be scheduled
     * after onCreate.
     */
    protected Handler mHandler;
    private String mUrl;
    /**
     * The link sent to WeChat and Miliao, and the source that ShareUrlTask shortens for Weibo; it
     * is package-visible so that task can read it.
     */
    String shareUrl;
    private String miliaoText;
    String weiboText;
    private String weixinText;
    private String qzoneText;
    private String iconUrl;
    private final boolean ready = true;
    /**
     * null means not fetched yet; ShareUrlTask stores the shortened link, or an empty string when
     * the fetch throws, and prepareWeiboShare refetches in both cases.
     */
    String shortUrl = null;

    private WebView webView;
    /**
     * Assigned in setupWebView; every capture overwrites this one file, so each share sends the
     * page as it looks at that moment.
     */
    private String snapshotPath;

    private IWeiboShareAPI weiboApi;
    /**
     * true only when the environment check passed and registerApp succeeded; shareToWeibo refuses
     * to send otherwise.
     */
    private boolean weiboRegistered;

    private IWXAPI weixinApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupWebView(boolean downloadIcon) {
        snapshotPath = getExternalCacheDir().getPath() + File.separator
                + "share_sanpshot.jpg";
        LogHelper.verbose(TAG, "snapshotPath=" + snapshotPath);

        webView = (WebView) findViewById(R.id.web_content);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许加载网络资源和网络图片
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new ShareWebChromeClient(this));
        webView.setWebViewClient(new ShareWebViewClient(this));

        // WeChat registration also handles the launching intent at once, so a WeChat callback that
        // starts this activity reaches onResp.
        registerWxApi();
        registerWeiboApi(downloadIcon);
    }

    final void scheduleWelfareRemind(String url, int titleResId) {
        final long delay = 5000; // five seconds
        // The runnable fires on the handler's thread five seconds later and calls
        // WelfareUtils.remindWelfare.
        mHandler.postDelayed(new WelfareRemindRunnable(this, url, titleResId), delay);
    }

    final void openWelfare(String url) {
        WelfareItem.openWelfare(this, url);
    }

    /**
     * true once any Miliao, Weibo or WeChat share has ever been recorded; nothing shown here
     * resets the count.
     */
    final boolean isShared() {
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this);
        int count = prefs.getInt("pref_year_conclusion_share_count", 0);
        return count > 0;
    }

    private void recordShare(String name) {
        SharedPreferences prefs = MmsPreferenceManager.getMmsSharedPreferences(this);
        int count = prefs.getInt("pref_year_conclusion_share_count", 0);
        count += 1;

        // commit writes synchronously, so isShared sees the new count as soon as this returns.
        prefs.edit().putInt("pref_year_conclusion_share_count", count).commit();

        LogHelper.verbose(TAG, name + " shared. totalCount=" + count);
    }

    /**
     * With no usable short URL, starts ShareUrlTask, which calls shareToWeibo on completion when
     * showWhenDone is set. With a cached short URL it shares at once when showWhenDone is set and
     * otherwise does nothing.
     */
    final void prepareWeiboShare(boolean showWhenDone) {
        if (TextUtils.isEmpty(shortUrl)) {
            AsyncTaskUtils.executeOnPoolOne(new ShareUrlTask(this, showWhenDone), new Void[0]);
        } else if (showWhenDone) {
            shareToWeibo(weiboText, shortUrl);
        }
    }

    private void registerWxApi() {
        weixinApi = WXAPIFactory.createWXAPI(this, ShareUtils.wxAppId, true);
        weixinApi.registerApp(ShareUtils.wxAppId);

        weixinApi.handleIntent(getIntent(), this);
    }

    /**
     * Any WeiboShareException, or a failed environment check, leaves weiboRegistered false and
     * Weibo sharing unavailable.
     */
    private void registerWeiboApi(boolean handleIt) {
        weiboRegistered = false;

        weiboApi = WeiboShareSDK.createWeiboAPI(this, ShareUtils.WEIBO_APP_KEY);
        try {
            final boolean installationChecked = false;
            if (weiboApi.checkEnvironment(installationChecked)) {
                weiboRegistered = weiboApi.registerApp();
            }
        } catch (WeiboShareException e) {
            // Weibo sharing stays unavailable
        }

        if (weiboRegistered && handleIt) {
            weiboApi.handleWeiboResponse(getIntent(), this);
        }
    }

    /**
     * Requires setupWebView first, because it shows and loads webView. shortUrl is reset before
     * the prefetch so a link shortened for an earlier shareUrl is never reused.
     */
    protected void loadFromIntent() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("extra_url");
        shareUrl = intent.getStringExtra("extra_url_share");

        LogHelper.verbose(TAG, "url=" + mUrl + ",shareUrl=" + shareUrl);

        miliaoText = intent.getStringExtra("extra_miliao");
        weiboText = intent.getStringExtra("extra_weibo");
        weixinText = intent.getStringExtra("extra_weixin");
        qzoneText = intent.getStringExtra("extra_qzone");

        iconUrl = intent.getStringExtra("extra_iconUrl");
        prepareIcon();

        webView.setVisibility(View.VISIBLE);

        webView.loadUrl(mUrl);
        shortUrl = null;
        prepareWeiboShare(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Forwards every new intent to the Weibo SDK so its share result reaches onResponse;
        // weiboApi must already be created by setupWebView.
        this.weiboApi.handleWeiboResponse(intent, this);
    }

    /**
     * Uses the Miliao SDK when supported, sending the title, icon thumbnail and link. Otherwise it
     * falls back to an explicit ACTION_SEND to the Miliao app carrying the page snapshot, and
     * shows a toast when no such activity is found.
     */
    protected void shareToMiliao() {
        if (MiliaoShareChecker.isSupported(this)) {
            ShareSender bridge = new ShareSender(this);
            bridge.setAppInfo("com.miui.mmslite",
                    getResources().getString(R.string.titlebar_app_name));

            ShareContent content = new ShareContent();

            content.title = miliaoText;
            Bitmap bitmap = getIcon();
            content.thumbnail = new BitmapScaler(bitmap);
            // 2 << 20 is 2,097,152, the pixel cap applied to the thumbnail.
            content.thumbnail.maxPixels = 2 << 20;

            content.url = shareUrl;

            bridge.send(new ShareMessage(content, 100201), false);

            recordShare("miliao");

            AnalyticsTracker.trackEvent("001", "5003");
        } else {
            String activityName = ShareUtils.getShareActivityName(this,
                    "com.xiaomi.channel");
            if (TextUtils.isEmpty(activityName)) {
                Toast.makeText(this, R.string.share_miliao_not_installed,
                        Toast.LENGTH_LONG).show();
            } else {
                ShareUtils.captureWebView(webView, -1, snapshotPath);

                Intent intent = new Intent();
                ComponentName componentName = new ComponentName("com.xiaomi.channel",
                        activityName);
                intent.setComponent(componentName);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TITLE, miliaoText);
                intent.putExtra(Intent.EXTRA_TEXT, miliaoText);
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(snapshotPath)));

                startActivity(intent);

                recordShare("miliao");
                AnalyticsTracker.trackEvent("001", "5003");
            }
        }
    }

    /**
     * Captures the page first, because both branches run after the gate and the newer branch
     * attaches the snapshot as an image. Both branches send the text joined with the link, use the
     * current time in milliseconds as the transaction id, and end by recording the share.
     */
    protected void shareToWeibo(String text, String url) {
        if (!weiboRegistered || !weiboApi.isWeiboAppSupportAPI()) {
            Toast.makeText(this, R.string.share_weibo_not_installed,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        ShareUtils.captureWebView(webView, -1, snapshotPath);

        int supportApi = weiboApi.getWeiboAppSupportAPI();
        // Clients reporting 10351 or higher get the multi-message with text and snapshot image; a
        // client reporting 10350 gets a text-only message.
        if (supportApi >= 10351) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = joinShareText(text, url);

            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(BitmapFactory.decodeFile(snapshotPath));

            weiboMessage.textObject = textObject;
            weiboMessage.imageObject = imageObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            weiboApi.sendRequest(request);

            AnalyticsTracker.trackEvent("001", "5002");
        } else {
            TextObject textObject = new TextObject();
            textObject.text = joinShareText(text, url);

            WeiboMessage weiboMessage = new WeiboMessage();
            weiboMessage.mediaObject = textObject;

            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.message = weiboMessage;

            weiboApi.sendRequest(request);

            AnalyticsTracker.trackEvent("001", "5002");
        }

        recordShare("weibo");
    }

    private String joinShareText(String text, String url) {
        // For text "Hi" and url "u" this gives "Hi u ". When the short-URL fetch failed, url is
        // empty and the result is "Hi  ".
        return text + " " + url + " ";
    }

    /**
     * Sends a webpage card to the WeChat timeline scene, using the same text as title and
     * description and the icon as a JPEG thumbnail.
     */
    protected void shareToWeixin() {
        if (!weixinApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.share_weixin_not_installed,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = weixinText;
        msg.description = weixinText;
        msg.mediaTagName = "1";
        msg.messageAction = "2";

        Bitmap bmp = getIcon();
        // Passing true recycles the bitmap after encoding. getIcon decodes a fresh bitmap on every
        // call, so no other holder is affected.
        msg.thumbData = bitmapToBytes(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        req.message = msg;

        weixinApi.sendReq(req);

        recordShare("weixin");

        AnalyticsTracker.trackEvent("001", "5001");
    }

    /**
     * A null intent from ShareUtils is treated as Qzone not installed. This path sends the
     * snapshot and text but does not increment the share counter.
     */
    protected void shareToQzone() {
        Intent intent = ShareUtils.getImageShareIntent(this,
                "com.qzone.ui.operation.QZonePublishMoodActivity");
        if (intent != null) {
            ShareUtils.captureWebView(webView, -1, snapshotPath);

            intent.putExtra(Intent.EXTRA_TITLE, qzoneText);

            intent.putExtra(Intent.EXTRA_TEXT, qzoneText);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(snapshotPath)));

            startActivity(intent);

            AnalyticsTracker.trackEvent("001", "5004");
        } else {
            Toast.makeText(this, R.string.share_qzone_not_installed,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Any error code other than OK, cancel or fail shows no toast.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, R.string.share_success,
                        Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, R.string.share_cancel,
                        Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, getString(R.string.share_failed) + "Error Message: "
                        + baseResp.errMsg, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Encodes as JPEG at quality 100. When needRecycle is true the caller must not use bmp
     * afterwards. A failure to close the stream is only printed, and the bytes are still returned.
     */
    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * With no iconUrl, or when the cached file named by the MD5 of iconUrl in the external cache
     * is missing or cannot be decoded, this returns the bundled ic_year_conclusion drawable. An
     * undecodable cache file is deleted first.
     */
    private Bitmap getIcon() {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(iconUrl)) {
            bitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.ic_year_conclusion);
        } else {
            String imgName = HashUtils.md5(iconUrl);
            File file = new File(getExternalCacheDir(), imgName);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null) {
                    file.delete();
                    prepareIcon();
                    bitmap = BitmapFactory.decodeResource(this.getResources(),
                            R.drawable.ic_year_conclusion);
                }
            } else {
                prepareIcon();
                bitmap = BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_year_conclusion);
            }
        }
        return bitmap;
    }

    final void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void prepareIcon() {
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogHelper.verbose(TAG, "onReq=" + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every code other than OK, including errors, shows the cancel toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(this, R.string.share_success,
                        Toast.LENGTH_LONG).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, R.string.share_cancel,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(this, R.string.share_cancel,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
}
