/*
 * Shows a live camera preview, lets the user pick a sound that is then downloaded, records while
 * the sound is present, and hands the result to a share screen. The camera is opened when the
 * preview surface first appears or on resume if the surface is still there, and it is released on
 * pause. A pause also stops any recording in progress. Both onClick and onPause treat a non-null
 * videoRecorder as a recording in progress. musicPath stays null until a download succeeds, and
 * recording is refused while it is null.
 */
package com.bralalin.desafinado;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.TextureView;
import android.view.View;

import com.bralalin.util.JsonUtils;
import com.bralalin.view.CustomToast;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.peltanix.data.UserAccount;

import java.io.File;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;

/**
 * Record screen: camera preview, sound pick, one clip recorded to TMP_DIR (0.mp4 and
 * audio0.mp4), then the share screen for the user's region.
 */
public class CameraCaptureActivity extends BaseActivity implements View.OnClickListener,
        TextureView.SurfaceTextureListener {
    /**
     * Request code for the sound library; onActivityResult acts only on results that carry it.
     */
    static final int REQUEST_CODE_SOUND = 1;
    /**
     * Static preview size, read from the camera parameters on each open and reused as the recorded
     * video size, so the clip matches the preview.
     */
    public static int mCameraPreviewWidth;
    public static int mCameraPreviewHeight;
    TextureView previewTexture;
    Camera camera;
    MediaRecorder videoRecorder;
    MediaRecorder audioRecorder;
    /**
     * Wall-clock start of the recording; the share screen gets the time elapsed since this value
     * as the clip duration.
     */
    long recordStartTime;
    /**
     * Set from the picked song; musicPath holds the local file and is null while nothing is
     * downloaded or a download is still running.
     */
    String musicName;
    String musicPath;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_camera_capture;
    }

    @Override
    protected void onInitView() {
        previewTexture = (TextureView) findViewById(R.id.preview_texture);
        previewTexture.setSurfaceTextureListener(this);
        findViewById(R.id.sound_btn).setOnClickListener(this);
        findViewById(R.id.record_btn).setOnClickListener(this);
        findViewById(R.id.feed_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface outlives a pause, so the camera released there is opened again here.
        if (previewTexture.isAvailable()) {
            openCamera(previewTexture.getSurfaceTexture());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must run before the camera is nulled, because stopRecording calls camera.lock(); no
        // share screen opens on this path.
        if (videoRecorder != null) {
            stopRecording();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // The field stays null while paused, until openCamera assigns a new instance.
            camera = null;
        }
    }

    void openCamera(SurfaceTexture surface) {
        // Camera.open() with no id opens the first back-facing camera.
        camera = Camera.open();
        // The camera's default preview size is kept and published before the preview starts, so
        // startRecording can size the video from it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        mCameraPreviewWidth = size.width;
        mCameraPreviewHeight = size.height;
        // A failed attach is only logged, and the preview is started anyway.
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Opens the camera when the surface first appears; on later resumes, onResume reopens it
        // instead.
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sound_btn:
                startActivityForResult(new Intent(this, SoundLibraryActivity.class), REQUEST_CODE_SOUND);
                break;
            case R.id.record_btn:
                // The first tap starts recording, but only once a sound file exists; the next tap
                // stops the recording and opens sharing.
                if (videoRecorder != null) {
                    stopRecording();
                    startShareActivity();
                } else if (musicPath == null) {
                    // The share screen mixes the clip with the music file, so one must be there.
                    CustomToast.showToast(R.string.record_need_sound, false, false);
                } else {
                    startRecording();
                }
                break;
            case R.id.feed_btn:
                // Opens the feed without finishing this screen.
                startActivity(new Intent(this, MainContainerActivity.class));
                break;
        }
    }

    void startRecording() {
        // Both outputs go to fixed names in TMP_DIR, so each recording overwrites the previous
        // one.
        String path = MyApplication.TMP_DIR.getAbsolutePath() + "/";
        try {
            // MediaRecorder can use the camera only after it is unlocked; stopRecording locks it
            // again.
            camera.unlock();
            videoRecorder = new MediaRecorder();
            videoRecorder.setCamera(camera);
            // MediaRecorder needs this order: source, then output format, then encoder and size,
            // then output file, then prepare.
            videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            videoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            videoRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            videoRecorder.setVideoSize(mCameraPreviewWidth, mCameraPreviewHeight);
            videoRecorder.setOutputFile(path + "0.mp4");
            videoRecorder.prepare();
            // Sound comes from a second recorder on the microphone with its own file, not from a
            // track inside the video.
            audioRecorder = new MediaRecorder();
            audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            audioRecorder.setOutputFile(path + "audio0.mp4");
            audioRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Both recorders start only after both are prepared, and the start time is taken just
        // afterwards.
        videoRecorder.start();
        audioRecorder.start();
        recordStartTime = System.currentTimeMillis();
    }

    void stopRecording() {
        // Nulling the recorders after release is what onClick and onPause read as the end of
        // recording.
        videoRecorder.stop();
        videoRecorder.release();
        videoRecorder = null;
        audioRecorder.stop();
        audioRecorder.release();
        audioRecorder = null;
        // Takes the camera back from MediaRecorder so the preview keeps running and the next
        // unlock works.
        camera.lock();
    }

    void startShareActivity() {
        // The share screen is chosen by the region flag, as BaseLoginActivity picks the login.
        Intent intent = new Intent(this, UserAccount.getInstance().isInChina
                ? ZHShareActivity.class : ShareActivity.class);
        // Each recording yields exactly one clip; the duration is measured at the stop tap, e.g. a
        // start at 10000 ms and a stop at 13500 ms give 3500.
        intent.putExtra(BaseShareActivity.EXTRA_VIDEO_COUNT, 1);
        intent.putExtra(BaseShareActivity.EXTRA_VIDEO_DURATION, System.currentTimeMillis() - recordStartTime);
        intent.putExtra(BaseShareActivity.EXTRA_MUSIC_NAME, musicName);
        intent.putExtra(BaseShareActivity.EXTRA_MUSIC_PATH, musicPath);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SOUND && resultCode == RESULT_OK) {
            // The picker returns the song as JSON text; if that text is missing or unparsable,
            // JsonUtils yields null and the lookups below give empty strings.
            Object song = JsonUtils.Parse(data.getStringExtra(SoundLibraryActivity.EXTRA_SELECTED_SOUND));
            musicName = JsonUtils.getString(song, "name", "");
            // Cleared before the download, so recording is refused until the new file arrives and
            // a clip is never paired with the previous sound.
            musicPath = null;
            // The download always goes to the same file, music in TMP_DIR, so each pick replaces
            // the last file.
            new AsyncHttpClient().get(JsonUtils.getString(song, "url", ""),
                    new FileAsyncHttpResponseHandler(new File(MyApplication.TMP_DIR, "music")) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            // Set only on success; after a failure musicPath stays null and the
                            // record button keeps showing the need-sound toast.
                            musicPath = file.getAbsolutePath();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                            CustomToast.showToast(R.string.server_error, false, false);
                        }
                    });
        }
    }
}
