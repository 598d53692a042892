/*
 * Drives the app's list screens from the main screen's tabs against the test server, and checks
 * row text and the screens that rows open. The static helpers are shared with ListDataRulesTest.
 * They build a resumed main screen, pick a fragment by its index in the fragment manager, wait for
 * a list to be laid out, and address rows by list position, where 0 is the pull header. Tabs are
 * switched by clicking their buttons and idling the main looper, so the switch has happened before
 * a fragment is read.
 */
package com.bralalin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bralalin.desafinado.AppTestCase;
import com.bralalin.desafinado.MainContainerActivity;
import com.bralalin.desafinado.ProfileActivity;
import com.bralalin.desafinado.R;
import com.bralalin.desafinado.VideoDetailActivity;
import com.peltanix.data.UserAccount;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 5 to 9: the app's list screens, run from the main screen's tabs against the server. */
public class ListScreensTest extends AppTestCase {

    static MainContainerActivity main() {
        return Robolectric.buildActivity(MainContainerActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends ListDataFragment> T fragment(FragmentActivity a, int index) {
        return (T) a.getSupportFragmentManager().getFragments().get(index);
    }

    /** The fragment's inner list once its first page is laid out down to list position `last`. */
    static ListView list(ListDataFragment f, int last) {
        ListView lv = f.pullToRefreshListView.getRefreshableView();
        // All three conditions are needed (data loaded, no layout pending, the wanted row on
        // screen); otherwise at() could read a stale or missing child.
        waitFor(() -> f.listViewHelper.getDataModel().getListSize() > 0 && !lv.isLayoutRequested()
                && lv.getLastVisiblePosition() >= last);
        return lv;
    }

    /** The child at a list position; position 0 is the pull header. */
    static View at(ListView lv, int position) {
        // getChildAt returns null when the position is off screen.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void tap(View v) {
        v.performClick();
        // Idling runs the work the click posted before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent clickRow(FragmentActivity a, ListView lv, int position) {
        lv.performItemClick(at(lv, position), position, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void feedRowsShowNameAndCountsAndOpenVideoDetail() {
        MainContainerActivity a = main();
        ListView lv = list(fragment(a, 0), 1);
        View row = at(lv, 1);
        assertEquals("Neon Harbor", text(row, R.id.songName_tv));
        assertEquals("120", text(row, R.id.cryCount_tv));
        assertEquals("14", text(row, R.id.commentCount_tv));
        // Clicking the first song row opens the detail screen with the row's name and preview
        // image url.
        Intent detail = clickRow(a, lv, 1);
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Neon Harbor", detail.getStringExtra(VideoDetailActivity.EXTRA_PREVIEW_SONG));
        assertEquals(server.getBaseUrl() + "/image/song-ktv-1.png",
                detail.getStringExtra(VideoDetailActivity.EXTRA_PREVIEW_IMAGE_URL));
    }

    @Test
    public void messagePagesListTheirCategories() {
        MainContainerActivity a = main();
        tap(a.findViewById(R.id.new_img));
        ViewGroup indicator = a.findViewById(R.id.messageIndicator);
        String[] first = {"Neon Harbor", "Talent Night Finale", "Letters in the Rain"};
        for (int i = 0; i < 3; i++) {
            // Each indicator child switches to its message page, which is fragment index 1 + i.
            tap(indicator.getChildAt(i));
            ListDataFragment f = fragment(a, 1 + i);
            assertTrue(f.isVisible());
            assertEquals(first[i], text(at(list(f, 1), 1), R.id.content_tv));
        }
    }

    @Test
    public void friendRowsOpenTheProfileScreen() {
        // The stored user is id 2, yet the clicked row opens profile 3, so the uid comes from the
        // row.
        UserAccount.getInstance().setUserInfo(JSON.parseObject("{\"id\":\"2\",\"name\":\"Marco Souza\"}"));
        MainContainerActivity a = main();
        tap(a.findViewById(R.id.friend_img));
        ListDataFragment f = fragment(a, 4);
        assertTrue(f.isVisible());
        ListView lv = list(f, 2);
        assertEquals("Banana Phone Remix", text(at(lv, 1), R.id.name_tv));
        assertEquals("745", text(at(lv, 2), R.id.cryCount_tv));
        assertEquals("88", text(at(lv, 2), R.id.commentCount_tv));
        Intent profile = clickRow(a, lv, 2);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra(ProfileActivity.EXTRA_UID));
    }

    @Test
    public void meHeaderShowsStoredUserAboveList() {
        UserAccount.getInstance().setUserInfo(JSON.parseObject(
                "{\"id\":\"1\",\"name\":\"Lin Xiaoyu\",\"followingCount\":12,\"followerCount\":340}"));
        MainContainerActivity a = main();
        tap(a.findViewById(R.id.me_img));
        MeFragment f = fragment(a, 5);
        assertTrue(f.isVisible());
        ListView lv = list(f, 2);
        View header = at(lv, 1);
        assertEquals("Lin Xiaoyu", text(header, R.id.name_tv));
        // The follower count comes first, then the following count: 340 fans, 12 follow.
        assertEquals("340 fans | 12 follow", text(header, R.id.brief_tv));
        assertEquals("Letters in the Rain", text(at(lv, 2), R.id.songName_tv));
    }

    @Test
    public void inviteListHasThreeRowHeader() {
        // A bare FragmentActivity hosts the invite list alone, so it is fragment 0 there.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InviteFragment()).commitNow();
        ListView lv = list(fragment(a, 0), 2);
        View header = at(lv, 1);
        // All three invite views are read through text(), so each must be a TextView.
        assertEquals("Invite contacts", text(header, R.id.invite1_layout));
        assertEquals("Invite Facebook friends", text(header, R.id.invite2_layout));
        assertEquals("Share an invite link", text(header, R.id.invite3_layout));
        assertEquals("维港夜色", text(at(lv, 2), R.id.content_tv));
    }
}
