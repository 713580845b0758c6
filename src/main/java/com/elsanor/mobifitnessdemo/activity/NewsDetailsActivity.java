/*
 * Shows one news item that the presenter loads together with the app settings, and lets the user
 * share it to four social networks. onCreate sizes the photo, wires the share buttons, attaches to
 * the presenter and shows a loading state. It stays in that state until onDataLoaded fills the
 * views and stores the news and settings that the share methods read. A share tap first loads the
 * news photo with Picasso and writes it as a JPEG to a temporary file on an io thread, then
 * dispatches by button id to the chosen network on the main thread. VK and Twitter report back
 * through onActivityResult, Facebook and Instagram through listener callbacks, and a success can
 * ask the presenter to add points under a per-network key.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.fragment.InstagramShareFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.FileUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.SettingsWrapper;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import butterknife.InjectView;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsDetailsActivity extends BaseMvpActivity<NewsDetailsPresenter> implements FacebookShareController.FacebookShareListener, InstagramShareFragment.InstagramShareListener {

    /**
     * Key under which createIntent stores the news id and getNewsId reads it back.
     */
    private final static String EXTRA_NEWS_ID = "news_id";
    /**
     * Request codes for the VK and Twitter share activities; onActivityResult uses them to pick
     * the promo key, "vk_promo" or "twitter_promo".
     */
    private static final int REQUEST_SHARE_VK = 0;
    private static final int REQUEST_SHARE_TWITTER = 1;

    @InjectView(R.id.title_view)
    TextView mTitleView;
    @InjectView(R.id.body_view)
    TextView mBodyView;
    @InjectView(R.id.ImageView)
    ImageView mImageView;
    @InjectView(R.id.shareDescription)
    TextView mShareDescription;
    @InjectView(R.id.shareTitle)
    TextView mShareTitle;
    @InjectView(R.id.photoContainer)
    View mPhotoContainer;

    /**
     * Created on the first Facebook share and null until then, which is why onActivityResult
     * checks it before forwarding results.
     */
    private FacebookShareController mFacebookShareController;
    private ViewStateSwitcher mViewStateSwitcher;
    /**
     * mNews and mSettings stay null until onDataLoaded; startSharing ignores taps while mNews is
     * null, so the share methods run only after both are set.
     */
    private News mNews;
    private Settings mSettings;
    private InstagramShareFragment mInstagramShareFragment;
    // Picasso holds a target only weakly, so the share target is kept here while its photo loads.
    private Target mShareTarget;

    public static Intent createIntent(Context context, long newsId) {
        return new Intent(context, NewsDetailsActivity.class).putExtra(EXTRA_NEWS_ID, newsId);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes the layout for this screen; the steps below look up views from it, so this call
        // must come first.
        super.onCreate(savedInstanceState, R.layout.activity_news_details, NavigationFragment.NavigationItem.NONE, true);
        mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(getActivity(), R.id.scrollView, true);
        mInstagramShareFragment = ViewUtils.findOrAddFragment(this, InstagramShareFragment.class);
        // The listener is set on every creation so that this activity instance, not an earlier
        // one, receives Instagram share callbacks.
        mInstagramShareFragment.setListener(this);
        setPhotoSize();
        initShareButtons();
        // The presenter is attached before loadData so the loaded pair has a view to be delivered
        // to.
        attachToPresenter();
        mViewStateSwitcher.switchToLoading(false);
        getPresenter().loadData();
    }

    // photo height is 3/4 of the screen width
    private void setPhotoSize(){
        int width = ViewUtils.getScreenWidth(this);
        // For example, with a proportion of 0.75 and a 1080-pixel-wide screen the height becomes
        // 810; the cast drops any fraction, and requestLayout applies the new height.
        mPhotoContainer.getLayoutParams().height = (int)(width * Config.TRAINER_NEWS_IMAGE_PROPORTION);
        mPhotoContainer.requestLayout();
    }

    private void initShareButtons() {
        if (!Config.isSocialNetworksEnabled()) {
            findViewById(R.id.shareButtonsContainer).setVisibility(View.GONE);
        }

        if (!Config.isSocialNetworksEnabled()) {
            findViewById(R.id.shareDescriptionContainer).setVisibility(View.GONE);
        }

        // All four buttons share one listener that passes the view id on; share() switches on the
        // same ids, so a new button needs an entry both here and there.
        List<Integer> buttons = Arrays.asList(R.id.vk_button, R.id.tw_button, R.id.fb_button, R.id.inst_button);
        final View.OnClickListener listener = v -> startSharing(v.getId());
        for(int id: buttons) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Reads mSettings, so it must run after onDataLoaded has stored them. Without points the
     * description is hidden and the title replaced, yet the text is still built. Each non-empty
     * hashtag or site URL adds one line; with only a VK hashtag and a site URL the text has three
     * lines.
     */
    private void initShareDescriptionText() {
        if (!Config.isPointsEnabled()) {
            mShareDescription.setVisibility(View.GONE);
            mShareTitle.setText(R.string.news_share_text_no_points);
        }

        String text = getString(R.string.news_share_description);
        if (!TextUtils.isEmpty(mSettings.getFranchise().getVkHashtag())) {
            text += "\n" + getString(R.string.hashtag_for_vk, mSettings.getFranchise().getVkHashtag());
        }
        if (!TextUtils.isEmpty(mSettings.getFranchise().getTwitterHashtag())) {
            text += "\n" + getString(R.string.hashtag_for_twitter, mSettings.getFranchise().getTwitterHashtag());
        }
        if (!TextUtils.isEmpty(mSettings.getFranchise().getInstagramHashtag())) {
            text += "\n" + getString(R.string.hashtag_for_instagram, mSettings.getFranchise().getInstagramHashtag());
        }
        if (!TextUtils.isEmpty(mSettings.getFranchise().getSiteUrl())) {
            text += "\n" + getString(R.string.link_to_site, mSettings.getFranchise().getSiteUrl());
        }
        mShareDescription.setText(text);
    }

    /**
     * Called by the presenter through runViewAction. The fields are stored before
     * initShareDescriptionText, which depends on mSettings.
     */
    public void onDataLoaded(News news, Settings settings) {
        mNews = news;
        mSettings = settings;
        mViewStateSwitcher.switchToMain(true);
        mTitleView.setText(news.getTitle());
        mBodyView.setText(news.getBody());
        // Picasso loads the photo asynchronously, so the view may show it after the text.
        Picasso.with(this).load(news.getPhoto()).into(mImageView);
        initShareDescriptionText();
    }

    @Override
    protected NewsDetailsPresenter createPresenter() {
        // The presenter gets the id from the intent so it can build its news query in its
        // constructor.
        return new NewsDetailsPresenter(getNewsId());
    }

    /**
     * Needs the extra set by createIntent; getExtras() is dereferenced directly. Known before the
     * news has loaded.
     */
    private long getNewsId() {
        return getIntent().getExtras().getLong(EXTRA_NEWS_ID);
    }

    /**
     * Both VK and Twitter read the temp image that writeImageToDisk has just written; the VK
     * message carries the news body, while Twitter's carries the title.
     */
    private void shareToVk() {
        Intent intent = new Intent(this, VkShareActivity.class)
                .putExtras(VkShareActivity.getIntentExtras(getShareMessageText(false, new SettingsWrapper(mSettings).getVkHashTag()), FileUtils.getTempImageUri()));
        startActivityForResult(intent, REQUEST_SHARE_VK);
    }

    private void shareToTwitter() {
        Intent intent = new Intent(this, TwitterShareActivity.class)
                .putExtras(TwitterShareActivity.getIntentExtras(getShareMessageText(true, new SettingsWrapper(mSettings).getTwitterHashTag()), FileUtils.getTempImageUri()));
        startActivityForResult(intent, REQUEST_SHARE_TWITTER);
    }

    private void shareToFacebook() {
        if (mFacebookShareController == null) {
            mFacebookShareController = new FacebookShareController(this, this);
        }
        // The URL is null when no settings are stored; Facebook gets the photo as a URI parsed
        // from the news photo string rather than the temp file.
        String url = mSettings != null ? mSettings.getFranchise().getSiteUrl() : null;

        mFacebookShareController.showShareDialog(url, getShareMessageText(false, null),
            mNews.getTitle(), Uri.parse(mNews.getPhoto()));
    }

    private void shareToInstagram() {
        String url = mSettings != null ? mSettings.getFranchise().getSiteUrl() : null;
        // Instagram gets the message with the title, the temp image, the raw franchise hashtag and
        // the site URL.
        mInstagramShareFragment.startSharing(getShareMessageText(true, new SettingsWrapper(mSettings).getInstagramHashTag()),
            FileUtils.getTempImageUri(), mSettings.getFranchise().getInstagramHashtag(), url);
    }

    /**
     * Builds hashtag, newline, then title or body. For example, hashtag "#a", useTitle true and
     * title "T" give "#a\nT"; a null hashtag gives "\nT"; with no news only the hashtag, or "", is
     * returned.
     */
    private String getShareMessageText(boolean useTitle, String hashTag) {
        String msg = "";
        if (hashTag != null) {
            msg += hashTag;
        }
        if (mNews != null) {
            msg += "\n";
            msg += useTitle ? mNews.getTitle() : mNews.getBody();
        }
        return msg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFacebookShareController != null) {
            mFacebookShareController.onActivityResult(requestCode, resultCode, data);
        }
        // Only VK and Twitter results are handled here; the Facebook
        // controller above gets every result so it can match its own request codes.
        if ((requestCode == REQUEST_SHARE_VK || requestCode == REQUEST_SHARE_TWITTER) && resultCode == RESULT_OK) {
            Snackbar.with(this).message(R.string.shared_successfully_message).show();

            // Expects the share activity to return an Intent with extras; the flag decides whether
            // points are requested. The id comes from the intent, as a screen made again after a
            // rotation gets the result before its news has loaded.
            if (data.getExtras().getBoolean(BaseShareActivity.RESULT_SHOULD_GIVE_POINTS)) {
                getPresenter().addPoints(requestCode == REQUEST_SHARE_VK ? "vk_promo" : "twitter_promo", getNewsId());
            }
        }
    }

    /**
     * Taps before the news has loaded do nothing. If the photo fails to load the empty
     * onBitmapFailed runs and no share starts.
     */
    private void startSharing(int buttonId) {
        if (mNews != null) {
            Picasso.with(this).load(mNews.getPhoto()).into(mShareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    LogHelper.i("-tag-", "onBitmapLoaded");
                    writeImageToDisk(buttonId, bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    /**
     * Compresses the bitmap as a JPEG at quality 70 on an io thread, then calls share on the main
     * thread only on completion; errors are just logged, so that tap shares nothing. Every network
     * uses the same temp file, so each tap overwrites it.
     */
    private void writeImageToDisk(final int buttonId, final Bitmap bitmap) {
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                try {
                    FileOutputStream out = new FileOutputStream(FileUtils.getTempImageFile());
                    boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    // Closed before the share starts, so the file is whole when it is read.
                    out.close();
                    if (success) {
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new Exception("couldn't save bitmap to disk"));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {
                share(buttonId);
            }

            @Override
            public void onError(Throwable e) {
                LogHelper.printStackTrace(e);
            }

            @Override
            public void onNext(Void aVoid) {
            }
        });
    }

    /**
     * Ids not in the switch do nothing.
     */
    private void share(int buttonId) {
        switch (buttonId) {
            case R.id.fb_button:
                shareToFacebook();
                break;
            case R.id.vk_button:
                shareToVk();
                break;
            case R.id.tw_button:
                shareToTwitter();
                break;
            case R.id.inst_button:
                shareToInstagram();
                break;
        }
    }

    @Override
    public void onFacebookShareSuccess() {
        // Uses the id from the intent, as the VK and Twitter path does, with the key
        // "facebook_promo".
        getPresenter().addPoints("facebook_promo", getNewsId());
    }

    @Override
    public void onInstagramShareSuccess() {
        getPresenter().addPoints("instagram_promo", getNewsId());
    }
}
