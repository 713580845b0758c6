/*
 * Shows clubs as markers on a Google map: either all clubs, or only the one whose id arrives in
 * the intent extras. The activity asks its presenter to load clubs on create and again on every
 * resume. The presenter calls back into onClubsLoaded, which replaces all markers and records
 * which club each marker stands for in a shared map that the info window adapter reads. The camera
 * is positioned only on the first load that finds the map, so later reloads keep the user's pan
 * and zoom.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubsMapActivity extends BaseMvpActivity<ClubsMapPresenter> {

	private static final String EXTRA_CLUB_ID = "club_id";

	/**
	 * Links each marker on the map to its club. It is filled in onClubsLoaded and read by the info
	 * window adapter, so it must be cleared together with removing the markers.
	 */
	private Map<Marker, Club> mClubs = new HashMap<>();
	/**
	 * Cleared on the first load that finds the map, so the camera moves once and reloads from
	 * onResume leave it where the user put it.
	 */
	private boolean mIsFirstLoad = true;
	private boolean mIsInfoWindowInitialized;

	/**
	 * Builds the extras that open this activity for one club. Without them getClubId returns -1
	 * and all clubs are shown.
	 */
	public static Bundle getIntentExtras(long clubId) {
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_CLUB_ID, clubId);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_clubs_map, NavigationFragment.NavigationItem.NONE, true);
		attachToPresenter();

		// onResume follows onCreate, so a fresh start requests clubs twice; each result replaces
		// the markers rather than adding to them.
		getPresenter().loadClubs();
	}

	@Override
	public void onResume() {
		super.onResume();
		getPresenter().loadClubs();
	}

	/**
	 * Called by the presenter with the loaded list; it does nothing while the map is not
	 * available.
	 */
	public void onClubsLoaded(List<Club> clubs) {
		GoogleMap map = getMap();
		if (map != null) {
			initInfoWindow();

			// Drops markers from any previous load so repeated loads do not stack duplicate
			// markers.
			removeMarkers();

			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Club club : clubs) {
				LatLng latLng = getLatLng(club);
				Marker marker = map.addMarker(new MarkerOptions().position(latLng));
				mClubs.put(marker, club);
				builder.include(latLng);

				// With exactly one club, its info window opens at once, showing title and address
				// without a tap.
				if (clubs.size() == 1) {
					marker.showInfoWindow();
				}
			}

			if (mIsFirstLoad) {
				mIsFirstLoad = false;
				// A single club is centred at zoom 15; several clubs get a camera that fits the
				// bounds of all markers.
				if (clubs.size() == 1) {
					Club club = clubs.get(0);
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(getLatLng(club), 15));
					// The title changes only when the activity was opened for one club id; a full
					// list that happens to hold one club keeps the default title.
					if (isSingleClub()) {
						setTitle(club.getTitle());
					}
				} else if (!clubs.isEmpty()) {
					// Padding is a quarter of the screen width, e.g. 270 px on a 1080 px wide
					// screen, which keeps edge markers away from the border.
					int padding = (int) (ViewUtils.getScreenWidth(this) * 0.25);
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
				}
			}
		}
	}

	private void removeMarkers() {
		for (Marker marker : mClubs.keySet()) {
			marker.remove();
		}
		mClubs.clear();
	}

	private LatLng getLatLng(Club club) {
		return new LatLng(club.getLatitude(), club.getLongitude());
	}

	private GoogleMap getMap() {
		SupportMapFragment fragmentMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMap);
		return fragmentMap.getMap();
	}

	private void initInfoWindow() {
		// The adapter is installed once. It looks up mClubs each time a window is drawn, so it
		// keeps working after markers are replaced.
		if (!mIsInfoWindowInitialized) {
			mIsInfoWindowInitialized = true;
			getMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				@Override
				public View getInfoWindow(Marker marker) {
					// Returning null keeps the default window frame, so only getInfoContents
					// supplies the inner view.
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {
					Club club = mClubs.get(marker);
					View view = getLayoutInflater().inflate(R.layout.club_map_info_window, null);
					TextView title = (TextView) view.findViewById(R.id.title);
					TextView address = (TextView) view.findViewById(R.id.address);
					// A marker with no entry in mClubs still gets the inflated layout, with blank
					// texts.
					if (club != null) {
						title.setText(club.getTitle());
						address.setText(club.getAddress());
					}
					return view;
				}
			});
		}
	}

	private boolean isSingleClub() {
		// Ids above zero mean a single club; the default -1 and also 0 mean all clubs.
		return getClubId() > 0;
	}

	private long getClubId() {
		return getIntent().getLongExtra(EXTRA_CLUB_ID, -1);
	}

	@Override
	protected ClubsMapPresenter createPresenter() {
		// The presenter gets the same id and makes the same split: zero or less loads all clubs.
		return new ClubsMapPresenter(getClubId());
	}
}
