/*
 * Shows one video above a comment list. The player, its preview cover and a progress bar sit in a
 * header view placed over the inherited list, whose rows come from CommentAdapter. Playback begins
 * only once the header's TextureView has a surface. At that point a MediaPlayer is created that
 * streams videoUrl through the app's caching proxy and loops. The player is released when the
 * surface is destroyed. The progress bar is hidden by whichever comes first: buffering reaching
 * 100, or the cache listener (registered in onResume, removed in onPause) reporting the whole file
 * cached.
 */
package com.bralalin.desafinado;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.danikula.videocache.CacheListener;
import com.squareup.picasso.Picasso;
import com.bralalin.adapter.CommentAdapter;
import com.bralalin.adapter.ListDataAdapter;

import java.io.File;
import java.io.IOException;

public class VideoDetailActivity extends ListDataActivity implements CacheListener {

    @Override
    public int getLayoutRes() {
        return R.layout.activity_video_detail;
    }

    public final static String EXTRA_PREVIEW_IMAGE_URL = "com.bralalin.desafinado.VideoDetailActivity.imageUrl";
    public final static String EXTRA_PREVIEW_SONG = "com.bralalin.desafinado.VideoDetailActivity.song";

    @Override
    protected void onInitView() {
        super.onInitView();
        // Inflated with no parent and handed to the adapter's setHeaderView; the player views
        // below are looked up in this header, while name_tv and back_img come from the activity
        // layout itself.
        View headerView = LayoutInflater.from(this).inflate(R.layout.cell_video, null);
        listViewHelper.getAdapter().setHeaderView(headerView);
        // This field is later read by both the buffering callback and onCacheAvailable, so those
        // rely on onInitView having run first.
        progressBar = (ProgressBar) headerView.findViewById(R.id.video_progressBar);
        TextureView textureView = (TextureView) headerView.findViewById(R.id.video_TextureView);
        // The texture and the preview image both get height screenWidth (for example 1080 px on a
        // 1080 px wide screen), so the cover image fills the same box as the video it hides.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)textureView.getLayoutParams();
        lp.height = MyApplication.screenWidth;
        textureView.setLayoutParams(lp);
        final ImageView previewImageView = (ImageView)headerView.findViewById(R.id.preview_img);
        lp = (RelativeLayout.LayoutParams)previewImageView.getLayoutParams();
        lp.height = MyApplication.screenWidth;
        previewImageView.setLayoutParams(lp);
        // The still image is the item's preview image. noFade makes the cover appear at once
        // rather than fading in over the blank texture.
        Picasso.with(this).load(getIntent().getStringExtra(EXTRA_PREVIEW_IMAGE_URL)).noFade().into(previewImageView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            // Kept so onSurfaceTextureDestroyed can release the Surface wrapped around this
            // texture.
            Surface surface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // The player is built here rather than in onInitView because setSurface needs the
                // SurfaceTexture, which only exists once the TextureView is attached.
                try {
                    mediaPlayer = new MediaPlayer();
                    // The data source is the proxy URL for videoUrl, not videoUrl itself, so the
                    // video is read through the videocache local server; onResume registers the
                    // cache listener for the same videoUrl.
                    mediaPlayer.setDataSource(VideoDetailActivity.this, Uri.parse(MyApplication.getProxy(VideoDetailActivity.this).getProxyUrl(videoUrl)));
                    surface = new Surface(surfaceTexture);
                    mediaPlayer.setSurface(surface);
                    mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mediaPlayer, int progress) {
                            // progress is a percentage; at 100 the stream is fully buffered and
                            // the bar is hidden.
                            if (progress == 100) {
                                progressBar.setVisibility(View.GONE);
                            }
                            progressBar.setProgress(progress);
                        }
                    });
                    mediaPlayer.setLooping(true);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // start runs at once, but the cover is removed only 300 ms later,
                            // giving playback time to draw before the still image disappears.
                            previewImageView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    previewImageView.setVisibility(View.GONE);
                                }
                            }, 300);
                            mediaPlayer.start();
                        }
                    });
                    // prepareAsync returns immediately and onPrepared above starts playback; an
                    // IOException from setDataSource is only printed, leaving the cover showing
                    // and nothing playing.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // stop() is refused while the player is idle or still preparing, so only a playing
                // player is stopped; release is valid in every state. Returning true lets
                // TextureView release the SurfaceTexture.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                if (surface != null) {
                    surface.release();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        TextView singerTextView = (TextView) headerView.findViewById(R.id.singer_tv);
        TextView cryCountTextView = (TextView) headerView.findViewById(R.id.cryCount_tv);
        TextView commentCountTextView = (TextView) headerView.findViewById(R.id.commentCount_tv);

        ((TextView)findViewById(R.id.name_tv)).setText(getIntent().getStringExtra(EXTRA_PREVIEW_SONG));

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initInputBar();
    }

    void initInputBar() {
        View inputBar = findViewById(R.id.input_bar);
        EditText editText = (EditText)inputBar.findViewById(R.id.input_et);

        // TRANSCRIPT_MODE_NORMAL scrolls to the newest row when data changes only if the last row
        // is already on screen.
        pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {

                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public String getAPI() {
        return "/song?category=ktv";
    }

    @Override
    public ListDataAdapter getDataAdapter() {
        return new CommentAdapter();
    }

    /**
     * Packs the preview image URL and song title that onInitView reads back from the intent
     * extras.
     */
    public static void launch(final Context context, final String previewImageUrl, final String song) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra(EXTRA_PREVIEW_IMAGE_URL, previewImageUrl);
        intent.putExtra(EXTRA_PREVIEW_SONG, song);

        context.startActivity(intent);
    }

    MediaPlayer mediaPlayer;
    String videoUrl = "http://cdn.example/videoBadSinger_20160222_222348.mp4";
    ProgressBar progressBar;

    @Override
    protected void onResume() {
        super.onResume();
        // Registered for videoUrl, the same URL given to the proxy, so onCacheAvailable reports
        // this video's download; onPause unregisters, pairing each resume with one removal.
        MyApplication.getProxy(this).registerCacheListener(this, videoUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getProxy(this).unregisterCacheListener(this);
    }

    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        // At 100 percent the whole file is on disk, so the bar is hidden just as when buffering
        // completes.
        if (percentsAvailable == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
