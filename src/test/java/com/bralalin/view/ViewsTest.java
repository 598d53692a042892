/*
 * Robolectric tests for the app's custom views and its toast helper. Each test builds a view or an
 * activity, lays it out at a fixed size where geometry matters, and drives it with setters, clicks
 * or raw touch events. It then checks visibility, listener output, the drawing recorded by the
 * shadow canvas, or the toasts shown. Listener callbacks append strings to calls, so one equals
 * assertion checks both the order and the values of the callbacks.
 */
package com.bralalin.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.view.*;
import android.widget.*;

import com.bralalin.desafinado.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

public class ViewsTest extends AppTestCase {
    android.content.Context c = RuntimeEnvironment.getApplication();
    List<String> calls = new ArrayList<>();

    /**
     * Measures with EXACTLY specs and lays the view out at the origin, so getWidth and the child
     * sizes hold the given numbers. The width assertions and drawing bounds below depend on this,
     * since a view that was never laid out has zero size.
     */
    static <V extends View> V laidOut(V v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
        return v;
    }

    /**
     * Sends one event at height 10, which is inside the 50 px views used here; only x varies
     * between calls.
     */
    static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void soundLibraryBarSwapsTextAndImageAndCenterAndRightDoNotClose() {
        SoundLibraryActivity a = Robolectric.buildActivity(SoundLibraryActivity.class).setup().get();
        NavigationBar bar = a.findViewById(R.id.navi_bar);
        assertEquals("Cancel", bar.leftTextView.getText().toString());
        assertEquals(View.GONE, bar.leftImageView.getVisibility());
        bar.setCenterImage(R.drawable.ic_launcher);
        bar.setRightImage(R.drawable.ic_launcher);
        bar.setLeftImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // GONE is 8, VISIBLE is 0 and INVISIBLE is 4, so the AND of the three visibilities is 8
        // only when all three text views are GONE.
        assertEquals(View.GONE, bar.leftTextView.getVisibility() & bar.centerTextView.getVisibility() & bar.rightTextView.getVisibility());
        bar.centerImageView.performClick();
        bar.rightImageView.performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void pageIndicatorSplitsRowAndNotifiesOnChangeOnly() {
        PageIndicator p = new PageIndicator(c);
        p.setOnPageIndicatorClickListener((pos, item) -> calls.add(pos + "" + item.textView.getText()));
        p.setItems(new String[]{"a", "b", "c"});
        // Splitting 300 px evenly over three items gives the third child 100 px.
        assertEquals(100, laidOut(p, 300, 40).getChildAt(2).getWidth());
        // Clicking the same item twice and then selecting item 1 in code must give exactly two
        // calls, so the repeated click adds none.
        p.getChildAt(2).performClick();
        p.getChildAt(2).performClick();
        p.setSelectedItem(1);
        assertEquals(Arrays.asList("2c", "1b"), calls);
        assertEquals(1, p.getCurrentSelectedPosition());
        assertEquals(View.INVISIBLE, ((PageIndicator.IndicatorItemView) p.getChildAt(2)).bottomIndicator.getVisibility());
        assertEquals(View.VISIBLE, ((PageIndicator.IndicatorItemView) p.getChildAt(1)).bottomIndicator.getVisibility());
    }

    @Test
    public void roundProgressDrawsClampedArcFromTopOverFaintRing() {
        RoundProgressView v = laidOut(new RoundProgressView(c), 100, 100);
        float half = v.strokeWidth / 2;
        // Each pair is a progress value and its expected sweep: 0.25 gives 90 degrees, 1.5 is
        // clamped to 360 and -1 is clamped to 0.
        for (float[] t : new float[][]{{0.25f, 90}, {1.5f, 360}, {-1, 0}}) {
            v.setProgress(t[0]);
            Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            v.draw(canvas);
            ShadowCanvas.CirclePaintHistoryEvent ring = shadowOf(canvas).getDrawnCircle(0);
            // The ring is inset by half the stroke width so its stroke stays inside the 100 px
            // square, and the arc's oval uses the same inset.
            assertEquals(50 - half, ring.radius, 0.01f);
            assertEquals(76, ring.paint.getAlpha());
            ShadowCanvas.ArcPaintHistoryEvent arc = shadowOf(canvas).getDrawnArc(0);
            assertEquals(new RectF(half, half, 100 - half, 100 - half), arc.oval);
            // Canvas angles run clockwise from 3 o'clock, so an arc starting at 270 begins at the
            // top.
            assertEquals(270, arc.startAngle, 0);
            assertEquals(t[1], arc.sweepAngle, 0.01f);
        }
    }

    @Test
    public void cropWindowDragsEdgesWithinLimitsAndReportsFractions() {
        CropVideoWindowView v = laidOut(new CropVideoWindowView(c), 600, 50);
        v.setMaxWindowWidth(900);
        // A maximum above the view's 600 px width is cut down to 600.
        assertEquals(600, v.maxWindowWidth);
        v.setMaxWindowWidth(300);
        v.setOnWindowDraglListener((view, s, e) -> calls.add(s + "-" + e));
        v.setStartPosition(150);
        v.setEndPosition(300);
        // Each row is one gesture: its first x is sent as ACTION_DOWN and the rest as ACTION_MOVE,
        // with no ACTION_UP between gestures.
        float[][] gestures = {{300, 450, 470}, {150, 140, 420, 430}, {350, 360}, {420, -20}};
        for (float[] g : gestures) {
            touch(v, MotionEvent.ACTION_DOWN, g[0]);
            for (int i = 1; i < g.length; i++) touch(v, MotionEvent.ACTION_MOVE, g[i]);
        }
        v.setMaxWindowWidth(600);
        touch(v, MotionEvent.ACTION_DOWN, 450);
        touch(v, MotionEvent.ACTION_MOVE, 700);
        touch(v, MotionEvent.ACTION_DOWN, 600);
        touch(v, MotionEvent.ACTION_MOVE, 100);
        // Edges are reported as fractions of the 600 px width, for example 150 gives 0.25. The
        // expressions 416 / 600f and 184 / 600f are float divisions, so their text matches the
        // floats the listener receives. The nine moves give only five calls.
        assertEquals(Arrays.asList("0.25-0.75", 416 / 600f + "-0.75", "0.25-0.75", "0.25-1.0", "0.25-" + 184 / 600f), calls);
        v.draw(new Canvas(Bitmap.createBitmap(600, 50, Bitmap.Config.ARGB_8888)));
        // After drawing, the fade covers the area from the window's end to the right side, and the
        // crop window spans from start to end, a width of 34 px.
        assertEquals(new Rect(184, 0, 600, 50), v.fadeBackground.getBounds());
        assertEquals(new Rect(150, 0, 184, 50), v.cropWindow.getBounds());
    }

    @Test
    public void customToastShowsMessageWithSuccessOrFailIcon() {
        // The two calls differ in both flags, so the first toast is checked as long and the second
        // as short, centered vertically, with the fail icon.
        CustomToast.showToast(R.string.cancel, true, true);
        CustomToast.showToast("failed", false, false);
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        assertEquals(Toast.LENGTH_LONG, toasts.get(0).getDuration());
        assertEquals(Toast.LENGTH_SHORT, toasts.get(1).getDuration());
        // The toast's view holds the icon as child 0 and the text as child 1.
        assertEquals("Cancel", ((TextView) ((ViewGroup) toasts.get(0).getView()).getChildAt(1)).getText().toString());
        ImageView icon = (ImageView) ((ViewGroup) toasts.get(1).getView()).getChildAt(0);
        assertEquals(R.drawable.toast_fail, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(Gravity.CENTER_VERTICAL, toasts.get(1).getGravity());
    }
}
