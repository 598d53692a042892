/*
 * Draws a draggable crop window over a horizontal range, with faded areas left of startPosition
 * and right of endPosition. A touch near either edge picks that edge, and moves shift it while
 * keeping the window between MIN_WIDTH and maxWindowWidth and inside the view. Each move reports
 * both edges to the listener as fractions of the view width. Positions are pixels from the left
 * edge and start at 0 and 100.
 */
package com.bralalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bralalin.desafinado.R;

public class CropVideoWindowView extends View {

	Drawable fadeBackground;

	Drawable cropWindow;

	int startPosition;

	int endPosition = 100;

	/**
	 * The edge the current gesture drags; it is reset to TARGET_NONE on each ACTION_DOWN.
	 */
	int currentTarget = 0;

	final static int TARGET_NONE = 0;

	final static int TARGET_START_POSITION = 1;

	final static int TARGET_END_POSITION = 2;

	int maxWindowWidth = 300;

	OnWindowDraglListener onWindowDraglListener;

	float lastPosition;
	
	final static int BORDER_WIDTH = 14;
	/**
	 * 34 pixels, the lower width bound that drags clamp to.
	 */
	final static int MIN_WIDTH = BORDER_WIDTH+20;

	public CropVideoWindowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CropVideoWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CropVideoWindowView(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {
		setWillNotDraw(false);
		fadeBackground = getResources().getDrawable(R.drawable.crop_window_bg);
		cropWindow = getResources().getDrawable(R.drawable.crop_window);
	}

	public void setMaxWindowWidth(int maxWindowWidth) {
		// Capped at the view width once laid out: a 300 request on a 250-pixel view stores 250.
		// Before layout the width is 0, so the value is kept as given.
		this.maxWindowWidth = maxWindowWidth;
		if (getWidth() > 0) {
			if (getWidth() < maxWindowWidth) {
				this.maxWindowWidth = getWidth();
			}
		}
	}

	public void setStartPosition(int position) {
		startPosition = position;
		invalidate();
	}

	public void setEndPosition(int position) {
		endPosition = position;
		if (getWidth() > 0) {
			if (position > getWidth()) {
			}
		}
		invalidate();
	}

	public void setOnWindowDraglListener(OnWindowDraglListener onWindowDraglListener) {
		this.onWindowDraglListener = onWindowDraglListener;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	};

	@Override
	protected void onDraw(Canvas canvas) {
		fadeBackground.setBounds(0, 0, startPosition, getHeight());
		fadeBackground.draw(canvas);
		fadeBackground.setBounds(endPosition, 0, getWidth(), getHeight());
		fadeBackground.draw(canvas);
		cropWindow.setBounds(startPosition, 0, endPosition, getHeight());
		cropWindow.draw(canvas);
	}

	public interface OnWindowDraglListener {

		public void onDrag(CropVideoWindowView view, float startPosition, float endPosition);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			currentTarget = TARGET_NONE;
			lastPosition = ev.getX();
			// Edges are picked only while the window has positive width. Each hit zone is 40
			// pixels centred on its edge, so a start at 100 catches x from 80 to 120. The start
			// edge is tested first, so it wins where the zones overlap.
			if (startPosition < endPosition) {
				// 靠头，延伸20像素
				if (hitPosition(startPosition - 20, 40, ev.getX())) {
					currentTarget = TARGET_START_POSITION;
					// 靠尾
				} else if (hitPosition(endPosition - 20, 40, ev.getX())) {
					currentTarget = TARGET_END_POSITION;
				}
			}
			Log.d("camera", "target:" + currentTarget);
			break;
		case MotionEvent.ACTION_MOVE:
			if (currentTarget == TARGET_NONE) {
				break;
			}
			float dx = ev.getX() - lastPosition;
			if (currentTarget == TARGET_START_POSITION) {
				// Moving the start edge left widens the window, so the move stops at
				// maxWindowWidth; moving it right narrows the window and stops at MIN_WIDTH. A
				// blocked move leaves the switch before lastPosition updates, so the next delta is
				// measured from the last handled point.
				if (dx < 0 && endPosition - startPosition >= maxWindowWidth) {
					break;
				}
				if (dx > 0 && endPosition - startPosition <= MIN_WIDTH) {
					break;
				}
				// The float delta is truncated to whole pixels, the window is kept between the
				// minimum and maximum widths, and the edge is clamped at 0.
				startPosition += dx;
				// With endPosition 400 and maxWindowWidth 300, the start stays within 100 to 366.
				startPosition = Math.min(Math.max(startPosition, endPosition - maxWindowWidth), endPosition - MIN_WIDTH);
				if (startPosition < 0) {
					startPosition = 0;
				}
				performDrag();
			} else if (currentTarget == TARGET_END_POSITION) {
				if (dx < 0 && endPosition - startPosition <= MIN_WIDTH) {
					break;
				}
				// For the end edge the directions are reversed, and the edge is clamped at the
				// same widths and at the view width.
				if (dx > 0 && endPosition - startPosition >= maxWindowWidth) {
					break;
				}
				endPosition += dx;
				// With startPosition 100 and maxWindowWidth 300, the end stays within 134 to 400
				// and then within the view width.
				endPosition = Math.min(Math.max(endPosition, startPosition + MIN_WIDTH), startPosition + maxWindowWidth);
				if (endPosition > getWidth()) {
					endPosition = getWidth();
				}
				performDrag();
			}
			lastPosition = ev.getX();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		// Returning true keeps this view receiving the rest of each gesture.
		return true;
	}

	boolean hitPosition(int position, int length, float x) {
		if (x >= position && x <= position + length) {
			return true;
		}
		return false;
	}

	void performDrag() {
		if (onWindowDraglListener != null) {
			// For example, a 600-pixel view with edges at 150 and 450 reports 0.25 and 0.75.
			onWindowDraglListener.onDrag(this, (float) startPosition / (float) getWidth(), (float) endPosition / (float) getWidth());
		}
	}
}
