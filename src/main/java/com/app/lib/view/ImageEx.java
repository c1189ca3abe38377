package com.app.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.lib.R;

/**
 * ImageView whose scole attribute tells RelayoutTool how to scale it: 1 by the height ratio on
 * both axes, 2 by the width ratio, otherwise each axis by its own ratio.
 */
public class ImageEx extends ImageView {
    private int scole;

    public ImageEx(Context context) {
        super(context);
    }

    public ImageEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ViewEx);
        scole = ta.getInt(R.styleable.ViewEx_scole, 0);
        ta.recycle();
    }

    public int getScole() {
        return scole;
    }
}
