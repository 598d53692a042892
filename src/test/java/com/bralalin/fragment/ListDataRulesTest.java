/*
 * Exercises the paged lists through the home feed (fragment 0) and the me tab (fragment 5). It
 * covers next-page loading from the last row, the cached first page, pull-to-refresh, list versus
 * adapter positions, the error row, and releasing a model with a request open. Screens and lists
 * come from ListScreensTest's helpers. The server from AppTestCase is stopped partway to make
 * later loads fail. List positions count the pull header at 0 and adapter positions do not, so the
 * two differ by one throughout.
 */
package com.bralalin.fragment;

import static com.bralalin.fragment.ListScreensTest.at;
import static com.bralalin.fragment.ListScreensTest.fragment;
import static com.bralalin.fragment.ListScreensTest.list;
import static com.bralalin.fragment.ListScreensTest.main;
import static com.bralalin.fragment.ListScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.desafinado.AppTestCase;
import com.bralalin.desafinado.MainContainerActivity;
import com.bralalin.desafinado.R;
import com.bralalin.desafinado.VideoDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltanix.data.RemoteListDataModel;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 4, the paged lists, and the rules they rest on, through the feed and me lists. */
public class ListDataRulesTest extends AppTestCase {

    /**
     * Waits out any pending layout so child views and counts match the data just loaded.
     */
    static void layout(ListView lv) {
        waitFor(() -> !lv.isLayoutRequested());
    }

    /** The song name a click at a list position sends to the video detail screen, or null. */
    static String click(Activity a, ListView lv, View view, int position) {
        // position is the list position, pull header included; getNextStartedActivity pops the
        // intent, so each click starts from an empty queue.
        lv.performItemClick(view, position, 0);
        android.content.Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getStringExtra(VideoDetailActivity.EXTRA_PREVIEW_SONG);
    }

    @Test
    public void lastRowLoadsNextPageByCursorUntilHasNextIsZero() {
        HomeFeedFragment f = fragment(main(), 0);
        RemoteListDataModel m = f.listViewHelper.getDataModel();
        ListView lv = list(f, 1);
        // 22 = pull header + 20 first-page rows + the loading-more row.
        assertEquals(22, lv.getCount());
        // Selecting the loading-more row brings the last row on screen, which loads the next page;
        // it has 5 rows, so the size goes to 25.
        lv.setSelection(21);
        waitFor(() -> m.getListSize() == 25 && !lv.isLayoutRequested());
        // 26 = pull header + 25 rows: once there are no more pages, the loading row is gone.
        assertEquals(26, lv.getCount());
        ListDataAdapter adapter = f.listViewHelper.getAdapter();
        // Adapter position 20 is the first row of the second page, 24 its last.
        assertEquals("Key Change", text(adapter.getView(20, null, lv), R.id.songName_tv));
        assertEquals("Closing Time Chorus", text(adapter.getView(24, null, lv), R.id.songName_tv));
        assertFalse(m.hasMore());
        // With the server down, scrolling away and back to the end must start no new load: the
        // state stays done and the count stays 26.
        server.stop();
        lv.setSelection(0);
        layout(lv);
        lv.setSelection(25);
        layout(lv);
        assertEquals(RemoteListDataModel.STATE_DONE, m.getDataState());
        assertEquals(26, lv.getCount());
        // Refreshing drops back to one page; with the server down, the size is already 20 right
        // after the call.
        f.refreshData();
        assertEquals(20, m.getListSize());
    }

    @Test
    public void cachedPageShowsBeforeServerAnswers() {
        // A first screen loads page one, which fills the cache the second screen reads below.
        list(fragment(main(), 0), 1);
        server.stop();
        HomeFeedFragment f = fragment(main(), 0);
        RemoteListDataModel m = f.listViewHelper.getDataModel();
        // All 20 rows are there before any wait, even though the server is already stopped.
        assertEquals(20, m.getListSize());
        ListView lv = list(f, 1);
        assertEquals("Neon Harbor", text(at(lv, 1), R.id.songName_tv));
        waitFor(() -> m.getDataState() == RemoteListDataModel.STATE_ERROR && !lv.isLayoutRequested());
        // When a load fails with rows on hand, the list keeps them (22, as before) rather than
        // switching to the two-row error view of serverFailureShowsErrorView.
        assertEquals(22, lv.getCount());
    }

    static void touch(ListView lv, int action, int y) {
        // Down time and event time are both 0 and x is fixed at 50; only the action and y vary.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, y, 0));
    }

