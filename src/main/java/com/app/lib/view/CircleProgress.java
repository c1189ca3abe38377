/*
 * Draws a ring progress indicator as an ImageView: a full background circle, a progress arc
 * starting at the top, an optional bitmap and a line of text near the centre. init reads colours,
 * sizes and the image from XML attributes and scales the sizes with RelayoutTool ratios.
 * BarAnimation, started through startCustomAnimation, writes mAngle, progress and textstr on each
 * frame and posts a redraw. onDraw then reads those fields, so they are the state shared between
 * the two. The view always measures itself as a square of diameter pixels.
 */
package com.app.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.app.lib.R;
import com.app.lib.utils.RelayoutTool;

public class CircleProgress extends ImageView {
    /**
     * The drawable for the wheel
     */
    private Paint mWheelPaint;
    private Paint mBgPaint;
    private Paint textPaint;
    /**
     * The rectangle enclosing the circle
     */
    private RectF mWheelRectangle = new RectF();
    /**
     * Side of the square the view measures to, in pixels after scaling.
     */
    float diameter;

    /**
     * 用来标记进行到的位置
     */
    private int progress = 0;
    /**
     * Target percentage the animation runs to; 100 fills the whole ring.
     */
    private int tProgress = 100;
    /**
     * When true, textstr is left as the caller set it instead of being overwritten with the
     * percentage on each animation frame.
     */
    private boolean isShowText;
    private boolean isShowCircle = true;

    /**
     * 弧线的角度
     */
    private float mAngle;

    Rect bounds = new Rect();

    private String textstr = "";
    Rect dst;
    private Bitmap bitmap;
    private int imagesrc;

