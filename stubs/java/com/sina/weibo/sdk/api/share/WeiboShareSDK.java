// Stand-in for the Weibo SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public final class WeiboShareSDK {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_CALLER_PACKAGE = "caller_package";
    public static final String EXTRA_TRANSACTION = "transaction";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_DEFAULT_TEXT = "default_text";
    public static final String EXTRA_ACTION_URL = "action_url";
    public static final String EXTRA_IDENTIFY = "identify";
    public static final String EXTRA_THUMB_DATA = "thumb_data";
    public static final String EXTRA_RESP_ERRCODE = "wb_errcode";
    public static final String EXTRA_RESP_ERRMSG = "wb_errmsg";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(context.getApplicationContext(), appKey);
    }

    private static final class ShareAPI implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;

        ShareAPI(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            // Always true without contacting the Weibo app, unlike the real SDK, which registers
            // the app key with the installed Weibo client.
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIBO_PACKAGE);
            intent.setType("text/plain");
            intent.putExtra(EXTRA_APP_KEY, appKey);
            intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
            intent.putExtra(EXTRA_TRANSACTION, request.transaction);
            WeiboMultiMessage message = request.multiMessage;
            TextObject text = message == null ? null : message.textObject;
            WebpageObject page = message == null ? null : message.mediaObject;
            if (text != null) {
                intent.putExtra(EXTRA_TEXT, text.text);
            }
            if (page != null) {
                intent.putExtra(EXTRA_TITLE, page.title);
                intent.putExtra(EXTRA_DESCRIPTION, page.description);
                intent.putExtra(EXTRA_DEFAULT_TEXT, page.defaultText);
                intent.putExtra(EXTRA_ACTION_URL, page.actionUrl);
                intent.putExtra(EXTRA_IDENTIFY, page.identify);
                intent.putExtra(EXTRA_THUMB_DATA, page.thumbData);
            }
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_RESP_ERRCODE) || handler == null) {
                return false;
            }
            // Only the message is copied. The real SDK's BaseResponse also carries an error code,
            // which this stub neither has nor reads, so callers here cannot tell success from
            // failure by it.
            BaseResponse response = new BaseResponse();
            response.errMsg = intent.getStringExtra(EXTRA_RESP_ERRMSG);
            handler.onResponse(response);
            return true;
        }
    }
}
