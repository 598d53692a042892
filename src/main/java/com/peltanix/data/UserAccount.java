/*
 * Holds the signed-in user's token, profile JSON and region flag in a lazily created process-wide
 * instance, plus a static API host. The constructor reads each stored value from the default
 * SharedPreferences, and every setter updates its field and writes it back with commit(), which
 * blocks until the write finishes. setupBaseUrl() restores a host saved by setMainHost(), keeping
 * MAIN_HOST's current value when none is saved.
 */
package com.peltanix.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bralalin.desafinado.MyApplication;
import com.bralalin.util.JsonUtils;

public class UserAccount {

    public  static String MAIN_HOST = "http://api.example";
    public static final String KEY_IS_IN_CHINA = "com.peltanix.data.UserAccount.isInChina";
    public static final String KEY_AUTH_TOKEN = "com.peltanix.data.UserAccount.authToken";
    public static final String KEY_USER_INFO = "com.peltanix.data.UserAccount.userInfo";
    public static final String KEY_BASE_URL = "com.peltanix.data.UserAccount.baseUrl";

    /**
     * load() does not read this from preferences; RemoteListDataModel prefixes its cache keys with
     * it.
     */
    public String uid="10000";
    public String authToken;
    public boolean isInChina = true;
    public Object userInfo;
    private static UserAccount account;

    public static void setMainHost(String host){
        // An empty or null host is ignored, leaving both MAIN_HOST and the stored value unchanged.
        if(!TextUtils.isEmpty(host)) {
            MAIN_HOST = host;
            getSharedPreferences().edit().putString(KEY_BASE_URL,host).commit();
        }
    }
    public static void setupBaseUrl(){
        MAIN_HOST = getSharedPreferences().getString(KEY_BASE_URL,MAIN_HOST);
    }

    private UserAccount() {
        load();
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    public static UserAccount getInstance() {
        if (account == null) {
            account = new UserAccount();
        }
        return account;
    }

    /**
     * Missing entries give isInChina true and an empty token, so a first run counts as logged out;
     * userInfo keeps its value when no profile is stored.
     */
    public void load() {
        isInChina = getSharedPreferences().getBoolean(KEY_IS_IN_CHINA, true);
        authToken = getSharedPreferences().getString(KEY_AUTH_TOKEN, "");
        String info = getSharedPreferences().getString(KEY_USER_INFO, "");
        if (!TextUtils.isEmpty(info)) {
            this.userInfo = JsonUtils.Parse(info);
        }
    }

    public void save() {

    }

    public void clear() {
    }

    public void logout(Context context) {

        clear();
    }

    public void setIsInChina(boolean isInChina) {
        this.isInChina = isInChina;
        getSharedPreferences().edit().putBoolean(KEY_IS_IN_CHINA, isInChina).commit();
    }

    public void setAuthToken(String token) {
        this.authToken = token;
        getSharedPreferences().edit().putString(KEY_AUTH_TOKEN, token).commit();
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
        // userInfo must be non-null; its toString() form is what load() parses back.
        getSharedPreferences().edit().putString(KEY_USER_INFO, userInfo.toString()).commit();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(authToken);
    }
}
