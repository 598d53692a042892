/*
 * Builds MainContainerActivity with a chosen default locale and in-China flag, then waits for the
 * app's /meta answer to flip that flag and set the main host. It then checks which fragment each
 * tab and indicator shows, which screen the camera and profile tabs start, the share text for each
 * language, and the profile header after a LoginEvent. The state it touches is global: the default
 * Locale, LocaleUtils, the UserAccount singleton and ShareUtils. close destroys the screen,
 * restores the locale and releases LocaleUtils.
 */
package com.bralalin.desafinado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bralalin.event.LoginEvent;
import com.bralalin.util.LocaleUtils;
import com.bralalin.util.ShareUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltanix.data.UserAccount;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

public class MainContainerActivityTest extends AppTestCase {
    ActivityController<MainContainerActivity> controller;
    /**
     * Captured when JUnit creates the instance for each test, and restored in close.
     */
    Locale locale = Locale.getDefault();

    @After
    public void close() {
        // Still null if a test failed before open built the screen.
        if (controller != null) controller.destroy();
        Locale.setDefault(locale);
        LocaleUtils.release();
    }

    MainContainerActivity open(Locale language, boolean inChina) {
        Locale.setDefault(language);
        // Released here after the default locale changes, and again in close after it is restored.
        LocaleUtils.release();
        UserAccount.getInstance().setIsInChina(inChina);
        ShareUtils.instance().setShareJson(new JSONObject());
        // the same server under another name, so the host /meta answers is seen to be taken
        UserAccount.setMainHost(server.getBaseUrl().replace("127.0.0.1", "localhost"));
        controller = Robolectric.buildActivity(MainContainerActivity.class).setup();
        MainContainerActivity a = controller.get();
        // open is always passed the opposite of what /meta sets, so this wait ends only once the
        // answer has been applied; for example, open(Locale.US, true) waits until isInChina
        // becomes false.
        waitFor(() -> UserAccount.getInstance().isInChina != inChina);
        assertEquals(server.getBaseUrl(), UserAccount.MAIN_HOST);
        return a;
    }

    /**
     * shown is the index of the only fragment that should be visible; started is the activity
     * class the click should start, or null if it should start none.
     */
    static void click(MainContainerActivity a, View view, int shown, Class<?> started) {
        view.performClick();
        // Idling the main looper commits the fragment transaction the click queued.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < a.fragments.length; i++) {
            assertEquals(i == shown, !a.fragments[i].isHidden());
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        // Compares class names, with null on both sides when nothing was started.
        assertEquals(started == null ? null : started.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void metaTabsIndicatorRecordLoginAndLoginEvent() {
        // With no user info, the profile tab starts a login screen instead of only showing the
        // profile.
        UserAccount.getInstance().userInfo = null;
        MainContainerActivity a = open(Locale.US, true);
        assertEquals("Listen to my take on \"X\"!", ShareUtils.instance().getShareText("X"));
        View indicatorLayout = a.findViewById(R.id.indicator_layout);

        // Trace: tabs[1] shows fragment 1 with the message indicator; its children 1 and 2 show
        // fragments 2 and 3; tabs[3] shows 4 with the friend indicator; tabs[1] again returns to
        // 3, the last message page chosen.
        click(a, a.tabs[1], 1, null);
        assertEquals(View.VISIBLE, indicatorLayout.getVisibility());
        assertEquals(View.VISIBLE, a.messageIndicator.getVisibility());
        assertEquals(View.GONE, a.friendIndicator.getVisibility());
        click(a, a.messageIndicator.getChildAt(1), 2, null);
        click(a, a.messageIndicator.getChildAt(2), 3, null);
        click(a, a.tabs[3], 4, null);
        assertEquals(View.GONE, a.messageIndicator.getVisibility());
        assertEquals(View.VISIBLE, a.friendIndicator.getVisibility());
        click(a, a.tabs[1], 3, null);
        click(a, a.tabs[0], 0, null);
        assertEquals(View.GONE, indicatorLayout.getVisibility());
        // The camera tab starts CameraCaptureActivity but keeps fragment 0 and tab 0 selected.
        click(a, a.tabs[2], 0, CameraCaptureActivity.class);
        assertTrue(a.tabs[0].isSelected());
        click(a, a.tabs[4], 5, LoginActivity.class);
        assertTrue(a.tabs[4].isSelected() && !a.tabs[0].isSelected());
        click(a, a.tabs[0], 0, null);
        // Set after /meta has answered, so the next profile click starts ZHLoginActivity instead
        // of LoginActivity.
        UserAccount.getInstance().setIsInChina(true);
        click(a, a.tabs[4], 5, ZHLoginActivity.class);

        JSONObject user = JSON.parseObject("{\"name\":\"Ana Lima\",\"followerCount\":7,\"followingCount\":2}");
        UserAccount.getInstance().setUserInfo(user);
        // After the event, the first row after the header views shows the name, and the brief line
        // is built from followerCount and followingCount, here 7 and 2.
        EventBus.getDefault().post(new LoginEvent(user));
        ListView list = ((PullToRefreshListView) a.fragments[5].getView().findViewById(R.id.listView)).getRefreshableView();
        View header = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Ana Lima", ((TextView) header.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("7 fans | 2 follow", ((TextView) header.findViewById(R.id.brief_tv)).getText().toString());
    }

    @Test
    public void chineseMetaSetsChinaAndChineseShareText() {
        // Passes false, so the wait in open ends when /meta sets the flag to true.
        open(Locale.CHINA, false);
        assertEquals("快来听我唱的《X》！", ShareUtils.instance().getShareText("X"));
    }
}
