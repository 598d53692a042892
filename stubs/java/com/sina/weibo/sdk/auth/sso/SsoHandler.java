// Stand-in for the Weibo SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Sends the authorization request to the Weibo app; authorizeCallBack turns its answer (extras
 * "access_token", or "error") into the listener's call.
 */
public class SsoHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final int REQUEST_CODE = 7301;
    public static final String ACTION_AUTHORIZE = WEIBO_PACKAGE + ".action.AUTHORIZE";
    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_REDIRECT_URI = "redirect_uri";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_CALLER_PACKAGE = "caller_package";
    public static final String EXTRA_ERROR = "error";

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, authInfo.getAppKey());
        intent.putExtra(EXTRA_REDIRECT_URI, authInfo.getRedirectUrl());
        intent.putExtra(EXTRA_SCOPE, authInfo.getScope());
        intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Without the Weibo app this stub reports an exception, while the real SDK's authorize
            // falls back to signing in through a web page.
            listener.onWeiboException(new WeiboException("The Weibo app is not installed"));
        }
    }

    /** Ignores results for other request codes, or when authorize has not run. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            listener.onWeiboException(new WeiboException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data == null || data.getStringExtra(Oauth2AccessToken.KEY_ACCESS_TOKEN) == null) {
            listener.onWeiboException(new WeiboException("The answer carries no access token"));
        } else {
            listener.onComplete(data.getExtras());
        }
    }
}
