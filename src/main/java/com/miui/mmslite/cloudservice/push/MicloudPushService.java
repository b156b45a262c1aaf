/*
 * Keeps a push channel open for the signed-in account and routes what arrives on it to other
 * installed packages. Subscriber packages are found by scanning for
 * com.xiaomi.micloudPush.REGISTRATION receivers and reading their meta-data into a cached list of
 * push entries. The same scan also gathers a capability set, which is reported through
 * CloudClient.updateDeviceInfo before the channel is opened. Once CHANNEL_OPENED reports success,
 * a subscription listing every watermark entry is sent. Incoming watermark and cmd pushes are then
 * rebroadcast as com.xiaomi.micloudPush.RECEIVE to the packages whose type and name match. Channel
 * state, retry count, resource path, capability list and the cached entries are static, so they
 * outlast each short-lived service instance.
 */
package com.miui.mmslite.cloudservice.push;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.miui.cloudservice.util.CloudPreferences;
import com.miui.mmslite.R;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.push.service.at;
import com.xiaomi.smack.packet.a_2;
import com.xiaomi.smack.packet.b_2;
import com.xiaomi.smack.packet.c;
import com.xiaomi.smack.packet.d;
import com.xiaomi.smack.packet.e;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mifx.miui.account.AccountHelper;
import mifx.miui.net.CloudClient;
import mifx.miui.net.exception.AuthenticationFailureException;
import mifx.miui.provider.AccountStateHelper;
import mifx.miui.provider.TypedName;
import mifx.miui.push.MicloudPushType;
import mifx.miui.telephony.exception.IllegalDeviceException;
import mifx.miui.util.CommonUtils;

public class MicloudPushService extends IntentService {
    private static final String TAG = "MicloudPushService";

    /**
     * Intent actions handled in onHandleIntent; the two package actions trigger a resubscribe when
     * the package set relevant to subscriptions changes.
     */
    private static final String ACTION_OPEN_CHANNEL = "com.xiaomi.push.service_started";
    private static final String ACTION_CHANNEL_OPENED = "com.xiaomi.push.channel_opened";
    private static final String ACTION_CHANNEL_CLOSED = "com.xiaomi.push.channel_closed";
    private static final String ACTION_NEW_MESSAGE = "com.xiaomi.push.new_msg";
    private static final String ACTION_NEW_PRESENCE = "com.xiaomi.push.new_pres";
    private static final String ACTION_NEW_IQ = "com.xiaomi.push.new_iq";
    private static final String ACTION_KICKED = "com.xiaomi.push.kicked";
    private static final String ACTION_SUBSCRIBE_PUSH = "com.xiaomi.micloudpush.SUBSCRIBE";
    private static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
    private static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";

    /**
     * Joined with the account name to build both the subscription target and, with the resource
     * path appended, the channel id.
     */
    private static final String AUDIENCE_PREFIX = "@xiaomi.com";

    /**
     * Expected name of the root element in a subscriber's meta-data XML; a mismatch is only logged
     * and parsing continues.
     */
    private static final String META_TAG = "micloud-push";
    private static final String KEY_CAPABILITY = "capability";

    /**
     * Channel states: CLOSED moves to BINDING when openChannel issues a request, then to BINDED or
     * back to CLOSED depending on the CHANNEL_OPENED result.
     */
    private static final int CHANNEL_CLOSED = 0;
    private static final int CHANNEL_BINDING = 1;
    private static final int CHANNEL_BINDED = 2;

    private Context mContext;
    private Account mAccount;

    /**
     * Number of token invalidations since the last ACTION_OPEN_CHANNEL; invalidateAuthToken stops
     * retrying once it reaches 5.
     */
    private static int retryCount = 0;

    /**
     * Resource path appended to the account's channel id. It is resolved once
     * through CloudClient#getResourceId and then cached.
     */
    private static String resourcePath = null;

    /**
     * Capability strings merged from every subscriber's meta-data. getPushInfos clears it before
     * each rescan, so it always reflects the latest scan.
     */
    private static List<String> capabilities = new ArrayList<String>();

    /**
     * Static so that a channel bound by an earlier service instance is still known to be open when
     * the service is recreated.
     */
    private static int channelState = CHANNEL_CLOSED;

