/*
 * Lists clubs grouped under city subheaders in one of two modes chosen by an intent flag. In
 * browse mode a tap opens the club's details. In selection mode a tap stores the club as default,
 * and the screen then moves on to the loyalty intro or the start screen. The list reloads through
 * ClubsPresenter on every resume, and a ViewStateSwitcher toggles between loading, empty and main
 * states.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.ui.data.CityClubAdapterItem;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClubsActivity extends BaseMvpActivity<ClubsPresenter> {
    private static final String PARAM_SELECT_CLUB = "PARAM_SELECT_CLUB";
    /**
     * Non-private and never assigned in this class; onCreate uses it right after the super call,
     * so it must already be bound by then.
     */
    ListView listView;

    private ClubsAdapter adapter;
    private ViewStateSwitcher viewStateSwitcher;

    public static Intent createIntent(Context context, boolean selectClub) {
        return new Intent(context, ClubsActivity.class).putExtra(PARAM_SELECT_CLUB, selectClub);
    }

    /**
     * The lint warning is suppressed because super.onCreate is reached only through a custom
     * overload. Selection mode uses no navigation item and disables home/up, so the action bar
     * offers no way back.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isSelectClub()) {
            super.onCreate(savedInstanceState, R.layout.activity_clubs, NavigationFragment.NavigationItem.NONE, false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        } else {
            super.onCreate(savedInstanceState, R.layout.activity_clubs, NavigationFragment.NavigationItem.CLUBS, true);
        }
        adapter = new ClubsAdapter(this);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        // Header rows are disabled in the adapter and ListView does not report clicks on disabled
        // rows, so item.club is non-null in both branches.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (isSelectClub()) {
                CityClubAdapterItem item = (CityClubAdapterItem) listView.getItemAtPosition(position);
                getPresenter().setDefaultClub(item.club.getId());
            } else {
                CityClubAdapterItem item = (CityClubAdapterItem) listView.getItemAtPosition(position);

                Intent intent = new Intent(this, ClubActivity.class).putExtras(ClubActivity.getIntentExtras(item.club.getId()));

                startActivity(intent);
            }
        });
        viewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, listView, true);
        ViewStateSwitcher.addEmptyStateViewToSwitcher(viewStateSwitcher, this);
    }

    private boolean isSelectClub() {
        // Fails if the activity is started without extras; createIntent always supplies the flag.
        return getIntent().getExtras().getBoolean(PARAM_SELECT_CLUB);
    }

    @Override
    protected boolean restartOnThemeChange() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Switches to loading before every reload, so returning from a club screen shows fresh
        // data.
        viewStateSwitcher.switchToLoading(false);
        getPresenter().loadClubs();
    }

    @Override
    protected ClubsPresenter createPresenter() {
        return new ClubsPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clubs_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean menuConsumed;
        switch (item.getItemId()) {
            case R.id.menu_show_map:
                Intent intent = new Intent(this, ClubsMapActivity.class);
                startActivity(intent);
                menuConsumed = true;
                break;

            default:
                menuConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return menuConsumed;
    }

    public void onClubsLoaded(List<Club> clubs) {
        adapter.setItems(clubs);
        // The state names must match those registered on the switcher; an empty list shows the
        // empty view added in onCreate.
        viewStateSwitcher.switchToState(clubs.isEmpty() ? "empty" : "main", true);
    }

    /**
     * The intro is shown at most once because its preference is written before launching it; later
     * calls go to StartActivity. finish() removes the selection screen so Back does not return to
     * it.
     */
    void onDefaultClubSet() {
        if (Config.hasHomeScreenLoyaltyIntro() && !Prefs.getBoolean(R.string.pref_loyalty_intro_activity_shown)) {
            // вставим голый интент без клуба...
            Prefs.putBoolean(R.string.pref_loyalty_intro_activity_shown, true);
            startActivity(new Intent(this, LoyaltyIntroActivity.class));
        } else {
            startActivity(new Intent(this, StartActivity.class));
        }
        finish();
    }

    static class ViewHolder {
        TextView title;
        TextView address;
        ImageView logo;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    class ClubsAdapter extends ArrayAdapter<CityClubAdapterItem> {
        /**
         * True when at least one club has a logo; it then selects the logo layout for every club
         * row so the rows align.
         */
        private boolean hasLogo;

        public ClubsAdapter(Context context) {
            super(context, 0, new ArrayList<CityClubAdapterItem>());
            // With automatic notification off, clear and addAll in setItems do not each trigger a
            // redraw; setItems notifies once at the end.
            setNotifyOnChange(false);
        }

        public void setItems(List<Club> items) {
            clear();
            addAll(CityClubAdapterItem.transformItems(items));
            hasLogo = Stream.of(items).anyMatch(club -> !TextUtils.isEmpty(club.getLogo()));
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Types are city header (0), club row with logo layout (1) and club row without it
            // (2). Keeping them apart stops ListView from recycling a header view into a club row
            // or mixing the two club layouts.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).city != null ? 0 : hasLogo ? 1 : 2;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItem(position).club != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CityClubAdapterItem item = getItem(position);
            // Items carrying a club render as club rows; all others render their city as a
            // subheader.
            return item.club != null ? getClubView(item.club, convertView, parent) : getCityView(item.city, convertView, parent);
        }

        private View getClubView(Club club, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                int res = hasLogo ? R.layout.item_select_club : R.layout.item_select_club_without_logo;
                convertView = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(club.getTitle());
            holder.address.setText(club.getAddress());
            // Clearing the image when hasLogo is set stops a recycled row from showing another
            // club's picture; when hasLogo is false the logo view is not touched.
            if (!TextUtils.isEmpty(club.getLogo())) {
                Picasso.with(parent.getContext()).load(club.getLogo()).resizeDimen(R.dimen.list_avatar_size, R.dimen.list_avatar_size).into(holder.logo);
            } else if (hasLogo) {
                holder.logo.setImageBitmap(null);
            }
            return convertView;
        }

        private View getCityView(String city, View convertView, ViewGroup parent) {
            // Recycled views here come from type 0, so the cast relies on list_subheader's root
            // being a TextView.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subheader, parent, false);
            }
            view.setText(city);
            // The accent color is read on every bind, so headers follow the current color
            // settings.
            view.setTextColor(Prefs.getColorSettings().getAccentColor());
            return view;
        }
    }
}
