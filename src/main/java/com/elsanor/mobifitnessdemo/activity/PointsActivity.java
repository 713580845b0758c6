/*
 * Shows the user's loyalty balance, progress towards the next status and a row of stars, all taken
 * from a Settings object that PointsPresenter fetches. Each onResume switches to the loading state
 * and asks the presenter for settings. The presenter calls back onSettingsLoaded, which stores the
 * settings in mSettings and fills every view, so getTextForNextStatus and updateStarsView depend
 * on that field being set first. The exchange button opens the prizes screen, or asks the
 * presenter to withdraw all points when prizes are disabled in Config. Two other buttons open the
 * help and history screens.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.LoyaltyMode;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.models.Status;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.PointsRingView;
import com.elsanor.mobifitnessdemo.views.StarsView;

public class PointsActivity extends BaseMvpActivity<PointsPresenter>
{
   /**
    * Passed to StarsView as the number of stars, together with the index of the current status.
    */
   private static final int STAR_COUNT = 5;

   @InjectView(R.id.button_exchange_points)
   Button mExchangePointsButton;
   @InjectView(R.id.star_view)
   StarsView mStarsView;
   @InjectView(R.id.points_ring)
   PointsRingView mPointsRing;
   @InjectView(R.id.current_points)
   TextView mCurrentPoints;
   @InjectView(R.id.current_points_text)
   TextView mCurrentPointsText;
   @InjectView(R.id.total_points)
   TextView mTotalPoints;
   @InjectView(R.id.total_points_text)
   TextView mTotalPointsText;
   @InjectView(R.id.user_name)
   TextView mUserName;
   @InjectView(R.id.status)
   TextView mStatus;
   @InjectView(R.id.points_to_next_status)
   TextView mPointsToNextStatus;
   @InjectView(R.id.loyalty_saving_mode_text)
   TextView mLoyaltySavingModeText;
   @InjectView(R.id.points_icon)
   ImageView mPointsIcon;
   @InjectView(R.id.withdraw_all_points_text)
   TextView mWithdrawAllPointsText;

   /**
    * Holds the last settings delivered by the presenter and stays null until the first
    * onSettingsLoaded call.
    */
   private Settings mSettings;
   private ViewStateSwitcher mViewStateSwitcher;

   @Override
   protected PointsPresenter createPresenter()
   {
      return new PointsPresenter();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      // The button change below needs the injected views, so they must already be bound when this
      // call returns.
      super.onCreate(savedInstanceState, R.layout.activity_points, NavigationFragment.NavigationItem.POINTS, true);
      mViewStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.scrollView, true);

      // With prizes disabled, the button withdraws points instead of opening a prize list, so its
      // label is changed to match onExchangePointsClicked.
      if (!Config.isPrizesEnabled())
      {
         mExchangePointsButton.setText(R.string.withdraw_all_points_button);
      }

      attachToPresenter();
   }

   @Override
   public void onResume()
   {
      super.onResume();
      // Runs on every resume, so coming back from history, help or prizes reloads the balance.
      mViewStateSwitcher.switchToLoading(false);
      getPresenter().loadSettings();
   }

   void onSettingsLoaded(final Settings settings)
   {
      mSettings = settings;
      mViewStateSwitcher.switchToMain(true);

      final Status next = mSettings.getNextStatus();
      final Status current = mSettings.getCurrentStatus();
      // Progress towards the next status; stays at the default when there is no range to measure
      float percent = 100f;
      if (next != null && current != null)
      {
         // Example: the current status starts at 200 total credits, the next at 500, and the
         // balance total is 350. Then delta is 150, total is 300 and the ring gets 0.5. If both
         // thresholds are equal, total is 0 and the ternary returns 100f instead of dividing by
         // zero.
         final int delta = settings.getBalance().getTotalCredits() - current.getTotalCredits();
         final int total = next.getTotalCredits() - current.getTotalCredits();
         percent = total == 0 ? 100f : (float) delta / total;
      }
      mPointsRing.setPercent(percent);
      updateStarsView();
      mTotalPoints.setText(settings.getBalance().getTotalCredits() + "");
      // The quantity string only picks the right plural form of the word for this number; the
      // number itself goes into the neighbouring text view.
      mTotalPointsText.setText(getResources().getQuantityString(R.plurals.points_only_text, settings.getBalance().getTotalCredits()));
      mUserName.setText(settings.getUserName());
      mStatus.setText(settings.getCurrentStatusText());
      mPointsToNextStatus.setText(getTextForNextStatus());
      mCurrentPoints.setText(settings.getBalance().getCredits() + "");
      mCurrentPointsText.setText(getResources().getQuantityString(R.plurals.points_only_text, settings.getBalance().getCredits()));
      // The button is enabled while there are spendable credits, or at any balance when Config
      // allows the prizes screen with no points.
      mExchangePointsButton.setEnabled(settings.getBalance().getCredits() > 0 || Config.isPrizesScreenAvailableWithNoPoints());
      mLoyaltySavingModeText.setText(settings.getFranchise().getLoyaltyText());
      // In SAVING mode only the loyalty text is shown and exchanging is hidden. The withdraw hint
      // appears only when the mode is not SAVING and prizes are disabled.
      final boolean isLoyaltyModeSaving = settings.getFranchise().getLoyaltyMode() == LoyaltyMode.SAVING;
      mLoyaltySavingModeText.setVisibility(isLoyaltyModeSaving ? View.VISIBLE : View.GONE);
      mExchangePointsButton.setVisibility(isLoyaltyModeSaving ? View.GONE : View.VISIBLE);
      mWithdrawAllPointsText.setVisibility(isLoyaltyModeSaving || Config.isPrizesEnabled() ? View.GONE : View.VISIBLE);
   }

   /**
    * Returns null when there is no next status or the total already reaches it, which leaves the
    * text view empty. Otherwise the formatted sentence has the next status title in bold.
    */
   private SpannableStringBuilder getTextForNextStatus()
   {
      SpannableStringBuilder result = null;
      final Status nextStatus = mSettings.getNextStatus();
      if (nextStatus != null)
      {
         final int pointsToNextStatus = nextStatus.getTotalCredits() - mSettings.getBalance().getTotalCredits();
         if (pointsToNextStatus > 0)
         {
            final String points = getResources().getQuantityString(R.plurals.points, pointsToNextStatus, pointsToNextStatus);
            result = new SpannableStringBuilder(getString(R.string.points_to_next_status, points, nextStatus.getTitle()));
            // Finds the title inside the formatted sentence so that the bold span covers exactly
            // its characters.
            final int startIndex = result.toString().indexOf(nextStatus.getTitle());
            final int endIndex = startIndex + nextStatus.getTitle().length();
            result.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
         }
      }
      return result;
   }

   private void updateStarsView()
   {
      // indexOf gives -1 when the current status is not in the list, and Math.max turns that into
      // 0. For example, if the current status is the third entry, index 2 is passed.
      final int currentIndex = mSettings.getStatuses().indexOf(mSettings.getCurrentStatus());
      mStarsView.setCount(STAR_COUNT, Math.max(0, currentIndex));
   }

   @OnClick(R.id.points_info_button)
   public void onPointsInfoClicked()
   {
      final Intent intent = new Intent(this, PointsHelpActivity.class);
      startActivity(intent);
   }

   @OnClick(R.id.button_exchange_points)
   public void onExchangePointsClicked()
   {
      if (Config.isPrizesEnabled())
      {
         Intent intent = new Intent(this, PrizesActivity.class);
         startActivity(intent);
      }
      else
      {
         // Withdrawal sends the user name in the form, so an empty name shows a hint to fill in
         // the profile instead of sending the request.
         if (TextUtils.isEmpty(mSettings.getUserName()))
         {
            Toast.makeText(this, R.string.enter_your_name_in_profile, Toast.LENGTH_LONG).show();
         }
         else
         {
            getPresenter().withdrawAllPoints();
         }
      }
   }

   @OnClick(R.id.history_button)
   public void onHistoryClicked()
   {
      Intent intent = new Intent(this, PointsHistoryActivity.class);
      startActivity(intent);
   }
}
