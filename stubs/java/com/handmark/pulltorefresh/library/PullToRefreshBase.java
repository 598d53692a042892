// A stand-in for the outside library class com.handmark.pulltorefresh.library.PullToRefreshBase,
// written from this app's calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.internal.AnimLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Wraps a refreshable view and keeps the pull state: the subclass reports the pull distance from
 * its touch handling, and this class sizes the header, switches its states and calls the refresh
 * listener once a pull is released past the header's height.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public enum Orientation {
        VERTICAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final int DEFAULT_THRESHOLD_DP = 60;

    private final LoadingLayout headerLayout;
    private final T refreshableView;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean pastThreshold;

    /**
     * The layout's attributes go to the refreshable view, so this wrapper keeps only its id and
     * layout params: its padding and background are cleared so they are not applied twice.
     */
    @SuppressWarnings("deprecation")
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
        setBackgroundDrawable(null);
        headerLayout = new AnimLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected final LoadingLayout getHeaderLayout() {
        return headerLayout;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Hides the header after a refresh. Does nothing when no refresh is showing.
     */
    public void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            headerLayout.reset();
            headerLayout.setPullHeight(0);
        }
    }

    protected final void onPullStarted() {
        pastThreshold = false;
        headerLayout.pullToRefresh();
    }

    protected final void onPullMoved(int distance) {
        int height = Math.max(distance, 0);
        int threshold = getThreshold();
        headerLayout.setPullHeight(height);
        headerLayout.onPull((float) height / threshold);
        if (!pastThreshold && height >= threshold) {
            pastThreshold = true;
            headerLayout.releaseToRefresh();
        } else if (pastThreshold && height < threshold) {
            pastThreshold = false;
            headerLayout.pullToRefresh();
        }
    }

    /**
     * Past the threshold the header stays at its content height while refreshing; otherwise it
     * closes.
     */
    protected final void onPullReleased() {
        if (pastThreshold) {
            pastThreshold = false;
            refreshing = true;
            headerLayout.setPullHeight(getThreshold());
            headerLayout.refreshing();
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else {
            headerLayout.setPullHeight(0);
            headerLayout.reset();
        }
    }

    private int getThreshold() {
        int size = headerLayout.getContentSize();
        if (size > 0) {
            return size;
        }
        return Math.round(DEFAULT_THRESHOLD_DP * getResources().getDisplayMetrics().density);
    }
}
