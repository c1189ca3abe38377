/*
 * Keeps one Matrix that maps bitmap pixels to view coordinates. setBitmap and onSizeChanged reset
 * it so the picture fills the frame, and drags and pinches post changes to it followed by
 * keepFrameCovered. onDraw draws through the matrix and dims the area outside the frame; clip()
 * replays the same matrix onto a frame-sized canvas.
 */
package com.alvoro.headphoto.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * Shows a picture under a square frame; the user drags and pinches the picture, and clip() returns
 * the part inside the frame. The picture always covers the frame.
 */
public class ClipImageLayout extends RelativeLayout {
	/**
	 * Both onDraw and clip draw through this matrix, so the clipped picture matches what is on
	 * screen.
	 */
	private final Matrix mMatrix = new Matrix();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mFrame = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private Bitmap mBitmap;
	/**
	 * Pointer position of the previous event, used to work out each drag step.
	 */
	private float mLastX, mLastY;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Scaling about the gesture's focus keeps the spot under the fingers in place.
				mMatrix.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				keepFrameCovered();
				return true;
			}
		});
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		fitToFrame();
	}

	/** The picture inside the frame, as a square bitmap. */
	public Bitmap clip() {
		// Needs a bitmap and a laid-out view; before the first layout the frame is empty and side
		// is 0.
		int side = Math.round(mFrame.width());
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// Shifting by the frame's top-left puts frame pixel (left, top) at output pixel (0, 0).
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		return out;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The margin is 20 dp. At density 2 that is 40 px, so on a 1080x1920 view side = 1000,
		// left = 40 and top = 460.
		float margin = 20 * getResources().getDisplayMetrics().density;
		float side = Math.min(w, h) - 2 * margin;
		mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		fitToFrame();
	}

	private void fitToFrame() {
		// setBitmap and layout can come in either order; whichever comes second does the fit.
		if (mBitmap == null || mFrame.isEmpty()) {
			return;
		}
		// Taking the larger ratio makes both sides cover the frame. For a 2000x1000 bitmap and a
		// 1000 frame, max(0.5, 1) = 1, so 500 px overhang on each side.
		float scale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
		mMatrix.setScale(scale, scale);
		// Moves the scaled picture's centre onto the frame's centre.
		mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * scale / 2, mFrame.centerY() - mBitmap.getHeight() * scale / 2);
		invalidate();
	}

	private void keepFrameCovered() {
		RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(r);
		// If a pinch made the picture smaller than the frame, scale it back up about the frame
		// centre until it covers, then re-map its bounds.
		if (r.width() < mFrame.width() || r.height() < mFrame.height()) {
			float s = Math.max(mFrame.width() / r.width(), mFrame.height() / r.height());
			mMatrix.postScale(s, s, mFrame.centerX(), mFrame.centerY());
			r.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(r);
		}
		// With the picture at least frame-sized, at most one edge can sit inside the frame. For
		// example, r.left 60 and frame left 40 give dx = -20.
		float dx = r.left > mFrame.left ? mFrame.left - r.left : r.right < mFrame.right ? mFrame.right - r.right : 0;
		float dy = r.top > mFrame.top ? mFrame.top - r.top : r.bottom < mFrame.bottom ? mFrame.bottom - r.bottom : 0;
		mMatrix.postTranslate(dx, dy);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Resetting the reference point when a finger is added or lifted stops the picture from
		// jumping.
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_DOWN) {
			mLastX = event.getX();
			mLastY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
			mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
			mLastX = event.getX();
			mLastY = event.getY();
			keepFrameCovered();
		}
		// Returning true claims the whole gesture so later events keep arriving.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, mPaint);
		}
		mFramePaint.setStyle(Paint.Style.FILL);
		// Partly transparent black; the four rectangles cover above, below, left and right of the
		// frame without overlapping.
		mFramePaint.setColor(0xAA000000);
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mFramePaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mFramePaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mFramePaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mFramePaint);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStrokeWidth(2);
		canvas.drawRect(mFrame, mFramePaint);
	}
}
