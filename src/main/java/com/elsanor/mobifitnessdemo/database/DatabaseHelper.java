/*
 * Gives services one ORMLite helper for the app's SQLite file and typed DAOs that throw unchecked
 * exceptions. Callers use getInstance, then a DAO getter or clear. The first database access opens
 * the file, and if the file is new, onCreate builds every table in TABLES.
 */
package com.elsanor.mobifitnessdemo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite helper for the app database. Singleton bound to the application context; the DAOs are
 * cached by ORMLite's DaoManager.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * A different name would open a fresh empty database, and the old file's data would not be
     * read.
     */
    private static final String DATABASE_NAME = "mobifitness.db";
    /**
     * Databases with a lower version go through onUpgrade, not onCreate. Tables added to TABLES
     * are then created only on fresh installs unless onUpgrade handles them.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Listing order is creation order. A class left out gets no table, so its DAO calls fail.
     */
    private static final Class<?>[] TABLES = {
            Club.class, Photo.class, Etag.class, News.class, NewsClubChain.class,
            UserNotificationModel.class, PointsHistory.class, PointsInfo.class, SerializedModel.class,
            Weight.class, ScheduleItem.class, PersonalScheduleItem.class, Trainer.class,
            TrainerClubChain.class, Workout.class, Room.class, Group.class, ScheduleChange.class,
            Video.class, VideoClubChain.class
    };

    private static DatabaseHelper sInstance;

    /**
     * synchronized so that concurrent first calls build only one helper.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(MobiFitnessApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * Private so that getInstance is the only way in; the null cursor factory selects SQLite's
     * default.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // onCreate runs inside the open helper's transaction. A failure on any table rolls it
            // back, so onCreate runs again on the next open.
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // first schema version, nothing to migrate yet
    }

    /**
     * Deletes every row of the table. SQLException is rethrown unchecked.
     */
    public void clear(Class<?> table) {
        try {
            // Only rows are removed; the table and its schema stay. Rows in other tables that
            // refer to these are not touched.
            TableUtils.clearTable(getConnectionSource(), table);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each getter returns ORMLite's cached DAO for its class. The key type must match the entity's
     * id field: String for Etag and Long for the rest.
     */
    public RuntimeExceptionDao<Club, Long> getClubDao() {
        return getRuntimeExceptionDao(Club.class);
    }

    public RuntimeExceptionDao<Photo, Long> getPhotoDao() {
        return getRuntimeExceptionDao(Photo.class);
    }

    public RuntimeExceptionDao<Etag, String> getEtagDao() {
        return getRuntimeExceptionDao(Etag.class);
    }

    public RuntimeExceptionDao<News, Long> getNewsDao() {
        return getRuntimeExceptionDao(News.class);
    }

    public RuntimeExceptionDao<NewsClubChain, Long> getNewsClubChainDao() {
        return getRuntimeExceptionDao(NewsClubChain.class);
    }

    public RuntimeExceptionDao<UserNotificationModel, Long> getUserNotificationDao() {
        return getRuntimeExceptionDao(UserNotificationModel.class);
    }

    public RuntimeExceptionDao<PointsHistory, Long> getPointsHistoryDao() {
        return getRuntimeExceptionDao(PointsHistory.class);
    }

    public RuntimeExceptionDao<PointsInfo, Long> getPointsInfoDao() {
        return getRuntimeExceptionDao(PointsInfo.class);
    }

    public RuntimeExceptionDao<SerializedModel, Long> getSerializedModelDao() {
        return getRuntimeExceptionDao(SerializedModel.class);
    }

    public RuntimeExceptionDao<Weight, Long> getWeightDao() {
        return getRuntimeExceptionDao(Weight.class);
    }

    public RuntimeExceptionDao<ScheduleItem, Long> getScheduleItemDao() {
        return getRuntimeExceptionDao(ScheduleItem.class);
    }

    /**
     * Getter names do not always match their entity: PersonalScheduleItem, UserNotificationModel,
     * TrainerClubChain and VideoClubChain are served by shorter names.
     */
    public RuntimeExceptionDao<PersonalScheduleItem, Long> getPersonalScheduleDao() {
        return getRuntimeExceptionDao(PersonalScheduleItem.class);
    }

    public RuntimeExceptionDao<Trainer, Long> getTrainerDao() {
        return getRuntimeExceptionDao(Trainer.class);
    }

    public RuntimeExceptionDao<TrainerClubChain, Long> getTrainerClubDao() {
        return getRuntimeExceptionDao(TrainerClubChain.class);
    }

    public RuntimeExceptionDao<Workout, Long> getWorkoutDao() {
        return getRuntimeExceptionDao(Workout.class);
    }

    public RuntimeExceptionDao<Room, Long> getRoomDao() {
        return getRuntimeExceptionDao(Room.class);
    }

    public RuntimeExceptionDao<Group, Long> getGroupDao() {
        return getRuntimeExceptionDao(Group.class);
    }

    public RuntimeExceptionDao<ScheduleChange, Long> getScheduleChangeDao() {
        return getRuntimeExceptionDao(ScheduleChange.class);
    }

    public RuntimeExceptionDao<Video, Long> getVideoDao() {
        return getRuntimeExceptionDao(Video.class);
    }

    public RuntimeExceptionDao<VideoClubChain, Long> getVideoClubDao() {
        return getRuntimeExceptionDao(VideoClubChain.class);
    }
}
