/*
 * Drives the club screens through AppDriver against the shared server replacement, then checks
 * what they show and which intents they start. Some tests edit the server's "clubs" array under
 * its state lock to force a reload case, such as a club without a city, fewer clubs or a closed
 * club. The array is copied before each test and put back after it, so no edit reaches the next
 * test. Helpers open the list and a club as taps would, find views in a tree by type or exact
 * text, and read private fields by reflection.
 */
package com.elsanor.mobifitnessdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.activity.ClubActivity;
import com.elsanor.mobifitnessdemo.activity.ClubsActivity;
import com.elsanor.mobifitnessdemo.activity.ClubsMapActivity;
import com.elsanor.mobifitnessdemo.activity.ClubsScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.PhotoPagerActivity;
import com.elsanor.mobifitnessdemo.activity.ScheduleActivity;
import com.elsanor.mobifitnessdemo.activity.TrainerListActivity;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.ui.data.CityClubAdapterItem;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnykov.fab.FloatingActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/** Clubs: the list, a club's details, its default star, the route, the map, the photos and the clubs for the schedule. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClubsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy of the server's clubs taken before each test; it shares no JSON elements with the live
     * array.
     */
    private JsonArray mClubs;

    @Before
    public void keepClubs() {
        // Serialising and parsing again gives new elements, so later remove, add and in-place
        // edits of club objects leave the copy unchanged.
        mClubs = new JsonParser().parse(serverClubs().toString()).getAsJsonArray();
    }

    @After
    public void restoreClubs() {
        synchronized (server.state()) {
            // JsonObject.add replaces the existing "clubs" member, so the next test starts from
            // the array as it was before this one.
            server.state().data.add("clubs", mClubs);
        }
    }

    private JsonArray serverClubs() {
        return server.state().data.getAsJsonArray("clubs");
    }

    private ListView openClubList() {
        phone.start(ClubsActivity.createIntent(app, false));
        ListView list = phone.front().findViewById(R.id.listView);
        // With the default data the list has five rows: two city headers and three clubs. Waiting
        // for exactly five keeps the taps by position on the loaded list.
        assertTrue(phone.runUntil(() -> list.getCount() == 5, 15));
        return list;
    }

    /** Opens the club at the list position, as a tap on its row does. */
    private ClubActivity openClub(ListView list, int position) {
        // The position counts header rows too, so with the default data position 1 is the first
        // Moscow club and 4 is the Yekaterinburg club.
        shadowOf(list).performItemClick(position);
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubActivity, 10));
        ClubActivity club = (ClubActivity) phone.front();
        TextView title = (TextView) club.findViewById(R.id.club_title);
        // An empty title means the club's data has not been bound yet.
        assertTrue(phone.runUntil(() -> title.getText().length() > 0, 10));
        // One more step gives the main looper a turn for work posted after the title was set, such
        // as the pager and info rows the tests read next.
        phone.step();
        return club;
    }

    private View infoRow(String text) {
        ViewGroup rows = phone.front().findViewById(R.id.info_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Matches the row's whole text exactly; a null return is what the no-tour check relies
            // on.
            if (((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in child order; the first match wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition also stops at leaves, so a non-matching leaf returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        // Only a whole-text match counts, so a text that merely contains the string is passed
        // over.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown bottom sheet's entries. */
    private GridView sheet() {
        // The latest dialog created must still be showing; its first GridView holds the entries.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return find(sheet.getWindow().getDecorView(), GridView.class);
    }

    private void tapDrawerItem(String item) {
        ((View) findText(phone.front().getWindow().getDecorView(), item).getParent()).performClick();
        phone.step();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's runtime class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private long serverDefaultClub() {
        synchronized (server.state()) {
            // The session is looked up under the access token the app stored, so this reads the
            // default club of the app's own session.
            return server.state().sessions.get(Prefs.getString(R.string.pref_access_token)).defaultClub;
        }
    }

    @Test
    public void clubListGroupsClubsByCityWithLogosAndOpensClubAndMap() throws Exception {
        ListView list = openClubList();
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++) {
            CityClubAdapterItem item = (CityClubAdapterItem) list.getItemAtPosition(i);
            rows[i] = item.club != null ? item.club.getTitle() : item.city;
        }
        // The rows come city first, then its clubs: row 2 is the second Moscow club.
        assertEquals("Moscow", rows[0]);
        assertEquals("World of Fitness Tverskaya", rows[1]);
        assertEquals("Yekaterinburg", rows[3]);
        assertEquals("World of Fitness Yekaterinburg", rows[4]);
        ImageView logo = list.getChildAt(1).findViewById(R.id.logo);
        assertTrue(phone.runUntil(() -> logo.getDrawable() != null, 10));

        // Position 4 is the Yekaterinburg club, which carries id 3 in its intent.
        ClubActivity club = openClub(list, 4);
        assertEquals(3, club.getIntent().getLongExtra("club_id", 0));
        club.finish();
        // The step pops the finished club screen and resumes the list below it.
        phone.step();

        shadowOf(phone.front()).clickMenuItem(R.id.menu_show_map);
        phone.step();
        assertTrue(phone.front() instanceof ClubsMapActivity);

        // Back on the list, which reloads: a club without a city stays listed beside the city groups.
        synchronized (server.state()) {
            // Nulls the city of the server's second club; the wait below finds it by id 2.
            serverClubs().get(1).getAsJsonObject().add("city", JsonNull.INSTANCE);
        }
        // Finishing the map resumes the same list activity, so the list view held above is still
        // the one that reloads.
        phone.front().finish();
        assertTrue(phone.runUntil(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                Club row = ((CityClubAdapterItem) list.getItemAtPosition(i)).club;
                if (row != null && row.getId() == 2 && row.getCity() == null) {
                    return true;
                }
            }
            return false;
        }, 10));
    }

    @Test
    public void drawerOpensClubListOrTheOnlyClub() {
        phone.start(new Intent(app, ClubsScheduleActivity.class));
        ListView list = phone.front().findViewById(R.id.listView);
        // Three rows: the clubs for the schedule are listed without city headers.
        assertTrue(phone.runUntil(() -> list.getCount() == 3, 15));
        tapDrawerItem("Clubs");
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsActivity, 10));

        // Back on the clubs for the schedule, which reload: the server now has one club.
        synchronized (server.state()) {
            // Index 2 goes before index 1, so the second removal still hits the original second
            // element and only the first club, id 1, is left.
            serverClubs().remove(2);
            serverClubs().remove(1);
        }
        phone.front().finish();
        // The reload after finishing the club list shows the one remaining club.
        assertTrue(phone.runUntil(() -> list.getCount() == 1, 15));
        // With a single club the drawer entry opens that club directly instead of the list.
        tapDrawerItem("Clubs");
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubActivity, 10));
        assertEquals(1, phone.front().getIntent().getLongExtra("club_id", 0));
    }

    @Test
    public void clubDetailsShowClubAndPhotosAndOpenGallery() throws Exception {
        ListView list = openClubList();
        ClubActivity club = openClub(list, 1);
        assertEquals("World of Fitness Tverskaya", ((TextView) club.findViewById(R.id.club_title)).getText().toString());
        assertEquals("Tverskaya st. 15, Moscow", ((TextView) club.findViewById(R.id.club_address)).getText().toString());
        assertEquals("Mon-Fri 07:00-23:00, Sat-Sun 09:00-21:00",
                ((TextView) club.findViewById(R.id.club_working_hours)).getText().toString());

        View description = club.findViewById(R.id.club_description_container);
        int collapsed = club.getResources().getDimensionPixelSize(R.dimen.club_description_collapsed_size);
        // The description starts at the collapsed dimension and grows over several steps after a
        // tap.
        assertEquals(collapsed, description.getHeight());
        description.performClick();
        assertTrue(phone.runUntil(() -> description.getHeight() > collapsed, 5));

        // The default photo comes first; the pager advances by itself after 6 s.
        ViewPager pager = (ViewPager) club.findViewById(R.id.photos_pager);
        // Club at position 1 has three photos.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(club.findViewById(R.id.photos_pager_indicator).getWidth() > 0);
        assertEquals(0, pager.getCurrentItem());
        // 6100 ms passes the six-second turn by 100 ms, so exactly one turn happens and the pager
        // moves from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertEquals(1, pager.getCurrentItem());

        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages lie side by side, each one pager width wide, so the shown page starts at width
            // times the current index: for item 1, left equals one width.
            if (pager.getChildAt(i).getLeft() == pager.getWidth() * pager.getCurrentItem()) {
                page = pager.getChildAt(i);
            }
        }
        page.performClick();
        phone.step();
        assertTrue(phone.front() instanceof PhotoPagerActivity);
        ViewPager gallery = phone.front().findViewById(R.id.pager);
        assertEquals(3, gallery.getAdapter().getCount());
        // The gallery opens at the tapped photo's index, 1, not at the first photo.
        assertEquals(1, gallery.getCurrentItem());
        assertTrue(gallery.getChildAt(0) instanceof PhotoView);
        // The gallery gets its photo URLs in the "photos" extra; the second one is the hall photo
        // in high resolution.
        assertTrue(phone.front().getIntent().getStringArrayListExtra("photos").get(1).endsWith("/img/club1-hall-hd.png"));
        phone.front().finish();
        phone.step();

        // Closed, the screen's pager stops turning.
        club.finish();
        phone.step();
        int shown = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        // After the club screen is finished, another 6.1 s of looper time leaves the index
        // unchanged.
        assertEquals(shown, pager.getCurrentItem());

        // A club with no photos and no tour: an empty pager and no tour row.
        ClubActivity plain = openClub(list, 2);
        assertEquals(0, ((ViewPager) plain.findViewById(R.id.photos_pager)).getAdapter().getCount());
        assertNull(infoRow("Virtual club tour"));
    }

    @Test
    public void clubInfoRowsStartTheirApps() {
        ClubActivity club = openClub(openClubList(), 1);

        infoRow("+7 495 123-45-67").performClick();
        // The started intents are read straight from the shadow application without a step,
        // because AppDriver.step would take them and start them.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+7 495 123-45-67", dial.getData().getSchemeSpecificPart());

        infoRow("tverskaya@worldfit.example.com").performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent comes wrapped in a chooser, under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("tverskaya@worldfit.example.com", mail.getData().getSchemeSpecificPart());

        infoRow("Virtual club tour").performClick();
        assertEquals("http://worldfit.example.com/tour/tverskaya", shadowOf(app).getNextStartedActivity().getDataString());

        infoRow("We in social media").performClick();
        GridView networks = sheet();
        // Four network entries; entry 0 opens the VK page.
        assertEquals(4, networks.getAdapter().getCount());
        shadowOf(networks).performItemClick(0);
        assertEquals("https://vk.com/worldfit.example", shadowOf(app).getNextStartedActivity().getDataString());

        infoRow("Club schedule").performClick();
        Intent schedule = shadowOf(app).getNextStartedActivity();
        assertEquals(ScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals(1, schedule.getLongExtra("club_id", 0));

        infoRow("Club trainers").performClick();
        Intent trainers = shadowOf(app).getNextStartedActivity();
        assertEquals(TrainerListActivity.class.getName(), trainers.getComponent().getClassName());
        assertEquals(1, trainers.getLongExtra("club_id", 0));
    }

    @Test
    public void starMakesClubTheDefaultOnServerAndFailureTurnsItBack() {
        ListView list = openClubList();
        ClubActivity club = openClub(list, 4);
        FloatingActionButton star = (FloatingActionButton) club.findViewById(R.id.fab);
        // Before any tap the star's button is white with a dark icon.
        assertEquals(Color.WHITE, star.getColorNormal());
        int icon = starIconColour(star);
        // The centre pixel must be fairly opaque and low in red, that is a dark icon and not the
        // white background.
        assertTrue("a dark star on the white button", Color.alpha(icon) > 0x40 && Color.red(icon) < 0x40);

        // The club closed on the server: the request fails and the star turns back.
        JsonObject closed;
        synchronized (server.state()) {
            // Index 2 is the opened club, id 3; removing it makes the server refuse it as a
            // default.
            closed = serverClubs().remove(2).getAsJsonObject();
        }
        star.performClick();
        // The colour changes at once on the tap, before the server answers; the wait below sees it
        // turn back to white after the failure.
        assertNotEquals(Color.WHITE, star.getColorNormal());
        assertTrue(phone.runUntil(() -> star.getColorNormal() == Color.WHITE, 10));
        // A default of 0 means the server stored no default club for the session.
        assertEquals(0, serverDefaultClub());

        synchronized (server.state()) {
            // Put back at the array's end; the order change is undone after the test.
            serverClubs().add(closed);
        }
        star.performClick();
        assertTrue(phone.runUntil(() -> serverDefaultClub() == 3, 10));
        // Settling lets the success answer reach the screen before the colour is checked.
        phone.settle(5, 5);
        assertNotEquals(Color.WHITE, star.getColorNormal());

        club.finish();
        phone.step();
        ClubActivity reopened = openClub(list, 4);
        // A newly opened screen for the same club shows it as the default from the start.
        assertNotEquals(Color.WHITE, ((FloatingActionButton) reopened.findViewById(R.id.fab)).getColorNormal());
    }

    /** The colour the star's icon is drawn in, at its centre. */
    private static int starIconColour(FloatingActionButton star) {
        Drawable icon = star.getDrawable();
        // Drawn at the icon's intrinsic size; createBitmap throws if either size is zero or less.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void install(String packageName) {
        // A minimal package registered with the shadow package manager makes queries for that
        // package name find it installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void routeAsksForLocationAndStartsTheChosenNavigator() {
        ClubActivity club = openClub(openClubList(), 1);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setTime(System.currentTimeMillis());

        // Neither navigator installed: the dialog asks to install one.
        infoRow("Show route").performClick();
        // The step lets the route tap's handling run so its dialog exists before it is read.
        phone.step();
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals(club.getString(R.string.install_routing_app),
                ((TextView) install.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) install).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        install("com.google.android.apps.maps");
        install("ru.yandex.yandexnavi");
        club.findViewById(R.id.club_address).performClick();
        // Discards the intent, if any, started by the address tap, so later reads see only the
        // navigator's intent.
        shadowOf(app).getNextStartedActivity();
        // The permission prompt is not answered by Robolectric, so the test grants the permission
        // and calls the result callback itself.
        ShadowActivity.PermissionsRequest request = shadowOf(club).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        club.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        phone.step();

        // Cancel while obtaining the location stops the updates: a later fix opens nothing.
        Dialog obtaining = ShadowDialog.getLatestDialog();
        assertEquals(club.getString(R.string.obtaining_location),
                ((TextView) obtaining.findViewById(android.R.id.message)).getText().toString());
        // The location request is registered while the obtaining dialog is shown.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        ((AlertDialog) obtaining).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.step();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        shadowOf(locationManager).simulateLocation(here);
        phone.step();
        // No newer dialog was created, so the fix after Cancel opened no navigator sheet.
        assertEquals(obtaining, ShadowDialog.getLatestDialog());

        infoRow("Show route").performClick();
        phone.step();
        // This time the fix arrives while updates are still requested, so the navigator sheet
        // opens.
        shadowOf(locationManager).simulateLocation(here);
        phone.step();
        shadowOf(sheet()).performItemClick(0);
        Intent google = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", google.getPackage());
        // Coordinates are written with six decimals: the fix 55.75,37.62 becomes
        // saddr=55.750000,37.620000 and the club becomes daddr=55.765200,37.604000.
        assertEquals("http://maps.google.com/maps?saddr=55.750000,37.620000&daddr=55.765200,37.604000", google.getDataString());

        // Without Google Maps only Yandex Navigator is offered.
        shadowOf(app.getPackageManager()).removePackage("com.google.android.apps.maps");
        infoRow("Show route").performClick();
        phone.step();
        shadowOf(locationManager).simulateLocation(here);
        phone.step();
        GridView navigators = sheet();
        // With only Yandex Navigator installed the sheet offers one entry.
        assertEquals(1, navigators.getAdapter().getCount());
        shadowOf(navigators).performItemClick(0);
        Intent yandex = shadowOf(app).getNextStartedActivity();
        assertEquals("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP", yandex.getAction());
        assertEquals("ru.yandex.yandexnavi", yandex.getPackage());
        // Yandex Navigator gets the coordinates as double extras rather than in a URI.
        assertEquals(55.75, yandex.getDoubleExtra("lat_from", 0), 1e-9);
        assertEquals(37.604, yandex.getDoubleExtra("lon_to", 0), 1e-9);
    }

    private GoogleMap map() {
        return ((SupportMapFragment) ((FragmentActivity) phone.front()).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentMap)).getMap();
    }

    /** The map stand-in's markers, once the clubs have arrived. */
    @SuppressWarnings("unchecked")
    private List<Marker> markers() throws Exception {
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsMapActivity, 10));
        // mMarkers is read by reflection as the live list, so the wait below sees markers added
        // after the clubs arrive.
        List<Marker> markers = (List<Marker>) field(map(), "mMarkers");
        assertTrue(phone.runUntil(() -> !markers.isEmpty(), 10));
        return markers;
    }

    @Test
    public void mapShowsAMarkerPerClubWithTitleAndAddress() throws Exception {
        ListView list = openClubList();
        shadowOf(phone.front()).clickMenuItem(R.id.menu_show_map);
        phone.step();
        List<Marker> markers = markers();
        // One marker per club in the default data.
        assertEquals(3, markers.size());
        // With several markers the camera is set to bounds that hold them all.
        assertNotNull(field(field(map(), "mCamera"), "bounds"));
        markers.get(2).showInfoWindow();
        View mapView = phone.front().findViewById(R.id.fragmentMap);
        assertNotNull(findText(mapView, "World of Fitness Yekaterinburg"));
        assertNotNull(findText(mapView, "Lenina ave. 50, Yekaterinburg"));
        phone.front().finish();
        phone.step();

        // The list is the activity behind the finished map; position 2 is the Sokolniki club.
        openClub(list, 2);
        shadowOf(phone.front()).clickMenuItem(R.id.menu_show_map);
        phone.step();
        assertEquals(1, markers().size());
        // For a single club the camera gets a fixed zoom of 15 instead of bounds.
        assertEquals(15f, (Float) field(field(map(), "mCamera"), "zoom"), 0);
        assertEquals("World of Fitness Sokolniki", phone.front().getTitle().toString());
        View single = phone.front().findViewById(R.id.fragmentMap);
        assertNotNull(findText(single, "Sokolnichesky val 1, Moscow"));
    }

    @Test
    public void clubsForScheduleOpenTheClubsSchedule() {
        openClubList();
        tapDrawerItem("Schedule");
        assertTrue(phone.runUntil(() -> phone.front() instanceof ClubsScheduleActivity, 10));
        ListView list = phone.front().findViewById(R.id.listView);
        // Three rows, one per club, as there are no city headers in this list.
        assertTrue(phone.runUntil(() -> list.getCount() == 3, 15));
        // One more step lays out the list's children before row 2 is read.
        phone.step();
        assertEquals("Lenina ave. 50, Yekaterinburg",
                ((TextView) list.getChildAt(2).findViewById(R.id.address)).getText().toString());
        shadowOf(list).performItemClick(2);
        phone.step();
        assertTrue(phone.front() instanceof ScheduleActivity);
        // Row 2 is the Yekaterinburg club, id 3, which the schedule screen receives as "club_id".
        assertEquals(3, phone.front().getIntent().getLongExtra("club_id", 0));
    }
}
