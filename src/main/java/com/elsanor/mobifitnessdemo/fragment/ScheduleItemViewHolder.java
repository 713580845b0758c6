/*
 * Fills one row of the schedule list from a ScheduleItem and reports when the row's action buttons
 * are slid open. The constructor binds the views through ButterKnife and tints backgrounds from
 * the color settings in Prefs. It registers itself as the listener of the SlidingListItemLayout
 * root and hides the color stripe when the cached franchise settings are not colored. setItem
 * first closes the row's action buttons, then sets texts, icon visibilities and the
 * add-to-schedule button's color and icon. Subclasses can override showInUserScheduleAsDelete to
 * give user items a warning-colored delete icon instead of the star.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.TimeUtils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.SlidingListItemLayout;

/**
 * Viewholder для {@link ScheduleItem}
 * */
public class ScheduleItemViewHolder implements ScheduleViewHolder, SlidingListItemLayout.SlidingListItemListener {

    @InjectView(R.id.time)
    TextView time;
    @InjectView(R.id.commercialIcon)
    ImageView commercialIcon;
    @InjectView(R.id.preEntryIcon)
    ImageView preEntryIcon;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.room)
    TextView room;
    @InjectView(R.id.trainer)
    TextView trainer;
    @InjectView(R.id.newWorkout)
    TextView newWorkout;
    @InjectView(R.id.change)
    TextView change;
    @InjectView(R.id.addToUserScheduleButton)
    ImageButton addToUserScheduleButton;
    @InjectView(R.id.addToCalendarButton)
    ImageButton addToCalendarButton;
    @InjectView(R.id.content)
    View content;
    @InjectView(R.id.colorLine)
    View colorLine;

    /**
     * Last item passed to setItem, null before the first call; getChangeText reads its change, so
     * it must already be set.
     */
    protected ScheduleItem item;

    /**
     * May be null; onActionButtonsRevealed checks it before forwarding.
     */
    private ScheduleViewHolderListener listener;
    SlidingListItemLayout root;

    public ScheduleItemViewHolder(SlidingListItemLayout itemView, ScheduleViewHolderListener listener) {
        this.root = itemView;
        this.listener = listener;
        // Injection has to come before the next lines, which use content, addToCalendarButton and
        // colorLine.
        ButterKnife.inject(this, itemView);
        ViewUtils.setBackground(content, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), Prefs.getColorSettings().getWindowBackgroundColor()));
        ViewUtils.setBackground(addToCalendarButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), Prefs.getColorSettings().getAccent100Color()));
        root.setListener(this);
        // Checked once per holder, and setItem never sets the stripe's visibility, so it stays
        // hidden for every item this holder later shows.
        if (!SettingsService.getInstance().getSettingsFromCache().getFranchise().isColored()) {
            colorLine.setVisibility(View.GONE);
        }
    }

    public void setItem(ScheduleItem item) {
        this.item = item;
        boolean hasChange = item.getChange() != null;

        // The same holder is filled with different items, so the row is reset first to keep
        // buttons revealed for a previous item from staying open.
        hideActionButtons();
        time.setText(TimeUtils.formatScheduleTime(item.getDateInCurrentTimeZone()));
        commercialIcon.setVisibility(item.isCommercial() ? View.VISIBLE : View.GONE);
        preEntryIcon.setVisibility(item.isPreEntry() ? View.VISIBLE : View.GONE);
        ((ViewGroup.MarginLayoutParams) preEntryIcon.getLayoutParams()).leftMargin = (item.isCommercial()) ? 0 :
                root.getResources().getDimensionPixelSize(R.dimen.schedule_item_side_margin);
        // The pre-entry icon's left margin is zero when the commercial icon sits beside it, and
        // the side-margin dimension otherwise. The layout params are changed in place, so
        // requestLayout is needed for the new margin to apply.
        preEntryIcon.requestLayout();
        // The "new" label shows only for new items without a change; isNew true with a change
        // present gives GONE.
        newWorkout.setVisibility((!item.isNew() || hasChange) ? View.GONE : View.VISIBLE);
        title.setText(item.getWorkout().getTitle());
        // Room and trainer are set to empty text when absent, so a reused row doesn't keep the
        // previous item's values.
        if (item.getRoom() != null) room.setText(item.getRoom().getTitle());
        else room.setText("");
        if (item.getTrainer() != null) trainer.setText(item.getTrainer().getName());
        else trainer.setText("");

        // Button background: window background for items outside the user schedule, accent for
        // user items, or the warning color when a subclass shows them as delete.
        int color = Prefs.getColorSettings().getWindowBackgroundColor();
        if (item.isUserItem()) {
            if (showInUserScheduleAsDelete()) {
                color = Prefs.getColorSettings().getWarningColor();
            } else {
                color = Prefs.getColorSettings().getAccentColor();
            }
        }
        ViewUtils.setBackground(addToUserScheduleButton, ViewUtils.makeTouchFeedbackDrawable(root.getContext(), color));

        // User items get a white icon on the colored background, others use the settings icon
        // color. The star stays unless a subclass enables delete mode.
        int iconColor = Prefs.getColorSettings().getIconColor();
        int iconDrawable = R.drawable.ic_star_24dp;

        if (item.isUserItem()) {
            iconColor = Color.WHITE;
            if (showInUserScheduleAsDelete()) {
                iconDrawable = R.drawable.ic_delete_white_24dp;
            } else {
                iconDrawable = R.drawable.ic_star_24dp;
            }
        }

        addToUserScheduleButton.setImageDrawable(ViewUtils.getTintedDrawable(root.getContext(), iconDrawable, iconColor));

        // When the item has a change, the room and trainer lines are replaced by the change text.
        room.setVisibility(hasChange ? View.GONE : View.VISIBLE);
        trainer.setVisibility(hasChange ? View.GONE : View.VISIBLE);
        change.setVisibility(hasChange ? View.VISIBLE : View.GONE);
        if (hasChange) {
            change.setText(getChangeText());
        }

        colorLine.setBackgroundColor(item.getWorkout().getColor());
    }

    /**
     * отображать ли иконку удаления вместо иконки добавления в расписание
     */
    protected boolean showInUserScheduleAsDelete() {
        return false;
    }

    /**
     * Canceled changes get their own string, and every other change type shares the generic one.
     * Reads item.getChange() without a null check, which holds because setItem calls this only
     * when hasChange is true.
     */
    private String getChangeText() {
        String text;
        switch (item.getChange().getType()) {
            case CANCELED:
                text = root.getContext().getString(R.string.change_in_schedule_list_canceled);
                break;
            default:
                text = root.getContext().getString(R.string.change_in_schedule_list);
        }
        return text;
    }

    @Override
    public void hideActionButtons() {
        root.animateContent(false);
    }

    /**
     * Listener, вызванный из {@link SlidingListItemLayout},
     * которым является {@link #root}
     */
    @Override
    public void onActionButtonsRevealed() {
        // Passes this holder so the listener knows which row opened its buttons.
        if (listener != null) {
            listener.onActionButtonsRevealed(this);
        }
    }
}
