package com.bralalin.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class VideoUtils {

	/**
	 * A representative frame of the video as a mutable ARGB_8888 bitmap, or null when the file
	 * cannot be read or has no frame.
	 */
	public static Bitmap getVideoFrame(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			Bitmap frame = retriever.getFrameAtTime();
			if (frame == null) {
				return null;
			}
			Bitmap mutable = frame.copy(Bitmap.Config.ARGB_8888, true);
			if (mutable != frame) {
				frame.recycle();
			}
			return mutable;
		} catch (RuntimeException e) {
			LogUtils.d("video", "no frame:" + e.getMessage());
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}
}
