package com.miui.cloudservice.mms;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.xmlpull.v1.XmlPullParser;

/**
 * One sync as the system runs it: the manifest's sync-adapter service whose xml names the authority
 * and account type is bound, and the sync is started through the adapter's binder.
 */
class SystemSync {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @SuppressWarnings("unchecked")
    static void run(String authority, Account account) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        for (ResolveInfo info : pm.queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, "android.content.SyncAdapter");
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            if (authority.equals(xml.getAttributeValue(ANDROID, "contentAuthority"))
                    && account.type.equals(xml.getAttributeValue(ANDROID, "accountType"))) {
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
                startSync(ISyncAdapter.Stub.asInterface(
                        Robolectric.buildService(service).create().get().onBind(intent)), authority, account);
                return;
            }
        }
        fail("no sync adapter for " + authority);
    }

    private static void startSync(ISyncAdapter adapter, String authority, Account account) throws Exception {
        final SyncResult[] finished = new SyncResult[1];
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = result;
            }
        }, authority, account, new Bundle());
        for (int i = 0; i < 600 && finished[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("sync finished: " + finished[0], finished[0] != null && !finished[0].hasError());
    }
}
