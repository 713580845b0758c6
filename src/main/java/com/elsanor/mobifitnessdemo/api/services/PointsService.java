/*
 * Fetches loyalty-points history and points rules from the server, keeps them in the local ORMLite
 * database, and reports points awards. getHistory and getInfo follow one pattern. If the server
 * marks the resource as modified, the table is cleared and refilled. Otherwise the stored rows are
 * read. On any error, stored rows are emitted if there are any, and the error is passed on if
 * there are none. Awards go through addPointsImpl, which stores the new balance through
 * SettingsService and detects a status change. Work runs on the io scheduler, and results arrive
 * on the Android main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import android.text.TextUtils;

import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AddPointsResponse;
import com.elsanor.mobifitnessdemo.api.models.Settings;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.AddPointsJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsHistoryJson;
import com.elsanor.mobifitnessdemo.api.network.json.PointsInfoJson;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.PointsHistory;
import com.elsanor.mobifitnessdemo.database.PointsInfo;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Utils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PointsService {

    /**
     * Public code strings; addPoints forwards its code argument unchanged to ServerApi.addPoints.
     */
    public static final String CODE_REGULAR_APP_USAGE = "loyalty";
    public static final String CODE_SHARE_TO_FACEBOOK_WORKOUT = "facebook_activity";
    public static final String CODE_SHARE_TO_TWITTER_WORKOUT = "twitter_activity";
    public static final String CODE_SHARE_TO_VK_WORKOUT = "vk_activity";
    public static final String CODE_SHARE_TO_INSTAGRAM_WORKOUT = "instagram_activity";
    public static final String CODE_SHARE_TO_FACEBOOK_NEWS = "facebook_promo";
    public static final String CODE_SHARE_TO_TWITTER_NEWS = "twitter_promo";
    public static final String CODE_SHARE_TO_VK_NEWS = "vk_promo";
    public static final String CODE_SHARE_TO_INSTAGRAM_NEWS = "instagram_promo";
    public static final String CODE_FOURSQUARE_CHECK_IN = "checkin";
    public static final String CODE_SHARE_TO_FACEBOOK_VIDEO = "facebook_video";
    public static final String CODE_SHARE_TO_TWITTER_VIDEO = "twitter_video";
    public static final String CODE_SHARE_TO_VK_VIDEO = "vk_video";
    public static final String CODE_ADD_WORKOUT_TO_CALENDAR = "reminder";
    public static final String CODE_SHARE_TO_INSTAGRAM = "instagram";
    public static final String CODE_SHARE_TO_FACEBOOK = "facebook_post";
    public static final String CODE_SHARE_TO_TWITTER = "twitter_post";
    public static final String CODE_SHARE_TO_VK = "vk_post";

    private static PointsService sInstance;

    /**
     * Lazily created shared instance; synchronized so that two threads calling this at the same
     * moment still get a single object.
     */
    public synchronized static PointsService getInstance() {
        if (sInstance == null) {
            sInstance = new PointsService();
        }
        return sInstance;
    }


    //HISTORY

    public Observable<List<PointsHistory>> getHistory() {
        // Emits one list: either the fresh server data saved to the database, or the stored rows.
        return ServerApi.getInstance().getPointsHistory()
                .map(response -> {
                    // When the server reports no modification, response.result is not used and the
                    // stored copy is read instead.
                    if (response.isResourceModified) {
                        return saveHistoryToDb(response.result);
                    } else {
                        return getHistoryFromDb();
                    }
                })
                .onErrorResumeNext(throwable -> {
                    // This also catches exceptions thrown while saving inside map.
                    // getHistoryFromDb returns an empty list on a query failure, so a database
                    // error here leads to the original error being emitted.
                    List<PointsHistory> list = getHistoryFromDb();
                    if (list.isEmpty()) {
                        return Observable.error(throwable);
                    } else {
                        return Observable.just(list);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Clearing the old rows and inserting the new ones are done in one callInTransaction call, so
     * the table holds exactly the latest server list.
     */
    private List<PointsHistory> saveHistoryToDb(final List<PointsHistoryJson> jsonList) {
        return DatabaseUtils.callInTransaction(new Callable<List<PointsHistory>>() {
            @Override
            public List<PointsHistory> call() throws Exception {
                DatabaseHelper.getInstance().clear(PointsHistory.class);
                RuntimeExceptionDao<PointsHistory, Long> dao = DatabaseHelper.getInstance().getPointsHistoryDao();
                List<PointsHistory> list = new ArrayList<>(jsonList.size());
                for (PointsHistoryJson json : jsonList) {
                    PointsHistory item = new PointsHistory();
                    item.setId(json.id);
                    item.setDate(json.getDate());
                    item.setDirection(json.getDirection());
                    item.setCredits(json.credits);
                    item.setComment(json.comment);
                    dao.create(item);
                    list.add(item);
                }
                // Sorted so the returned list has the same newest-first order as getHistoryFromDb.
                return sortHistory(list);
            }
        });
    }


    private List<PointsHistory> getHistoryFromDb() {
        List<PointsHistory> list = null;
        try {
            // Descending date order. On SQLException the error is logged and an empty list is
            // returned, so callers never receive null.
            list = DatabaseHelper.getInstance().getPointsHistoryDao().queryBuilder()
                    .orderBy("date", false)
                    .query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            list = new ArrayList<>();
        }
        return list;
    }


    private List<PointsHistory> sortHistory(List<PointsHistory> list) {
        // Negating the comparison reverses it, so later dates come first. For example, dates 100
        // and 200 sort as 200, then 100.
        Collections.sort(list, (lhs, rhs) -> -Utils.compareLong(lhs.getDate(), rhs.getDate()));
        return list;
    }


//INFO

    public Observable<List<PointsInfo>> getInfo() {
        return ServerApi.getInstance().getPointsInfo()
                .map(response -> {
                    // Same modified-or-cached choice as getHistory, applied to the points rules.
                    if (response.isResourceModified) {
                        return saveInfoToDb(response.result);
                    } else {
                        return getInfoFromDb();
                    }
                })
                .onErrorResumeNext(throwable -> {
                    // An empty cache means there is nothing to fall back on, so the original error
                    // reaches the subscriber.
                    List<PointsInfo> list = getInfoFromDb();
                    if (list.isEmpty()) {
                        return Observable.error(throwable);
                    } else {
                        return Observable.just(list);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Mirrors saveHistoryToDb for PointsInfo rows: clear and re-insert inside one transaction,
     * then sort.
     */
    private List<PointsInfo> saveInfoToDb(final List<PointsInfoJson> jsonList) {
        return DatabaseUtils.callInTransaction(new Callable<List<PointsInfo>>() {
            @Override
            public List<PointsInfo> call() throws Exception {
                DatabaseHelper.getInstance().clear(PointsInfo.class);
                RuntimeExceptionDao<PointsInfo, Long> dao = DatabaseHelper.getInstance().getPointsInfoDao();
                List<PointsInfo> list = new ArrayList<>(jsonList.size());
                for (PointsInfoJson json : jsonList) {
                    PointsInfo item = new PointsInfo();
                    item.setType(json.getType());
                    item.setCode(json.code);
                    item.setCredits(json.credits);
                    item.setComment(json.comment);
                    item.setHelp(json.help);
                    dao.create(item);
                    list.add(item);
                }
                return sortInfo(list);
            }
        });
    }

    private List<PointsInfo> sortInfo(List<PointsInfo> list) {
        // Ascending by credits. For example, 5 and 20 give -15, so the 5-credit rule comes first,
        // matching the credits-ascending query in getInfoFromDb.
        Collections.sort(list, (lhs, rhs) -> lhs.getCredits() - rhs.getCredits());
        return list;
    }


    private List<PointsInfo> getInfoFromDb() {
        List<PointsInfo> list = null;
        try {
            // Ascending credits. On SQLException the error is logged and an empty list is
            // returned.
            list = DatabaseHelper.getInstance().getPointsInfoDao().queryBuilder()
                    .orderBy("credits", true)
                    .query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            list = new ArrayList<>();
        }
        return list;
    }


    /**
     * Shared pipeline for every points award. It turns a raw server response into an
     * AddPointsResponse and updates the stored balance.
     */
    private Observable<AddPointsResponse> addPointsImpl(Observable<ServerResponse<AddPointsJson>> observable) {
        // With points disabled, subscribers get onCompleted with no item, and the given observable
        // is never subscribed.
        if (!Config.isPointsEnabled()) {
            return Observable.empty();
        }
        return observable
                .map(new Func1<ServerResponse<AddPointsJson>, AddPointsResponse>() {
                    @Override
                    public AddPointsResponse call(ServerResponse<AddPointsJson> response) {
                        AddPointsJson result = response.result;
                        // A response without balance or bonus becomes an onError with
                        // UNKNOWN_ERROR before any settings are touched.
                        if (result.balance == null || result.bonus == null) {
                            throw new ApiException(ApiErrorType.UNKNOWN_ERROR);
                        }
                        // The old settings must be read before setBalanceSync writes the new
                        // balance, or the status comparison would see the updated state on both
                        // sides.
                        Settings oldSettings = SettingsService.getInstance().getSettingsFromDbSync();
                        Settings settings = SettingsService.getInstance().setBalanceSync(result.balance);
                        // A change counts only when both statuses are present and their ids
                        // differ. A null status on either side counts as no change.
                        boolean isStatusUpdated = settings.getCurrentStatus() != null && oldSettings.getCurrentStatus() != null &&
                                !TextUtils.equals(settings.getCurrentStatus().getId(), oldSettings.getCurrentStatus().getId());
                        if (isStatusUpdated) {
                            // Fire-and-forget: the setStatus result does not affect the response
                            // returned here.
                            SettingsService.getInstance().setStatus(settings.getCurrentStatus().getId()).subscribe(new SimpleRxSubscriber());
                        }
                        // Credits and help text come from the bonus. The settings passed along are
                        // the ones after the balance update.
                        return new AddPointsResponse(result.bonus.credits, settings, isStatusUpdated, result.bonus.help);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AddPointsResponse> addPoints(String code, Long objectId) {
        // code and objectId go to the server as given.
        return addPointsImpl(ServerApi.getInstance().addPoints(code, objectId));
    }

    public Observable<AddPointsResponse> sendWeightAchievement() {
        // Uses the same award pipeline, so the same enabled check, validation and balance update
        // apply.
        return addPointsImpl(ServerApi.getInstance().sendWeightAchievement());
    }


}