    @Test
    public void pullToRefreshReloadsFirstPage() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        HomeFeedFragment f = fragment(main(), 0);
        RemoteListDataModel m = f.listViewHelper.getDataModel();
        ListView lv = list(f, 1);
        // Loads page two directly without scrolling, so the list stays at the top, where a pull
        // can start.
        f.listViewHelper.getAdapter().onLastItemVisible();
        waitFor(() -> m.getListSize() == 25 && !lv.isLayoutRequested());
        assertEquals(0, lv.getFirstVisiblePosition());
        PullToRefreshListView p = f.pullToRefreshListView;
        // Down at y 10, move to 40 and then to 400, then lift: a 390-pixel drag down from the top
        // of the list.
        touch(lv, MotionEvent.ACTION_DOWN, 10);
        touch(lv, MotionEvent.ACTION_MOVE, 40);
        touch(lv, MotionEvent.ACTION_MOVE, 400);
        touch(lv, MotionEvent.ACTION_UP, 400);
        assertTrue(p.isRefreshing());
        waitFor(() -> !p.isRefreshing());
        // The refresh replaces the 25 rows with the first page again, so hasMore is true once
        // more.
        assertEquals(20, m.getListSize());
        assertTrue(m.hasMore());
        assertEquals("Neon Harbor", text(at(list(f, 1), 1), R.id.songName_tv));
    }

    @Test
    public void adapterPositionsWithAndWithoutHeader() {
        MainContainerActivity a = main();
        HomeFeedFragment feed = fragment(a, 0);
        ListView lv = list(feed, 1);
        ListDataAdapter adapter = feed.listViewHelper.getAdapter();
        // 21 = 20 rows + the loading-more row; the adapter has no pull header.
        assertEquals(21, adapter.getCount());
        View more = adapter.getView(20, null, lv);
        assertEquals("Loading more…", ((TextView) more).getText().toString());
        // List position 0 is the pull header and 21 the loading row, and neither starts anything;
        // position 20 maps to adapter row 19, the last song.
        assertNull(click(a, lv, at(lv, 0), 0));
        assertEquals("Midnight Setlist", click(a, lv, adapter.getView(19, null, lv), 20));
        assertNull(click(a, lv, more, 21));
        View footer = new View(a);
        // The footer goes after the loading row: the count becomes 22, and rows 19 and 20 are
        // unchanged.
        adapter.setFooterView(footer);
        assertEquals(22, adapter.getCount());
        assertEquals("Midnight Setlist", text(adapter.getView(19, null, lv), R.id.songName_tv));
        assertSame(more, adapter.getView(20, null, lv));
        assertSame(footer, adapter.getView(21, null, lv));

        MeFragment me = fragment(a, 5);
        ListView meList = me.pullToRefreshListView.getRefreshableView();
        waitFor(() -> me.listViewHelper.getDataModel().getListSize() == 4);
        ListAdapter meAdapter = me.listViewHelper.getAdapter();
        // 5 = me header + 4 rows, with no loading row; the header is adapter position 0, so list
        // position 1 is the header and 2 the first song.
        assertEquals(5, meAdapter.getCount());
        assertSame(me.headerView, meAdapter.getView(0, null, meList));
        assertNull(click(a, meList, me.headerView, 1));
        assertEquals("Letters in the Rain", click(a, meList, meAdapter.getView(1, null, meList), 2));
    }

    @Test
    public void serverFailureShowsErrorView() {
        server.stop();
        MainContainerActivity a = main();
        HomeFeedFragment feed = fragment(a, 0);
        ListView lv = feed.pullToRefreshListView.getRefreshableView();
        waitFor(() -> feed.listViewHelper.getDataModel().getDataState() == RemoteListDataModel.STATE_ERROR);
        layout(lv);
        // 2 = pull header + the error row, and clicking the error row starts nothing.
        assertEquals(2, lv.getCount());
        assertEquals("Could not load. Pull down to retry.", ((TextView) at(lv, 1)).getText().toString());
        assertNull(click(a, lv, at(lv, 1), 1));

        a.findViewById(R.id.me_img).performClick();
        MeFragment me = fragment(a, 5);
        ListView meList = me.pullToRefreshListView.getRefreshableView();
        // Besides layout, waitFor needs the me fragment visible and list position 2 on screen
        // before its views are read.
        waitFor(() -> me.isVisible() && !meList.isLayoutRequested() && meList.getLastVisiblePosition() == 2);
        assertEquals(3, meList.getCount());
        assertSame(me.headerView, at(meList, 1));
        View error = at(meList, 2);
        assertEquals("Could not load. Pull down to retry.", ((TextView) error).getText().toString());
        // The error row takes all the list height left below the header.
        assertEquals(meList.getHeight() - me.headerView.getHeight(), error.getHeight());
        View footer = new View(a);
        me.listViewHelper.getAdapter().setFooterView(footer);
        // The footer sits at adapter position 2, after the header (0) and the error row (1).
        assertSame(footer, me.listViewHelper.getAdapter().getView(2, null, meList));
    }

    @Test
    public void releasedModelDropsTheAnswerInFlight() {
        // A model built outside any screen: refresh starts a request and release follows at once.
        // The one-second wait gives the answer time to arrive, and the test passes if nothing
        // throws meanwhile.
        RemoteListDataModel m = new RemoteListDataModel(RuntimeEnvironment.getApplication());
        m.setApi("/song?category=ktv");
        m.refresh();
        m.release();
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
