/*
 * Lists how many points each action earns. onCreate wraps the list in a switcher with loading,
 * main and empty states, adds a header that cannot be selected, sets the adapter and then attaches
 * to the presenter. Each onResume shows the loading state and calls PointsHelpPresenter.loadData.
 * That call comes back through onDataLoaded, which refills the adapter and picks the empty or main
 * state. The rows are for display only.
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
import com.elsanor.mobifitnessdemo.database.PointsInfo;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.util.ArrayList;
import java.util.List;

public class PointsHelpActivity extends BaseMvpActivity<PointsHelpPresenter>
{
    @InjectView(R.id.list)
    ListView mListView;
    private PointsInfoAdapter mAdapter;
    private ViewStateSwitcher mViewStateSwitcher;

    @Override
    protected PointsHelpPresenter createPresenter()
    {
        return new PointsHelpPresenter();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Uses the history screen's layout, which supplies the list view bound to mListView.
        super.onCreate(savedInstanceState, R.layout.activity_points_history, NavigationFragment.NavigationItem.NONE, true);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        mAdapter = new PointsInfoAdapter(this);
        // The header goes in before setAdapter because older platform versions reject headers
        // added after an adapter is set.
        addHeader();
        mListView.setAdapter(mAdapter);
        attachToPresenter();
    }

    public void addHeader()
    {
        View header = getLayoutInflater().inflate(R.layout.points_help_header, mListView, false);
        // Null data and isSelectable false make the header inert. It takes list position 0, and
        // the adapter's rows follow it.
        mListView.addHeaderView(header, null, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadData();
    }

    void onDataLoaded(List<PointsInfo> pointsInfos)
    {
        mAdapter.setItems(pointsInfos);
        // An empty result shows the empty-state view added to the switcher in onCreate, instead of
        // a bare header.
        mViewStateSwitcher.switchToState(pointsInfos.isEmpty() ? "empty" : "main", true);
    }

    /**
     * Binds a row's two text views once per inflated row and is stored as that row's tag for
     * reuse.
     */
    static class ViewHolder
    {
        @InjectView(R.id.points)
        TextView points;
        @InjectView(R.id.action)
        TextView action;

        public ViewHolder(View root)
        {
            ButterKnife.inject(this, root);
        }
    }

    private static class PointsInfoAdapter extends ArrayAdapter<PointsInfo>
    {
        public PointsInfoAdapter(final Context context)
        {
            super(context, 0, new ArrayList<>());
            // Automatic notification is off, so the clear and addAll in setItems produce a single
            // notifyDataSetChanged rather than one per change.
            setNotifyOnChange(false);
        }

        public void setItems(List<PointsInfo> items)
        {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            final ViewHolder holder;
            final PointsInfo item = getItem(position);
            final View resultView;
            // New rows are inflated and tagged with a fresh holder; recycled rows get their holder
            // back from the tag.
            if (convertView == null)
            {
                resultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_help, parent, false);
                holder = new ViewHolder(resultView);
                resultView.setTag(holder);
            }
            else
            {
                resultView = convertView;
                holder = (ViewHolder) resultView.getTag();
            }
            holder.points.setText(item.getCredits() + "");
            holder.action.setText(item.getComment());
            return resultView;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Every row is disabled, so rows are neither clickable nor highlighted.
            return false;
        }
    }
}
