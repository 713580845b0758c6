/*
 * Shows the screen where the user picks which workouts a ScheduleFilter includes, as an expandable
 * list of workout groups below a header. The presenter passes loaded workouts to onItemsLoaded,
 * which rebuilds mGroups and mWorkoutCount. The adapter then draws each group as a leading "all"
 * row followed by its workouts. Taps on the header's all-workouts row, on a group's "all" row or
 * on one workout change the shared filter, then refresh the list and the all-workouts check.
 * setFilter must be called before onActivityCreated, because addHeader passes mFilter to the
 * day-interval controller and reads it through updateAllWorkoutsView.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.Workout;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleFilterByWorkoutFragment extends BaseMvpFragment<ScheduleFilterByWorkoutPresenter> {
    ExpandableListView mListView;
    private WorkoutAdapter mAdapter;
    private final List<WorkoutGroup> mGroups = new ArrayList<>();
    private CheckedTextView mAllWorkouts;
    /**
     * Number of workouts placed into groups by the last onItemsLoaded; allItemsSelected compares
     * the filter's size against it.
     */
    private int mWorkoutCount;
    private ScheduleFilter mFilter;
    private DayIntervalFilterController mDayIntervalController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_filter_by_workout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addHeader();
        mAdapter = new WorkoutAdapter();

        mListView.setAdapter(mAdapter);
        mListView.setGroupIndicator(null);
        // Child 0 of each group is its "all" row. Tapping it deselects the whole group when every
        // id in it is already selected, and otherwise selects the whole group. Any other row
        // toggles a single workout id.
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            if (childPosition > 0) {
                Workout item = (Workout) mListView.getExpandableListAdapter().getChild(groupPosition, childPosition);
                mFilter.toggleWorkout(item.getId());
            } else {
                WorkoutGroup group = (WorkoutGroup) mListView.getExpandableListAdapter().getGroup(groupPosition);
                if (group.allSelected())
                    mFilter.removeAllWorkouts(group.ids);
                else
                    mFilter.addAllWorkouts(group.ids);
            }
            // The changed selection can flip a group's "all" row and the header check, so both are
            // redrawn after every click.
            mAdapter.notifyDataSetChanged();
            updateAllWorkoutsView();
            return true;
        });
        // Attaching comes before loadWorkouts so that isViewAttached is already true when the
        // presenter delivers the list.
        attachToPresenter();
        getPresenter().loadWorkouts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the day-interval controller that addHeader created.
        mDayIntervalController.destroy();
    }

    private void addHeader() {
        // The header is inflated with the list as parent but not attached to it. It is then added
        // as a non-selectable header view, so it scrolls with the groups.
        ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.filter_header, mListView, false);
        mDayIntervalController = new DayIntervalFilterController(header, mFilter);
        mListView.addHeaderView(header, null, false);

        mAllWorkouts = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_filter, header, false);
        ViewUtils.setLeftPadding(mAllWorkouts, getResources().getDimensionPixelSize(R.dimen.list_icon_left_margin));
        ViewUtils.setRightPadding(mAllWorkouts, getResources().getDimensionPixelSize(R.dimen.list_content_right_margin));
        mAllWorkouts.setText(R.string.schedule_filter_all_workouts);
        header.addView(mAllWorkouts);

        mAllWorkouts.setOnClickListener(v -> {
            // The row is toggled first and its new state decides the change. Unchecked clears
            // every workout id; checked selects every grouped id from getAllIds.
            mAllWorkouts.toggle();
            if (!mAllWorkouts.isChecked())
                mFilter.clearWorkouts();
            else
                mFilter.setWorkouts(getAllIds());
            mAdapter.notifyDataSetChanged();
        });

        // Sets the check before any workouts load. With mWorkoutCount still 0, it is checked only
        // if the filter holds no workouts.
        updateAllWorkoutsView();
    }

    @Override
    protected ScheduleFilterByWorkoutPresenter createPresenter() {
        return new ScheduleFilterByWorkoutPresenter();
    }

    private void updateAllWorkoutsView() {
        mAllWorkouts.setChecked(allItemsSelected());

    }

    /**
     * Union of ids across all groups. Duplicates collapse because the result is a set.
     */
    private HashSet<Long> getAllIds() {
        HashSet<Long> ids = new HashSet<>();
        for (WorkoutGroup group : mGroups)
            ids.addAll(group.ids);
        return ids;
    }

    private boolean allItemsSelected() {
        // This compares sizes only, so it assumes the filter holds only ids of grouped workouts.
        // For example, 5 grouped workouts and 5 selected ids count as all selected.
        return mFilter.getWorkouts().size() == mWorkoutCount;
    }

    public void setFilter(ScheduleFilter filter) {
        mFilter = filter;
    }

    private class WorkoutAdapter extends BaseExpandableListAdapter {
        /**
         * Both indicators are tinted once per adapter with the theme hint color and reused for
         * every group row.
         */
        private Drawable mExpandedIndicator = ViewUtils.getTintedDrawable(getActivity(), R.drawable.expandable_item_indicator_expanded, ThemeUtils.hintColor(getActivity()));
        private Drawable mCollapsedIndicator = ViewUtils.getTintedDrawable(getActivity(), R.drawable.expandable_item_indicator_collapsed, ThemeUtils.hintColor(getActivity()));

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One extra child for the "all" row. For example, a group of 3 workouts has 4
            // children, and child 1 maps to items index 0.
            return getGroup(groupPosition).items.size() + 1;
        }

        @Override
        public WorkoutGroup getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        // Child 0 is the "select all in group" row and has no workout
        @Override
        public Workout getChild(int groupPosition, int childPosition) {
            return childPosition > 0 ? getGroup(groupPosition).items.get(childPosition - 1) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            WorkoutGroup group = getGroup(groupPosition);
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.expandable_group, parent, false);
            }
            view.setText(group.type);
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, isExpanded ? mExpandedIndicator : mCollapsedIndicator, null);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            WorkoutViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_workout_filter, parent, false);
                holder = new WorkoutViewHolder(convertView);
                convertView.setTag(holder);
                // This setup runs only when a row is first inflated. Recycled rows keep the hidden
                // color line when the franchise is not colored.
                holder.checkView.setBackgroundResource(0);
                if (!SettingsService.getInstance().getSettingsFromCache().getFranchise().isColored()) {
                    holder.colorLine.setVisibility(View.GONE);
                }
            } else {
                holder = (WorkoutViewHolder) convertView.getTag();
            }
            // Workout rows are checked when the filter contains their id. The "all" row mirrors
            // the group's allSelected and shows a transparent color line.
            if (childPosition > 0) {
                Workout item = getChild(groupPosition, childPosition);
                holder.checkView.setText(item.getTitle());
                holder.checkView.setChecked(mFilter.getWorkouts().contains(item.getId()));
                holder.colorLine.setBackgroundColor(item.getColor());
            } else {
                holder.checkView.setText(R.string.schedule_filter_all);
                holder.checkView.setChecked(getGroup(groupPosition).allSelected());
                holder.colorLine.setBackgroundColor(Color.TRANSPARENT);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    static class WorkoutViewHolder {
        @InjectView(R.id.colorLine)
        View colorLine;
        @InjectView(R.id.check)
        CheckedTextView checkView;

        public WorkoutViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Workouts that share one group title, with their ids kept in a set for bulk add and remove.
     * It is an inner class, so allSelected reads the fragment's current mFilter.
     */
    private class WorkoutGroup {
        public String type;
        public List<Workout> items = new ArrayList<>();
        public Set<Long> ids = new HashSet<>();

        public WorkoutGroup(String type) {
            this.type = type;
        }

        public boolean allSelected() {
            return mFilter.getWorkouts().containsAll(ids);
        }

        /**
         * Must run after items is filled; onItemsLoaded calls it once per group after grouping.
         * Because ids is a set, a repeat call adds nothing.
         */
        public void populateIds() {
            for (Workout item : items)
                ids.add(item.getId());
        }
    }


    /**
     * Workouts with no group or an empty group title are skipped, and mWorkoutCount counts only the
     * grouped ones, which alone can be selected. Groups come from a HashMap, so their display order
     * is not defined.
     */
    void onItemsLoaded(List<Workout> items) {
        // Reset so that a repeated load does not add to the previous count.
        mWorkoutCount = 0;
        Map<String, WorkoutGroup> groups = new HashMap<>();
        for (Workout item : items) {
            String type = null;
            if (item.getGroup() != null) {
                type = item.getGroup().getTitle();
            }
            // TextUtils.isEmpty is true for both a null and an empty title, so either case skips
            // the workout.
            if (TextUtils.isEmpty(type))
                continue;
            WorkoutGroup group = groups.get(type);
            if (group == null) {
                group = new WorkoutGroup(type);
                groups.put(type, group);
            }
            group.items.add(item);
            mWorkoutCount++;
        }

        mGroups.clear();
        mGroups.addAll(groups.values());
        for (WorkoutGroup group : mGroups) {
            group.populateIds();
        }
        // When the filter's current type is NONE, every loaded workout becomes selected. Any other
        // type keeps the existing selection.
        if (mFilter.getCurrentType() == ScheduleFilter.Type.NONE)
            mFilter.setWorkouts(getAllIds());
        // The header check is updated from the new count before the list redraws.
        updateAllWorkoutsView();
        mAdapter.notifyDataSetChanged();
    }
}