    /**
     * Cached result of queryPushInfos; null means a rescan is needed. subscribePush resets it to
     * force one.
     */
    private static List<MicloudPushType> pushInfos = null;

    public MicloudPushService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The service stops itself whenever CommonUtils.isCloudServiceAbsent returns false, and
        // loads the account only when it returns true.
        if (!CommonUtils.isCloudServiceAbsent(this)) {
            stopSelf();
        } else {
            mAccount = AccountHelper.findXiaomiAccount(mContext);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String intentName = intent.getAction();
        if (null != intentName) {
            Log.d(TAG, "push service action : " + intentName);
            // An account change is handled before the null-account check, so signing in opens the
            // channel and signing out sets the state back to CLOSED.
            if ("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED".equals(intentName)) {
                mAccount = AccountHelper.findXiaomiAccount(mContext);
                if (null != mAccount) {
                    openChannel();
                } else {
                    at.ea(mContext).zM();
                    channelState = CHANNEL_CLOSED;
                }
            } else if (null == mAccount) {
                Log.d(TAG, "the account is null");
            } else if (ACTION_OPEN_CHANNEL.equals(intentName)) {
                // An explicit open request starts a fresh retry budget for token invalidation.
                retryCount = 0;
                openChannel();
            } else if (ACTION_CHANNEL_OPENED.equals(intentName)) {
                if (intent.getBooleanExtra("ext_succeeded", false)) {
                    Log.d(TAG, "bind succeeded, subscribe push");
                    channelState = CHANNEL_BINDED;
                    subscribePush();
                } else {
                    String reason = intent.getStringExtra("ext_reason_msg");
                    Log.d(TAG, "bind failed, reason=" + reason);
                    channelState = CHANNEL_CLOSED;
                    // Only these three failure reasons point to a bad token; any other failure
                    // leaves the channel closed with no retry.
                    if ("invalid-sig".equals(reason) || "invalid-token".equals(reason) || "token-expired".equals(reason)) {
                        invalidateAuthToken();
                    }
                }
            } else if (ACTION_CHANNEL_CLOSED.equals(intentName)) {
                channelState = CHANNEL_CLOSED;
                Log.d(TAG, "channel closed");
            } else if (ACTION_NEW_MESSAGE.equals(intentName)) {
                // The message is built only to be logged; nothing is delivered to subscribers for
                // it.
                c message = new c(intent.getBundleExtra("ext_packet"));
                Log.d(TAG, "receive new message:" + message.ev());
            } else if (ACTION_NEW_IQ.equals(intentName)) {
                a_2 iq = new a_2(intent.getBundleExtra("ext_packet"));
                Log.d(TAG, "receive new iq:" + iq.ev());
                handleIq(iq);
            } else if (ACTION_NEW_PRESENCE.equals(intentName)) {
                // Presence packets are ignored.
            } else if (ACTION_KICKED.equals(intentName)) {
                // Kick notifications are ignored.
            } else if (ACTION_SUBSCRIBE_PUSH.equals(intentName)) {
                // A subscribe request that arrives before binding completes is dropped, but
                // binding itself calls subscribePush on success.
                if (channelState == CHANNEL_BINDED) {
                    subscribePush();
                }
            } else if (ACTION_PACKAGE_ADDED.equals(intentName)) {
                // For package broadcasts the data URI has the form package:<name>, so the
                // scheme-specific part is the package name.
                Uri uri = intent.getData();
                if (uri != null
                        && isNewSubscriber(uri.getEncodedSchemeSpecificPart())
                        && channelState == CHANNEL_BINDED) {
                    subscribePush();
                }
            } else if (ACTION_PACKAGE_REMOVED.equals(intentName)) {
                Uri uri = intent.getData();
                if (uri != null
                        && isRemovedSubscriber(uri.getEncodedSchemeSpecificPart())
                        && channelState == CHANNEL_BINDED) {
                    subscribePush();
                }
            }
        }
    }

