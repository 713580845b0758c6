/*
 * Shows the user's schedule for the current week as one list that mixes booked club classes and
 * personal workouts, grouped under day headers. In onActivityCreated the fragment builds a
 * view-state switcher with an extra "empty" state, registers on the event bus, attaches to the
 * presenter and asks it to load the club whose id came in the arguments. Every resume and every
 * schedule-change event shows the loading state and asks the presenter to reload; the presenter
 * answers through onScheduleLoaded and onClubLoaded. The adapter flattens the merged items into
 * header, class and personal-workout rows, and both kinds of item row get the adapter's single
 * holders controller as their listener. When adding a personal workout returns OK, a snackbar is
 * shown, followed by a pre-entry call dialog if the club has loaded or a rate dialog if it has
 * not.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.AddPersonalWorkoutActivity;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.NotificationSettingsActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleItemActivity;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.PersonalScheduleItem;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.event.OneUserScheduleItemChangedEvent;
import com.elsanor.mobifitnessdemo.event.PersonalScheduleChangedEvent;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SlidingListItemLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class UserScheduleFragment extends BaseMvpFragment<UserSchedulePresenter> {

    /**
     * Argument key for the club id: getInstance writes it, and onActivityCreated and
     * onAddPersonalWorkoutClicked read it, so the fragment has to be created through getInstance.
     */
    private static final String PARAM_CLUB_ID = "club_id";

    /**
     * Request code that onActivityResult matches to recognise the return from
     * AddPersonalWorkoutActivity.
     */
    private static final int REQUEST_ADD_PERSONAL_WORKOUT = 0;

    @InjectView(R.id.user_schedule_list_view)
    ListView mListView;
    @InjectView(R.id.btn_add_personal_workout)
    Button mAddPersonalWorkoutButton;

    private ScheduleAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;
    private Club mClub;

    /**
     * The club id goes into the arguments bundle rather than a field, so it is still there when
     * the framework recreates the fragment.
     */
    public static UserScheduleFragment getInstance(long clubId) {
        Bundle args = new Bundle();
        args.putLong(PARAM_CLUB_ID, clubId);
        UserScheduleFragment fragment = new UserScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected UserSchedulePresenter createPresenter() {
        return new UserSchedulePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the framework never invokes onCreateOptionsMenu, and the notification
        // settings item would not appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_user_schedule, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        styleViews();
        // The switcher wraps the list; the "empty" state registered below is the name
        // onScheduleLoaded switches to when the merged list has no items.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.user_schedule_empty_state, null);
        mViewStateSwitcher.addViewState("empty", emptyView);

        mAdapter = new ScheduleAdapter();
        mListView.setAdapter(mAdapter);
        // Registering here, before the first load, lets change events reach onEventMainThread;
        // unregistering happens only in onDestroy, so events keep arriving until then.
        EventBus.getDefault().register(this);
        attachToPresenter();
        // Loading the club is asynchronous: until onClubLoaded sets mClub, an OK result from the
        // add screen falls back to the rate dialog.
        getPresenter().loadClub(getArguments().getLong(PARAM_CLUB_ID));
    }

    private void styleViews(){
        // The plus icon is tinted with the same button text colour set on the label below, so icon
        // and text match the configured theme.
        Drawable leftDrawable = ViewUtils.getTintedDrawable(getActivity(), R.drawable.ic_add_white_24dp, Prefs.getColorSettings().getButtonTextColor());
        mAddPersonalWorkoutButton.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        ViewUtils.setBackground(mAddPersonalWorkoutButton, ViewUtils.makeTouchFeedbackDrawable(getActivity(), Prefs.getColorSettings().getAccentColor()));
        mAddPersonalWorkoutButton.setTextColor(Prefs.getColorSettings().getButtonTextColor());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means the list is refreshed after returning from the detail,
        // settings or add screens.
        loadSchedule();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_schedule_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the notification settings item is handled here; any other id goes to the
        // superclass, whose return value is passed on.
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_notification_settings:
                final Intent intent = new Intent(getActivity(), NotificationSettingsActivity.class);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Called by the presenter once the club is read from the database; mClub stays null until
     * then.
     */
    void onClubLoaded(Club club) {
        mClub = club;
    }

    private void loadSchedule(){
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSchedule();
    }

    /**
     * The state names must match those the switcher knows: "empty" is added in onActivityCreated,
     * and "main" is expected from the standard switcher.
     */
    void onScheduleLoaded(List<UserSchedulePresenter.UserScheduleItem> items) {
        mAdapter.setItems(items);
        mViewStateSwitcher.switchToState(items.isEmpty() ? "empty" : "main", true);
    }

    /**
     * Does the same work as loadSchedule, so a change to one booked item shows the loading state
     * and fetches the whole week again.
     */
    public void onEventMainThread(OneUserScheduleItemChangedEvent event) {
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSchedule();
    }

    public void onEventMainThread(PersonalScheduleChangedEvent event) {
        loadSchedule();
    }

    public void onAddPersonalWorkoutClicked() {
        // The club id from the arguments is passed on, and the request code ties the result back
        // to onActivityResult.
        Intent intent = AddPersonalWorkoutActivity.createIntent(getActivity(), getArguments().getLong(PARAM_CLUB_ID));
        startActivityForResult(intent, REQUEST_ADD_PERSONAL_WORKOUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this request is handled; a cancelled add or any other request goes
        // to the superclass.
        if (requestCode == REQUEST_ADD_PERSONAL_WORKOUT && resultCode == Activity.RESULT_OK) {
            showSnackbar(R.string.workout_added_to_user_schedule_toast);
            // mClub is null when the club has not loaded yet or none was delivered; then the rate
            // dialog is shown instead of the call dialog.
            if (mClub != null) {
                getPresenter().showPreEntryCallDialog(mClub.getPhone());
            } else {
                getPresenter().showRateDialog();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class ScheduleAdapter extends BaseAdapter {

        /**
         * mItems holds the flattened rows built by setItems; the controller is shared by every
         * holder this adapter creates.
         */
        private final List<AdapterItem> mItems = new ArrayList<>();
        private final ScheduleViewHoldersController mHoldersController = new ScheduleViewHoldersController();

        /**
         * A header is inserted only when the day changes, so the input is expected in date order,
         * as the presenter's merge produces it; for example, Mon 10:00, Mon 18:00, Tue 09:00
         * becomes header Mon, item, item, header Tue, item.
         */
        public void setItems(List<UserSchedulePresenter.UserScheduleItem> data) {
            mItems.clear();
            if (!data.isEmpty()) {
                DateTimeFormatter format = DateTimeFormat.forPattern("EEE, d MMMM");
                // An epoch-start sentinel, so the first item gets a header unless it falls on that
                // same day.
                DateTime day = new DateTime(0);
                // a header row is inserted before the first item of each day
                for (UserSchedulePresenter.UserScheduleItem pair : data) {
                    if (!TimeUtils.isSameDay(day, pair.getDate())) {
                        day = pair.getDate();
                        String header = format.print(day);
                        mItems.add(new AdapterItem(null, header, null));
                    }
                    // Each merged item sets exactly one of item or personalItem; the header is
                    // left null so these rows are told apart from headers.
                    mItems.add(new AdapterItem(pair.item, null, pair.personalItem));
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public AdapterItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            AdapterItem item = getItem(position);
            // Header rows report id 0; item rows use the id of whichever entity is set.
            return item.header != null ? 0 : (item.item != null ? item.item.getId() : item.personalItem.getId());
        }

        @Override
        public int getViewTypeCount() {
            // Three types: 0 header, 1 booked class, 2 personal workout. This has to agree with
            // getItemViewType so a recycled convertView always has the layout the get*View methods
            // cast it to.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            AdapterItem item = getItem(position);
            // The header is checked first, then the class item; a row with neither is treated as a
            // personal workout.
            return item.header != null ? 0 : (item.item != null ? 1 : 2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AdapterItem item = getItem(position);
            if (item.header != null) {
                return getHeaderView(item.header, convertView, parent);
            } else if (item.item != null) {
                return getScheduleView(item.item, convertView, parent);
            } else {
                // This branch assumes personalItem is non-null, which holds for rows that setItems
                // builds from merged items.
                return getPersonalScheduleView(item.personalItem, convertView, parent);
            }
        }

        private View getScheduleView(ScheduleItem item, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
                // A new holder is registered with the shared controller and also gets it as
                // listener; the tag keeps the holder for reuse when the view is recycled.
                holder = new ViewHolder((SlidingListItemLayout) convertView, mHoldersController);
                mHoldersController.addViewHolder(holder);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setItem(item);
            return convertView;
        }

        private View getHeaderView(String header, View convertView, ViewGroup parent) {
            // Because of the view types, convertView here can only come from another header row,
            // so the cast to TextView holds.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subheader, parent, false);
            }
            view.setText(header);
            return view;
        }

        private View getPersonalScheduleView(PersonalScheduleItem item, View convertView, ViewGroup parent) {
            PersonalScheduleItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_schedule, parent, false);
                holder = new PersonalScheduleItemViewHolder((SlidingListItemLayout) convertView, mHoldersController);
                mHoldersController.addViewHolder(holder);
                convertView.setTag(holder);
            } else {
                holder = (PersonalScheduleItemViewHolder) convertView.getTag();
            }
            holder.setItem(item);
            return convertView;
        }
    }

    /**
     * One adapter row: either a header text or one of the two schedule entities, with the other
     * fields null.
     */
    private static class AdapterItem {
        public final ScheduleItem item;
        public final String header;
        public final PersonalScheduleItem personalItem;

        public AdapterItem(ScheduleItem item, String header, PersonalScheduleItem personalItem) {
            this.item = item;
            this.header = header;
            this.personalItem = personalItem;
        }
    }

    /**
     * Row holder for a booked class: it hides the colour line, and showInUserScheduleAsDelete
     * returns true, so the schedule action on this screen removes the class.
     */
    class ViewHolder extends ScheduleItemViewHolder{

        public ViewHolder(SlidingListItemLayout view, ScheduleViewHolderListener listener) {
            super(view, listener);
            colorLine.setVisibility(View.GONE);
        }

        @Override
        protected boolean showInUserScheduleAsDelete() {
            return true;
        }

        /**
         * Points are added only when the calendar activity actually started, which the util
         * reports; the row content slides back either way.
         */
        public void onAddToCalendarClicked() {
            boolean started = Utils.startCalendarInsertEvent(getActivity(), item);
            root.animateContent(false);
            if (started) {
                getPresenter().addPoints("reminder");
            }
        }

        /**
         * On this screen the schedule action removes the class; the presenter shows a snackbar
         * when the removal succeeds.
         */
        public void onAddToUserScheduleClicked() {
            getPresenter().removeFromUserSchedule(item);
            root.animateContent(false);
        }

        /**
         * Opens the class detail by id.
         */
        public void onContentClicked() {
            Intent intent = new Intent(getActivity(), ScheduleItemActivity.class)
                    .putExtras(ScheduleItemActivity.getIntentExtras(item.getId()));
            startActivity(intent);
        }

    }

    /**
     * Row holder for a personal workout: it binds its own views and forwards the swipe reveal to
     * the shared controller.
     */
    class PersonalScheduleItemViewHolder implements ScheduleViewHolder, SlidingListItemLayout.SlidingListItemListener{

        SlidingListItemLayout root;

        @InjectView(R.id.item_personal_schedule_time)
        TextView time;
        @InjectView(R.id.item_personal_schedule_title)
        TextView title;
        @InjectView(R.id.item_personal_schedule_trainer)
        TextView trainer;

        @InjectView(R.id.item_personal_schedule_add_to_calendar)
        ImageButton addToCalendarButton;
        @InjectView(R.id.item_personal_schedule_remove)
        ImageButton removeButton;
        @InjectView(R.id.item_personal_schedule_content)
        View content;

        protected PersonalScheduleItem item;

        private ScheduleViewHolderListener listener;

        public PersonalScheduleItemViewHolder(SlidingListItemLayout view, ScheduleViewHolderListener listener) {
            root = view;
            this.listener = listener;
            // Views must be injected before the colour styling below touches them, and the
            // listener is set so that swipe reveals come back to this holder.
            ButterKnife.inject(this, view);
            ViewUtils.setBackground(removeButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), Prefs.getColorSettings().getWarningColor()));
            ViewUtils.setBackground(addToCalendarButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), Prefs.getColorSettings().getAccent100Color()));
            content.setBackgroundColor(Prefs.getColorSettings().getWindowBackgroundColor());
            root.setListener(this);
        }

        /**
         * A recycled row may have been left with its action buttons open by a previous item, so
         * they are closed before the new data is bound.
         */
        public void setItem(PersonalScheduleItem item) {
            this.item = item;
            hideActionButtons();
            time.setText(TimeUtils.formatScheduleTime(item.getDateInCurrentTimeZone()));
            title.setText(R.string.personal_workout);
            trainer.setText(item.getTrainer());
        }

        /**
         * In this row the schedule action deletes the personal workout through the presenter.
         */
        public void onAddToUserScheduleClicked() {
            getPresenter().removePersonalWorkout(item);
        }

        public void onAddToCalendarClicked() {
            // The calendar insert intent sets only a start time, in millis from getRealDate, and a
            // title; no end time is given.
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getRealDate().getMillis())
                    .putExtra(CalendarContract.Events.TITLE, getString(R.string.personal_workout));
            boolean started = Utils.startCalendarActivity(getActivity(), intent);
            root.animateContent(false);
            if (started) {
                getPresenter().addPoints("reminder");
            }
        }

        @Override
        public void hideActionButtons() {
            root.animateContent(false);
        }

        @Override
        public void onActionButtonsRevealed() {
            // Passes this holder to the controller so it knows which row revealed its buttons.
            listener.onActionButtonsRevealed(this);
        }
    }
}
