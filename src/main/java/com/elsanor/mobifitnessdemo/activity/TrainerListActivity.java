/*
 * Hosts a TrainerListFragment for one club. The club id comes in through the extras built by
 * getIntentExtras and is passed on to the fragment. The activity itself uses a plain
 * BaseAppPresenter and handles only the up arrow.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.fragment.TrainerListFragment;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;

public class TrainerListActivity extends BaseMvpActivity<BaseAppPresenter> {

    private static final String EXTRA_CLUB_ID = "club_id";

    public static Bundle getIntentExtras(long clubId) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_CLUB_ID, clubId);
        return extras;
    }

    @Override
    protected BaseAppPresenter createPresenter() {
        return new BaseAppPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_trainer_list,
                NavigationFragment.NavigationItem.NONE, true);

        // A missing extra yields -1, which is passed to the fragment unchanged.
        long clubId = getIntent().getLongExtra(EXTRA_CLUB_ID, -1);

        String tag = TrainerListFragment.class.getSimpleName();

        // The fragment manager restores fragments when the activity is recreated, so the tag
        // lookup keeps a second copy from being added on top.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TrainerListFragment.getInstance(clubId), tag)
                    .commit();
        }
        attachToPresenter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // The up arrow acts as back.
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

}
