// Stand-in for the WeChat SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = WECHAT_PACKAGE + ".action.REQUEST";
    public static final String EXTRA_APP_ID = "wx_app_id";
    public static final String EXTRA_CALLER_PACKAGE = "wx_caller_package";
    public static final String EXTRA_TRANSACTION = "wx_transaction";
    /** "auth" for a SendAuth.Req, "message" for a SendMessageToWX.Req. */
    public static final String EXTRA_COMMAND = "wx_command";
    public static final String EXTRA_SCOPE = "wx_scope";
    public static final String EXTRA_STATE = "wx_state";
    public static final String EXTRA_SCENE = "wx_scene";
    public static final String EXTRA_TITLE = "wx_title";
    public static final String EXTRA_DESCRIPTION = "wx_description";
    public static final String EXTRA_WEBPAGE_URL = "wx_webpage_url";
    public static final String EXTRA_THUMB_DATA = "wx_thumb_data";
    public static final String EXTRA_CODE = "wx_code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here; the real SDK uses it to decide whether to verify the
        // WeChat app's signature.
        return new WXAPI(context.getApplicationContext(), appId);
    }

    private static final class WXAPI implements IWXAPI {
        private final Context context;
        private String appId;

        WXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            try {
                // Gives the WeChat package's versionCode, whereas the real SDK reports a supported
                // API level that callers compare with the SDK's constants, so such comparisons
                // differ here.
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Intent intent = new Intent(ACTION_REQUEST);
            intent.setPackage(WECHAT_PACKAGE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_APP_ID, appId);
            intent.putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName());
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                intent.putExtra(EXTRA_COMMAND, "auth");
                intent.putExtra(EXTRA_SCOPE, auth.scope);
                intent.putExtra(EXTRA_STATE, auth.state);
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                intent.putExtra(EXTRA_COMMAND, "message");
                intent.putExtra(EXTRA_SCENE, send.scene);
                WXMediaMessage message = send.message;
                if (message != null) {
                    intent.putExtra(EXTRA_TITLE, message.title);
                    intent.putExtra(EXTRA_DESCRIPTION, message.description);
                    intent.putExtra(EXTRA_THUMB_DATA, message.thumbData);
                    if (message.mediaObject != null) {
                        intent.putExtra(EXTRA_WEBPAGE_URL, message.mediaObject.webpageUrl);
                    }
                }
            } else {
                return false;
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_CODE)) {
                return false;
            }
            // Only sign-in answers carrying a code reach the handler, as a SendAuth.Resp with no
            // error code; the real SDK also delivers share responses and their errCode.
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
