// Stand-in for MPAndroidChart (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws the lines of its data over the grid background, scaled to the left axis range, with an x
 * label wherever the label text changes. There is no touch handling: zoom only narrows the x
 * range shown, starting from the first label.
 */
public class LineChart extends View {
    private static final float LABEL_TEXT_SIZE_DP = 12;

    /**
     * The legend and the right axis are only handed out for the app to configure; onDraw reads
     * neither, so unlike MPAndroidChart this stub never draws a legend or a right axis.
     */
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private float mScaleX = 1;
    private LineData mData;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(LABEL_TEXT_SIZE_DP * getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        mData = data;
    }

    public void setDescription(String description) {
        // no description is drawn
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        // no touch handling
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        // no touch handling
    }

    public void setHighlightEnabled(boolean enabled) {
        // no touch handling
    }

    /**
     * Only scaleX is used; the chart keeps showing the first labels.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mScaleX *= scaleX;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float labelHeight = mPaint.getTextSize() * 1.5f;
        boolean labelsOnTop = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + (labelsOnTop ? labelHeight : 0);
        float bottom = getHeight() - getPaddingBottom() - (labelsOnTop ? 0 : labelHeight);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mGridBackgroundColor);
        canvas.drawRect(left, top, right, bottom, mPaint);
        if (mData == null || right <= left || bottom <= top) {
            return;
        }

        List<String> xVals = mData.getXVals();
        float xPerPixel = Math.max(1, (xVals.size() - 1) / mScaleX) / (right - left);
        float dataMin = Float.MAX_VALUE;
        float dataMax = -Float.MAX_VALUE;
        for (LineDataSet dataSet : mData.getDataSets()) {
            for (Entry entry : dataSet.getEntries()) {
                dataMin = Math.min(dataMin, entry.getVal());
                dataMax = Math.max(dataMax, entry.getVal());
            }
        }
        // The left axis here only bounds the value range. No y labels or grid lines are drawn,
        // whereas MPAndroidChart draws them.
        float yMin = mAxisLeft.getAxisMinimum(dataMin);
        float yMax = mAxisLeft.getAxisMaximum(dataMax);
        float valuePerPixel = (yMax > yMin ? yMax - yMin : 1) / (bottom - top);

        // x labels, one where the text changes, while they fit
        mPaint.setColor(Color.DKGRAY);
        float labelY = labelsOnTop ? top - labelHeight / 3 : bottom + labelHeight * 0.8f;
        for (int i = 0; i < xVals.size(); i++) {
            float x = left + i / xPerPixel;
            if (x > right) {
                break;
            }
            if (i == 0 || !xVals.get(i).equals(xVals.get(i - 1))) {
                canvas.drawText(xVals.get(i), x, labelY, mPaint);
            }
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (LineDataSet dataSet : mData.getDataSets()) {
            List<Entry> entries = dataSet.getEntries();
            mPath.reset();
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = entries.get(i);
                float x = left + entry.getXIndex() / xPerPixel;
                float y = bottom - (entry.getVal() - yMin) / valuePerPixel;
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dataSet.getLineWidth());
            mPaint.setColor(dataSet.getColor());
            canvas.drawPath(mPath, mPaint);

            if (dataSet.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(dataSet.getCircleColor());
                for (Entry entry : entries) {
                    canvas.drawCircle(left + entry.getXIndex() / xPerPixel,
                            bottom - (entry.getVal() - yMin) / valuePerPixel, dataSet.getCircleSize(), mPaint);
                }
            }
        }
        canvas.restore();
    }
}
