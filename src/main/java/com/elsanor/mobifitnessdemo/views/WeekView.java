package com.elsanor.mobifitnessdemo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

/**
 * The schedule's day strip: one week (Monday to Sunday) with the weekday name over the day of
 * month, the current day on an accent circle. A tap picks a day, a horizontal fling shows the
 * previous or next week. Days are selectable from the start of the range ("today" in the club's
 * time zone) to the end of the last week, MAX_WEEKS weeks on unless setLastWeek cut it shorter;
 * the others are drawn faint.
 */
public class WeekView extends View {

    private static final int DAYS_IN_WEEK = 7;
    private static final int MAX_WEEKS = 4;
    private static final int DISABLED_ALPHA = 0x61;

    public interface Listener {
        void onDayChanged();
    }

    private final Paint mNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private final float mCircleRadius;
    private final float mGap;

    private int mNameColor;
    private int mNumberColor;
    private int mSelectedNameColor;
    private int mSelectedNumberColor;

    private DateTime mFirstDay;
    private DateTime mLastDay;
    private DateTime mCurrentDay;
    private Listener mListener;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        mCircleRadius = 16 * density;
        mGap = 4 * density;
        mNamePaint.setTextSize(12 * scaledDensity);
        mNamePaint.setTextAlign(Paint.Align.CENTER);
        mNumberPaint.setTextSize(16 * scaledDensity);
        mNumberPaint.setTextAlign(Paint.Align.CENTER);

        ColorSettings colors = Prefs.getColorSettings();
        mCirclePaint.setColor(colors.getAccentColor());
        setTextColor(colors.getTextSecondaryColor(), colors.getTextPrimaryColor(),
                colors.getTextSecondaryColor(), colors.getButtonTextColor());

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DAYS_IN_WEEK;
                int column = (int) ((e.getX() - getPaddingLeft()) / columnWidth);
                if (column >= 0 && column < DAYS_IN_WEEK) {
                    selectDay(getWeekStart().plusDays(column));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    // The same weekday of the other week, kept inside the range.
                    selectDay(clamp(mCurrentDay.plusWeeks(velocityX < 0 ? 1 : -1)));
                    return true;
                }
                return false;
            }
        });

        DateTime today = new DateTime().withTimeAtStartOfDay();
        mCurrentDay = today;
        setRange(today);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Sets the selected day without notifying the listener.
     */
    public void setCurrentDay(DateTime day) {
        mCurrentDay = day.withTimeAtStartOfDay();
        invalidate();
    }

    /**
     * The selected day, at the start of that day.
     */
    public DateTime getCurrentDay() {
        return mCurrentDay;
    }

    /**
     * Starts the range at start's day; a selected day outside the new range is moved into it and
     * reported to the listener.
     */
    public void updateDateRange(DateTime start) {
        setRange(start.withTimeAtStartOfDay());
        selectDay(clamp(mCurrentDay));
        invalidate();
    }

    /**
     * Called when day's week has no schedule: that week becomes the last one that can be shown.
     */
    public void setLastWeek(DateTime day) {
        DateTime lastDay = getWeekStart(day.withTimeAtStartOfDay()).plusDays(DAYS_IN_WEEK - 1);
        if (lastDay.isBefore(mLastDay) && !lastDay.isBefore(mFirstDay)) {
            mLastDay = lastDay;
            selectDay(clamp(mCurrentDay));
            invalidate();
        }
    }

    /**
     * Colours of the weekday name and the day of month, for other days and for the selected one.
     */
    public void setTextColor(int nameColor, int numberColor, int selectedNameColor, int selectedNumberColor) {
        mNameColor = nameColor;
        mNumberColor = numberColor;
        mSelectedNameColor = selectedNameColor;
        mSelectedNumberColor = selectedNumberColor;
        invalidate();
    }

    private void setRange(DateTime firstDay) {
        mFirstDay = firstDay;
        mLastDay = getWeekStart(firstDay).plusWeeks(MAX_WEEKS).minusDays(1);
    }

    private DateTime clamp(DateTime day) {
        if (day.isBefore(mFirstDay)) {
            return mFirstDay;
        }
        return day.isAfter(mLastDay) ? mLastDay : day;
    }

    private boolean isInRange(DateTime day) {
        return !day.isBefore(mFirstDay) && !day.isAfter(mLastDay);
    }

    private void selectDay(DateTime day) {
        if (isInRange(day) && !day.isEqual(mCurrentDay)) {
            mCurrentDay = day;
            invalidate();
            if (mListener != null) {
                mListener.onDayChanged();
            }
        }
    }

    private DateTime getWeekStart() {
        return getWeekStart(mCurrentDay);
    }

    private static DateTime getWeekStart(DateTime day) {
        return day.withDayOfWeek(DateTimeConstants.MONDAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tutorial's copy is disabled and takes no input.
        return isEnabled() && mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (getPaddingTop() + getPaddingBottom() + mNamePaint.getTextSize() + mGap * 2
                + mCircleRadius * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DAYS_IN_WEEK;
        float nameBaseline = getPaddingTop() + mNamePaint.getTextSize();
        float circleY = nameBaseline + mGap * 2 + mCircleRadius;
        float numberBaseline = circleY - (mNumberPaint.descent() + mNumberPaint.ascent()) / 2;
        DateTime day = getWeekStart();
        for (int i = 0; i < DAYS_IN_WEEK; i++, day = day.plusDays(1)) {
            float x = getPaddingLeft() + columnWidth * i + columnWidth / 2;
            boolean selected = day.isEqual(mCurrentDay);
            int alpha = isInRange(day) ? 0xFF : DISABLED_ALPHA;
            if (selected) {
                canvas.drawCircle(x, circleY, mCircleRadius, mCirclePaint);
            }
            setColor(mNamePaint, selected ? mSelectedNameColor : mNameColor, alpha);
            canvas.drawText(day.dayOfWeek().getAsShortText(), x, nameBaseline, mNamePaint);
            setColor(mNumberPaint, selected ? mSelectedNumberColor : mNumberColor, alpha);
            canvas.drawText(String.valueOf(day.getDayOfMonth()), x, numberBaseline, mNumberPaint);
        }
    }

    /**
     * Days outside the range scale the colour's own alpha down.
     */
    private static void setColor(Paint paint, int color, int alpha) {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 0xFF);
    }
}
