// Stand-in for the Facebook SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Sends the login request to the Facebook app; its answer (extra "access_token", or "error")
 * comes back through CallbackManager.onActivityResult.
 */
public class LoginManager {
    public static final int REQUEST_CODE = 7101;
    public static final String ACTION_LOGIN = FacebookSdk.FACEBOOK_PACKAGE + ".action.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_CALLER_PACKAGE = "caller_package";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                deliver(callback, resultCode, data);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(FacebookSdk.FACEBOOK_PACKAGE);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions));
        intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Without the Facebook app this stub reports an error to the registered callback,
            // unlike the Facebook SDK, whose default login behaviour falls back to a web login
            // dialog; when no callback has been registered yet, the failure passes silently.
            if (callback != null) {
                callback.onError(new FacebookException("The Facebook app is not installed"));
            }
        }
    }

    private static void deliver(FacebookCallback<LoginResult> callback, int resultCode, Intent data) {
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data == null || data.getStringExtra(EXTRA_ACCESS_TOKEN) == null) {
            callback.onError(new FacebookException("The answer carries no access token"));
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN))));
        }
    }
}
