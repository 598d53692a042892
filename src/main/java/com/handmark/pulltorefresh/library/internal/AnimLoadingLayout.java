/*
 * Loading layout for pull-to-refresh that shows its still image while the user pulls and swaps it
 * for the progress indicator once refreshing starts. The other state hooks do nothing, and a
 * drawable passed in by the caller is ignored. The image shown is the loading_still drawable
 * returned as the default.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bralalin.desafinado.R;

public class AnimLoadingLayout extends LoadingLayout {

	static final int ROTATION_ANIMATION_DURATION = 1200;

	public AnimLoadingLayout(Context context, final PullToRefreshBase.Mode mode, final PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);
	}

	@Override
	public void onLoadingDrawableSet(Drawable imageDrawable) {
		// NO-OP
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		// Pulling can follow a refresh, so the image is shown again and the progress indicator
		// hidden.
		mHeaderImage.setVisibility(VISIBLE);
		mHeaderProgress.setVisibility(GONE);
	}

	@Override
	protected void pullToRefreshImpl() {
		// NO-OP
	}

	@Override
	protected void refreshingImpl() {
		mHeaderImage.setVisibility(GONE);
		mHeaderProgress.setVisibility(VISIBLE);
	}

	@Override
	protected void releaseToRefreshImpl() {
		// NO-OP
	}

	@Override
	protected void resetImpl() {
		// NO-OP
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.loading_still;
	}
}
