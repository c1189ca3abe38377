/*
 * Adds one dot per entry in PAGES to ll, then sets a PagerAdapter that builds each page view on
 * demand and removes it when the pager drops it. Page changes recolour the dots through showDot.
 * The last page wraps its image in a FrameLayout with a bottom-centred label, and a click anywhere
 * on that frame starts LoginActivity.
 */
package com.alvoro.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lib.utils.RelayoutTool;
import com.alvoro.R;
import com.alvoro.base.BaseAcvtivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * First-run guide: swipe through the welcome pictures; the last page's button (or a tap on that
 * page) opens login.
 */
public class ViewpagerActivity extends BaseAcvtivity {
	/**
	 * The array order is the page order. Both the dot loop and getCount read PAGES.length, so
	 * adding a drawable adds both a page and a dot.
	 */
	private static final int[] PAGES = { R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3, R.drawable.welcome4 };

	@ViewInject(id = R.id.viewpager)
	ViewPager viewpager;
	@ViewInject(id = R.id.ll)
	LinearLayout ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RelayoutTool.relayoutViewHierarchy(this, R.layout.activity_viewpager));
		for (int i = 0; i < PAGES.length; i++) {
			ImageView dot = new ImageView(this);
			// Padding is in raw pixels, 8 on each side.
			dot.setPadding(8, 0, 8, 0);
			ll.addView(dot);
		}
		// onPageSelected does not fire for the starting page, so dot 0 is lit here.
		showDot(0);
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its own view, as instantiateItem returns it.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = page(position);
				// The pager does not add page views itself; instantiateItem must put them in the
				// container.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	private View page(int position) {
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(PAGES[position]);
		// Every page but the last is a plain image.
		if (position < PAGES.length - 1) {
			return image;
		}
		FrameLayout last = new FrameLayout(this);
		last.addView(image);
		TextView start = new TextView(this);
		start.setBackgroundResource(R.drawable.whatsnew_btn_normal);
		start.setGravity(Gravity.CENTER);
		start.setTextColor(getResources().getColor(R.color.white));
		start.setText("立即体验");
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = (int) getSY(160);
		last.addView(start, lp);
		// The listener is on the whole frame. The label has no listener of its own, so a tap on it
		// reaches the frame too.
		last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(LoginActivity.class, true, true);
			}
		});
		return last;
	}

	private void showDot(int position) {
		// Child i of ll is the dot for page i, in the order onCreate added them.
		for (int i = 0; i < ll.getChildCount(); i++) {
			((ImageView) ll.getChildAt(i)).setImageResource(i == position ? R.drawable.point_select : R.drawable.point_normal);
		}
	}
}
