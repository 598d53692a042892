/*
 * A circular progress ring made of a faint full circle as a background track and a solid arc whose
 * sweep follows a progress fraction. onMeasure sizes the arc bounds to the view, and setProgress
 * clamps the fraction and triggers a redraw.
 */
package com.bralalin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bralalin.util.DensityUtils;

public class RoundProgressView extends View {
    /**
     * The stroke width is converted from dp once, when the class loads, and both paints use it.
     */
    private static final float STROKE_WIDTH = DensityUtils.dp2px(4);

    float strokeWidth = STROKE_WIDTH;

    Paint progressPaint;
    Paint secondaryProgressPaint;

    RectF circleRectF;

    /**
     * A fraction from 0 to 1; setProgress keeps it in that range.
     */
    float progress = 0;

    public RoundProgressView(Context context) {
        super(context);
        init(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        setWillNotDraw(false);
        progressPaint = new Paint();
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        // Round caps give the ends of the progress arc rounded tips; the track paint keeps the
        // default caps.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);

        secondaryProgressPaint = new Paint();
        secondaryProgressPaint.setColor(0xFFFFFFFF);
        secondaryProgressPaint.setStrokeWidth(strokeWidth);
        secondaryProgressPaint.setStyle(Paint.Style.STROKE);
        secondaryProgressPaint.setAntiAlias(true);
        // Set after setColor, because setColor also replaces the alpha. (int)(255 * 0.3f) is 76,
        // which gives about 30% opacity.
        secondaryProgressPaint.setAlpha((int) (255 * 0.3f));

        circleRectF = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 计算圆弧的范围
        circleRectF.left = strokeWidth * 0.5f;
        circleRectF.top = strokeWidth * 0.5f;
        circleRectF.right = getMeasuredWidth() - strokeWidth * 0.5f;
        circleRectF.bottom = getMeasuredHeight() - strokeWidth * 0.5f;
    }

    public void setProgress(float progress) {
        // Clamps the value: 1.5 becomes 1, a full ring, and -0.2 becomes 0, no arc.
        if (progress > 1) {
            this.progress = 1;
        } else if (progress < 0) {
            this.progress = 0;
        } else {
            this.progress = progress;
        }
        // Asks the view to redraw, so onDraw runs with the new sweep.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 绘制二级进度
        canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, getWidth() * 0.5f - strokeWidth * 0.5f, secondaryProgressPaint);

        // 绘制主进度
        canvas.drawArc(circleRectF, 270, 360 * progress, false, progressPaint);
    }
}
