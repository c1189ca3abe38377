/*
 * Frame layout whose background comes from a custom ViewEx attribute and which, for image
 * resources, can resize itself to the image's scaled pixel size. init reads the background and
 * change attributes, then routes the background through the overridden setBackgroundResource. That
 * method passes colours and 0 straight to the framework and decodes other resources through
 * BitmapTools.
 */
package com.app.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.app.lib.CustomizeApplication;
import com.app.lib.R;
import com.app.lib.utils.BitmapTools;
import com.app.lib.utils.RelayoutTool;

/**
 * 提高View通用性
 */
public class FrameLayoutEx extends FrameLayout {
    private int background;
    /**
     * When true, an image background sets the layout width and height to the bitmap size times the
     * screen ratios.
     */
    private boolean change = true;

    public FrameLayoutEx(Context context) {
        // This constructor skips init, so background stays 0 and change stays true.
        super(context);
    }

    public FrameLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FrameLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ViewEx); //获取自定义属性和默认值
        background = ta.getResourceId(R.styleable.ViewEx_background, -1);
        change = ta.getBoolean(R.styleable.ViewEx_change, true);
        ta.recycle();
        setBackgroundResource(background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // -1, the value init uses when the attribute is missing, leaves the background unchanged,
        // while 0 clears it.
        if (resid != -1){
            if (resid == 0){
                super.setBackgroundResource(0);
            }else {
                TypedValue value = new TypedValue();
                // Passing true for resolveRefs follows resource references, so value.type
                // describes the final resource.
                getResources().getValue(resid, value, true);
                //28~31为颜色，因为颜色无需处理，所以直接返回
                if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    super.setBackgroundResource(resid);
                    return;
                }
                Bitmap bgBitmap = BitmapTools.getBitmap(getResources(), resid, true);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bgBitmap);
                // Example: a 200x100 bitmap with ratios 1.5 and 2 gives a 300x200 layout. The
                // resize is skipped while getLayoutParams() is null.
                if (change && getLayoutParams() != null) {
                    getLayoutParams().width = RelayoutTool.convertFloatToInt(bgBitmap.getWidth() *
                            CustomizeApplication.getInstance().getScolaW());
                    getLayoutParams().height = RelayoutTool.convertFloatToInt(bgBitmap.getHeight() *
                            CustomizeApplication.getInstance().getScolaH());
                }
                setBackground(drawable);
            }
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // setBackground exists from API 16 on; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackground(background);
        }else{
            setBackgroundDrawable(background);
        }
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
    }
}
