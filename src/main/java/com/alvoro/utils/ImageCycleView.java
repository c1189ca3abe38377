/*
 * Shows a banner that turns its pages on a timer and highlights the dot of the current page.
 * setImageResources stores the URLs and listener, builds one dot per URL, sets a new adapter and
 * starts the cycle. mCycle runs on the view's message queue and advances one page every
 * CYCLE_DELAY, reposting itself. A manual drag removes it, and it is posted again once paging
 * settles. The adapter creates one ImageView per page and leaves loading and click handling to the
 * listener.
 */
package com.alvoro.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvoro.R;

import java.util.ArrayList;

/**
 * A banner of images that turns to the next one every few seconds, with a dot per image. The
 * images are loaded by the listener.
 */
public class ImageCycleView extends LinearLayout {

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	/**
	 * Delay between automatic page turns, in milliseconds.
	 */
	private static final long CYCLE_DELAY = 3000L;
	private final ViewPager mPager;
	private final LinearLayout mDots;
	private ArrayList<String> mUrls = new ArrayList<String>();
	private ImageCycleViewListener mListener;

	/**
	 * Wraps to the first page: with 3 URLs, page 2 turns to (2 + 1) % 3 = 0. With one URL or none
	 * it does not repost, so the cycle stops.
	 */
	private final Runnable mCycle = new Runnable() {
		@Override
		public void run() {
			if (mUrls.size() > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mUrls.size());
				postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ad_cycle_view, this);
		mPager = (ViewPager) findViewById(R.id.adv_pager);
		mDots = (LinearLayout) findViewById(R.id.viewGroup);
		// Marks the dot whose index equals the selected page as focused and all others as blurred.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mDots.getChildCount(); i++) {
					mDots.getChildAt(i).setBackgroundResource(i == position ? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The user's own swipe holds the cycle until the page settles.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					pushImageCycle();
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					startImageCycle();
				}
			}
		});
	}

	/**
	 * The listener is stored before the adapter is set, since the adapter's pages call it as soon
	 * as they are created.
	 */
	public void setImageResources(ArrayList<String> urls, ImageCycleViewListener listener) {
		mUrls = urls;
		mListener = listener;
		mDots.removeAllViews();
		// 8 dp in pixels: at density 2.0 each dot is 16 px square, with 8 px of margin on each
		// side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < urls.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dot.setLayoutParams(lp);
			dot.setBackgroundResource(i == 0 ? R.drawable.banner_dian_focus : R.drawable.banner_dian_blur);
			mDots.addView(dot);
		}
		mPager.setAdapter(new CycleAdapter());
		startImageCycle();
	}

	/**
	 * Removing any pending callback first keeps repeated calls from stacking two timers.
	 */
	public void startImageCycle() {
		pushImageCycle();
		postDelayed(mCycle, CYCLE_DELAY);
	}

	public void pushImageCycle() {
		removeCallbacks(mCycle);
	}

	private class CycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the page index captured when the page was created.
					mListener.onImageClick(position, v);
				}
			});
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mListener.displayImage(mUrls.get(position), image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added.
			container.removeView((View) object);
		}
	}
}
