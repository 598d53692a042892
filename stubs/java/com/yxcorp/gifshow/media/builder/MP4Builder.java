// A stand-in for the outside library class com.yxcorp.gifshow.media.builder.MP4Builder, written
// from this app's calls. No Java package here encodes AAC or H.264, so it only copies tracks of
// existing mp4 files with mp4parser: mix keeps the voice file's audio track (the music is not
// mixed in), and addVideo, which would need an encoder, does nothing.
package com.yxcorp.gifshow.media.builder;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects video and audio tracks and writes them to the output file on finish. Tracks of the
 * same kind from several calls are joined one after the other.
 */
public class MP4Builder {

    private static final String VIDEO = "vide";
    private static final String AUDIO = "soun";

    private final File output;
    private final List<Track> videoTracks = new ArrayList<Track>();
    private final List<Track> audioTracks = new ArrayList<Track>();
    private final List<Track> sourceTracks = new ArrayList<Track>();

    /**
     * The comment, size and frame rate describe frames given to addVideo, which has no encoder
     * here, so they are not used.
     */
    public MP4Builder(File output, String comment, int width, int height, int frameRate) {
        this.output = output;
    }

    /**
     * Keeps the voice file's audio track for the output. The music file and its volume are not
     * used: mixing would need an AAC encoder.
     */
    public void mix(File voice, File music, double musicVolume) throws IOException {
        if (!addTracks(voice, AUDIO, audioTracks, 0, 0)) {
            throw new IOException("no audio track in " + voice);
        }
    }

    /**
     * Takes the file's video and/or audio tracks, cropped to startMs..endMs when endMs is past
     * startMs. The third flag has no use here and is ignored.
     */
    public void addFile(File file, boolean useVideo, boolean useAudio, boolean flag, long startMs, long endMs)
            throws IOException {
        if (useVideo && !addTracks(file, VIDEO, videoTracks, startMs, endMs)) {
            throw new IOException("no video track in " + file);
        }
        if (useAudio && !addTracks(file, AUDIO, audioTracks, startMs, endMs)) {
            throw new IOException("no audio track in " + file);
        }
    }

    /**
     * Does nothing: encoding frames would need an H.264 encoder.
     */
    public void addVideo(byte[] frame, int length, int format, int width, int height, int rotation, boolean flag) {
    }

    /**
     * Writes the collected tracks, video first, and closes the source files.
     */
    public void finish() throws IOException {
        try {
            if (videoTracks.isEmpty() && audioTracks.isEmpty()) {
                throw new IOException("no track to write to " + output);
            }
            Movie movie = new Movie();
            addJoined(movie, videoTracks);
            addJoined(movie, audioTracks);
            Container container = new DefaultMp4Builder().build(movie);
            FileOutputStream out = new FileOutputStream(output);
            try {
                container.writeContainer(out.getChannel());
            } finally {
                out.close();
            }
        } finally {
            for (Track track : sourceTracks) {
                try {
                    track.close();
                } catch (IOException e) {
                    // already written or failed; nothing left to do with the source
                }
            }
            sourceTracks.clear();
            videoTracks.clear();
            audioTracks.clear();
        }
    }

    private boolean addTracks(File file, String handler, List<Track> into, long startMs, long endMs)
            throws IOException {
        Movie movie = MovieCreator.build(file.getAbsolutePath());
        sourceTracks.addAll(movie.getTracks());
        boolean found = false;
        for (Track track : movie.getTracks()) {
            if (handler.equals(track.getHandler())) {
                into.add(endMs > startMs ? crop(track, startMs, endMs) : track);
                found = true;
            }
        }
        return found;
    }

    /**
     * Keeps the samples starting in startMs..endMs; a video track starts at the sync sample at or
     * before that.
     */
    private static Track crop(Track track, long startMs, long endMs) throws IOException {
        long timescale = track.getTrackMetaData().getTimescale();
        long startTime = startMs * timescale / 1000;
        long endTime = endMs * timescale / 1000;
        long[] durations = track.getSampleDurations();
        int from = durations.length;
        int to = durations.length;
        long time = 0;
        for (int i = 0; i < durations.length; i++) {
            if (from == durations.length && time >= startTime) {
                from = i;
            }
            if (time >= endTime) {
                to = i;
                break;
            }
            time += durations[i];
        }
        long[] syncSamples = track.getSyncSamples();
        if (syncSamples != null) {
            int keyFrame = 0;
            for (long sample : syncSamples) {
                if (sample - 1 <= from) {
                    keyFrame = (int) (sample - 1);
                }
            }
            from = keyFrame;
        }
        if (from >= to) {
            throw new IOException("no samples in " + startMs + ".." + endMs + " ms");
        }
        if (from == 0 && to == durations.length) {
            return track;
        }
        return new CroppedTrack(track, from, to);
    }

    private static void addJoined(Movie movie, List<Track> tracks) throws IOException {
        if (tracks.size() == 1) {
            movie.addTrack(tracks.get(0));
        } else if (tracks.size() > 1) {
            movie.addTrack(new AppendTrack(tracks.toArray(new Track[tracks.size()])));
        }
    }
}
