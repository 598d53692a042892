// A stand-in for the outside library class com.handmark.pulltorefresh.library.internal.LoadingLayout,
// written from this app's calls (the subclass AnimLoadingLayout).
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The pull header: an image and a progress bar, one over the other at the bottom of the header.
 * Its shown height is the pull height set by the list, so pulling reveals the content from its
 * bottom edge; the content's own height is the refresh threshold.
 */
public abstract class LoadingLayout extends FrameLayout {

    private static final int PADDING_DP = 12;

    protected final ImageView mHeaderImage;
    protected final ProgressBar mHeaderProgress;

    private int pullHeight;
    private int contentHeight;

    /**
     * Only vertical pulling from the start is done here, so the mode, orientation and attributes
     * are accepted for the subclass's constructor but not read.
     */
    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context);
        int padding = Math.round(PADDING_DP * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);

        mHeaderImage = new ImageView(context);
        mHeaderImage.setImageResource(getDefaultDrawableResId());
        addView(mHeaderImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(GONE);
        addView(mHeaderProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        onLoadingDrawableSet(mHeaderImage.getDrawable());
    }

    /**
     * The content is measured at its natural height, and the header reports the pull height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        contentHeight = getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), pullHeight);
    }

    /**
     * The natural height of the content, known after the first measure; 0 before.
     */
    public final int getContentSize() {
        return contentHeight;
    }

    public final void setPullHeight(int height) {
        if (height != pullHeight) {
            pullHeight = height;
            requestLayout();
        }
    }

    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        refreshingImpl();
    }

    public final void reset() {
        resetImpl();
    }

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();

    protected abstract int getDefaultDrawableResId();
}
