/*
 * Checks the share screens after the record step's clips are merged. merged copies the clip
 * resources into TMP_DIR, registers a thumbnail frame, starts the screen and waits until done_tv
 * shows. The tests then check the merged MP4's tracks, the clean-up of the input clips, the DCIM
 * copy, playback, the upload to the test server and the share intents each target gets. install
 * and installPackage fake installed apps in Robolectric's package manager, and confirmTips presses
 * the positive button of the tips dialog that some share targets show first. ShareDialogTest
 * reuses these three helpers.
 */
package com.bralalin.desafinado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.TrackBox;
import com.bralalin.util.ShareUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

public class ShareActivityTest extends AppTestCase {

    /** The share screen as the record screen opens it, once its clips are merged. */
    <T extends BaseShareActivity> T merged(Class<T> type) throws Exception {
        File tmp = MyApplication.TMP_DIR;
        // 0.mp4 and audio0.mp4 keep their names, and audio0.mp4 is copied a second time as
        // "music", the file passed as the music path.
        for (String[] copy : new String[][]{{"0.mp4", "0.mp4"}, {"audio0.mp4", "audio0.mp4"}, {"audio0.mp4", "music"}}) {
            Files.copy(getClass().getResourceAsStream("/clips/" + copy[0]), new File(tmp, copy[1]).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The shadow matches frames on the exact path string, so this string, double slash
        // included, must equal the one handed to the retriever; the 64x64 frame at time 1 becomes
        // the thumbnail.
        ShadowMediaMetadataRetriever.addFrame(tmp.getAbsolutePath() + "//" + BaseShareActivity.OUTPUT_NAME, 1,
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(BaseShareActivity.EXTRA_MUSIC_NAME, "Neon Harbor")
                .putExtra(BaseShareActivity.EXTRA_MUSIC_PATH, new File(tmp, "music").getPath());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // One second of main-looper time lets posted steps run before polling for done_tv, which
        // shows only once the merge has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> activity.findViewById(R.id.done_tv).getVisibility() == View.VISIBLE);
        return activity;
    }

    static void install(String packageName) {
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    static void installPackage(String name) {
        // Installs only a package with no activities, for targets that are checked by package
        // name.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void confirmTips() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clipsMergedSavedToDcimThumbnailedAndPlayedDoneDeletesOutput() throws Exception {
        ShareActivity activity = merged(ShareActivity.class);
        File output = new File(MyApplication.TMP_DIR, BaseShareActivity.OUTPUT_NAME);
        IsoFile iso = new IsoFile(output.getPath());
        // The merged file's first track is video with 30 samples, and its second is sound.
        List<TrackBox> tracks = iso.getMovieBox().getBoxes(TrackBox.class);
        assertEquals("vide", tracks.get(0).getMediaBox().getHandlerBox().getHandlerType());
        assertEquals(30, tracks.get(0).getSampleTableBox().getSampleSizeBox().getSampleCount());
        assertEquals("soun", tracks.get(1).getMediaBox().getHandlerBox().getHandlerType());
        iso.close();
        // Inputs and the intermediate audio.mp4 must all be deleted once merging is done.
        for (String clip : new String[]{"0.mp4", "audio0.mp4", "audio.mp4"}) {
            assertFalse(clip, new File(MyApplication.TMP_DIR, clip).exists());
        }
        // The first path handed to the media scanner is the copy saved under DCIM, of the same
        // length as the output.
        String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(saved.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()));
        assertEquals(output.length(), new File(saved).length());
        assertTrue(new File(activity.thumbPath).length() > 0);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.save_pb)).getProgress());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.content_vv));
        assertEquals(output.getPath(), video.getVideoPath());
        // The video view plays the merged output, not the saved copy.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.findViewById(R.id.done_tv).performClick();
        assertTrue(activity.isFinishing());
        // Done removes the merged output.
        assertFalse(output.exists());
    }

    @Test
    public void uploadPostsVideoKeepsWebUrlAndSharesIt() throws Exception {
        ZHShareActivity activity = merged(ZHShareActivity.class);
        // Picks Qzone as the target, then shares; the upload runs before anything is sent.
        activity.findViewById(R.id.shareQzone_btn).performClick();
        activity.findViewById(R.id.share_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.uploadProgress_layout).getVisibility());
        assertEquals("0%", ((TextView) activity.findViewById(R.id.uploadProgress_tv)).getText().toString());
        // Done is ignored while the upload runs.
        activity.findViewById(R.id.done_tv).performClick();
        assertFalse(activity.isFinishing());
        waitFor(() -> !activity.isInProgress);
        assertEquals(View.GONE, activity.findViewById(R.id.uploadProgress_layout).getVisibility());
        assertEquals("100%", ((TextView) activity.findViewById(R.id.uploadProgress_tv)).getText().toString());
        // After upload the video's web URL on the server is kept and used as the Qzone targetUrl.
        assertTrue(activity.videoUrl.startsWith(server.getBaseUrl() + "/video/"));
        Intent qzone = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.videoUrl, qzone.getStringExtra("targetUrl"));
        assertEquals(ShareUtils.instance().getShareText("Neon Harbor"), qzone.getStringExtra("title"));
        assertEquals(activity.thumbPath, qzone.getStringArrayListExtra("imageUrl").get(0));
    }

    @Test
    public void uploadFailureToastsHidesProgressAndAllowsFinish() throws Exception {
        ZHShareActivity activity = merged(ZHShareActivity.class);
        // With the server stopped, the upload fails.
        server.stop();
        activity.findViewById(R.id.share_btn).performClick();
        waitFor(() -> !activity.isInProgress);
        assertEquals(activity.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.uploadProgress_layout).getVisibility());
        // videoUrl stays empty after a failure, and done then closes the screen and deletes the
        // output.
        assertEquals("", activity.videoUrl);
        activity.findViewById(R.id.done_tv).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(new File(MyApplication.TMP_DIR, BaseShareActivity.OUTPUT_NAME).exists());
    }

    @Test
    public void shareTargetsNotInstalledToastElseSendTheirIntent() throws Exception {
        ShareActivity activity = merged(ShareActivity.class);
        // With activity checks on, starting an intent no installed app resolves fails, which the
        // screen turns into a not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.share_btn).performClick();
        confirmTips();
        // With no target picked, the first share gives the Instagram not-installed toast.
        assertEquals("instagram " + activity.getString(R.string.not_installed), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.shareFacebook_btn).performClick();
        activity.findViewById(R.id.share_btn).performClick();
        confirmTips();
        assertEquals(activity.getString(R.string.facebook_not_installed), ShadowToast.getTextOfLatestToast());

        install("com.instagram.android");
        activity.findViewById(R.id.shareIns_btn).performClick();
        activity.findViewById(R.id.share_btn).performClick();
        confirmTips();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        // The text extra is the share text followed by one space.
        assertEquals(activity.getShareText() + " ", sent.getStringExtra(Intent.EXTRA_TEXT));

        ZHShareActivity zh = merged(ZHShareActivity.class);
        // videoUrl is set directly so the Weibo intent's action_url is known ahead of time.
        zh.videoUrl = server.getBaseUrl() + "/video/1.mp4";
        zh.findViewById(R.id.shareWeibo_btn).performClick();
        zh.findViewById(R.id.share_btn).performClick();
        // Before the Weibo package is installed, the share shows the Chinese not-installed toast
        // and starts nothing.
        assertEquals("未安装微博", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(zh).getNextStartedActivity());
        installPackage("com.sina.weibo");
        // Activity checks are turned off again, as only a package with no share activity has been
        // installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        zh.findViewById(R.id.share_btn).performClick();
        assertEquals(zh.videoUrl, shadowOf(zh).getNextStartedActivity().getStringExtra("action_url"));
    }
}
