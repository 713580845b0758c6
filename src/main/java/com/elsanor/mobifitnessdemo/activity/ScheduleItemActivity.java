/*
 * Shows one schedule entry: workout, room, time, trainer, any schedule change, sharing and
 * pre-entry registration. It is driven by a presenter built from the item id passed in the extras.
 * onCreate shows a loading state and asks the presenter for the item and for the settings, which
 * come back through onItemLoaded or onItemLoadingError and through onSettingsLoaded. onItemLoaded
 * stores the item in mItem, which later actions read, and appends info rows in a fixed order.
 * Results from the share and pre-entry screens return through onActivityResult, which may award
 * points.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.ColorSettings;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.ScheduleChange;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.dialogs.CallForPreEntryDialog;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;
import com.elsanor.mobifitnessdemo.utils.ThemeUtils;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.melnykov.fab.FloatingActionButton;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;

public class ScheduleItemActivity extends BaseMvpActivity<ScheduleItemPresenter>
        implements FacebookShareController.FacebookShareListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the three started
     * screens apart by these values, so they must stay distinct.
     */
    private static final int REQUEST_SHARE_VK = 0;
    private static final int REQUEST_SHARE_TWITTER = 1;
    private static final int REQUEST_PRE_ENTRY = 2;

    /**
     * These fields are filled by ScheduleItemActivity$$ViewInjector and nulled by its reset, which
     * is why they are not private.
     */
    TextView mWorkoutName;
    TextView mRoomName;
    ViewGroup mInfoContainer;
    FloatingActionButton mFab;
    View mChangeContainer;
    TextView mChangeHeader;
    TextView mChangeDescription;

    /**
     * getIntentExtras writes this key and createPresenter reads it back.
     */
    private static final String EXTRA_ITEM_ID = "item_id";

    /**
     * This is the starred state drawn by the button. It can differ from mItem.isUserItem() while a
     * toggle is pending, because onFabClick flips it before the presenter answers.
     */
    private boolean mIsUserItem;

    private FacebookShareController mFacebookShareController;
    /**
     * Null until onItemLoaded runs; onFabClick and the calendar menu item check for this before
     * using it.
     */
    private ScheduleItem mItem;
    /**
     * Null until onSettingsLoaded runs; shareToFacebook and getShareMessageText check for null
     * before reading the franchise.
     */
    private Settings mSettings;

    private ViewStateSwitcher stateSwitcher;

    /**
     * Callers put this bundle into the intent that opens the screen.
     */
    public static Bundle getIntentExtras(long itemId) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_ITEM_ID, itemId);
        return extras;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class's four-argument overload is called instead of super.onCreate(Bundle),
        // which the lint suppression above allows for. It passes the layout, no selected
        // navigation item and a flag set to true.
        super.onCreate(savedInstanceState, R.layout.activity_schedule_item, NavigationFragment.NavigationItem.NONE, true);
        // Only the left content inset is replaced, from a dimension resource; the right inset is
        // passed back unchanged.
        getToolbar().setContentInsetsAbsolute(
                getResources().getDimensionPixelSize(R.dimen.schedule_item_toolbar_left_inset),
                getToolbar().getContentInsetRight());

        // Order matters: the switcher is built before it is switched to loading, and
        // attachToPresenter runs before the presenter is asked to load.
        initStateSwitcher();
        stateSwitcher.switchToLoading(false);
        attachToPresenter();
        getPresenter().loadItem();
        getPresenter().loadSettings();
    }

    @Override
    protected void applyStyle(ColorSettings colorSettings) {
        super.applyStyle(colorSettings);
        // The title block is named in getViewAboveToolbarShadow, and it takes the primary color
        // from the same color settings.
        findViewById(R.id.titleContainer).setBackgroundColor(colorSettings.getPrimaryColor());
    }

    @Override
    protected boolean toolbarHasElevation() {
        return false;
    }

    @Override
    protected boolean hasShadowView() {
        return false;
    }

    @Override
    protected int getViewAboveToolbarShadow() {
        return R.id.titleContainer;
    }

    @Override
    protected ScheduleItemPresenter createPresenter() {
        // This reads the id stored by getIntentExtras; Bundle.getLong yields 0 when the key is
        // absent.
        return new ScheduleItemPresenter(getIntent().getExtras().getLong(EXTRA_ITEM_ID));
    }

    private void initStateSwitcher() {
        stateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        // Retrying from the error view shows loading again and repeats only loadItem, not
        // loadSettings.
        ViewStateSwitcher.addStandardErrorView(stateSwitcher, () -> {
            stateSwitcher.switchToLoading(true);
            getPresenter().loadItem();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_item_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_add_to_calendar:
                // The item does nothing until the item has loaded, and points are requested only
                // when Utils.startCalendarInsertEvent reports true.
                if (mItem != null) {
                    if (Utils.startCalendarInsertEvent(this, mItem)) {
                        getPresenter().addPoints("reminder");
                    }
                }
                // It returns true, marking the menu item handled, even when mItem is still null.
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void updateFab() {
        // mutate gives this drawable its own state, so the tint below does not change other users
        // of the same icon resource.
        Drawable drawable = ViewUtils.getDrawable(this, R.drawable.ic_star_24dp).mutate();
        Drawable wrapped = DrawableCompat.wrap(drawable);
        mFab.setColorRippleResId(R.color.light_touch_feedback);
        // Starred: accent fill with the icon tinted in the button text color. Unstarred: white
        // fill with a grey icon.
        if (mIsUserItem) {
            mFab.setColorNormal(Prefs.getColorSettings().getAccentColor());
            mFab.setColorPressed(ThemeUtils.getPressedAccentColor());
            DrawableCompat.setTint(wrapped, Prefs.getColorSettings().getButtonTextColor());
        } else {
            mFab.setColorNormal(Color.WHITE);
            mFab.setColorPressedResId(R.color.fab_unselected_pressed);
            DrawableCompat.setTint(wrapped, getResources().getColor(R.color.light_54p));
        }

        mFab.setImageDrawable(wrapped);
    }

    public void onFabClick() {
        if (mItem != null) {
            // The state flips and the button redraws before the presenter call, so the button
            // changes at once. onUpdatedUserSchedule or onUserScheduleUpdateFailed settles it
            // later.
            mIsUserItem = !mIsUserItem;
            updateFab();
            getPresenter().toggleUserSchedule(mItem);
        }
    }

    /**
     * Обновить состояние кнопки FAB после ошибки обновления расписания.
     */
    void onUserScheduleUpdateFailed() {
        mIsUserItem = mItem.isUserItem(); //восстанавливаем состояние
        updateFab();
    }

    void onUpdatedUserSchedule(ScheduleItem item) {
        // The presenter's copy replaces mItem. The button and the pre-entry block are then redrawn
        // from it, and the pre-entry call dialog gets the new user flag.
        mItem = item;
        updateFab();
        updatePreEntryView();
        CallForPreEntryDialog.showDialog(this, item, item.isUserItem());
    }

    void onItemLoaded(ScheduleItem item) {
        // Rows are appended to mInfoContainer and none are removed first, so a second call would
        // add every row again.
        stateSwitcher.switchToMain(true);
        mItem = item;
        mIsUserItem = mItem.isUserItem();

        // The title uses Joda's pattern for short weekday, day of month and short month name,
        // formatted in the default locale.
        setTitle(mItem.getDateInCurrentTimeZone().toString("E, d MMM"));

        mWorkoutName.setText(mItem.getWorkout().getTitle());
        // Without a room, the room name view keeps whatever text the layout gives it.
        if (mItem.getRoom() != null)
            mRoomName.setText(mItem.getRoom().getTitle());

        initChangeView();

        // The time row shows "start - end" and, for pre-entry classes only, a secondary line; with
        // null info addInfoItem removes that line.
        String preEntry = item.isPreEntry() ? getString(R.string.requires_pre_entry) : null;
        addInfoItem(R.drawable.ic_timelapse_grey600_24dp, getTimePeriod(), preEntry, false);

        if (mItem.getTrainer() != null) {
            // The trainer row is the only row that keeps its touch background and gets a click
            // handler, which opens the trainer details for the trainer's id.
            addInfoItem(R.drawable.ic_comment_account_white_24dp, mItem.getTrainer().getName(), null, true)
                    .setOnClickListener(vv -> {
                        Intent intent = new Intent(ScheduleItemActivity.this, TrainerDetailsActivity.class)
                                .putExtras(TrainerDetailsActivity.getIntentExtras(mItem.getTrainer().getId()));
                        startActivity(intent);
                    });
        }

        if (item.isCommercial()) {
            addInfoItem(R.drawable.ic_commercial_24dp, getString(R.string.commercial_class));
        }

        // The share block and the pre-entry block sit between the commercial row and the type row,
        // and each adds itself only when its feature is enabled.
        addShareButtons();
        addPreEntryView();

        addInfoItem(R.drawable.ic_tag_text_outline_grey600_24dp, item.getWorkout().getType());

        // The description row's text is made selectable, so the user can select and copy it.
        View descriptionItem = addInfoItem(R.drawable.ic_information_grey600_24dp, mItem.getWorkout().getDescription());
        TextView descriptionText = (TextView) descriptionItem.findViewById(R.id.text);
        descriptionText.setTextIsSelectable(true);

        updateFab();
    }

    void onItemLoadingError(Throwable error) {
        // The error view shows the message that ErrorUtils derives from the throwable, and its
        // retry handler was set up in initStateSwitcher.
        stateSwitcher.setErrorText(ErrorUtils.getErrorMessageText(error));
        stateSwitcher.switchToError(true);
    }

    private void initChangeView() {
        // Without a change record the whole block is hidden. Otherwise the header gets a
        // warning-tinted icon and the change type's title.
        if (mItem.getChange() == null) {
            mChangeContainer.setVisibility(View.GONE);
        } else {
            Drawable alertIcon = ViewUtils.getTintedDrawable(this, R.drawable.ic_alert_octagon_black_24dp,
                    Prefs.getColorSettings().getWarningDarkColor());
            mChangeHeader.setCompoundDrawablesWithIntrinsicBounds(alertIcon, null, null, null);
            mChangeHeader.setText(getChangeHeaderText(mItem.getChange()));
            String description = getChangeDescriptionText(mItem.getChange());
            // The note is added after one space and the result is trimmed. A canceled change has
            // an empty description, so a note "Closed" gives just "Closed". If both are empty, the
            // description view is hidden.
            if (!TextUtils.isEmpty(mItem.getChange().getNote())) {
                description = (description + " " + mItem.getChange().getNote()).trim();
            }
            mChangeDescription.setText(description);
            if (TextUtils.isEmpty(description)) {
                mChangeDescription.setVisibility(View.GONE);
            }
        }
    }

    private String getChangeHeaderText(ScheduleChange change) {
        String text;
        // Any change type other than these four throws, so a new type needs a case here and in
        // getChangeDescriptionText.
        switch (change.getType()) {
            case CANCELED:
                text = getString(R.string.schedule_change_canceled);
                break;
            case RESCHEDULED:
                text = getString(R.string.schedule_change_rescheduled);
                break;
            case TRAINER_CHANGED:
                text = getString(R.string.schedule_change_trainer_changed);
                break;
            case REPLACED:
                text = getString(R.string.schedule_change_replaced);
                break;
            default:
                throw new RuntimeException();
        }
        return text;
    }

    private String getChangeDescriptionText(ScheduleChange change) {
        String text;
        switch (change.getType()) {
            case CANCELED:
                text = "";
                break;
            case RESCHEDULED:
                // The new date is shown in the current time zone, in the short date-time style of
                // the default locale.
                String newDate = change.getDateInCurrentTimeZone().toString(DateTimeFormat.shortDateTime());
                text = getString(R.string.schedule_change_rescheduled_description, newDate);
                break;
            case TRAINER_CHANGED:
                // Without a new trainer, an empty name goes into the formatted text instead of
                // null.
                String newTrainer = "";
                if (change.getTrainer() != null) {
                    newTrainer = change.getTrainer().getName();
                }
                text = getString(R.string.schedule_change_trainer_changed_description, newTrainer);
                break;
            case REPLACED:
                // REPLACED gives no text without a new workout. Otherwise it uses one of two
                // resources and adds the trainer name only when the change has a trainer.
                if (change.getWorkout() == null) {
                    text = "";
                } else if (change.getTrainer() == null) {
                    text = getString(R.string.schedule_change_replaced_description,
                            change.getWorkout().getTitle());
                } else {
                    text = getString(R.string.schedule_change_replaced_description_with_new_trainer,
                            change.getWorkout().getTitle(), change.getTrainer().getName());
                }

                break;
            default:
                throw new RuntimeException();
        }
        return text;
    }

    private String getTimePeriod() {
        // Both ends are formatted by TimeUtils.formatScheduleTime in the current time zone and
        // joined with " - ".
        String startTime = TimeUtils.formatScheduleTime(mItem.getDateInCurrentTimeZone());
        String endTime = TimeUtils.formatScheduleTime(mItem.getEndTimeInCurrentTimeZone());

        return startTime + " - " + endTime;
    }

    private View addInfoItem(int resId, String text) {
        return addInfoItem(resId, text, null, false);
    }

    private View addInfoItem(int resId, String text, String info, boolean needTouchFeedback) {
        // The row is inflated against mInfoContainer for its layout params but attached explicitly
        // right after, so rows stack in the order of the calls.
        ViewGroup infoItem = (ViewGroup) getLayoutInflater().inflate(R.layout.schedule_info_item, mInfoContainer, false);
        mInfoContainer.addView(infoItem);
        ((ImageView) infoItem.findViewById(R.id.icon)).setImageResource(resId);
        ((TextView) infoItem.findViewById(R.id.text)).setText(text);
        TextView infoView = (TextView) infoItem.findViewById(R.id.info);
        infoView.setText(info);
        // Empty or null info removes the secondary view from the row rather than only hiding it.
        if (TextUtils.isEmpty(info)) infoItem.removeView(infoView);
        if (!needTouchFeedback) {
            // Background resource 0 clears the row's background from the layout.
            infoItem.setBackgroundResource(0);
        }
        // The row is returned so callers can attach a click listener or reach its text view.
        return infoItem;
    }

    private void addShareButtons() {
        // Nothing is added when social networks are off in Config. When points are off, the share
        // text switches to the wording without points.
        if (Config.isSocialNetworksEnabled()) {
            TextView shareText = (TextView) getLayoutInflater().inflate(R.layout.schedule_item_share_text, mInfoContainer, false);
            if (!Config.isPointsEnabled()) {
                shareText.setText(R.string.schedule_item_share_text_no_points);
            }
            mInfoContainer.addView(shareText);

            View shareButtons = getLayoutInflater().inflate(R.layout.share_buttons, mInfoContainer, false);
            mInfoContainer.addView(shareButtons);

            // The cast needs the container to hand out margin-capable layout params; requestLayout
            // makes the changed margins take effect.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) shareButtons.getLayoutParams();
            int margin = getResources().getDimensionPixelSize(R.dimen.schedule_item_share_buttons_vertical_margin);
            params.topMargin = margin;
            params.bottomMargin = margin;
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.list_content_left_margin);
            shareButtons.requestLayout();

            shareButtons.findViewById(R.id.fb_button).setOnClickListener(v -> shareToFacebook());
            shareButtons.findViewById(R.id.vk_button).setOnClickListener(v ->shareToVk());
            shareButtons.findViewById(R.id.tw_button).setOnClickListener(v ->shareToTwitter());
            // The fourth button in the shared layout is always hidden on this screen.
            shareButtons.findViewById(R.id.inst_button).setVisibility(View.GONE);
        }
    }

    /**
     * These are set only when pre-entry is enabled in the cached franchise settings, and
     * updatePreEntryView checks the same flag before touching them.
     */
    private Button preEntryButton;
    private TextView preEntryText;
    private void addPreEntryView() {
        if (SettingsService.getInstance().getSettingsFromCache().getFranchise().isPreEntryEnabled()) {
            View preEntryView = getLayoutInflater().inflate(R.layout.schedule_item_pre_entry, mInfoContainer, false);
            mInfoContainer.addView(preEntryView);

            preEntryButton = ButterKnife.findById(preEntryView, R.id.preEntryButton);
            preEntryText = ButterKnife.findById(preEntryView, R.id.preEntryText);

            updatePreEntryView();
        }
    }

    private void updatePreEntryView() {
        if (SettingsService.getInstance().getSettingsFromCache().getFranchise().isPreEntryEnabled()) {
            // Both views start hidden and each branch shows only what applies, so repeated calls
            // after a toggle or a reminder tap leave no stale views.
            preEntryButton.setVisibility(View.GONE);
            preEntryText.setVisibility(View.GONE);
            // A pre-entry class falls into one of three cases: the window is closed, not yet open,
            // or open.
            if (mItem.isPreEntry()) {
                DateTime now = new DateTime();
                // The window counts as closed when it has a time limit and that limit's end is
                // past, or when getRealDateAccountingForChange is already past; the && is
                // evaluated before the ||.
                if (mItem.isPreEntryTimeLimited() && mItem.getPreEntryRealEndDate().isBefore(now)
                        || mItem.getRealDateAccountingForChange().isBefore(now)) {
                    preEntryText.setVisibility(View.VISIBLE);
                    preEntryText.setText(R.string.schedule_pre_entry_ended);
                } else if (mItem.getPreEntryRealStartDate().isAfter(now)) {
                    // Not open yet: users who already starred the class or asked for a reminder
                    // get the start text plus reminder info, and everyone else gets a remind
                    // button.
                    if (mItem.isUserItem() || mItem.shouldNotifyPreEntryStarted()) {
                        preEntryText.setVisibility(View.VISIBLE);
                        preEntryText.setText(getRegistrationStartsText() + "\n" + getString(R.string.schedule_pre_entry_reminder_info));
                    } else {
                        preEntryText.setVisibility(View.VISIBLE);
                        preEntryText.setText(getRegistrationStartsText());
                        preEntryButton.setVisibility(View.VISIBLE);
                        preEntryButton.setText(R.string.schedule_pre_entry_remind);
                        preEntryButton.setOnClickListener((v) -> {
                            // The tap sets the notify flag, saves the item through the presenter
                            // and redraws. The redraw then takes the branch above and hides the
                            // button.
                            mItem.setNotifyPreEntryStarted(true);
                            getPresenter().saveItem(mItem);
                            updatePreEntryView();
                            Snackbar
                                    .with(this)
                                    .message(R.string.saved)
                                    .show();
                        });
                    }
                } else {
                    // While the window is open, the register button shows if the limited window
                    // has not ended, or whenever there is no limit. If the end equals now exactly,
                    // neither check passes and nothing is shown.
                    if (mItem.isPreEntryTimeLimited() && mItem.getPreEntryRealEndDate().isAfter(now)
                            || !mItem.isPreEntryTimeLimited()) {
                        preEntryButton.setVisibility(View.VISIBLE);
                        preEntryButton.setText(R.string.schedule_pre_entry_register);
                        preEntryButton.setOnClickListener((v) ->
                                startActivityForResult(PreEntryActivity.createIntent(this, mItem.getId()), REQUEST_PRE_ENTRY));
                    }
                }
            }
        }
    }

    private String getRegistrationStartsText() {
        // The resource gets the pre-entry start as dd/MM/yyyy and as a schedule time, both in the
        // current time zone.
        return getString(R.string.schedule_pre_entry_starts_at,
                mItem.getPreEntryStartDateInCurrentTimeZone().toString("dd/MM/yyyy"),
                TimeUtils.formatScheduleTime(mItem.getPreEntryStartDateInCurrentTimeZone()));
    }

    private void shareToVk() {
        // The hashtag comes from the settings wrapper, and the share screen's result comes back
        // under REQUEST_SHARE_VK.
        String hashTag = new SettingsWrapper(mSettings).getVkHashTag();
        Intent intent = new Intent(this, VkShareActivity.class)
                .putExtras(VkShareActivity.getIntentExtras(getShareMessageText(hashTag), null));
        startActivityForResult(intent, REQUEST_SHARE_VK);
    }

    private void shareToFacebook() {
        // The controller is created on first use and then kept, so onActivityResult can pass
        // results on to it.
        if (mFacebookShareController == null) {
            mFacebookShareController = new FacebookShareController(this, this);
        }
        // Without loaded settings, no link is passed; the message gets an empty hashtag, and no
        // image is sent.
        String appLinkUrl = mSettings != null ? mSettings.getFranchise().getSiteUrl() : null;
        Uri imageUrl = null;
        mFacebookShareController.showShareDialog(appLinkUrl, getShareMessageText(""), mItem.getWorkout().getTitle(), imageUrl);
    }

    private void shareToTwitter() {
        String hashTag = new SettingsWrapper(mSettings).getTwitterHashTag();
        Intent intent = new Intent(this, TwitterShareActivity.class)
                .putExtras(TwitterShareActivity.getIntentExtras(getShareMessageText(hashTag), null));
        startActivityForResult(intent, REQUEST_SHARE_TWITTER);
    }

    @SuppressLint("SimpleDateFormat")
    private String getShareMessageText(String hashTag) {
        // A null hashtag becomes empty, so the formatted message never contains the word "null".
        if (hashTag == null) hashTag = "";
        DateTime date = mItem.getDateInCurrentTimeZone();
        // The weekday phrase from getWeekDay is lowercased and followed by the day and month as
        // dd/MM.
        String dayMonthTitle = getWeekDay(date).toLowerCase() + " " + mItem.getDateInCurrentTimeZone().toString("dd/MM");
        String startTime = TimeUtils.formatScheduleTime(mItem.getDateInCurrentTimeZone());
        // The franchise name stays empty when settings are not loaded or have no title.
        String franchiseName = "";
        if (mSettings != null && mSettings.getFranchise().getTitle() != null) {
            franchiseName = mSettings.getFranchise().getTitle();
        }
        // Tuesday uses its own message resource, and both resources take the same five arguments
        // in this order.
        int resId = date.getDayOfWeek() == DateTimeConstants.TUESDAY ? R.string.share_workout_message_tuesday : R.string.share_workout_message;
        return getString(resId, dayMonthTitle, startTime, mItem.getWorkout().getTitle(), franchiseName, hashTag);
    }

    private String getWeekDay(DateTime date) {
        String day;
        // Joda's day-of-week runs from 1 to 7, so any valid DateTime matches one of these cases.
        switch (date.getDayOfWeek()) {
            case DateTimeConstants.MONDAY:
                day = getString(R.string.on_week_day_monday);
                break;
            case DateTimeConstants.TUESDAY:
                day = getString(R.string.on_week_day_tuesday);
                break;
            case DateTimeConstants.WEDNESDAY:
                day = getString(R.string.on_week_day_wednesday);
                break;
            case DateTimeConstants.THURSDAY:
                day = getString(R.string.on_week_day_thursday);
                break;
            case DateTimeConstants.FRIDAY:
                day = getString(R.string.on_week_day_friday);
                break;
            case DateTimeConstants.SATURDAY:
                day = getString(R.string.on_week_day_saturday);
                break;
            case DateTimeConstants.SUNDAY:
                day = getString(R.string.on_week_day_sunday);
                break;
            default:
                throw new RuntimeException();
        }
        return day;
    }

    public void onSettingsLoaded(Settings settings) {
        // The value is only stored here; it is read later, when the user taps a share button.
        mSettings = settings;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share controller first, if one exists, before the request-code
        // switch below.
        if (mFacebookShareController != null) {
            mFacebookShareController.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUEST_SHARE_VK:
            case REQUEST_SHARE_TWITTER:
                // A successful share shows a message. Points are requested only when the share
                // screen's result asks for them, with a key chosen by the request code.
                if (resultCode == RESULT_OK) {
                    Snackbar
                            .with(ScheduleItemActivity.this)
                            .message(R.string.shared_successfully_message)
                            .show();

                    if (data.getExtras().getBoolean(BaseShareActivity.RESULT_SHOULD_GIVE_POINTS)) {
                        getPresenter().addPoints(requestCode == REQUEST_SHARE_VK ? "vk_activity" : "twitter_activity");
                    }
                }
                break;
            case REQUEST_PRE_ENTRY:
                if (resultCode == RESULT_OK) {
                    Snackbar
                            .with(ScheduleItemActivity.this)
                            .message(R.string.pre_entry_sent_message)
                            .show();
                }
                // Returning here ends the method, which has the same effect as break in this
                // switch.
                return;
            default:
                break;
        }
    }

    @Override
    public void onFacebookShareSuccess() {
        // Points for this share come through this callback rather than through the request-code
        // switch in onActivityResult.
        getPresenter().addPoints("facebook_activity");
    }

}
