/*
 * Opens the video detail screen with a song name and a preview image from the test server. It then
 * checks the list rows, the cover, playback from a redirected video url, tearing the texture down
 * mid-prepare, and the back button. Rows are fetched with list positions, so 0 is the pull header
 * and 1 the video header. Playback is driven by hand: the shadow media player gets fixed media
 * info, and the TextureView's listener is called directly as if a surface appeared and went.
 */
package com.bralalin.desafinado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

public class VideoDetailActivityTest extends AppTestCase {

    @Test
    public void headerPlaysThroughCacheProxyAboveCommentsAndBackCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra(VideoDetailActivity.EXTRA_PREVIEW_SONG, "Neon Harbor")
                .putExtra(VideoDetailActivity.EXTRA_PREVIEW_IMAGE_URL, server.getBaseUrl() + "/image/song-ktv-1.png");
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        VideoDetailActivity activity = controller.get();
        assertEquals("Neon Harbor", ((TextView) activity.findViewById(R.id.name_tv)).getText().toString());
        ListView list = activity.pullToRefreshListView.getRefreshableView();
        // 1 + 1 + 20 + 1: pull header, video header, a 20-row page and one trailing row.
        waitFor(() -> list.getCount() == 1 + 1 + 20 + 1);
        // Position 2 is the first row after the pull header and the video header.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Neon Harbor", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());

        // the app's video url is fixed: point it at a video the server serves, then resume to listen to its cache
        activity.videoUrl = server.getBaseUrl() + "/sound/ktv-1.wav";
        controller.pause().resume();
        // Every data source reports a 1000 ms duration and no preparation delay, so preparing
        // finishes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View header = list.getAdapter().getView(1, null, list);
        // the cover is the item's own preview image (the loader batches its results on the clock)
        ImageView cover = header.findViewById(R.id.preview_img);
        // Each poll advances the main looper by 50 ms, so the batched image results get delivered.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return cover.getDrawable() != null;
        });
        TextureView.SurfaceTextureListener texture =
                ((TextureView) header.findViewById(R.id.video_TextureView)).getSurfaceTextureListener();
        // Calling the listener directly plays the part of the view getting its surface, which is
        // what starts the player on videoUrl.
        texture.onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 64);
        // The progress bar going away marks the end of preparing; the data source and playing
        // state are checked only after that.
        waitFor(() -> header.findViewById(R.id.video_progressBar).getVisibility() == View.GONE);
        assertEquals(DataSource.toDataSource(activity.videoUrl), shadowOf(activity.mediaPlayer).getDataSource());
        // 300 ms more of looper time passes before checking that playback runs and the cover is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(View.GONE, header.findViewById(R.id.preview_img).getVisibility());

        // the texture may go while the player still prepares: it is released, not stopped
        texture.onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 64);
        // ASSERT makes the shadow throw on any call the player's current state does not allow, so
        // the destroy callback below fails the test if it calls such a method.
        shadowOf(activity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // True tells the TextureView that the listener is done with the surface texture.
        assertTrue(texture.onSurfaceTextureDestroyed(new SurfaceTexture(0)));

        activity.findViewById(R.id.back_img).performClick();
        assertTrue(activity.isFinishing());
    }
}
