/*
 * Draws a weight history chart. onCreate configures the chart, shows a loading state, attaches the
 * presenter and asks it to load data; onDataLoaded then switches to the chart and builds it.
 * ChartBuilder maps dates to one x index per day from the first weight, spanning at least 90 days.
 * It draws the desired weight as a flat line and the recorded weights as a second line, and pads
 * the y axis around both. The x axis is zoomed so that about 90 days fit on screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import butterknife.InjectView;

public class WeightChartActivity extends BaseMvpActivity<WeightChartPresenter> {
    private static final long MIN_DATE_SPAN = TimeUnit.DAYS.toMillis(90); // 3 months
    /**
     * Padding added below the lowest and above the highest plotted weight on the y axis.
     */
    private static final int Y_RANGE_DELTA = 5;
    @InjectView(R.id.graph)
    LineChart mChart;

    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected WeightChartPresenter createPresenter() {
        return new WeightChartPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_weight_graph, NavigationFragment.NavigationItem.NONE, true);
        initChart();
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mChart, true);
        mViewStateSwitcher.switchToLoading(false);
        attachToPresenter();
        getPresenter().loadData();
    }

    private void initChart() {
        mChart.setDescription("");
        mChart.setGridBackgroundColor(Color.WHITE);
        mChart.getLegend().setEnabled(false);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getAxisRight().setEnabled(false);
        // Lets the left axis start above zero, so the range set by setYRange is used as given.
        mChart.getAxisLeft().setStartAtZero(false);
        mChart.setScaleEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setHighlightEnabled(false);
    }

    void onDataLoaded(Settings settings, List<Weight> weights) {
        mViewStateSwitcher.switchToMain(true);
        new ChartBuilder(settings, weights).build();
    }

    /**
     * Holds one build's inputs and its computed date range. initDateRange must run first, because
     * the y range, the zoom and every x-index method read minDate and maxDate.
     */
    private class ChartBuilder {
        private Settings settings;
        private List<Weight> weights;
        private long minDate;
        private long maxDate;

        public ChartBuilder(Settings settings, List<Weight> weights) {
            this.settings = settings;
            this.weights = weights;
        }

        public void build() {
            initDateRange();
            setYRange();
            setScale();
            LineData data = new LineData(getXValues());
            data.addDataSet(getDesiredWeightLine());
            data.addDataSet(getWeightLine());
            mChart.setData(data);
            mChart.invalidate();
        }

        /**
         * Weights are expected in ascending date order: the first gives the start and the last
         * gives the end. With no data the range starts now. Either way the span is at least
         * MIN_DATE_SPAN; for example, weights over 30 days give end = start + 90 days.
         */
        private void initDateRange() {
            if (weights.isEmpty()) {
                minDate = System.currentTimeMillis();
                maxDate = minDate + MIN_DATE_SPAN;
            } else {
                minDate = weights.get(0).getDate();
                maxDate = weights.get(weights.size() - 1).getDate();
                maxDate = Math.max(maxDate, minDate + MIN_DATE_SPAN);
            }
        }

        private int getXCount() {
            // Whole days in the span, plus one for the starting day, so a 90-day span gives 91
            // indices.
            return (int) ((maxDate - minDate) / TimeUnit.DAYS.toMillis(1)) + 1;
        }

        private List<String> getXValues() {
            // Builds one label per day, showing only the month abbreviation. Each label's position
            // matches the x index used by getWeightLine, which steps a calendar built the same
            // way.
            Calendar c = TimeUtils.getCalendar(minDate);
            List<String> result = new ArrayList<>();
            SimpleDateFormat format = new SimpleDateFormat("MMM");
            while (c.getTimeInMillis() <= maxDate) {
                result.add(format.format(new Date(c.getTimeInMillis())));
                c.add(Calendar.DATE, 1);
            }
            return result;
        }

        private LineDataSet getDesiredWeightLine() {
            List<Entry> points = new ArrayList<>();
            // Adds one point at the desired weight for each x index, giving a horizontal line
            // across the whole range.
            for (int i = 0; i < getXCount(); i++) {
                points.add(new Entry(settings.getDesiredWeight(), i));
            }
            LineDataSet dataSet = new LineDataSet(points, "");
            dataSet.setDrawValues(false);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawCircles(false);
            dataSet.setColor(getResources().getColor(R.color.weight_chart_desired_line));
            return dataSet;
        }

        private LineDataSet getWeightLine() {
            Calendar c = TimeUtils.getCalendar(minDate);
            List<Entry> points = new ArrayList<>();

            int idx = 0;
            // The calendar only moves forward, so weights must be in ascending date order. Each
            // weight lands on the first day step whose time is not earlier than its date. For
            // example, a weight 2.5 days after the start advances the calendar three times, to
            // index 3. Weights that fall on the same step share an index.
            for (int i = 0; i < weights.size(); i++) {
                Weight w = weights.get(i);
                while (w.getDate() > c.getTimeInMillis()) {
                    c.add(Calendar.DATE, 1);
                    idx++;
                }
                points.add(new Entry(w.getWeight(), idx));
            }

            LineDataSet dataSet = new LineDataSet(points, "");
            dataSet.setDrawValues(false);
            dataSet.setDrawCircleHole(false);
            dataSet.setColor(Prefs.getColorSettings().getAccentColor());
            dataSet.setCircleColor(Prefs.getColorSettings().getAccentColor());
            dataSet.setLineWidth(getResources().getDimension(R.dimen.weight_chart_line_width));
            dataSet.setCircleSize(getResources().getDimension(R.dimen.weight_chart_circle_radius));
            return dataSet;
        }

        private void setYRange() {
            // The bounds start at the desired weight, so the target line always lies inside the
            // axis. For example, desired 70 with weights 68 to 75 gives an axis of 63 to 80. The
            // else-if is enough because minY never exceeds maxY.
            float minY = settings.getDesiredWeight();
            float maxY = settings.getDesiredWeight();
            for (Weight w : weights) {
                if (w.getWeight() < minY) {
                    minY = w.getWeight();
                } else if (w.getWeight() > maxY) {
                    maxY = w.getWeight();
                }
            }
            mChart.getAxisLeft().setAxisMinValue(minY - Y_RANGE_DELTA);
            mChart.getAxisLeft().setAxisMaxValue(maxY + Y_RANGE_DELTA);

        }

        private void setScale() {
            // The zoom factor is the span divided by 90 days, and it is at least 1 because
            // initDateRange keeps that minimum span. For example, a 180-day span gives 2, showing
            // about half the range, zoomed about screen point 0,0.
            float scaleX = (maxDate - minDate) / (float) MIN_DATE_SPAN;
            mChart.zoom(scaleX, 1, 0, 0);
        }
    }
}
