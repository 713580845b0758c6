/*
 * Lists clubs so the user can pick one and open its schedule. On each resume it shows a loading
 * state and asks the presenter for clubs. onClubsLoaded puts them into the adapter and switches to
 * either an empty view or the list. Tapping a row starts ScheduleActivity with the chosen club's
 * id in its extras.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

public class ClubsScheduleActivity extends BaseMvpActivity<ClubsSchedulePresenter> {

	private ViewStateSwitcher mViewStateSwitcher;
	private ClubsAdapter mAdapter;

	@InjectView(R.id.listView) ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_clubs_schedule, NavigationFragment.NavigationItem.SCHEDULE,true);

		mAdapter = new ClubsAdapter(this);

		mListView.setAdapter(mAdapter);
		// Keeps row children from taking focus, so taps reach the item click listener.
		mListView.setItemsCanFocus(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the club back from the adapter at the tapped position.
				Club club = (Club) mListView.getItemAtPosition(position);
				Intent intent = new Intent(ClubsScheduleActivity.this, ScheduleActivity.class).putExtras(ScheduleActivity.getIntentExtras(club.getId()));
				startActivity(intent);
			}
		});

		// The state names "empty" and "main" used in onClubsLoaded must match the states this
		// switcher and the added empty view register.
		mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
		ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);

		// Attached last, after the adapter and the switcher that onClubsLoaded uses have been
		// created.
		attachToPresenter();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows loading before every reload, including the one right after onCreate.
		mViewStateSwitcher.switchToLoading(false);
		getPresenter().loadClubs();
	}

	@Override
	protected ClubsSchedulePresenter createPresenter() {
		return new ClubsSchedulePresenter();
	}

	public void onClubsLoaded(List<Club> clubs) {
		mAdapter.setItems(clubs);
		// An empty list shows the empty state; any club shows the list.
		mViewStateSwitcher.switchToState(clubs.isEmpty() ? "empty" : "main", true);
	}

	/**
	 * Holds the row's views, found once per inflated row and kept in the row's tag, so recycled
	 * rows skip the lookups.
	 */
	static class ViewHolder {
		@InjectView(R.id.title) TextView title;
		@InjectView(R.id.address) TextView address;

		public ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	private class ClubsAdapter extends ArrayAdapter<Club> {
		public ClubsAdapter(Context context) {
			// Layout resource 0 is never used, because getView inflates its own rows.
			super(context, 0, new ArrayList<Club>());
			// Auto-notify is off so that clear and addAll in setItems do not each refresh the
			// list; a single notifyDataSetChanged follows both.
			setNotifyOnChange(false);
		}

		public void setItems(List<Club> items) {
			clear();
			addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Club item = getItem(position);
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clubs_schedule, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(item.getTitle());
			holder.address.setText(item.getAddress());
			return convertView;
		}
	}
}
