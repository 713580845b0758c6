/*
 * Shows a checkable list of trainers that edits the ScheduleFilter given through setFilter, under
 * a header that holds day-interval controls and an "all trainers" row. setFilter must be called
 * before onActivityCreated, because building the header and handling clicks read mFilter directly.
 * Trainers come from the presenter into onTrainersLoaded, which fills mItems, the list the adapter
 * reads. Each row's check state is read from the filter on every getView, so changing the filter
 * and calling notifyDataSetChanged is how the rows redraw. The all-trainers row is set from
 * containsAllTrainers after each single toggle and each load.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.models.ScheduleFilter;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ScheduleFilterByTrainerFragment extends BaseMvpFragment<ScheduleFilterByTrainerPresenter> {

    @InjectView(R.id.list)
    ListView mListView;
    private DayIntervalFilterController mDayIntervalController;

    private ScheduleFilter mFilter;
    private CheckedTextView mAllTrainers;
    private TrainersAdapter mAdapter;
    /**
     * Final and refilled in place, so the adapter always reads this same list.
     */
    private final List<Trainer> mItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_filter_by_trainer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addHeader();
        mAdapter = new TrainersAdapter();
        mListView.setAdapter(mAdapter);
        // position counts the header row, so the trainer is read through
        // mListView.getItemAtPosition rather than mAdapter.getItem. The header was added as not
        // selectable, so tapping it raises no click here.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            LogHelper.i("-tag-", "onItemClick " + position);
            Trainer item = (Trainer)mListView.getItemAtPosition(position);
            mFilter.toggleTrainer(item.getId());
            mAdapter.notifyDataSetChanged();
            updateAllTrainersView();
        });
        attachToPresenter();
        getPresenter().loadTrainers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mDayIntervalController is created in addHeader, so this assumes onActivityCreated has
        // run.
        mDayIntervalController.destroy();
    }

    public void setFilter(ScheduleFilter filter) {
        mFilter = filter;
    }

    private void addHeader() {
        ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.filter_header, mListView, false);
        // The controller receives the filter at this point, which is another reason mFilter must
        // already be set.
        mDayIntervalController = new DayIntervalFilterController(header, mFilter);
        mListView.addHeaderView(header, null, false);
        // Inflated against the header for layout params but not attached; it is added after the
        // interval controls.
        mAllTrainers = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_filter, header, false);
        ViewUtils.setLeftPadding(mAllTrainers, getResources().getDimensionPixelSize(R.dimen.list_icon_left_margin));
        ViewUtils.setRightPadding(mAllTrainers, getResources().getDimensionPixelSize(R.dimen.list_content_right_margin));
        mAllTrainers.setText(R.string.schedule_filter_all_trainers);
        header.addView(mAllTrainers);
        // toggle runs first, so the branch tests the new state: unchecked clears every trainer,
        // checked selects every loaded id. With no trainers loaded yet, checking selects an empty
        // set.
        mAllTrainers.setOnClickListener(v -> {
            mAllTrainers.toggle();
            if (!mAllTrainers.isChecked()) {
                mFilter.clearTrainers();
            }
            else {
                mFilter.setTrainers(this.getAllIds());
            }
            mAdapter.notifyDataSetChanged();
        });
        // Sets the initial check from the filter, before any trainers have loaded.
        updateAllTrainersView();
    }

    private void updateAllTrainersView() {
        mAllTrainers.setChecked(mFilter.containsAllTrainers());
    }

    @Override
    protected ScheduleFilterByTrainerPresenter createPresenter() {
        return new ScheduleFilterByTrainerPresenter();
    }

    /**
     * Receives each list the presenter delivers. It stores the count on the filter, then replaces
     * mItems.
     */
    void onTrainersLoaded(List<Trainer> trainers) {
        mFilter.setTrainerCount(trainers.size());
        mItems.clear();
        mItems.addAll(trainers);
        // When the filter has no active type, it defaults to every loaded trainer, so loading 4
        // trainers checks all 4 rows.
        if (mFilter.getCurrentType() == ScheduleFilter.Type.NONE) {
            mFilter.setTrainers(this.getAllIds());
        }
        mAdapter.notifyDataSetChanged();
        updateAllTrainersView();
    }

    /**
     * A HashSet, so duplicate trainer ids collapse into one entry.
     */
    private HashSet<Long> getAllIds() {
        HashSet<Long> ids = new HashSet<>();
        for (Trainer trainer : mItems) {
            ids.add(trainer.getId());
        }
        return ids;
    }

    private class TrainersAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Trainer getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, not the trainer id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Trainer item = getItem(position);
            CheckedTextView view= (CheckedTextView) convertView;
            // Only new views are inflated and have their background cleared; text and check state
            // are set again on recycled views as well.
            if (convertView == null) {
               view = (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
                view.setBackgroundResource(0);
            }
            view.setText(item.getName());
            view.setChecked(mFilter.containsTrainer(item.getId()));
            return view;
        }
    }
}
