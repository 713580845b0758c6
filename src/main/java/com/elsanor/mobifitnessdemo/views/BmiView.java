/*
 * Draws a horizontal BMI scale. The bar is a rounded strip cut into three equal-width zones for
 * the ranges 0–18.5, 18.5–25 and 25–40, painted in dim colors with separators and diagonal
 * hatching. On top of it, a gradient fill runs from the left edge to the position of the current
 * value and ends in a circular marker. setValue stores the value and invalidates; onDraw maps the
 * value to an x coordinate through getValuePoint and the Interval helpers. The gradient depends on
 * the view width, so onSizeChanged rebuilds it. The height is fixed by a dimension resource, and
 * the width comes from the parent.
 */
package com.elsanor.mobifitnessdemo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;

public class BmiView extends View {

    private int mHeight;

    private Paint mPaint;
    private Paint mGradientPaint;
    private Path mPath;
    private LinearGradient mGradient;
    private RectF mRect = new RectF();

    private float mValue;
    /**
     * Each interval takes one third of the bar even though the ranges span 18.5, 6.5 and 15 units,
     * so the mapping from value to position is piecewise linear. For example, one unit of BMI in
     * the normal zone covers more pixels than one unit in the high zone.
     */
    private final Interval mLowInterval = new Interval(0f, 18.5f);
    private final Interval mNormalInterval = new Interval(18.5f, 25f);
    private final Interval mHighInterval = new Interval(25f, 40f);

    private int mLineHeight;
    private float mCornerRadius;
    private float mLineSideMargin;

    private int mLowColor;
    private int mLowDimColor;
    private int mNormalColor;
    private int mNormalDimColor;
    private int mHighColor;
    private int mHighDimColor;
    private int mLineColor;
    private float mSeparatorWidth;
    private float mTiltedLineWidth;
    private float mTiltedLineDistance;

    public BmiView(Context context) {
        super(context);
        init();
    }

    public BmiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BmiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    public BmiView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // onDraw relies on path clipping, including Op.REPLACE, so the view is drawn in a software
        // layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mHeight = getResources().getDimensionPixelSize(R.dimen.bmi_view_height);
        mLineHeight = getResources().getDimensionPixelSize(R.dimen.bmi_line_height);
        mCornerRadius = getResources().getDimension(R.dimen.bmi_corner_radius);

        mPath = new Path();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mGradientPaint = new Paint();
        mGradientPaint.setAntiAlias(true);
        mGradientPaint.setStyle(Style.FILL);

        createGradient();

        mLineSideMargin = getResources().getDimension(R.dimen.base_padding);

        mLowColor = getResources().getColor(R.color.bmi_low);
        mLowDimColor = getResources().getColor(R.color.bmi_low_dim);
        mNormalColor = getResources().getColor(R.color.bmi_normal);
        mNormalDimColor = getResources().getColor(R.color.bmi_normal_dim);
        mHighColor = getResources().getColor(R.color.bmi_high);
        mHighDimColor = getResources().getColor(R.color.bmi_high_dim);
        mLineColor = getResources().getColor(R.color.bmi_line);
        mSeparatorWidth = getResources().getDimension(R.dimen.bmi_separator_width);

