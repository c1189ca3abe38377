/*
 * Keeps the current index and a fractional drag offset. onDraw paints the current item at the
 * centre and its neighbours shifted by that offset. onTouchEvent turns the accumulated drag into
 * whole-item steps through setCurrentItem, which clamps the index and notifies listeners.
 * setAdapter jumps back to the first item without notifying anyone. An item is twice the text size
 * tall, and the preferred height is five items.
 */
package com.alvoro.view.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvoro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items of its adapter as lines of text, the current one in the middle
 * between two rules. Dragging turns the wheel one item per line height.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final int mValueColor, mItemColor;
	/**
	 * The default is 18sp converted with scaledDensity; at a density of 2 that is 36px, giving
	 * 72px items and a preferred height of 360px.
	 */
	private final float mTextSize;
	private WheelAdapter mAdapter;
	private int mCurrent;
	private float mOffset, mLastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView);
		mTextSize = a.getDimension(R.styleable.WheelView_android_textSize, 18 * getResources().getDisplayMetrics().scaledDensity);
		mValueColor = a.getColor(R.styleable.WheelView_valueTextColor, 0xFF000000);
		mItemColor = a.getColor(R.styleable.WheelView_item_text_color, 0xFF888888);
		a.recycle();
		mPaint.setTextSize(mTextSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// The reset to the first item is silent: no changing listener is called here.
		mCurrent = 0;
		mOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// The index is clamped: with 10 items, 12 becomes 9 and -3 becomes 0. Listeners get the
		// old and new index only when it actually changed.
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index != mCurrent) {
			int old = mCurrent;
			mCurrent = index;
			for (OnWheelChangedListener l : mChangingListeners) {
				l.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private float itemHeight() {
		return mTextSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize lets an exact or at-most height from the parent override the five-item
		// height.
		int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = itemHeight(), centerY = getHeight() / 2f;
		mPaint.setColor(mItemColor);
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, mPaint);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, mPaint);
		if (mAdapter == null) {
			return;
		}
		// (descent + ascent) / 2 is the offset from the baseline to the vertical middle of the
		// text, and it is negative; subtracting it centres each line on its slot.
		float baseline = (mPaint.descent() + mPaint.ascent()) / 2;
		// Here i runs from -3 to 3, one row beyond the five visible on each side, so items sliding
		// in during a drag are already drawn; indexes outside the adapter are skipped.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrent + i;
			if (index < 0 || index >= mAdapter.getItemsCount()) {
				continue;
			}
			mPaint.setColor(i == 0 ? mValueColor : mItemColor);
			canvas.drawText(mAdapter.getItem(index), getWidth() / 2f, centerY + i * h + mOffset - baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Keeps an enclosing scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			float h = itemHeight();
			int count = mAdapter.getItemsCount();
			// Each half item of drag moves one item, and h is taken off the offset so the text
			// stays under the finger; with h = 72, an offset of 50 moves to the previous item and
			// leaves -22.
			while (mOffset > h / 2 && mCurrent > 0) {
				mOffset -= h;
				setCurrentItem(mCurrent - 1);
			}
			while (mOffset < -h / 2 && mCurrent < count - 1) {
				mOffset += h;
				setCurrentItem(mCurrent + 1);
			}
			// At either end of the list the offset is held within half an item, so the wheel
			// cannot be pulled past its first or last item.
			mOffset = Math.max(-h / 2, Math.min(h / 2, mOffset));
			invalidate();
			break;
		default:
			// On up or cancel the offset snaps to 0 and the current item sits centred; there is no
			// fling.
			mOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
