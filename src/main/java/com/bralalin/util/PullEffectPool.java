package com.bralalin.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The pull effects GLBitmapPainter passes to its shader's pull uniform: each bends the texture
 * rows between a top and a bottom texture coordinate sideways by an offset factor.
 */
public class PullEffectPool {

	private static PullEffectPool instance;

	private final List<PullItem> items = new ArrayList<>();

	private PullEffectPool() {
	}

	public static synchronized PullEffectPool getInstance() {
		if (instance == null) {
			instance = new PullEffectPool();
		}
		return instance;
	}

	public synchronized int size() {
		return items.size();
	}

	/**
	 * Three floats per item, as the shader's vec3 reads them: offset factor (s), top (t) and
	 * bottom (p).
	 */
	public synchronized float[] to3fvArrays() {
		float[] result = new float[items.size() * 3];
		for (int i = 0; i < items.size(); i++) {
			PullItem item = items.get(i);
			result[i * 3] = item.offset;
			result[i * 3 + 1] = item.top;
			result[i * 3 + 2] = item.bottom;
		}
		return result;
	}

	static class PullItem {
		float offset;
		float top;
		float bottom;
	}
}
