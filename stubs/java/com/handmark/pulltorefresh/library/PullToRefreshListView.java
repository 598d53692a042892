// A stand-in for the outside library class com.handmark.pulltorefresh.library.PullToRefreshListView,
// written from this app's calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. The pull header is the list's one header view (not selectable), so
 * item positions given to listeners count it as position 0.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener onLastItemVisibleListener;
    private AbsListView.OnScrollListener onScrollListener;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView listView = getRefreshableView();
        listView.addHeaderView(getHeaderLayout(), null, false);
        listView.setOnScrollListener(new ScrollForwarder());
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new PullListView(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * The listener gets every scroll call; the last-item check runs beside it.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    /**
     * Reports the last row once each time it comes into view, and again if rows were added while
     * it stayed in view.
     */
    private class ScrollForwarder implements AbsListView.OnScrollListener {

        private int reportedTotal = -1;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (onScrollListener != null) {
                onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            ListView listView = getRefreshableView();
            boolean hasRows = totalItemCount > listView.getHeaderViewsCount() + listView.getFooterViewsCount();
            boolean lastVisible = hasRows && firstVisibleItem + visibleItemCount >= totalItemCount;
            if (!lastVisible) {
                reportedTotal = -1;
            } else if (totalItemCount != reportedTotal) {
                reportedTotal = totalItemCount;
                if (onLastItemVisibleListener != null) {
                    onLastItemVisibleListener.onLastItemVisible();
                }
            }
        }
    }

    /**
     * Takes the touch stream over when the finger moves down with the first row at the top; the
     * list's own handling of that gesture is cancelled.
     */
    private class PullListView extends ListView {

        private static final float FRICTION = 2f;

        private final int touchSlop;
        private float downY;
        private float pullStartY;
        private boolean pulling;

        PullListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
                pulling = false;
            } else if (action == MotionEvent.ACTION_MOVE && !pulling
                    && event.getY() - downY > touchSlop && isReadyForPull()) {
                pulling = true;
                pullStartY = event.getY();
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                onPullStarted();
            }
            if (!pulling) {
                return super.dispatchTouchEvent(event);
            }
            if (action == MotionEvent.ACTION_MOVE) {
                onPullMoved(Math.round((event.getY() - pullStartY) / FRICTION));
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                pulling = false;
                onPullReleased();
            }
            return true;
        }

        private boolean isReadyForPull() {
            if (isRefreshing() || getFirstVisiblePosition() != 0) {
                return false;
            }
            return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
        }
    }
}
