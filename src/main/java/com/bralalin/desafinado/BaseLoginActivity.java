/*
 * Shared base for the login screens. launch opens the regional login activity with a slide-up
 * animation, and finish plays the matching slide-down. A subclass must call setLoginPlatform and
 * setAuthToken before login. login shows the loading overlay and sends the token and platform name
 * to the login endpoint. On success it stores the returned auth token and user info in
 * UserAccount, posts a LoginEvent and closes; on failure it shows a toast and stays open.
 */
package com.bralalin.desafinado;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.volley.VolleyError;
import com.bralalin.event.LoginEvent;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.LogUtils;
import com.bralalin.util.network.ResponseCallback;
import com.bralalin.view.CustomToast;
import com.peltanix.data.UserAccount;

import org.greenrobot.eventbus.EventBus;

abstract public class BaseLoginActivity extends BaseHttpActivity implements View.OnClickListener {
    /**
     * Set through setAuthToken and sent, URL-encoded, by login.
     */
    String authToken;
    LoginPlatform loginPlatform;

    public static void launch(Activity activity) {
        Intent intent;
        if (UserAccount.getInstance().isInChina) {
            // user is in mainland china
            intent = new Intent(activity, ZHLoginActivity.class);
        } else {
            // user is in other countries
            intent = new Intent(activity, LoginActivity.class);
        }
        activity.startActivity(intent);
        // Only the enter animation is set here; finish supplies the matching exit animation.
        activity.overridePendingTransition(R.anim.in_bottom_to_top, 0);
    }

    protected void setLoginPlatform(LoginPlatform loginPlatform) {
        this.loginPlatform = loginPlatform;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        findViewById(R.id.loginCancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the cancel button is handled here; clicks on any other view registered with this
        // listener do nothing unless a subclass overrides onClick.
        switch (view.getId()) {
            case R.id.loginCancel_btn:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_top_to_bottom);
    }

    protected void login() {
        // Fails at once with NullPointerException when setLoginPlatform was never called.
        if (loginPlatform == null) {
            throw new NullPointerException("请设置登录平台");
        }
        showLoadingView();
        LogUtils.d("camera", "from" + loginPlatform.getName());
        // The token is percent-encoded for the query string, so "a b+c" is sent as "a%20b%2Bc",
        // while the platform name is appended as is, e.g. from=wechat. No tag is given, so
        // cancelRequest cannot target this request.
        addGetRequest("/login?token=" + Uri.encode(authToken) + "&from=" + loginPlatform.getName(),
                new ResponseCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomToast.showToast(R.string.server_error, false, false);
                        hideLoadingView();
                    }

                    @Override
                    public void onReceiveResponse(Object response) {
                        // The response is read as data.p and data.user: p becomes the stored auth
                        // token and user becomes the user info carried by the LoginEvent.
                        Object data = JsonUtils.getObject(response, "data");
                        UserAccount.getInstance().setAuthToken(JsonUtils.getString(data, "p", ""));
                        UserAccount.getInstance().setUserInfo(JsonUtils.getObject(data, "user"));
                        EventBus.getDefault().post(new LoginEvent(UserAccount.getInstance().userInfo));
                        hideLoadingView();
                        finish();
                    }
                }, null);
    }

    /**
     * Each constant's name is the value sent as the from parameter; toString returns the same
     * value, so concatenating a constant into a string gives that text too.
     */
    public enum LoginPlatform {
        FACEBOOK("facebook"),
        INSTAGRAM("instagram"),
        TWITTER("twitter"),
        WECHAT("wechat"),
        WEIBO("weibo"),
        QQ("qq");

        String name;

        LoginPlatform(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return name;
        }
    }

}
