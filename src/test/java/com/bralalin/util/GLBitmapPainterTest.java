/*
 * Checks where GLBitmapPainter places text and bitmaps by reading its private mPosVertices buffer
 * through reflection after draw. The quad is four x,y pairs in clip space: bottom-left,
 * bottom-right, top-left, top-right, with y flipped from view pixels.
 */
package com.bralalin.util;

import static org.junit.Assert.*;

import android.graphics.*;

import com.bralalin.desafinado.AppTestCase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;

public class GLBitmapPainterTest extends AppTestCase {

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void assertQuad(GLBitmapPainter p, float... xy) throws Exception {
        float[] out = new float[8];
        ((FloatBuffer) field(p, "mPosVertices")).duplicate().get(out);
        assertArrayEquals(xy, out, 1e-6f);
    }

    @Test
    public void textIsUploadedOnDrawAndPlacedInClipSpace() throws Exception {
        GLBitmapPainter p = new GLBitmapPainter();
        p.updateViewSize(200, 100);
        Rect r = new Rect(50, 50, 150, 100);
        p.setText("hi", r);
        assertNull(p.dstRect);
        p.draw();
        assertSame(r, p.dstRect);
        // View 200x100, rect x 50..150 and y 50..100: x maps to -0.5..0.5, top 50 to 0 and bottom
        // 100 to -1.
        assertQuad(p, -0.5f, -1, 0.5f, -1, -0.5f, 0, 0.5f, 0);
    }

    @Test
    public void oneUploadPerFrameAndLaterTextReusesFirstCanvas() throws Exception {
        GLBitmapPainter p = new GLBitmapPainter(false);
        p.updateViewSize(100, 100);
        Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Rect right = new Rect(50, 0, 100, 100);
        p.setImageBitmap(bmp, new Rect(0, 0, 100, 50));
        p.setImageBitmap(bmp, right);
        // Two bitmaps are queued before one draw, and each draw takes one: first the top half,
        // then the right half.
        p.draw();
        assertQuad(p, -1, 0, 1, 0, -1, 1, 1, 1);
        p.draw();
        assertSame(right, p.dstRect);
        assertQuad(p, 0, -1, 1, -1, 0, 1, 1, 1);
        p.setText("a", new Rect(0, 0, 40, 20));
        p.setText("abc", new Rect(0, 0, 80, 60));
        // The later, larger text still uses the first, 40-wide canvas.
        assertEquals(40, p.canvasBitmap.getWidth());
        assertEquals("abc", p.currentText);
    }
}
