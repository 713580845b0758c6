package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.elsanor.mobifitnessdemo.utils.Prefs;

/**
 * A row of five-pointed stars for the loyalty status: the stars up to and including the current
 * status index are filled with the accent colour, the rest are faint.
 */
public class StarsView extends View {

    private static final int STAR_SIZE_DP = 24;
    private static final int GAP_DP = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private final float mStarSize;
    private final float mGap;
    private int mTotal;
    private int mIndex;

    public StarsView(Context context) {
        this(context, null);
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = STAR_SIZE_DP * density;
        mGap = GAP_DP * density;
    }

    /**
     * Draws total stars and highlights index + 1 of them, so the first status shows one star.
     */
    public void setCount(int total, int index) {
        mTotal = total;
        mIndex = index;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPaddingLeft() + getPaddingRight() + mTotal * mStarSize + Math.max(0, mTotal - 1) * mGap);
        int height = (int) (getPaddingTop() + getPaddingBottom() + mStarSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTotal == 0) {
            return;
        }
        float rowWidth = mTotal * mStarSize + (mTotal - 1) * mGap;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int accent = Prefs.getColorSettings().getAccentColor();
        for (int i = 0; i < mTotal; i++) {
            mPaint.setColor(i <= mIndex ? accent : 0x33000000);
            buildStar(left + mStarSize / 2 + i * (mStarSize + mGap), cy, mStarSize / 2);
            canvas.drawPath(mStar, mPaint);
        }
    }

    /**
     * Five outer points on radius r and five inner points on 0.4 r, starting at the top.
     */
    private void buildStar(float cx, float cy, float r) {
        mStar.reset();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }
}
