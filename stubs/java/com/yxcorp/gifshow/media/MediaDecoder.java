// A stand-in for the outside library class com.yxcorp.gifshow.media.MediaDecoder, written from
// this app's calls. No video decoder runs here: the duration is read from the mp4's header, and
// nextBitmap gives no frame.
package com.yxcorp.gifshow.media;

import android.graphics.Bitmap;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import java.io.File;
import java.io.IOException;

public class MediaDecoder {

    private final long durationMs;

    /**
     * The frame size and rate describe the frames nextBitmap would give, so they are not used.
     */
    public MediaDecoder(File file, int frameSize, int frameRate) throws IOException {
        IsoFile isoFile = new IsoFile(file.getAbsolutePath());
        try {
            if (isoFile.getMovieBox() == null || isoFile.getMovieBox().getMovieHeaderBox() == null) {
                throw new IOException("no movie header in " + file);
            }
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            durationMs = header.getTimescale() > 0 ? header.getDuration() * 1000 / header.getTimescale() : 0;
        } finally {
            isoFile.close();
        }
    }

    /**
     * The duration in milliseconds.
     */
    public long getDuration() {
        return durationMs;
    }

    /**
     * Always false: there is no decoder to draw a frame into the bitmap.
     */
    public boolean nextBitmap(Bitmap bitmap, boolean filter) {
        return false;
    }
}
