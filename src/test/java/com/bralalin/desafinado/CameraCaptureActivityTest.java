/*
 * Drives the record screen under Robolectric against the test API server. The first test goes from
 * the splash into the preview, picks a sound and checks its downloaded bytes, records and stops
 * once for each region value, then opens the feed. The second test checks that recording is
 * refused with no sound, that it is still refused after a failed download, and that pausing
 * releases the camera. The helpers open the screen with a ready preview surface and answer the
 * sound picker with a chosen song.
 */
package com.bralalin.desafinado;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peltanix.data.UserAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

public class CameraCaptureActivityTest extends AppTestCase {

    /** Starts the screen and hands it a preview surface, as the TextureView would when drawn. */
    static ActivityController<CameraCaptureActivity> open(Intent intent) {
        ActivityController<CameraCaptureActivity> c = Robolectric.buildActivity(CameraCaptureActivity.class, intent).setup();
        TextureView preview = c.get().findViewById(R.id.preview_texture);
        // The width and height passed here are ignored by openCamera; the preview size comes from
        // the camera parameters.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        return c;
    }

    static void pickSound(CameraCaptureActivity a, String song) {
        a.findViewById(R.id.sound_btn).performClick();
        // The sound button must have started the library for a result; answering that intent with
        // RESULT_OK and the song JSON runs onActivityResult.
        IntentForResult sound = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SoundLibraryActivity.class.getName(), sound.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(sound.intent, Activity.RESULT_OK,
                new Intent().putExtra(SoundLibraryActivity.EXTRA_SELECTED_SOUND, song));
    }

    @Test
    public void splashToPreviewSoundRecordShareAndFeed() throws Exception {
        // Zeroed first because the fields are static and could still hold a size from an earlier
        // test.
        CameraCaptureActivity.mCameraPreviewWidth = CameraCaptureActivity.mCameraPreviewHeight = 0;
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling 2100 ms passes the splash delay, so the record-screen intent is ready to be
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        CameraCaptureActivity a = open(shadowOf(splash).getNextStartedActivity()).get();
        assertEquals(640, CameraCaptureActivity.mCameraPreviewWidth);
        assertEquals(480, CameraCaptureActivity.mCameraPreviewHeight);
        assertTrue(shadowOf(a.camera).isPreviewing());

        // The song is taken from the server's own list, so its url points to a file the download
        // can fetch.
        JSONObject song = JSON.parseObject(new String(new URL(server.getBaseUrl() + "/song?category=love")
                .openStream().readAllBytes(), UTF_8)).getJSONObject("data").getJSONArray("list").getJSONObject(1);
        pickSound(a, song.toString());
        // The download answers on the main looper, which waitFor keeps running.
        waitFor(() -> a.musicPath != null);
        assertEquals(MyApplication.TMP_DIR, new File(a.musicPath).getParentFile());
        // The stored file must hold exactly the bytes the url serves.
        assertArrayEquals(new URL(song.getString("url")).openStream().readAllBytes(),
                Files.readAllBytes(new File(a.musicPath).toPath()));

        String tmp = MyApplication.TMP_DIR.getAbsolutePath() + "/";
        // Each pass records and stops once; the region flag set before the pass decides which
        // share screen opens.
        for (boolean china : new boolean[]{false, true}) {
            UserAccount.getInstance().setIsInChina(china);
            a.findViewById(R.id.record_btn).performClick();
            // The outputs use fixed names, so the second pass writes to the same paths as the
            // first.
            assertEquals(tmp + "0.mp4", shadowOf(a.videoRecorder).getOutputPath());
            assertEquals(tmp + "audio0.mp4", shadowOf(a.audioRecorder).getOutputPath());
            a.findViewById(R.id.record_btn).performClick();
            assertNull(a.videoRecorder);
            Intent share = shadowOf(a).getNextStartedActivity();
            assertEquals((china ? ZHShareActivity.class : ShareActivity.class).getName(),
                    share.getComponent().getClassName());
            assertEquals(1, share.getIntExtra(BaseShareActivity.EXTRA_VIDEO_COUNT, 0));
            // Only a non-negative duration is checked, since almost no time passes between the two
            // taps.
            assertTrue(share.getLongExtra(BaseShareActivity.EXTRA_VIDEO_DURATION, -1) >= 0);
            assertEquals(song.getString("name"), share.getStringExtra(BaseShareActivity.EXTRA_MUSIC_NAME));
            // The share screen must receive the downloaded path unchanged.
            assertEquals(a.musicPath, share.getStringExtra(BaseShareActivity.EXTRA_MUSIC_PATH));
        }

        a.findViewById(R.id.feed_btn).performClick();
        assertEquals(MainContainerActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordWithoutDownloadedSoundToastsAndPauseReleasesCamera() {
        ActivityController<CameraCaptureActivity> c = open(null);
        CameraCaptureActivity a = c.get();
        String needSound = a.getString(R.string.record_need_sound);
        a.findViewById(R.id.record_btn).performClick();
        // Before any pick, musicPath is null, so the tap only shows the toast.
        assertEquals(needSound, ShadowToast.getTextOfLatestToast());

        // a sound whose music the server does not have: the download fails and nothing is kept
        pickSound(a, "{\"name\":\"Gone\",\"url\":\"" + server.getBaseUrl() + "/sound/none.wav\"}");
        // Waits for the failure toast; musicPath stays null because it was cleared when the sound
        // was picked.
        waitFor(() -> a.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the later null check sees only activities started by the next tap, not the
        // sound picker.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.record_btn).performClick();
        assertEquals(needSound, ShadowToast.getTextOfLatestToast());
        assertNull(a.videoRecorder);
        // A refused tap must start neither a recorder nor a share screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        // The camera is captured before pausing because onPause nulls the field.
        Camera camera = a.camera;
        c.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(a.camera);
    }
}
