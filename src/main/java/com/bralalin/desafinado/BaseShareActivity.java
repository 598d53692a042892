/*
 * Turns recorded clips into one shareable MP4, shows it, and lets the user share or upload it.
 * onInitView waits 1000 ms, then starts CombineMP4Task. That task mixes the music into the clip
 * audio, joins clips and audio into OUTPUT_NAME in TMP_DIR, copies the result into DCIM and builds
 * a thumbnail. onPostExecute then starts looping playback. Playback, sharing and upload all read
 * shareFilePath and the OUTPUT_NAME file, so they depend on the task having finished. isInProgress
 * is set during an upload, and finish ignores calls while it is true.
 */
package com.bralalin.desafinado;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.LogUtils;
import com.bralalin.util.ShareUtils;
import com.bralalin.util.TimeUtils;
import com.bralalin.util.VideoUtils;
import com.bralalin.util.file.FileManager;
import com.bralalin.view.CustomToast;
import com.bralalin.view.FullScreenVideoView;
import com.bralalin.view.RoundProgressView;
import com.peltanix.data.UserAccount;
import com.yxcorp.gifshow.media.builder.MP4Builder;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 提供分享、上传功能
 */
public class BaseShareActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_VIDEO_COUNT = "video-count";
    public static final String EXTRA_VIDEO_DURATION = "video-duration";
    public static final String EXTRA_MUSIC_NAME = "music-name";
    public static final String EXTRA_MUSIC_PATH = "music-path";
    public static final int REQUEST_CODE_SHARE_TO_MESSENGER = 101;
    /**
     * Size limit for the share thumbnail in compressShareImage: 15 × 1024 = 15360 bytes.
     */
    static final int MAX_BYTES = 15 * 1024;
    /**
     * Unit for the save progress bar: 10 at start, 40 after mixing, 90 after writing, 100 when
     * done.
     */
    static final int BASE_PROGRESS = 20;
    public static String OUTPUT_NAME = "Desafindo.mp4";
    /**
     * Set by setupVideoView; onResume and onPause only touch the player once this is true.
     */
    boolean isInitialized = false;
    FullScreenVideoView contentVideoView;
    String shareFilePath = "";
    ProgressBar saveProgressBar;
    String musicPath = null;
    String shareText = "分享视频";
    String videoUrl = "";
    String thumbPath = "";
    TextView throughWormholeTextView;
    TextView uploadProgressTextView;
    TextView uploadTipsTextView;
    RoundProgressView roundProgressView;
    Runnable uploadProgressRunnable;
    /**
     * Cycles 1, 2, 3, 0 in uploadProgressRunnable to animate the trailing dots.
     */
    int dotCount = 0;
    boolean isInProgress = false;
    Bitmap shareThumbnail = null;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_share;
    }

    @Override
    protected void onInitView() {
        contentVideoView = (FullScreenVideoView) findViewById(R.id.content_vv);
        saveProgressBar = (ProgressBar) findViewById(R.id.save_pb);
        // Shows 10 (half of BASE_PROGRESS) before merging starts.
        saveProgressBar.setProgress(BASE_PROGRESS / 2);
        saveProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Merges one clip; the argument becomes the clip count in doInBackground.
                new CombineMP4Task().execute(1);
            }
        }, 1000);
        findViewById(R.id.done_tv).setOnClickListener(this);
        findViewById(R.id.share_btn).setOnClickListener(this);
        musicPath = getIntent().getStringExtra(EXTRA_MUSIC_PATH);
        throughWormholeTextView = (TextView) findViewById(R.id.progress_tv);
        uploadProgressTextView = ((TextView) findViewById(R.id.uploadProgress_tv));
        roundProgressView = (RoundProgressView) findViewById(R.id.upload_rpv);
        uploadTipsTextView = ((TextView) findViewById(R.id.uploadText_tv));

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) throughWormholeTextView.getLayoutParams();
        // Half the screen width is the vertical middle of the square video area, which
        // setupVideoView sizes to screenWidth by screenWidth.
        lp.topMargin = MyApplication.screenWidth / 2;
        throughWormholeTextView.setLayoutParams(lp);

        // Redraws the upload label once a second with 0–3 dots and reposts itself until upload
        // removes it from uploadTipsTextView.
        uploadProgressRunnable = new Runnable() {
            @Override
            public void run() {
                dotCount++;
                if (dotCount > 3) {
                    dotCount = 0;
                }
                uploadTipsTextView.setText("   " + getResources().getString(R.string.is_uploading) + generateDots(dotCount));
                uploadTipsTextView.postDelayed(this, 1000);
            }
        };

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) findViewById(R.id.uploadProgress_layout).getLayoutParams();
        lp2.topMargin = MyApplication.screenWidth / 2;
        findViewById(R.id.uploadProgress_layout).setLayoutParams(lp2);

        shareText = ShareUtils.instance().getShareText(getIntent().getStringExtra(EXTRA_MUSIC_NAME));
    }

    /**
     * Pads the dots with spaces to three characters so the label keeps its width, e.g. count 2
     * gives two dots and one space.
     */
    String generateDots(int count) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < count; i++) {
            text.append('.');
        }
        for (int i = count; i < 3; i++) {
            text.append(' ');
        }
        return text.toString();
    }

    public String getShareText() {
        // Passes the caption to MyApplication.copyText on every call, so each share path that
        // reads the caption triggers it.
        MyApplication.copyText(shareText);
        return shareText;
    }

    /**
     * Plays the merged file and restarts it from its path on completion, so it loops. The resize
     * is posted so it runs after the view is laid out.
     */
    void setupVideoView() {
        isInitialized = true;
        contentVideoView.setVideoPath(MyApplication.TMP_DIR.getAbsolutePath() + "/" + OUTPUT_NAME);
        contentVideoView.start();
        contentVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                contentVideoView.setVideoPath(MyApplication.TMP_DIR.getAbsolutePath() + "/" + OUTPUT_NAME);
                contentVideoView.start();
            }
        });
        contentVideoView.post(new Runnable() {
            @Override
            public void run() {
                contentVideoView.setSize(MyApplication.screenWidth, MyApplication.screenWidth);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isInitialized) {
            // The path is set again because onPause stopped playback.
            contentVideoView.setVideoPath(MyApplication.TMP_DIR.getAbsolutePath() + "/" + OUTPUT_NAME);
            contentVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isInitialized) {
            contentVideoView.stopPlayback();
        }
    }

    /**
     * Draws the play icon centered on the given bitmap in place and returns that same bitmap, so
     * the bitmap must be mutable for Canvas.
     */
    Bitmap generatShareImage(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        int centerX, centerY;
        centerX = bitmap.getWidth() / 2;
        centerY = bitmap.getHeight() / 2;
        Drawable playDrawable = getResources().getDrawable(R.drawable.play_icon);
        playDrawable.setBounds(
                centerX - playDrawable.getIntrinsicWidth() / 2,
                centerY - playDrawable.getIntrinsicHeight() / 2,
                centerX + playDrawable.getIntrinsicWidth() / 2,
                centerY + playDrawable.getIntrinsicHeight() / 2
        );
        playDrawable.draw(canvas);

        return bitmap;
    }

    protected Bitmap getThumbnail() {
        return shareThumbnail;
    }

    /**
     * Re-encodes as JPEG at quality 100, 95, … down to 10 and stops at the first result under
     * 15360 bytes. If even quality 10 stays at or above the limit, the launcher icon is returned
     * instead.
     */
    Bitmap compressShareImage(Bitmap bitmap) {
        byte[] data = null;
        for (int i = 100; i >= 10; i -= 5) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
            data = baos.toByteArray();
            if (data != null && data.length >= MAX_BYTES) {
                continue;
            }
            break;
        }
        if (data != null && data.length <= MAX_BYTES) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_tv:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // While an upload runs, finish is ignored. Otherwise it deletes the temporary merged file
        // and returns RESULT_OK.
        if (!isInProgress) {
            setResult(RESULT_OK);
            new File(MyApplication.TMP_DIR, OUTPUT_NAME).delete();
            super.finish();
        }
    }

    /**
     * Before KitKat, broadcasts a media-mounted intent for the file; from KitKat on, asks
     * MediaScannerConnection to scan the single path and logs the resulting URI.
     */
    void updateGallery(String path) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(path))));
        } else {
            MediaScannerConnection.scanFile(this, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("camera", "Scanned " + path + ":");
                            Log.i("camera", "-> uri=" + uri);
                        }
                    });
        }
    }

    /**
     * Runs the whole merge off the UI thread. Each step catches its own IOException, so later
     * steps still run after an earlier one fails.
     */
    class CombineMP4Task extends AsyncTask<Integer, Integer, Long> {
        @Override
        protected Long doInBackground(Integer... params) {
            String path = MyApplication.TMP_DIR.getAbsolutePath() + "/";
            try {
                // Mixes audio0.mp4 with the chosen music at factor .7 into audio.mp4, which the
                // loop below reads as every clip's audio source.
                MP4Builder builder = new MP4Builder(new File(path + "audio.mp4"), "comment", 576, 1024, 50);
                builder.mix(new File(path + "audio0.mp4"), new File(musicPath), .7);
                builder.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Progress 40 once mixing has finished or failed.
            publishProgress(BASE_PROGRESS * 2);
            long costTime = System.currentTimeMillis();
            Movie movie = null;
            try {
                // 0.mp4 is loaded only to reuse its Movie as a container; its tracks are cleared
                // and replaced by the appended ones.
                movie = MovieCreator.build(path + "0.mp4");
                movie.setTracks(new LinkedList<Track>());
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("camera", "e:" + e.getMessage());
            }
            int size = params[0];
            Track[] tracks = new Track[size];
            Track[] audioTracks = new Track[size];
            for (int i = 0; i < size; i++) {
                try {
                    Movie clipMovie = MovieCreator.build(path + i + ".mp4");
                    Movie audioMovie = MovieCreator.build(path + "audio" + ".mp4");
                    tracks[i] = clipMovie.getTracks().get(0);
                    audioTracks[i] = audioMovie.getTracks().get(0);
                    // Progress runs from 40 toward 80 across clips: with size 2, clip 0 reports 40
                    // and clip 1 reports 60.
                    publishProgress(BASE_PROGRESS * 2 + i * BASE_PROGRESS * 2 / size);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Appends the first video track of each clip, then the audio tracks, in clip
                // order, and writes the result to OUTPUT_NAME.
                movie.addTrack(new AppendTrack(tracks));
                Track audioTrack = new AppendTrack(audioTracks);
                movie.addTrack(audioTrack);
                Container result = new DefaultMp4Builder().build(movie);
                FileOutputStream fos = new FileOutputStream(
                        new File(String.format(path + OUTPUT_NAME)));
                try {
                    result.writeContainer(fos.getChannel());
                } finally {
                    fos.close();
                }
                // Progress 90 after the merged file is written.
                publishProgress(BASE_PROGRESS * 4 + BASE_PROGRESS / 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Temporary inputs are deleted only after the merge, since the loop above reads them.
            deleteFiles(size);
            String savePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath() + "/";
            // Timestamped gallery name such as BadSinger_yyyyMMdd_HHmmss.mp4, so each save gets
            // its own file in DCIM.
            String saveFileName = String.format(Locale.getDefault(), "BadSinger_%s.mp4", TimeUtils.timestampToDateString(System.currentTimeMillis(), "yyyyMMdd_HHmmss"));
            shareFilePath = path + "/" + OUTPUT_NAME;
            FileManager.copyFile(shareFilePath, savePath + saveFileName);
            updateGallery(savePath + saveFileName);

            // Measured from after the audio mix, so the returned time covers merging, copying and
            // the gallery update.
            long totalTime = System.currentTimeMillis() - costTime;
            // The thumbnail is taken from a frame of the merged video, marked with the play icon
            // and shrunk under MAX_BYTES, then saved as share.jpg.
            shareThumbnail = compressShareImage(generatShareImage(VideoUtils.getVideoFrame(shareFilePath)));
            thumbPath = MyApplication.instance.fileManager.saveImage("share.jpg", shareThumbnail);
            publishProgress(100);
            return totalTime;
        }

        /**
         * Removes every numbered clip file, every numbered audio file and the mixed audio.mp4;
         * errors are swallowed so cleanup never stops the task.
         */
        void deleteFiles(int size) {
            String path = MyApplication.TMP_DIR.getAbsolutePath() + "/";
            try {
                for (int i = 0; i < size; i++) {
                    new File(path + i + ".mp4").delete();
                    new File(path + "audio" + i + ".mp4").delete();
                }
                new File(path + "audio" + ".mp4").delete();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            saveProgressBar.setProgress(values[0]);
        }

        /**
         * Runs on the UI thread after the merge: shows the done button and the saved message,
         * hides the progress bar, and starts looping playback.
         */
        @Override
        protected void onPostExecute(Long totalTime) {
            findViewById(R.id.done_tv).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.save_tv)).setText(R.string.wtf_saved);
            saveProgressBar.setVisibility(View.INVISIBLE);
            throughWormholeTextView.setVisibility(View.GONE);
            setupVideoView();
            isInProgress = false;
        }
    }

    /**
     * Sends the merged video to one app by package. If startActivity throws, for example because
     * no app handles the intent, a toast shows the app name with the not-installed text.
     */
    void shareTo(String appName, String packageName) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareFilePath)));
        // Adds the uploaded URL after the caption; videoUrl stays empty until an upload succeeds.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText() + " " + videoUrl);
        MyApplication.copyText(shareIntent.getStringExtra(Intent.EXTRA_TEXT));
        shareIntent.setPackage(packageName);
        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            CustomToast.showToast(appName + " " + getResources().getString(R.string.not_installed), false, false);
        }
    }

    /**
     * No package is set, so the system picks the receiving app; the URL is not included here.
     */
    void shareMore() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(shareFilePath)));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        startActivity(shareIntent);
    }

    protected void showShareTipsDialog(DialogInterface.OnClickListener listener) {
        // Cannot be cancelled; the positive button's listener is the only way to go on.
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alert.setMessage(R.string.copy_caption_tips);
        alert.setPositiveButton(R.string.got_it, listener);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Posts the merged video to MAIN_HOST/upload. Width and height both take the smaller camera
     * preview dimension, e.g. a 1280×720 preview sends 720 for both.
     */
    void upload() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        int wh;
        wh = CameraCaptureActivity.mCameraPreviewWidth > CameraCaptureActivity.mCameraPreviewHeight ? CameraCaptureActivity.mCameraPreviewHeight : CameraCaptureActivity.mCameraPreviewWidth;
        try {
            params.put("video", new File(shareFilePath));
            params.put("width", wh);
            params.put("height", wh);
            params.put("name", getIntent().getStringExtra(EXTRA_MUSIC_NAME));
            findViewById(R.id.uploadProgress_layout).setVisibility(View.VISIBLE);
            uploadTipsTextView.post(uploadProgressRunnable);
            // Starts at 0% with totalSize 1, which avoids dividing by zero before real progress
            // arrives.
            setUploadProgress(0, 1);
            // Blocks finish until the response handler clears it on success or failure.
            isInProgress = true;
            asyncHttpClient.post(BaseShareActivity.this, UserAccount.MAIN_HOST + "/upload", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    findViewById(R.id.uploadProgress_layout).setVisibility(View.GONE);
                    uploadTipsTextView.removeCallbacks(uploadProgressRunnable);
                    // Reads data.webUrl from the JSON response; empty if missing. Subclasses
                    // receive it through onUploadSuccess.
                    videoUrl = JsonUtils.getString(JsonUtils.getObject(JsonUtils.Parse(responseBody), "data"), "webUrl", "");
                    isInProgress = false;
                    onUploadSuccess(videoUrl);
                    LogUtils.d("camera", "video url:" + videoUrl);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    CustomToast.showToast(R.string.upload_failed, false, false);
                    findViewById(R.id.uploadProgress_layout).setVisibility(View.GONE);
                    uploadTipsTextView.removeCallbacks(uploadProgressRunnable);
                    isInProgress = false;
                    Log.d("camera", "upload failure:" + statusCode + "," + error.getMessage());
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    setUploadProgress(bytesWritten, totalSize);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps bytesWritten to totalSize so the label never passes 100%. For example, 512 of 2048
     * bytes shows 25% and sets 0.25 on the ring. totalSize must be nonzero.
     */
    protected void setUploadProgress(long bytesWritten, long totalSize) {
        bytesWritten = bytesWritten > totalSize ? totalSize : bytesWritten;
        uploadProgressTextView.setText((int) ((bytesWritten * 100) / totalSize) + "%");
        roundProgressView.setProgress((float) bytesWritten / totalSize);
    }

    /**
     * Hook for subclasses, called only after a successful upload with the parsed URL.
     */
    protected void onUploadSuccess(String videoUrl) {

    }

    /**
     * Returns true when at least one installed activity resolves the intent.
     */
    public static boolean isIntentWillAccepted(Intent intent) {
        PackageManager packageManager = MyApplication.instance.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities == null || activities.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }
}
