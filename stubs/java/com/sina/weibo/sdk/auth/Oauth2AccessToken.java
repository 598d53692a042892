// Stand-in for the Weibo SDK, written from this app's calls; it signs in and shares nothing by itself.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    public static final String KEY_ACCESS_TOKEN = "access_token";

    private final String token;

    public Oauth2AccessToken(String token) {
        this.token = token;
    }

    /** Reads "access_token"; null for a null bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return new Oauth2AccessToken(bundle.getString(KEY_ACCESS_TOKEN));
    }

    public String getToken() {
        return token;
    }
}
