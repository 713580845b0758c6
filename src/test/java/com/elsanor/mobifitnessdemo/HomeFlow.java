package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.LoyaltyIntroActivity;
import com.elsanor.mobifitnessdemo.activity.StartActivity;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.ui.data.CityClubAdapterItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import clubserver.ClubState;

/** A member's first start up to the home screen, and the drawer's parts, for the tests of the start's screens. */
final class HomeFlow {

    private HomeFlow() {
    }

    /** Launcher, club choice (the given club), loyalty intro, home screen with its tutorial closed. */
    static Activity toHome(AppDriver phone, long clubId) {
        firstStart(phone, clubId);
        phone.settle(5, 10);
        phone.front().findViewById(R.id.closeButton).performClick();
        return phone.front();
    }

    /** Launcher, club choice (the given club) and loyalty intro, up to the home screen in front. */
    static void firstStart(AppDriver phone, long clubId) {
        phone.launch();
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsActivity, 30));
        chooseClub(phone, clubId);
        assertTrue(phone.runUntil(() -> phone.front() instanceof LoyaltyIntroActivity, 10));
        phone.front().findViewById(R.id.nextButton).performClick();
        assertTrue(phone.runUntil(() -> phone.front() instanceof StartActivity, 10));
    }

    /** The member logs in through the app's login service, as its login screens do. */
    static void logIn(AppDriver phone, String card, String password, long clubId) {
        boolean[] loggedIn = {false};
        LoginService.getInstance().login(card, password, clubId).subscribe(new SimpleRxSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                loggedIn[0] = true;
            }
        });
        assertTrue(phone.runUntil(() -> loggedIn[0], 10));
    }

    /** How many entries with the given comment the member's points history on the server holds. */
    static int historyCount(ClubState state, String card, String comment) {
        int count = 0;
        synchronized (state) {
            for (JsonElement entry : state.member(card).getAsJsonArray("history")) {
                if (((JsonObject) entry).get("comment").getAsString().equals(comment)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Taps the given club in the front club list. */
    static void chooseClub(AppDriver phone, long clubId) {
        ListView clubs = phone.front().findViewById(R.id.listView);
        assertTrue(phone.runUntil(() -> clubs.getCount() > 2, 10));
        for (int i = 0; i < clubs.getCount(); i++) {
            CityClubAdapterItem item = (CityClubAdapterItem) clubs.getItemAtPosition(i);
            if (item.club != null && item.club.getId() == clubId) {
                shadowOf(clubs).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no club " + clubId);
    }

    /** The toolbar's navigation button (the drawer icon). */
    static ImageButton drawerButton(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /** Runs the frames of the drawer's slide (DrawerLayout moves while drawn); true when it ends open. */
    static boolean drawerOpens(AppDriver phone, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            decor.draw(canvas);
            phone.step();
        }
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    /** The drawer's top (R.id.topList) or bottom (R.id.bottomList) row list. */
    static ViewGroup drawerRows(Activity activity, int listId) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.navigation_fragment)
                .getView().findViewById(listId);
    }
}
