/*
 * Checks several app helpers: share text from cached JSON, date and day math, dp conversion, file
 * reads, copies and saves, the WeChat share gate, and the stored main host and login token. Tests
 * that change process-wide values (share JSON, default time zone, screen density) reset them
 * afterwards, so later tests do not see the changes.
 */
package com.bralalin.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.bralalin.desafinado.*;
import com.bralalin.util.file.*;
import com.peltanix.data.UserAccount;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.*;
import java.util.TimeZone;

public class UtilitiesTest extends AppTestCase {
    FileManager fm = MyApplication.instance.fileManager;

    @Test
    public void shareTextComesFromCachedShareJson() {
        ShareUtils share = ShareUtils.instance();
        share.shareJson = null;
        // With no share JSON, the built-in default text is returned.
        assertEquals("分享视频", share.getShareText("Ana"));
        // setShareJson also caches the JSON: after the field is cleared, loadShareJsonFromCache
        // brings it back, and every {name} gets replaced.
        share.setShareJson(JsonUtils.Parse("{\"share\":\"Hear {name} sing {name}\"}"));
        share.shareJson = null;
        share.loadShareJsonFromCache();
        assertEquals("Hear Ana sing Ana", share.getShareText("Ana"));
        share.shareJson = null;
    }

    @Test
    public void leapYearsWeekdaysAndDays() {
        // 1900 is a century year not divisible by 400, while 2000 is; 2023 is not divisible by 4.
        assertFalse(TimeUtils.isLeapYear(1900) || TimeUtils.isLeapYear(2023));
        assertTrue(TimeUtils.isLeapYear(2000) && TimeUtils.isLeapYear(2024));
        TimeZone zone = TimeZone.getDefault();
        // UTC makes the parsed dates and day boundaries independent of the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("星期日", TimeUtils.getWeekOfDate(TimeUtils.dateStringToTimestamp("2024-03-03", "yyyy-MM-dd")));
            assertEquals("星期六", TimeUtils.getWeekOfDate(TimeUtils.dateStringToTimestamp("2024-03-09", "yyyy-MM-dd")));
            // Start of today in UTC at 86400000 ms per day: one hour before it counts as 1 day
            // ago, and the instant itself as 0.
            long midnight = System.currentTimeMillis() / 86400000 * 86400000;
            assertEquals(1, TimeUtils.calcDaysFromNow(midnight - 3600000));
            assertEquals(0, TimeUtils.calcDaysFromNow(midnight));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The first call for a key reports not done and records the key; a second call on the same
        // day reports done.
        assertFalse(TimeUtils.todayHasDoneThis("t5"));
        assertTrue(TimeUtils.todayHasDoneThis("t5"));
    }

    @Test
    public void densityRoundsToNearestPixel() {
        float d = MyApplication.screenDensity;
        MyApplication.screenDensity = 1.5f;
        try {
            // 11 dp at density 1.5 is 16.5, rounded to 17; 17 px back is 11.33, rounded to 11.
            assertEquals(17, DensityUtils.dp2px(11));
            assertEquals(11, DensityUtils.px2dip(17));
            } finally {
            MyApplication.screenDensity = d;
        }
    }

    @Test
    public void missingFileReadsAsNullCopyMakesFoldersFailedSaveGivesNoPath() throws Exception {
        assertNull(fm.readStringFromFile("missing.txt"));
        fm.writeStringToFile("a.txt", "héllo");
        // The copy goes into folders that do not exist yet, and copyFile creates them.
        String copy = MyApplication.TMP_DIR + "/new/deeper/copy.txt";
        FileManager.copyFile(fm.getDataFileHelper().readAsFile("a.txt").getPath(), copy);
        assertEquals("héllo", new String(Files.readAllBytes(Paths.get(copy)), "UTF-8"));
        // A directory already named taken.jpg makes the save fail, so saveImage returns null
        // instead of a path.
        Files.createDirectory(Paths.get(fm.getDataFileHelper().getDirPath(), "taken.jpg"));
        assertNull(fm.saveImage("taken.jpg", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Installs a package under the WeChat name with the given version code, then shares with the
     * fourth argument false, the timeline case.
     */
    void shareTimeline(int wechatVersion) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.versionCode = wechatVersion;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        WeixinUtils.shareToWX("http://v", "t", "d", false, null);
    }

    @Test
    public void weixinTimelineNeedsNewWeChatSessionAlwaysSends() {
        WeixinUtils.register(RuntimeEnvironment.getApplication());
        // With false and no WeChat installed, the share shows a toast and starts nothing; with
        // true it sends at once with wx_scene 0.
        WeixinUtils.shareToWX("http://v", "t", "d", false, null);
        WeixinUtils.shareToWX("http://v", "t", "d", true, null);
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("wx_scene", -1));
        // Version code 0x21020000 is refused with the second toast; 0x21020002 is accepted and
        // sends with wx_scene 1.
        shareTimeline(0x21020000);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shareTimeline(0x21020002);
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("wx_scene", -1));
    }

    @Test
    public void mainHostIgnoresEmptyKeepsUnsavedAndTokenMeansLoggedIn() {
        UserAccount.MAIN_HOST = "http://other";
        // An empty host is ignored, and the current one stays.
        UserAccount.setMainHost("");
        assertEquals("http://other", UserAccount.MAIN_HOST);
        UserAccount.getSharedPreferences().edit().clear().commit();
        // With the preferences cleared there is no saved host, so setupBaseUrl leaves the
        // in-memory one as it is.
        UserAccount.setupBaseUrl();
        assertEquals("http://other", UserAccount.MAIN_HOST);
        // Login state follows the token: a non-empty token means logged in, an empty one does not.
        UserAccount.getInstance().setAuthToken("tok");
        assertTrue(UserAccount.getInstance().isLoggedIn());
        UserAccount.getInstance().setAuthToken("");
        assertFalse(UserAccount.getInstance().isLoggedIn());
    }
}
