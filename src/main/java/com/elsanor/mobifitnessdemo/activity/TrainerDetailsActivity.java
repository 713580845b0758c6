/*
 * Shows one trainer's details. The trainer id travels in the extras built by getIntentExtras and
 * is handed to the presenter when it is created. onCreate sizes the photo area, attaches to the
 * presenter and asks it to load the trainer, which comes back through onTrainerLoaded. That
 * callback fills the name, description and photo and keeps the trainer for later clicks. If the
 * trainer has social media, it also adds a row that opens a bottom sheet of the available
 * networks, and choosing one opens its URL with a view intent.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.squareup.picasso.Picasso;

public class TrainerDetailsActivity extends BaseMvpActivity<TrainerDetailsPresenter> {

    private static final String EXTRA_TRAINER_ID = "trainer_id";

    // Views are bound by the generated view injector
    TextView nameView;

    TextView descriptionView;

    ImageView photoView;

    ViewGroup mInfoContainer;

    View mPhotoContainer;

    private Trainer mTrainer;

    /**
     * Extras to start this screen with; createPresenter reads the id back under the same key.
     */
    public static Bundle getIntentExtras(long trainerId) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_TRAINER_ID, trainerId);
        return extras;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_trainer_details,
                NavigationFragment.NavigationItem.NONE, true);
        setPhotoSize();
        attachToPresenter();
        getPresenter().loadTrainer();
    }

    /**
     * Makes the photo area's height a fixed fraction of the screen width: a 1080-pixel-wide screen
     * with a proportion of 0.5 would give a 540-pixel-high container. requestLayout applies the
     * changed parameters.
     */
    private void setPhotoSize() {
        int width = ViewUtils.getScreenWidth(this);
        mPhotoContainer.getLayoutParams().height = (int) (width * Config.TRAINER_NEWS_IMAGE_PROPORTION);
        mPhotoContainer.requestLayout();
    }

    @Override
    protected TrainerDetailsPresenter createPresenter() {
        // Reads the id stored by getIntentExtras; Bundle.getLong returns 0 when the key is absent.
        return new TrainerDetailsPresenter(getIntent().getExtras().getLong(EXTRA_TRAINER_ID));
    }

    public void onTrainerLoaded(Trainer trainer) {
        // Kept so the social-media sheet and the URL lookup can read the trainer's links after
        // this call returns.
        mTrainer = trainer;
        nameView.setText(trainer.getName());

        String text = trainer.getDescription();
        // A non-empty post goes above the description with a blank line between, so post "Coach"
        // and description "Yoga" give "Coach\n\nYoga"; an empty or null post leaves the
        // description as is.
        if (!TextUtils.isEmpty(trainer.getPost())) {
            text = trainer.getPost() + "\n\n" + text;
        }

        descriptionView.setText(text);
        Picasso.with(this)
                .load(trainer.getPhotoUrl())
                .into(photoView);

        if (trainer.hasSocialMedia()) {
            addDivider();
            View button = addInfoItem(R.drawable.ic_emoticon_white_24dp, R.string.trainer_social_media);
            button.setOnClickListener(v -> onSocialMediaClicked());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    private void addDivider() {
        // Inflating against the container without attaching gives the divider layout params suited
        // to that container; addView then attaches it.
        View view = getLayoutInflater().inflate(R.layout.list_divider, mInfoContainer, false);
        mInfoContainer.addView(view);
    }

    private View addInfoItem(int icon, int text) {
        return addInfoItem(icon, getString(text));
    }

    /**
     * Appends an icon-and-text row to the info container and returns it so the caller can attach a
     * click listener.
     */
    private View addInfoItem(int icon, String text) {
        View view = getLayoutInflater().inflate(R.layout.club_info_item, mInfoContainer, false);
        mInfoContainer.addView(view);

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageResource(icon);

        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(text);

        return view;
    }

    private void onSocialMediaClicked() {
        BottomSheet sheet = new BottomSheet.Builder(this).title(R.string.trainer_social_media)
                .sheet(R.menu.social_networks_bottom_sheet)
                .listener(item -> onBottomSheetItemClicked(item))
                .darkTheme()
                .build();
        Menu menu = sheet.getMenu();
        // The Twitter entry is always hidden, and every other network's entry stays only when the
        // trainer has a non-empty URL for it.
        menu.findItem(R.id.menu_share_twitter).setVisible(false);

        if (TextUtils.isEmpty(mTrainer.getVkUrl())) {
            menu.findItem(R.id.menu_share_vk).setVisible(false);
        }

        if (TextUtils.isEmpty(mTrainer.getFacebookUrl())) {
            menu.findItem(R.id.menu_share_facebook).setVisible(false);
        }

        if (TextUtils.isEmpty(mTrainer.getInstagramUrl())) {
            menu.findItem(R.id.menu_share_instagram).setVisible(false);
        }

        sheet.show();
    }

    /**
     * Opens the chosen network's URL with an ACTION_VIEW intent and returns true for the click.
     */
    private boolean onBottomSheetItemClicked(MenuItem item) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getSocialMediaUrl(item)));
        startActivity(browserIntent);
        return true;
    }

    /**
     * Maps a sheet item id to the matching trainer URL; any other id, including the hidden Twitter
     * entry, throws a RuntimeException.
     */
    private String getSocialMediaUrl(MenuItem item) {
        String url;

        switch (item.getItemId()) {
            case R.id.menu_share_facebook:
                url = mTrainer.getFacebookUrl();
                break;
            case R.id.menu_share_vk:
                url = mTrainer.getVkUrl();
                break;
            case R.id.menu_share_instagram:
                url = mTrainer.getInstagramUrl();
                break;
            default:
                throw new RuntimeException();
        }

        return url;
    }
}
