/*
 * Shows a start page for two seconds, then opens CameraCaptureActivity and finishes, while its
 * lifecycle callbacks report app activation to the Facebook AppEventsLogger and open and close
 * Flurry sessions. It also holds AsyncTasks that work on MP4 files in a fixed folder under
 * external storage. CombineMp4Task appends the video and audio tracks of two numbered clips into
 * combine-output.mp4. RetrieveEachFrameTask decodes that file frame by frame, stamps a frame
 * counter on each frame and re-encodes it as handled.mp4. BuildMP4Task assembles yx.mp4 from one
 * video file and one audio file.
 */
package com.bralalin.desafinado;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.bralalin.util.LocaleUtils;
import com.yxcorp.gifshow.media.MediaDecoder;
import com.yxcorp.gifshow.media.builder.MP4Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;

public class MainActivity extends BaseHttpActivity {
    public static final String TAG = "camera";
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void onInitView() {
        LocaleUtils.release();
        LocaleUtils.getInstance();
        // The 2000 ms delay is posted on the start-page image view; finishing after starting the
        // camera screen keeps this page out of the back stack.
        findViewById(R.id.startPage_img).postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.startCameraActivity();
                MainActivity.this.finish();
            }
        },2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // deactivateApp in onPause pairs with activateApp in onResume, so each visible period is
        // reported once.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Flurry sessions follow onStart and onStop, a wider span than the Facebook onResume and
        // onPause pair.
        FlurryAgent.onEndSession(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    public void startCameraActivity() {
        final Intent intent = new Intent(this, CameraCaptureActivity.class);
        startActivity(intent);
    }

    /**
     * Reads the output of CombineMp4Task, so that file has to exist first.
     */
    class RetrieveEachFrameTask extends AsyncTask<Integer,Integer,Long> {
        @Override
        protected Long doInBackground(Integer... params) {
            String rootPath = Environment.getExternalStorageDirectory() + "/jizha/";
            try {
                long start = System.currentTimeMillis();
                MediaDecoder mediaDecoder = new MediaDecoder(new File(rootPath + "combine-output.mp4"),1024,
                        50);
                // One bitmap is reused for every frame; RGB_565 takes 2 bytes per pixel, so
                // getByteCount is 576 × 1024 × 2 = 1,179,648 bytes.
                Bitmap bmp = Bitmap.createBitmap(576,1024, Bitmap.Config.RGB_565);
                int count = 0;
                MP4Builder mp4Builder = new MP4Builder(new File(rootPath + "handled.mp4"),"comment",576,1024,	50);
                Log.d(TAG,"start decode, duration:"+mediaDecoder.getDuration());
                Paint paint = new Paint();
                paint.setTextSize(50);
                paint.setColor(Color.RED);
                // The loop runs as long as nextBitmap returns true, and each pass works on the
                // pixels left in bmp.
                while(mediaDecoder.nextBitmap(bmp,true)) {
                    Canvas canvas = new Canvas(bmp);
                    // The counter is drawn before the pixels are copied, so it appears in the
                    // encoded frame; count is the zero-based frame number.
                    canvas.drawText("Frame:" + count,100,100,paint);
                    // A new heap buffer the size of the bitmap is allocated per frame, and its
                    // backing array goes to the builder.
                    ByteBuffer bb = ByteBuffer.allocate(bmp.getByteCount());
                    bmp.copyPixelsToBuffer(bb);
                    mp4Builder.addVideo(bb.array(), bmp.getByteCount(), 44, 576, 1024 , 0, false);
                    count++;
                }
                // finish runs only after the loop ends; an IOException from the decoder or builder
                // skips it and only prints the trace.
                mp4Builder.finish();
                Log.d(TAG, count+":" +(System.currentTimeMillis() - start));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return 0l;
        }
    }
    class ClipVideoTask extends AsyncTask<String,Integer,Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            return null;
        }
    }
    /**
     * Combines the video and audio of the first clip into yx.mp4; the two addFile calls use the
     * same 0 and 7000L bounds and differ only in which of the first two flags is set.
     */
    class BuildMP4Task extends AsyncTask<Integer,Integer,Long> {
        @Override
        protected Long doInBackground(Integer... params) {
            String rootPath = Environment.getExternalStorageDirectory() + "/jizha/";
            MP4Builder mp4Builder = null;
            try {
                mp4Builder = new MP4Builder(new File(rootPath+"yx.mp4"),"comment",576,1024,50);
                mp4Builder.addFile(new File(rootPath+"0.mp4"), true, false,false, 0,7000L);
                mp4Builder.addFile(new File(rootPath+"audio0.mp4"), false, true, false, 0,7000L);
                mp4Builder.finish();
            } catch (IOException e) {
                Log.d(TAG,"build failed:"+e.getMessage());
                e.printStackTrace();
            }
            return 0l;
        }
    }

    void process() {
    }


    /**
     * Concatenates two clips into combine-output.mp4: the video tracks of 0.mp4 and 1.mp4 and the
     * audio tracks of audio0.mp4 and audio1.mp4, in that order. params[0] is required and sets how
     * many leading audio samples each clip loses.
     */
    class CombineMp4Task extends AsyncTask<Integer,Integer,Long> {
        @Override
        protected Long doInBackground(Integer... params) {
            String rootPath = Environment.getExternalStorageDirectory() + "/jizha/";
            long startTime = System.currentTimeMillis();
            Movie output = null;
            try {
                // 0.mp4 is only used to obtain a Movie; its tracks are replaced with an empty list
                // so just the appended tracks end up in the output.
                output = MovieCreator.build(rootPath + "0.mp4");
                output.setTracks(new LinkedList<Track>());

            } catch (IOException e1) {
                e1.printStackTrace();
                return -1l;
            }
            Track movieTracks[] = new Track[2];
            Track audioTracks[] = new Track[2];

            for (int i = 0 ; i < 2; i++) {
                try {
                    Movie movie = MovieCreator.build(rootPath + i +".mp4");
                    Movie audio = MovieCreator.build(rootPath + "audio"+i+".mp4");
                    // Only the first track of each file is used, so each input must hold its video
                    // or audio as track 0.
                    movieTracks[i] = movie.getTracks().get(0);
                    audioTracks[i] = audio.getTracks().get(0);
                    // The crop keeps samples from params[0] to the end; with params[0] = 11 and
                    // 500 samples, samples 11 to 499 remain, 489 in all.
                    audioTracks[i] = new CroppedTrack(audioTracks[i],params[0],audioTracks[i].getSamples().size());

                    Log.d(TAG, i + "samples:" + movieTracks[i].getSamples().size() + ":" + audioTracks[i].getSamples().size());

                } catch (IOException e) {
                    e.printStackTrace();
                    return -1l;
                }

            }
            try {
                // AppendTrack joins the samples in array order, clip 0 first, so the audio crop is
                // applied at the start of each clip, not just once.
                output.addTrack(new AppendTrack(movieTracks));
            AppendTrack audioAppendTrack = new AppendTrack(audioTracks);
            output.addTrack(audioAppendTrack);
            // Both appended tracks are muxed into one container and written to combine-output.mp4.
            // The returned value is the elapsed time in milliseconds, or -1 when a file could not
            // be read.
            Container out = new DefaultMp4Builder().build(output);
                FileOutputStream fos = new FileOutputStream(new File(String.format(rootPath + "combine-output.mp4")));
                try {
                    out.writeContainer(fos.getChannel());
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A write failure is only printed, so the elapsed time is still returned in that case.
            long cost = System.currentTimeMillis() - startTime;
            Log.d(TAG, "cost:" + cost);
            return cost;
        }

        /**
         * Pairs the video of i.mp4 with the audio of audio<i>.mp4, dropping its first 11 samples.
         * The result is written to a new file that then replaces i.mp4, because the tracks are
         * still read from i.mp4 while the result is written.
         */
        public void muxVideoAndAudio(int i) {
            String rootPath = Environment.getExternalStorageDirectory() + "/jizha/";
            Movie output = null;
            try {
                // As in doInBackground, this first Movie only provides the container and gets its
                // tracks replaced.
                output = MovieCreator.build(rootPath + i + ".mp4");
                output.setTracks(new LinkedList<Track>());

                Movie movie = MovieCreator.build(rootPath + i + ".mp4");
                Movie audio = MovieCreator.build(rootPath + "audio" + i + ".mp4");
                output.addTrack(movie.getTracks().get(0));
                // The 11 dropped audio samples here are fixed, unlike the params[0] count in
                // doInBackground.
                output.addTrack( new CroppedTrack(audio.getTracks().get(0),11,audio.getTracks().get(0).getSamples().size()));
                Container out = new DefaultMp4Builder().build(output);
                File muxed = new File(rootPath + i + "-muxed.mp4");
                FileOutputStream fos = new FileOutputStream(muxed);
                try {
                    out.writeContainer(fos.getChannel());
                } finally {
                    fos.close();
                }
                muxed.renameTo(new File(String.format(rootPath + i + ".mp4")));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
