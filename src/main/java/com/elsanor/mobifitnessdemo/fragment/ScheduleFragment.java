/*
 * Shows one day's classes for a club, picked through a week strip, in a list whose loading, empty,
 * main and error states a ViewStateSwitcher switches. The presenter is built with the club id from
 * the arguments. It loads the club and the day's items and reports back through onClubLoaded,
 * onScheduleLoaded, onScheduleLoadingError, onEmptyScheduleLoaded and onItemSavedToUserSchedule.
 * Every resume clears the presenter's cache and reloads the shown day. EventBus events for filter
 * and user-schedule changes also trigger reloads. Row holders forward calendar, star and tap
 * actions to the presenter or start activities.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.ScheduleFilterActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.dialogs.CallForPreEntryDialog;
import com.elsanor.mobifitnessdemo.event.ScheduleFilterChangedEvent;
import com.elsanor.mobifitnessdemo.event.UserScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SlidingListItemLayout;
import com.elsanor.mobifitnessdemo.views.WeekView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class ScheduleFragment extends BaseMvpFragment<SchedulePresenter> {
    private static final String PARAM_CLUB_ID = "club_id";
    ListView mListView;
    WeekView mWeekView;

    private ScheduleAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;
    private Club mClub;

    /**
     * Stores the club id in the fragment arguments, where createPresenter reads it. Creating the
     * fragment any other way leaves getArguments null there.
     */
    public static ScheduleFragment getInstance(long clubId) {
        Bundle args = new Bundle();
        args.putLong(PARAM_CLUB_ID, clubId);
        ScheduleFragment fragment = new ScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected SchedulePresenter createPresenter() {
        return new SchedulePresenter(getArguments().getLong(PARAM_CLUB_ID));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu and the filter menu item are never used.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, getActivity());
        // The retry action on the error view reloads the currently shown day.
        ViewStateSwitcher.addStandardErrorView(mViewStateSwitcher, this::loadDaySchedule);
        mAdapter = new ScheduleAdapter();
        mListView.setAdapter(mAdapter);
        mWeekView.setCurrentDay(new DateTime());
        // Picking another day in the week strip reloads the list for it.
        mWeekView.setListener(() -> loadDaySchedule());
        // Registered here and unregistered in onDestroy. The onEventMainThread handlers receive
        // their events on the main thread.
        EventBus.getDefault().register(this);
        attachToPresenter();
        getPresenter().loadClub();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onActivityCreated, so each resume
        // starts with an emptied cache before the day is requested.
        getPresenter().clearCache();
        updateWeekViewRange();
        loadDaySchedule();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.schedule_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_filter:
                Intent intent = new Intent(getActivity(), ScheduleFilterActivity.class);
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    final void loadDaySchedule() {
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSchedule(mWeekView.getCurrentDay(), false);
    }

    private void updateWeekViewRange() {
        // With a club loaded, the current time in the club's zone keeps its field values but moves
        // to the device's default zone. For example, if the device shows Tuesday 01:00 and the
        // club's zone shows Monday 22:00, the range starts from Monday 22:00. Before the club
        // loads, device time is used.
        DateTime startDate = mClub != null ? new DateTime(mClub.getDateTimeZone()).withZoneRetainFields(DateTimeZone.getDefault()) : new DateTime();
        mWeekView.updateDateRange(startDate);

    }

    void onClubLoaded(Club club) {
        mClub = club;
        updateWeekViewRange();
    }

    void onScheduleLoaded(DateTime day, List<ScheduleItem> items) {
        // Results for a day other than the one now shown are ignored, so a late reply for an
        // earlier selection cannot overwrite the list.
        if (TimeUtils.isSameDay(day, mWeekView.getCurrentDay())) {
            mAdapter.setItems(items);
            // "empty" and "main" are the state names registered with the switcher in
            // onActivityCreated.
            mViewStateSwitcher.switchToState(items.isEmpty() ? "empty" : "main", true);
        }
    }

    void onScheduleLoadingError(Throwable error) {
        mViewStateSwitcher.setErrorText(ErrorUtils.getErrorMessageText(error));
        mViewStateSwitcher.switchToError(true);
    }

    void onEmptyScheduleLoaded(DateTime day) {
        mWeekView.setLastWeek(day);
    }

    void onItemSavedToUserSchedule(ScheduleItem item) {
        CallForPreEntryDialog.showDialog(getActivity(), item, true);
    }

    private class ScheduleAdapter extends BaseAdapter {
        private final List<ScheduleItem> mItems = new ArrayList<>();
        /**
         * One controller is shared by all rows. Each new holder is registered with it and also
         * receives it as its listener.
         */
        private final ScheduleViewHoldersController mHoldersController = new ScheduleViewHoldersController();

        public void setItems(List<ScheduleItem> data) {
            mItems.clear();
            mItems.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ScheduleItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ScheduleItem item = getItem(position);
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
                // A holder is created and registered only when a row is inflated. Recycled rows
                // reuse the holder from their tag.
                holder = new ViewHolder((SlidingListItemLayout) convertView, mHoldersController);
                mHoldersController.addViewHolder(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.setItem(item);
            return convertView;
        }
    }

    class ViewHolder extends ScheduleItemViewHolder {
        public ViewHolder(SlidingListItemLayout view, ScheduleViewHolderListener listener) {
            super(view, listener);
        }

        public void onAddToCalendarClicked() {
            // The "reminder" points are requested only when the calendar insert was started.
            // animateContent(false) runs either way.
            boolean started = Utils.startCalendarInsertEvent(getActivity(), item);
            root.animateContent(false);
            if (started) {
                getPresenter().addPoints("reminder");
            }
        }

        public void onAddToUserScheduleClicked() {
            getPresenter().toggleUserSchedule(item);
            root.animateContent(false);
        }

        public void onContentClicked() {
            Intent intent = new Intent(getActivity(), ScheduleItemActivity.class)
                    .putExtras(ScheduleItemActivity.getIntentExtras(item.getId()));
            startActivity(intent);
        }

        @Override
        public void setItem(ScheduleItem item) {
            super.setItem(item);
            // The star uses an accent background with a white icon for the user's own items, and a
            // window-background fill with the theme icon color otherwise. Both are set on every
            // bind because rows are recycled.
            int color = item.isUserItem() ? Prefs.getColorSettings().getAccentColor() : Prefs.getColorSettings().getWindowBackgroundColor();
            ViewUtils.setBackground(addToUserScheduleButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), color));

            int iconColor = item.isUserItem() ? Color.WHITE : Prefs.getColorSettings().getIconColor();
            addToUserScheduleButton.setImageDrawable(ViewUtils.getTintedDrawable(root.getContext(), R.drawable.ic_star_24dp, iconColor));
        }
    }

    public void onEventMainThread(ScheduleFilterChangedEvent event) {
        loadDaySchedule();
    }

    public void onEventMainThread(UserScheduleChangedEvent event) {
        // A user-schedule change clears the cache and reloads with the flag set to true. A filter
        // change reloads through loadDaySchedule, which passes false and leaves the cache as is.
        getPresenter().clearCache();
        getPresenter().loadSchedule(mWeekView.getCurrentDay(), true);
    }
}
