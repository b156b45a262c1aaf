package com.sina.weibo.sdk.api.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * Stand-in for the Weibo share SDK (not served). It talks to the installed Weibo app
 * (com.sina.weibo): the app's version code is the API level it supports, a request starts its
 * share activity, and its answer comes back in the caller's intent extras.
 */
public final class WeiboShareSDK {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI(context, appKey);
    }

    private static final class WeiboShareAPI implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;
        private boolean registered;

        WeiboShareAPI(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean checkEnvironment(boolean throwIfMissing) throws WeiboShareException {
            if (getWeiboAppSupportAPI() > 0) {
                return true;
            }
            if (throwIfMissing) {
                throw new WeiboShareException("Weibo is not installed");
            }
            return false;
        }

        @Override
        public boolean registerApp() {
            registered = getWeiboAppSupportAPI() > 0;
            return registered;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra("_weibo_resp_errcode", -1);
            response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
            response.transaction = intent.getStringExtra("_weibo_transaction");
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return getWeiboAppSupportAPI() > 0;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }

        @Override
        public boolean sendRequest(BaseRequest request) {
            if (!registered) {
                return false;
            }
            Bundle bundle = new Bundle();
            request.toBundle(bundle);
            Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE)
                    .putExtras(bundle)
                    .putExtra("_weibo_transaction", request.transaction)
                    .putExtra("_weibo_appKey", appKey)
                    .putExtra("_weibo_appPackage", context.getPackageName());
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
