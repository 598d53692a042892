/*
 * Drives the login screens under Robolectric and checks each provider's path end to end. Each test
 * opens a screen, clicks a provider button and hands the provider's answer back as an activity
 * result, through the web page's JavaScript handler, or through WXEntryActivity. It then checks
 * that the screen finished with a 32-character token stored and a LoginEvent posted. The test
 * registers itself on EventBus so onLogin can collect events, and every screen built through open
 * is kept so close can destroy it. assertLoggedIn asks the test server's /login directly to learn
 * which user id the token should map to.
 */
package com.bralalin.desafinado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bralalin.desafinado.wxapi.WXEntryActivity;
import com.bralalin.event.LoginEvent;
import com.bralalin.util.JsonUtils;
import com.peltanix.data.UserAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Jobs 10 (LoginActivity, WebLoginActivity) and 11 (ZHLoginActivity, WXEntryActivity). */
public class LoginTest extends AppTestCase {
    final List<LoginEvent> events = new ArrayList<>();
    /**
     * Holds the controllers of every screen made through open, so close can destroy them.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Subscribe
    public void onLogin(LoginEvent event) {
        events.add(event);
    }

    @Before
    public void listen() {
        // Registering before each test is required, or onLogin never runs and events stays empty.
        EventBus.getDefault().register(this);
        // Empties any token an earlier test stored, so the 32-character check and the empty-token
        // check in serverErrorKeepsTheScreenAndCancelClosesIt test only this run.
        UserAccount.getInstance().setAuthToken("");
    }

    @After
    public void close() {
        // Unregisters before the screens are destroyed, so nothing they post while closing is
        // collected.
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> screen : screens) {
            screen.destroy(); // ZHLoginActivity leaves EventBus
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the screen through create, start, resume and visible, so its buttons can be
        // clicked at once.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Clicks a sign-in button and returns the request the screen sent to the provider's app. */
    static IntentForResult click(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Takes the next result request off the shadow's queue, so each call sees a different
        // request; it gives null if the click started nothing for a result.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** The screen closed after /login for the provider's token, with the account stored and announced. */
    void assertLoggedIn(Activity screen, String from, String token) throws Exception {
        // The account is read only after the screen is finishing.
        waitFor(screen::isFinishing);
        UserAccount account = UserAccount.getInstance();
        // Fails on the empty token set in listen, so a login that never happened cannot pass.
        assertTrue(account.authToken.length() == 32);
        // Asks /login the same question the screen asks; for example, facebook with fb-token
        // becomes /login?token=fb-token&from=facebook, and the user id sits under data.user.
        Object user = JsonUtils.getObject(JsonUtils.getObject(JsonUtils.Parse(
                fetch(server.getBaseUrl() + "/login?token=" + token + "&from=" + from)), "data"), "user");
        // The two defaults differ ("?" and ""), so a missing id on either side fails instead of
        // matching.
        assertEquals(JsonUtils.getString(user, "id", "?"), JsonUtils.getString(account.userInfo, "id", ""));
        assertEquals(account.userInfo, events.get(events.size() - 1).json);
        events.clear();
    }

    @Test
    public void facebookAnswerLogsIn() throws Exception {
        UserAccount.getInstance().setIsInChina(false);
        LoginActivity login = open(LoginActivity.class, null);
        IntentForResult request = click(login, R.id.loginFacebook_btn);
        // The request must carry the Facebook SDK's own request code, or the SDK would not take
        // the result.
        assertEquals(com.facebook.login.LoginManager.REQUEST_CODE, request.requestCode);
        // The answer carries the token as an "access_token" extra with RESULT_OK.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token"));
        assertLoggedIn(login, "facebook", "fb-token");
    }

    @Test
    public void instagramAndTwitterLogInThroughTheWebPage() throws Exception {
        // Both providers take the same path; only the button differs, and the token the server's
        // OAuth page gives back is the provider name plus "-account".
        for (String provider : new String[] {"instagram", "twitter"}) {
            LoginActivity login = open(LoginActivity.class, null);
            IntentForResult request = click(login, provider.equals("twitter")
                    ? R.id.loginTwitter_btn : R.id.loginInstagram_btn);
            assertEquals(LoginActivity.REQUEST_CODE_WEB_LOGIN, request.requestCode);
            // The login screen's request intent is reused to start WebLoginActivity, so the page
            // loads whatever URL that intent holds.
            WebLoginActivity web = open(WebLoginActivity.class, request.intent);
            WebView page = web.findViewById(R.id.webView);
            assertEquals(server.getBaseUrl() + "/oauth/" + provider, page.getUrl());
            // The page's body text, as its script hands it to the app.
            jsHandler(page).showContent(fetch(page.getUrl()));
            // A JSON answer from the login host finishes the web screen at once, with no further
            // callback.
            assertTrue(web.isFinishing());
            // The web screen's result code and intent go back to the login screen, as the system
            // would deliver them.
            shadowOf(login).receiveResult(request.intent, shadowOf(web).getResultCode(),
                    shadowOf(web).getResultIntent());
            assertLoggedIn(login, provider, provider + "-account");
        }
    }

    static WebLoginActivity.JSHandler jsHandler(WebView page) {
        // The name must match the one the page script calls, window.JSHandler, as the last
        // assertion of webLoginTakesOnlyJsonFromTheLoginHost shows.
        return (WebLoginActivity.JSHandler) shadowOf(page).getJavascriptInterface("JSHandler");
    }

    /** The body text of a page (a JSON answer comes back as it is). */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The regex drops everything up to <body> and from </body> on; JSON has neither tag,
            // so it passes through unchanged. &amp; is undone last, so "&amp;lt;" becomes "&lt;"
            // and not "<".
            return new String(in.readAllBytes(), "UTF-8").replaceAll(".*<body>|</body>.*", "")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        }
    }

    @Test
    public void webLoginTakesOnlyJsonFromTheLoginHost() throws Exception {
        String url = server.getBaseUrl() + "/oauth/twitter";
        WebLoginActivity web = open(WebLoginActivity.class,
                new Intent().putExtra(WebLoginActivity.EXTRA_URL, url));
        WebView page = web.findViewById(R.id.webView);
        // Text that is not the login JSON leaves the screen open.
        jsHandler(page).showContent("twitter sign-in");
        assertFalse(web.isFinishing());
        // After the page moves to another host, even the JSON that logs in from the login host is
        // refused.
        page.loadUrl("http://elsewhere.example/oauth");
        jsHandler(page).showContent(fetch(url));
        assertFalse(web.isFinishing());
        // Each finished page asks for its body text through the handler.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals("javascript:window.JSHandler.showContent(document.body.innerText);",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void serverErrorKeepsTheScreenAndCancelClosesIt() {
        UserAccount.getInstance().setIsInChina(false);
        LoginActivity login = open(LoginActivity.class, null);
        // An empty token is expected to be refused and to show the server_error toast rather than
        // log in.
        shadowOf(login).receiveResult(click(login, R.id.loginFacebook_btn).intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", ""));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // The loading view is detached again after the failure.
        assertNull(login.loadingView.getParent());
        assertEquals("", UserAccount.getInstance().authToken);
        assertTrue(events.isEmpty());
        // Cancel is still possible after the error and closes the screen.
        login.findViewById(R.id.loginCancel_btn).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void weixinAnswerReachesTheScreenThroughWXEntryActivity() throws Exception {
        ZHLoginActivity login = open(ZHLoginActivity.class, null);
        login.findViewById(R.id.loginWeixin_btn).performClick();
        // Weixin is started with a plain startActivity, not for a result, so the request is read
        // from the application's shadow.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        // WXEntryActivity only needs create; it passes the "wx_code" extra on to the login screen
        // that is already open and finishes at once.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("wx_code", "wx-code"))
                .create().get();
        assertTrue(entry.isFinishing());
        assertLoggedIn(login, "wechat", "wx-code");
    }

    @Test
    public void weiboAndQqAnswersLogIn() throws Exception {
        // Weibo and QQ each get a fresh screen; only QQ's request code is checked.
        ZHLoginActivity weibo = open(ZHLoginActivity.class, null);
        IntentForResult request = click(weibo, R.id.loginWeibo_btn);
        shadowOf(weibo).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "wb-token"));
        assertLoggedIn(weibo, "weibo", "wb-token");

        ZHLoginActivity qq = open(ZHLoginActivity.class, null);
        request = click(qq, R.id.loginQQ_btn);
        assertEquals(11101, request.requestCode);
        shadowOf(qq).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "qq-token"));
        assertLoggedIn(qq, "qq", "qq-token");
    }
}
