// Stand-in for the QQ (Tencent) SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends login and Qzone share requests to the QQ app; onActivityResultData turns its answer
 * (extra "access_token", or "error_code" / "error_message" / "error_detail") into the
 * listener's call.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_SHARE_TO_QZONE = 10102;
    public static final String ACTION_LOGIN = QQ_PACKAGE + ".action.LOGIN";
    public static final String ACTION_SHARE_TO_QZONE = QQ_PACKAGE + ".action.SHARE_TO_QZONE";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_CALLER_PACKAGE = "caller_package";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    public static final String EXTRA_ERROR_DETAIL = "error_detail";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_SCOPE, scope);
        start(activity, intent, REQUEST_LOGIN, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE_TO_QZONE);
        intent.putExtras(params);
        start(activity, intent, REQUEST_SHARE_TO_QZONE, listener);
    }

    private void start(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                // Without the QQ app both login and share report error -1, while the real SDK's
                // login can fall back to a web login page.
                listener.onError(new UiError(-1, "The QQ app is not installed", null));
            }
        }
    }

    /** Returns false for other request codes or a null listener. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE_TO_QZONE) || listener == null) {
            return false;
        }
        if (data != null && data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(EXTRA_ERROR_MESSAGE), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            // The JSON holds at most access_token; the real SDK's login answer also carries fields
            // such as openid and expires_in.
            JSONObject response = new JSONObject();
            try {
                if (data != null && data.getStringExtra("access_token") != null) {
                    response.put("access_token", data.getStringExtra("access_token"));
                }
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
                return true;
            }
            listener.onComplete(response);
        }
        return true;
    }
}
