/*
 * Lists the user's notifications, with loading and empty states. onCreate builds the state
 * switcher and the adapter. Each onResume shows the loading state and asks the presenter for data,
 * and onDataLoaded replaces the adapter contents and switches to "empty" or "main". Rows
 * themselves are not clickable; only news rows show a button that opens the news details screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.UserNotificationModel;
import com.elsanor.mobifitnessdemo.database.fieldtype.NotificationType;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationsActivity extends BaseMvpActivity<NotificationsPresenter> {

    @InjectView(android.R.id.list) ListView mListView;

    private NotificationsAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected NotificationsPresenter createPresenter() {
        return new NotificationsPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_notifications, NavigationFragment.NavigationItem.NOTIFICATIONS, true);

        // The switcher wraps the list, and the empty-state view registered next supplies the
        // "empty" state used in onDataLoaded.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this)
                .setText(R.string.notifications_list_empty);

        mAdapter = new NotificationsAdapter(this);
        mListView.setAdapter(mAdapter);

        attachToPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen shows the loading state and fetches the data again.
        mViewStateSwitcher.switchToLoading(false);

        getPresenter().loadData();
    }

    void onDataLoaded(List<UserNotificationModel> items) {
        mAdapter.setItems(items);

        // The state names are strings that must match states registered on the switcher; "empty"
        // is the one added in onCreate.
        mViewStateSwitcher.switchToState(items.isEmpty() ? "empty" : "main", true);
    }

    static class ViewHolder {
        @InjectView(R.id.title) TextView title;
        @InjectView(R.id.readMoreButton) View readMoreButton;
        @InjectView(R.id.date) TextView date;
        @InjectView(R.id.points) TextView points;

        public ViewHolder(View root) {
            ButterKnife.inject(this, root);
        }
    }

    /**
     * The adapter starts with its own empty list, and its contents are replaced wholesale by
     * setItems.
     */
    static class NotificationsAdapter extends ArrayAdapter<UserNotificationModel> {

        public NotificationsAdapter(Context context) {
            super(context, 0, new ArrayList<UserNotificationModel>());
            // With automatic notification off, the clear and addAll calls in setItems trigger no
            // redraw until the single notifyDataSetChanged.
            setNotifyOnChange(false);
        }

        public void setItems(List<UserNotificationModel> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Every row reports disabled, so list taps and selection do nothing; only the read-more
         * button responds.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserNotificationModel item = getItem(position);
            ViewHolder holder;

            if (convertView == null) {
                // The holder is cached in the tag so recycled rows skip the view lookups. Points
                // are hidden once at inflation because this list never shows them.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
                holder = new ViewHolder(convertView);
                holder.points.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(item.getMessage());

            // getDate is treated as epoch milliseconds and formatted in the device locale's medium
            // date style.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            holder.date.setText(dateFormat.format(new Date(item.getDate())));

            // Only news notifications link to a details screen
            if (item.getType() == NotificationType.NEWS) {
                holder.readMoreButton.setVisibility(View.VISIBLE);
                // The listener is set on every bind because the row may be recycled, and it
                // captures this position's item and news id.
                holder.readMoreButton.setOnClickListener(v -> getContext().startActivity(NewsDetailsActivity.createIntent(getContext(), item.getNewsId())));
            } else {
                // The button is hidden explicitly because a recycled row may previously have shown
                // a news item.
                holder.readMoreButton.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
