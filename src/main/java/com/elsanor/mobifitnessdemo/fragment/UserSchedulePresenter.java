/*
 * Loads the data for the user schedule screen and pushes the results to the fragment. loadSchedule
 * zips this week's booked classes with the personal workouts from the start of the week into one
 * date-ordered list of UserScheduleItem. loadClub and the dialog methods deliver through
 * runViewAction, while the schedule load and the two removals first check isViewAttached, so
 * nothing is sent to a detached view.
 */
package com.elsanor.mobifitnessdemo.fragment;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.dialogs.CallForPreEntryDialog;
import com.elsanor.mobifitnessdemo.dialogs.RateDialog;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.functions.Func2;

public class UserSchedulePresenter extends BaseAppPresenter<UserScheduleFragment> {

    public void loadSchedule(){
        // The current week comes from now: booked classes are requested by year and week number,
        // personal workouts by the week's start date.
        WeekYear week =  WeekYear.getInstance(new DateTime());
        Observable<List<ScheduleItem>> schedule = ScheduleService.getInstance()
                .getUserSchedule(week.year, week.week);
        Observable<List<PersonalScheduleItem>> personalSchedule = ScheduleService.getInstance().getPersonalSchedule(week.getStartOfWeek());
        // zip combines the first list from each source, so the merge runs only after both have
        // arrived.
        Observable.zip(schedule, personalSchedule, new Func2<List<ScheduleItem>, List<PersonalScheduleItem>, List<UserScheduleItem>>() {
            @Override
            public List<UserScheduleItem> call(List<ScheduleItem> scheduleItems, List<PersonalScheduleItem> personalScheduleItems) {
                // merges both lists by date into one list
                List<UserScheduleItem> items = new ArrayList<>();
                // A two-pointer merge that assumes each input is sorted by date; for example,
                // classes at 09:00 and 18:00 plus a personal workout at 12:00 give class,
                // personal, class.
                int index = 0, personalIndex = 0;
                // Runs until both lists are used up; the first two branches drain whichever list
                // is left once the other is exhausted.
                while (index < scheduleItems.size() || personalIndex < personalScheduleItems.size()){
                    if (index == scheduleItems.size()){
                        items.add(new UserScheduleItem(null, personalScheduleItems.get(personalIndex)));
                        personalIndex++;
                    }
                    else if (personalIndex == personalScheduleItems.size()){
                        items.add(new UserScheduleItem(scheduleItems.get(index), null));
                        index++;
                    }
                    else {
                        ScheduleItem item = scheduleItems.get(index);
                        PersonalScheduleItem personalItem = personalScheduleItems.get(personalIndex);
                        // On equal times isBefore is false, so the personal workout is placed
                        // before the class.
                        if (item.getDateInCurrentTimeZone().isBefore(personalItem.getDateInCurrentTimeZone())){
                            items.add(new UserScheduleItem(item, null));
                            index++;
                        }
                        else{
                            items.add(new UserScheduleItem(null, personalItem));
                            personalIndex++;
                        }
                    }
                }
                return items;
            }
        }).subscribe(new SimpleRxSubscriber<List<UserScheduleItem>>() {
            @Override
            public void onNext(List<UserScheduleItem> items) {
                // The fragment may have been detached while the requests ran, so the result is
                // dropped in that case.
                if (isViewAttached()) {
                    getView().onScheduleLoaded(items);
                }
            }
        });
    }

    public void loadClub(long clubId) {
        ClubService.getInstance().getClubFromDb(clubId).subscribe(new PresenterRxObserver<Club>() {
            @Override
            public void onNext(final Club club) {
                runViewAction(new Runnable() {
                    @Override
                    public void run() {
                        getView().onClubLoaded(club);
                    }
                });
            }
        });
    }

    public void removeFromUserSchedule(ScheduleItem item) {
        // Removal needs both the class id and its subscription id; the snackbar is shown when the
        // removed item is emitted.
        ScheduleService.getInstance()
                .removeFromUserSchedule(item.getId(), item.getSubscriptionId())
                .subscribe(new SimpleRxSubscriber<ScheduleItem>() {
                    @Override
                    public void onNext(ScheduleItem item) {
                        if (isViewAttached()) {
                            getView().showSnackbar(R.string.workout_removed_from_user_schedule_toast);
                        }
                    }
                });
    }

    public void removePersonalWorkout(PersonalScheduleItem item){
        // The observable emits Void, so success is signalled in onCompleted rather than onNext.
        ScheduleService.getInstance().removeFromPersonalSchedule(item.getId()).subscribe(new SimpleRxSubscriber<Void>() {
            @Override
            public void onCompleted() {
                if (isViewAttached()) {
                    getView().showSnackbar(R.string.workout_removed_from_user_schedule_toast);
                }
            }
        });
    }

    public void showRateDialog() {
        runViewAction(new Runnable() {
            @Override
            public void run() {
                RateDialog.showDialog(getView().getActivity());
            }
        });
    }

    public void showPreEntryCallDialog(final String phone) {
        runViewAction(new Runnable() {
            @Override
            public void run() {
                CallForPreEntryDialog.showDialog(getView().getActivity(), phone, true);
            }
        });
    }

    /**
     * A merged row holding exactly one of the two entities; getDate takes the date from whichever
     * is set and expects at least one of them to be non-null.
     */
    public static class UserScheduleItem{

        public final ScheduleItem item;
        public final PersonalScheduleItem personalItem;

        public UserScheduleItem(ScheduleItem item, PersonalScheduleItem personalItem) {
            this.item = item;
            this.personalItem = personalItem;
        }

        public DateTime getDate(){
            return item != null ? item.getDateInCurrentTimeZone() : personalItem.getDateInCurrentTimeZone();
        }
    }
}
