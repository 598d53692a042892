/*
 * Signs the user in through Facebook, Instagram or Twitter. The Facebook button clicks the SDK's
 * LoginButton, the SDK's result comes back through onActivityResult into the CallbackManager, and
 * onSuccess stores the platform and token before calling the inherited login(). Instagram and
 * Twitter open WebLoginActivity on an OAuth path under UserAccount.MAIN_HOST; its JSON result
 * fills the UserAccount singleton, a LoginEvent is posted and the activity closes. The last
 * clicked button id decides which of the two result paths runs.
 */
package com.bralalin.desafinado;

import android.content.Intent;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.bralalin.event.LoginEvent;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.LogUtils;
import com.peltanix.data.UserAccount;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseLoginActivity {
    /**
     * Shared by the Instagram and Twitter launches, so their results are handled alike.
     */
    public static final int REQUEST_CODE_WEB_LOGIN = 10010;
    CallbackManager facebookCallbackManager;

    LoginButton facebookLoginButton;
    /**
     * Id of the last clicked button, 0 before any click; onActivityResult routes on it rather than
     * on the request code.
     */
    int clickedButtonId = 0;

    @Override
    protected void onInitView() {
        super.onInitView();
        facebookLoginButton = (LoginButton) findViewById(R.id.fakeLoginFacebook_btn);

        findViewById(R.id.loginFacebook_btn).setOnClickListener(this);
        findViewById(R.id.loginInstagram_btn).setOnClickListener(this);
        findViewById(R.id.loginTwitter_btn).setOnClickListener(this);

        // The SDK is initialized before the CallbackManager is created and the callback is
        // registered on the LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogUtils.d("camera", "login success");
                        // Platform and token are set before login(), so both are in place when the
                        // inherited call runs.
                        setLoginPlatform(LoginPlatform.FACEBOOK);
                        setAuthToken(loginResult.getAccessToken().getToken());
                        login();
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.d("camera", "login cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LogUtils.d("camera", "login error:" + error.getMessage());
                    }
                });
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        clickedButtonId = v.getId();
        if( v.getId() == R.id.loginFacebook_btn) {
            // Delegates to the SDK button so the SDK runs its own login flow.
            facebookLoginButton.performClick();
        }
        else if (v.getId() == R.id.loginInstagram_btn) {
            WebLoginActivity.launch(this ,REQUEST_CODE_WEB_LOGIN,UserAccount.MAIN_HOST + "/oauth/instagram");
        }
        else if (v.getId() == R.id.loginTwitter_btn) {
            WebLoginActivity.launch(this,REQUEST_CODE_WEB_LOGIN,UserAccount.MAIN_HOST + "/oauth/twitter");

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once Facebook was the last button clicked, every result goes to the SDK whatever its
        // request code.
        if (clickedButtonId == R.id.loginFacebook_btn) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_WEB_LOGIN && resultCode == RESULT_OK) {
            // The returned JSON holds a "data" object whose "p" string (empty if absent) becomes
            // the token and whose "user" object becomes the user info; results other than
            // RESULT_OK are ignored.
            Object loginData = JsonUtils.getObject(JsonUtils.Parse(data.getStringExtra(WebLoginActivity.EXTRA_LOGIN_DATA)),"data");
            UserAccount.getInstance().setAuthToken(JsonUtils.getString(loginData,"p",""));
            UserAccount.getInstance().setUserInfo(JsonUtils.getObject(loginData,"user"));
            // MainContainerActivity subscribes to this event and refreshes its Me fragment.
            EventBus.getDefault().post(new LoginEvent(UserAccount.getInstance().userInfo));
            LoginActivity.this.finish();
        }
    }
}
