package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;

/**
 * Plays a YouTube video, given by its id (Video.getVideoId), in YouTube's embedded player.
 */
public class VideoPlayerActivity extends BaseActivity {

    private static final String EXTRA_VIDEO_ID = "video_id";
    private static final String EMBED_URL = "https://www.youtube.com/embed/%s?autoplay=1";

    @InjectView(R.id.videoView)
    WebView mVideoView;

    public static Intent createIntent(Context context, String videoId) {
        return new Intent(context, VideoPlayerActivity.class).putExtra(EXTRA_VIDEO_ID, videoId);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_video_player, NavigationFragment.NavigationItem.NONE, false);
        // The embedded player needs JavaScript, and a chrome client to play video.
        mVideoView.getSettings().setJavaScriptEnabled(true);
        mVideoView.setWebChromeClient(new WebChromeClient());
        mVideoView.loadUrl(String.format(EMBED_URL, getIntent().getStringExtra(EXTRA_VIDEO_ID)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the sound when the screen leaves.
        mVideoView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.onResume();
    }
}
