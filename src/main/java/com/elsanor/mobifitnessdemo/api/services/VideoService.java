/*
 * Fetches the video list from the server and replaces the whole local video cache when the
 * response reports a change. It then returns at most 20 cached videos for the default club, newest
 * first. On a network error the cached videos are returned instead, with the same 20-item cap. The
 * default club comes from ClubService, and -1 is used when there is none, which turns off the club
 * filter.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.ServerResponse;
import com.elsanor.mobifitnessdemo.api.network.json.VideoJson;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.Video;
import com.elsanor.mobifitnessdemo.database.VideoClubChain;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoService {
    private static VideoService sInstance;

    public static synchronized VideoService getInstance() {
        if (sInstance == null) {
            sInstance = new VideoService();
        }
        return sInstance;
    }

    /**
     * The 20-item cap is applied in both the success and fallback paths; for example, 35 cached
     * videos for the default club yield the 20 with the latest publishDate.
     */
    public Observable<List<Video>> getVideos() {
        return ServerApi.getInstance().getVideos().map((ServerResponse<List<VideoJson>> videos) -> {
            if (videos.isResourceModified) {
                saveToDb(videos.result);
            }
            return getVideosFromDb(getDefaultClubId());
        }).map(videos -> Stream.of(videos).limit(20L).collect(Collectors.toList())).onErrorResumeNext(throwable -> {
            // Fall back to cached videos; propagate the error only when there are none
            List<Video> videos = getVideosFromDb(getDefaultClubId());
            return videos.isEmpty() ? Observable.error(throwable) : Observable.just(Stream.of(videos).limit(20L).collect(Collectors.toList()));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * -1 when no default club exists; getVideosFromDb treats any id not above 0 as no filter and
     * returns every cached video.
     */
    private long getDefaultClubId() {
        Club club = ClubService.getInstance().getDefaultClubSync();
        return club != null ? club.getId() : -1;
    }

    /**
     * Unlike the trainer cache, this always empties both the video and link tables first, inside
     * the same transaction, and then uses plain create for every row since the tables start empty.
     */
    private List<Video> saveToDb(List<VideoJson> videosJson) {
        return DatabaseUtils.callInTransaction(() -> {
            DatabaseHelper.getInstance().clear(Video.class);
            DatabaseHelper.getInstance().clear(VideoClubChain.class);
            RuntimeExceptionDao<Video, Long> dao = DatabaseHelper.getInstance().getVideoDao();
            List<Video> result = new ArrayList<>(videosJson.size());
            for (VideoJson videoJson : videosJson) {
                Video item = new Video();
                item.setId(videoJson.id);
                item.setTitle(videoJson.title);
                item.setPublishDate(videoJson.getPublishDate());
                item.setUrl(videoJson.url);
                item.setPreviewUrl(videoJson.previewUrl);
                dao.create(item);
                saveVideosClubsToDb(videoJson);
                result.add(item);
            }
            return result;
        });
    }


    /**
     * Links are created without checking for existing rows because the link table was cleared
     * earlier in the same transaction.
     */
    private void saveVideosClubsToDb(VideoJson videoJson) {
        RuntimeExceptionDao<VideoClubChain, Long> videoClubDao = DatabaseHelper.getInstance().getVideoClubDao();
        for (int clubId : videoJson.clubs) {
            VideoClubChain videoClub = new VideoClubChain(videoJson.id, clubId);
            videoClubDao.create(videoClub);
        }
    }

    /**
     * Sorts by publishDate descending; a positive clubId keeps only video ids that the link table
     * lists for that club.
     */
    private List<Video> getVideosFromDb(long clubId) {
        return ApiUtils.executeWithRuntimeExceptionForResult(() -> {
            QueryBuilder<Video, Long> queryBuilder = DatabaseHelper.getInstance().getVideoDao().queryBuilder();
            queryBuilder.orderBy("publishDate", false);
            if (clubId > 0) {
                QueryBuilder<VideoClubChain, Long> videoClubBuilder = DatabaseHelper.getInstance().getVideoClubDao().queryBuilder();
                videoClubBuilder.selectColumns("videoId").where().eq("clubId", clubId);
                queryBuilder.where().in("id", videoClubBuilder);
            }
            return queryBuilder.query();
        });
    }

    /**
     * Looks only in the local cache, so a video is found only after getVideos has saved it; an
     * unknown id is reported as an ApiException of type UNKNOWN_ERROR.
     */
    public Observable<Video> getVideo(long videoId) {
        return Observable.defer(() -> {
            Video video = DatabaseHelper.getInstance().getVideoDao().queryForId(videoId);
            if (video != null) {
                return Observable.just(video);
            } else {
                return Observable.error(new ApiException(ApiErrorType.UNKNOWN_ERROR));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
