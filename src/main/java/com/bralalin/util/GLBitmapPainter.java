/*
 * Draws one bitmap as a textured quad with OpenGL ES 2.0 and can shift its pixels sideways with
 * the pull-effect shader. Callers on any thread hand in a bitmap through setImageBitmap or a
 * string through setText, and each becomes a queued upload task. draw() must run on the GL thread
 * with a current context: it builds the program and buffers on first use, runs one queued task,
 * then renders whatever texture is in mTextures[0]. Each upload places the quad at its destination
 * rect by rewriting the position buffer, so updateViewSize must be given the surface size before
 * the first upload.
 */
package com.bralalin.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class GLBitmapPainter{
	
	private int mProgram;

	private int mTexSamplerHandle;
	private int mTexCoordHandle;
	private int mPosCoordHandle;
    /**
     * Location of the pull uniform, read in init and used only when usePullEffect is set.
     */
    int pullEffectHandle = 0;
	
	private int mViewWidth;
	private int mViewHeight;

	/**
	 * Bitmap backing the canvas that every setText call reuses; it is sized from the first rect
	 * and never resized.
	 */
	Bitmap canvasBitmap;
	Canvas canvas;
	Paint paint;

	Rect dstRect;
	
	/**
	 * Only index 0 is used; loadTexture deletes the texture there and writes a new one on every
	 * upload.
	 */
	private int[] mTextures = new int[10];


	/**
	 * Passes positions and texture coordinates straight through; all placement is done in the
	 * position buffer.
	 */
	private static final String VERTEX_SHADER =
			"attribute vec4 a_position;\n" +
			"attribute vec2 a_texcoord;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_Position = a_position;\n" +
			"  v_texcoord = a_texcoord;\n" +
			"}\n";
	/**
	 * Plain fragment shader, used when the pull effect is off.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"uniform sampler2D tex_sampler;\n" +
			"varying vec2 v_texcoord;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n" +
			"}\n";

	/**
	 * 带下拉偏移效果的片段着色器, pull 数组每项为 (偏移系数, 上边界, 下边界)
	 */
	public static final String FRAGMENT_SHADER_PULL_EFFECT =
			"precision mediump float;\n" +
			"uniform sampler2D tex_sampler;\n" +
			"varying vec2 v_texcoord;\n" +
			"uniform vec3 pull[8];\n" +
			"void main() {\n" +
			"  vec2 tmp = v_texcoord;\n" +
			"  int len = 8;" +
			"  float mid; \n" +
			"  vec3 item;" +
			"  for (int i=0; i < len; i ++){\n" +
			"  item = pull[i];\n"+
			"  mid = (item.p+item.t)/2.0;\n" +
			"  if (v_texcoord.y > item.t && v_texcoord.y <= mid){\n" +
			"  tmp = vec2(v_texcoord.x-(v_texcoord.y-item.t)*item.s,v_texcoord.y);\n" +
			"  break;\n" +
			"}" +
			"  if (v_texcoord.y > mid && v_texcoord.y <= item.p){\n" +
			"  tmp = vec2(v_texcoord.x-(item.p-v_texcoord.y)*item.s,v_texcoord.y);" +
			"  break;\n" +
			"}" +
			"}\n" +
			"  gl_FragColor = texture2D(tex_sampler, tmp);\n" +
			"  \n" +
			"}\n";
	
	/**
	 * Defaults to the pull-effect shader.
	 */
	public GLBitmapPainter() {
		this(true);
	}

	/**
	 * Read by init to pick the fragment shader and by renderTexture to decide whether to upload
	 * pull values.
	 */
	boolean usePullEffect = true;

	public GLBitmapPainter(boolean useEffect) {
		usePullEffect = useEffect;
		mRunOnDraw = new LinkedList<Runnable>();
	}
	
	private FloatBuffer mTexVertices;
	/**
	 * Texture v runs top-down, so the quad's bottom corners sample v=1; this keeps a bitmap
	 * upright, since its first row is uploaded at v=0.
	 */
	private static final float[] TEX_VERTICES = {
			0.0f, 1.0f,  // 0 bottom left
			1.0f, 1.0f,  // 1 bottom right
			0.0f, 0.0f,  // 2 top left
			1.0f, 0.0f   // 3 top right
	};
	
	private FloatBuffer mPosVertices;
	/**
	 * Starting full-screen quad in triangle-strip order; computeImagePosition overwrites
	 * mPosVertices with the dstRect placement on each upload.
	 */
	private static final float[] POS_VERTICES = {
			-1.0f, -1.0f,  // 0 bottom left
			 1.0f, -1.0f,  // 1 bottom right
			-1.0f,  1.0f,  // 2 top left
			 1.0f,  1.0f   // 3 top right
	};

	private static final int FLOAT_SIZE_BYTES = 4;
	private boolean initialized = false;


	/**
	 * Must run on the GL thread with a current context; the initialized flag turns later calls
	 * into no-ops, which lets draw() call it every frame.
	 */
	public void init() {
		if (initialized) return;

		initialized = true;
		mProgram = GLToolbox.createProgram(VERTEX_SHADER,
				usePullEffect?FRAGMENT_SHADER_PULL_EFFECT:FRAGMENT_SHADER);
		mTexSamplerHandle = GLES20.glGetUniformLocation(mProgram, "tex_sampler");
		mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texcoord");
		mPosCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_position");

		pullEffectHandle = GLES20.glGetUniformLocation(mProgram, "pull");

		// Direct buffers in native byte order are used because glVertexAttribPointer reads client
		// memory outside the Java heap; position(0) rewinds after put so that GL reads from the
		// first float.
		mTexVertices = ByteBuffer.allocateDirect(
				TEX_VERTICES.length * FLOAT_SIZE_BYTES)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTexVertices.put(TEX_VERTICES).position(0);
		mPosVertices = ByteBuffer.allocateDirect(
				POS_VERTICES.length * FLOAT_SIZE_BYTES)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mPosVertices.put(POS_VERTICES).position(0);


	}
	/**
	 * Deletes the program; this must run in the same GL context that init used.
	 */
	public void tearDown() {
		GLES20.glDeleteProgram(mProgram);
	}
	
	/**
	 * Surface size in pixels, which computeImagePosition maps into clip space; a zero width or
	 * height makes its 2/w scale infinite.
	 */
	public void updateViewSize(final int w, final int h) {
		mViewWidth = w;
		mViewHeight = h;
	}


	/**
	 * Each call re-binds the attribute arrays and, with the effect on, uploads the pool's current
	 * values, so pull changes show on the next frame without re-uploading the texture.
	 */
	public void renderTexture(final int texId) {
		GLES20.glUseProgram(mProgram);
		GLToolbox.checkGlError("glUseProgram");
		
		// Alpha blending lets transparent parts of the bitmap, such as the background that setText
		// erases, show what lies behind them.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA , GLES20.GL_ONE_MINUS_SRC_ALPHA);

		GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexVertices);
		GLES20.glEnableVertexAttribArray(mTexCoordHandle);
		GLES20.glVertexAttribPointer(mPosCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mPosVertices);
		GLES20.glEnableVertexAttribArray(mPosCoordHandle);
		GLToolbox.checkGlError("vertex attribute setup");

		// In the pull shader, each of the 8 entries (s, t, p) shifts x for fragments with t < y <=
		// p by s times the distance to the nearer band edge, so the shift peaks at the band's
		// middle. For example, s=0.5, t=0.2, p=0.4 gives an offset of 0.05 at y=0.3. The first
		// entry that matches wins.
		if (usePullEffect) {
			// 传入下拉效果参数
			GLES20.glUniform3fv(pullEffectHandle, PullEffectPool.getInstance().size() , FloatBuffer.wrap(PullEffectPool.getInstance().to3fvArrays()));
		}

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLToolbox.checkGlError("glActiveTexture");
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLToolbox.checkGlError("glBindTexture");
		
		// The sampler reads texture unit 0, matching the glActiveTexture call above.
		GLES20.glUniform1i(mTexSamplerHandle, 0);
		// Four vertices in strip order form two triangles that cover the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glUseProgram(0);


	}
	
	/**
	 * Maps dstRect from view pixels (y down) to clip space (y up), with (left, bottom) as the
	 * quad's lower-left corner. For a 1080x1920 view and the rect (0, 0, 1080, 200):
	 * x=(0-540)*2/1080=-1, ww=2, y=(960-200)*2/1920≈0.792, hh≈0.208, so the quad covers the top
	 * strip.
	 */
	void computeImagePosition() {
		final float px = 2.0f / mViewWidth;
		final float py = 2.0f / mViewHeight;
		final float ww = px * (dstRect.right - dstRect.left);
		final float hh = py * (dstRect.bottom - dstRect.top);
		// Compute image position
		float x = dstRect.left;
		float y = dstRect.bottom;
		x -= (mViewWidth / 2);
		y = (mViewHeight / 2) - y;
		x *= px;
		y *= py;
		final float[] positions = new float[] { x, y, x+ww, y, x, y+hh, x+ww, y+hh };
		mPosVertices.put(positions).position(0);
	}

	/**
	 * Runs at most one upload per frame, then draws the current texture; before any upload
	 * mTextures[0] is 0, so texture name 0 is bound.
	 */
	public void draw() {
		init();
		runAll();
		renderTexture(mTextures[0]);
	}
	
	/**
	 * Only queues the upload; the bitmap must stay valid until a later draw() runs the task.
	 */
	public void setImageBitmap(final Bitmap bmp, final Rect rect) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				loadTexture(bmp, rect);
			}
		}) ;
	}

	public String currentText = "";

	/**
	 * The first call fixes the bitmap size from rect. The text baseline sits 12dp below the top,
	 * and x is (rect.right - textWidth)/2, so with rect.right 400 and a 100px-wide string, x is
	 * 150.
	 */
	public void setText(String text, Rect rect) {
		if (canvasBitmap == null) {
			canvasBitmap = Bitmap.createBitmap(
					rect.right - rect.left,
					rect.bottom - rect.top, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(canvasBitmap);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(DensityUtils.dp2px(12));
			paint.setColor(Color.WHITE);
		}
		// Drawn under the queue lock, which draw() holds while it uploads, so no upload reads a
		// half-drawn bitmap.
		synchronized (mRunOnDraw) {
			currentText = text;
			// Clearing to 0 makes every pixel fully transparent, so the previous text does not
			// show through.
			canvasBitmap.eraseColor(0);
			paint.getFontMetrics();
			int textWidth = (int) paint.measureText(text);
			canvas.drawText(text, (rect.right - textWidth)/2, DensityUtils.dp2px(12), paint);
			// Each call queues another upload of the same shared bitmap, and each of those uploads
			// reads the text that is current when it runs.
			setImageBitmap(canvasBitmap, rect);
		}
	}
	
	/**
	 * Runs on the GL thread through runAll; it replaces the previous texture instead of adding
	 * one, and computes the placement before the upload.
	 */
	private void loadTexture(final Bitmap bmp, Rect rect) {
		dstRect = rect;
		// A texture name of 0 means none has been generated yet, so there is nothing to delete.
		if (mTextures[0] != 0) {
			GLES20.glDeleteTextures(1, mTextures, 0);
		}
		GLES20.glGenTextures(1, mTextures, 0);
		computeImagePosition();
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);

		GLToolbox.initTexParams();
	}

	/**
	 * This queue is also the lock that setText, runOnDraw and runAll share.
	 */
	private final Queue<Runnable> mRunOnDraw;


	public void runOnDraw(final Runnable runnable) {
		synchronized (mRunOnDraw) {
			mRunOnDraw.add(runnable);
		}
	}

	/**
	 * Runs at most one task per call, under the same lock as runOnDraw, so a backlog drains one
	 * task per frame.
	 */
	public void runAll() {
		synchronized (mRunOnDraw) {
			if (!mRunOnDraw.isEmpty()) {
				mRunOnDraw.poll().run();
			}
		}
	}

}
