/*
 * Draws one dot per pager page and fills the current page's dot. setPager subscribes to page
 * changes and to the adapter's data changes. Page selection moves the filled dot and forwards the
 * event, and an adapter change remeasures the row, since its width depends on the page count.
 */
package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, with the current page filled. The indicator is the
 * pager's page change listener and passes every event on to the listener set here.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Dot radius and gap in dp, turned into pixels in the constructor.
     */
    private static final int RADIUS_DP = 4;
    private static final int GAP_DP = 8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    /**
     * After a data change the pager's current item may have moved, and the page count sets the
     * width, so both the layout and the drawing are redone.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mCurrentPage = mPager.getCurrentItem();
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = RADIUS_DP * density;
        mGap = GAP_DP * density;
    }

    /**
     * The pager's adapter must be set before this call; later data changes of that adapter are
     * followed.
     */
    public void setPager(ViewPager pager) {
        mPager = pager;
        // Takes the pager's single page change listener slot, so other code has to listen through
        // setOnPageChangeListener on this view.
        mPager.setOnPageChangeListener(this);
        mPager.getAdapter().registerDataSetObserver(mObserver);
        mCurrentPage = mPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * 0 before setPager or without an adapter, so the view measures to its padding and draws
     * nothing.
     */
    private int getCount() {
        PagerAdapter adapter = mPager != null ? mPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots plus the gaps between them: 3 pages at density 2 give radius 8 and gap 16, so 3·16
        // + 2·16 = 80 px plus the padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mGap);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius);
        // resolveSize keeps this size within the parent's constraints.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // The same row width as onMeasure, needed to centre the row when the view is wider than
        // measured.
        float rowWidth = count * 2 * mRadius + (count - 1) * mGap;
        // The row is centred in the space left by the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        // Vertical centre of the area inside the padding.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentPage ? Color.WHITE : 0x80FFFFFF);
            // Each centre is one dot-plus-gap step further right: with radius 8 and gap 16, dot 1
            // sits at left + 8 + 32.
            canvas.drawCircle(left + mRadius + i * (2 * mRadius + mGap), cy, mRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only the fill moves, so a redraw suffices and no new layout is requested.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
