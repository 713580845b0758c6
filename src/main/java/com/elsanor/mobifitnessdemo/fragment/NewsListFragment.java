/*
 * Shows news in a ListView. On every resume it shows the loading state and asks the presenter to
 * load news. The presenter returns the result through onNewsLoaded, which fills the adapter and
 * switches to the empty or main state. Setup in onActivityCreated relies on mListView already
 * being bound, and it must run before onResume uses the switcher. Rows reuse views through a
 * tagged ViewHolder, and photos load with Picasso.
 */
package com.elsanor.mobifitnessdemo.fragment;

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
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * List of news; tapping one opens its details.
 */
public class NewsListFragment extends BaseMvpFragment<NewsListPresenter> {

    @InjectView(R.id.listView)
    ListView mListView;

    private NewsAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected NewsListPresenter createPresenter() {
        return new NewsListPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new NewsAdapter();
        mListView.setAdapter(mAdapter);
        // Looks up the tapped item by its position in the adapter and passes only its id to the
        // details screen.
        mListView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(NewsDetailsActivity.createIntent(getActivity(), mAdapter.getItem(position).getId())));

        // The switcher manages the list together with a loading state; the next line adds the
        // "empty" state that onNewsLoaded switches to.
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, getActivity());
        // The presenter drops a list that arrives while no view is attached.
        attachToPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the details screen, so the loading state
        // shows again before each load.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadNews();
    }

    /**
     * Package-private callback for the presenter. newsList must not be null, because isEmpty is
     * called on it. For example, an empty list clears the adapter and shows the "empty" state.
     */
    void onNewsLoaded(List<News> newsList) {
        mAdapter.setItems(newsList);
        mViewStateSwitcher.switchToState(newsList.isEmpty() ? "empty" : "main", true);
    }

    private class NewsAdapter extends BaseAdapter {

        private final List<News> mItems = new ArrayList<>();

        /**
         * Copies the data into the adapter's own list, so later changes to the caller's list do
         * not alter the rows until setItems is called again.
         */
        public void setItems(List<News> data) {
            mItems.clear();
            mItems.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public News getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the news id, so the id argument of the click listener equals the id sent to
            // the details screen.
            return mItems.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // convertView is null only for a fresh row. A recycled row carries its ViewHolder in
            // its tag, which avoids another ButterKnife lookup.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            News item = getItem(position);
            // Picasso loads the photo asynchronously and cancels an earlier request on the same
            // ImageView, so a recycled row shows the new item's photo.
            Picasso.with(getActivity()).load(item.getPhoto()).into(holder.image);
            holder.title.setText(item.getTitle());
            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the fragment. Its fields are filled by the matching
     * injector when the constructor runs.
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