        mTiltedLineWidth = getResources().getDimension(R.dimen.bmi_tilted_line_width);
        mTiltedLineDistance = getResources().getDimension(R.dimen.bmi_tilted_line_distance);
    }

    public void setValue(float value) {
        this.mValue = value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: the measured height is always mHeight, and the width takes
        // the spec size whatever its mode.
        setMeasuredDimension(width, mHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient's end points and stop positions depend on getWidth, so it is rebuilt
        // whenever the size changes.
        createGradient();
    }

    private void createGradient() {
        int[] colors = new int[] {mLowColor, mLowColor, mNormalColor, mNormalColor, mHighColor, mHighColor};
        float gradientWidth = getResources().getDimension(R.dimen.bmi_gradient_width);
        // dWidth is the blend band as a fraction of the bar length. For example, with a 10px band,
        // a 360px width and a 16px margin, the band is 10 / 328 ≈ 0.030, so dPos ≈ 0.015.
        float dWidth = gradientWidth / (getWidth() - mLineSideMargin * 2);
        float dPos = dWidth / 2;
        // Colors are paired so that each zone is solid and only blends within ±dPos around 0.33
        // and 0.66. For example, with dPos 0.015, low blends into normal between 0.315 and 0.345.
        float[] positions = new float[] {0, 0.33f - dPos, 0.33f + dPos, 0.66f - dPos, 0.66f + dPos, 1.0f};
        mGradient = new LinearGradient(mLineSideMargin, 0, getWidth() - mLineSideMargin, 0, colors, positions,
                TileMode.CLAMP);
        mGradientPaint.setShader(mGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // The bar is centered vertically in the view, mLineHeight tall.
        int top = (getHeight() - mLineHeight) / 2;
        int bottom = top + mLineHeight;
        float left = mLineSideMargin;
        float right = getWidth() - mLineSideMargin;

        // draw line itself
        mRect.set(left, top, right, bottom);
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Direction.CCW);
        // This clip keeps the square dim blocks and the hatching inside the rounded bar.
        canvas.clipPath(mPath);
        // draw dim blocks
        mPaint.setStyle(Style.FILL);
        mPaint.setColor(mLowDimColor);
        // Zone boundaries come from getNormalStart and getHighStart, which split the bar into
        // equal thirds.
        canvas.drawRect(left, top, getNormalStart(), bottom, mPaint);
        mPaint.setColor(mNormalDimColor);
        canvas.drawRect(getNormalStart(), top, getHighStart(), bottom, mPaint);
        mPaint.setColor(mHighDimColor);
        canvas.drawRect(getHighStart(), top, right, bottom, mPaint);
        // draw separators
        mPaint.setStyle(Style.FILL_AND_STROKE);
        // The tilted lines below leave their stroke width on the paint; each frame starts from none.
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mLineColor);
        canvas.drawRect(getNormalStart(), top, getNormalStart() + mSeparatorWidth, bottom, mPaint);
        canvas.drawRect(getHighStart(), top, getHighStart() + mSeparatorWidth, bottom, mPaint);
        // draw tilted lines
        mPaint.setStrokeWidth(mTiltedLineWidth);
        mPaint.setStyle(Style.STROKE);
        // Each hatch line spans mLineHeight horizontally over mLineHeight vertically, so it slopes
        // at 45°. Starting one line height left of the margin lets the first stroke enter from the
        // bar's left edge, and the clip trims any part outside the bar.
        float offset = mLineSideMargin - mLineHeight + mTiltedLineDistance;
        // Lines are spaced mTiltedLineDistance apart until their bottom end reaches the bar's
        // right edge.
        while (offset < right) {
            canvas.drawLine(offset, bottom, offset + mLineHeight, top, mPaint);
            offset += mTiltedLineDistance;
        }

        // draw gradient
        mPath.reset();
        mRect.set(left, top, getValuePoint(), bottom);
        mPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Direction.CCW);
        // The circle is centered at the value point, with a radius of half the view height, and
        // forms the marker at the end of the fill.
        mPath.addCircle(getValuePoint(), mHeight / 2, mHeight / 2, Direction.CCW);
        // Op.REPLACE discards the bar clip, so the circle can extend above and below the bar.
        canvas.clipPath(mPath, Op.REPLACE);
        // The full-width rectangle is painted with the gradient shader, so only the clipped
        // fill-plus-marker area shows colour.
        canvas.drawRect(0, 0, getWidth(), mHeight, mGradientPaint);
    }

    private float getNormalStart() {
        return mLineSideMargin + getIntervalWidth();
    }

    private float getHighStart() {
        return mLineSideMargin + 2 * getIntervalWidth();
    }

    private float getIntervalWidth() {
        // For example, a width of 360 and a margin of 16 give (360 − 32) / 3 ≈ 109.3px per zone.
        return (getWidth() - 2 * mLineSideMargin) / 3;
    }

    private float getValuePoint() {
        float pos = 0;
        // 18.5 lies in both the low and the normal interval; the low test runs first and maps it
        // to the end of the low zone, which is the same x as the normal start. 25 behaves the same
        // way with normal and high.
        if (mLowInterval.contains(mValue)) {
            pos = mLineSideMargin + getIntervalWidth() * mLowInterval.getValue01(mValue);
        } else if (mNormalInterval.contains(mValue)) {
            // For example, a value of 22 gives (22 − 18.5) / 6.5 ≈ 0.54, so the point is 54% of
            // the way across the middle third.
            pos = getNormalStart() + getIntervalWidth() * mNormalInterval.getValue01(mValue);
        } else {
            pos = getHighStart() + getIntervalWidth() * mHighInterval.getValue01(mValue);
            // Values above 40 would pass the right end of the bar, so the position is capped at
            // the right edge.
            pos = Math.min(pos, getWidth() - mLineSideMargin);
        }
        return pos;
    }

    private static class Interval {

        public final float start;
        public final float end;

        private Interval(float start, float end) {
            this.start = start;
            this.end = end;
        }

        public boolean contains(float value) {
            // Both bounds are inclusive.
            return start <= value && value <= end;
        }

        public float getValue01(float value) {
            // Returns the value's fraction of the interval, in the range 0 to 1 for contained
            // values. For example, 32.5 in the 25–40 interval gives 7.5 / 15 = 0.5.
            return (value - start) / (end - start);
        }
    }
}
