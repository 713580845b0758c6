/*
 * Shows the user's past point transactions, each with a comment, a date and a credit amount.
 * onCreate wraps the list in a switcher with loading, main and empty states, adds a titled
 * subheader, sets the adapter and then attaches to the presenter. Each onResume shows the loading
 * state and asks PointsHistoryPresenter for data. The result comes back through onHistoryLoaded,
 * which refills the adapter and picks the empty or main state. Rows are recycled through a tagged
 * ViewHolder and cannot be clicked.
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
import com.elsanor.mobifitnessdemo.database.PointsHistory;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PointsHistoryActivity extends BaseMvpActivity<PointsHistoryPresenter>
{
   @InjectView(R.id.list)
   ListView mListView;
   private HistoryAdapter mAdapter;
   private ViewStateSwitcher mViewStateSwitcher;

   @Override
   protected PointsHistoryPresenter createPresenter()
   {
      return new PointsHistoryPresenter();
   }

   @Override
   protected void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState, R.layout.activity_points_history, NavigationFragment.NavigationItem.NONE, true);
      mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
      ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
      mAdapter = new HistoryAdapter(this);
      // The header is added before setAdapter because older platform versions reject headers added
      // after an adapter is set.
      addHeader();
      mListView.setAdapter(mAdapter);
      attachToPresenter();
   }

   public void addHeader()
   {
      View header = getLayoutInflater().inflate(R.layout.list_subheader, mListView, false);
      ((TextView) header.findViewById(R.id.title)).setText(R.string.points_history_subheader);
      // Null data and isSelectable false keep the subheader from reacting to taps; it sits at list
      // position 0.
      mListView.addHeaderView(header, null, false);
   }

   @Override
   public void onResume()
   {
      super.onResume();
      mViewStateSwitcher.switchToLoading(false);
      getPresenter().loadData();
   }

   void onHistoryLoaded(List<PointsHistory> pointsHistories)
   {
      mAdapter.setItems(pointsHistories);
      // An empty history switches to the empty-state view registered in onCreate.
      mViewStateSwitcher.switchToState(pointsHistories.isEmpty() ? "empty" : "main", true);
   }

   static class ViewHolder
   {
      @InjectView(R.id.points)
      TextView points;
      @InjectView(R.id.title)
      TextView title;
      @InjectView(R.id.date)
      TextView date;

      public ViewHolder(View root)
      {
         ButterKnife.inject(this, root);
      }
   }

   private static class HistoryAdapter extends ArrayAdapter<PointsHistory>
   {
      public HistoryAdapter(final Context context)
      {
         super(context, 0, new ArrayList<>());
         // Automatic notification is off, so setItems triggers one refresh after clearing and
         // refilling.
         setNotifyOnChange(false);
      }

      public void setItems(List<PointsHistory> items)
      {
         clear();
         addAll(items);
         notifyDataSetChanged();
      }

      @Override
      public View getView(final int position, final View convertView, final ViewGroup parent)
      {
         final ViewHolder holder;
         final PointsHistory item = getItem(position);
         final View resultView;
         // A new row is inflated and gets a holder as its tag; a recycled row reuses the holder
         // from its tag.
         if (convertView == null)
         {
            resultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_points_history, parent, false);
            holder = new ViewHolder(resultView);
            resultView.setTag(holder);
         }
         else
         {
            resultView = convertView;
            holder = (ViewHolder) resultView.getTag();
         }
         holder.title.setText(item.getComment());
         // Each date is formatted in the device locale's medium style. new Date treats the stored
         // value as milliseconds since the epoch.
         DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
         holder.date.setText(dateFormat.format(new Date(item.getDate())));
         holder.points.setText(item.getCredits() + "");
         return resultView;
      }

      @Override
      public boolean isEnabled(int position)
      {
         // Rows are display-only, so every position reports disabled.
         return false;
      }
   }
}
