// Stand-in for MPAndroidChart (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.components;

/**
 * The value range shown: the set minimum and maximum, or else the data's (down to zero when
 * startAtZero is on).
 */
public class YAxis extends ComponentBase {
    private boolean mStartAtZero = true;
    private float mMinValue = Float.NaN;
    private float mMaxValue = Float.NaN;

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public void setAxisMinValue(float min) {
        mMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        mMaxValue = max;
    }

    public float getAxisMinimum(float dataMin) {
        if (!Float.isNaN(mMinValue)) {
            return mMinValue;
        }
        return mStartAtZero ? Math.min(0, dataMin) : dataMin;
    }

    public float getAxisMaximum(float dataMax) {
        return Float.isNaN(mMaxValue) ? dataMax : mMaxValue;
    }
}
