/*
 * Keeps a local database copy of the clubs and their photos in step with the server and exposes
 * reads as RxJava observables that do their work on the io scheduler and deliver on the Android
 * main thread. getClubs is the main path: a server response that reports modified data goes
 * through saveToDb, which clears and rewrites all club rows and club photos inside
 * DatabaseUtils.callInTransaction; otherwise, or on error, the cached rows are returned.
 * setDefaultClub asks the server first and only on success moves the default flag locally and
 * posts a DefaultClubChangedEvent. State is shared through the DatabaseHelper singleton and Prefs.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.FullClub;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.ClubJson;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Photo;
import com.elsanor.mobifitnessdemo.event.DefaultClubChangedEvent;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClubService {
    private static ClubService sInstance;

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot
     * create two instances.
     */
    public static synchronized ClubService getInstance() {
        if (sInstance == null) {
            sInstance = new ClubService();
        }
        return sInstance;
    }

    /**
     * Emits the club with this id and completes, or fails with UNKNOWN_ERROR when no row has that
     * id.
     */
    public Observable<Club> getClubFromDb(final long clubId) {
        return Observable.create(new Observable.OnSubscribe<Club>() {
            @Override
            public void call(Subscriber<? super Club> subscriber) {
                RuntimeExceptionDao<Club, Long> clubDao = DatabaseHelper.getInstance().getClubDao();
                Club result = clubDao.queryForId(clubId);

                if (result != null) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new ApiException(ApiErrorType.UNKNOWN_ERROR));
                }
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Combines the club row with its photos; both a missing row and a failing photo query end in
     * the same UNKNOWN_ERROR.
     */
    public Observable<FullClub> getFullClubFromDb(final long clubId) {
        return Observable.create(new Observable.OnSubscribe<FullClub>() {
            @Override
            public void call(Subscriber<? super FullClub> subscriber) {
                RuntimeExceptionDao<Club, Long> clubDao = DatabaseHelper.getInstance().getClubDao();
                Club club = clubDao.queryForId(clubId);

                try {
                    if (club == null) {
                        // Thrown only to reach the catch below, so a missing club is reported the
                        // same way as a failed photo query.
                        throw new SQLException();
                    }
                    FullClub result = new FullClub(club, getClubPhotos(club));
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (SQLException e) {
                    LogHelper.printStackTrace(e);
                    subscriber.onError(new ApiException(ApiErrorType.UNKNOWN_ERROR));
                }
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Matches on both owner type and owner id, so only photos stored for clubs with this id are
     * returned.
     */
    private List<Photo> getClubPhotos(Club club) throws SQLException {
        RuntimeExceptionDao<Photo, Long> photoDao = DatabaseHelper.getInstance().getPhotoDao();
        return photoDao.queryBuilder().where()
                       .eq("ownerType", Photo.OwnerType.CLUB)
                       .and().eq("ownerId", club.getId())
                       .query();
    }

    /**
     * A response with isResourceModified replaces the cache via saveToDb; an unmodified one is
     * answered from the cache. On any error the cached list is used if it has rows, so a failed
     * request with 3 cached clubs emits those 3, while one with an empty cache passes the original
     * error on.
     */
    public Observable<List<Club>> getClubs() {
        return ServerApi.getInstance().getClubs()
            .map(response -> response.isResourceModified ? saveToDb(response.result) : getClubsFromDbSync())
            .onErrorResumeNext(throwable -> {
                List<Club> result = getClubsFromDbSync();
                return result.isEmpty() ? Observable.error(throwable) : Observable.just(result);
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Orders by position descending. The SQLException is wrapped so the method can be called from
     * lambdas and Rx operators, where it surfaces as onError.
     */
    private List<Club> getClubsFromDbSync() {
        try {
            return DatabaseHelper.getInstance().getClubDao().queryBuilder()
                .orderBy("position", false)
                .query();
        }catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads only the cache and never calls the server; an empty table gives an empty list.
     */
    public Observable<List<Club>> getClubsFromDb() {
        return Observable.create(new Observable.OnSubscribe<List<Club>>() {
            @Override
            public void call(Subscriber<? super List<Club>> subscriber) {
                subscriber.onNext(getClubsFromDbSync());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Uses the cache when it has any rows and falls back to a network fetch through getClubs only
     * when it is empty.
     */
    public Observable<List<Club>> getClubsDbFirst() {
        return Observable.create(new Observable.OnSubscribe<List<Club>>() {
            @Override
            public void call(Subscriber<? super List<Club>> subscriber) {
                subscriber.onNext(getClubsFromDbSync());
                subscriber.onCompleted();
            }
        }).flatMap(clubs -> !clubs.isEmpty() ? Observable.just(clubs) : getClubs())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Replaces every club and every club photo with the server list and returns the new clubs
     * sorted by position, highest first. clubsJson must be non-null, and each club's photos list
     * too, since both are iterated directly.
     */
    private List<Club> saveToDb(final List<ClubJson> clubsJson) {
        List<Club> clubs = DatabaseUtils.callInTransaction(() -> {
            // Clearing before inserting drops clubs the server no longer returns; club photos are
            // deleted as a group because they are recreated per club below.
            DatabaseHelper.getInstance().clear(Club.class);
            removeAllClubsPhotos();
            RuntimeExceptionDao<Club, Long> dao = DatabaseHelper.getInstance().getClubDao();
            List<Club> result = new ArrayList<>(clubsJson.size());
            for (ClubJson clubJson : clubsJson) {
                Club club = new Club();
                club.setId(clubJson.id);
                club.setTitle(clubJson.title);
                club.setCity(clubJson.city);
                club.setAddress(clubJson.address);
                club.setEmail(clubJson.email);
                club.setPhone(clubJson.phone);
                club.setDescription(clubJson.description);
                club.setWorkingHours(clubJson.workingHours);
                club.setVirtualTourUrl(clubJson.virtualTourUrl);
                // Coordinates are taken only from an exactly two-element list, read as latitude
                // then longitude; otherwise they are left unset.
                if (clubJson.coordinatesLatLong != null && clubJson.coordinatesLatLong.size() == 2) {
                    club.setLatitude(clubJson.coordinatesLatLong.get(0));
                    club.setLongitude(clubJson.coordinatesLatLong.get(1));
                }
                club.setPosition(clubJson.position);
                club.setDefaultUserClub(clubJson.isDefaultUserClub);
                club.setTimeZone(clubJson.getTimeZone());
                club.setLogo(clubJson.logo);
                if (clubJson.colorSettings != null) {
                    club.setColorSettings(clubJson.colorSettings.asColorSettings());
                }

                // a single club becomes the user's default club
                if (clubsJson.size() == 1 && !clubJson.isDefaultUserClub) {
                    // The local flag is set before create, so the row is stored as default; the
                    // server call runs separately and its result is not awaited here.
                    club.setDefaultUserClub(true);
                    setDefaultClub(club.getId()).subscribe(new SimpleRxSubscriber());
                }
                dao.create(club);
                savePhotos(club, clubJson.photos);
                result.add(club);
            }
            // Sorts descending to match the order of cached reads: positions 1, 3, 2 become 3, 2,
            // 1.
            Collections.sort(result, (lhs, rhs) -> rhs.getPosition() - lhs.getPosition());
            return result;
        });

        // Runs after the transaction, so the default-club check reads the rows just written.
        if (clubs.size() == 1) {
            setDefaultClubIfNotSet(clubs.get(0).getId());
        }
        // Copies the default club's colours only while the pref flag is unset; the flag is set
        // only when such colours exist, so a save without them tries again next time.
        if (!Prefs.getBoolean(R.string.pref_color_settings_set_for_club)) {
            setColorSettingsFromDefaultClub();
        }

        return clubs;
    }

    /**
     * Deletes every photo owned by any club, whatever its owner id.
     */
    private void removeAllClubsPhotos() throws SQLException {
        DeleteBuilder<Photo, Long> query = DatabaseHelper.getInstance().getPhotoDao().deleteBuilder();
        query.where().eq("ownerType", Photo.OwnerType.CLUB);
        query.delete();
    }

    private void savePhotos(Club club, List<ClubJson.ClubPhotoJson> photosJson) {
        RuntimeExceptionDao<Photo, Long> dao = DatabaseHelper.getInstance().getPhotoDao();
        for (ClubJson.ClubPhotoJson photoJson : photosJson) {
            Photo photo = new Photo();
            photo.setOwnerType(Photo.OwnerType.CLUB);
            photo.setOwnerId(club.getId());
            photo.setNormal(photoJson.normal);
            photo.setHigh(photoJson.high);
            photo.setIsDefault(photoJson.isDefault);
            dao.create(photo);
        }
    }

    private void setColorSettingsFromDefaultClub() {
        Club club = getDefaultClubSync();
        if (club != null && club.getColorSettings() != null) {
            Prefs.setColorSettings(club.getColorSettings());
            Prefs.putBoolean(R.string.pref_color_settings_set_for_club, true);
        }
    }

    /**
     * Emits the server's answer. Only true changes the local default flags and refreshes server
     * notifications; false is passed on with nothing changed locally.
     */
    public Observable<Boolean> setDefaultClub(long clubId) {
        return ServerApi.getInstance().setDefaultClub(clubId)
                        .doOnNext(success -> {
                            if (success) {
                                updateDefaultClub(clubId);
                                NotificationService.getInstance().updateServerNotifications(true);
                            }})
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Inside one transaction, clears the flag on any other club marked default and sets it on the
     * new one, updating only rows whose flag changes. Colours are copied only when the club
     * switches to default. The event is posted even when no row has this id.
     */
    private void updateDefaultClub(final long newDefaultClubId) {
        DatabaseUtils.callInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                RuntimeExceptionDao<Club, Long> dao = DatabaseHelper.getInstance().getClubDao();
                List<Club> clubs = dao.queryForAll();
                for (Club club : clubs) {
                    if (club.isDefaultUserClub() && club.getId() != newDefaultClubId) {
                        club.setDefaultUserClub(false);
                        dao.update(club);
                    } else if (!club.isDefaultUserClub() && club.getId() == newDefaultClubId) {
                        club.setDefaultUserClub(true);
                        dao.update(club);
                        if (club.getColorSettings() != null) {
                            Prefs.setColorSettings(club.getColorSettings());
                        }
                    }
                }
                EventBus.getDefault().post(new DefaultClubChangedEvent(newDefaultClubId));
                return null;
            }
        });
    }

    public void setDefaultClubIfNotSet(final long clubId) {
        // Starting from just(null) makes the database check inside flatMap run at subscription on
        // the io thread, not on the caller's thread. An existing default emits true without
        // calling the server.
        Observable.just(null).flatMap(o -> isDefaultClubSet() ? Observable.just(true) : setDefaultClub(clubId)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleRxSubscriber());
    }

    private boolean isDefaultClubSet() {
        return getDefaultClubSync() != null;
    }

    /**
     * Returns the first flagged club in queryForAll order, or null when none is flagged; it
     * queries on the calling thread.
     */
    public Club getDefaultClubSync() {
        List<Club> clubs = DatabaseHelper.getInstance().getClubDao().queryForAll();
        for (Club club : clubs) {
            if (club.isDefaultUserClub()) {
                return club;
            }
        }
        return null;
    }

    public Observable<Club> getDefaultClub() {
        return Observable.create(new Observable.OnSubscribe<Club>() {
            @Override
            public void call(Subscriber<? super Club> subscriber) {
                Club club = getDefaultClubSync();
                // Emits null when no club is flagged instead of failing, unlike getClubFromDb.
                subscriber.onNext(club);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
    }
}