    public CircleProgress(Context context) {
        super(context);
        init(context, null, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // 从xml文件获取设置属性
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        // 进度的画刷
        mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);// 抗锯齿、位图过滤
        mWheelPaint.setColor(ta.getColor(R.styleable.CircleProgress_fcolor, 0xff77e8ff));
        // 设置是否填充
        mWheelPaint.setStyle(Paint.Style.STROKE);
        // 设置笔刷宽度
        float fstroke = RelayoutTool.getSclaX(ta.getDimension(R.styleable.CircleProgress_fstroke, 10f));
        mWheelPaint.setStrokeWidth(fstroke);

        // 总进度的
        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mBgPaint.setColor(ta.getColor(R.styleable.CircleProgress_bcolor, 0xffc5f5ff));
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(fstroke);
        // 字体
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setColor(ta.getColor(R.styleable.CircleProgress_fcolor,
                0xff77e8ff));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);// 填充和描边
        textPaint.setTextAlign(Paint.Align.LEFT);// 左对齐
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(RelayoutTool.getSclaX(ta.getDimension(R.styleable.CircleProgress_ctext, 20)));
        // Holds -1 when the attribute is absent. dst is only built below when decoding gave a
        // bitmap, and onDraw checks the same bitmap before using dst.
        imagesrc = ta.getResourceId(R.styleable.CircleProgress_imagesrc, -1);
        bitmap = BitmapFactory.decodeResource(context.getResources(), imagesrc);
        // 初始化一个rotbar动画，即进度条动画
        anim = new BarAnimation();
        anim.setDuration(1000);// 动画时间
        // Scaled by the width ratio only, so the view stays square even when the two ratios
        // differ. The arc rectangle set next is inset by half the stroke on every side so the
        // stroke stays inside the square: diameter 150 and stroke 10 give 5 to 145.
        diameter = RelayoutTool.getSclaX(ta.getDimension(R.styleable.CircleProgress_diameter, 150));
        // 设置范围--弧形的范围
        mWheelRectangle.set(fstroke / 2,
                fstroke / 2,
                diameter - fstroke / 2,
                diameter - fstroke / 2);
        isShowCircle = ta.getBoolean(R.styleable.CircleProgress_cshowcircle, true);
        if (bitmap != null) {
            // The bitmap size is scaled separately on each axis; onDraw only moves this rectangle
            // and keeps its width and height.
            dst = new Rect(0, 0, RelayoutTool.convertFloatToInt(RelayoutTool.getSclaX(bitmap.getWidth())),
                    RelayoutTool.convertFloatToInt(RelayoutTool.getSclaY(bitmap.getHeight())));
        }
        ta.recycle();

    }

    public String getTextstr() {
        return textstr;
    }

    /**
     * Setting text also sets isShowText, so the animation stops replacing it with a percentage.
     */
    public void setTextstr(String textstr) {
        this.textstr = textstr;
        isShowText = true;
    }

    public boolean isShowText() {
        return isShowText;
    }

    public void setShowText(boolean isShowText) {
        this.isShowText = isShowText;
    }

    public float getDiameter() {
        return diameter;
    }

    /**
     * Takes the pixel value as given, without ratio scaling. Recomputes the arc rectangle with the
     * current stroke width and requests a layout so onMeasure picks up the new size.
     */
    public void setDiameter(float diameter) {
        this.diameter = diameter;
        float fstroke = mWheelPaint.getStrokeWidth();
        mWheelRectangle.set(fstroke / 2, fstroke / 2, diameter - fstroke / 2, diameter - fstroke / 2);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制，先确定边界范围--即需要画的圆
        if (isShowCircle) {
            // A start of 360 equals 0 degrees, and a sweep of 360 draws the full background ring.
            // The progress arc then starts at -90 degrees, the top of the circle, and grows
            // clockwise by mAngle.
            canvas.drawArc(mWheelRectangle, 360, 360, false, mBgPaint);
            // 进度不同--由进度值计算的角度
            canvas.drawArc(mWheelRectangle, -90, mAngle, false, mWheelPaint);
        }
        if (bitmap != null) {
            // Centres the bitmap on the ring and lifts it by 25 scaled by the height ratio.
            // Keeps the scaled size that init gave dst.
            int w = dst.width(), h = dst.height();
            dst.left = (int) (mWheelRectangle.centerX() - w / 2);
            dst.top = (int) (mWheelRectangle.centerY() - h / 2 -
                    RelayoutTool.convertFloatToInt(RelayoutTool.getSclaY(25)));
            dst.right = w + dst.left;
            dst.bottom = h + dst.top;
            canvas.drawBitmap(bitmap, null, dst, null);// 绘制bitmap
        }
        // The text is centred horizontally by its measured width. Vertically, its baseline sits
        // half the text height plus an unscaled 30 pixels below the ring centre.
        textPaint.getTextBounds(textstr, 0, textstr.length(), bounds);
        canvas.drawText(textstr, mWheelRectangle.centerX() - textPaint.measureText(textstr) / 2,
                mWheelRectangle.centerY() + bounds.height() / 2 + 30, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs; the size comes from diameter alone, truncated to
        // int.
        setMeasuredDimension((int) diameter, (int) diameter);
    }

    /**
     * 设置动画
     */
    BarAnimation anim;

    /**
     * Example: tProgress 75 at interpolatedTime 0.5 gives mAngle 135 and progress 37, shown as
     * "37%". The final frame sets the exact target values rather than relying on the interpolated
     * ones.
     */
    public class BarAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                mAngle = 360 * interpolatedTime * tProgress / 100;// interpolatedTime 为动画进度
                progress = (int) (tProgress * interpolatedTime);
                if (!isShowText) {
                    textstr = progress + "%";
                }
            } else {
                mAngle = tProgress * 360 / 100.0f;
                progress = tProgress;
                if (!isShowText) {
                    textstr = progress + "%";
                }

            }
            // postInvalidate schedules onDraw so it picks up the new angle and text.
            postInvalidate();// 刷新重绘
        }
    }

    public void setDuration(int millis) {
        anim.setDuration(millis);
    }

    /**
     * 开始动画
     */
    public void startCustomAnimation() {
        startAnimation(anim);
    }

    /**
     * Every start variant reuses the single BarAnimation, so a new call restarts from a zero angle
     * toward the new target.
     */
    public void startCustomAnimation(int tProgress) {
        this.tProgress = tProgress;
        startAnimation(anim);
    }

    public void startCustomAnimation(int duration, int tProgress) {
        this.tProgress = tProgress;
        setDuration(duration);
        startAnimation(anim);
    }

    public int gettProgress() {
        return tProgress;
    }

    /**
     * Only stores the target; nothing is redrawn until an animation is started.
     */
    public void settProgress(int tProgress) {
        this.tProgress = tProgress;
    }

    public void rstartCustomAnimation() {
        startAnimation(anim);
    }
}
