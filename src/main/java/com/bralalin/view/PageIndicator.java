/*
 * A horizontal row of equal-width tabs built from an array of titles, where each tab is an inner
 * item view that shows a bottom marker while selected. setItems rebuilds the row and selects the
 * first tab. Tapping a tab reads the index stored in the tab's tag and passes it to
 * setSelectedItem, which moves the selection and notifies the listener. currentSelectedPosition is
 * the shared state that keeps the selected tab and the listener in step.
 */
package com.bralalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralalin.desafinado.R;

public class PageIndicator extends LinearLayout {
    /**
     * The index of the child tab that is currently selected; setItems resets it to 0 and
     * setSelectedItem updates it.
     */
    int currentSelectedPosition = 0;
    OnPageIndicatorClickListener onPageIndicatorClickListener;
    OnClickListener onIndicatorClickListener;

    public PageIndicator(Context context) {
        super(context);
        init(context);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        super.setOrientation(HORIZONTAL);

        // Built once and shared by every tab; it relies on generateItemView having stored an
        // Integer under R.id.tag_index.
        onIndicatorClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItem((Integer) v.getTag(R.id.tag_index));
            }
        };
    }

    /**
     * 设置指示器
     *
     * @param items
     */
    public void setItems(String[] items) {
        // Removing the old tabs first means repeated calls replace the row rather than append to
        // it.
        removeAllViews();
        for (int i = 0; i < items.length; i++) {
            addView(generateItemView(i, items[i]));
        }
        currentSelectedPosition = 0;
        // Expects at least one item, because child 0 is selected after the rebuild; setting
        // selected on child 0 shows its bottom marker through IndicatorItemView.setSelected.
        getChildAt(currentSelectedPosition).setSelected(true);
    }

    public void setItems(int[] res) {
        String[] items = new String[res.length];
        for (int i = 0; i < res.length; i++) {
            // Resolves each string resource, then hands off to the String overload so both paths
            // build tabs the same way.
            items[i] = getResources().getString(res[i]);
        }

        setItems(items);
    }

    public int getCurrentSelectedPosition() {
        return currentSelectedPosition;
    }

    /**
     * 生成指示器
     *
     * @param index
     * @param text
     * @return
     */
    IndicatorItemView generateItemView(int index, CharSequence text) {
        IndicatorItemView itemView = new IndicatorItemView(getContext());
        itemView.setText(text);
        // A zero width with weight 1 makes every tab take an equal share; for example, 4 tabs in a
        // 400px row get 100px each.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT); // 宽度设定为0
        params.weight = 1;// 按weight等分
        itemView.setLayoutParams(params);

        itemView.setTag(R.id.tag_index, Integer.valueOf(index));
        itemView.setOnClickListener(onIndicatorClickListener);
        return itemView;
    }

    public void setSelectedItem(int position) {
        // Selecting the tab that is already selected does nothing and fires no callback. The
        // listener also fires when this method is called from code, not only on taps.
        if (position != currentSelectedPosition) {
            // Selects the new tab before clearing the old one; the old index is still stored until
            // the assignment below.
            getChildAt(position).setSelected(true);
            getChildAt(currentSelectedPosition).setSelected(false);
            currentSelectedPosition = position;

            if (onPageIndicatorClickListener != null) {
                // The listener receives the new position and the selected tab, read back from the
                // children by index.
                onPageIndicatorClickListener.onClick(position, (IndicatorItemView) getChildAt(position));
            }
        }
    }

    public void setOnPageIndicatorClickListener(OnPageIndicatorClickListener l) {
        this.onPageIndicatorClickListener = l;
    }

    /**
     * This is an inner, non-static class, so an instance needs an enclosing PageIndicator;
     * generateItemView creates it with the indicator's context.
     */
    public class IndicatorItemView extends RelativeLayout {
        TextView textView;
        ImageView bottomIndicator;

        public IndicatorItemView(Context context) {
            super(context);
            init(context);
        }

        public IndicatorItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public IndicatorItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.page_indicator_item, this, true);
            textView = (TextView) findViewById(R.id.title_tv);
            bottomIndicator = (ImageView) findViewById(R.id.indicator_img);
        }

        public void setText(CharSequence text) {
            textView.setText(text);
        }

        public void setText(int resId) {
            textView.setText(resId);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            if (selected) {
                bottomIndicator.setVisibility(VISIBLE);
            } else {
                bottomIndicator.setVisibility(INVISIBLE);
            }
        }
    }

    public interface OnPageIndicatorClickListener {
        void onClick(int position, IndicatorItemView itemView);
    }
}
