/*
 * Lists the prizes from settings with a cost on each card, and lets the user request one. Settings
 * are reloaded on every resume, and the list shows an empty state when there are no prizes. A card
 * shows its button only when the balance covers the cost, and otherwise shows the missing points.
 * The button needs a saved name and phone, then opens a confirmation that carries the prize id. A
 * confirmed request sends the card, phone, name and prize id through the presenter, which reloads
 * settings and calls onFormSent.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Prize;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.network.json.PrizeFormJson;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PrizesActivity extends BaseMvpActivity<PrizesPresenter> implements AlertDialogFragment.AlertDialogListener {

    /**
     * Bundle key that carries the prize id through the confirmation dialog's params to
     * onPositiveButtonClicked.
     */
    private static final String PRIZE_ID = "id";

    private PrizeAdapter mAdapter;
    /**
     * Null until the first onSettingsLoaded; the button handler checks for this, and getView
     * relies on it being set before the adapter has items.
     */
    private Settings mSettings;
    private ViewStateSwitcher mViewStateSwitcher;

    @InjectView(R.id.listView)
    ListView mListView;

    @Override
    protected PrizesPresenter createPresenter() {
        return new PrizesPresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_prizes, NavigationFragment.NavigationItem.NONE, true);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, mListView, true);
        // Adds the "empty" state that onSettingsLoaded switches to.
        ViewStateSwitcher.addEmptyStateViewToSwitcher(mViewStateSwitcher, this);
        mAdapter = new PrizeAdapter(this);
        mListView.setAdapter(mAdapter);
        // Rows themselves are disabled through isEnabled, so only the button inside each card
        // reacts.
        mListView.setItemsCanFocus(false);
        attachToPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the balance and the affordable prizes are refreshed.
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadSettings();
    }

    void onSettingsLoaded(Settings settings) {
        // Assigned before setItems, because getView reads the balance from mSettings.
        mSettings = settings;
        mAdapter.setItems(mSettings.getPrizes());
        // An empty prize list shows the empty state, for example with zero prizes; otherwise the
        // list is shown.
        mViewStateSwitcher.switchToState(mAdapter.isEmpty() ? "empty" : "main", true);
    }

    private void showConfirmation(Prize prize) {
        Bundle params = new Bundle();
        // Only the id goes into the dialog; the prize is looked up again in the adapter when
        // confirmed.
        params.putLong(PRIZE_ID, prize.getId());
        new AlertDialogFragment.AlertDialogBuilder(this).setMessage(R.string.prize_confirmation_message)
                .setPositiveButtonText(R.string.yes).setNegativeButtonText(R.string.cancel).setParams(params)
                .build().show(getSupportFragmentManager(), null);
    }

    void onFormSent() {
        Snackbar.with(this).message(R.string.prize_request_sent_message).show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {
        // The lookup returns null if the reloaded list no longer holds that id, and then nothing
        // is sent.
        Prize item = mAdapter.getItemById(params.getLong(PRIZE_ID));
        if (item != null) {
            PrizeFormJson body = new PrizeFormJson();
            body.card = mSettings.getCard();
            body.phone = mSettings.getPhone();
            body.name = mSettings.getUserName();
            body.prize = item.getId();
            getPresenter().sendForm(body);
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) {
    }

    /**
     * Inner class, so its button listener can reach mSettings and showConfirmation. item is
     * reassigned on every bind, so a recycled card's button acts on the prize currently shown.
     */
    class ViewHolder {

        Prize item;

        @InjectView(R.id.title)
        TextView title;

        @InjectView(R.id.points)
        TextView points;

        @InjectView(R.id.button)
        TextView button;

        @InjectView(R.id.image)
        ImageView image;

        @InjectView(R.id.notEnoughPoints)
        TextView notEnoughPoints;

        public ViewHolder(View v) {
            ButterKnife.inject(this, v);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSettings != null) {
                        // Both a name and a phone must be saved, otherwise only a hint is shown.
                        if (TextUtils.isEmpty(mSettings.getUserName()) || TextUtils.isEmpty(mSettings.getPhone())) {
                            Toast.makeText(PrizesActivity.this, R.string.enter_your_name_and_phone, Toast.LENGTH_SHORT).show();
                        } else showConfirmation(item);
                    }
                }
            });
        }
    }

    private class PrizeAdapter extends ArrayAdapter<Prize> {

        public PrizeAdapter(Context context) {
            // Resource 0 is never used, since getView inflates item_prize itself. With auto-notify
            // off, clear and addAll don't each refresh the list; setItems notifies once.
            super(context, 0, new ArrayList<Prize>());
            setNotifyOnChange(false);
        }

        public void setItems(List<Prize> items) {
            clear();
            addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Linear scan that returns the first prize with that id, or null when none matches.
         */
        public Prize getItemById(long id) {
            for (int i=0; i<getCount(); i++) {
                if (getItem(i).getId() == id) return getItem(i);
            }
            return null;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Prize item = getItem(position);
            ViewHolder holder;
            // A card is inflated and bound to a new holder only when no view is recycled; the card
            // background is set once here, since it doesn't depend on the prize.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prize, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
                ((CardView) convertView).setCardBackgroundColor(ThemeUtils.getPrizeCardBackground());
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item = item;

            // An equal balance counts as enough. With a balance of 120 and a cost of 150, canBuy
            // is false and diff below is 30, shown through the points_not_enough plural.
            boolean canBuy = mSettings.getBalance().getCredits() >= item.getCredits();

            Picasso.with(getActivity()).load(item.getImage()).into(holder.image);
            holder.title.setText(item.getTitle());
            holder.points.setText(getContext().getResources().getQuantityString(R.plurals.points, item.getCredits(),
                    item.getCredits()));

            if (canBuy) {
                holder.button.setVisibility(View.VISIBLE);
                holder.notEnoughPoints.setVisibility(View.GONE);
            } else {
                holder.button.setVisibility(View.GONE);
                holder.notEnoughPoints.setVisibility(View.VISIBLE);
                int diff = item.getCredits() - mSettings.getBalance().getCredits();
                String points = getContext().getResources().getQuantityString(R.plurals.points_not_enough, diff, diff);
                holder.notEnoughPoints.setText(getString(R.string.not_enough_points, points));
            }
            return convertView;
        }
    }

}
