/*
 * Opens ProfileActivity for user 1 against the test server and checks the header text, follow and
 * unfollow, and the back button. Follow state is checked both on the button and through the
 * follower count the server reports. A second test scrolls the list and checks how the navigation
 * bar color and the shadow view fade across one bar height.
 */
package com.bralalin.desafinado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;

public class ProfileActivityTest extends AppTestCase {

    ProfileActivity open() {
        // A finger on the screen: no row of the list is selected (non-touch mode would select the header)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent(MyApplication.instance, ProfileActivity.class)
                .putExtra(ProfileActivity.EXTRA_UID, "1");
        ActivityController<ProfileActivity> controller =
                Robolectric.buildActivity(ProfileActivity.class, intent).create();
        ProfileActivity a = controller.get();
        // The user arrives before the first layout, so headerHeight includes the follow button.
        waitFor(() -> a.followButton.getVisibility() == View.VISIBLE);
        // The rest of the lifecycle runs only after the user data has arrived, then the list is
        // awaited until it holds four rows.
        controller.start().resume().visible();
        waitFor(() -> a.listViewHelper.getDataModel().getListSize() == 4);
        return a;
    }

    String followers() throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + "/user?userIds=1").openStream()) {
            // Keeps only the digits after "followerCount":, so a body holding "followerCount":341
            // gives "341"; if the key is missing, the whole body is returned.
            return new String(in.readAllBytes()).replaceAll(".*\"followerCount\":(\\d+).*", "$1");
        }
    }

    int barColor(ProfileActivity a) {
        // The bar's background must be a ColorDrawable here, or the cast fails.
        return ((ColorDrawable) a.naviLayout.getBackground()).getColor();
    }

    @Test
    public void headerListFollowAndBack() throws Exception {
        ProfileActivity a = open();
        assertEquals("Lin Xiaoyu", ((TextView) a.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("340 fans | 12 follow",
                ((TextView) a.headerView.findViewById(R.id.brief_tv)).getText().toString());

        a.followButton.performClick();
        waitFor(() -> a.followed);
        assertTrue(a.followButton.isSelected());
        assertEquals("341", followers());
        // A second screen for the same user reads the followed state back from the server.
        assertTrue(open().followButton.isSelected());
        a.followButton.performClick();
        waitFor(() -> !a.followed);
        assertEquals("340", followers());

        a.findViewById(R.id.back_img).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void barFadesInAcrossOneBarHeightOfScroll() {
        ProfileActivity a = open();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.listView)).getRefreshableView();
        // The fade range ends at maxScrollHeight and starts one bar height before it.
        assertEquals(a.maxScrollHeight - a.naviBarHeight, a.minScrollHeight);
        // One pixel before the range the shadow is fully shown and the bar color is 0, fully
        // transparent.
        list.scrollListBy(a.minScrollHeight - 1);
        assertEquals(1f, a.shadowView.getAlpha(), 0f);
        assertEquals(0, barColor(a));
        // Halfway through the range the shadow alpha and the bar's alpha byte are about half, with
        // tolerances of 0.05 and 13, while the RGB stays 0xa94201.
        list.scrollListBy(a.naviBarHeight / 2 + 1);
        assertEquals(0.5f, a.shadowView.getAlpha(), 0.05f);
        assertEquals(0x80, barColor(a) >>> 24, 13);
        assertEquals(0xa94201, barColor(a) & 0xffffff);
        // Past the range the shadow is hidden and the bar is opaque 0xffa94201.
        list.scrollListBy(a.naviBarHeight);
        assertEquals(0f, a.shadowView.getAlpha(), 0f);
        assertEquals(0xffa94201, barColor(a));
    }
}
