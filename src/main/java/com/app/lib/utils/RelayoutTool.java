/*
 * Rescales views laid out for a reference screen by the width and height ratios that
 * CustomizeApplication returns from getScolaW and getScolaH. relayoutViewHierarchy walks a view
 * tree depth first, reading each ViewGroup's children through the reflected mChildren field.
 * scaleView then multiplies padding, layout size, margins and TextView text size in place. Because
 * values are multiplied where they stand, running the walk twice on the same views scales them
 * twice.
 */
package com.app.lib.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lib.CustomizeApplication;
import com.app.lib.view.ImageEx;

import java.lang.reflect.Field;

/**
 * 用来适配UI资源的尺寸
 */
public class RelayoutTool {
    /**
     * 加载布局并按屏幕宽高比例适配其中所有控件
     * @param context
     * @param id 布局资源id
     * @return 适配后的View，width和height为match_parent或wrap_content时不缩放
     */
    public static View relayoutViewHierarchy(Context context, int id) {
        // Inflated with a null parent, so the root's getLayoutParams() is null and only its
        // padding, text size and children get scaled.
        View v = View.inflate(context, id, null);
        relayoutViewHierarchy(v);
        return v;
    }

    public static void relayoutViewHierarchy(View v) {
        relayoutViewHierarchy(v, CustomizeApplication.getInstance().getScolaW(),
                CustomizeApplication.getInstance().getScolaH());
    }

    /**
     * 返回宽和高适配比例中较小的一个
     * @return float
     */
    public static float getScola() {
        // Returns the smaller ratio, e.g. 1.5 wide and 1.2 high gives 1.2, so content scaled with
        // it fits in both directions.
        if (CustomizeApplication.getInstance().getScolaW() > CustomizeApplication.getInstance().getScolaH()) {
            return CustomizeApplication.getInstance().getScolaH();
        } else
            return CustomizeApplication.getInstance().getScolaW();
    }
    /**
     * @param px 为该项尺寸的原始值
     */
    public static float getSclaX(float px) {
        // Multiplies a design-time size by the width ratio, e.g. 10 at ratio 1.5 gives 15.
        return CustomizeApplication.getInstance().getScolaW() * px;
    }
    /**
     * @param px 为该项尺寸的原始值
     */
    public static float getSclaY(float px) {
        return CustomizeApplication.getInstance().getScolaH() * px;
    }
    /**
     * @param v 单个View
     * @param scale_w 代表根据屏幕宽所做适配的比例
     * @param scale_h 代表根据屏幕高所做适配的比例
     * TextView 文字的大小按scale_w和scale_h中较小的比例缩放
     */
    public static void relayoutViewHierarchy(View v, float scale_w, float scale_h) {
        // An ImageEx can force uniform scaling: getScole() 1 uses the height ratio for both axes,
        // 2 uses the width ratio, and any other value keeps both. The overridden ratios are also
        // passed on to that view's descendants.
        if (v != null) {
            if (v instanceof ImageEx) {
                int scole= ((ImageEx)v).getScole();
                if (scole==1){
                    scale_w=scale_h;
                }else if (scole==2)
                    scale_h=scale_w;
            }
            scaleView(v, scale_w, scale_h);
            if (v instanceof ViewGroup) {
                // The children array may hold null slots; each is passed to the recursive call and
                // ignored by the null check at its top. If reflection fails, the exception is
                // printed and only the group itself is scaled.
                View[] children = null;
                Field mChildrenField;
                try {
                    mChildrenField = ViewGroup.class.getDeclaredField("mChildren");
                    mChildrenField.setAccessible(true);
                    children = (View[]) mChildrenField.get(v);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if(children!=null)
                for (View child : children) {
                    relayoutViewHierarchy(child, scale_w, scale_h);
                }
            }
        }
    }

    /**
     * 调整View的padding和LayoutParams，TextView的文字按较小的比例缩放
     */
    private static void scaleView(View v, float scale_w, float scale_h) {
        // Text uses the smaller of the two ratios so glyphs keep their proportions.
        if (v instanceof TextView) {
            resetTextSize(((TextView) v), scale_w > scale_h ? scale_h : scale_w);
        }
        int marginStart = convertFloatToInt((float) v.getPaddingLeft()
                * scale_w);
        int marginTop = convertFloatToInt((float) v.getPaddingTop()
                * scale_h);
        int marginEnd = convertFloatToInt((float) v.getPaddingRight()
                * scale_w);
        int marginBottom = convertFloatToInt((float) v.getPaddingBottom()
                * scale_h);
        v.setPadding(marginStart, marginTop, marginEnd, marginBottom);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        scaleLayoutParams(params, scale_w, scale_h);

    }

    /**
     * MATCH_PARENT and WRAP_CONTENT are negative constants, so they are left alone, since scaling
     * them would turn them into meaningless sizes. A width of 100 at scale_w 1.5 becomes 150, and
     * margins are always scaled.
     */
    public static void scaleLayoutParams(ViewGroup.LayoutParams params, float scale_w, float scale_h) {
        if (params != null) {
            if (params.width != ViewGroup.LayoutParams.MATCH_PARENT
                    && params.width != ViewGroup.LayoutParams.WRAP_CONTENT)
                params.width = convertFloatToInt((float) params.width
                        * scale_w);
            if (params.height != ViewGroup.LayoutParams.MATCH_PARENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT)
                params.height = convertFloatToInt((float) params.height
                        * scale_h);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) params;
                mParams.leftMargin = convertFloatToInt((float) mParams.leftMargin
                        * scale_w);
                mParams.rightMargin = convertFloatToInt((float) mParams.rightMargin
                        * scale_w);
                mParams.topMargin = convertFloatToInt((float) mParams.topMargin
                        * scale_h);
                mParams.bottomMargin = convertFloatToInt((float) mParams.bottomMargin
                        * scale_h);
            }

        }
    }

    private static void resetTextSize(TextView textView, float scale) {
        // getTextSize() is in pixels, so the new size is also applied in pixels: 20px at scale 0.5
        // becomes 10px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textView.getTextSize() * scale);
    }

    /**
     * Rounds half up for non-negative values, so 2.5 gives 3 and 2.4 gives 2. Negative inputs are
     * truncated toward zero after the 0.5 is added.
     */
    public static int convertFloatToInt(float sourceNum) {
        return (int)(sourceNum+0.5f);
    }
}
