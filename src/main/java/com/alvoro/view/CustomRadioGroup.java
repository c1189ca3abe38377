package com.alvoro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row of tab views of which one is checked. Each child with an id checks itself when clicked;
 * the checked child is also marked selected, so state_checked or state_selected drawables show it.
 */
public class CustomRadioGroup extends LinearLayout implements View.OnClickListener {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CustomRadioGroup group, int checkedId);
	}

	private int mCheckedId = View.NO_ID;
	private OnCheckedChangeListener mListener;

	public CustomRadioGroup(Context context) {
		super(context);
	}

	public CustomRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getId() != View.NO_ID) {
				child.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		check(v.getId());
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	public void check(int id) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			boolean on = child.getId() == id;
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(on);
			}
			child.setSelected(on);
		}
		if (id == mCheckedId) {
			return;
		}
		mCheckedId = id;
		if (mListener != null) {
			mListener.onCheckedChanged(this, id);
		}
	}
}
