/*
 * Loads and caches a club's schedule week by week for a ScheduleFragment view, and adds or removes
 * items in the user's own schedule. loadSchedule records the last requested day and serves a
 * cached week at once. Otherwise it starts one request per week, from the database or the schedule
 * service, tracking pending weeks in mRequests so repeated calls for that week don't start
 * duplicates. Results go into mSchedules but reach the view only if their week matches the last
 * requested day and the view is attached. Settings are read from the database at construction and
 * passed when splitting a week into days.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Schedule;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import rx.Observable;

/**
 * Presenter для загрузки расписания
 */
public class SchedulePresenter extends BaseAppPresenter<ScheduleFragment> {

    /**
     * Keyed by WeekYear and emptied only by clearCache; toggling an item updates the cached
     * Schedule in place instead.
     */
    final Map<WeekYear, Schedule> mSchedules = new HashMap<>();
    final Set<WeekYear> mRequests = new HashSet<>(); // запросы расписаний, ожидающие ответа
    private final long mClubId;
    /**
     * Day of the latest loadSchedule call; callbacks compare its week with the response's week
     * before touching the view.
     */
    DateTime mLastRequestedDay;
    /**
     * Set only when the settings query emits, then handed to getScheduleForDay.
     */
    Settings mSettings;

    public SchedulePresenter(long clubId) {
        mClubId = clubId;
        loadSettings();
    }

    /**
     * Drops cached weeks but not pending entries in mRequests, so a response still arriving
     * repopulates its week.
     */
    public void clearCache() {
        mSchedules.clear();
    }

    public void loadClub() {
        ClubService.getInstance().getClubFromDb(mClubId)
                .subscribe(new PresenterRxObserver<Club>() {
                    @Override
                    public void onNext(Club club) {
                        runViewAction(() -> getView().onClubLoaded(club));
                    }
                });
    }

    /**
     * Загрузить расписание для дня
     */
    public void loadSchedule(final DateTime day, final boolean fromDbOnly) {
        mLastRequestedDay = day;
        final WeekYear week = WeekYear.getInstance(day);
        // Example: two calls for days of the same week while the first fetch is pending. The
        // second call finds no cached schedule and the week already in mRequests, so it only
        // updates mLastRequestedDay, and the first response is shown for the second day.
        Schedule schedule = mSchedules.get(week);
        if (schedule != null) {
            // расписание для недели уже загружено
            if (isViewAttached()) {
                getView().onScheduleLoaded(day, schedule.getScheduleForDay(day, mSettings));
            }
        } else if (!mRequests.contains(week)) {
            mRequests.add(week); // заносим запрос в список ожидающих
            final Observable<List<ScheduleItem>> scheduleObservable = fromDbOnly ? ScheduleService.getInstance().getScheduleFromDb(mClubId, week.year, week.week) :
                    ScheduleService.getInstance().getSchedule(mClubId, week.year, week.week);
            scheduleObservable.subscribe(new SimpleRxSubscriber<List<ScheduleItem>>() {
                @Override
                public void onError(Throwable e) {
                    // Removing the week lets a later loadSchedule retry it; the error reaches the
                    // view only if that week is still the one last requested.
                    mRequests.remove(week); // убираем запрос из списка, если была ошибка
                    LogHelper.printStackTrace(e);
                    if (WeekYear.getInstance(mLastRequestedDay).equals(week) && isViewAttached()) {
                        getView().onScheduleLoadingError(e);
                    }
                }

                @Override
                public void onNext(List<ScheduleItem> items) {
                    // The display below uses mLastRequestedDay, not day, so the view gets
                    // whichever day of this week was asked for last.
                    Schedule schedule = new Schedule(items);
                    mRequests.remove(week); // убираем запрос из списка
                    mSchedules.put(week, schedule);
                    if (WeekYear.getInstance(mLastRequestedDay).equals(week) && isViewAttached()) {
                        getView().onScheduleLoaded(mLastRequestedDay, schedule.getScheduleForDay(mLastRequestedDay, mSettings));
                    }
                    // The empty-schedule callback uses the original day and goes through
                    // runViewAction instead of the attach check.
                    if (schedule.isEmpty()) {
                        runViewAction(() -> getView().onEmptyScheduleLoaded(day));
                    }
                }
            });
        }
    }

    private void loadSettings() {
        SettingsService.getInstance().getSettingsFromDb().subscribe(new SimpleRxSubscriber<Settings>() {
            @Override
            public void onNext(Settings settings) {
                mSettings = settings;
            }
        });
    }

    /**
     * Removal is chosen when the item is already in the user schedule and also needs its
     * subscription id; onNext receives the updated item.
     */
    public void toggleUserSchedule(ScheduleItem item) {
        final boolean isUserItem = item.isUserItem();
        final Observable<ScheduleItem> observable = isUserItem ? ScheduleService.getInstance().removeFromUserSchedule(item.getId(), item.getSubscriptionId()) :
                ScheduleService.getInstance().addToUserSchedule(item.getId());
        observable.subscribe(new SimpleRxSubscriber<ScheduleItem>() {
            @Override
            public void onNext(ScheduleItem item) {
                // Updates the cached schedule for the week of the last requested day. Because that
                // week is cached, the loadSchedule call below serves the updated cached schedule
                // to the view.
                final WeekYear week = WeekYear.getInstance(mLastRequestedDay);
                final Schedule schedule = mSchedules.get(week);
                if (schedule != null) {
                    schedule.updateItem(item);
                    // reload from db
                    loadSchedule(mLastRequestedDay, true);
                }
                if (isViewAttached()) {
                    // isUserItem is the state before the toggle, so true means the item was
                    // removed.
                    int messageRes = isUserItem ? R.string.workout_removed_from_user_schedule_toast :
                            R.string.workout_added_to_user_schedule_toast;
                    getView().showSnackbar(messageRes);
                    // Only additions pass the saved item back to the view.
                    if (!isUserItem) {
                        getView().onItemSavedToUserSchedule(item);
                    }
                }
            }
        });
    }

}
