// Stand-in for MPAndroidChart (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.data;

/**
 * A value at an x index (a position in the chart's x labels).
 */
public class Entry {
    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
