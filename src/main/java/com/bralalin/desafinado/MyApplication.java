/*
 * Sets up process-wide state when the application starts. It stores itself in a static instance
 * and fills static fields with the app version, a channel value, the device model, screen metrics
 * and a device uuid. It then creates a FileManager over the external files directory, starts
 * Flurry and sets the UserAccount base URL. Static helpers read these fields or reach system
 * services through instance, so they depend on onCreate having run. It also keeps a list of
 * activities for finishAll, copies text to the clipboard by API level, and lazily creates one
 * HttpProxyCacheServer.
 */
package com.bralalin.desafinado;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.danikula.videocache.HttpProxyCacheServer;
import com.flurry.android.FlurryAgent;
import com.bralalin.util.file.FileManager;
import com.peltanix.data.UserAccount;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class MyApplication extends Application  {
    public static MyApplication instance;

    public static String appVersion;
    public static String channel;
    public static String packageName;
    public static String platform;

    public FileManager fileManager;

    public static File TMP_DIR = null;


    /**
     * Filled and emptied by addActivity and removeActivity; finishAll finishes each one and then
     * clears the list.
     */
    ArrayList<Activity> activities = new ArrayList<>();

    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    /**
     * Width over height; for example, 1080 / 1920 = 0.5625 on a portrait screen.
     */
    public static float screenRatio;

    public static float scaledScreenDensity;

    /**
     * Set once in loadRuntimeParams; getUUID returns null before that.
     */
    private static String uuid ;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before anything else so static helpers work as soon as onCreate has
        // begun.
        instance = this;
        loadRuntimeParams();
        TMP_DIR = new File(getExternalFilesDir(null).getAbsolutePath());
        fileManager = new FileManager(TMP_DIR.getAbsolutePath());
        //三方初始化
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        UserAccount.setupBaseUrl();
    }

    public static Context getAppContext() {
        return instance;
    }

    public static String getUUID() {
        return uuid;
    }

    private void loadRuntimeParams() {
        PackageInfo packageInfo = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Each value stays null when its package lookup failed.
        if (packageInfo != null)
            appVersion = packageInfo.versionName;
        if (applicationInfo != null)
            channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
        platform = android.os.Build.MANUFACTURER + ":" + android.os.Build.MODEL;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
        screenRatio = (float)screenWidth / (float)screenHeight;
        scaledScreenDensity = dm.scaledDensity;

        packageName = getPackageName();

        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        String deviceId = null, simSerial = null;
        try {
            deviceId = tm.getDeviceId();
            simSerial = tm.getSimSerialNumber();
        } catch (SecurityException e) {
            // Without the phone-state permission, and on Android 10 and later, these ids are
            // refused; the uuid then rests on the Android id.
        }
        // Concatenating with "" turns a null id into the string "null", so hashing never meets a
        // null.
        tmDevice = "" + deviceId;
        tmSerial = "" + simSerial;
        androidId = "" + Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The most significant bits are the Android id hash; the least significant bits carry the
        // device id hash in the upper half and the SIM serial hash in the lower half. The mask
        // stops a negative serial hash from sign-extending over the upper half: a hash of -1
        // contributes 0x00000000FFFFFFFF instead of all ones. The same ids give the same uuid on
        // every launch.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        uuid = deviceUuid.toString();
    }

    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return  info.getMacAddress();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        for( Activity a : activities)
            a.finish();
        activities.clear();
    }

    @SuppressLint("NewApi")
    public static void copyText(String text) {
        try{
            // From Honeycomb on, the content ClipboardManager takes a ClipData labelled "label";
            // older versions use the text ClipboardManager, and any exception is only printed.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager board = (ClipboardManager)instance.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", text);
                board.setPrimaryClip(clip);
            }
            else {
                android.text.ClipboardManager borad = (android.text.ClipboardManager) instance
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                borad.setText(text);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private HttpProxyCacheServer proxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // The proxy is built on first use and cached on the application, so later calls share it;
        // the context's application must be a MyApplication.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }
}
