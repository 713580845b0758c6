/*
 * Holds a schedule filter: selected day periods, selected trainer ids, selected workout ids and a
 * mode that decides which of these apply. itemSatisfiesFilter is the entry point. In TRAINER mode
 * an item must match the trainer set, and in WORKOUT mode it must match the workout set. In both
 * modes it must also fall inside a selected franchise period, while NONE passes every item.
 * trainerCount, set from outside, decides when the trainer set counts as complete.
 */
package com.elsanor.mobifitnessdemo.api.models;

import com.elsanor.mobifitnessdemo.database.ScheduleItem;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;

public class ScheduleFilter {
    private EnumSet<DayPeriod> mDayPeriods;
    private HashSet<Long> mTrainers;
    private HashSet<Long> mWorkouts;
    private Type mCurrentType = Type.NONE;

    public enum Type {
        TRAINER, WORKOUT, NONE
    }

    public enum DayPeriod {
        MORNING, AFTERNOON, EVENING
    }

    /**
     * Number of trainers.
     */
    private int trainerCount;

    public ScheduleFilter() {
        mDayPeriods = EnumSet.noneOf(DayPeriod.class);
        mTrainers = new HashSet<>();
        mWorkouts = new HashSet<>();
    }

    public boolean isPeriodSelected(DayPeriod period) {
        return mDayPeriods.contains(period);
    }

    public void setPeriodSelected(DayPeriod period, boolean selected) {
        if (selected) {
            mDayPeriods.add(period);
        } else {
            mDayPeriods.remove(period);
        }
    }

    public void clearTrainers() {
        mTrainers.clear();
    }

    public boolean containsTrainer(long id) {
        return mTrainers.contains(id);
    }

    /**
     * Copies the ids into the existing set. setWorkouts instead keeps the caller's set itself, so
     * later edits to that set show through.
     */
    public void setTrainers(HashSet<Long> trainers) {
        mTrainers.clear();
        mTrainers.addAll(trainers);
    }

    public void toggleTrainer(long trainerId) {
        if (mTrainers.contains(trainerId)) {
            mTrainers.remove(trainerId);
        } else {
            mTrainers.add(trainerId);
        }
    }

    /**
     * Compares sizes only. With trainerCount left at 0, an empty trainer set counts as all, and
     * ids that are not real trainers still add to the size.
     */
    public boolean containsAllTrainers() {
        return mTrainers.size() == trainerCount;
    }

    public Type getCurrentType() {
        return mCurrentType;
    }

    public void setCurrentType(Type type) {
        mCurrentType = type;
    }

    /**
     * Returns the live set, so edits made by the caller change the filter.
     */
    public HashSet<Long> getWorkouts() {
        return mWorkouts;
    }

    public void setWorkouts(HashSet<Long> workouts) {
        mWorkouts = workouts;
    }

    public void clearWorkouts() {
        mWorkouts.clear();
    }

    public void toggleWorkout(long workoutId) {
        if (mWorkouts.contains(workoutId)) {
            mWorkouts.remove(workoutId);
        } else {
            mWorkouts.add(workoutId);
        }
    }

    public void removeAllWorkouts(Collection<Long> ids) {
        mWorkouts.removeAll(ids);
    }

    public void addAllWorkouts(Collection<Long> ids) {
        mWorkouts.addAll(ids);
    }

    public void setTrainerCount(int trainerCount) {
        this.trainerCount = trainerCount;
    }

    /**
     * Checks if this item satisfies the current filter.
     */
    public boolean itemSatisfiesFilter(ScheduleItem item, Settings settings) {
        switch (mCurrentType) {
        case TRAINER: return itemSatisfiesTrainer(item) && timeIsInRange(item, settings);
        // In WORKOUT mode, items without a workout never pass, whatever ids are selected.
        case WORKOUT: return item.getWorkout() != null
                && mWorkouts.contains(item.getWorkout().getId())
                && timeIsInRange(item, settings);
        case NONE:    return true;
        default:      throw new RuntimeException();
        }
    }

    /**
     * The id check is skipped when every trainer counts as selected, so items with no trainer pass
     * in that case.
     */
    private boolean itemSatisfiesTrainer(ScheduleItem item) {
        if (containsAllTrainers()) {
            return true;
        } else {
            return item.getTrainer() != null
                    && mTrainers.contains(item.getTrainer().getId());
        }
    }

    /**
     * With null settings every item passes. Otherwise the item must lie in at least one selected
     * period, so with no periods selected every item fails. For example, MORNING selected with a
     * morning interval of 360 to 719 lets an item at 08:15 (minute 495) pass.
     */
    private boolean timeIsInRange(ScheduleItem item, Settings settings) {
        boolean isValid = true;
        if (settings != null) {
            Franchise franchise = settings.getFranchise();
            long dateMillis = item.getDateInCurrentTimeZone().getMillis();

            // Invalid if none of the selected periods contain the item
            if (!(isPeriodSelected(DayPeriod.MORNING)
                    && franchise.getMorning().contains(dateMillis))
                    && !(isPeriodSelected(DayPeriod.AFTERNOON)
                    && franchise.getAfternoon().contains(dateMillis))
                    && !(isPeriodSelected(DayPeriod.EVENING)
                    && franchise.getEvening().contains(dateMillis))) {
                isValid = false;
            }
        }

        return isValid;
    }
}
