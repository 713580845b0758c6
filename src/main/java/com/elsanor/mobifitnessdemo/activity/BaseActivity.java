/*
 * Builds the common shell for the app's screens: it applies the saved color theme, optionally
 * wraps the screen layout in a navigation drawer, sets up the toolbar and, before Lollipop, a
 * separate toolbar shadow view. Subclasses call the four-argument onCreate instead of the plain
 * one; it sets the theme before the super call, sets the content view, injects views, styles the
 * toolbar and registers on the EventBus, which onDestroy undoes. Drawer picks are routed to other
 * activities, and a toolbar button press goes through KeyboardTracker so the drawer opens only
 * once the soft keyboard has closed. Bus events for theme change, unread count, remote points and
 * task clearing act according to the foreground flag kept by onResume and onPause.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.event.ClearTaskStackEvent;
import com.elsanor.mobifitnessdemo.event.PointsAddedRemotelyEvent;
import com.elsanor.mobifitnessdemo.event.ThemeChangedEvent;
import com.elsanor.mobifitnessdemo.event.UnreadNotificationCountChangedEvent;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.DrawerDrawable;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity implements NavigationFragment.NavigationListener {

    private static final String TAG = LogHelper.getTag(BaseActivity.class);

    /**
     * START puts the drawer on the leading edge, which is mirrored in right-to-left layouts; the
     * same constant is used for every open, close and isDrawerOpen call so they all refer to one
     * drawer.
     */
    private static final int DRAWER_GRAVITY = Gravity.START;
    /**
     * Request code matched in onActivityResult to show the feedback-sent snackbar.
     */
    private static final int REQUEST_FEEDBACK = 1000;

    /**
     * Set in onCreate; setDisplayHomeAsUpEnabled checks it before touching mNavigationFragment,
     * which is only assigned when the drawer is enabled.
     */
    private boolean mIsDrawerEnabled;
    /**
     * True only between onResume and onPause; the event handlers use it to decide whether this
     * instance shows UI or acts in the background.
     */
    private boolean mIsInForeground;

    /**
     * Set when the theme changes while this activity is in the background; onResume then recreates
     * it. The recreated activity is a new instance, so the flag starts false again.
     */
    private boolean needRecreation;

    /**
     * Stays null when the drawer is disabled or the navigation item is NONE, which is why
     * onPostCreate and onConfigurationChanged check it.
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Badge drawable showing the unread notification count; null unless a drawer toggle was
     * created, so count events are ignored on screens without one.
     */
    private DrawerDrawable mDrawerDrawable;
    private ToolbarShadowController mToolbarShadowController;
    private KeyboardTracker mKeyboardTracker;

    protected NavigationFragment mNavigationFragment;

    /**
     * Both optional views exist only in the drawer shell layout; without a drawer ButterKnife
     * leaves them null instead of failing. The toolbar is not optional, so every screen layout
     * must contain R.id.toolbar.
     */
    @Optional
    @InjectView(R.id.navigation_fragment_container)
    View mNavigationFragmentContainer;
    @Optional
    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @InjectView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * layoutResID is the screen's own layout; navigationItem marks the current drawer entry, and
     * NONE keeps the drawer but creates no toggle or badge.
     */
    protected void onCreate(
            Bundle savedInstanceState, int layoutResID, NavigationFragment.NavigationItem navigationItem, boolean isDrawerEnabled) {
        // The theme is set before super.onCreate and before any view is inflated, so the layouts
        // below pick up the light or dark style.
        setTheme(Prefs.getColorSettings().getTheme() == ColorSettings.Theme.LIGHT ?
                R.style.AppTheme : R.style.AppBaseTheme_Dark);

        super.onCreate(savedInstanceState);

        mIsDrawerEnabled= isDrawerEnabled;
        // With a drawer, the shell layout becomes the content view and the screen layout is
        // inflated into its frame; without one, the screen layout is used directly.
        if (isDrawerEnabled) {
            setContentView(R.layout.activity_base);
            initActivityView(layoutResID);
        } else {
            setContentView(layoutResID);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Injection must follow setContentView so the views exist; applyStyle and initToolbar
        // depend on the injected toolbar.
        ButterKnife.inject(this);

        applyStyle(Prefs.getColorSettings());
        initToolbar();

        // The tracker looks up android.R.id.content, so it has to be created after the content
        // view is set.
        mKeyboardTracker = new KeyboardTracker();

        if (isDrawerEnabled) {
            mNavigationFragment = (NavigationFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_fragment);
            // Drawer width is fixed once at creation from the screen width, see getDrawerWidth.
            mNavigationFragmentContainer.getLayoutParams().width = getDrawerWidth();
            mNavigationFragment.setCurrentItem(navigationItem);
            mNavigationFragment.setListener(this);

            if (navigationItem != NavigationFragment.NavigationItem.NONE) {
                mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                        R.string.navigation_open, R.string.navigation_close);
                mDrawerLayout.setDrawerListener(new AppDrawerListener(mDrawerToggle));
                // The standard hamburger indicator is turned off and the badge drawable is
                // installed as the up indicator instead; its click opens the drawer through the
                // keyboard tracker.
                mDrawerToggle.setDrawerIndicatorEnabled(false);

                mDrawerDrawable = new DrawerDrawable(this, Prefs.getUnreadNotificationCount());
                mDrawerToggle.setHomeAsUpIndicator(mDrawerDrawable);
                mDrawerToggle.setToolbarNavigationClickListener(v -> mKeyboardTracker.openDrawer());
            }
        }
        // Registered last, once all views exist, because the onEventMainThread handlers touch
        // them; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Colors the window background, the status bar (only on Lollipop and later, where that call
     * exists) and the toolbar from the saved settings.
     */
    protected void applyStyle(ColorSettings colorSettings) {
        getWindow().getDecorView().setBackgroundColor(colorSettings.getWindowBackgroundColor());
        if (Config.hasLollipop()) {
            getWindow().setStatusBarColor(colorSettings.getPrimaryDarkColor());
        }

        mToolbar.setBackgroundColor(colorSettings.getPrimaryColor());
    }

    /**
     * Enabling the up button on a drawer screen with a real navigation item installs a fresh badge
     * drawable with the current count; mDrawerDrawable is reassigned so later count events update
     * the drawable actually shown.
     */
    protected void setDisplayHomeAsUpEnabled(boolean value) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(value);

        if (value && mIsDrawerEnabled && mNavigationFragment.getCurrentItem() != NavigationFragment.NavigationItem.NONE) {
            mDrawerDrawable = new DrawerDrawable(this, Prefs.getUnreadNotificationCount());
            mDrawerToggle.setHomeAsUpIndicator(mDrawerDrawable);
        }
    }

    /**
     * Tablets get a fixed drawer width; on narrower screens the drawer spans the screen minus a
     * right margin, e.g. a 720 px screen with a 56 px margin gives 664 px.
     */
    private int getDrawerWidth() {
        int displayWidth = ViewUtils.getScreenWidth(this);
        int tabletMinWidth = getResources().getDimensionPixelSize(R.dimen.screen_width_tablet);

        return displayWidth >= tabletMinWidth ? getResources().getDimensionPixelSize(R.dimen.navigation_fragment_width)
                : displayWidth - getResources().getDimensionPixelSize(R.dimen.drawer_right_screen_margin);
    }

    /**
     * Hook for subclasses; returning false removes the Lollipop elevation after
     * invalidateToolbarShadow runs.
     */
    protected boolean toolbarHasElevation() {
        return true;
    }

    /**
     * Hook for subclasses; returning false disables the pre-Lollipop shadow view entirely.
     */
    protected boolean hasShadowView() {
        return true;
    }

    /**
     * Needs the injected toolbar; the shadow controller is created only after the action bar is
     * set so the view lookups it performs find the finished layout.
     */
    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);

        mToolbarShadowController = new ToolbarShadowController();
        invalidateToolbarShadow();
    }

    /**
     * On Lollipop and later native elevation draws the shadow and the controller does nothing;
     * before Lollipop the controller repositions the shadow view. Subclasses call this after
     * changing the elevation hook or the view above the shadow.
     */
    @SuppressLint("NewApi")
    protected void invalidateToolbarShadow() {
        if (Config.hasLollipop()) {
            getToolbar().setElevation(toolbarHasElevation() ? getResources().getDimension(R.dimen.action_bar_elevation) : 0.0f);
        }
        mToolbarShadowController.invalidate();
    }

    /**
     * Id of the view whose bottom edge the pre-Lollipop shadow follows; subclasses may point it at
     * a view below the toolbar.
     */
    protected int getViewAboveToolbarShadow() {
        return R.id.toolbar;
    }

    /**
     * Id of the ViewGroup the shadow view is added to; the controller throws if it is missing
     * while enabled.
     */
    protected int getShadowViewContainer() {
        return R.id.shadowViewContainer;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Syncing after restore makes the indicator match whether the drawer was left open.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsInForeground = true;

        // A last-drawer-activity marker stored on the application is cleared once any of these
        // activities resumes.
        Class<?> cls = MobiFitnessApplication.getInstance().getLastActivityFromNavigationDrawer();
        if (cls != null) {
            MobiFitnessApplication.getInstance().setLastActivityFromNavigationDrawer(null);
        }

        SettingsService.getInstance().updateSettings();

        if (needRecreation) {
            // Posted to the main thread's queue rather than called directly, so recreate runs
            // after onResume has returned.
            new Handler().postDelayed(this::recreate, 10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsInForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the feedback request is handled here; a sent message shows a snackbar, every result
        // still reaches super.
        switch (requestCode) {
            case REQUEST_FEEDBACK:
                if (resultCode == RESULT_OK) {
                    Snackbar.with(this).message(R.string.feedback_sent_message).show();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initActivityView(int layoutResID) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_frame);
        // Inflated with the frame as parent but not attached, so the layout params from the
        // screen's XML are built for a FrameLayout, then added explicitly.
        View activityView = getLayoutInflater().inflate(layoutResID, frameLayout, false);
        frameLayout.addView(activityView);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            // The toolbar home button acts as back, which closes an open drawer first.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public boolean isInForeground() {
        return mIsInForeground;
    }

    /**
     * Hook for subclasses that must not be recreated when the theme changes.
     */
    protected boolean restartOnThemeChange() {
        return true;
    }

    /**
     * Every registered instance receives this; only background activities that are not already
     * finishing close, so the visible one stays.
     */
    public void onEventMainThread(ClearTaskStackEvent event) {
        if (!isInForeground() && !isFinishing()) {
            finish();
        }
    }

    /**
     * Only the foreground instance shows the points snackbars, so the user sees them once even
     * with several of these activities registered.
     */
    public void onEventMainThread(PointsAddedRemotelyEvent event) {
        if (isInForeground()) {
            Utils.showSnackbarForPoints(this, event.settings, event.pointsAdded);
            if (event.reachedNewStatus) {
                Utils.showSnackbarForNewStatus(this, event.settings);
            }
        }
    }

    public void onEventMainThread(UnreadNotificationCountChangedEvent event) {
        if (mDrawerDrawable != null) {
            // The count is re-read from Prefs, not taken from the event.
            mDrawerDrawable.setCount(Prefs.getUnreadNotificationCount());
        }
    }

    /**
     * In the foreground the activity is recreated at once to load the new theme; in the background
     * the restart waits until onResume.
     */
    public void onEventMainThread(ThemeChangedEvent event) {
        if (restartOnThemeChange()) {
            if (isInForeground()) {
                recreate();
            } else {
                needRecreation = true;
            }
        }
    }

    @Override
    public void onNavigationItemSelected(NavigationFragment.NavigationItem item) {
        // The drawer always closes; choosing the entry that is already current does nothing else.
        mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
        if (mNavigationFragment.getCurrentItem() != item) {
            switch (item) {
                case SCHEDULE:
                    Utils.startScheduleActivity(this, true);
                    break;
                case CLUBS:
                    startClubsActivity();
                    break;
                case FEEDBACK:
                    startActivityForResult(new Intent(this, FeedbackActivity.class), REQUEST_FEEDBACK);
                    break;
                case HOME:
                    // Home clears the activities above the start screen instead of stacking a new
                    // copy.
                    startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                default:
                    Class<?> itemClass = getItemActivity(item);
                    // Items without a mapped activity are ignored.
                    if (itemClass != null) {
                        MobiFitnessApplication.getInstance().startActivityFromDrawer(this, new Intent(this, itemClass));
                    }
                    break;
            }
        }
    }

    /**
     * Clubs are read from the database through an Rx subscriber; exactly one club opens its detail
     * screen directly, while zero or several open the list through the drawer start path.
     */
    private void startClubsActivity() {
        ClubService.getInstance()
                .getClubsFromDb()
                .subscribe(new SimpleRxSubscriber<List<Club>>() {
                    @Override
                    public void onNext(List<Club> clubs) {
                        // If club is only one then jump into club activity immediately.
                        if (clubs.size() == 1) {
                            Intent intent = new Intent(BaseActivity.this, ClubActivity.class)
                                    .putExtras(ClubActivity.getIntentExtras(clubs.get(0).getId()));
                            startActivity(intent);
                        } else {
                            Intent intent = ClubsActivity.createIntent(BaseActivity.this, false);
                            MobiFitnessApplication.getInstance().startActivityFromDrawer(BaseActivity.this, intent);
                        }
                    }
                });
    }

    /**
     * Maps a navigation item to its activity class, or null for items with none; POINTS leads to
     * the login activity when no user is logged in.
     */
    private Class<?> getItemActivity(NavigationFragment.NavigationItem item) {
        Class<?> cls;
        switch (item) {
            case NEWS:
                cls = NewsListActivity.class;
                break;
            case TEAM:
                cls = TrainerListActivity.class;
                break;
            case PROFILE:
                cls = ProfileActivity.class;
                break;
            case POINTS:
                cls = Prefs.isLoggedIn() ? PointsActivity.class : Config.getLoginActivity();
                break;
            case ABOUT:
                cls = AboutActivity.class;
                break;
            case ACHIEVEMENTS:
                cls = AchievementActivity.class;
                break;
            case NOTIFICATIONS:
                cls = NotificationsActivity.class;
                break;
            case HOME:
                cls = StartActivity.class;
                break;
            default:
                cls = null;
                break;
        }
        return cls;
    }

    @Override
    public void onBackPressed() {
        // mDrawerLayout is null on screens without a drawer, so back then goes straight to the
        // default behavior.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(DRAWER_GRAVITY)) {
            mDrawerLayout.closeDrawer(DRAWER_GRAVITY);
        } else {
            super.onBackPressed();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the toolbar's window token, which exists on every screen since the toolbar is
        // required.
        imm.hideSoftInputFromWindow(mToolbar.getWindowToken(), 0);
    }

    /**
     * Learns the portrait content height without the keyboard and saves it in Prefs, so later
     * screens already know it; openDrawer compares the current height to it to tell whether the
     * keyboard is up.
     */
    private class KeyboardTracker implements View.OnLayoutChangeListener {

        /**
         * Zero until a height change has been seen in portrait, in this or an earlier activity.
         */
        private int mContentHeight;
        private int mPreviousHeight;
        private Handler mHandler;
        private View mContent;
        private boolean mWaitingForKeyboardToClose;

        public KeyboardTracker() {
            mContentHeight = Prefs.getInt(R.string.pref_content_height_without_keyboard);
            mHandler = new Handler();
            mContent = findViewById(android.R.id.content);
            mContent.addOnLayoutChangeListener(this);
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The first layout only records a height; a later change in portrait stores the larger
            // of the two, e.g. 1700 shrinking to 900 when the keyboard opens gives 1700.
            int newHeight = mContent.getHeight();
            // Ignore the first layout event.
            if (mPreviousHeight > 0 && newHeight != mPreviousHeight) {
                // Ignore landscape orientation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The larger of the two heights is the content height without keyboard.
                    mContentHeight = mPreviousHeight < newHeight ? newHeight : mPreviousHeight;
                    LogHelper.i(TAG, "content height determined = " + mContentHeight);
                    Prefs.putInt(R.string.pref_content_height_without_keyboard, mContentHeight);
                }
            }
            mPreviousHeight = newHeight;

            // Track when keyboard is closed to open drawer later.
            if (mWaitingForKeyboardToClose && mContent.getHeight() == mContentHeight) {
                LogHelper.i(TAG, "keyboard is closed");
                mWaitingForKeyboardToClose = false;
                mHandler.postDelayed(() -> mDrawerLayout.openDrawer(DRAWER_GRAVITY), 100);
            }
        }

        /**
         * A stored height of 0 means it is not known yet, so the drawer opens at once; so it does
         * outside portrait, where the stored portrait height never fits. Otherwise, while the
         * keyboard is up, opening waits until the layout returns to full height. The keyboard is
         * hidden in every case.
         */
        public void openDrawer() {
            if (mContentHeight == 0 || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                mDrawerLayout.openDrawer(DRAWER_GRAVITY);
            } else if (mContent.getHeight() == mContentHeight) {
                mDrawerLayout.openDrawer(DRAWER_GRAVITY);
            } else {
                mWaitingForKeyboardToClose = true;
                LogHelper.i(TAG, "waiting for keyboard to close");
            }
            hideKeyboard();
        }
    }

    /**
     * Forwards all four callbacks to the drawer toggle so its indicator keeps working, and adds
     * keyboard hiding when dragging starts.
     */
    private class AppDrawerListener implements DrawerLayout.DrawerListener {

        private DrawerLayout.DrawerListener mListener;

        public AppDrawerListener(DrawerLayout.DrawerListener listener) {
            mListener = listener;
        }

        @Override
        public void onDrawerSlide(View view, float v) {
            mListener.onDrawerSlide(view, v);
        }

        @Override
        public void onDrawerOpened(View view) {
            mListener.onDrawerOpened(view);
        }

        @Override
        public void onDrawerClosed(View view) {
            mListener.onDrawerClosed(view);
        }

        @Override
        public void onDrawerStateChanged(int state) {
            mListener.onDrawerStateChanged(state);
            // Hide keyboard as soon as the user starts dragging the drawer.
            if (state == DrawerLayout.STATE_DRAGGING) {
                hideKeyboard();
            }
        }
    }

    /**
     * Before Lollipop, inflates a shadow view into the container and keeps its top margin at the
     * bottom edge of the view above, measured relative to the container, re-measuring on each
     * layout change of that view.
     */
    private class ToolbarShadowController implements View.OnLayoutChangeListener {

        private View aboveView;
        private View shadow;
        private ViewGroup container;
        /**
         * Shared buffer for both getLocationOnScreen calls; positionShadow reads location[1]
         * before getContentViewTop overwrites it, and left-to-right evaluation keeps that order.
         */
        private int[] location = new int[2];
        /**
         * Last applied top margin; starting at 0, a relayout is requested only when the computed
         * value differs.
         */
        private int bottom = 0;

        public ToolbarShadowController() {
            if (isEnabled()) {
                container = (ViewGroup) findViewById(getShadowViewContainer());
                if (container == null) {
                    throw new IllegalStateException("shadow view container is missing");
                }
                shadow = getLayoutInflater().inflate(R.layout.toolbar_shadow, container, false);
                container.addView(shadow);
                invalidate();
            }
        }

        private boolean isEnabled() {
            return !Config.hasLollipop() && hasShadowView();
        }

        /**
         * The listener is removed from the previous view before the id is looked up again, so only
         * the current view above drives the shadow.
         */
        public void invalidate() {
            if (isEnabled()) {
                if (aboveView != null) {
                    aboveView.removeOnLayoutChangeListener(this);
                }
                aboveView = findViewById(getViewAboveToolbarShadow());
                positionShadow();
                aboveView.addOnLayoutChangeListener(this);
            }
        }

        private void positionShadow() {
            aboveView.getLocationOnScreen(location);
            // E.g. a view at screen y 80 with height 112 and a container at y 80 gives a margin of
            // 112.
            int newBottom = location[1] + aboveView.getHeight() - getContentViewTop();
            LogHelper.i(TAG, "view above shadow changed position " + (newBottom != bottom));
            if (newBottom != bottom) {
                bottom = newBottom;
                ((ViewGroup.MarginLayoutParams) shadow.getLayoutParams()).topMargin = bottom;
                shadow.requestLayout();
            }
        }

        private int getContentViewTop() {
            container.getLocationOnScreen(location);
            return location[1];
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            positionShadow();
        }
    }
}
