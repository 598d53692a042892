/*
 * Checks SoundLibraryActivity, which shows a strip of categories above a song list loaded from the
 * test server. Picking a category reloads the list, an empty category shows a full-height empty
 * view that opens nothing, and picking a song finishes with that song as JSON in the result. The
 * category list is cached in category.json and refetched only when the daily "request-category"
 * mark is older than a day or the file is missing. Cancel closes with RESULT_CANCELED, and a
 * failed fetch shows server_error.
 */
package com.bralalin.desafinado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralalin.util.JsonUtils;
import com.bralalin.util.TimeUtils;
import com.bralalin.util.file.FileManager;
import com.peltanix.data.RemoteListDataModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SoundLibraryActivityTest extends AppTestCase {

    static SoundLibraryActivity start() {
        return Robolectric.buildActivity(SoundLibraryActivity.class).setup().get();
    }

    static RecyclerView strip(SoundLibraryActivity activity) {
        return activity.findViewById(R.id.category_recyclerView);
    }

    static String rowName(ListView list, int position) {
        // Builds a fresh row view from the adapter; positions count header views, so position 1 is
        // the first song.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name_tv)).getText().toString();
    }

    @Test
    public void categoriesAndSongsLoadCategoryClickReloadsSongClickReturnsIt() {
        SoundLibraryActivity activity = start();
        ListView list = activity.pullToRefreshListView.getRefreshableView();
        // Waits for seven categories and 20 songs, with one extra row before and one after them.
        waitFor(() -> strip(activity).getAdapter().getItemCount() == 7 && list.getCount() == 1 + 20 + 1);
        // A short idle lets the strip lay out, so view holders exist for the clicks below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView first = strip(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.category_tv);
        assertEquals("K歌", first.getText().toString());
        assertTrue(first.isSelected());
        assertEquals("Neon Harbor", rowName(list, 1));

        // a category with no songs shows the empty view over the whole list, and it opens nothing
        strip(activity).findViewHolderForAdapterPosition(6).itemView.performClick();
        waitFor(() -> activity.listViewHelper.getDataModel().getDataState() == RemoteListDataModel.STATE_EMPTY
                && !list.isLayoutRequested());
        // Two rows: the header and the empty view.
        assertEquals(2, list.getCount());
        // Child indexes count from the first visible row, so the position is shifted to find the
        // empty view.
        View empty = list.getChildAt(1 - list.getFirstVisiblePosition());
        assertEquals("Nothing here yet", ((TextView) empty).getText().toString());
        assertEquals(list.getHeight(), empty.getHeight());
        list.performItemClick(empty, 1, 0);
        assertFalse(activity.isFinishing());

        strip(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Only one extra row this time: the header and four songs.
        waitFor(() -> list.getCount() == 1 + 4);
        assertEquals("Letters in the Rain", rowName(list, 1));
        // Row 2 is the second song, and its JSON comes back as the result.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Object song = JsonUtils.Parse(shadowOf(activity).getResultIntent().getStringExtra(SoundLibraryActivity.EXTRA_SELECTED_SOUND));
        assertEquals("你的名字是晴天", JsonUtils.getString(song, "name", ""));
        assertTrue(JsonUtils.getString(song, "url", "").endsWith("/sound/love-2.wav"));
    }

    @Test
    public void categoriesCachedForTheDayElseFetchedAndCancelCloses() {
        FileManager files = MyApplication.instance.fileManager;
        // A one-category cache plus today's mark makes the screen use the file instead of
        // fetching.
        files.writeStringToFile("category.json", "[{\"category\":\"love\",\"text\":\"Cached\"}]");
        TimeUtils.todayHasDoneThis("request-category");
        SoundLibraryActivity cached = start();
        ListView list = cached.pullToRefreshListView.getRefreshableView();
        waitFor(() -> list.getCount() == 1 + 4);
        assertEquals(1, strip(cached).getAdapter().getItemCount());
        assertEquals("Letters in the Rain", rowName(list, 1));

        // Moving the mark a day back makes the cache stale, so categories are fetched and the file
        // is rewritten with the server's list.
        PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit()
                .putLong("request-category", System.currentTimeMillis() - 86400000L).commit();
        SoundLibraryActivity stale = start();
        waitFor(() -> strip(stale).getAdapter().getItemCount() == 7);
        assertTrue(files.readStringFromFile("category.json").contains("hongkong"));

        // With no file, categories are fetched even though the mark is fresh.
        files.getDataFileHelper().delete("category.json");
        SoundLibraryActivity none = start();
        waitFor(() -> strip(none).getAdapter().getItemCount() == 7);
        none.findViewById(R.id.left_tv).performClick();
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

        files.getDataFileHelper().delete("category.json");
        // With no cache and no server, the loading view is removed and the error toast shows.
        server.stop();
        SoundLibraryActivity offline = start();
        waitFor(() -> offline.loadingView.getParent() == null);
        assertEquals(offline.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }
}
