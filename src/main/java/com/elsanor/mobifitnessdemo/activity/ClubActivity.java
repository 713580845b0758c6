/*
 * Shows one club's details: title, address, description, working hours, an auto-advancing photo
 * pager, a column of action rows, and a button that makes the club the user's default. onCreate
 * wires the views and asks the presenter, built from the club id in the intent extras, to load the
 * club and the settings. The results come back through onClubLoaded and onSettingsLoaded, which
 * fill the views. A long description starts clipped and expands with a height animation when
 * tapped. Asking for a route checks for a routing app and location permission, then has the
 * presenter start a location search. When a fix arrives, a bottom sheet offers navigation from
 * there to the club.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cocosw.bottomsheet.BottomSheet;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.models.FullClub;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Photo;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.LocationUpdater;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.CirclePageIndicator;
import com.elsanor.mobifitnessdemo.views.ClubDescriptionContainer;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClubActivity extends BaseMvpActivity<ClubPresenter> implements
        LocationUpdater.AppLocationListener, AlertDialogFragment.AlertDialogListener {

    private static final String TAG = LogHelper.getTag(ClubActivity.class);

    private static final String EXTRA_CLUB_ID = "club_id";
    /**
     * Delay in milliseconds between automatic photo page changes; scheduleTimer restarts this
     * countdown on every paging event.
     */
    private static final long PAGE_CHANGE_INTERVAL = 6000;
    /**
     * Length in milliseconds of the expand animation in expandDescription.
     */
    private static final int DESCRIPTION_ANIMATION_DURATION = 200;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to this
     * screen's location request.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 1;

    /**
     * Each package name is used twice: to check whether the routing app is installed and to target
     * the intent that launches it.
     */
    private static final String GOOGLE_ROUTE_PACKAGE = "com.google.android.apps.maps";
    private static final String YANDEX_ROUTE_PACKAGE = "ru.yandex.yandexnavi";

    @InjectView(R.id.club_title)
    TextView mTitleView;

    @InjectView(R.id.club_address)
    TextView mAddressView;

    @InjectView(R.id.club_description)
    TextView mDescriptionView;

    @InjectView(R.id.club_description_overlay)
    ImageView mDescriptionCollapsedOverlay;

    @InjectView(R.id.club_description_container)
    ClubDescriptionContainer mDescriptionContainer;

    @InjectView(R.id.club_working_hours)
    TextView mWorkingHoursView;

    @InjectView(R.id.photos_pager)
    ViewPager mPager;

    @InjectView(R.id.photos_pager_indicator)
    CirclePageIndicator mPageIndicator;

    @InjectView(R.id.info_container)
    ViewGroup mInfoContainer;

    @InjectView(R.id.fab)
    FloatingActionButton mFab;

    private ImageAdapter mAdapter;
    private FullClub mClub;

    /**
     * False until onClubLoaded copies the club's flag, so the first updateFab call in onCreate
     * draws the unselected style.
     */
    private boolean mIsDefaultClub;

    /**
     * Bound to the main looper, so mTimerTask runs on the UI thread and may move the pager
     * directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onSettingsLoaded; read by onClubLoaded and by the social media sheet.
     */
    private Settings mSettings;

    private View mSocialMediaButton;
    /**
     * Both location fields are non-null only while a location search is running;
     * stopLocationUpdate clears them together.
     */
    private LocationUpdater mLocationUpdater;
    private AlertDialogFragment mLocationDialog;

    /**
     * Builds the extras this activity needs; getClubId reads the same key, so the starting intent
     * must carry this bundle.
     */
    public static Bundle getIntentExtras(long clubId) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_CLUB_ID, clubId);
        return extras;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(
                savedInstanceState, R.layout.activity_club, NavigationFragment.NavigationItem.NONE,
                true
        );

        // Draws the button in its unselected style before any club data exists.
        updateFab();
        mAdapter = new ImageAdapter();
        mPager.setAdapter(mAdapter);
        mPageIndicator.setPager(mPager);
        // Each scroll step and page selection calls scheduleTimer, so the pager auto-advances only
        // after PAGE_CHANGE_INTERVAL passes with no paging.
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                scheduleTimer();
            }

            @Override
            public void onPageSelected(int position) {
                scheduleTimer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        mAddressView.setOnClickListener(v -> showRoute());
        // The presenter is attached before the loads are requested, so their results have
        // somewhere to go.
        attachToPresenter();
        // The two loads may finish in either order; mSocialMediaButton exists only after
        // onClubLoaded, which then applies settings that came first.
        getPresenter().loadClub();
        getPresenter().loadSettings();
    }

    @Override
    protected void applyStyle(ColorSettings colorSettings) {
        super.applyStyle(colorSettings);
        // Applies the themed overlay drawable after the base style, so it covers the bottom of the
        // clipped description in the current colours.
        ViewUtils.setBackground(mDescriptionCollapsedOverlay,
                ThemeUtils.getClubDescriptionOverlay()
        );
    }

    private long getClubId() {
        return getIntent().getExtras().getLong(EXTRA_CLUB_ID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clubs_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            case R.id.menu_show_map:
                Intent intent =
                        new Intent(this, ClubsMapActivity.class)
                                .putExtras(ClubsMapActivity.getIntentExtras(getClubId()));
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void updateFab() {
        // mutate() gives this icon its own drawable state, so the tint set below does not change
        // other users of the same resource.
        Drawable icon =
                DrawableCompat.wrap(ViewUtils.getDrawable(this, R.drawable.ic_star_24dp).mutate());
        mFab.setColorRippleResId(R.color.light_touch_feedback);
        // A default club gets an accent-coloured fill with no ripple and a tinted icon; any other
        // club gets a white fill with a grey icon.
        if (mIsDefaultClub) {
            mFab.setColorNormal(Prefs.getColorSettings().getAccentColor());
            mFab.setColorPressed(Prefs.getColorSettings().getAccentColor());
            mFab.setColorRipple(Color.TRANSPARENT);
            DrawableCompat.setTint(icon, Prefs.getColorSettings().getButtonTextColor());
        } else {
            mFab.setColorNormal(Color.WHITE);
            mFab.setColorPressedResId(R.color.fab_unselected_pressed);
            mFab.setColorRippleResId(R.color.light_touch_feedback);
            DrawableCompat.setTint(icon, getResources().getColor(R.color.light_54p));
        }
        mFab.setImageDrawable(icon);
    }

    @OnClick(R.id.fab)
    public void onFabClick() {
        // The click only ever turns the flag on: the button is updated at once, before the
        // presenter answers, and onDefaultClubChangeFinished later replaces the flag with the
        // value the presenter reports.
        if (!mIsDefaultClub) {
            mIsDefaultClub = true;
            updateFab();
            getPresenter().setAsDefaultClub(mIsDefaultClub);
        }
    }

    /**
     * Returns one URL per photo, in the order of mClub.photos, preferring the high-resolution URL
     * and falling back to the normal one. The adapter holds the same list, so a pager position
     * indexes the same photo here.
     */
    private List<String> getPhotos() {
        List<String> result = new ArrayList<>();
        for (Photo photo : mClub.photos) {
            result.add(photo.getHigh() != null ? photo.getHigh() : photo.getNormal());
        }
        return result;
    }

    @Override
    protected ClubPresenter createPresenter() {
        return new ClubPresenter(getClubId());
    }

    /**
     * Fills the header views, then appends action rows in a fixed order: route, phone, email, an
     * optional virtual tour, social media, schedule and trainers. Each addInfoItem call adds a new
     * row to mInfoContainer rather than replacing one.
     */
    public void onClubLoaded(FullClub club) {
        mClub = club;
        setTitle(club.club.getTitle());
        mTitleView.setText(club.club.getTitle());
        mAddressView.setText(club.club.getAddress());
        mDescriptionView.setText(club.club.getDescription());
        // Runs after the description text is set, because it measures the container to decide
        // whether to clip it.
        initDescriptionBehaviour();
        mWorkingHoursView.setText(club.club.getWorkingHours());
        mIsDefaultClub = club.club.isDefaultUserClub();
        mAdapter.setItems(club.photos);

        updateFab();

        addInfoItem(R.drawable.ic_near_me_white_24dp, R.string.show_route).setOnClickListener(
                v -> showRoute());
        addInfoItem(R.drawable.ic_phone_white_24dp, club.club.getPhone()).setOnClickListener(
                v -> {
                    Intent intent =
                            new Intent(Intent.ACTION_DIAL,
                                    Uri.fromParts("tel", mClub.club.getPhone(), null)
                            );
                    startActivity(intent);
                }
        );

        addInfoItem(R.drawable.ic_email_white_24dp, club.club.getEmail()).setOnClickListener(
                v -> {
                    Intent intent =
                            new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", mClub.club.getEmail(), null)
                            );
                    startActivity(Intent.createChooser(intent,
                            getString(R.string.send_email_chooser_title)
                    ));
                }
        );

        // The virtual tour row is added only when the club has a non-empty tour URL.
        if (!TextUtils.isEmpty(club.club.getVirtualTourUrl())) {
            addInfoItem(R.drawable.ic_eye_white_24dp, R.string.virtual_club_tour)
                    .setOnClickListener(
                            v -> {
                                Intent browserIntent =
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(mClub.club.getVirtualTourUrl()));
                                startActivity(browserIntent);
                            }
                    );
        }

        // Hidden until the settings show that the franchise has social media links
        mSocialMediaButton =
                addInfoItem(R.drawable.ic_emoticon_white_24dp, R.string.we_in_social_media);
        mSocialMediaButton.setOnClickListener(v -> onSocialMediaClicked());
        mSocialMediaButton.setVisibility(mSettings != null && mSettings.getFranchise().hasSocialMedia() ? View.VISIBLE : View.GONE);

        addInfoItem(R.drawable.ic_calendar_white_24dp, R.string.club_schedule).setOnClickListener(
                v -> {
                    Intent intent =
                            new Intent(this, ScheduleActivity.class)
                                    .putExtras(ScheduleActivity.getIntentExtras(getClubId()));
                    startActivity(intent);
                }
        );

        addInfoItem(R.drawable.ic_account_white_24dp, R.string.club_trainers).setOnClickListener(
                v -> {
                    Intent intent =
                            new Intent(this, TrainerListActivity.class)
                                    .putExtras(TrainerListActivity.getIntentExtras(
                                            mClub.club.getId()));
                    startActivity(intent);
                }
        );
    }

    /**
     * Measures the container at full screen width with unbounded height to get its natural height.
     * If that is taller than the collapsed size, the height is pinned to that size and a tap
     * expands it. For example, natural 400 px against a 240 px limit pins the height to 240.
     * Otherwise the description is treated as already expanded.
     */
    private void initDescriptionBehaviour() {
        // Child views stay disabled while the description is collapsed; onDescriptionExpanded
        // turns them back on.
        mDescriptionContainer.setChildrenEnabled(false);

        int widthSpec =
                View.MeasureSpec.makeMeasureSpec(ViewUtils.getScreenWidth(this),
                        View.MeasureSpec.EXACTLY
                );
        int heightSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        mDescriptionContainer.measure(widthSpec, heightSpec);
        int maxSize =
                getResources().getDimensionPixelSize(R.dimen.club_description_collapsed_size);
        if (mDescriptionContainer.getMeasuredHeight() > maxSize) {
            mDescriptionContainer.getLayoutParams().height = maxSize;
            mDescriptionContainer.requestLayout();

            mDescriptionContainer.setOnClickListener(v -> expandDescription());
        } else {
            onDescriptionExpanded();
        }
    }

    /**
     * Final state for both paths, whether the description was short enough from the start or has
     * finished animating: children enabled, overlay hidden, and the expanded bottom margin
     * applied.
     */
    private void onDescriptionExpanded() {
        mDescriptionContainer.setChildrenEnabled(true);
        mDescriptionCollapsedOverlay.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) mDescriptionContainer.getLayoutParams();
        layoutParams.bottomMargin =
                getResources().getDimensionPixelOffset(
                        R.dimen.club_description_expanded_bottom_margin);
        mDescriptionContainer.requestLayout();
    }

    private void expandDescription() {
        // The click listener is removed first, so further taps during or after the animation
        // cannot start a second expansion.
        mDescriptionContainer.setOnClickListener(null);

        ValueAnimator animation =
                new ValueAnimator().setDuration(DESCRIPTION_ANIMATION_DURATION);

        int widthSpec =
                View.MeasureSpec.makeMeasureSpec(mDescriptionContainer.getWidth(),
                        View.MeasureSpec.EXACTLY
                );
        int heightSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Measuring at the current width with unbounded height gives the full text height to
        // animate towards. getHeight still reports the clipped height, since measuring does not
        // change the layout.
        mDescriptionContainer.measure(widthSpec, heightSpec);

        // For example, a 240 px container with 400 px of content animates from 240 to 400 over 200
        // ms.
        animation
                .setIntValues(mDescriptionContainer.getHeight(),
                        mDescriptionContainer.getMeasuredHeight()
                );

        animation.addUpdateListener(valueAnimator -> {
            mDescriptionContainer.getLayoutParams().height =
                    (Integer) valueAnimator.getAnimatedValue();
            mDescriptionContainer.requestLayout();
        });

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Switching back to WRAP_CONTENT stops the container from staying fixed at the
                // last animated pixel height if its content or width changes later.
                mDescriptionContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mDescriptionContainer.requestLayout();
                onDescriptionExpanded();
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        animation.start();
    }

    private View addInfoItem(@DrawableRes int icon, @StringRes int text) {
        return addInfoItem(icon, getString(text));
    }

    /**
     * Inflates a row against mInfoContainer without attaching it, adds it explicitly, and returns
     * it so the caller can set its click handler or keep a reference.
     */
    private View addInfoItem(@DrawableRes int icon, String text) {
        View view = getLayoutInflater().inflate(R.layout.club_info_item, mInfoContainer, false);
        mInfoContainer.addView(view);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
        ((TextView) view.findViewById(R.id.text)).setText(text);
        return view;
    }

    /**
     * Applies the default-club flag reported by the presenter, overriding the value set in
     * onFabClick.
     */
    public void onDefaultClubChangeFinished(boolean isDefaultClub) {
        mIsDefaultClub = isDefaultClub;
        updateFab();
    }

    public void onSettingsLoaded(Settings settings) {
        mSettings = settings;
        // The button is only ever shown here, never hidden again; before the club it does not exist.
        if (mSocialMediaButton != null && mSettings.getFranchise().hasSocialMedia()) {
            mSocialMediaButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides each network entry whose URL is empty. mSettings is read without a null check, and the
     * button that leads here is made visible only after settings with social media have been
     * stored.
     */
    private void onSocialMediaClicked() {
        BottomSheet sheet = new BottomSheet.Builder(this)
                .title(R.string.we_in_social_media)
                .sheet(R.menu.social_networks_bottom_sheet)
                .listener(item -> {
                    Intent browserIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getSocialMediaUrl(item))
                            );
                    startActivity(browserIntent);
                    // Returning true reports the sheet item as handled.
                    return true;
                })
                .darkTheme()
                .build();

        Menu menu = sheet.getMenu();
        if (TextUtils.isEmpty(mSettings.getFranchise().getVkUrl())) {
            menu.findItem(R.id.menu_share_vk).setVisible(false);
        }
        if (TextUtils.isEmpty(mSettings.getFranchise().getFacebookUrl())) {
            menu.findItem(R.id.menu_share_facebook).setVisible(false);
        }
        if (TextUtils.isEmpty(mSettings.getFranchise().getTwitterUrl())) {
            menu.findItem(R.id.menu_share_twitter).setVisible(false);
        }
        if (TextUtils.isEmpty(mSettings.getFranchise().getInstagramUrl())) {
            menu.findItem(R.id.menu_share_instagram).setVisible(false);
        }
        sheet.show();
    }

    /**
     * Maps a sheet item id to the matching franchise URL; any other id throws.
     */
    private String getSocialMediaUrl(MenuItem item) {
        final String result;
        switch (item.getItemId()) {
            case R.id.menu_share_facebook:
                result = mSettings.getFranchise().getFacebookUrl();
                break;
            case R.id.menu_share_twitter:
                result = mSettings.getFranchise().getTwitterUrl();
                break;
            case R.id.menu_share_vk:
                result = mSettings.getFranchise().getVkUrl();
                break;
            case R.id.menu_share_instagram:
                result = mSettings.getFranchise().getInstagramUrl();
                break;
            default:
                throw new RuntimeException();
        }
        return result;
    }

    /**
     * Pages the club photos for the header pager, one inflated view per photo, each showing the
     * normal-size image and opening the full-screen viewer when tapped.
     */
    public class ImageAdapter extends PagerAdapter {

        private final List<Photo> mItems = new ArrayList<>();

        /**
         * Keeps its own copy of the list, so later changes to the caller's list do not affect the
         * pages until setItems is called again.
         */
        public void setItems(List<Photo> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Photo item = mItems.get(position);
            View view =
                    LayoutInflater.from(ClubActivity.this)
                            .inflate(R.layout.item_club_photo, container, false);
            ImageView imageView = ButterKnife.findById(view, R.id.image);
            Picasso.with(ClubActivity.this).load(item.getNormal()).into(imageView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer receives every photo URL from getPhotos and the tapped position,
                    // so it opens on the same photo.
                    Intent intent = new Intent(ClubActivity.this, PhotoPagerActivity.class)
                            .putExtras(
                                    PhotoPagerActivity.getIntentExtras(getPhotos(), position));
                    startActivity(intent);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        // Recreate all pages whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Moves to the next photo and wraps to the first after the last; with 3 photos, page 2 goes to
     * (2 + 1) % 3 = 0. It then schedules itself again.
     */
    private Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            int nextPage =
                    (mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount();
            mPager.setCurrentItem(nextPage, true);
            scheduleTimer();
        }
    };

    @Override
    protected void onDestroy() {
        // The auto-advance timer ends with the screen.
        mHandler.removeCallbacks(mTimerTask);
        super.onDestroy();
    }

    /**
     * Removing the pending callback first keeps at most one timer queued, even though the page
     * listener and mTimerTask both call this. Nothing is posted while the adapter is empty, so the
     * modulo in mTimerTask never runs with a count of zero.
     */
    private void scheduleTimer() {
        mHandler.removeCallbacks(mTimerTask);
        if (mAdapter.getCount() > 0) {
            mHandler.postDelayed(mTimerTask, PAGE_CHANGE_INTERVAL);
        }
    }

    /**
     * A route needs at least one of the two routing apps. With location permission the presenter
     * starts a search at once; otherwise permission is requested and the search starts from
     * onRequestPermissionsResult. With neither app installed, only an informational dialog is
     * shown.
     */
    private void showRoute() {
        if (Utils.isAppInstalled(GOOGLE_ROUTE_PACKAGE) ||
                Utils.isAppInstalled(YANDEX_ROUTE_PACKAGE)) {
            if (Config.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                getPresenter().startLocationUpdate();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION_LOCATION
                );
            }
        } else {
            new AlertDialogFragment.AlertDialogBuilder(this)
                    .setMessage(R.string.install_routing_app)
                    .setPositiveButtonText(R.string.ok)
                    .build()
                    .show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only one permission is requested, so a grant means exactly one result equal to
        // PERMISSION_GRANTED; a denial does nothing. Other request codes go to the superclass.
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPresenter().startLocationUpdate();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Stops any search already running, so only one updater and one dialog exist. It then starts a
     * LocationUpdater that reports to this activity and shows a dialog that can be closed only
     * through its Cancel button, which leads to onNegativeButtonClicked.
     */
    void findLocationImpl() {
        stopLocationUpdate();
        mLocationUpdater = new LocationUpdater(this, this);
        mLocationDialog =
                new AlertDialogFragment.AlertDialogBuilder(getActivity())
                        .setMessage(R.string.obtaining_location)
                        .setNegativeButtonText(R.string.cancel)
                        .setCancelable(false)
                        .build();

        mLocationDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Safe to call repeatedly: each field is released and nulled only when set.
     */
    private void stopLocationUpdate() {
        if (mLocationUpdater != null) {
            mLocationUpdater.stopUpdates();
            mLocationUpdater = null;
        }

        if (mLocationDialog != null) {
            mLocationDialog.dismiss();
            mLocationDialog = null;
        }
    }

    @Override
    public void onLocationObtained(Location location) {
        LogHelper.d(TAG, "location obtained " + location);
        // The search and its dialog end before the route choice is offered.
        stopLocationUpdate();
        BottomSheet sheet = new BottomSheet.Builder(this)
                .sheet(R.menu.route_bottom_sheet)
                .listener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_route_google:
                            // Locale.US keeps the decimal separator a dot in every user locale; %f
                            // prints six decimals, so a latitude of 55.75 becomes 55.750000.
                            String url =
                                    String.format(Locale.US,
                                            "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                                            location.getLatitude(), location.getLongitude(),
                                            mClub.club.getLatitude(), mClub.club.getLongitude()
                                    );
                            Intent intent =
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                            .setPackage(GOOGLE_ROUTE_PACKAGE);
                            startActivity(intent);
                            break;
                        case R.id.menu_route_yandex:
                            // The navigator receives start and destination coordinates as four
                            // double extras.
                            Intent navigatorIntent =
                                    new Intent(
                                            "ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP")
                                            .setPackage(YANDEX_ROUTE_PACKAGE)
                                            .putExtra("lat_from", location.getLatitude())
                                            .putExtra("lon_from", location.getLongitude())
                                            .putExtra("lat_to", mClub.club.getLatitude())
                                            .putExtra("lon_to", mClub.club.getLongitude());
                            startActivity(navigatorIntent);
                            break;
                        default:
                            throw new RuntimeException();
                    }
                    return true;
                }).darkTheme().build();

        Menu menu = sheet.getMenu();
        // Apps that are not installed are hidden from the sheet; showRoute checked earlier that at
        // least one of the two was present.
        if (!Utils.isAppInstalled(GOOGLE_ROUTE_PACKAGE)) {
            menu.findItem(R.id.menu_route_google).setVisible(false);
        }
        if (!Utils.isAppInstalled(YANDEX_ROUTE_PACKAGE)) {
            menu.findItem(R.id.menu_route_yandex).setVisible(false);
        }

        sheet.show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Bundle params) {
    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Bundle params) {
        // Cancel on the "obtaining location" dialog ends the search.
        stopLocationUpdate();
    }

    @Override
    public void onLocationUpdateFailed() {
        stopLocationUpdate();
        Toast.makeText(getActivity(), R.string.could_not_obtain_location, Toast.LENGTH_LONG)
                .show();
    }
}
