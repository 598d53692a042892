/*
 * Offers login through WeChat, Weibo or QQ. Each button records the platform with setLoginPlatform
 * and starts that SDK's authorization. When a token or code comes back asynchronously, it is
 * stored with setAuthToken and the inherited login() runs. Weibo and QQ results return through
 * onActivityResult to the SsoHandler and to Tencent. The WeChat reply arrives as a SendAuth.Resp
 * event on EventBus, so the activity stays registered on the bus from onInitView until onDestroy.
 */
package com.bralalin.desafinado;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.LogUtils;
import com.bralalin.util.WeixinUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ZHLoginActivity extends BaseLoginActivity {

    @Override
    protected void onInitView() {
        super.onInitView();
        findViewById(R.id.loginWeixin_btn).setOnClickListener(this);
        findViewById(R.id.loginWeibo_btn).setOnClickListener(this);
        findViewById(R.id.loginQQ_btn).setOnClickListener(this);
        // The Tencent client and SsoHandler are built once here and reused by every qqLogin and
        // weiboLogin; the AuthInfo carries the app key, a redirect URL and the comma-separated
        // permissions requested.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write," +
                        "statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
        ssoHandler = new SsoHandler(this, mAuthInfo);
        EventBus.getDefault().register(this);
    }

    SsoHandler ssoHandler;
    Tencent tencent;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login_zh;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.loginWeibo_btn) {
            weiboLogin();
        } else if (view.getId() == R.id.loginWeixin_btn) {
            weixinLogin();
        } else if (view.getId() == R.id.loginQQ_btn) {
            qqLogin();
        }
    }

    void weiboLogin() {
        setLoginPlatform(LoginPlatform.WEIBO);
        ssoHandler.authorize(new WeiboAuthCallback());
    }

    void weixinLogin() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests access to the user's profile; the state string travels with the
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "badsinger_state";
        WeixinUtils.register(this);
        WeixinUtils.getWXAPI().sendReq(req);
        setLoginPlatform(LoginPlatform.WECHAT);
    }

    void qqLogin() {
        // A new listener is stored on each attempt so onActivityResult hands the QQ result to the
        // one from the most recent request.
        qqLoginCallback = new QQLoginCallback();
        tencent.login(ZHLoginActivity.this, "all", qqLoginCallback);
        setLoginPlatform(LoginPlatform.QQ);
    }

    @Subscribe
    public void onEvent(SendAuth.Resp resp) {
        // What is stored as the auth token here is the WeChat authorization code from the reply,
        // delivered through EventBus.
        setAuthToken(resp.code);
        login();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the Weibo handler first; the Tencent forwarding below runs
        // only for its own request codes.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        // Tencent SDK request codes for login and app bar
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginCallback);
        }
    }

    class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
            LogUtils.d("camera", "weibo complete");
            Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            // parseAccessToken reads the token fields from the result bundle; the token string
            // becomes the auth token for login().
            setAuthToken(oauth2AccessToken.getToken());
            login();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtils.d("camera", "weibo exception:" + e.getMessage());
        }

        @Override
        public void onCancel() {
            LogUtils.d("camera", "weibo cancel");
        }
    }

    class QQLoginCallback implements IUiListener {

        @Override
        public void onComplete(Object o) {
            LogUtils.d("camera", "qq login complete");
            // The QQ response is parsed as JSON from its string form; access_token is read with an
            // empty-string fallback, and login() runs either way.
            Object obj = JsonUtils.Parse(o.toString());
            setAuthToken(JsonUtils.getString(obj, "access_token", ""));
            login();
        }

        @Override
        public void onError(UiError uiError) {
            LogUtils.d("camera", "err:" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            LogUtils.d("camera", "cancel");
        }
    }

    QQLoginCallback qqLoginCallback;
}
