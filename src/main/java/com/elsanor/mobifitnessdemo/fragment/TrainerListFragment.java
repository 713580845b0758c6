/*
 * Lists trainers, either for one club or in general depending on the club id in its arguments, and
 * opens a trainer's details on tap. Club ids above zero add a non-selectable header row that later
 * shows the club title. On each resume a loading state is shown and TrainerListPresenter is asked
 * for data; onTrainersLoaded fills the adapter and switches to the main or empty state, and
 * onClubLoaded sets the header text. Rows reuse views through ViewHolder, with Picasso loading
 * round avatar images.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.TrainerDetailsActivity;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.utils.CircleTransform;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TrainerListFragment extends BaseMvpFragment<TrainerListPresenter> {
    /**
     * Bundle key under which getInstance stores the club id and getClubId reads it.
     */
    private static final String PARAM_CLUB_ID = "club_id";

    private TrainerListAdapter mAdapter;

    @InjectView(R.id.listView)
    ListView mListView;

    private TextView mHeader;

    private ViewStateSwitcher mViewStateSwitcher;

    private TextView mEmptyTextView;

    /**
     * Passing the id through arguments keeps it available when the system re-creates the fragment.
     */
    public static Fragment getInstance(long clubId) {
        Bundle args = new Bundle();
        args.putLong(PARAM_CLUB_ID, clubId);
        Fragment fragment = new TrainerListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it is attached to the ListView later rather than to
        // the fragment's container.
        mHeader = (TextView) inflater.inflate(R.layout.item_trainer_list_header, null);
        return inflater.inflate(R.layout.fragment_trainer_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // добавляем заголовок только для тренеров конкретного клуба
        if (getClubId() > 0) {
            // Added here, before onActivityCreated sets the adapter, since older ListView versions
            // reject headers added after setAdapter.
            mListView.addHeaderView(mHeader, null, false);
        }
    }

    @Override
    protected TrainerListPresenter createPresenter() {
        return new TrainerListPresenter(getClubId());
    }

    private long getClubId() {
        // Bundle.getLong yields 0 when the key is absent, which counts as no particular club.
        return getArguments().getLong(PARAM_CLUB_ID);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new TrainerListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header row, so positions stay correct when
                // the header is present, whereas mAdapter.getItem(position) would be off by one.
                long trainerId = ((Trainer) mListView.getItemAtPosition(position)).getId();
                Intent intent = new Intent(getActivity(), TrainerDetailsActivity.class).putExtras(TrainerDetailsActivity.getIntentExtras(trainerId));
                startActivity(intent);
            }
        });
        // Built after the adapter is set and before the presenter is attached, so loading state
        // can be shown before any result arrives.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        mEmptyTextView = ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, getActivity());
        attachToPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown before each load so a refresh on resume does not leave old results looking
        // current.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadData();
    }

    public void onTrainersLoaded(List<Trainer> trainers) {
        mAdapter.setItems(trainers);
        // The string names pick the switcher states; an empty list shows the empty view instead of
        // the list.
        mViewStateSwitcher.switchToState(trainers.isEmpty() ? "empty" : "main", true);
    }

    public void onClubLoaded(Club club) {
        // Text is set even when no header was added, in which case it is never shown.
        mHeader.setText(club.getTitle());
    }

    private class TrainerListAdapter extends BaseAdapter {
        private final List<Trainer> mItems = new ArrayList<Trainer>();

        public void setItems(List<Trainer> items) {
            mItems.clear();
            // Copies the elements so the adapter keeps its own list apart from the caller's.
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are trainer ids, so ListView callbacks receive the trainer id as the id
            // argument.
            return mItems.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and binds a row only when no recycled view is offered; recycled rows reuse
            // the holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trainer_preview, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Trainer trainer = mItems.get(position);
            holder.name.setText(trainer.getName());
            holder.desc.setText(trainer.getShortDescription());
            // Resizes to the list avatar dimension and crops to a circle; loading into a recycled
            // ImageView makes Picasso cancel the earlier request for that view.
            Picasso.with(parent.getContext()).load(trainer.getCoverPhotoUrl())
                    .resizeDimen(R.dimen.list_avatar_size, R.dimen.list_avatar_size)
                    .transform(new CircleTransform()).into(holder.photo);
            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView avoids repeated lookups when rows are recycled.
     */
    static class ViewHolder {
        @InjectView(R.id.photo)
        ImageView photo;

        @InjectView(R.id.name)
        TextView name;

        @InjectView(R.id.desc)
        TextView desc;

        public ViewHolder(View view) {
            // Binds the annotated fields from the given row view once, when the row is first
            // inflated.
            ButterKnife.inject(this, view);
        }
    }
}