    /**
     * Called after a token-related bind failure; channelState is already CLOSED here, so the
     * openChannel call below is not blocked by the reopen guard. After five failures in a row,
     * retryCount holds 5 and the next failure only logs.
     */
    private void invalidateAuthToken() {
        if (retryCount < 5) {
            String authToken = getMicloudToken();
            if (authToken == null) {
                Log.w(TAG, "No ext token string.");
            } else {
                AccountManager.get(mContext).invalidateAuthToken("com.xiaomi", authToken);
                openChannel();
                retryCount++;
                Log.d(TAG, "auth failed, retry times " + retryCount);
            }
        } else {
            Log.d(TAG, "auth failed, retry times  > 5, stop retry invalid token");
        }
    }

    /**
     * Does nothing while a bind is pending or done. Otherwise it reports capabilities first, then
     * fetches and parses the token. With a null token, an unparsable token or an empty resource
     * path, the state stays CLOSED.
     */
    private void openChannel() {
        if (channelState == CHANNEL_BINDED || channelState == CHANNEL_BINDING) {
            Log.w(TAG, "Micloud channel is opened, do not reopen again.");
        } else {
            updateCapability();
            String authToken = getMicloudToken();
            if (authToken == null) {
                Log.w(TAG, "Micloud no ext token string.");
            } else {
                ExtendedAuthToken token = ExtendedAuthToken.parse(authToken);
                if (token == null) {
                    Log.w(TAG, "Cannot parse ext token.");
                } else {
                    String path = getResourcePath(mContext);
                    if (!TextUtils.isEmpty(path)) {
                        // BINDING is set before the request goes out, so a second open request
                        // during the bind is refused. Example id: account name u1 and path /r9
                        // give u1 + AUDIENCE_PREFIX + /r9.
                        channelState = CHANNEL_BINDING;
                        at.ea(mContext).a(mAccount.name +
                                AUDIENCE_PREFIX + path, "2", token.authToken,
                                "XIAOMI-PASS", token.security, false, null, null);
                    }
                }
            }
        }
    }

