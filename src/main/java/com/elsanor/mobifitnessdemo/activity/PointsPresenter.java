/*
 * Drives the points screen. loadSettings fetches settings and delivers them through runViewAction.
 * withdrawAllPoints reads the stored settings from the database and sends a "change" form with the
 * card, name and spendable credits. Once the form call emits, it sets current credits to 0 and
 * passes the updated settings to the view, along with a snackbar. setExecutingRequest brackets the
 * withdrawal and is cleared on both success and error.
 */
package com.elsanor.mobifitnessdemo.activity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.network.json.ChangeFormJson;
import com.elsanor.mobifitnessdemo.api.services.FormService;
import com.elsanor.mobifitnessdemo.api.services.SettingsService;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;

public class PointsPresenter extends BlockingPresenter<PointsActivity>
{
   public void loadSettings()
   {
      SettingsService.getInstance()
            .getSettings()
            .subscribe(new SimpleRxSubscriber<Settings>()
            {
               @Override
               public void onNext(final Settings settings)
               {
                  // runViewAction hands the view update to BlockingPresenter instead of calling
                  // getView directly.
                  runViewAction(() -> getView().onSettingsLoaded(settings));
               }
            });
   }

   public void withdrawAllPoints()
   {
      // Marks a request in progress for BlockingPresenter; both onNext and onError reset it, so it
      // cannot stay set after the chain ends.
      setExecutingRequest(true);
      SettingsService.getInstance()
            .getSettingsFromDb()
            .flatMap(settings ->
            {
               ChangeFormJson changeFormJson = new ChangeFormJson();
               changeFormJson.card = settings.getCard();
               changeFormJson.name = settings.getUserName();
               // Requests withdrawal of the whole spendable balance; after the form call emits,
               // the local credits are zeroed to match.
               changeFormJson.credits = settings.getBalance().getCredits();
               return FormService.getInstance()
                     .sendForm("change", changeFormJson, true);
            })
            .flatMap(aBoolean -> SettingsService.getInstance()
                  .setCurrentCredits(0))
            .subscribe(new SimpleRxSubscriber<Settings>()
            {
               @Override
               public void onNext(final Settings settings)
               {
                  setExecutingRequest(false);
                  runViewAction(() ->
                  {
                     getView().onSettingsLoaded(settings);
                     Snackbar.with(getView().getActivity()).message(R.string.all_points_withdrawn_message).show();
                  });
               }

               @Override
               public void onError(final Throwable e)
               {
                  // The default error handling runs first, then the in-progress flag is cleared.
                  super.onError(e);
                  setExecutingRequest(false);
               }
            });
   }
}
