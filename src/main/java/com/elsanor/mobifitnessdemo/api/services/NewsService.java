/*
 * Serves the news feed: it loads news from the server API, caches it in the local ORMLite database
 * and always reads the list back from that database, filtered to the default club. When the server
 * call fails, the cached list is used if it has any entries. Single items are looked up in the
 * database first and fall back to reloading the whole list from the server. All public observables
 * do their work on the I/O scheduler and emit on the main thread.
 */
package com.elsanor.mobifitnessdemo.api.services;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.elsanor.mobifitnessdemo.api.ApiErrorType;
import com.elsanor.mobifitnessdemo.api.ApiException;
import com.elsanor.mobifitnessdemo.api.network.ServerApi;
import com.elsanor.mobifitnessdemo.api.network.json.NewsJson;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.DatabaseHelper;
import com.elsanor.mobifitnessdemo.database.News;
import com.elsanor.mobifitnessdemo.database.NewsClubChain;
import com.elsanor.mobifitnessdemo.utils.DatabaseUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewsService {
    private static NewsService sInstance;

    public static synchronized NewsService getInstance() {
        if (sInstance == null) {
            sInstance = new NewsService();
        }
        return sInstance;
    }

    public Observable<List<News>> getNewsList() {
        return getNewsListFromServer()
                .onErrorResumeNext(throwable -> {  //Return result from db if server fails
                    List<News> news = getNewsListFromDb(getDefaultClubId());
                    // An empty cache re-emits the original server error instead of an empty list.
                    // The list is then cut to its first 20 entries, which are the newest because
                    // the query sorts by publishDate descending; for example, 35 cached items give
                    // the 20 newest.
                    return news.isEmpty() ? Observable.error(throwable) : Observable.just(news);
                }).map(news -> Stream.of(news)
                        .limit(20)
                        .collect(Collectors.toList()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<List<News>> getNewsListFromServer() {
        return ServerApi.getInstance().getNews()
                .map(response -> {
                    // When the server reports no change, the existing cache is kept and only read
                    // back.
                    if (response.isResourceModified) {
                        saveToDb(response.result);
                    }
                    // The result always comes from the database, not from the JSON, so the club
                    // filter and the date ordering apply to fresh data too.
                    return getNewsListFromDb(getDefaultClubId());
                });
    }

    private long getDefaultClubId() {
        Club club = ClubService.getInstance().getDefaultClubSync();
        // -1 stands for no default club; getNewsListFromDb treats any id of 0 or less as "no
        // filter" and returns all news.
        return club != null ? club.getId() : -1;
    }

    private List<News> saveToDb(List<NewsJson> newsJsonList) {
        return DatabaseUtils.callInTransaction(new Callable<List<News>>() {
            @Override
            public List<News> call() throws Exception {
                // Both tables are emptied first, so each save replaces the whole cache with the
                // server list instead of merging into it.
                DatabaseHelper.getInstance().clear(News.class);
                DatabaseHelper.getInstance().clear(NewsClubChain.class);
                RuntimeExceptionDao<News, Long> newsDao = DatabaseHelper.getInstance().getNewsDao();
                List<News> news = new ArrayList<News>(newsJsonList.size());
                for (NewsJson newsJson : newsJsonList) {
                    News item = new News();
                    item.setId(newsJson.id);
                    item.setTitle(newsJson.title);
                    item.setPublishDate(newsJson.getPublishDate());
                    item.setBody(newsJson.body);
                    item.setPhoto(newsJson.photo);
                    newsDao.create(item);

                    // Link rows are written right after their news row, inside the same
                    // callInTransaction call.
                    saveNewsClubsToDb(newsJson);

                    news.add(item);
                }
                return news;
            }
        });

    }

    private void saveNewsClubsToDb(NewsJson newsJson) {
        RuntimeExceptionDao<NewsClubChain, Long> dao = DatabaseHelper.getInstance().getNewsClubChainDao();
        // One NewsClubChain row is written for each club id listed on the news item.
        for (int clubId : newsJson.clubs) {
            NewsClubChain newsClub = new NewsClubChain(newsJson.id, clubId);
            dao.create(newsClub);
        }
    }

    private List<News> getNewsListFromDb(long clubId) {
        List<News> news;
        try {
            QueryBuilder<News, Long> builder = DatabaseHelper.getInstance().getNewsDao().queryBuilder();
            builder.orderBy("publishDate", false);
            // Without a positive club id no WHERE clause is added.
            if (clubId > 0) {
                // SELECT *
                //  FROM news
                //  WHERE id in (
                //  SELECT newsId
                //  FROM newsClubChain
                //  WHERE clubId = clubId
                //  )


                QueryBuilder<NewsClubChain, Long> newsClubChainBuilder = DatabaseHelper.getInstance().getNewsClubChainDao().queryBuilder();
                newsClubChainBuilder.selectColumns("newsId").where().eq("clubId", clubId);

                builder.where().in("id", newsClubChainBuilder);
            }

            news = builder.query();
        } catch (SQLException e) {
            LogHelper.printStackTrace(e);
            // A query failure is logged and turned into an empty list, which in getNewsList leads
            // to the server error being passed on.
            news = new ArrayList<News>();
        }
        return news;
    }

    private Observable<News> getNewsFromDb(final long newsId) {
        // defer runs the query at subscription time, so it runs on the scheduler chosen by
        // getNews.
        return Observable.defer(() -> {
            News news = DatabaseHelper.getInstance().getNewsDao().queryForId(newsId);
            if (news != null) {
                return Observable.just(news);
            }
            // A missing row becomes an error so that getNews falls back to the server.
            return Observable.error(new ApiException(ApiErrorType.UNKNOWN_ERROR));
        });
    }

    public Observable<News> getNews(long newsId) {
        return getNewsFromDb(newsId)
                .onErrorResumeNext(throwable -> {
                    return getNewsFromServer(newsId);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<News> getNewsFromServer(long newsId) {
        // This reloads the full list, so only items linked to the default club (or all items when
        // there is none) can be found here.
        return getNewsListFromServer().map(list -> {
            News news = Stream.of(list)
                    .filter(value -> value.getId() == newsId)
                    .findFirst()
                    .orElse(null);
            if (news == null) {
                // The ApiException is wrapped because the lambda cannot throw a checked exception;
                // RxJava passes it to onError.
                throw new RuntimeException(new ApiException(ApiErrorType.UNKNOWN_ERROR));
            }
            return news;
        });
    }
}
