/*
 * Shows the start screen: a news carousel that flips itself every six seconds and a column of
 * navigation buttons that changes with the login state. Android lifecycle calls drive it, with
 * onActivityCreated wiring the pager and attaching the presenter, and onResume asking
 * StartPresenter to load data, which comes back through onNewsLoaded and onClubInfoLoaded. A
 * main-looper Handler and one Runnable make up the flip timer, and scheduleTimer keeps at most one
 * flip pending. The fragment is registered on the default EventBus between onCreate and onDestroy,
 * so login and logout events rebuild the buttons.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.activity.BaseMvpFragment;
import com.elsanor.mobifitnessdemo.activity.BecomeMemberActivity;
import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.NewsDetailsActivity;
import com.elsanor.mobifitnessdemo.activity.PointsHelpActivity;
import com.elsanor.mobifitnessdemo.activity.PrizesActivity;
import com.elsanor.mobifitnessdemo.activity.TrainerListActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.event.UserLoggedInEvent;
import com.elsanor.mobifitnessdemo.event.UserLoggedOutEvent;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.views.CirclePageIndicator;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StartFragment extends BaseMvpFragment<StartPresenter> {
    /**
     * Delay in milliseconds between automatic page flips, restarted on every scroll or selection.
     */
    private static final long PAGE_CHANGE_INTERVAL = 6000;

    @InjectView(R.id.pager)
    ViewPager mPager;

    @InjectView(R.id.buttons_container)
    ViewGroup mButtonsContainer;

    @InjectView(R.id.pager_indicator)
    CirclePageIndicator mPageIndicator;

    private boolean mHasDefaultClub;
    private NewsAdapter mAdapter;
    /**
     * Bound to the main looper because the timer task moves the pager, which may only be touched
     * on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            // Wraps from the last page to the first; with 3 pages and page 2 showing, (2 + 1) % 3
            // gives 0.
            int nextPage = (mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount();
            mPager.setCurrentItem(nextPage, true);
            // Re-arms itself so the carousel keeps cycling until callbacks are removed.
            scheduleTimer();
        }
    };

    private Club mSingleClub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so events reach the fragment even while its
        // view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroyView() {
        // The pager goes with the view, so its pending flip must not run after it.
        mHandler.removeCallbacks(mTimerTask);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new NewsAdapter();
        mPager.setAdapter(mAdapter);
        mPageIndicator.setPager(mPager);
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires many times during one drag; each call pushes the next automatic flip back
                // by a full interval, so a user swipe is never cut short.
                scheduleTimer();
            }

            @Override
            public void onPageSelected(int position) {
                scheduleTimer();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Attached only after the adapter exists, because presenter callbacks write straight into
        // mAdapter.
        attachToPresenter();
    }

    @Override
    protected StartPresenter createPresenter() {
        return new StartPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen refreshes both news and buttons.
        getPresenter().loadData();
    }

    public void onNewsLoaded(List<News> news) {
        mAdapter.setItems(news);
        // Started only after items are set, since scheduleTimer posts nothing while the adapter is
        // empty.
        scheduleTimer();
    }

    void onClubInfoLoaded(Club club, boolean hasDefaultClub) {
        mSingleClub = club;
        mHasDefaultClub = hasDefaultClub;
        updateButtons();
    }

    private void updateButtons() {
        // Clearing first lets this run again on each login, logout or club reload without
        // duplicating buttons.
        mButtonsContainer.removeAllViews();
        View scheduleButton = inflateButton(R.string.schedule);
        View trainersButton = inflateButton(R.string.start_screen_trainers);
        View clubsButton = inflateButton(R.string.clubs);
        mButtonsContainer.addView(scheduleButton);
        mButtonsContainer.addView(trainersButton);
        mButtonsContainer.addView(clubsButton);

        scheduleButton.setOnClickListener(v -> {
            Utils.startScheduleActivity(getActivity(), false);
        });
        trainersButton.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), TrainerListActivity.class));
        });
        clubsButton.setOnClickListener(v -> {
            startActivity(ClubsActivity.createIntent(getActivity(), false));
        });
        // The fourth button appears only for logged-out users; Config picks whether it dials the
        // club or opens the membership screen, and that choice is captured in the listener when
        // the buttons are built.
        if (!Prefs.isLoggedIn()) {
            boolean callToClub = Config.showCallToClubInsteadBecomeMember();
            View memberButton = inflateButton(callToClub ? R.string.call_to_club : R.string.become_club_member);
            mButtonsContainer.addView(memberButton);
            memberButton.setOnClickListener(v -> {
                if (callToClub) {
                    callToClub();
                } else {
                    startActivity(new Intent(getActivity(), BecomeMemberActivity.class));
                }
            });
        }
    }

    private void callToClub() {
        ClubService.getInstance().getDefaultClub().subscribe(new SimpleRxSubscriber<Club>() {
            @Override
            public void onNext(Club club) {
                if (club != null) {
                    // ACTION_DIAL opens the dialer with the club's number filled in but does not
                    // place the call; a null club does nothing.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", club.getPhone(), null));
                    startActivity(intent);
                }
            }
        });
    }

    private void initButtonsForGoodlift() {
        View button1 = inflateButton(R.string.how_to_earn_points);
        View button2 = inflateButton(R.string.exchange_points_button);
        View button3 = inflateButton(R.string.become_club_member);
        mButtonsContainer.addView(button1);
        mButtonsContainer.addView(button2);
        mButtonsContainer.addView(button3);

        button1.setOnClickListener(v -> startActivity(new Intent(getActivity(), PointsHelpActivity.class)));
        // Logged-out users are sent to the configured login screen instead of the prizes list,
        // with the login state read at click time.
        button2.setOnClickListener(v -> startActivity(new Intent(getActivity(), Prefs.isLoggedIn() ? PrizesActivity.class : Config.getLoginActivity())));
        button3.setOnClickListener(v -> startActivity(new Intent(getActivity(), BecomeMemberActivity.class)));
    }

    private Button inflateButton(int text) {
        // attachToRoot is false so the button takes its layout params from the container without
        // being added; callers add it themselves.
        Button button = (Button) LayoutInflater.from(getActivity()).inflate(R.layout.start_fragment_button, mButtonsContainer, false);
        button.setText(text);
        return button;
    }

    /**
     * The onEventMainThread name makes EventBus deliver these on the UI thread, where rebuilding
     * views is allowed.
     */
    public void onEventMainThread(UserLoggedInEvent event) {
        updateButtons();
    }

    public void onEventMainThread(UserLoggedOutEvent event) {
        updateButtons();
    }

    /**
     * Uses each page's root view as its own key, so isViewFromObject is a plain identity check.
     */
    public class NewsAdapter extends PagerAdapter {
        private final List<News> mItems = new ArrayList<>();

        public void setItems(List<News> items) {
            // Copies at most the resource-defined maximum; with a limit of 5, eight news items
            // keep the first five and three items keep all three.
            int count = Math.min(getMaxNewsCount(), items.size());
            mItems.clear();
            for (int i = 0; i < count; i++) {
                mItems.add(items.get(i));
            }
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final News news = mItems.get(position);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_home_preview, container, false);
            TextView titleView = ButterKnife.findById(view, R.id.title);
            ImageView imageView = ButterKnife.findById(view, R.id.image);
            // Image height is 3/4 of the screen width, e.g. 1080 px wide gives 810 px; its layout weight
            // then fits it to the height the title leaves on the page.
            imageView.getLayoutParams().height = (int) (ViewUtils.getScreenWidth(getActivity()) * Config.TRAINER_NEWS_IMAGE_PROPORTION);
            imageView.requestLayout();
            titleView.setText(news.getTitle());
            // Picasso loads the photo asynchronously into the view.
            Picasso.with(getActivity()).load(news.getPhoto()).into(imageView);

            view.setOnClickListener(v -> {
                startActivity(NewsDetailsActivity.createIntent(getActivity(), news.getId()));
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
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes the pager destroy and rebuild all pages on
            // notifyDataSetChanged, so a new news list replaces stale pages.
            return POSITION_NONE;
        }
    }

    private void scheduleTimer() {
        // Removing first keeps at most one flip pending however often this is called.
        mHandler.removeCallbacks(mTimerTask);
        // No flip is posted for an empty adapter, which also keeps the modulo in the timer task
        // off zero.
        if (mAdapter.getCount() > 0) {
            mHandler.postDelayed(mTimerTask, PAGE_CHANGE_INTERVAL);
        }
    }

    private int getMaxNewsCount() {
        // Reads a resource, so it needs the fragment attached to a context.
        return getResources().getInteger(R.integer.home_screen_max_news_count);
    }
}
