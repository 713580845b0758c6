/*
 * Lists videos and chains two screens. Tapping a row opens the player, returning from the player
 * opens the share screen when social networks are enabled, and a successful share may award points
 * through the presenter. The tapped video's id lives in mLastSelectedVideo across both round trips
 * and is saved in instance state, because the share and points steps need it after the player
 * returns. onResume shows the loading state and asks the presenter for videos, which come back
 * through onVideosLoaded.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.ShareVideoActivity;
import com.elsanor.mobifitnessdemo.activity.VideoPlayerActivity;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideosFragment extends BaseMvpFragment<VideosPresenter> {
    /**
     * Bundle key under which mLastSelectedVideo is saved and restored.
     */
    private static final String STATE_LAST_SELECTED_VIDEO = "STATE_LAST_SELECTED_VIDEO";
    /**
     * Request codes that let onActivityResult tell a player return from a share return.
     */
    private static final int REQUEST_VIDEO_PLAYER = 0;
    private static final int REQUEST_SHARE_VIDEO = 1;

    private VideoAdapter mAdapter;
    @InjectView(R.id.listView)
    ListView mListView;
    private ViewStateSwitcher mViewStateSwitcher;

    /**
     * Holds getId() of the last tapped video, not the id handed to the player, and stays 0 until a
     * row is tapped or the value is restored.
     */
    private long mLastSelectedVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained fragment keeps its fields across configuration changes, so the bundle restore
        // below only matters when the fragment is created anew.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            mLastSelectedVideo = savedInstanceState.getLong(STATE_LAST_SELECTED_VIDEO);
        }
    }

    @Override
    protected VideosPresenter createPresenter() {
        return new VideosPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the news list, and mListView expects a view with id listView
        // in it.
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new VideoAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Adapter items are Video objects, so the position maps straight to the tapped video.
            Video video = (Video) mListView.getAdapter().getItem(position);
            mLastSelectedVideo = video.getId();
            // The player receives getVideoId(), while mLastSelectedVideo keeps getId() for sharing
            // and points.
            startActivityForResult(VideoPlayerActivity.createIntent(getActivity(), video.getVideoId()), REQUEST_VIDEO_PLAYER);
        });

        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        // Adds the "empty" state that onVideosLoaded selects by name.
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_LAST_SELECTED_VIDEO, mLastSelectedVideo);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the player or share screen, so the list
        // reloads each time.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadVideos();
    }

    public void onVideosLoaded(List<Video> data) {
        mAdapter.setItems(data);
        // An empty list selects "empty", and a list of three videos selects "main".
        mViewStateSwitcher.switchToState(data.isEmpty() ? "empty" : "main", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_VIDEO_PLAYER:
                // The player's result code is not checked, so any return from the player leads to
                // the share screen.
                if (Config.isSocialNetworksEnabled()) {
                    startActivityForResult(ShareVideoActivity.createIntent(getActivity(), mLastSelectedVideo), REQUEST_SHARE_VIDEO);
                }
                break;

            case REQUEST_SHARE_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    Snackbar.with(getActivity()).message(R.string.shared_successfully_message).show();
                    // The extras are read only after RESULT_OK; a missing flag reads as false and
                    // a missing code as null.
                    boolean shouldGivePoints = data.getExtras().getBoolean("RESULT_SHOULD_GIVE_POINTS");
                    String pointsCode = data.getExtras().getString("RESULT_POINTS_CODE");
                    if (shouldGivePoints) {
                        // Points are tied to the shared video's getId() value.
                        getPresenter().addPoints(pointsCode, mLastSelectedVideo);
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Keeps its own copy of the list, and setItems replaces the whole content and then notifies
     * the list.
     */
    private class VideoAdapter extends BaseAdapter {

        private final List<Video> mItems = new ArrayList<>();

        public void setItems(List<Video> data) {
            mItems.clear();
            mItems.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Video getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so the id the click listener receives is not a video id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Video item = getItem(position);
            ViewHolder holder;
            // A freshly inflated row stores a new ViewHolder in its tag, and a recycled row gets
            // its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Loading into a recycled ImageView makes Picasso drop the earlier request for that
            // view, so rows don't show another item's preview.
            Picasso.with(getActivity())
                    .load(item.getPreviewUrl())
                    .into(holder.image);
            holder.title.setText(item.getTitle());
            return convertView;
        }
    }

    /**
     * Binds a row's subviews by id once, when the row is inflated.
     */
    static class ViewHolder {
        @InjectView(R.id.image)
        ImageView image;
        @InjectView(R.id.title)
        TextView title;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
