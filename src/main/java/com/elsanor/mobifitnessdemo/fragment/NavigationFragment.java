/*
 * Builds the navigation drawer: a header row, a top list of sections that is rebuilt whenever
 * login state or settings change, and a fixed bottom list, with clicks on any row passed to the
 * NavigationListener the host sets. onActivityCreated lays the views out in a set order: header,
 * top items, bottom items, and then attaches the presenter and asks it to load settings. Loaded
 * settings come back through onSettingsLoaded, which sets the drawer title and rebuilds the top
 * list. The fragment stays registered with the default EventBus from onCreate to onDestroy, and it
 * refreshes the unread counter from Prefs on each count-change event.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.api.models.FranchiseType;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.event.UnreadNotificationCountChangedEvent;
import com.elsanor.mobifitnessdemo.event.UserLoggedInEvent;
import com.elsanor.mobifitnessdemo.event.UserLoggedOutEvent;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.NotificationCounterView;

import de.greenrobot.event.EventBus;

public class NavigationFragment extends BaseMvpFragment<NavigationPresenter> {
    @InjectView(R.id.navigationContainer)
    ViewGroup mNavigationContainer;
    @InjectView(R.id.topList)
    ViewGroup mTopList;
    @InjectView(R.id.bottomList)
    ViewGroup mBottomList;
    private NavigationListener mListener;
    /**
     * Starts as NONE, so no row is drawn selected until setCurrentItem is called.
     */
    private NavigationItem mCurrentItem = NavigationItem.NONE;
    private TextView mDrawerTitle;
    /**
     * Stays null until settings load; updateItems treats null as not single club.
     */
    private Settings mSettings;
    /**
     * Null until the first updateItems builds the notifications row; updateNotificationCounter
     * does nothing while it is null.
     */
    private NotificationCounterView mNotificationCounter;

    @Override
    protected NavigationPresenter createPresenter() {
        return new NavigationPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here until unregister in onDestroy, the onEventMainThread methods below receive bus
        // events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNavigationContainer.setBackgroundColor(Prefs.getColorSettings().getWindowBackgroundColor());
        // The header goes in first because it sets mDrawerTitle, which onSettingsLoaded writes to.
        // Attaching and loading come last, so the settings result finds every view already built.
        addListHeader();
        updateItems();
        createBottomList();
        attachToPresenter();
        getPresenter().loadData();
    }

    public void onEventMainThread(UserLoggedInEvent event) {
        updateItems();
    }

    public void onEventMainThread(UserLoggedOutEvent event) {
        updateItems();
    }

    public void onEventMainThread(UnreadNotificationCountChangedEvent event) {
        updateNotificationCounter();
    }

    /**
     * Only rows built after this call read the new value, so the highlight moves on the next
     * updateItems, not at once.
     */
    public void setCurrentItem(NavigationItem currentItem) {
        mCurrentItem = currentItem;
    }

    public NavigationItem getCurrentItem() {
        return mCurrentItem;
    }

    public void setListener(NavigationListener listener) {
        mListener = listener;
    }

    /**
     * NavigationPresenter calls this once settings load. It fills in the drawer title and rebuilds
     * the top list, so the Clubs label can switch to its single-club wording.
     */
    void onSettingsLoaded(Settings settings) {
        mSettings = settings;
        mDrawerTitle.setText(mSettings.getFranchise().getTitle());
        updateItems();
    }

    private void addListHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.drawer_header, mNavigationContainer, false);
        View content = header.findViewById(R.id.content);
        ViewUtils.setBackground(content, ViewUtils.makeTouchFeedbackDrawable(getActivity(), Prefs.getColorSettings().getPrimaryColor()));
        // Tapping the header always selects HOME.
        content.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNavigationItemSelected(NavigationItem.HOME);
            }
        });
        mDrawerTitle = (TextView)header.findViewById(R.id.drawerTitle);

        // Index 0 puts the header above the lists the layout already holds.
        mNavigationContainer.addView(header, 0);
    }

    private void updateItems() {
        // The list is emptied first so that repeated calls do not add duplicate rows. With every
        // Config flag on, the order is Schedule, News, Clubs, Profile, Points, Achievements,
        // Notifications; with every flag off, it is News, Clubs, Notifications.
        mTopList.removeAllViews();
        if (Config.isScheduleEnabled()) {
            addTopItem(makeItem(NavigationItem.SCHEDULE, R.string.drawer_schedule, R.drawable.ic_calendar_check_grey600_24dp));
        }
        addTopItem(makeItem(NavigationItem.NEWS, R.string.drawer_news, R.drawable.ic_newspaper_grey600_24dp));
        // True only once settings have loaded and name a SINGLE_CLUB franchise.
        boolean singleClub =  mSettings != null && mSettings.getFranchise().getType() == FranchiseType.SINGLE_CLUB;
        addTopItem(makeItem(NavigationItem.CLUBS, singleClub ?  R.string.drawer_single_club : R.string.drawer_clubs, R.drawable.ic_club_24dp));
        if (Config.isProfileEnabled()) {
            addTopItem(makeItem(NavigationItem.PROFILE, R.string.drawer_profile, R.drawable.ic_account_circle_grey600_24dp));
        }
        if (Config.isPointsEnabled()) {
            addTopItem(makeItem(NavigationItem.POINTS, R.string.drawer_user_points, R.drawable.ic_user_points_24dp));
        }
        if (Config.isAchievementsEnabled()) {
            addTopItem(makeItem(NavigationItem.ACHIEVEMENTS, R.string.drawer_achievements, R.drawable.ic_achievements_24dp));
        }
        // The notifications row is always added last, using its own layout that contains the
        // counter.
        addNotificationsItem(makeItem(NavigationItem.NOTIFICATIONS, R.string.drawer_notifications, R.drawable.ic_comment_check_grey600_24dp));
    }

    private NavigationItemInfo makeItem(NavigationItem item, int title, int icon) {
        // mutate keeps the tint applied here from changing other users of the same icon drawable.
        Drawable drawable = DrawableCompat.wrap(ViewUtils.getDrawable(getActivity(), icon).mutate());
        DrawableCompat.setTintList(drawable, ThemeUtils.drawerIconColor());
        return new NavigationItemInfo(item, getString(title), drawable);
    }

    /**
     * Built once in onActivityCreated and never rebuilt, unlike the top list.
     */
    private void createBottomList() {
        addBottomItem(makeItem(NavigationItem.FEEDBACK, R.string.drawer_feedback, R.drawable.ic_email_white_24dp));
        addBottomItem(makeItem(NavigationItem.ABOUT, R.string.drawer_about, R.drawable.ic_information_grey600_24dp));
    }

    private void addBottomItem(NavigationItemInfo item) {
        addItem(item, R.layout.item_navigation, mBottomList);
    }

    private void addTopItem(NavigationItemInfo item) {
        addItem(item, R.layout.item_navigation, mTopList);
    }

    private void addNotificationsItem(NavigationItemInfo item) {
        // Each rebuild replaces the counter reference with the one in the newly inflated row, then
        // syncs it with the stored count.
        mNotificationCounter = (NotificationCounterView) addItem(item, R.layout.item_navigation_notifications, mTopList).findViewById(R.id.notificationCounter);
        updateNotificationCounter();
    }

    private void updateNotificationCounter() {
        if (mNotificationCounter == null) {
            return;
        }
        int count = Prefs.getUnreadNotificationCount();
        // A zero count hides the badge; any other count is shown as text, so 3 becomes "3".
        if (count == 0) {
            mNotificationCounter.setVisibility(View.GONE);
            return;
        }

        mNotificationCounter.setVisibility(View.VISIBLE);
        mNotificationCounter.setText(count + "");
    }

    /**
     * Inflates the row without attaching it, fills in icon and title, marks both selected when the
     * row's item equals mCurrentItem, then appends it to the end of the parent. The row is
     * returned so callers can look up its children.
     */
    private View addItem(final NavigationItemInfo item, int layoutId, ViewGroup parent) {
        View view = LayoutInflater.from(getActivity()).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.icon.setImageDrawable(item.icon);
        holder.title.setText(item.title);
        holder.icon.setSelected(item.item == mCurrentItem);
        holder.title.setSelected(item.item == mCurrentItem);
        ViewUtils.setBackground(view, ViewUtils.getSelectableItemBackground(getActivity()));
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNavigationItemSelected(item.item);
            }
        });
        parent.addView(view);
        return view;
    }

    public interface NavigationListener {
        void onNavigationItemSelected(NavigationItem item);
    }

    public enum NavigationItem {
        HOME,
        SCHEDULE,
        NEWS,
        CLUBS,
        TEAM,
        PROFILE,
        ACHIEVEMENTS,
        POINTS,
        FEEDBACK,
        ABOUT,
        NONE, NOTIFICATIONS
    }

    /**
     * Plain holder for one row's item, label and tinted icon, filled by makeItem.
     */
    static class NavigationItemInfo {
        public NavigationItem item;
        public String title;
        public Drawable icon;

        public NavigationItemInfo(NavigationItem item, String title, Drawable icon) {
            this.item = item;
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * Built fresh for each inflated row and not stored as a tag. It binds the icon and title and
     * applies the drawer text color.
     */
    static class ViewHolder {
        @InjectView(R.id.img)
        ImageView icon;
        @InjectView(R.id.title)
        TextView title;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
            title.setTextColor(ThemeUtils.drawerTextColor());
        }
    }
}
