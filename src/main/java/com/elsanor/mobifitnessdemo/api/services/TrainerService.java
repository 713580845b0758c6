/*
 * Loads trainer lists from the server, caches them in the local database and serves them from that
 * cache, doing the work on the io scheduler and delivering results on the Android main thread.
 * getTrainers asks for one club's trainers or for all of them, rewrites the cache only when the
 * response reports a change, and then reads the list back from the database. If the request fails,
 * it falls back to the cache. A list of club ids already saved is kept in Prefs, and
 * getTrainersDbFirst uses it to skip the network.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.TrainerJson;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Trainer;
import com.elsanor.mobifitnessdemo.database.TrainerClubChain;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TrainerService {
    private static TrainerService sInstance;
    /**
     * Any clubId not greater than this, including negative ids, is treated as a request for every
     * trainer rather than for one club.
     */
    private static final long ALL_TRAINERS_ID = 0;

    public static synchronized TrainerService getInstance() {
        if (sInstance == null) {
            sInstance = new TrainerService();
        }
        return sInstance;
    }

    public Observable<List<Trainer>> getTrainers(long clubId) {
        Observable<ServerResponse<List<TrainerJson>>> request;
        if (clubId > ALL_TRAINERS_ID) {
            request = ServerApi.getInstance().getTrainersForClub(clubId);
        } else {
            request = ServerApi.getInstance().getAllTrainers();
        }
        // The emitted list always comes from getTrainersFromDbSync, even after a save, so it
        // carries the database ordering and club filter; a response that was not modified simply
        // reuses the earlier cache.
        return request.map(trainerResponse -> {
            if (trainerResponse.isResourceModified) {
                saveToDb(trainerResponse.result, clubId);
            }
            return getTrainersFromDbSync(clubId);
        }).onErrorResumeNext(throwable -> {
            // Fall back to cached trainers; propagate the error only when there are none
            List<Trainer> trainers = getTrainersFromDbSync(clubId);
            return trainers.isEmpty() ? Observable.error(throwable) : Observable.just(trainers);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<Trainer>> getAllTrainersDbFirst() {
        return getTrainersDbFirst(ALL_TRAINERS_ID);
    }

    private Observable<List<Trainer>> getTrainersFromDb(long clubId) {
        return Observable.defer(() -> Observable.just(getTrainersFromDbSync(clubId))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Ids are recorded only inside saveToDb, so the first call for a club, or one whose responses
     * were never modified, goes to the network. A recorded 0 covers every club because a full load
     * stores every trainer-club link.
     */
    public Observable<List<Trainer>> getTrainersDbFirst(long clubId) {
        LoadedTrainersInfo loadedTrainersInfo = getLoadedTrainersInfo();
        // Read from the database once this club or all trainers have already been loaded
        if (loadedTrainersInfo.getIds().contains(clubId) || loadedTrainersInfo.getIds().contains(ALL_TRAINERS_ID)) {
            return getTrainersFromDb(clubId);
        } else {
            return getTrainers(clubId);
        }
    }

    /**
     * Runs as one transaction: clears the old rows for this scope, creates or updates each trainer
     * with its club links, then records clubId as loaded in Prefs. The id is appended without a
     * duplicate check, so repeated loads of one club only lengthen the list.
     */
    private List<Trainer> saveToDb(List<TrainerJson> trainersJson, long clubId) {
        return DatabaseUtils.callInTransaction(() -> {
            // For a single club only that club's links go, so trainers shared with other clubs
            // keep their rows; createOrUpdate below then overwrites any trainer that is still
            // present.
            removeTrainers(clubId);
            RuntimeExceptionDao<Trainer, Long> dao = DatabaseHelper.getInstance().getTrainerDao();
            List<Trainer> result = new ArrayList<>(trainersJson.size());
            for (TrainerJson trainerJson : trainersJson) {
                Trainer trainer = new Trainer();
                ServicesHelper.copyTrainerFields(trainerJson, trainer);
                saveTrainerClubConnectionToDb(trainerJson);
                dao.createOrUpdate(trainer);
                result.add(trainer);
            }
            LoadedTrainersInfo loadedTrainersInfo = getLoadedTrainersInfo();
            loadedTrainersInfo.addId(clubId);
            Prefs.putObject(R.string.pref_loaded_trainers, loadedTrainersInfo);
            return result;
        });
    }

    private LoadedTrainersInfo getLoadedTrainersInfo() {
        LoadedTrainersInfo loadedTrainersInfo = Prefs.getObject(R.string.pref_loaded_trainers, LoadedTrainersInfo.class);
        // When nothing has been stored yet, an empty info is returned, so callers never handle
        // null.
        return loadedTrainersInfo == null ? new LoadedTrainersInfo() : loadedTrainersInfo;
    }


    /**
     * A positive id deletes only the link rows for that club and leaves the trainer rows; any
     * other id empties both the trainer and link tables.
     */
    private void removeTrainers(long clubId) throws SQLException {
        if (clubId > ALL_TRAINERS_ID) {
            DeleteBuilder<TrainerClubChain, Long> deleteBuilder = DatabaseHelper.getInstance().getTrainerClubDao().deleteBuilder();
            deleteBuilder.where().eq("clubId", clubId);
            deleteBuilder.delete();
        } else {
            DatabaseHelper.getInstance().clear(Trainer.class);
            DatabaseHelper.getInstance().clear(TrainerClubChain.class);
        }
    }

    private void saveTrainerClubConnectionToDb(TrainerJson trainerJson) {
        RuntimeExceptionDao<TrainerClubChain, Long> trainerClubDao = DatabaseHelper.getInstance().getTrainerClubDao();
        // Each club listed for the trainer first gets a Club row if one is missing, so every link
        // refers to an existing club.
        for (Long clubId : trainerJson.getClubs()) {
            saveClub(clubId);
            TrainerClubChain item = new TrainerClubChain(trainerJson.id, clubId);
            // A single-club refresh keeps the links to other clubs, so an existing link is not added again.
            if (trainerClubDao.queryForMatchingArgs(item).isEmpty()) {
                trainerClubDao.create(item);
            }
        }
    }

    /**
     * Creates a bare Club holding only its id; an existing club is left untouched, so its stored
     * fields survive a trainer refresh.
     */
    private void saveClub(long clubId) {
        RuntimeExceptionDao<Club, Long> clubDao = DatabaseHelper.getInstance().getClubDao();
        Club club = clubDao.queryForId(clubId);
        if (club == null) {
            club = new Club();
            club.setId(clubId);
            clubDao.create(club);
        }
    }

    /**
     * Stored in and read back from Prefs; getIds creates the list on demand, so an instance whose
     * ids field is null still works.
     */
    private static class LoadedTrainersInfo {
        private ArrayList<Long> ids;

        public ArrayList<Long> getIds() {
            if (ids == null) {
                ids = new ArrayList<>();
            }
            return ids;
        }

        public void addId(long id) {
            getIds().add(id);
        }
    }

    /**
     * Sorts by position descending, then by name ascending. A positive clubId limits rows to
     * trainer ids found in the link table for that club. On SQLException it logs and returns an
     * empty list, which makes the error fallback in getTrainers pass the original error on.
     */
    private List<Trainer> getTrainersFromDbSync(long clubId) {
        List<Trainer> trainers;
        try {
            QueryBuilder<Trainer, Long> queryBuilder = DatabaseHelper.getInstance().getTrainerDao().queryBuilder();
            queryBuilder.orderBy("position", false);
            queryBuilder.orderBy("name", true);
            if (clubId> ALL_TRAINERS_ID){
                QueryBuilder<TrainerClubChain, Long> trainerClubBuilder = DatabaseHelper.getInstance().getTrainerClubDao().queryBuilder();
                trainerClubBuilder.selectColumns("trainerId").where().eq("clubId", clubId);
                queryBuilder.where().in("id",trainerClubBuilder);
            }
            trainers = queryBuilder.query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            trainers = new ArrayList<>();
        }
        return trainers;
    }


    /**
     * Reads only the local database; defer runs the lookup on the io scheduler at subscription,
     * and an unknown id becomes an error rather than a null item.
     */
    public Observable<Trainer> getTrainer(long trainerId) {
        return Observable.defer(() -> {
            Trainer trainer = DatabaseHelper.getInstance().getTrainerDao().queryForId(trainerId);
            if (trainer != null) {
                return Observable.just(trainer);
            } else {
                return Observable.error(new Exception("no trainer with such id"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }
}
