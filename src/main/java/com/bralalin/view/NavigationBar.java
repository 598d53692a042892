/*
 * A top bar with left, center and right slots, each holding a text view and an image view inflated
 * from one layout. The text and image setters for a slot show one view of the pair and hide the
 * other. The setXxxView methods instead replace the content of a slot's container. One shared
 * click handler sends taps on either view of a slot to the matching callback of a single
 * registered listener, passing the bar itself rather than the tapped view.
 */
package com.bralalin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalin.desafinado.R;

/**
 * 这个类实现了在屏幕上方导航条的功能
 */

public class NavigationBar extends RelativeLayout {

	/**
	 * Each slot has a text/image pair, and the setters keep only one of the pair visible at a
	 * time.
	 */
	TextView leftTextView;
	TextView centerTextView;
	TextView rightTextView;

	ImageView leftImageView;
	ImageView centerImageView;
	ImageView rightImageView;

	/**
	 * Holds at most one listener; a later call to setOnNavigationBarClickListener replaces it, and
	 * null turns click delivery off.
	 */
	OnNavigationBarClickListener navigationBarClickListener;

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NavigationBar(Context context) {
		super(context);
		initView(context);
	}

	void initView(Context context) {
		// Attaching to this with attachToRoot true makes the inflated views children of the bar,
		// so the findViewById calls below can find them; all three constructors run this step.
		LayoutInflater.from(context).inflate(R.layout.navi_bar, this, true);
		leftTextView = (TextView) findViewById(R.id.left_tv);
		centerTextView = (TextView) findViewById(R.id.center_tv);
		rightTextView = (TextView) findViewById(R.id.right_tv);

		leftImageView = (ImageView) findViewById(R.id.left_img);
		centerImageView = (ImageView) findViewById(R.id.center_img);
		rightImageView = (ImageView) findViewById(R.id.right_img);

		initClickListener();
	}

	/**
	 * One OnClickListener instance serves all six views; it tells them apart by view id instead of
	 * using a handler per view.
	 */
	void initClickListener() {
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it can be set or changed after the view
				// has been built.
				if (navigationBarClickListener != null) {
					switch (v.getId()) {
					case R.id.left_tv:
					case R.id.left_img:
						// Text and image cases fall through to the same call, so the callback does
						// not say which of the two was tapped, and the argument is the bar, not v.
						navigationBarClickListener.onLeftClick(NavigationBar.this);
						break;
					case R.id.center_tv:
					case R.id.center_img:
						navigationBarClickListener.onCenterClick(NavigationBar.this);
						break;
					case R.id.right_tv:
					case R.id.right_img:
						navigationBarClickListener.onRightClick(NavigationBar.this);
						break;
					}
				}
			}

		};

		leftImageView.setOnClickListener(onClickListener);
		leftTextView.setOnClickListener(onClickListener);

		centerImageView.setOnClickListener(onClickListener);
		centerTextView.setOnClickListener(onClickListener);

		rightTextView.setOnClickListener(onClickListener);
		rightImageView.setOnClickListener(onClickListener);
	}

	/**
	 * 设置监听器
	 */
	public void setOnNavigationBarClickListener(OnNavigationBarClickListener l) {
		this.navigationBarClickListener = l;
	}

	/**
	 * 在左边显示文本
	 */
	public void setLeftText(CharSequence txt) {
		// Hiding the image first leaves the text as the only visible left view; setLeftImage does
		// the reverse.
		leftImageView.setVisibility(View.GONE);
		leftTextView.setVisibility(View.VISIBLE);
		leftTextView.setText(txt);
	}

	/**
	 * 在左边显示文本
	 */
	public void setLeftText(int res) {
		// Resolves the string resource here, so the text and resource overloads behave the same
		// way.
		setLeftText(getResources().getText(res));
	}

	/**
	 * 在左边显示图片
	 */
	public void setLeftImage(Bitmap bmp) {
		leftImageView.setVisibility(View.VISIBLE);

		leftImageView.setImageBitmap(bmp);

		leftTextView.setVisibility(View.GONE);
	}

	/**
	 * 在左边显示图片
	 */
	public void setLeftImage(int res) {
		// Like the Bitmap overload, but loads from a drawable resource id.
		leftImageView.setVisibility(View.VISIBLE);

		leftImageView.setImageResource(res);

		leftTextView.setVisibility(View.GONE);
	}

	/**
	 * 获取中间的文本控件
	 */
	public TextView getCenterTextView() {
		// Returns the live view, so callers can style it directly; later setCenterText calls will
		// still change its text and visibility.
		return centerTextView;
	}

	public ImageView getCenterImageView() {
		return centerImageView;
	}

	/**
	 * 在中间显示文本
	 * 
	 * @param txt
	 */
	public void setCenterText(CharSequence txt) {
		centerImageView.setVisibility(View.GONE);
		centerTextView.setVisibility(View.VISIBLE);
		centerTextView.setText(txt);
	}

	/**
	 * 在中间显示文本
	 */
	public void setCenterText(int res) {
		setCenterText(getResources().getText(res));
	}

	/**
	 * 在中间显示图片
	 * 
	 * @param res
	 */
	public void setCenterImage(int res) {
		centerImageView.setVisibility(View.VISIBLE);
		centerImageView.setImageResource(res);
		centerTextView.setVisibility(View.GONE);
	}

	// ***************************右部****************************

	/**
	 * 在右边显示文本
	 * 
	 * @param txt
	 */
	public void setRightText(CharSequence txt) {
		rightImageView.setVisibility(View.GONE);
		rightTextView.setVisibility(View.VISIBLE);
		rightTextView.setText(txt);
	}

	public TextView getLeftTextView() {
		return leftTextView;
	}

	public TextView getRightTextView() {
		return rightTextView;
	}

	/**
	 * 在右边显示文本
	 */
	public void setRightText(int res) {
		setRightText(getResources().getText(res));
	}

	/**
	 * 在右边显示图片
	 * 
	 * @param res
	 */
	public void setRightImage(int res) {
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setImageResource(res);
		rightTextView.setVisibility(View.GONE);
	}

	/**
	 * Clears whatever the left container holds and adds the given view as its only child. The
	 * listener only recognises the built-in ids, so clicks on the new view need their own handler.
	 */
	public void setLeftView(View view) {
		ViewGroup vg = (ViewGroup) findViewById(R.id.left_layout);
		vg.removeAllViews();
		vg.addView(view);
	}

	public void setCenterView(View view) {
		ViewGroup vg = (ViewGroup) findViewById(R.id.center_layout);
		vg.removeAllViews();
		vg.addView(view);
	}

	public void setRightView(View view) {
		ViewGroup vg = (ViewGroup) findViewById(R.id.right_layout);
		vg.removeAllViews();
		vg.addView(view);
	}

	/**
	 * Callbacks for the three slots. Each one receives the NavigationBar, as passed by the shared
	 * click handler above.
	 */
	public interface OnNavigationBarClickListener {
		/**
		 * 左部的View被点击时回调的方法
		 * 
		 * @param v
		 */
		void onLeftClick(View v);

		/**
		 * 中部的View被点击时回调的方法
		 * 
		 * @param v
		 */
		void onCenterClick(View v);

		/**
		 * 右部的View被点击时回调的方法
		 * 
		 * @param v
		 */
		void onRightClick(View v);
	}
}
