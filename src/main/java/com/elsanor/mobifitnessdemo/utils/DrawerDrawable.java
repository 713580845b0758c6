/*
 * Draws a menu icon centered in its bounds, with an optional numeric badge near the icon's
 * top-right corner. The constructor loads the icon and the badge background, and copies text size
 * and typeface from a caption style into a white paint. draw lays out the icon first and then
 * positions the badge relative to it. setCount swaps the number and requests a redraw, and a count
 * of zero hides the badge.
 */
package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;

public class DrawerDrawable extends Drawable {

    private Drawable mHamburgerDrawable;
    private Drawable mCounterBackground;
    private TextPaint mTextPaint;
    /**
     * Reused by draw to measure the text height without allocating on every frame.
     */
    private Rect mTextBounds = new Rect();
    private int mCounterSidePadding;
    private int mCounterHeight;
    private int mCount;
    private int mCounterTopMargin;

    public DrawerDrawable(Context context, int count) {
        mCount = count;
        mHamburgerDrawable = ViewUtils.getDrawable(context, R.drawable.ic_menu_white_24dp);
        mCounterBackground = ThemeUtils.getNotificationCounterBackground();
        // A throwaway TextView resolves the caption style so its size and typeface can be copied
        // to the paint; the view itself is not kept.
        TextView textView = new TextView(context);
        textView.setTextAppearance(context, R.style.TextAppearance_AppTheme_Caption);
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(textView.getTextSize());
        mTextPaint.setTypeface(textView.getTypeface());
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mCounterHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_counter_height);
        mCounterSidePadding = context.getResources().getDimensionPixelSize(R.dimen.notification_counter_side_padding);
        mCounterTopMargin = context.getResources().getDimensionPixelSize(R.dimen.drawer_counter_top_margin);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        int hamburgerLeft = bounds.centerX() - mHamburgerDrawable.getIntrinsicWidth() / 2;
        int hamburgerTop = bounds.centerY() - mHamburgerDrawable.getIntrinsicHeight() / 2;
        mHamburgerDrawable.setBounds(hamburgerLeft, hamburgerTop,
                hamburgerLeft + mHamburgerDrawable.getIntrinsicWidth(),
                hamburgerTop + mHamburgerDrawable.getIntrinsicHeight());
        mHamburgerDrawable.draw(canvas);
        if (mCount != 0) {
            final String count = mCount + "";
            final int textWidth = (int) mTextPaint.measureText(count);
            // A one-digit count gets a square badge as wide as it is tall. Longer counts size to
            // the text plus padding on both sides, e.g. a text width of 14 and padding of 4 give
            // 22.
            final int counterWidth = (count.length() == 1) ? mCounterHeight : textWidth + mCounterSidePadding * 2;
            // Centers the badge horizontally on the icon's right edge, then shifts it left if it
            // would cross the drawable's right bound.
            int counterLeft = hamburgerLeft + mHamburgerDrawable.getIntrinsicWidth() - counterWidth / 2;
            if (counterLeft + counterWidth > bounds.right) {
                counterLeft = bounds.right - counterWidth;
            }
            // Centers the badge vertically on the icon's top edge, then pushes it down by the
            // configured margin.
            int counterTop = hamburgerTop - mCounterHeight / 2 + mCounterTopMargin;
            mCounterBackground.setBounds(counterLeft, counterTop, counterLeft + counterWidth, counterTop + mCounterHeight);
            mCounterBackground.draw(canvas);
            mTextPaint.getTextBounds(count, 0, count.length(), mTextBounds);
            float x = counterLeft + mCounterSidePadding;
            // The baseline sits half the glyph height below the badge's vertical center, which
            // roughly centers the digits vertically.
            float y = counterTop + mCounterHeight / 2 + mTextBounds.height() / 2.0f;
            canvas.drawText(count, x, y, mTextPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setCount(int count) {
        mCount = count;
        // Asks the attached callback for a redraw so the new number shows.
        invalidateSelf();
    }
}