    /**
     * Blocks on the AccountManager future, which the IntentService worker thread allows. Every
     * listed failure, and a null result bundle, yields null.
     */
    private String getMicloudToken() {
        String token = null;

        try {
            AccountManagerFuture<Bundle> fu = AccountManager.get(mContext)
                    .getAuthToken(mAccount, "micloud", null, true, null, null);
            Bundle result = fu.getResult();
            token = (result != null) ? result.getString(AccountManager.KEY_AUTHTOKEN)
                    : null;
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return token;
    }

    /**
     * When an error is attached, the packet is only logged. Otherwise each watermark item becomes
     * its own broadcast carrying its payload attribute, and a cmd extension is broadcast and then
     * answered with an ack that holds an empty cmd element in the same namespace.
     */
    private void handleIq(a_2 iq) {
        b_2 watermark = iq.Z("watermark", "xm:pns");
        e error = iq.uW();
        if (error != null) {
            Log.e(TAG, "push error: " + error.getReason());
        } else {
            if (watermark != null) {
                List<b_2> items = watermark.oQ();
                if (items != null) {
                    for (b_2 item : items) {
                        String name = item.cM("name");
                        String type = item.cM("payload");
                        String text = item.getText();
                        Bundle bundle = new Bundle();
                        bundle.putString("payload", type);
                        broadcastPush("watermark", name, text, bundle);
                    }
                }
            }
            b_2 cmdExt = iq.Z("cmd", "xm:pns");
            if (cmdExt != null) {
                String name = cmdExt.cM("name");
                String cmdType = cmdExt.cM("type");
                String cmdDetail = cmdExt.getText();
                Bundle bundle = new Bundle();
                bundle.putString("type", cmdType);
                broadcastPush("cmd", name, cmdDetail, bundle);

                // Only cmd packets are acknowledged; watermark packets get no reply.
                a_2 ack = a_2.a(iq);
                ack.eT("2");
                b_2 cmd = new b_2("cmd", "xm:pns", new String[0], new String[0]);
                ack.b(cmd);
                Log.d(TAG, "send Ack " + ack.ev());
                at.ea(mContext).c(ack);
            }
        }
    }

    /**
     * Cached only after a successful lookup. After an IllegalDeviceException it stays null, so the
     * next call tries again, and callers treat null as empty and skip their work.
     */
    private static synchronized String getResourcePath(Context context) {
        if (resourcePath == null) {
            try {
                resourcePath = "/" + CloudClient.getResourceId(context);
            } catch (IllegalDeviceException e) {
                Log.d(TAG, "get resource id error " + e.getMessage());
            }
        }
        return resourcePath;
    }

    /**
     * An entry matches only when both type and name are equal; TextUtils.equals treats two nulls
     * as equal. Delivery goes through setPackage, so only the owning package receives it, and the
     * bundle's extras are merged after the three fixed extras.
     */
    private void broadcastPush(String pushType, String pushName, String pushData, Bundle bundle) {
        List<MicloudPushType> infos = getPushInfos();
        if (infos != null) {
            for (MicloudPushType info : infos) {
                if (TextUtils.equals(info.getPushType(), pushType)
                        && TextUtils.equals(info.getPushName(), pushName)) {
                    Intent intent = new Intent("com.xiaomi.micloudPush.RECEIVE");
                    intent.setPackage(info.getPackageName());
                    intent.putExtra("pushType", pushType);
                    intent.putExtra("pushName", pushName);
                    intent.putExtra("pushData", pushData);
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }
            }
        }
    }


    /**
     * Forces a fresh scan so newly installed or removed packages are reflected. Every watermark
     * entry becomes an item with name and type attributes, and its watermark as decimal text. For
     * example, watermark 1500 is sent as the text 1500.
     */
    private void subscribePush() {
        String resourcePath = getResourcePath(mContext);
        pushInfos = null;
        List<MicloudPushType> infos = getPushInfos();
        // queryPushInfos always returns a list, so an empty resource path is what actually
        // suppresses the request. With no watermark entries, the watermark element is sent empty.
        if (!TextUtils.isEmpty(resourcePath) && infos != null) {
            String resourceId = mAccount.name + AUDIENCE_PREFIX + resourcePath;
            String to = mAccount.name + AUDIENCE_PREFIX;
            a_2 iq = new a_2();
            iq.eU(resourceId);
            iq.eW(to);
            iq.a(d.afb);
            iq.eT("2");
            b_2 watermarkExt = new b_2("watermark", "xm:pns", new String[0], new String[0]);
            iq.b(watermarkExt);

            for (MicloudPushType info : infos) {
                if ("watermark".equals(info.getPushType())) {
                    String[] attrs = {"name", "type"};
                    String[] attrsValue = {info.getPushName(), info.getWatermarkType()};
                    b_2 watermarkItem = new b_2("item", null, attrs, attrsValue);
                    watermarkItem.setText(String.valueOf(info.getWatermark()));
                    watermarkExt.a(watermarkItem);
                }
            }
            Log.d(TAG, "subscribe push " + iq.ev());
            at.ea(mContext).c(iq);
        }
    }

    /**
     * Clearing capabilities before the rescan matters because parsePushInfos only appends to it.
     * buildCapability relies on this side effect.
     */
    private synchronized List<MicloudPushType> getPushInfos() {
        if (pushInfos == null) {
            capabilities.clear();
            pushInfos = queryPushInfos();
        }
        return pushInfos;
    }

    /**
     * Each matching receiver is parsed on its own, and any exception is caught per receiver. A
     * receiver without the meta-data, or with bad XML, is skipped without losing the entries of
     * the others.
     */
    private List<MicloudPushType> queryPushInfos() {
        PackageManager pm = getPackageManager();
        Intent queryIntent = new Intent("com.xiaomi.micloudPush.REGISTRATION");
        List<ResolveInfo> infos = pm.queryBroadcastReceivers(queryIntent, PackageManager.GET_META_DATA);
        List<MicloudPushType> micloudPushInfos = new ArrayList<MicloudPushType>();
        for (ResolveInfo resolveInfo : infos) {
            try {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                XmlResourceParser parser = activityInfo.loadXmlMetaData(pm, "com.xiaomi.MicloudPush");
                AttributeSet attrs = Xml.asAttributeSet(parser);
                int type;
                // Advances to the root start tag so that the AttributeSet reads the root element's
                // attributes.
                while ((type = parser.next()) != XmlResourceParser.END_DOCUMENT
                        && type != XmlResourceParser.START_TAG) {
                    // Empty loop
                }
                String nodeName = parser.getName();
                if (!META_TAG.equals(nodeName)) {
                    Log.d(TAG, "Meta-data does not start with micloud-push tag");
                }
                Resources resources = pm.getResourcesForApplication(activityInfo.applicationInfo);
                List<MicloudPushType> tempList = parsePushInfos(resources,
                        activityInfo.packageName, attrs);
                if (tempList != null) {
                    micloudPushInfos.addAll(tempList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (MicloudPushType info : micloudPushInfos) {
            Log.d(TAG, "micloudPushType=" + info);
        }
        return micloudPushInfos;
    }

    private List<MicloudPushType> parsePushInfos(Resources resources,
                                                 String packageName,
                                                 AttributeSet attributeSet) {
        // Indexes 0 to 3 of the styleable are read as contentAuthority, pushType, pushName and
        // capability. When a required value is missing, the same names are read as raw
        // unnamespaced attributes. The TypedArray is recycled in finally on every path.
        TypedArray array = resources.obtainAttributes(attributeSet, R.styleable.StyleableAttrs);
        try {
            String contentAuthority = array.getString(0);
            String pushType = array.getString(1);
            String pushName = array.getString(2);
            String capability = array.getString(3);

            if (TextUtils.isEmpty(packageName)
                    || TextUtils.isEmpty(contentAuthority)
                    || TextUtils.isEmpty(pushType)) {
                contentAuthority = attributeSet.getAttributeValue(null, "contentAuthority");
                pushType = attributeSet.getAttributeValue(null, "pushType");
                pushName = attributeSet.getAttributeValue(null, "pushName");
                capability = attributeSet.getAttributeValue(null, "capability");
                if (TextUtils.isEmpty(packageName)
                        || TextUtils.isEmpty(contentAuthority)
                        || TextUtils.isEmpty(pushType)) {
                    return null;
                }
            }

            boolean hasWatermakeType = false;
            boolean hasCmdType = false;
            // pushType is a comma list. For example, "cmd,watermark" sets both flags, and any
            // other token is only logged.
            String[] pushTypes = pushType.split(",");

            for (int i = 0; i < pushTypes.length; i++) {
                if ("watermark".equals(pushTypes[i])) {
                    hasWatermakeType = true;
                } else if ("cmd".equals(pushTypes[i])) {
                    hasCmdType = true;
                } else {
                    Log.d(TAG, packageName + " unknown pushType " + pushTypes[i]);
                }
            }

            List<MicloudPushType> tempList = new ArrayList<MicloudPushType>();

            // Each comma-separated push name gives one cmd entry. For example, pushName "a,b"
            // gives two entries, named a and b.
            if (hasCmdType && !TextUtils.isEmpty(pushName)) {
                String[] pushNames = pushName.split(",");
                for (String name : pushNames) {
                    tempList.add(new MicloudPushType(packageName, contentAuthority,
                            "cmd", name));
                }
            }

            // Watermark entries come from the package's own provider, one per row, so a package
            // whose provider yields no rows contributes no watermark entries.
            if (hasWatermakeType) {
                List<TypedName> typedNameList = queryWatermarks(contentAuthority);
                for (TypedName typedName : typedNameList) {
                    tempList.add(new MicloudPushType(packageName, contentAuthority,
                            "watermark", typedName.mName,
                            typedName.mType,
                            typedName.mWatermark));
                }
            }

            if (!TextUtils.isEmpty(capability)) {
                String[] capabilities = capability.split(",");
                for (String cap : capabilities) {
                    // Duplicates across packages are skipped, so "sync,x" from one package and "x"
                    // from another leave two capabilities.
                    if (!MicloudPushService.capabilities.contains(cap)) {
                        MicloudPushService.capabilities.add(cap);
                    }
                }
            }
            return tempList;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, packageName + " micloud-push attrs error");
            return null;
        } finally {
            array.recycle();
        }
    }

    private List<TypedName> queryWatermarks(String contentAuthority) {
        Uri uri = Uri.parse(String.format("content://%s/watermark_list", contentAuthority));
        List<TypedName> typedNameList = new ArrayList<TypedName>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, AccountStateHelper.PROJECTION,
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String type = cursor.getString(0);
                    long watermark = cursor.getLong(1);
                    String syncType = cursor.getString(2);
                    typedNameList.add(new TypedName(type, watermark, syncType));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return typedNameList;
    }

    /**
     * Capabilities are sent only when they differ from the last value stored for this account. The
     * new value is stored only after a successful send, so a failed send is retried on the next
     * open.
     */
    private void updateCapability() {
        Map<String, Object> params = new HashMap<String, Object>();

        String capability = buildCapability();
        if (capability != null) {
            params.put(KEY_CAPABILITY, capability);
        }

        if (params.size() != 0 && sendCapability(params)) {
            // Remember the capability that has been sent
            String key = KEY_CAPABILITY + "_" + mAccount.name;
            CloudPreferences.getCloudPreferences(this)
                    .edit().putString(key, capability).commit();
        }
    }

    /**
     * A false result gets one immediate retry with the same token. An authentication failure
     * instead invalidates the token and makes a single attempt with a freshly fetched one.
     */
    private boolean sendCapability(Map<String, Object> params) {
        boolean result = false;
        String authToken = getDeviceInfoToken();
        ExtendedAuthToken eat = ExtendedAuthToken.parse(authToken);
        if (eat == null) {
            return result;
        }

        try {
            String ph = eat.authToken;
            String salt = eat.security;
            result = CloudClient.updateDeviceInfo(mContext, mAccount.name, ph, salt, params);
            if (!result) {
                result = CloudClient.updateDeviceInfo(mContext, mAccount.name, ph, salt, params);
            }
        } catch (AuthenticationFailureException e) {
            AccountManager.get(mContext).invalidateAuthToken("com.xiaomi", authToken);
            try {
                String authToken2 = getDeviceInfoToken();
                ExtendedAuthToken eat2 = ExtendedAuthToken.parse(authToken2);
                if (eat2 != null) {
                    String ph = eat2.authToken;
                    String salt = eat2.security;
                    result = CloudClient.updateDeviceInfo(mContext, mAccount.name, ph, salt, params);
                }
            } catch (AuthenticationFailureException e1) {
                e1.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Same blocking fetch as getMicloudToken but for the deviceinfo token type.
     * IllegalArgumentException is not caught here.
     */
    private String getDeviceInfoToken() {
        String authToken = null;

        try {
            AccountManagerFuture<Bundle> fu = AccountManager.get(mContext)
                    .getAuthToken(mAccount, "deviceinfo",
                            null, true, null, null);
            Bundle result = fu.getResult();
            if (result != null) {
                authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (null == authToken) {
                    Log.w(TAG, "Deviceinfo no ext token string.");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        }
        return authToken;
    }

    /**
     * Sorting makes the comparison ignore scan order. For example, ["b","a"] becomes "a,b"; if
     * "a,b" is already stored, null is returned and nothing is sent. With no capabilities and
     * nothing stored, "" equals the default "", so the result is also null.
     */
    private String buildCapability() {
        getPushInfos(); // init capabilities
        // sort capabilities
        Collections.sort(capabilities);
        StringBuilder sb = new StringBuilder();
        for (String cap : capabilities) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(cap);
        }
        String cap = sb.toString();
        String key = KEY_CAPABILITY + "_" + mAccount.name;
        String local = CloudPreferences
                .getCloudPreferences(this).getString(key, "");
        Log.d(TAG, "current capability={" + cap + "}");
        Log.d(TAG, "previous capability={" + local + "}");
        if (TextUtils.equals(cap, local)) {
            return null;
        }
        return cap;
    }

    /**
     * A package counts as a new subscriber when it declares a REGISTRATION receiver, whether or
     * not its meta-data parses.
     */
    private boolean isNewSubscriber(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            Intent queryIntent = new Intent("com.xiaomi.micloudPush.REGISTRATION");
            queryIntent.setPackage(packageName);
            PackageManager pm = getPackageManager();
            List<ResolveInfo> infos = pm.queryBroadcastReceivers(queryIntent, PackageManager.GET_META_DATA);
            if (infos != null && infos.size() > 0) {
                Log.d(TAG, "new micloud push subscriber :" + packageName);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false while no scan has run, since pushInfos is still null then.
     */
    private boolean isRemovedSubscriber(String packageName) {
        if (!TextUtils.isEmpty(packageName) && pushInfos != null) {
            for (MicloudPushType pushInfo : pushInfos) {
                if (pushInfo.getPackageName().equals(packageName)) {
                    Log.d(TAG, "new micloud push unsubscriber :" + packageName);
                    return true;
                }
            }
        }
        return false;
    }
}
