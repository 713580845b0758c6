/*
 * Screen where the user shares a video to Facebook, VK or Twitter, reporting a successful share
 * back to its caller. onCreate shows a loading state and asks the presenter for the settings and
 * for the video whose id createIntent put in the extras. onDataLoaded stores both and shows the
 * content, and the share handlers read those stored fields. Facebook goes through a lazily created
 * FacebookShareController, while VK and Twitter open share activities whose results arrive in
 * onActivityResult. A success ends with RESULT_OK and extras saying whether to give points and
 * which points code applies.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

public class ShareVideoActivity extends BaseMvpActivity<ShareVideoPresenter> implements FacebookShareController.FacebookShareListener {

    private final static String PARAM_VIDEO_ID = "PARAM_VIDEO_ID";
    /**
     * The two request codes let onActivityResult tell a VK result from a Twitter one.
     */
    private static final int REQUEST_SHARE_VK = 0;
    private static final int REQUEST_SHARE_TWITTER = 1;

    /**
     * Extra keys of the result Intent built in onSuccess, for the caller to read.
     */
    public static final String RESULT_SHOULD_GIVE_POINTS = "RESULT_SHOULD_GIVE_POINTS";
    public static final String RESULT_POINTS_CODE = "RESULT_POINTS_CODE";

    /**
     * The id is stored as a long under PARAM_VIDEO_ID, and onCreate reads it back with getLong.
     */
    public static Intent createIntent(Context context, long videoId) {
        return new Intent(context, ShareVideoActivity.class).putExtra(PARAM_VIDEO_ID, videoId);
    }

    private ViewStateSwitcher stateSwitcher;

    private FacebookShareController mFacebookShareController;

    private Settings mSettings;
    private Video mVideo;

    @Override
    protected ShareVideoPresenter createPresenter() {
        return new ShareVideoPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_share_video, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        setTitle("");
        initView();
        // The switcher wraps contentContainer, and loading is shown before the presenter request
        // so the buttons stay hidden until onDataLoaded switches to main.
        stateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        stateSwitcher.switchToLoading(false);
        getPresenter().loadData(getIntent().getExtras().getLong(PARAM_VIDEO_ID));
    }

    private void initView() {
        // The inst_button view is always hidden on this screen.
        findViewById(R.id.inst_button).setVisibility(View.GONE);
        // With points disabled, the description is swapped for the text without points.
        if (!Config.isPointsEnabled()) {
            ((TextView) findViewById(R.id.shareDescription)).setText(R.string.share_video_message_no_points);
        }
    }

    /**
     * Package-private; called by ShareVideoPresenter with the settings and the video it loaded
     * together.
     */
    void onDataLoaded(Settings settings, Video video) {
        stateSwitcher.switchToMain(true);
        mSettings = settings;
        mVideo = video;
    }

    @OnClick(R.id.fb_button)
    public void onFacebookClick() {
        // Created on the first Facebook click and then reused. onActivityResult can only forward
        // to it after such a click.
        if (mFacebookShareController == null) {
            mFacebookShareController = new FacebookShareController(this, this);
        }
        mFacebookShareController.showShareDialog(mVideo.getUrl(), null, mVideo.getTitle(), null);
    }

    @OnClick(R.id.vk_button)
    public void onVkClick() {
        // For VK, the text is the video title plus the franchise VK hashtag, and the URL is passed
        // separately.
        Intent intent = new Intent(this, VkShareActivity.class)
                .putExtras(VkShareActivity.getIntentExtrasWithUrl(getMessage(mVideo.getTitle(),
                                mSettings.getFranchise().getVkHashtag()), mVideo.getUrl()));
        startActivityForResult(intent, REQUEST_SHARE_VK);
    }

    @OnClick(R.id.tw_button)
    public void onTwitterClick() {
        // For Twitter, the text starts with the video URL instead of the title, followed by the
        // Twitter hashtag.
        Intent intent = new Intent(this, TwitterShareActivity.class)
                .putExtras(TwitterShareActivity.getIntentExtras(
                                getMessage(mVideo.getUrl(), mSettings.getFranchise().getTwitterHashtag()),
                                null));
        startActivityForResult(intent, REQUEST_SHARE_TWITTER);
    }

    private String getMessage(String start, String hashTag) {
        // Joins with a space and trims, so a null hashtag leaves no trailing space. For example,
        // ("Run", "#fit") gives "Run #fit" and ("Run", null) gives "Run".
        return (start + " " + (hashTag == null ? "" : hashTag)).trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the Facebook controller when one exists, before the VK and Twitter
        // codes are checked.
        if (mFacebookShareController != null) {
            mFacebookShareController.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SHARE_VK:
                case REQUEST_SHARE_TWITTER:
                    // The points code follows the request: REQUEST_SHARE_VK maps to "vk_video",
                    // and REQUEST_SHARE_TWITTER maps to "twitter_video". The give-points flag
                    // comes from the share activity's result extras.
                    String pointsCode = requestCode == REQUEST_SHARE_VK ? "vk_video" : "twitter_video";
                    onSuccess(data.getExtras().getBoolean(BaseShareActivity.RESULT_SHOULD_GIVE_POINTS), pointsCode);
                    break;
            }
        }
    }

    @Override
    public void onFacebookShareSuccess() {
        // A Facebook share always asks for points, unlike VK and Twitter, which pass on their
        // activity's flag.
        onSuccess(true, "facebook_video");
    }

    private void onSuccess(boolean shouldGivePoints, String pointsCode) {
        Intent intent = new Intent().putExtra(RESULT_SHOULD_GIVE_POINTS, shouldGivePoints)
                .putExtra(RESULT_POINTS_CODE, pointsCode);
        // The result must be set before finish for the caller to receive it.
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick(R.id.notNowButton)
    void onNotNowClick() {
        finish();
    }

}
