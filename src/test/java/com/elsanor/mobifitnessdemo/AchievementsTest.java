/*
 * Robolectric tests of the achievements screen: the BMI calculator, the pulse zones tab, and the
 * BMI help and weight chart screens it opens. Each test starts the app through HomeFlow and opens
 * the screen from the drawer. To get weights on several days without waiting, makeTodayTwoDaysAgo
 * rewrites the weight table and moves the desired-weight date back. The first test also logs in
 * and checks that reaching the desired weight adds a history entry on the server for card 100001,
 * both at once and when a pending send is retried on the next open.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.AchievementActivity;
import com.elsanor.mobifitnessdemo.activity.BmiHelpActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.activity.WeightChartActivity;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Weight;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AchievementsTest extends AppTest {

    /** The drawer's Achievements row. */
    private void openAchievements() {
        ViewGroup rows = phone.front().findViewById(R.id.topList);
        String title = phone.front().getString(R.string.drawer_achievements);
        // Every row whose title matches is clicked, and the loop does not stop at the first match;
        // each row must have a title view.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.title);
            if (title.contentEquals(text.getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        assertTrue(phone.runUntil(() -> phone.front() instanceof AchievementActivity, 10));
        phone.settle(5, 10);
    }

    private EditText field(int id) {
        return phone.front().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) phone.front().findViewById(id)).getText().toString();
    }

    private void back() {
        phone.front().onBackPressed();
        phone.settle(5, 10);
    }

    /**
     * Steps back through a Calendar from TimeUtils, so from a day start, days = 2 gives the start
     * of the day two days earlier.
     */
    private static long daysBefore(long dayStart, int days) {
        Calendar calendar = TimeUtils.getCalendar(dayStart);
        calendar.add(Calendar.DATE, -days);
        return calendar.getTimeInMillis();
    }

    /** Today's stored weight and the desired weight's date become those of two days ago; yesterday gets a weight. */
    private void makeTodayTwoDaysAgo(float yesterdayWeight) {
        RuntimeExceptionDao<Weight, Long> dao = DatabaseHelper.getInstance().getWeightDao();
        long today = TimeUtils.getTodayStart();
        // Today's weight row exists only after the screen has stored it, so the method waits for
        // it before moving it.
        assertTrue(phone.runUntil(() -> dao.queryForId(today) != null, 10));
        Weight weight = dao.queryForId(today);
        dao.deleteById(today);
        // Today's weight moves to two days ago and yesterday gets the given weight, which leaves
        // three rows with today's row free for a new weight.
        dao.create(new Weight(daysBefore(today, 2), weight.getWeight()));
        dao.create(new Weight(daysBefore(today, 1), yesterdayWeight));
        // The desired-weight date moves back by the same two days, so it is still no later than
        // the oldest weight row.
        Prefs.putLong(R.string.pref_desired_weight_set_date, daysBefore(Prefs.getLong(R.string.pref_desired_weight_set_date), 2));
    }

    private int historyCount(String comment) {
        return HomeFlow.historyCount(server.state(), "100001", comment);
    }

    @Test
    public void bmiCalculatorKeepsWeightsByDayAndSendsTheReachedGoal() {
        HomeFlow.firstStart(phone, 1);
        HomeFlow.logIn(phone, "100001", "1234", 1);
        openAchievements();

        field(R.id.weight).requestFocus();
        field(R.id.weight).setText("84");
        field(R.id.desiredWeight).setText("75");
        field(R.id.height).setText("180");
        // 84 / 1.80² = 84 / 3.24 ≈ 25.926, shown as 25.93.
        assertEquals("25.93", text(R.id.bmiText));
        // Typed on, the filter refuses a weight past 150 and a second decimal: the field keeps its text.
        field(R.id.weight).getText().append("1");
        field(R.id.weight).getText().append(".25");
        assertEquals("84", text(R.id.weight));
        // Leaving with the weight field focused saves (and no longer fails on the reset views).
        back();
        assertTrue(phone.front() instanceof StartActivity);

        makeTodayTwoDaysAgo(79f);
        openAchievements();
        assertEquals("84", text(R.id.weight));
        assertEquals("75", text(R.id.desiredWeight));
        assertEquals("180", text(R.id.height));
        field(R.id.weight).requestFocus();
        field(R.id.weight).setText("74.5");
        // 74.5 / 3.24 ≈ 22.99, and 74.5 is at or below the desired 75, so the goal counts as
        // reached.
        assertEquals("22.99", text(R.id.bmiText));
        // Focus leaves the weight field before the checks below, which expect 74.5 stored as
        // today's weight.
        field(R.id.height).requestFocus();

        assertTrue(phone.runUntil(() -> historyCount("Desired weight reached") == 1, 10));
        assertTrue(phone.runUntil(() -> !Prefs.getBoolean(R.string.pref_need_to_send_weight_achievement), 10));
        List<Weight> weights = DatabaseHelper.getInstance().getWeightDao().queryForAll();
        // Three rows: two days ago 84, yesterday 79, today 74.5.
        assertEquals(3, weights.size());
        assertEquals(74.5f, DatabaseHelper.getInstance().getWeightDao().queryForId(TimeUtils.getTodayStart()).getWeight(), 0);

        back();

        // An achievement left unsent (a send that failed) goes out when the calculator next opens.
        Prefs.putBoolean(R.string.pref_need_to_send_weight_achievement, true);
        openAchievements();
        assertTrue(phone.runUntil(() -> historyCount("Desired weight reached") == 2, 10));
    }

    @Test
    public void pulseZonesFollowTheAgeAndKeepIt() {
        HomeFlow.firstStart(phone, 1);
        openAchievements();
        TabLayout tabs = phone.front().findViewById(R.id.tabLayout);
        // Tab index 1 holds the pulse zones.
        tabs.getTabAt(1).select();
        phone.settle(3, 10);

        field(R.id.age).setText("30");
        // For age 30 the screen shows 149 for cardio and 131 for fat burning.
        assertEquals("149", text(R.id.cardioPulse));
        assertEquals("131", text(R.id.fatBurningPulse));
        back();

        openAchievements();
        assertEquals("30", text(R.id.age));
        field(R.id.age).setText("");
        // An empty age shows 0 for the cardio pulse.
        assertEquals("0", text(R.id.cardioPulse));
    }

    @Test
    public void bmiHelpAndWeightChartShowWeightsByDayAgainstTheDesiredWeight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Days of 24 hours, whatever the machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            HomeFlow.firstStart(phone, 1);
            openAchievements();
            field(R.id.weight).setText("84");
            field(R.id.desiredWeight).setText("75");
            back();
            makeTodayTwoDaysAgo(79f);
            openAchievements();
            // This test never logs in, so the weights stay local: 84 two days ago, 79 yesterday
            // and 77.5 today.
            field(R.id.weight).setText("77.5");

            phone.front().findViewById(R.id.infoButton).performClick();
            assertTrue(phone.runUntil(() -> phone.front() instanceof BmiHelpActivity, 10));
            back();
            phone.front().findViewById(R.id.weightChartButton).performClick();
            assertTrue(phone.runUntil(() -> phone.front() instanceof WeightChartActivity, 10));
            phone.settle(5, 10);

            // The chart data is read by reflection; getDeclaredField finds only fields declared on
            // the graph's own class, not on its superclasses.
            Field field = phone.front().findViewById(R.id.graph).getClass().getDeclaredField("mData");
            field.setAccessible(true);
            LineData data = (LineData) field.get(phone.front().findViewById(R.id.graph));
            // Data set 0 is the desired-weight line and data set 1 the stored weights.
            List<Entry> desired = data.getDataSets().get(0).getEntries();
            // One desired-weight point for each day label, the last on the last label.
            assertEquals(data.getXVals().size(), desired.size());
            assertEquals(data.getXVals().size() - 1, desired.get(desired.size() - 1).getXIndex());
            assertEquals(75f, desired.get(0).getVal(), 0);
            LineDataSet weights = data.getDataSets().get(1);
            assertEquals(3, weights.getEntries().size());
            // One point per day from x index 0 (two days ago) to 2 (today), holding 84, 79 and
            // 77.5.
            for (int day = 0; day < 3; day++) {
                assertEquals(day, weights.getEntries().get(day).getXIndex());
                assertEquals(new float[]{84f, 79f, 77.5f}[day], weights.getEntries().get(day).getVal(), 0);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
